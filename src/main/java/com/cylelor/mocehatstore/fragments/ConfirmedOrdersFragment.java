/*
 * Shows the logged-in store's orders in the confirmed state and lets the user open or re-status
 * them. When the tab becomes visible, setUserVisibleHint first draws rows from the local store
 * through fillListViewMethode, then GetConfirmedOrders posts a JSON request through
 * GetMyOrdersHelperPost, and its listener callbacks redraw the list. Tapping a row opens
 * OrderDetailsActivity with that order as JSON. A long press opens a status dialog whose choice is
 * mapped to a numeric code and sent out. The static fields expose visibility and the latest
 * instance to other code, and the host activity must be a MyOrdersActivity because the scroll and
 * refresh callbacks cast to it.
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

public class ConfirmedOrdersFragment extends Fragment
{
    ListView listView;
    TextView noOrderText;
    LinearLayout noOrderlayout;

    View rootView;
    LoginCredentials loginCredentials;
    /**
     * True only while a swipe refresh is in flight; the listener callbacks read it later and clear
     * it once they hide the refresh icon.
     */
    boolean isRefresh = false;
    GetMyOrdersHelperPost getMyOrdersHelperPost;

    private MyOrdersListAdapter myOrdersListAdapter;
    /**
     * Shared by every instance and written only by setUserVisibleHint; fillListViewMethode updates
     * the activity titles only while it is true.
     */
    public static boolean isConfirmVisible;
    MerchantMainActivity mainActivity;
    ConnectivityHelper connectivityHelper;
    /**
     * Points at the most recently created instance, set in onCreateView and onViewCreated, so
     * other code can reach the public refresh methods.
     */
    public static ConfirmedOrdersFragment confirmedOrdersFragment;

    /**
     * Per-instance copy of the visibility hint, returned by isConfirmedOrderScreenVisible.
     */
    boolean isConfirmedScreenVisible = false;

    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    /**
     * Set to true when the local read finds no rows and to false when it finds some or when a
     * refresh starts; it is passed as the second argument of callHTTP.
     */
    boolean IsFirstTimeLoad = false;

    /**
     * The six tick images of the currently open status dialog; they are fields so changeStatusTick
     * can reach them, and every long press overwrites them.
     */
    ImageView pendingTick;
    ImageView confirmClick;
    ImageView processingClick;
    ImageView dispatchclick;
    ImageView deliverclick;
    ImageView cancelclick;

    /**
     * StatusString is the status picked in the dialog; currentStatusString is the order's status
     * when the dialog opened, which is always the confirmed string in this fragment.
     */
    String StatusString;
    String currentStatusString;

    /**
     * Holds the dialog's update and close buttons; changeStatusTick shows it only when the picked
     * status differs from the current one.
     */
    LinearLayout assign_update_button_layout;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText  = (TextView)rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout)rootView.findViewById(R.id.noOrderlayout);
        listView  = (ListView)rootView.findViewById(R.id.lv_my_orders);
        // The static reference is also set here, before onViewCreated runs.
        confirmedOrdersFragment = this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view,Bundle savedInstanceState)
    {
        try
        {
            confirmedOrdersFragment = this;
            // The view lookups from onCreateView must already be done, because fillListViewMethode
            // writes to listView and noOrderlayout.
            fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        try
        {
            // The static flag is written before fillListViewMethode runs below, so the titles are
            // refreshed on this pass.
            isConfirmVisible = isVisibleToUser;
            if (isVisibleToUser)
            {
                isConfirmedScreenVisible = isVisibleToUser;
                // A plain instance used only as a helper for the local reads and status updates in
                // this class.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // Cached rows are drawn first so the screen is not blank while the server request
                // runs; every listener callback except preExecute, unpublished and
                // jsonParsingError draws the list again.
                fillListViewMethode();
                if(connectivityHelper.isConnected())
                {
                    // false marks a normal load, so the saved timestamp may be sent instead of
                    // null.
                    GetConfirmedOrders(false);
                }
                else
                {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                isConfirmedScreenVisible = isVisibleToUser;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void fillListViewMethode()
    {
        try
        {
            loginCredentials = LoginCredentials.getInstance(getActivity());
            // Null if the local read threw, an empty list if it found nothing; both lead to the
            // no-orders branch below.
            final ArrayList<UserActivityEntity> confirmedOrders = getConfirmedOrdersFromDB();
            if(isConfirmVisible)
            {
                MyOrdersActivity ordersActivity = new MyOrdersActivity();
                ordersActivity.setCustomTitles(getActivity(), confirmedOrders, getActivity().getResources().getString(R.string.ConfirmspinnerStaus));
            }
            if (confirmedOrders != null && confirmedOrders.size() != 0)
            {
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built on every call rather than refreshing the old one;
                // RefreshOrderChatNotification is the path that reuses it.
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, confirmedOrders);
                IsFirstTimeLoad = false;
                listView.setAdapter(myOrdersListAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            // confirmedOrders is the list captured when this listener was
                            // attached, the same list the adapter shows, so position indexes the
                            // tapped row.
                            String json = gson.toJson(confirmedOrders.get(position));

                            Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            // Both tab extras are fixed numbers, so the details screen always
                            // receives the same pair of values from this fragment.
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", 1);

                            startActivity(orderDetailsIntent);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.status_dialog);

                        LinearLayout Pendinglayout = (LinearLayout)dialog.findViewById(R.id.pendingLayout);
                        LinearLayout confirmlayout  = (LinearLayout) dialog.findViewById(R.id.confirmLayout);
                        LinearLayout processinglayout  = (LinearLayout) dialog.findViewById(R.id.processingLayout);
                        LinearLayout dispatchlayout  = (LinearLayout) dialog.findViewById(R.id.dispatchLayout);
                        LinearLayout deliverlayout  = (LinearLayout) dialog.findViewById(R.id.deliverLayout);
                        LinearLayout cancellayout  = (LinearLayout) dialog.findViewById(R.id.cancelLayout);

                        // These lookups overwrite the fields each time a dialog opens, so
                        // changeStatusTick always works on the dialog that is currently shown.
                        pendingTick = (ImageView) dialog.findViewById(R.id.pendingTick);
                        confirmClick = (ImageView) dialog.findViewById(R.id.confirmTick);
                        processingClick = (ImageView) dialog.findViewById(R.id.processingTick);
                        dispatchclick = (ImageView) dialog.findViewById(R.id.dispatchTick);
                        deliverclick = (ImageView) dialog.findViewById(R.id.deliverTick);
                        cancelclick = (ImageView) dialog.findViewById(R.id.cancelTick);

                        assign_update_button_layout = (LinearLayout)dialog.findViewById(R.id.assign_update_button_layout);

                        Button bottom_sheet_update = (Button)dialog.findViewById(R.id.bottom_sheet_update);
                        Button bottom_sheet_close = (Button)dialog.findViewById(R.id.bottom_sheet_close);

                        RobotoTextView tv_orderUpdate = (RobotoTextView)dialog.findViewById(R.id.tv_orderUpdate);
                        // Captured as finals so the update click handler, which runs later, still
                        // has this row's values.
                        final  String orderId  = confirmedOrders.get(position).OrderId;
                        final  String DeliveryFee  = confirmedOrders.get(position).DeliveryFee;
                        tv_orderUpdate.setText(getString(R.string.updateOrderStatus)  + orderId);


                        // Both strings start as the confirmed status, so the update button keeps
                        // whatever visibility the layout gives it until a status row is tapped.
                        currentStatusString = getString(R.string.ConfirmspinnerStaus);
                        StatusString = currentStatusString;

                        // The confirmed tick is shown first because every row in this list is a
                        // confirmed order.
                        confirmClick.setVisibility(View.VISIBLE);

                        bottom_sheet_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        bottom_sheet_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Without a connection the dialog closes and only a toast is
                                // shown; nothing is sent.
                                if (mainActivity.isInternetConnected(getActivity()))
                                {
                                    // Pending has no branch below, so picking it keeps this
                                    // default of 20, as does any string that matches no branch.
                                    String StatusCode = "20";

                                    // Matching is case-insensitive against the localized strings;
                                    // for example, picking Processing gives "40", and picking
                                    // Confirmed again sends "30".
                                    if(StatusString.equalsIgnoreCase(getString(R.string.ConfirmspinnerStaus)))
                                    {
                                        StatusCode = "30";
                                    }
                                    else if(StatusString.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus)))
                                    {
                                        StatusCode = "40";
                                    }
                                    else if(StatusString.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus)))
                                    {
                                        StatusCode = "50";
                                    }
                                    else if(StatusString.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus)))
                                    {
                                        StatusCode = "60";
                                    }
                                    else if(StatusString.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus)))
                                    {
                                        StatusCode = "80";
                                    }
                                    // The same code goes to mainActivity.updateStatus and, as an
                                    // int, to the OrderRecieved task; Integer.valueOf cannot fail
                                    // here because StatusCode is always one of the literals above.
                                    mainActivity.updateStatus(getActivity(), StatusCode, orderId);
                                    new OrderRecieved(getActivity(), orderId, Integer.valueOf(StatusCode), DeliveryFee).execute();
                                    // The list is read again at once, without waiting for the
                                    // OrderRecieved task started above.
                                    fillListViewMethode();
                                    dialog.dismiss();
                                }
                                else
                                {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Each status row records its localized string, then moves the tick and
                        // updates the button visibility.
                        Pendinglayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatusString = getString(R.string.PendingspinnerStaus);
                                changeStatusTick(pendingTick);
                            }
                        });

                        confirmlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatusString = getString(R.string.ConfirmspinnerStaus);
                                changeStatusTick(confirmClick);
                            }
                        });

                        processinglayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatusString = getString(R.string.ProcessingspinnerStaus);
                                changeStatusTick(processingClick);
                            }
                        });

                        dispatchlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatusString = getString(R.string.DispatchspinnerStaus);
                                changeStatusTick(dispatchclick);
                            }
                        });

                        deliverlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatusString = getString(R.string.DeliveredspinnerStaus);
                                changeStatusTick(deliverclick);
                            }
                        });

                        cancellayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatusString = getString(R.string.CancelledspinnerStaus);
                                changeStatusTick(cancelclick);
                            }
                        });

                        dialog.show();
                        // Returning true consumes the long press, so the row's normal click does
                        // not also open the details screen.
                        return true;
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // With no child views the position counts as 0. For example, a first row
                        // whose top is at -12 px is partly scrolled off, so enable ends up false.
                        int topRowVerticalPosition =
                                (listView == null || listView.getChildCount() == 0) ? 0
                                        : listView.getChildAt(0).getTop();

                        // The result goes to MyOrdersActivity.showRefreshIcon, so swipe refresh is
                        // offered only while the list sits at its very top.
                        boolean enable = false;

                        // The list is at the top when the first row is visible and its top is at
                        // or below the list's edge.
                        if (firstVisibleItem == 0 && topRowVerticalPosition >= 0) {
                            enable = true;
                        } else {
                            enable = false;
                        }
                        ((MyOrdersActivity)getActivity()).showRefreshIcon(getActivity(), enable);
                    }
                });
            }
            else
            {
                // With nothing cached, the next fetch passes true to callHTTP as its first-load
                // flag.
                IsFirstTimeLoad = true;
                try
                {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noConfirmedOrders));
                }
                catch (Exception ex)
                {
                    // Ignored; the list is hidden regardless.
                }
                // Runs outside the inner try, so the list is hidden even if setting the message
                // failed.
                listView.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a fresh list copied from the local store, an empty list when it holds nothing, or
     * null when the read throws.
     */
    public ArrayList<UserActivityEntity> getConfirmedOrdersFromDB()
    {
        ArrayList<UserActivityEntity> finalList = null;
        try
        {
            if(null==mainActivity)
            {
                mainActivity = new MerchantMainActivity();
            }
            // Only the second boolean flag is true in this call; loginCredentials must already be
            // set, which fillListViewMethode makes sure of before it calls here.
            ArrayList<UserActivityEntity> orderFullList  = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, true, false,false, false, false, false);
            finalList = new ArrayList<UserActivityEntity>();
            // Every entry is copied in order into a new list, so callers never get the helper's
            // own list.
            for(UserActivityEntity userEntity : orderFullList)
            {
                finalList.add(userEntity);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return finalList;
    }

    private void GetConfirmedOrders(boolean isrefresh)
    {
        // Kept in a field because the listener callbacks run after this method returns and must
        // know whether to hide the refresh icon.
        isRefresh = isrefresh;
        try
        {
            // The response callbacks differ only in side effects: positiveResponse also records
            // the backend hit, and noConnectivity also shows a toast. preExecute, unpublished and
            // jsonParsingError do nothing, so they neither redraw nor hide the icon.
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener()
            {
                @Override
                public void preExecute()
                {
                }

                @Override
                public void positiveResponse()
                {
                    try
                    {
                        if(isRefresh)
                        {
                            isRefresh = false;
                            ((MyOrdersActivity)getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        // Set only on a successful response, never on the failure paths.
                        loginCredentials.setConfirmBackendHit(true);
                        fillListViewMethode();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void unpublished()
                {

                }

                @Override
                public void noConnectivity()
                {
                    try
                    {
                        if(isRefresh)
                        {
                            isRefresh = false;
                            ((MyOrdersActivity)getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void connectionFailed()
                {
                    try
                    {
                        if(isRefresh)
                        {
                            isRefresh = false;
                            ((MyOrdersActivity)getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        fillListViewMethode();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void jsonParsingError()
                {

                }
            }, getActivity());

            String json = null;
            try
            {
                // This class only reads the saved timestamp key and never writes it.
                app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                String timeStamp = app_preference.getString("CurrentTimeStampConfirmed", null);

                OrderEntity orderEntity = new OrderEntity();
                // If the store id is not numeric, this throws, the inner catch leaves json null,
                // and callHTTP below still runs with null.
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // 30 is the same code the dialog sends for the confirmed status.
                orderEntity.OrderStatusId = 30;
                // A refresh always sends a null timestamp. Otherwise the saved value is sent
                // unless it is blank or "0"; for example, a saved "0" and a missing key both give
                // null.
                if(isRefresh)
                {
                    orderEntity.TimeStamp = null;
                }
                else
                {
                    if(!StringUtils.isBlank(timeStamp))
                    {
                        if (!timeStamp.equalsIgnoreCase("0"))
                        {
                            orderEntity.TimeStamp = timeStamp;
                        }
                        else
                        {
                            orderEntity.TimeStamp = null;
                        }
                    }
                    else
                    {
                        orderEntity.TimeStamp = null;
                    }
                }

                orderEntity.APIFor = "GetOrders";
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // A refresh forces the first-load flag off even when the local list was empty.
            if (isRefresh)
            {
                IsFirstTimeLoad = false;
            }
            getMyOrdersHelperPost.callHTTP(json, IsFirstTimeLoad, isRefresh,false, true, false,false, false, false, false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The context argument is not used; the result is this instance's flag from
     * setUserVisibleHint.
     */
    public boolean isConfirmedOrderScreenVisible(Context context)
    {
        return isConfirmedScreenVisible;
    }

    /**
     * Called by the host for a swipe refresh; passing true sends a null timestamp and hides the
     * icon when a handled callback arrives.
     */
    public void RefreshConfirmedOrderOnSwipe(Context context, boolean isrefresh)
    {
        GetConfirmedOrders(isrefresh);
    }

    /**
     * Hides all six ticks and then shows the given one. The update buttons appear only when the
     * choice differs from the current status, ignoring case; for example, tapping Processing shows
     * them and tapping Confirmed hides them again.
     */
    private void changeStatusTick(ImageView imagetick){

        pendingTick.setVisibility(View.GONE);
        confirmClick.setVisibility(View.GONE);
        processingClick.setVisibility(View.GONE);
        dispatchclick.setVisibility(View.GONE);
        deliverclick.setVisibility(View.GONE);
        cancelclick.setVisibility(View.GONE);
        imagetick.setVisibility(View.VISIBLE);

        if(!currentStatusString.equalsIgnoreCase(StatusString))
        {
            assign_update_button_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            assign_update_button_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the local rows again and passes them to the existing adapter instead of building a new
     * one. It needs an earlier fillListViewMethode pass with rows; otherwise the adapter is null,
     * and the exception is caught and printed.
     */
    public void RefreshOrderChatNotification()
    {
        try
        {
            ArrayList<UserActivityEntity> confirmedOrders = getConfirmedOrdersFromDB();
            myOrdersListAdapter.updateList(confirmedOrders);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
