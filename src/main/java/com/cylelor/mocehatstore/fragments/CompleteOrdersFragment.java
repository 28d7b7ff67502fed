/*
 * Shows a merchant's completed orders in a tab, drawing first from locally stored orders and then
 * again after a backend fetch. fillListViewMethode reads the stored completed and archived lists,
 * picks one of three layouts (empty notice, footer only, or rows plus footer), and wires taps to
 * order details or the archives and long presses to archiving. When the tab becomes visible,
 * setUserVisibleHint sets up mainActivity and loginCredentials, which every store read needs,
 * redraws, then calls GetCompleteOrders; its response callbacks redraw once more. The static
 * fields expose the latest instance and the tab's visibility to outside code.
 */
package com.cylelor.mocehatstore.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.activities.ArchivesActivity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.adapters.MyOrdersListAdapter;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.cylelor.mocehatstore.webserviceHelpers.GetMyOrdersHelperPost;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class CompleteOrdersFragment extends Fragment {
    /**
     * Set in setUserVisibleHint; store reads and the archive write take the store id from it.
     */
    LoginCredentials loginCredentials;
    ListView listView;
    TextView noOrderText,archive_textView;
    LinearLayout noOrderlayout;
    /**
     * True while the tab is shown, false once it is hidden.
     */
    public static boolean isCompleteVisible;
    MyOrdersListAdapter myOrdersListAdapter;
    View rootView;
    /**
     * Points at the most recently created view's fragment, so outside callers can reach
     * RefreshCompleteOrderOnSwipe or RefreshOrderChatNotification.
     */
    public static CompleteOrdersFragment  completeOrdersFragment;
    ConnectivityHelper connectivityHelper;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    MerchantMainActivity mainActivity;
    /**
     * Holds GetCompleteOrders' argument so the response callbacks, which run later, know whether
     * to hide the refresh icon.
     */
    boolean isRefresh=false;
    boolean isCompleteScreenVisible=false;
    SharedPreferences app_preference=null;
    /**
     * Set by fillListViewMethode: true when both stored lists are empty, false when completed rows
     * exist; it is passed to callHTTP.
     */
    boolean IsFirstTimeLoad=false;
    private static final String MyPREFERENCES = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders) ;
        completeOrdersFragment=this;
        // The archive footer is built once per view and inflated without a parent, so
        // fillListViewMethode gives it list-row layout params before it is attached.
        View layout = ((LayoutInflater)getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer_archive, null, false);
        archive_textView= (TextView) layout.findViewById(R.id.footer_1);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try{
            // Draws from the store as soon as the view exists; any exception, such as from fields
            // not yet set up, is printed and the view stays as inflated.
            completeOrdersFragment=this;
          fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);}
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // This static field is shared by every instance and follows this tab's visibility.
            isCompleteVisible = isVisibleToUser;
            // On becoming visible, dependencies are created before fillListViewMethode, because
            // the store readers call through mainActivity and loginCredentials.
            if (isVisibleToUser)
            {
                isCompleteScreenVisible=isVisibleToUser;
                // All store reads and the archive write go through this instance.
                mainActivity=new MerchantMainActivity();
                loginCredentials=LoginCredentials.getInstance(getActivity());
                connectivityHelper=new ConnectivityHelper(getActivity());
                // Show cached orders when the tab becomes visible
                fillListViewMethode();
                // Request fresh orders from the backend

                if(connectivityHelper.isConnected()){
                    GetCompleteOrders(false);
                }
                else{
                    // Offline, the stored orders drawn just above stay on screen and only this
                    // notice is shown.
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                isCompleteScreenVisible=isVisibleToUser;
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Kept as a field so the dialog's button listeners can dismiss it; each long press replaces it
     * with a new dialog.
     */
    private AlertDialog archiveDialog;
    private void fillListViewMethode() {
        try {
            // Full width, wrapped height, matching ListView rows.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            archive_textView.setLayoutParams(lp);
            archive_textView.setTextColor(Color.parseColor("#000000"));
            archive_textView.setGravity(Gravity.CENTER_HORIZONTAL);

            final ArrayList<UserActivityEntity> completedOrders = getCompletedOrdersFromDB();
            ArrayList<UserActivityEntity> archived_completedOrders=getArchivedCompletedOrdersFromDB();
            // With 3 archived orders the footer reads the archived-completed label followed by "
            // (3)".
            archive_textView.setText(getActivity().getResources().getString(R.string.arhived_complete)+" ("+archived_completedOrders.size()+")");

            if(archived_completedOrders.size()>0) {
                // Removing first keeps repeated fills from stacking a second copy of the same
                // footer view.
                listView.removeFooterView(archive_textView);
                listView.addFooterView(archive_textView);
            }
            MyOrdersActivity myOrdersActivity=new MyOrdersActivity();
            myOrdersActivity.setCustomTitles(getActivity(),completedOrders,getActivity().getResources().getString(R.string.CompletedspinnerStaus));

            // Three cases: both lists empty shows the no-orders layout; no completed but some
            // archived shows a list whose only row is the footer; otherwise completed rows are
            // shown above the footer.
            if ((completedOrders == null || completedOrders.size() == 0 )&&(archived_completedOrders==null || archived_completedOrders.size()==0)) {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noCompleteOrders));
                } catch (Exception ex) {

                }
                listView.setVisibility(View.GONE);
                IsFirstTimeLoad=true;
            }
            else if(completedOrders.size() == 0 && archived_completedOrders.size()>0){
                try {
                    noOrderlayout.setVisibility(View.GONE);
                    noOrderText.setText(getString(R.string.noCompleteOrders));
                } catch (Exception ex) {

                }
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, completedOrders);
                listView.setAdapter(myOrdersListAdapter);
                // The footer is the only row here; it opens the archives on their completed tab.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        startActivity(new Intent(getContext(), ArchivesActivity.class).putExtra("TabPositionHomeScreen", 0));
                    }
                });
                listView.setOnItemLongClickListener(null);
            }
            else {
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, completedOrders);
                IsFirstTimeLoad=false;
                listView.setAdapter(myOrdersListAdapter);
                // These listeners capture this fill's completedOrders, so positions index the list
                // the adapter was built from. A tap on the footer gives position == size and opens
                // the archives on their completed tab.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                        try {
                            // With 4 orders, positions 0 to 3 are rows and position 4 is the
                            // footer, which exists only when archived orders do.
                            if (position == completedOrders.size()) {
                                startActivity(new Intent(getContext(), ArchivesActivity.class).putExtra("TabPositionHomeScreen", 0));
                                return;
                            }
                            Gson gson = new Gson();
                            // The whole entry is serialized with Gson and handed to
                            // OrderDetailsActivity as the "SelectedOrder" extra.
                            String json = gson.toJson(completedOrders.get(position));
                            Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", 5);
                            startActivity(orderDetailsIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Long press asks for confirmation before archiving the pressed order.
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Do you want to archive this order?");
                        builder1.setPositiveButton(
                                getResources().getString(R.string.archive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Sets RemoveOrder and the current store id on the
                                            // stored entry and writes it back through
                                            // addUpdateHomeScreenActivityDB, then refills so the
                                            // rows and the footer count are re-read after the
                                            // write.
                                            UserActivityEntity userActivityEntity = completedOrders.get(position);
                                            userActivityEntity.RemoveOrder = true;
                                            userActivityEntity.StoreId = loginCredentials.getPharmacyId();
                                            mainActivity.addUpdateHomeScreenActivityDB(getActivity(), userActivityEntity);

                                            fillListViewMethode();
                                            archiveDialog.dismiss();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            Toast.makeText(getActivity(), "Sorry..", Toast.LENGTH_SHORT).show();
                                            archiveDialog.dismiss();
                                        }
                                    }
                                });
                        builder1.setNegativeButton(getResources().getString(R.string.cancel_caps),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        archiveDialog.dismiss();
                                    }
                                });
                        // getButton returns the buttons only after show, so the theme colour is
                        // applied after the dialog is shown.
                        archiveDialog = builder1.create();
                        archiveDialog.show();
                        archiveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppthemeColor));
                        archiveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppthemeColor));
                        return true;
                    }
                });

            }
            // Set on every fill, replacing the previous listener.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                }

                // topRowVerticalPosition is 0 with no children; e.g. first row at index 0 with top
                // -12 hides the refresh icon, top 0 shows it. This assumes the host activity is a
                // MyOrdersActivity.
                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Refresh is only offered while the list is scrolled to the top
                    int topRowVerticalPosition =
                            (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                    ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), (firstVisibleItem == 0 && topRowVerticalPosition >= 0));
                }
            });

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Copies the store's completed entries into a new list, empty when none match; returns null if
     * the store call throws, e.g. before setUserVisibleHint has set mainActivity.
     */
    public ArrayList<UserActivityEntity> getCompletedOrdersFromDB(){
        ArrayList<UserActivityEntity> orderFullList=null;
        ArrayList<UserActivityEntity> finalList=null;
        try {
            // The seven trailing booleans follow the same pattern passed to getArchivedActivties
            // and to callHTTP in GetCompleteOrders.
            orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, true, false, false, false);

            finalList=new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }


        }catch(Exception ex){
            ex.printStackTrace();
        }
        return finalList;
    }

    /**
     * Same as getCompletedOrdersFromDB but reads the archived entries, which feed the footer count
     * and its visibility.
     */
    public ArrayList<UserActivityEntity> getArchivedCompletedOrdersFromDB(){
        ArrayList<UserActivityEntity> orderFullList=null;
        ArrayList<UserActivityEntity> finalList=null;
        try {
            orderFullList = mainActivity.getArchivedActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, true, false, false, false);

            finalList=new ArrayList<UserActivityEntity>();
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }


        }catch(Exception ex){
            ex.printStackTrace();
        }
        return finalList;
    }
    /**
     * Copies what loadMoreActivities returns for this store with flags (true, false); null if the
     * call throws.
     */
    public ArrayList<UserActivityEntity> loadMoreCancelledOrders() {
        ArrayList<UserActivityEntity> orderFullList = null;
        ArrayList<UserActivityEntity> finalList = null;
        try
        {
            orderFullList = mainActivity.loadMoreActivities(getActivity(), loginCredentials.getPharmacyId(), true, false);
            finalList=new ArrayList<UserActivityEntity>();
            for(UserActivityEntity userEntity : orderFullList){
                finalList.add(userEntity);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return finalList;
    }
    /**
     * Builds the request, fires it through GetMyOrdersHelperPost, and leaves the callbacks to
     * redraw. Every callback that redraws re-reads the store, so the screen reflects whatever the
     * helper saved.
     */
    private void GetCompleteOrders(boolean isrefresh) {
        isRefresh=isrefresh;
        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void positiveResponse() {
                    try {
                            // Only a swipe-started request shows the refresh icon, so only that
                            // one hides it; the flag is cleared so a later callback does not hide
                            // it again.
                            if(isRefresh){
                                isRefresh=false;
                                ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                            }

                        // Recorded only on a successful response, not on the failure callbacks
                        // below.
                        loginCredentials.seCompleteBackendHit(true);
                        fillListViewMethode();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                }
                @Override
                public void preExecute() {
                }
                @Override
                public void noConnectivity() {
                    // Without connectivity the stored orders are redrawn and a notice shown,
                    // keeping the last known list visible.
                    try{
                        if(isRefresh){
                            isRefresh=false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        fillListViewMethode();

                        Toast.makeText(getActivity(),getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                @Override
                public void connectionFailed() {
                    try{
                        if(isRefresh){
                            isRefresh=false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(),getString(R.string.check_internet),Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                @Override
                public void jsonParsingError() {
                }
                @Override
                public void unpublished() {
                }

            }, getActivity());

            String result = null;
            try {
                // The stored timestamp for completed orders defaults to "0" when absent.
                app_preference=getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                String timeStamp=app_preference.getString("CurrentTimeStampComplete","0");
                OrderEntity orderEntity = new OrderEntity();
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                orderEntity.OrderStatusId = 70;
                // A refresh always sends a null timestamp; otherwise a blank or "0" value also
                // sends null, and any other stored value, e.g. one saved by a previous fetch, is
                // sent as is.
                if(isRefresh){
                    orderEntity.TimeStamp =null;
                }
                else {
                    if (!StringUtils.isBlank(timeStamp) ) {
                        if(!timeStamp.equalsIgnoreCase("0")){
                            orderEntity.TimeStamp =timeStamp;
                        }
                        else {
                            orderEntity.TimeStamp = null;
                        }
                    } else {
                        orderEntity.TimeStamp = null;
                    }
                }
                orderEntity.APIFor ="GetOrders";
                // HTML escaping is off so characters such as '<', '>' or '=' in the salt or
                // timestamp are written literally rather than as unicode escapes.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                result = gson.toJson(orderEntity);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A refresh always passes false for the first-load flag, whatever the last fill set.
            if(isRefresh){
                IsFirstTimeLoad=false;
            }
            getMyOrdersHelperPost.callHTTP(result,IsFirstTimeLoad,isRefresh,false,false,false,true,false,false,false); // Request orders from the backend
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns this instance's flag; the context argument is not used.
     */
    public boolean isCompleteOrderScreenVisible(Context context){
        return isCompleteScreenVisible;
    }
    /**
     * Entry point for a swipe refresh started outside the fragment; passing true hides the refresh
     * icon when the response arrives and sends a null timestamp.
     */
    public void RefreshCompleteOrderOnSwipe(Context context,boolean isrefresh){
        GetCompleteOrders(isrefresh);
    }
    /**
     * Re-reads stored completed orders into the existing adapter without rebuilding listeners; if
     * no earlier fill created an adapter, the exception is printed and nothing changes.
     */
    public void RefreshOrderChatNotification(){
        try{
            ArrayList<UserActivityEntity> completedOrders=getCompletedOrdersFromDB();
            myOrdersListAdapter.updateList(completedOrders);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
