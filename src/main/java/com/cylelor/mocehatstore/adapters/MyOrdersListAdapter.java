/*
 * Lists orders, showing the order number, customer name, phone number, creation time, an
 * unread-message badge and a status label for each. The status comes from the first Option flag,
 * in order 1 to 7, whose value equals 1, and Pending is used when none does. Text fields are
 * cleared on every bind so that reused rows never show stale values. updateList replaces the
 * contents in place and posts the change notification to the UI thread.
 */
package com.cylelor.mocehatstore.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import java.util.ArrayList;

public class MyOrdersListAdapter extends ArrayAdapter {

    Activity context;
    /**
     * The same list object that was given to super, so changing it in place changes what the
     * ArrayAdapter counts and returns.
     */
    public ArrayList<UserActivityEntity> orderArrayList=new ArrayList<UserActivityEntity>();
    /**
     * Holds the row currently being bound; each getView call overwrites it.
     */
    UserActivityEntity map;
    public LayoutInflater inflater;
    private MerchantMainActivity merchantMainActivity;

    public MyOrdersListAdapter(Activity context, int resource, ArrayList<UserActivityEntity> arrayList) {
        super(context, resource, arrayList);
        inflater = LayoutInflater.from(getContext());
        orderArrayList = arrayList;
        // Used only to format CreatedOn through getLocalTimeWithToday.
        merchantMainActivity = new MerchantMainActivity();
        this.context = context;
        }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        map = orderArrayList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_orders_row_item, null);
            viewHolder.orderno     = (TextView)convertView.findViewById(R.id.tv_myOrder_orderNo);
            viewHolder.custName    = (TextView)convertView.findViewById(R.id.tv_myOrder_custName);
            viewHolder.phoneNumber = (TextView)convertView.findViewById(R.id.tv_myOrder_phoneNumber);
            viewHolder.orderTime   = (TextView)convertView.findViewById(R.id.tv_myOrder_time);
            viewHolder.orderStatus = (TextView)convertView.findViewById(R.id.tv_myOrder_status);
            viewHolder.unReadMessage = (TextView)convertView.findViewById(R.id.unread_msgs);

            convertView.setTag(viewHolder);
        }else
            viewHolder = (ViewHolder) convertView.getTag();

            // Each field starts blank, so a null value leaves its view empty rather than showing
            // the text of the row that used the view before.
            viewHolder.orderno.setText("");
            viewHolder.custName.setText("");
            viewHolder.phoneNumber.setText("");
            viewHolder.orderTime.setText("");
            viewHolder.orderStatus.setText("");
            viewHolder.unReadMessage.setText("");
        try {
            if (map.OrderId != null)
                viewHolder.orderno.setText(map.OrderId);

            if (map.CustomerName != null)
                viewHolder.custName.setText(map.CustomerName);

            if (map.CustomerPhoneNumber != null)
                viewHolder.phoneNumber.setText(map.CustomerPhoneNumber);

            // CreatedOn is a numeric string; a parse or format failure is caught here, leaving the
            // time blank while the rest of the row still binds.
            if(map.CreatedOn !=null) {
                try {
                    viewHolder.orderTime.setText(merchantMainActivity.getLocalTimeWithToday(Long.parseLong(map.CreatedOn)));
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            // The badge is hidden when the count is 0; for example, a count of 3 shows "3".
            if(map.UnReadMessages != 0) {
                viewHolder.unReadMessage.setVisibility(View.VISIBLE);
                viewHolder.unReadMessage.setText(String.valueOf(map.UnReadMessages));
            }else {
                viewHolder.unReadMessage.setVisibility(View.GONE);
            }

            // The first match wins: if both Option1Value and Option3Value are 1, the label is
            // Pending.
            if (map.Option1Value == 1) {
                viewHolder.orderStatus.setText(R.string.PendingspinnerStaus);
            }else if(map.Option2Value == 1){
                viewHolder.orderStatus.setText(R.string.ConfirmspinnerStaus);
            }else if(map.Option3Value == 1){
                viewHolder.orderStatus.setText(R.string.ProcessingspinnerStaus);
            }else if(map.Option4Value == 1){
                viewHolder.orderStatus.setText(R.string.CompletedspinnerStaus);
            }else if(map.Option5Value == 1){
                viewHolder.orderStatus.setText(R.string.CancelledspinnerStaus);
            }else if(map.Option6Value == 1){
                viewHolder.orderStatus.setText(R.string.DeliveredspinnerStaus);
            }else if(map.Option7Value == 1){
                viewHolder.orderStatus.setText(R.string.DispatchspinnerStaus);
            }else {
                viewHolder.orderStatus.setText(R.string.PendingspinnerStaus);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView orderno,custName,phoneNumber,orderTime,orderStatus,unReadMessage;
        }
   /**
    * The argument must be a different list from orderArrayList, because clear runs before addAll
    * and would otherwise empty both.
    */
   public void updateList(final ArrayList<UserActivityEntity> userActivityEntities){
    try {
        orderArrayList.clear();
        orderArrayList.addAll(userActivityEntities);
        // The list is changed on the caller's thread, and only the notify is posted; runOnUiThread
        // runs it at once when the caller is already on the UI thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }catch (Exception ex){
        ex.printStackTrace();
    }
    }
}
