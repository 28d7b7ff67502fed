/*
 * Shows a merchant's cancelled orders in a list read from the local database, refreshes them from
 * the server, and lets the user open, archive or browse archived ones. setUserVisibleHint sets up
 * the credentials, database helper and connectivity check, fills the list from the database, then
 * starts a request whose callbacks fill it again. fillListViewMethode is the one place that reads
 * the active and archived cancelled lists, chooses the empty, archive-only or full layout, and
 * attaches the click, long-click and scroll listeners. The isRefresh and IsFirstTimeLoad fields
 * carry state between the request and its callbacks.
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

/**
 * A pager page whose content is rebuilt from the database each time fillListViewMethode runs, so
 * its rows always reflect the last local write rather than an in-memory copy.
 */
public class CancelledOrdersFragment extends Fragment {
    /**
     * Set only when the page becomes visible; every database lookup and the archive write read the
     * store id from it, so a fill before that point cannot load data.
     */
    LoginCredentials loginCredentials;
    View rootView;
    private static final String MyPREFERENCES = null;
    ConnectivityHelper connectivityHelper;
    GetMyOrdersHelperPost getMyOrdersHelperPost;
    MyOrdersListAdapter myOrdersListAdapter;
    /**
     * Static copy of the latest visibility hint, shared by every instance of this fragment, while
     * isCancelledScreenVisible below is per instance and only reachable through
     * isCancelledOrderScreenVisible.
     */
    public static boolean isCancelledVisible;
    ListView listView;
    MerchantMainActivity mainActivity;
    TextView noOrderText;
    TextView archivedTextView;
    LinearLayout noOrderlayout;
    /**
     * True only while a swipe refresh request is in flight; the callbacks read it to decide
     * whether to hide the refresh icon, then clear it so the icon is hidden once.
     */
    boolean isRefresh = false;
    private AlertDialog archiveDialog;
    boolean isCancelledScreenVisible = false;
    SharedPreferences app_preference = null;
    /**
     * Static handle to the instance that last created its view, assigned again in onViewCreated.
     */
    public static CancelledOrdersFragment cancelledOrdersFragment;
    /**
     * True after a fill finds no active and no archived orders, false after one shows rows; passed
     * to callHTTP and forced false on a refresh.
     */
    boolean IsFirstTimeLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        noOrderlayout = (LinearLayout) rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        // Published before the list is filled so the static handle already points here once the
        // view exists.
        cancelledOrdersFragment = this;
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and kept detached; fillListViewMethode later attaches this text
        // view as the list footer showing the archive count.
        View myView = layoutInflater.inflate(R.layout.footer_archive, null, false);
        archivedTextView = (TextView) myView.findViewById(R.id.footer_1);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            // The fill runs before super.onViewCreated; if the page has not yet been shown, the
            // database helpers are still unset and the fill's own catch ends it early.
            cancelledOrdersFragment = this;
            fillListViewMethode();
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        try {
            // May be called before the view exists or while detached, so the whole body sits in a
            // try and failures are only printed.
            isCancelledVisible = isVisibleToUser;

            if (isVisibleToUser) {
                isCancelledScreenVisible = isVisibleToUser;

                // A new activity object used only as a holder for the database methods; it is
                // never started or shown.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // Fills from the database first so cached rows appear at once, before the network
                // result triggers a second fill.
                fillListViewMethode();
                // Without a connection no request is made and only the cached rows and a toast
                // remain.
                if (connectivityHelper.isConnected()) {
                    GetCancelledOrders(false);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                }

            } else {
                isCancelledScreenVisible = isVisibleToUser;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads both lists from the database and picks one of three layouts: archive footer only,
     * active rows with listeners, or the empty message. Each call replaces the adapter and every
     * listener, so it is safe to call again after any write or response.
     */
    private void fillListViewMethode() {
        try {
            // The footer was inflated without a parent, so it has no list layout params until
            // these are set; a ListView needs AbsListView params on its footer rows.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            archivedTextView.setLayoutParams(param);
            archivedTextView.setTextColor(Color.parseColor("#000000"));
            // Final so the click and long-click listeners below capture this exact list; their
            // positions index it, not a later reload.
            final ArrayList<UserActivityEntity> cancelledOrders = getCancelledOrdersFromDB();
            ArrayList<UserActivityEntity> archived_cancelledOrders = getArchivedCancelledOrdersFromDB();

            archivedTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The label ends with the archived count in brackets, for example three archived
            // orders gives the label followed by " (3)".
            archivedTextView.setText(getActivity().getResources().getString(R.string.archive_cancel) + " (" + archived_cancelledOrders.size() + ")");

            // Removing first keeps repeated fills from stacking a second copy of the footer on the
            // list.
            if (archived_cancelledOrders.size() > 0) {
                listView.removeFooterView(archivedTextView);
                listView.addFooterView(archivedTextView);
            }

            // Passes the active list and the cancelled status label to setCustomTitles through a
            // throwaway MyOrdersActivity, with the real host activity as context.
            MyOrdersActivity ordersActivity = new MyOrdersActivity();
            ordersActivity.setCustomTitles(getActivity(), cancelledOrders, getActivity().getResources().getString(R.string.CancelledspinnerStaus));

            // Since && binds tighter than ||, the list is shown when either list is non-null and
            // non-empty; only both being empty or null reaches the empty message.
            if(cancelledOrders != null && cancelledOrders.size() != 0 || (archived_cancelledOrders != null && archived_cancelledOrders.size() != 0)) {
                // No active rows but some archived ones: the adapter gets an empty list, so the
                // footer is the only row left to tap.
                if(cancelledOrders.size() == 0 && archived_cancelledOrders.size() > 0) {
                    try {
                        noOrderlayout.setVisibility(View.GONE);
                        noOrderText.setText(getString(R.string.noCancelledOrders));
                    } catch (Exception e) {
                    }
                    // The layout hidden just above holds the empty message; hiding it shows the
                    // footer on its own instead of the no-orders text.
                    listView.setVisibility(View.VISIBLE);
                    myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, cancelledOrders);
                    listView.setAdapter(myOrdersListAdapter);
                    // The footer is the only row here; it opens the archives on their cancelled tab.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            startActivity(new Intent(getContext(), ArchivesActivity.class).putExtra("TabPositionHomeScreen", 1));
                        }
                    });
                    // Clears any archive long-press left from a previous fill that had rows, since
                    // there is no row to archive here.
                    listView.setOnItemLongClickListener(null);
                } else {
                    noOrderlayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A fresh adapter on each fill keeps its list equal to the cancelledOrders
                    // captured by the listeners below.
                    myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, cancelledOrders);
                    IsFirstTimeLoad = false;
                    listView.setAdapter(myOrdersListAdapter);

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            try {
                                // Returning here keeps the footer tap away from
                                // cancelledOrders.get, where that index is one past the last
                                // element.
                                if (position == cancelledOrders.size()) {
                                    startActivity(new Intent(getContext(), ArchivesActivity.class).putExtra("TabPositionHomeScreen", 1));
                                    return;
                                }
                                Gson gson = new Gson();
                                // position indexes the list captured at fill time. Tapping the footer
                                // gives position == cancelledOrders.size() and opens the archives on
                                // their cancelled tab.
                                String json = gson.toJson(cancelledOrders.get(position));
                                Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                                // The whole order travels as a Gson JSON string under
                                // "SelectedOrder"; the details screen must parse it back with the
                                // same field names.
                                orderDetailsIntent.putExtra("SelectedOrder", json);
                                orderDetailsIntent.putExtra("TabPosition", 0);
                                orderDetailsIntent.putExtra("TabPositionHomeScreen", 6);
                                startActivity(orderDetailsIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // A long press on a row offers to archive that order through a confirmation
                    // dialog.
                    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

                            builder1.setMessage(getActivity().getResources().getString(R.string.arhive_text));

                            builder1.setPositiveButton(
                                    getResources().getString(R.string.archive),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {

                                                // position was captured when the dialog opened and
                                                // indexes the list from that fill; the write below
                                                // runs only if the user confirms.
                                                UserActivityEntity userActivityEntity = cancelledOrders.get(position);
                                                userActivityEntity.RemoveOrder = true;
                                                userActivityEntity.StoreId = loginCredentials.getPharmacyId();
                                                // After this database write the fill rereads both
                                                // lists, so the order leaves the visible rows and
                                                // the footer count is rebuilt from the database.
                                                mainActivity.addUpdateHomeScreenActivityDB(getActivity(),userActivityEntity);
                                                fillListViewMethode();
                                                // archiveDialog always holds the latest dialog, and both
                                                // buttons close it through this field.
                                                archiveDialog.dismiss();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                Toast.makeText(getActivity(), "Sorry..", Toast.LENGTH_SHORT).show();
                                                archiveDialog.dismiss();
                                            }
                                        }
                                    }
                            );

                            builder1.setNegativeButton(
                                    getResources().getString(R.string.cancel_caps),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            archiveDialog.dismiss();
                                        }
                                    }
                            );

                            // Stored in the field before show so the button handlers, which run
                            // later, close this very dialog.
                            archiveDialog = builder1.create();
                            archiveDialog.show();
                            // getButton only returns the buttons once the dialog has been shown,
                            // so the colour must be set after show, not before.
                            archiveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppthemeColor));
                            archiveDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppthemeColor));
                            // Returning true consumes the long press, so the ordinary click
                            // listener does not also open the order's details.
                            return true;
                        }

                    });
                }
            } else {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    noOrderText.setText(getString(R.string.noCancelledOrders));
                } catch (Exception e) {
                }
                listView.setVisibility(View.GONE);
                IsFirstTimeLoad = true;
            }

            // Set in every layout branch; the cast requires the host activity to be a
            // MyOrdersActivity, otherwise each scroll event throws.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    boolean enable = false;
                    int topRowVerticalPosition;
                    // With no child views, such as a hidden or empty list, the top counts as 0, so
                    // a first visible item of 0 still enables the icon.
                    if (listView == null || listView.getChildCount() == 0) {
                        topRowVerticalPosition = 0;
                    }
                    else {
                        topRowVerticalPosition = listView.getChildAt(0).getTop();
                    }
                    // The refresh icon shows only while the first row is visible and its top is
                    // at or below the list's edge. For example, a top of -12 after scrolling
                    // hides it.
                    if (firstVisibleItem == 0 && topRowVerticalPosition >= 0) {
                        enable = true;
                    }
                    ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(),enable);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Copies the database's archived cancelled orders into a new list. If the lookup throws, for
     * example before mainActivity is set, the catch returns null; an empty result gives an empty
     * list, not null.
     */
    public  ArrayList<UserActivityEntity> getArchivedCancelledOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            // The boolean flags after the null argument match those passed to
            // getHomeScreenActivties below, so both calls select the same kind of order from the
            // archived and active sets.
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getArchivedActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, true, false,false);

            finalList = new ArrayList<UserActivityEntity>();
            for (final UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalList;
    }
    /**
     * Same copy pattern as the archived lookup, over the active home-screen rows; null on any
     * failure, an empty list when nothing matches.
     */
    public  ArrayList<UserActivityEntity> getCancelledOrdersFromDB() {
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), null, false, false, false, false, true, false,false);

            finalList = new ArrayList<UserActivityEntity>();
            for (final UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalList;
    }
    /**
     * Copies the next batch from loadMoreActivities into a new list, returning null if the helper
     * or credentials are not set.
     */
    public  ArrayList<UserActivityEntity> loadMoreCancelledOrders(){
        ArrayList<UserActivityEntity> finalList = null;
        try {
            ArrayList<UserActivityEntity> orderFullList = mainActivity.loadMoreActivities(getActivity(), loginCredentials.getPharmacyId(),false,true);

            finalList = new ArrayList<UserActivityEntity>();
            for (final UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return finalList;
    }
    /**
     * Builds the request body from the credentials and stored timestamp, then hands it to the
     * helper; results come back only through the listener callbacks.
     */
    private void GetCancelledOrders(boolean isrefresh) {
        // Stored in the field because the callbacks run later and need to know whether this call
        // was a swipe refresh.
        isRefresh=isrefresh;

        try {
            getMyOrdersHelperPost = new GetMyOrdersHelperPost(new WebServiceResponseListener() {
                @Override
                public void jsonParsingError() {

                }

                @Override
                public void positiveResponse() {
                    try {

                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        // Marks that the cancelled list got a server response, then the list is
                        // rebuilt from the local database rather than from the response itself.
                        loginCredentials.setCancelledBackendHit(true);
                        fillListViewMethode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void preExecute() {

                }

                @Override
                public void noConnectivity() {
                    try {

                        if (isRefresh) {
                            isRefresh = false;
                            ((MyOrdersActivity) getActivity()).hideRefreshIcon(getActivity(),false);
                        }
                        // Refills from the database so the page still shows cached rows when the
                        // request could not run.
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
                        // Same handling as noConnectivity: hide the refresh icon if this was a
                        // refresh, redraw from cache and warn.
                        fillListViewMethode();
                        Toast.makeText(getActivity(), getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

                    } catch (Exception ex) {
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
                // A missing key gives "0", which the branch below turns into a null timestamp, the
                // same as a blank value.
                String timeStamp = app_preference.getString("CurrentTimeStampCancelled", "0");


                OrderEntity orderEntity = new OrderEntity();
                orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                // The status id is sent as a fixed number for every request this fragment makes.
                orderEntity.OrderStatusId = 80;

                // A refresh always sends a null timestamp, whatever is stored; otherwise a stored
                // value such as "0" or blank also becomes null, and any other string is sent as it
                // is.
                if (isRefresh) {
                    orderEntity.TimeStamp = null;
                } else if (!StringUtils.isBlank(timeStamp)) {
                    if (!timeStamp.equalsIgnoreCase("0"))
                        orderEntity.TimeStamp = timeStamp;
                    else
                        orderEntity.TimeStamp = null;
                } else {
                    orderEntity.TimeStamp = null;
                }

                orderEntity.APIFor = "GetOrders";
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                json = gson.toJson(orderEntity);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // A refresh never counts as a first load, even after an empty fill set the flag.
            if (isRefresh) {
                IsFirstTimeLoad=false;
            }
            // The boolean flags after isRefresh follow the same pattern as the database lookups
            // for cancelled orders.
            getMyOrdersHelperPost.callHTTP(json,IsFirstTimeLoad,isRefresh,false,false,false,false,true,false,false);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
    /**
     * Returns the per-instance flag set by setUserVisibleHint; the context argument is not used.
     */
    public boolean isCancelledOrderScreenVisible(Context context){
        return isCancelledScreenVisible;
    }
    /**
     * Entry point for a swipe refresh; passing true sends a null timestamp and makes the callbacks
     * hide the refresh icon.
     */
    public void RefreshCancelledOrderOnSwipe(Context context,boolean isrefresh) {
        GetCancelledOrders(isrefresh);
    }
    /**
     * Rereads the active cancelled orders and gives them to the existing adapter without
     * rebuilding listeners; it needs a prior fill to have created the adapter, otherwise the catch
     * absorbs the failure.
     */
    public void RefreshOrderChatNotification() {
        try {
            ArrayList<UserActivityEntity> cancelledOrders = getCancelledOrdersFromDB();
            myOrdersListAdapter.updateList(cancelledOrders);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
