/*
 * Shows the store's delivered orders in a list tab. It reads them from local storage and refreshes
 * them from a web service. When the tab becomes visible, setUserVisibleHint builds the credential
 * and connectivity helpers, draws the stored list with fillListViewMethode, then calls
 * GetDeliveredOrders, whose response callbacks redraw the list from storage. The isRefresh field
 * carries the swipe-refresh state from the request to its callbacks, and IsFirstTimeLoad records
 * whether the last draw found no orders. A static instance field and a static visibility flag let
 * other code reach this fragment and check whether its tab is shown.
 */
package com.cylelor.mocehatstore.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class DeliveredtOrdersFragment extends Fragment {


    ListView listView;
    View rootView;
    TextView noOrderText;
    LinearLayout noOrderlayout;
    private MyOrdersListAdapter myOrdersListAdapter;
    /**
     * True while a swipe-refresh request is pending. GetDeliveredOrders sets it, and the first
     * callback that hides the refresh icon clears it.
     */
    boolean isRefresh = false;
    boolean isDeliveredScreenVisible = false;
    public static boolean isDeliveredVisible = false;
    /**
     * Points at the fragment whose view was created most recently, since both onCreateView and
     * onViewCreated assign it.
     */
    public static DeliveredtOrdersFragment deliveredtOrdersFragment = null;

    GetMyOrdersHelperPost getMyOrdersHelperPost;
    LoginCredentials loginCredentials;
    ConnectivityHelper connectivityHelper;
    /**
     * Set only in setUserVisibleHint when the tab becomes visible. getDeliveredOrdersFromDB reads
     * orders through it, so until then that lookup throws inside its try and returns null.
     */
    MerchantMainActivity mainActivity;
    SharedPreferences app_preference = null;
    private static final String MyPREFERENCES = null;
    /**
     * True after a draw that found no orders and false after one that found some.
     * GetDeliveredOrders passes it to callHTTP, except that a refresh forces it to false.
     */
    boolean IsFirstTimeLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        deliveredtOrdersFragment = this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            deliveredtOrdersFragment = this;
            // Draws the stored orders as soon as the view exists. If setUserVisibleHint(true) has
            // not run yet, mainActivity and loginCredentials are still null, so the lookup returns
            // null and the no-orders layout is shown.
            fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            // This static flag follows every visibility change. isDeliveredScreenVisible is set the
            // same way in both branches below.
            isDeliveredVisible = isVisibleToUser;
            if (isVisibleToUser) {
                isDeliveredScreenVisible = isVisibleToUser;
                // These helpers are rebuilt each time the tab becomes visible, and they must be
                // set before fillListViewMethode and GetDeliveredOrders use them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // The stored list is drawn first, so orders appear before the network request
                // returns; a successful response draws it again.
                fillListViewMethode();
                if (connectivityHelper.isConnected()) {
                    // false marks a normal load, so a saved timestamp may be sent with the
                    // request.
                    GetDeliveredOrders(false);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                isDeliveredScreenVisible = isVisibleToUser;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }



    /**
     * Rebuilds the list from storage. It updates the activity's titles with the loaded orders,
     * then either shows the no-orders layout or attaches a new adapter plus click and scroll
     * listeners. Each call creates a fresh adapter, and the click listener indexes the same list
     * the adapter was built from.
     */
    private void fillListViewMethode() {
        try {
            final ArrayList<UserActivityEntity> deliveredOrders = getDeliveredOrdersFromDB();

            MyOrdersActivity ordersActivity = new MyOrdersActivity();
            ordersActivity.setCustomTitles(getActivity(), deliveredOrders, getActivity().getResources().getString(R.string.DeliveredspinnerStaus));
            // A null result from getDeliveredOrdersFromDB is treated the same as an empty list.
            if (deliveredOrders == null || deliveredOrders.size() == 0) {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noDeliveredOrders));

                } catch (Exception e) {

                }
                listView.setVisibility(View.GONE);

                IsFirstTimeLoad=true;
            }else{
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, deliveredOrders);
                IsFirstTimeLoad=false;
                listView.setAdapter(myOrdersListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Gson gson = new Gson();
                            // The position indexes deliveredOrders, the list handed to the
                            // adapter, so the clicked order reaches the details screen as Gson
                            // JSON under the key SelectedOrder.
                            String json = gson.toJson(deliveredOrders.get(position));
                            Intent myOrderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            myOrderDetailsIntent.putExtra("SelectedOrder", json);
                            myOrderDetailsIntent.putExtra("TabPosition", 0);
                            myOrderDetailsIntent.putExtra("TabPositionHomeScreen", 4);
                            startActivity(myOrderDetailsIntent);

                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                    // Runs on every scroll and tells the host activity, which must be a
                    // MyOrdersActivity for the cast to succeed, whether the refresh icon may show.
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Refresh is allowed when the list is empty or scrolled to the top
                        boolean enable = true;
                        // Refresh is enabled only while the first row is visible and its top is at
                        // or below the list's top edge. A top of -12 means the list is scrolled,
                        // so refresh is disabled.
                        if (view != null && view.getChildCount() != 0){
                            enable = (firstVisibleItem == 0 && view.getChildAt(0).getTop() >= 0);
                        }
                        ((MyOrdersActivity)getActivity()).showRefreshIcon(getActivity(), enable);
                    }
                });

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the main activity for the store's activities using the pharmacy id and a fixed flag
     * pattern, then copies them one by one into a new list. If the lookup throws, the trace is
     * printed and null is returned, which fillListViewMethode treats the same as no orders.
     */
    public ArrayList<UserActivityEntity> getDeliveredOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, false,true,false);

            finalList = new ArrayList<UserActivityEntity>();
            for (int i = 0; i < orderFullList.size(); i++) {
                UserActivityEntity userActivityEntity = orderFullList.get(i);
                finalList.add(userActivityEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }

    /**
     * Builds the order request and sends it through a new GetMyOrdersHelperPost. isrefresh is
     * copied to the field first, because the callbacks and the timestamp choice below read the
     * field rather than the parameter.
     */
    private void GetDeliveredOrders(boolean isrefresh) {
        isRefresh=isrefresh;
        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                // On success it hides the refresh icon only if this was a refresh, marks the
                // backend hit in the credentials, and redraws from storage.
                @Override
                public void positiveResponse() {
                    try {
                        if(isRefresh) {
                            isRefresh=false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        loginCredentials.setTransitBackendHit(true);
                        fillListViewMethode();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void jsonParsingError() {
                }

                // A missing connection also redraws from storage, so the previously stored orders
                // stay shown, and then a toast asks the user to check the connection.
                @Override
                public void noConnectivity() {
                    try {
                        if(isRefresh) {
                            isRefresh=false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                }

                // Handled the same way as noConnectivity.
                @Override
                public void connectionFailed() {
                    try {
                        if(isRefresh) {
                            isRefresh=false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void unpublished() {

                }
            }, getActivity());

            String json = null;
            try {

                app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // A missing entry reads as the default "0", which the checks below turn into a
                // null timestamp.
                String timeStamp = app_preference.getString("CurrentTimeStampDelivered", "0");

                OrderEntity orderEntity = new OrderEntity();
                // Integer.valueOf throws on a non-numeric pharmacy id. The inner catch then leaves
                // json null, and callHTTP is still called with it.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                orderEntity.OrderStatusId = 60;


                // A refresh always sends a null timestamp. Otherwise the saved value is sent
                // unless it is blank or equals "0" in any case; any other saved text is sent
                // unchanged.
                if(isRefresh){
                    orderEntity.TimeStamp=null;
                }else {
                    if (!StringUtils.isBlank(timeStamp)) {
                        if (!timeStamp.equalsIgnoreCase("0")) {
                            orderEntity.TimeStamp = timeStamp;
                        }else
                        {
                            orderEntity.TimeStamp=null;
                        }
                    }
                    else
                    {
                        orderEntity.TimeStamp=null;
                    }
                }


                orderEntity.APIFor = "GetOrders";
                // HTML escaping is turned off, so characters such as < or & keep their literal
                // form in the JSON body.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // A refresh forces IsFirstTimeLoad to false before it is passed on, whatever the last
            // draw found.
            if(isRefresh){
                IsFirstTimeLoad=false;
            }
            getMyOrdersHelperPost.callHTTP(json,IsFirstTimeLoad,isRefresh,false,false,false,false,false,true,false);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Returns the flag set in setUserVisibleHint; the context argument is not read.
     */
    public boolean isDeliveredOrderScreenVisible(Context context) {
        return isDeliveredScreenVisible;
    }


    /**
     * Passing true makes the request drop the saved timestamp and makes the success and
     * connection-failure callbacks hide the refresh icon; the context argument is not read.
     */
    public void RefreshDeliveredOrderOnSwipe(Context context,boolean isrefresh) {
        GetDeliveredOrders(isrefresh);
    }


    /**
     * Reloads stored orders into the existing adapter without rebuilding the list view. If no
     * adapter has been created yet, because every draw so far found no orders, the call throws
     * inside the try and only prints the trace.
     */
    public void RefreshOrderChatNotification() {
        try {
            ArrayList<UserActivityEntity> deliveredOrders = getDeliveredOrdersFromDB();
            myOrdersListAdapter.updateList(deliveredOrders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
