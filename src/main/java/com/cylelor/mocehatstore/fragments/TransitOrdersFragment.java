/*
 * Shows the store's orders at status 40, which is also the Processing code in the status dialog.
 * It lets the merchant open an order or change its status. When the tab becomes visible, the list
 * is drawn from the local store first, then GetTransitOrders asks the backend, and each of its
 * callbacks redraws the same list. Long-pressing a row opens a dialog whose row listeners and
 * changeStatusTick share the fields StatusString and currentStatusString and the tick views. The
 * update button maps the chosen label to a code and sends it. setUserVisibleHint must run with
 * true before the local read and the update button can work, because it creates mainActivity.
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
 * Keeps the current instance in a static field so other classes can reach it, for example to call
 * RefreshTransitOrderOnSwipe or RefreshOrderChatNotification.
 */
public class TransitOrdersFragment extends Fragment {


    //Declaration
    private static final String MyPREFERENCES = null;
    private MyOrdersListAdapter myOrdersListAdapter;
    /**
     * Static copy of the latest visibility hint, readable without holding an instance.
     */
    public static boolean isTransitVisible = false;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    ConnectivityHelper connectivityHelper;
    LoginCredentials loginCredentials;
    ListView listView;
    TextView noOrderText;
    LinearLayout noOrderlayout,assign_update_button_layout;
    /**
     * Set at the start of every GetTransitOrders call and read later by its callbacks to decide
     * whether to hide the refresh icon; the callbacks clear it again.
     */
    boolean isRefresh = false;
    /**
     * Instance-level visibility flag returned by isTransitOrderScreenVisible.
     */
    boolean isTransitScreenVisible = false;
    SharedPreferences app_preference = null;
    MerchantMainActivity mainActivity;
    /**
     * currentStatusString is the status the dialog opens with, and StatusString is the one the
     * user has picked; changeStatusTick compares the two.
     */
    String currentStatusString;
    String StatusString;
    ImageView confirmClick, pendingTick, processingClick, deliverclick, cancelclick, dispatchclick;
    View rootView;
    /**
     * Set to true after an empty list is drawn and to false after a filled list or a swipe
     * refresh; it is passed to callHTTP as its first flag.
     */
    boolean IsFirstTimeLoad = false;

    public static TransitOrdersFragment transitOrdersFragment;

