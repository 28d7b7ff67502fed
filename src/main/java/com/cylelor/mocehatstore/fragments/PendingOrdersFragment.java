/*
 * Shows the merchant's pending orders in a list, read from local data through
 * MerchantMainActivity.getHomeScreenActivties and refreshed by a web request built in
 * GetPendingOrders. onCreateView inflates the layout, may raise an update prompt, fills the list
 * from local data and then starts a fetch whose listener callbacks fill the list again when the
 * fetch ends. Tapping a row opens order details with the order as JSON; long-pressing opens a
 * status dialog whose choice is held in StatusString and currentStatusString, shared with
 * changeStatusTick, and sent on update. The public static flags and the static
 * pendingOrdersFragment reference are shared across instances and readable outside the fragment.
 */
package com.cylelor.mocehatstore.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

public class PendingOrdersFragment extends Fragment {
    /**
     * Used as the preference file name in both getSharedPreferences calls, so onCreateView, the
     * update button and GetPendingOrders all read and write the same store.
     */
    private static final String MyPREFERENCES = null;
    View rootView;
    ListView listView;
    /**
     * Set true in onResume and when this tab becomes visible, false in onPause and when it is
     * hidden; being static, the last instance to write it wins.
     */
    public static boolean isScreenVisible = false;
    /**
     * Mirrors the last value given to setUserVisibleHint; fillListViewMethode updates the activity
     * titles only while it is true.
     */
    public static boolean isPendingVisible = false;
    /**
     * Held in a field because the web callbacks run later and read it to decide whether to hide
     * the refresh icon; it also decides whether a saved timestamp goes into the request.
     */
    boolean isRefresh = false;
    /**
     * Per-instance visibility flag, returned by isPendingOrderScreenVisible.
     */
    boolean isPendingScreenVisible=false;
    TextView noOrderText;
private Activity mActivity;
    private MyOrdersListAdapter myOrdersListAdapter;
    /**
     * Latest instance, reassigned in onCreateView and onViewCreated.
     */
    public static PendingOrdersFragment pendingOrdersFragment;
    MerchantMainActivity mainActivity;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    ConnectivityHelper connectivityHelper;
    LoginCredentials loginCredentials;
    LinearLayout noOrderlayout,assign_update_button_layout;
    SharedPreferences app_preference = null;
    CoordinatorLayout snackbarLayout;
    /**
     * True after a fill finds no orders and false after one finds some or when a refresh starts;
     * passed to callHTTP as its first flag.
     */
    boolean IsFirstTimeLoad = false;
    /**
     * StatusString is the status label chosen in the long-press dialog; currentStatusString is the
     * label the order has when the dialog opens, which in this fragment is always the Pending
     * label.
     */
    String StatusString;
    String currentStatusString;
/**
 * Tick images of the most recently opened status dialog; changeStatusTick relies on them, so it
 * can only run after the long-press handler has assigned all six.
 */
ImageView pendingTick,confirmClick,processingClick,dispatchclick,deliverclick,cancelclick;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and login credentials are set up before fillListViewMethode and GetPendingOrders
        // run, because both read noOrderlayout, listView and loginCredentials.
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText=(TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout=(LinearLayout)rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        pendingOrdersFragment=PendingOrdersFragment.this;
        mActivity=getActivity();
        loginCredentials=LoginCredentials.getInstance(mActivity);
        snackbarLayout=(CoordinatorLayout)rootView.findViewById(R.id.snackbarLayout);
        // Same preference store that the update button later clears the VersionControl flag in.
        app_preference = getActivity().getSharedPreferences(
                MyPREFERENCES, Context.MODE_PRIVATE);
        // Get version control from shared prefernces
        if (app_preference.contains("VersionControl") && app_preference.getBoolean("VersionControl",false)) {
            show_updateDialog();
        }
        // Local data is shown first; the fetch then runs with false, so it is not a refresh and a
        // saved timestamp may be sent.
        fillListViewMethode();
        GetPendingOrders(false);
        return rootView;
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch and whose "later" button
     * is disabled after showing, so "update now" is the only way out.
     */
    public void show_updateDialog() {
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        builder1.setMessage(getActivity().getResources().getString(R.string.versionUpdateMessage));
        builder1.setCancelable(false);
        builder1.setPositiveButton(getActivity().getResources().getString(R.string.updateNow),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appPackageName = getActivity().getPackageName();
                        try {
                            builder1.setCancelable(true);
                            // Clearing VersionControl stops onCreateView from showing the prompt
                            // again; commit writes the change synchronously before the store is
                            // opened.
                            SharedPreferences.Editor edit = app_preference.edit();
                            edit.putBoolean("VersionControl", false);
                            edit.commit();
                            // The market URI opens the store app; when no activity can handle it,
                            // ActivityNotFoundException sends the user to the web page for the
                            // same package name instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id="
                                            + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                            + appPackageName)));

                        }
                    }

                });
        // The listener does nothing; the button itself is disabled below.
        builder1.setNegativeButton(getActivity().getResources().getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        AlertDialog alertDialog = builder1.create();
        alertDialog.show();
        // getButton returns the button only after show() has built the dialog, which is why it
        // comes after alertDialog.show().
        Button alertBT = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        alertBT.setEnabled(false);


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Refreshes the host reference and the static instance once the view exists; any error is
        // only printed.
        try {
            super.onViewCreated(view, savedInstanceState);
            mActivity=getActivity();
            pendingOrdersFragment=PendingOrdersFragment.this;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * May be called while the fragment is detached; then mActivity is null and only
     * isPendingVisible is recorded, with no helpers rebuilt and no refill.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isPendingVisible = isVisibleToUser;
                mActivity = getActivity();
                if (mActivity != null) {
                    if (isVisibleToUser) {
                        isPendingScreenVisible = isVisibleToUser;
                        PendingOrdersFragment.isScreenVisible = true;
                        mainActivity=new MerchantMainActivity();
                        loginCredentials=LoginCredentials.getInstance(mActivity);
                        connectivityHelper=new ConnectivityHelper(mActivity);
                        // Refilling on becoming visible lets fillListViewMethode push the pending
                        // titles now that isPendingVisible is true.
                        fillListViewMethode();

                    } else {
                        isPendingScreenVisible = isVisibleToUser;
                        PendingOrdersFragment.isScreenVisible = false;
                    }
                }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Reads local pending orders, updates the activity titles when this tab is visible, then
     * either shows the list with a new adapter and fresh listeners or shows the empty layout. It
     * runs after every fetch outcome and after each status update, and each call replaces the
     * adapter and all three listeners.
     */
    private void fillListViewMethode() {
        try {
            final ArrayList<UserActivityEntity> pendingOrders = getPendingOrdersFromDB();
            if(isPendingVisible){
                // The activity titles are built from the pending list and the Pending label.
                MyOrdersActivity ordersActivity=new MyOrdersActivity();
               ordersActivity.setCustomTitles(getActivity(),pendingOrders,getActivity().getResources().getString(R.string.PendingspinnerStaus));
            }
            // Null means reading local data failed; null and empty both take the empty branch
            // below.
            if (pendingOrders != null && pendingOrders.size() != 0) {

                // Created here so the click listener can serialize the tapped order.
                final Gson gson = new Gson();
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, pendingOrders);
                IsFirstTimeLoad = false;

                listView.setAdapter(myOrdersListAdapter);
                myOrdersListAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int position, long id) {
                        try {

                            // position indexes pendingOrders, the same list the adapter was built
                            // from, so the row and the serialized order match.
                            String json = gson.toJson(pendingOrders.get(position));
                            Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                            intent.putExtra("SelectedOrder", json);
                            // The details screen receives both tab positions as 0 for this list.
                            intent.putExtra("TabPosition", 0);
                            intent.putExtra("TabPositionHomeScreen", 0);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        final Dialog dialog   = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.status_dialog);
                        LinearLayout Pendinglayout=(LinearLayout)dialog.findViewById(R.id.pendingLayout);
                        LinearLayout confirmlayout=(LinearLayout)dialog.findViewById(R.id.confirmLayout);
                        LinearLayout processinglayout=(LinearLayout)dialog.findViewById(R.id.processingLayout);
                        LinearLayout dispatchlayout=(LinearLayout)dialog.findViewById(R.id.dispatchLayout);
                        LinearLayout deliverlayout=(LinearLayout)dialog.findViewById(R.id.deliverLayout);
                        LinearLayout cancellayout=(LinearLayout)dialog.findViewById(R.id.cancelLayout);
                        pendingTick=(ImageView)dialog.findViewById(R.id.pendingTick);
                        confirmClick=(ImageView)dialog.findViewById(R.id.confirmTick);
                        processingClick=(ImageView)dialog.findViewById(R.id.processingTick);
                        dispatchclick=(ImageView)dialog.findViewById(R.id.dispatchTick);
                        deliverclick=(ImageView)dialog.findViewById(R.id.deliverTick);
                        cancelclick=(ImageView)dialog.findViewById(R.id.cancelTick);
                        assign_update_button_layout=(LinearLayout)dialog.findViewById(R.id.assign_update_button_layout);
                        Button bottom_sheet_update = (Button) dialog.findViewById(R.id.bottom_sheet_update);
                        Button bottom_sheet_close = (Button) dialog.findViewById(R.id.bottom_sheet_close);
                        RobotoTextView tv_orderUpdate = (RobotoTextView) dialog.findViewById(R.id.tv_orderUpdate);
                        // Captured as finals so the update handler still sends this row's order
                        // after the dialog is shown.
                        final String orderId = pendingOrders.get(position).OrderId;
                        final String DeliveryFee=pendingOrders.get(position).DeliveryFee;
                        tv_orderUpdate.setText(getString(R.string.updateOrderStatus) + orderId);
                        // Both start as the Pending label, so the dialog opens with Pending
                        // ticked, and changeStatusTick shows the update row only once another
                        // status is chosen.
                        currentStatusString=getString(R.string.PendingspinnerStaus);
                        StatusString=getString(R.string.PendingspinnerStaus);
                        pendingTick.setVisibility(View.VISIBLE);
                        bottom_sheet_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        bottom_sheet_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mainActivity.isInternetConnected(getActivity())) {
                                    // "20" stays when the label matches none of the five others,
                                    // which means Pending; for example, choosing the Dispatch
                                    // label yields "50".
                                    String StatusCode="20";
                                // Labels are compared as localized strings from resources,
                                // ignoring case.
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
                                 // The status is first written locally, then sent by the
                                 // OrderRecieved task with the code as an integer, for example 60
                                 // for Delivered, and the list is refilled from local data
                                 // afterwards.
                                 mainActivity.updateStatus(getActivity(),StatusCode,orderId);
                                    new OrderRecieved(getActivity(), orderId, Integer.valueOf(StatusCode), DeliveryFee).execute();
                                    fillListViewMethode();
                                    dialog.dismiss();
                                } else {
                                    // With no connection the dialog closes, a toast is shown and
                                    // nothing is written or sent.
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Each status row sets StatusString to its label and then moves the tick,
                        // so the update button always sends the last row tapped.
                        Pendinglayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatusString=getString(R.string.PendingspinnerStaus);
                                changeStatusTick(pendingTick);
                            }
                        });
                        confirmlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatusString=getString(R.string.ConfirmspinnerStaus);
                                changeStatusTick(confirmClick);
                            }
                        });
                        processinglayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatusString=getString(R.string.ProcessingspinnerStaus);
                                changeStatusTick(processingClick);
                            }
                        });
                        dispatchlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatusString=getString(R.string.DispatchspinnerStaus);
                                changeStatusTick(dispatchclick);
                            }
                        });
                        deliverlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatusString=getString(R.string.DeliveredspinnerStaus);
                                changeStatusTick(deliverclick);
                            }
                        });
                        cancellayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StatusString=getString(R.string.CancelledspinnerStaus);
                                changeStatusTick(cancelclick);
                            }
                        });
                        // Returning true consumes the long press, so the row's tap handler does
                        // not also fire.
                        dialog.show();
                        return true;
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // An empty list counts as scrolled to the top
                        boolean enable = true;
                        // The refresh icon is enabled only when the first row is visible and its
                        // top edge is at 0 or below it on screen. For example, a top of -12 means
                        // the list is scrolled down, so the icon is disabled.
                        if (listView != null && listView.getChildCount() != 0) {
                            int top = listView.getChildAt(0).getTop();
                            enable = firstVisibleItem == 0 && top >=0;
                        }

                        ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), enable);
                    }
                });

            } else {
                // Marks the next fetch as a first load, since nothing is shown yet.
                IsFirstTimeLoad = true;
                try {
                    // Errors while showing the empty message are ignored, and the list is still
                    // hidden afterwards.
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noOrders));

                }catch (Exception ex){}
                listView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Hides all six ticks and then shows the chosen one. The update row appears only when the
     * choice differs from currentStatusString: choosing Confirm shows it, choosing Pending again
     * hides it.
     */
    private void changeStatusTick(ImageView imagetick){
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
     * Copies the pending orders from local data into a new list. If getHomeScreenActivties throws,
     * null is returned; if it returns null, the loop throws after the copy exists, so an empty
     * list is returned. The seven trailing flags follow the same true-then-false pattern as the
     * callHTTP call below.
     */
    public ArrayList<UserActivityEntity> getPendingOrdersFromDB() {
        ArrayList<UserActivityEntity> orderFullListCopy = null;
        try {
            mainActivity = new MerchantMainActivity();
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null,true,false,false,false,false,false,false);
            orderFullListCopy = new ArrayList<>();
            for (UserActivityEntity order : orderFullList) {
                    orderFullListCopy.add(order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orderFullListCopy;
    }
    /**
     * Builds a listener, serializes a GetOrders request for status 20 and starts the call. The
     * positive, no-connectivity and connection-failed callbacks each hide the refresh icon after a
     * refresh and refill the list; the last two also show a toast, while the other three callbacks
     * do nothing.
     */
    private void GetPendingOrders(boolean isrefresh) {
        isRefresh = isrefresh;

        try {

            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {

                @Override
                public void unpublished() {

                }

                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try {
                        if (isRefresh) {
                            // Cleared before hiding the icon, so a later callback does not hide it
                            // again.
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        fillListViewMethode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void noConnectivity() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

                @Override
                public void connectionFailed() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, getActivity());

            String json = null;
            try {
                // Opens the store again through mActivity, which onAttach sets before this runs.
                app_preference = mActivity.getSharedPreferences(
                        MyPREFERENCES, Context.MODE_PRIVATE);

                String timeStamp=app_preference.getString("CurrentTimeStampPending",null);
                OrderEntity orderEntity = new OrderEntity();
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // Same code 20 that the status dialog uses for the Pending label.
                orderEntity.OrderStatusId = 20;
                // A refresh sends no timestamp. Otherwise the saved value is sent unless it is
                // blank or "0": a saved "0" or " " gives null, and any other value is sent as is.
                if (isRefresh)
                    orderEntity.TimeStamp = null;
                else {
                    if (!StringUtils.isBlank( timeStamp)) {
                        if (!timeStamp.equalsIgnoreCase("0")) {
                            orderEntity.TimeStamp = timeStamp;
                        } else {
                            orderEntity.TimeStamp = null;
                        }
                    } else {
                        orderEntity.TimeStamp = null;
                    }
                }
                orderEntity.APIFor = "GetOrders";
                // disableHtmlEscaping makes Gson write characters such as <, > and = literally
                // instead of as unicode escapes.
                json = new GsonBuilder().disableHtmlEscaping().create().toJson(orderEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A refresh is never treated as a first load, whatever the last fill found.
            if (isRefresh)
                IsFirstTimeLoad = false;

            getMyOrdersHelperPost.callHTTP(json,IsFirstTimeLoad,isRefresh,true,false,false,false,false,false,false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns the instance flag kept by setUserVisibleHint; the context argument is not read.
     */
    public boolean isPendingOrderScreenVisible(Context context) {
        return isPendingScreenVisible;
    }
    /**
     * Public entry for refreshing; true drops the saved timestamp and hides the refresh icon when
     * the call ends, false keeps both as for a normal load.
     */
    public void RefreshPendingOrderOnSwipe(Context context, boolean isrefresh){
        GetPendingOrders(isrefresh);
    }
    /**
     * Runs on API 23 and above, storing the host as the fragment's activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
    }
    /**
     * The last line always stores the host as MyOrdersActivity, the type the refresh-icon calls
     * cast getActivity() to.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        //This method is deprecated on API 23, so provide support for older devices
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = (FragmentActivity) context;
        }

        mActivity = (MyOrdersActivity) context;
    }
    public boolean isIsScreenVisible() {
        return PendingOrdersFragment.isScreenVisible;
    }
    /**
     * onResume and onPause keep the shared isScreenVisible flag in step with the fragment's
     * foreground state.
     */
    @Override
    public void onResume() {
        super.onResume();
        PendingOrdersFragment.isScreenVisible = true;
    }
    @Override
    public void onPause() {
        super.onPause();
        PendingOrdersFragment.isScreenVisible = false;
    }

    /**
     * Shows an order-received message with a refresh action; the action starts a non-refresh
     * fetch, so a saved timestamp may be sent and the refresh icon is left alone.
     */
    public void ShowSnackbarForUpdate() {
        try {
            final String snackMsg = mActivity.getString(R.string.orderReceived);
            final Snackbar snackbar = Snackbar.make(snackbarLayout, snackMsg, Snackbar.LENGTH_LONG).setAction(mActivity.getString(R.string.refresh), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        RefreshPendingOrderOnSwipe(mActivity,false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            // Overrides the LENGTH_LONG given to make, so the message stays until the user acts on
            // it or it is replaced.
            snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(mActivity.getResources().getColor(R.color.white));
            View snackbarView = snackbar.getView();
            // Finds the snackbar's message view by id so its text can be tinted separately from
            // the action text.
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(mActivity.getResources().getColor(R.color.white_75));
            snackbar.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads local pending orders into the existing adapter without rebuilding the listeners; if
     * no adapter exists yet, because the last fill found no orders, the resulting exception is
     * only printed.
     */
    public void RefreshOrderChatNotification() {
        try{
            final ArrayList<UserActivityEntity> pendingOrders =getPendingOrdersFromDB();
            myOrdersListAdapter.updateList(pendingOrders);
        }catch (Exception ex){ex.printStackTrace();}

    }

}
