/*
 * Shows the store's archived cancelled orders in a list, loaded from the local database through a
 * MerchantMainActivity object that is used only for its data methods. setUserVisibleHint(true)
 * supplies that object and the login credentials, and then fills the list. Until that call has
 * run, the load fails and the empty-state layout appears instead. Tapping a row opens
 * OrderDetailsActivity with the order serialized as JSON. A long press offers to unarchive the
 * order, writes the change back and rebuilds the list. Exceptions are caught and printed rather
 * than propagated.
 */
package com.cylelor.mocehatstore.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.adapters.MyOrdersListAdapter;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;
import com.cylelor.mocehatstore.webserviceHelpers.GetMyOrdersHelperPost;

import java.util.ArrayList;

public class ArchiveCancelledFragment extends Fragment {

    /**
     * Static, so it is shared by all instances of this class. Both onCreateView and onViewCreated
     * point it at the instance whose view was created most recently.
     */
    public static ArchiveCancelledFragment archiveCancelledFragment;

    LoginCredentials loginCredentials;
    ConnectivityHelper connectivityHelper;
    GetMyOrdersHelperPost getMyOrdersHelperPost;

    /**
     * Static, so every instance of this class shares this one flag, and it holds the last hint any
     * of them received. ArchiveCompletedFragment keeps its own separate flag.
     */
    public static boolean isArchiveVisible=false;
    /**
     * Holds the dialog from the most recent long press so that its button handlers can dismiss it.
     * Each long press replaces it.
     */
    private AlertDialog unarchiveDialog;
    ListView listView;
    MyOrdersListAdapter myOrdersListAdapter;
    boolean isRefresh=false;
    boolean isCancelledScreenVisible = false;
    MerchantMainActivity mainActivity;
    View rootView;
    TextView noOrderText;
    LinearLayout noOrderlayout;
    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    boolean IsFirstTimeLoad = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are looked up once and reused by fillListViewMethode. Any call that arrives
        // before this point finds them null.
        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText=(TextView)rootView.findViewById(R.id.no_order_TV);
        noOrderlayout=(LinearLayout)rootView.findViewById(R.id.noOrderlayout);
        listView = (ListView)rootView.findViewById(R.id.lv_my_orders);
        archiveCancelledFragment=this;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try
        {

            archiveCancelledFragment=this;

            // If setUserVisibleHint(true) has not run yet, mainActivity is null. The lookup in
            // getCancelledOrdersFromDB then throws and returns null, so the empty-state layout is
            // shown.
            fillListViewMethode();



            super.onViewCreated(view, savedInstanceState);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Updated on every hint, whether visible or not, before the branch below.
            isArchiveVisible = isVisibleToUser;
            if (isVisibleToUser) {
                isCancelledScreenVisible = isVisibleToUser;
                // A new activity object is created here only to call its database methods; this
                // code does not start or attach it.
                mainActivity = new MerchantMainActivity();
                loginCredentials = LoginCredentials.getInstance(getActivity());
                connectivityHelper = new ConnectivityHelper(getActivity());
                // Reloads every time the fragment becomes visible. If the views do not exist yet,
                // the resulting exception is absorbed by the outer catch in fillListViewMethode.
                fillListViewMethode();
            } else {
                isCancelledScreenVisible = isVisibleToUser;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Reloads the cancelled archive and switches between the list and the empty-state layout. A
     * null result and an empty list are treated alike. Every call installs a fresh adapter and
     * fresh listeners, and those listeners capture this call's list, so a click position indexes
     * the same data the adapter shows.
     */
    private void fillListViewMethode()
    {
        try
        {
            final ArrayList<UserActivityEntity> cancelledOrders = getCancelledOrdersFromDB();
            if(cancelledOrders!=null && cancelledOrders.size()!=0)
            {
                noOrderlayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                myOrdersListAdapter = new MyOrdersListAdapter(getActivity(),R.layout.my_orders_row_item,cancelledOrders);
                listView.setAdapter(myOrdersListAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            Gson gson = new Gson();

                            // The flag is set on the listed entity itself before serialization, so
                            // the JSON extra carries RemoveOrder=true and the in-memory object
                            // keeps the change.
                            cancelledOrders.get(position).RemoveOrder=true;

                            String json = gson.toJson(cancelledOrders.get(position));
                            Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
                            intent.putExtra("SelectedOrder", json);
                            intent.putExtra("TabPosition",0);
                            // This fragment passes 6 here, while ArchiveCompletedFragment passes
                            // 5.
                            intent.putExtra("TabPositionHomeScreen",6);
                            intent.putExtra("isFromArchive",true);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                        builder1.setMessage("Do you want to unarchive this order?");
                        builder1.setPositiveButton(
                                getResources().getString(R.string.unarchive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try
                                        {
                                            UserActivityEntity userActivityEntity=cancelledOrders.get(position);
                                            // The order is marked as not removed and stamped with
                                            // the current store id before it is saved. The list is
                                            // then rebuilt from the database, so the row
                                            // disappears only if the archive query no longer
                                            // returns it.
                                            userActivityEntity.RemoveOrder=false;
                                            userActivityEntity.StoreId=loginCredentials.getPharmacyId();
                                            mainActivity.addUpdateHomeScreenActivityDB(getActivity(),userActivityEntity);
                                            fillListViewMethode();
                                            unarchiveDialog.dismiss();

                                        }
                                        catch (Exception ex) {
                                            ex.printStackTrace();
                                            // On failure the user sees a short toast, and the
                                            // dialog still closes.
                                            Toast.makeText(getActivity(), "Sorry..", Toast.LENGTH_SHORT).show();
                                            unarchiveDialog.dismiss();
                                        }


                                    }
                                });

                        builder1.setNegativeButton(
                                getResources().getString(R.string.cancel_caps),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        unarchiveDialog.dismiss();
                                    }
                                });

                        unarchiveDialog = builder1.create();
                        unarchiveDialog.show();
                        // The colours are set after show() because AlertDialog.getButton returns
                        // null until the dialog has been shown.
                        unarchiveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.AppthemeColor));
                        unarchiveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.AppthemeColor));

                        // Returning true consumes the long press, so the item click listener does
                        // not also fire.
                        return true;
                    }});
            }
            else
            {
                try {
                    noOrderlayout.setVisibility(View.VISIBLE);
                    // A failure here is swallowed silently, so execution still continues to hide
                    // the list below.
                    noOrderText.setText(getString(R.string.noarchivedCancelledOrders));
                }
                catch(Exception ex)
                {

                }
                listView.setVisibility(View.GONE);
                IsFirstTimeLoad = true;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Returns null if getArchivedActivties throws, which includes the case where mainActivity or
     * loginCredentials is still null. If that call returns null instead, the loop throws after
     * finalList was created, so an empty list is returned.
     */
    public ArrayList<UserActivityEntity> getCancelledOrdersFromDB() {

        ArrayList<UserActivityEntity> finalList=null;

        try
        {
            // Of the seven boolean arguments only the fifth is true. ArchiveCompletedFragment sets
            // the fourth instead, and that is the only difference between the two queries.
            ArrayList<UserActivityEntity> orderFullList=   mainActivity.getArchivedActivties(getActivity(),loginCredentials.getPharmacyId(),null,false,false,false,false,true,false,false);

            finalList=new ArrayList<>();

            // The new ArrayList holds the same entity objects, so changes the listeners make to an
            // entity reach that object.
            for (UserActivityEntity userEntity : orderFullList) {

                finalList.add(userEntity);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return finalList;

    }



}
