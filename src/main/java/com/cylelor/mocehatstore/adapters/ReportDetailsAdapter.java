/*
 * Binds a list of UserActivityEntity records to report rows, one row per record, showing the order
 * id, a formatted creation date, a rounded revenue figure and the Option4Value text. getView
 * reuses recycled rows through a ViewHolder kept in the view tag. It blanks every field, then
 * fills each one from the record at that position. Date and currency formatting go through methods
 * on a MerchantMainActivity instance that the constructor creates.
 */
package com.cylelor.mocehatstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReportDetailsAdapter extends ArrayAdapter {
    public ArrayList<UserActivityEntity> orderArrayList = new ArrayList<UserActivityEntity>();
    public LayoutInflater inflater = LayoutInflater.from(getContext());
    /**
     * Holds the record of the row most recently bound by getView, and is overwritten on every
     * call.
     */
    UserActivityEntity map;
    Context context;
    MerchantMainActivity merchantMainActivity;

    public ReportDetailsAdapter(Context cont, int resource, ArrayList<UserActivityEntity> arrayList) {
        super(cont, resource, arrayList);
        context = cont;
        merchantMainActivity = new MerchantMainActivity();
        // Rows are read from the same list the caller passed in, which is also the list handed to
        // the superclass.
        orderArrayList = arrayList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        map = orderArrayList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_report_details_row, null);
            holder.orderCountTV = (TextView) convertView.findViewById(R.id.orderCount_TV);
            holder.orderDateTV = (TextView) convertView.findViewById(R.id.date_TV);
            holder.completeTV = (TextView) convertView.findViewById(R.id.complete_TV);
            holder.totalRevenueTV = (TextView) convertView.findViewById(R.id.totalRevenue_TV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fields are cleared before the try block, so a recycled row shows blanks rather than the
        // previous record's text when a parse below throws.
        holder.orderCountTV.setText("");
        holder.orderDateTV.setText("");
        holder.completeTV.setText("");
        holder.totalRevenueTV.setText("");
        // The steps run in order, so if CreatedOn is not a number the parse exception also skips
        // the revenue, order id and Option4Value fields, leaving them blank.
        try {
            DecimalFormat decimalFormat = new DecimalFormat("####0.00");

            if (map.CreatedOn != null) {
                holder.orderDateTV.setText(merchantMainActivity.fromDotNetTicks(Long.parseLong(map.CreatedOn)));
            }

            if (map.OrdeTotal != null) {
                double total = Double.parseDouble(map.OrdeTotal);
                // Revenue is rounded to a whole number before it is formatted, so an OrdeTotal of
                // "1234.56" becomes 1235.
                long round = Math.round(total);
                holder.totalRevenueTV.setText(String.valueOf(merchantMainActivity.getCurrency(round)));
            }
            holder.orderCountTV.setText(String.valueOf(map.OrderId));
            holder.completeTV.setText(String.valueOf(map.Option4Value));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return convertView;
    }

    private static class ViewHolder {
        TextView orderDateTV;
        TextView totalRevenueTV;
        TextView completeTV;
        TextView orderCountTV;
    }

}
