/*
 * Shows the item lines of an order: product name, quantity, discount, and the unit cost and line
 * total rounded and formatted as currency. A ColorCode is shown as a coloured dot and the rows
 * have alternating backgrounds. The row count comes from the list field held here. Binding and
 * background colouring run in separate try blocks, so an error in one does not stop the other.
 */
package com.cylelor.mocehatstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.utils.OrderItems;

import java.util.ArrayList;
import java.util.List;

public class OrderCartListAdapter extends ArrayAdapter {

    Context context;
    public LayoutInflater inflater;
    /**
     * After construction, this is the same list object that was given to super.
     */
    List<OrderItems> arrayList = new ArrayList<>();
    OrderItems map;
    MerchantMainActivity mainActivity;
    LoginCredentials loginCredentials;

    public OrderCartListAdapter(Context cont, int resource, List<OrderItems> array) {
        super(cont, resource, array);
        try {
            inflater = LayoutInflater.from(getContext());
            loginCredentials = LoginCredentials.getInstance(context);
            arrayList = array;
            mainActivity = new MerchantMainActivity();
            context = cont;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts the list held in this class instead of relying on ArrayAdapter.
     */
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Inflates and stores a holder only when there is no view to reuse; otherwise the holder
        // is read back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_cart_row_item, null);

            viewHolder.medName = (RobotoTextView) convertView.findViewById(R.id.tv_orderNoRow_tabName);
            viewHolder.medMRP = (RobotoTextView) convertView.findViewById(R.id.tv_orderNoRow_tabPrice);
            viewHolder.medQuantity = (RobotoTextView) convertView.findViewById(R.id.tv_orderNoRow_tabQty);
            viewHolder.discount = (RobotoTextView) convertView.findViewById(R.id.tv_orderNoRow_tabDiscount);
            viewHolder.total = (RobotoTextView) convertView.findViewById(R.id.tv_orderNoRow_tabTotal);
            viewHolder.dotBullet = (RobotoTextView) convertView.findViewById(R.id.tv_dotted);
            viewHolder.item_top_layout = (LinearLayout) convertView.findViewById(R.id.item_top_layout);

            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // All text is cleared first because rows are reused between positions.
        viewHolder.medName.setText("");
        viewHolder.medMRP.setText("");
        viewHolder.medQuantity.setText("");
        viewHolder.discount.setText("");
        viewHolder.total.setText("");
        viewHolder.dotBullet.setText("");
        try {
            map = arrayList.get(position);

            if (map.ProductName != null)
                viewHolder.medName.setText("" + map.ProductName);

            // Quantity is always shown, even when it is 0.
            viewHolder.medQuantity.setText("" + (map.Quantity));

            // A discount is shown only when it is positive, rounded to a whole number; 12.5 shows
            // "13" and 0 shows nothing.
            if (map.Discount > 0)
                viewHolder.discount.setText(String.valueOf(Math.round(map.Discount)));

            // Math.round returns a long, boxed here into a Long before getCurrency; for example,
            // 149.5 becomes 150.
            Long MRP = (Math.round(map.OriginalProductCost));
            viewHolder.medMRP.setText("" +   mainActivity.getCurrency(MRP));

            Long total = Math.round(map.Total);
            viewHolder.total.setText("" +   mainActivity.getCurrency(total));

            // Made visible on every bind, since a reused row may have been left INVISIBLE by the
            // fallback below.
            viewHolder.dotBullet.setVisibility(View.VISIBLE);
            // ColorCode is compared, ignoring case, with the green, blue and red code strings; a
            // null or any other code gets a white dot that is set INVISIBLE, which still keeps its
            // space in the layout.
            if (map.ColorCode != null){
                if (map.ColorCode.equalsIgnoreCase(context.getString(R.string.colorCodeGreen))){
                viewHolder.dotBullet.setText(context.getString(R.string.dotted));
                viewHolder.dotBullet.setTextColor(context.getResources().getColor(R.color.Green));
                }else if (map.ColorCode.equalsIgnoreCase(context.getString(R.string.colorCodeBlue))){
                    viewHolder.dotBullet.setText(context.getString(R.string.dotted));
                    viewHolder.dotBullet.setTextColor(context.getResources().getColor(R.color.Blue));
                }else if (map.ColorCode.equalsIgnoreCase(context.getString(R.string.colorCodeRed))){
                    viewHolder.dotBullet.setText(context.getString(R.string.dotted));
                    viewHolder.dotBullet.setTextColor(context.getResources().getColor(R.color.red));
                }else {
                    viewHolder.dotBullet.setText(context.getString(R.string.dotted));
                    viewHolder.dotBullet.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.dotBullet.setVisibility(View.INVISIBLE);
                }
            }else {
                viewHolder.dotBullet.setText(context.getString(R.string.dotted));
                viewHolder.dotBullet.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.dotBullet.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            // Alternates shading: even positions such as 0 and 2 are grey and odd positions are
            // white; the colour is set on every bind, so reuse cannot carry over the wrong shade.
            if (position % 2 == 0) {
                //even number
                viewHolder.item_top_layout.setBackgroundColor(context.getResources().getColor(R.color.material_grey_200));
            } else {
                //odd number
                viewHolder.item_top_layout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's views found at inflation, so reuse skips findViewById.
     */
    private static class ViewHolder {
        RobotoTextView medName, medMRP, medQuantity, discount, total, dotBullet;
        LinearLayout item_top_layout;
    }
}
