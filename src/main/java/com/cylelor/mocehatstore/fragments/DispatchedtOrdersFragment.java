/*
 * Shows the store's orders that are in the Dispatched state as one tab of the orders screen,
 * reading them from the local store and refreshing them from the backend. When the tab becomes
 * visible, setUserVisibleHint sets up the helpers, fills the list from the local copy, then posts
 * a GetOrders request for status 50; every response callback refills the list from the local copy
 * again. A long press opens a status dialog whose tick images and chosen label live in fields
 * shared with changeStatusTick, and Update sends the mapped status code. mainActivity and
 * loginCredentials are set only in setUserVisibleHint, so filling the list before then yields the
 * empty state.
 */
package com.cylelor.mocehatstore.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.Operations.OrderRecieved;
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

/**
 * Tab fragment for dispatched orders; it expects to be hosted by MyOrdersActivity, since scrolling
 * and refresh handling cast getActivity() to that type.
 */
public class DispatchedtOrdersFragment extends Fragment {
    /**
     * Passed as the preferences name when the saved dispatched timestamp is read in
     * GetDispatchedOrders.
     */
    private static final String MyPREFERENCES = null;
    /**
     * Static mirror of the last visibility hint, written for both true and false in
     * setUserVisibleHint.
     */
    public static boolean isDispatchedVisible;
    /**
     * Static reference to the most recently created instance, reassigned in onCreateView and
     * onViewCreated.
     */
    public static DispatchedtOrdersFragment dispatchedtOrdersFragment;
    View rootView;
    TextView noOrderText;
    LinearLayout noOrderlayout;
    /**
     * True while a swipe refresh is in flight; response callbacks clear it and hide the refresh
     * icon.
     */
    boolean isRefresh=false;
    /**
     * Instance copy of the visibility hint, returned by isDispatchedOrderScreenVisible.
     */
    boolean isDispatchedScreenVisible=false;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    MerchantMainActivity mainActivity;
    LoginCredentials loginCredentials;
    ConnectivityHelper connectivityHelper;
    ListView listView;
    /**
     * Label of the order's present status (always the Dispatched label here), compared against
     * StatusString to decide whether Update is shown.
     */
    String currentStatusString;
    /**
     * Status label picked in the dialog; starts equal to currentStatusString on each long press
     * and changes as rows are tapped.
     */
    String StatusString;
    /**
     * Tick images from the currently open status dialog; every long press overwrites them, and
     * changeStatusTick reads them.
     */
    ImageView pendingTick,confirmClick, processingClick, dispatchclick, deliverclick, cancelclick ;
    LinearLayout assign_update_button_layout;
    private MyOrdersListAdapter myOrdersListAdapter;
    SharedPreferences app_preference = null;
    /**
     * Set true when a fill finds no orders and false when it finds some; passed to callHTTP, but
     * forced false for a refresh.
     */
    boolean IsFirstTimeLoad=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the shared orders layout and keeps the empty-state views and list for
        // fillListViewMethode to toggle.
        rootView= inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText=(TextView)rootView.findViewById(R.id.no_order_TV);
        noOrderlayout=(LinearLayout)rootView.findViewById(R.id.noOrderlayout);
        listView=(ListView)rootView.findViewById(R.id.lv_my_orders);
        dispatchedtOrdersFragment=this;
        return rootView;
       }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Refills on view creation; if setUserVisibleHint(true) has not run yet, the read
            // fails inside getDispatchedOrdersFromDB and the empty state is shown.
            dispatchedtOrdersFragment=this;
            fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Work is done only when the tab becomes visible; hiding it just clears the two visibility
        // flags.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isDispatchedVisible=isVisibleToUser;
            if (isVisibleToUser) {
                isDispatchedScreenVisible = isVisibleToUser;
                // mainActivity and loginCredentials must be set before fillListViewMethode and
                // GetDispatchedOrders, since both read orders and the store id through them.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // Shows the local copy right away, before the network request, so the tab is not
                // blank while waiting.
                fillListViewMethode();

                if(connectivityHelper.isConnected()) {
                    // Passing false means a normal load, which may send the saved timestamp
                    // instead of asking for the full list.
                    GetDispatchedOrders(false);
                }else{
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }else{
                isDispatchedScreenVisible = isVisibleToUser;

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the list from the local store on every call: the empty-state layout when there are
     * no orders, otherwise a new adapter plus click, long-click and scroll listeners bound to this
     * snapshot.
     */
    private void fillListViewMethode() {
        try {
                // A null result (read failed) and an empty list both fall through to the
                // empty-state branch below.
                final ArrayList<UserActivityEntity> dispatchedOrders = getDispatchedOrdersFromDB();
                MyOrdersActivity ordersActivity =new MyOrdersActivity();
                // Updates the host's titles with this list and the Dispatched label, even when the
                // list is null or empty.
                ordersActivity.setCustomTitles(getActivity(), dispatchedOrders, getActivity().getResources().getString(R.string.DispatchspinnerStaus));
                if (dispatchedOrders != null && dispatchedOrders.size() != 0) {
                    noOrderlayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A fresh adapter per call; RefreshOrderChatNotification later updates this
                    // same adapter in place.
                    myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, dispatchedOrders);
                    IsFirstTimeLoad=false;
                    listView.setAdapter(myOrdersListAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            try {
                                Gson gson=new Gson();
                                // The row is sent to the details screen as JSON, so the details
                                // screen must parse the same entity shape.
                                String selectedOrder=gson.toJson(dispatchedOrders.get(position));
                                Intent mIntent = new Intent(getContext(), OrderDetailsActivity.class);
                                mIntent.putExtra("SelectedOrder", selectedOrder);
                                // Extras tell the details screen which tab to return to; 0 and 3
                                // are passed as fixed values.
                                mIntent.putExtra("TabPosition", 0);
                                mIntent.putExtra("TabPositionHomeScreen", 3);

                                startActivity(mIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            // Builds a new status dialog per long press; the returned true
                            // consumes the press so no click follows it.
                            final Dialog dialog=new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.status_dialog);
                            LinearLayout Pendinglayout,confirmlayout,processinglayout,dispatchlayout,
                                    deliverlayout,cancellayout;
                            Pendinglayout=(LinearLayout)dialog.findViewById(R.id.pendingLayout);
                            confirmlayout=(LinearLayout)dialog.findViewById(R.id.confirmLayout);
                            processinglayout=(LinearLayout)dialog.findViewById(R.id.processingLayout);
                            dispatchlayout=(LinearLayout)dialog.findViewById(R.id.dispatchLayout);
                            deliverlayout=(LinearLayout)dialog.findViewById(R.id.deliverLayout);
                            cancellayout=(LinearLayout)dialog.findViewById(R.id.cancelLayout);

                            pendingTick =(ImageView)dialog.findViewById(R.id.pendingTick);
                            confirmClick =(ImageView)dialog.findViewById(R.id.confirmTick);
                            processingClick =(ImageView)dialog.findViewById(R.id.processingTick);
                            dispatchclick =(ImageView)dialog.findViewById(R.id.dispatchTick);
                            deliverclick =(ImageView)dialog.findViewById(R.id.deliverTick);
                            cancelclick =(ImageView)dialog.findViewById(R.id.cancelTick);

                            assign_update_button_layout=(LinearLayout) dialog.findViewById(R.id.assign_update_button_layout);
                            Button bottom_sheet_update=(Button) dialog.findViewById(R.id.bottom_sheet_update);
                            Button bottom_sheet_close=(Button) dialog.findViewById(R.id.bottom_sheet_close);
                            RobotoTextView tv_orderUpdate=(RobotoTextView)dialog.findViewById(R.id.tv_orderUpdate);
                    // The id and delivery fee are captured from this snapshot at press time and
                    // used by Update even if the list is refilled meanwhile.
                    final String orderId=dispatchedOrders.get(position).OrderId;
                    final String DeliveryFee=dispatchedOrders.get(position).DeliveryFee;
                            tv_orderUpdate.setText(getString(R.string.updateOrderStatus)+orderId);
                            currentStatusString=getString(R.string.DispatchspinnerStaus);
                            // With no row tapped, StatusString stays Dispatched, so Update would
                            // send code 50.
                            StatusString=currentStatusString;
                            // Pre-ticks Dispatched to show the order's present status.
                            dispatchclick.setVisibility(View.VISIBLE);

                    bottom_sheet_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    bottom_sheet_update .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without a connection the dialog closes with a toast and no status is
                            // sent.
                            if (mainActivity.isInternetConnected(getActivity())) {
                                // Map the selected status label to its backend status code
                                String StatusCode="20";
                                if(StatusString.equalsIgnoreCase(getString(R.string.ConfirmspinnerStaus))){
                                    StatusCode="30";
                                }else if(StatusString.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus))){
                                    StatusCode="40";
                                }else if(StatusString.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus))){
                                    StatusCode="50";
                                }else if(StatusString.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus))){
                                    StatusCode="60";
                                }else if(StatusString.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))){
                                    StatusCode="80";
                                }
                                // The status is passed both to updateStatus and, as an int, to
                                // OrderRecieved together with the captured delivery fee.
                                mainActivity.updateStatus(getActivity(), StatusCode, orderId);
                                new OrderRecieved(getActivity(), orderId, Integer.valueOf(StatusCode), DeliveryFee).execute();
                                // Refills from the local store right after sending, then closes
                                // the dialog.
                                fillListViewMethode();
                                dialog.dismiss();
                            } else {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                        }
                    });

                            // Each of the six rows stores its label in StatusString and ticks its
                            // own image; changeStatusTick decides whether Update appears.
                            Pendinglayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatusString=getString(R.string.PendingspinnerStaus);
                                    changeStatusTick(pendingTick);
                                }
                            });
                            confirmlayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatusString=getString(R.string.ConfirmspinnerStaus);
                                    changeStatusTick(confirmClick);
                                }
                            });

                            processinglayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatusString=getString(R.string.ProcessingspinnerStaus);
                                    changeStatusTick(processingClick);
                                }
                            });
                            dispatchlayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatusString=getString(R.string.DispatchspinnerStaus);
                                    changeStatusTick(dispatchclick);
                                }
                            });
                            deliverlayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatusString=getString(R.string.DeliveredspinnerStaus);
                                    changeStatusTick(deliverclick);
                                }
                            });
                            cancellayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StatusString=getString(R.string.CancelledspinnerStaus);
                                    changeStatusTick(cancelclick);
                                }
                            });

                            dialog.show();
                            return true;
                        }
                    });
                    // The scroll listener turns the host's refresh icon on only while the list
                    // sits at its top.
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {


                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                            // Example: first visible row index 0 with top 0 enables; after
                            // scrolling 10 px the top is -10, so it disables; index 3 disables
                            // whatever its top.
                            boolean enable = false;
                            // The list is at its very top when the first row is visible and its
                            // top is 0 or more. An empty list counts as the top, which enables
                            // the refresh icon.
                            int topRowVerticalPosition = (listView != null && listView.getChildCount() != 0)
                                    ? listView.getChildAt(0).getTop() : 0;
                            if (firstVisibleItem == 0 && topRowVerticalPosition >= 0) {
                                enable = true;
                            }
                            ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), enable);
                        }
                    });
                }else{

                    try{
                        // Errors while showing the empty-state text are ignored so the list is
                        // still hidden below.
                        noOrderlayout.setVisibility(View.VISIBLE);
                        noOrderText.setText(getString(R.string.noDispatchedOrders));
                    }catch(Exception ex){

                    }
                listView.setVisibility(View.GONE);
                    // Records that no orders were present; the flag is passed to callHTTP unless a
                    // refresh or a later fill with orders clears it.
                    IsFirstTimeLoad=true;
                }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns a new list copied from getHomeScreenActivties for the logged-in store id; any
     * exception, including a null source list or unset mainActivity, makes it return null instead.
     */
    public ArrayList<UserActivityEntity> getDispatchedOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;

        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(),
                    loginCredentials.getPharmacyId(), null, false, false, false, false, false, false, true);
            finalList = new ArrayList<>();
            // Copies element by element, so later changes to this result do not touch the source
            // list.
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }



    /**
     * Builds the GetOrders request for status 50 and hands it to GetMyOrdersHelperPost; the
     * listener refills the list from the local store once a response or failure arrives.
     */
    private void GetDispatchedOrders(boolean isrefresh) {
        // Stored in a field because the listener callbacks run later and need to know whether to
        // hide the refresh icon.
        isRefresh = isrefresh;
        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void noConnectivity() {

                    try {
                        // On no connectivity, the refresh icon is hidden if this was a refresh,
                        // the local copy is shown, and a toast is raised.
                        if(isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void positiveResponse() {

                    try {
                        // Only the success path sets the backend-hit flag before refilling from
                        // the local store.
                        if(isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }

                        loginCredentials.setTransitBackendHit(true);
                        fillListViewMethode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void connectionFailed() {
                    try {
                        // Same handling as noConnectivity: clear the refresh state, refill, and
                        // warn about the connection.
                        if(isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, getActivity());

            String jsonData = null;
            try {
                app_preference = getActivity().getSharedPreferences(MyPREFERENCES,
                        Context.MODE_PRIVATE);
                // Timestamp saved for the dispatched list, defaulting to "0" when none is saved.
                String timeStamp = app_preference.getString("CurrentTimeStampDispatched", "0");
                OrderEntity orderEntity = new OrderEntity();
                // Integer.valueOf throws on a non-numeric store id; the catch then leaves jsonData
                // null and callHTTP still runs.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // 50 matches the code the dialog sends for the Dispatched label.
                orderEntity.OrderStatusId = 50;
                // A refresh always sends a null timestamp; otherwise a blank or "0" value also
                // sends null, and any other value, for example "1234", is sent unchanged.
                if (isRefresh) {
                    orderEntity.TimeStamp = null;
                } else if (!StringUtils.isBlank(timeStamp)) {
                    if (!timeStamp.equalsIgnoreCase("0")) {
                        orderEntity.TimeStamp = timeStamp;
                    } else {
                        orderEntity.TimeStamp = null;
                    }
                } else {
                    orderEntity.TimeStamp = null;
                }
                orderEntity.APIFor = "GetOrders";
                // HTML escaping is turned off so characters such as quotes and ampersands reach
                // the request unescaped.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                jsonData = gson.toJson(orderEntity);
            } catch(Exception ex){
                ex.printStackTrace();
            }
            // A refresh clears IsFirstTimeLoad before it is passed, so only non-refresh loads
            // after an empty fill send true.
            if(isRefresh){
                IsFirstTimeLoad=false;
            }
            // Of the boolean flags after isRefresh, only the last is true, matching the flag
            // pattern used in getDispatchedOrdersFromDB.
            getMyOrdersHelperPost.callHTTP(jsonData,IsFirstTimeLoad,isRefresh,false,false,false,false,false,false,true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The context argument is not used; the answer comes only from the last visibility hint.
     */
    public boolean isDispatchedOrderScreenVisible(Context context) {
        return isDispatchedScreenVisible;
    }

    /**
     * Entry point for a swipe refresh; passing true sends no timestamp and shows the refresh state
     * until a response arrives.
     */
    public void RefreshDispatchedOrderOnSwipe(Context context, boolean isrefresh) {
        GetDispatchedOrders(isrefresh);
    }

    /**
     * Hides all six ticks then shows the chosen one, so exactly one is visible; the Update row
     * shows only when the chosen label differs from the present status, for example hidden when
     * Dispatched is tapped again.
     */
    private void changeStatusTick( ImageView imagetick){
        pendingTick.setVisibility(View.GONE);
        confirmClick.setVisibility(View.GONE);
        processingClick.setVisibility(View.GONE);
        dispatchclick.setVisibility(View.GONE);
        deliverclick.setVisibility(View.GONE);
        cancelclick.setVisibility(View.GONE);
        imagetick.setVisibility(View.VISIBLE);
        if(!currentStatusString.equalsIgnoreCase(StatusString)){
            assign_update_button_layout.setVisibility(View.VISIBLE);
        }else{
            assign_update_button_layout.setVisibility(View.GONE);
        }

    }




    /**
     * Reloads the dispatched orders into the existing adapter; if no list with orders has been
     * filled yet, the adapter is null and the call ends in the catch.
     */
    public void RefreshOrderChatNotification() {
        try {
            ArrayList<UserActivityEntity> dispatchedOrders = getDispatchedOrdersFromDB();

            myOrdersListAdapter.updateList(dispatchedOrders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



}