    public TransitOrdersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    //with this method view is inflated
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);

        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        transitOrdersFragment = this;
        return rootView;


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // Credentials must be loaded before the list is filled, because getTransitOrdersFromDB
            // reads the store id from them.
            loginCredentials = LoginCredentials.getInstance(getActivity());
            transitOrdersFragment = this;
            fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Each time the tab becomes visible, the local data is shown at once and a backend fetch is
     * started only if the device is connected; hiding the tab only clears the flags.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            isTransitVisible = isVisibleToUser;
            if (isVisibleToUser) {
                isTransitScreenVisible = isVisibleToUser;
                // getTransitOrdersFromDB and the update button both call through mainActivity, so
                // they rely on this branch having run at least once.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());

                //For filling list
                fillListViewMethode();

                //To get data from backend
                if (connectivityHelper.isConnected()) {
                    // false marks this as a normal load, so GetTransitOrders may send the stored
                    // timestamp instead of asking for everything.
                    GetTransitOrders(false);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                isTransitScreenVisible = isVisibleToUser;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Fills the list with the transit orders stored locally
    private void fillListViewMethode() {
        try {
            // A null result from a failed read and an empty list are both treated as no orders.
            final ArrayList<UserActivityEntity> transitOrders = getTransitOrdersFromDB();
            MyOrdersActivity ordersActivity = new MyOrdersActivity();
            ordersActivity.setCustomTitles(getActivity(), transitOrders, getActivity().getResources().getString(R.string.ProcessingspinnerStaus));

            //if oders list is empty
            if ((transitOrders == null) || (transitOrders.size() == 0)) {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noTransitOrders));
                } catch (Exception ignored) {

                }
                listView.setVisibility(View.GONE);
                // Recorded so the next backend call knows the screen had nothing to show.
                IsFirstTimeLoad = true;
            } else {
                //to fill list
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A new adapter is built on every fill, so each redraw shows rows from the freshly
                // read list.
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, transitOrders);
                IsFirstTimeLoad = false;
                listView.setAdapter(myOrdersListAdapter);

                //for selecting any order of list
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Gson gson = new Gson();
                            // The whole entity is sent as JSON under "SelectedOrder"; the two tab
                            // extras are passed unchanged with the values 0 and 2.
                            String json = gson.toJson(transitOrders.get(position));
                            Intent OrderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            OrderDetailsIntent.putExtra("SelectedOrder", json);
                            OrderDetailsIntent.putExtra("TabPosition", 0);
                            OrderDetailsIntent.putExtra("TabPositionHomeScreen", 2);
                            startActivity(OrderDetailsIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
                //it'll work on long click
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                        // Builds a new status dialog on each long press; the tick views and the
                        // update row go into fields so changeStatusTick can reach them.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.status_dialog);
                        LinearLayout Pendinglayout = (LinearLayout) dialog.findViewById(R.id.pendingLayout);
                        LinearLayout confirmlayout = (LinearLayout) dialog.findViewById(R.id.confirmLayout);
                        LinearLayout processinglayout = (LinearLayout) dialog.findViewById(R.id.processingLayout);
                        LinearLayout dispatchlayout = (LinearLayout) dialog.findViewById(R.id.dispatchLayout);
                        LinearLayout deliverlayout = (LinearLayout) dialog.findViewById(R.id.deliverLayout);
                        LinearLayout cancellayout = (LinearLayout) dialog.findViewById(R.id.cancelLayout);
                        pendingTick = (ImageView) dialog.findViewById(R.id.pendingTick);
                        confirmClick = (ImageView) dialog.findViewById(R.id.confirmTick);
                        processingClick = (ImageView) dialog.findViewById(R.id.processingTick);
                        dispatchclick = (ImageView) dialog.findViewById(R.id.dispatchTick);
                        deliverclick = (ImageView) dialog.findViewById(R.id.deliverTick);
                        cancelclick = (ImageView) dialog.findViewById(R.id.cancelTick);
                        assign_update_button_layout = (LinearLayout) dialog.findViewById(R.id.assign_update_button_layout);
                        Button bottom_sheet_update = (Button) dialog.findViewById(R.id.bottom_sheet_update);
                        Button bottom_sheet_close = (Button) dialog.findViewById(R.id.bottom_sheet_close);
                        RobotoTextView tv_orderUpdate = (RobotoTextView) dialog.findViewById(R.id.tv_orderUpdate);
                        final String orderId = transitOrders.get(position).OrderId;
                        final String DeliveryFee = transitOrders.get(position).DeliveryFee;
                        tv_orderUpdate.setText(getString(R.string.updateOrderStatus) + orderId);
                        // The dialog opens with Processing as both the current and the chosen
                        // status, so the update row is shown only after changeStatusTick sees a
                        // different choice.
                        currentStatusString = getString(R.string.ProcessingspinnerStaus);
                        StatusString = currentStatusString;
                        processingClick.setVisibility(View.VISIBLE);
                        bottom_sheet_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        //if update button is pressed
                        bottom_sheet_update.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Nothing is sent or stored when offline; the dialog closes and a
                                // toast is shown instead.
                                if (mainActivity.isInternetConnected(getActivity())) {

                                    // Any choice not matched below keeps the value 20, the
                                    // Pending code. That includes Pending, which has no branch
                                    // of its own.
                                    String StatusCode = "20";
                                    if (StatusString.equalsIgnoreCase(getString(R.string.ConfirmspinnerStaus))) {
                                        StatusCode = "30";
                                    } else if (StatusString.equalsIgnoreCase(getString(R.string.ProcessingspinnerStaus))) {
                                        StatusCode = "40";
                                    } else if (StatusString.equalsIgnoreCase(getString(R.string.DispatchspinnerStaus))) {
                                        StatusCode = "50";
                                    } else if (StatusString.equalsIgnoreCase(getString(R.string.DeliveredspinnerStaus))) {
                                        StatusCode = "60";
                                    } else if (StatusString.equalsIgnoreCase(getString(R.string.CancelledspinnerStaus))) {
                                        StatusCode = "80";
                                    }
                                    // The code is stored through mainActivity and then sent by the
                                    // OrderRecieved task; fillListViewMethode runs right after the
                                    // task starts and redraws from the local store.
                                    mainActivity.updateStatus(getActivity(), StatusCode, orderId);
                                    new OrderRecieved(getActivity(), orderId, Integer.valueOf(StatusCode), DeliveryFee).execute();
                                    fillListViewMethode();
                                    dialog.dismiss();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // Each of the six rows sets StatusString to its own label and moves the
                        // tick to its own image.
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
                        // Returning true marks the long press as consumed, so the normal item
                        // click does not also open the details screen.
                        return true;
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int
                            scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        boolean enable = true;
                        // Swipe-to-refresh is offered only when the first row is visible and its top
                        // is at or below the list's top edge, which means the list is scrolled fully
                        // up. A list with no child views leaves it enabled.
                        if (listView != null && listView.getChildCount() != 0) {
                            // For example, with firstVisibleItem 0 and the first row's top at -12
                            // px, enable becomes false; once the top reaches 0, it becomes true.
                            int top = listView.getChildAt(0).getTop();
                            enable = firstVisibleItem == 0 && top >= 0;
                        }
                        ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), enable);

                    }

                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //To return the transit Order from databsase
    public ArrayList<UserActivityEntity> getTransitOrdersFromDB() {
        // Stays null if the local read throws; otherwise a new list is returned even when nothing
        // is copied into it.
        ArrayList<UserActivityEntity> finalList = null;
        try {
            // The seven flags after null follow the same pattern that GetTransitOrders passes to
            // callHTTP (only the third is true), so the local read and the backend fetch use
            // matching flags.
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, true, false, false, false, false);
            finalList = new ArrayList<>();
            // If orderFullList is null, the loop throws after finalList was created, so an empty
            // list is returned rather than null.
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalList;
    }

    //To get the transit order from Backend
    private void GetTransitOrders(boolean isrefresh) {
        // Stored in a field because the anonymous callbacks below read it after the request
        // completes.
        isRefresh = isrefresh;
        try {
            // On success, on no connectivity and on a failed connection, the callbacks hide the
            // refresh icon for a swipe refresh and redraw from local data; the two failure
            // callbacks also show a toast, and the other callbacks do nothing.
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void positiveResponse() {
                    try {
                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(), false);
                        }
                        // The transit fetch is recorded in the credentials only when the backend
                        // reply is positive.
                        loginCredentials.setTransitBackendHit(true);
                        fillListViewMethode();
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }

                }

                @Override
                public void unpublished() {

                }

                @Override
                public void jsonParsingError() {

                }

                @Override
                public void preExecute() {

                }

                @Override
                public void noConnectivity() {
                    try {
                        if (isRefresh) {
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
                public void connectionFailed() {
                    try {
                        if (isRefresh) {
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
            // If building the request throws, inputParams stays null and callHTTP is still called
            // with it.
            String inputParams = null;
            try {
                app_preference = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                // The "CurrentTimeStampTransit" key is only read here, never written.
                String timeStamp = app_preference.getString("CurrentTimeStampTransit", null);
                OrderEntity orderEntity = new OrderEntity();
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // 40 matches the code the status dialog sends for Processing.
                orderEntity.OrderStatusId = 40;
                // A swipe refresh always sends a null timestamp. Otherwise a blank value or "0"
                // also becomes null, and any other stored value, such as "1523", is sent as is.
                if (isRefresh) {
                    orderEntity.TimeStamp = null;
                } else {
                    if (StringUtils.isBlank(timeStamp)) {
                        orderEntity.TimeStamp = null;
                    } else {
                        if (!timeStamp.equalsIgnoreCase("0")) {
                            orderEntity.TimeStamp = timeStamp;
                        } else {
                            orderEntity.TimeStamp = null;
                        }
                    }
                }

                orderEntity.APIFor = "GetOrders";
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                inputParams = gson.toJson(orderEntity);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A swipe refresh never counts as a first load, even if the last fill found no orders.
            if (isRefresh) {
                IsFirstTimeLoad = false;
            }
            getMyOrdersHelperPost.callHTTP(inputParams, IsFirstTimeLoad, isRefresh, false, false, true, false, false, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The context argument is not used; the instance flag set by setUserVisibleHint is returned.
     */
    public boolean isTransitOrderScreenVisible(Context context) {
        return isTransitScreenVisible;
    }

    /**
     * Entry point for swipe-to-refresh; passing true makes GetTransitOrders drop the timestamp and
     * hide the icon when the request finishes.
     */
    public void RefreshTransitOrderOnSwipe(Context context, boolean isrefresh) {
        GetTransitOrders(isrefresh);

    }

    /**
     * Hides all six ticks and then shows the chosen one, so exactly one tick is visible after any
     * pick.
     */
    private void changeStatusTick(ImageView imagetick) {
        pendingTick.setVisibility(View.GONE);
        confirmClick.setVisibility(View.GONE);
        processingClick.setVisibility(View.GONE);
        dispatchclick.setVisibility(View.GONE);
        deliverclick.setVisibility(View.GONE);
        cancelclick.setVisibility(View.GONE);
        imagetick.setVisibility(View.VISIBLE);

        // For example, picking Dispatch in a dialog that opened on Processing shows the update
        // row, and picking Processing again hides it.
        if (!currentStatusString.equalsIgnoreCase(StatusString)) {
            assign_update_button_layout.setVisibility(View.VISIBLE);
        } else {
            assign_update_button_layout.setVisibility(View.GONE);
        }
    }

    //to update the chat count
    public void RefreshOrderChatNotification() {
        // myOrdersListAdapter is set only after a non-empty list has been drawn; before that, the
        // updateList call throws inside this try and the list stays as it is.
        try {
            ArrayList<UserActivityEntity> transitOrders = getTransitOrdersFromDB();
            myOrdersListAdapter.updateList(transitOrders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
