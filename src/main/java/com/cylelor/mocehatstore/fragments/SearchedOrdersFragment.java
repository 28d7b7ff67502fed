/*
 * Shows the orders that match a search term passed in the fragment arguments under "SearchedText".
 * onCreateView inflates the layout and finds the list and the empty-result text. onViewCreated
 * then sets the shared fields, fetches matches through getSearchedOrders, and shows either the
 * list or a "no order" message. Tapping a row hides the keyboard, serializes that order to JSON
 * with Gson and opens OrderDetailsActivity. The fields must be set in onViewCreated before
 * getSearchedOrders runs, because that method reads mainActivity, loginCredentials and
 * searchedText.
 */
package com.cylelor.mocehatstore.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.adapters.MyOrdersListAdapter;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.ConnectivityHelper;

import java.util.ArrayList;

/**
 * @Description: This fragment screen to display Searched Orders available
 */
public class SearchedOrdersFragment extends Fragment {

    View rootView;
    ListView listView;
    TextView noOrderText;
    MerchantMainActivity mainActivity;
    /**
     * Stays null until onViewCreated reads the arguments. It is used both as the search filter and
     * inside the empty-result message.
     */
    String searchedText = null;
    ConnectivityHelper connectivityHelper;
    LoginCredentials loginCredentials;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.my_orders_fragment, container, false);
        noOrderText = (TextView) rootView.findViewById(R.id.no_order_TV);
        listView = (ListView) rootView.findViewById(R.id.lv_my_orders);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // Any exception during setup is only printed. super.onViewCreated is then skipped, and the
        // views keep whatever visibility the layout gives them.
        try {

            // These four assignments must come before the getSearchedOrders call below, which
            // depends on all of them.
            mainActivity = new MerchantMainActivity();
            connectivityHelper = new ConnectivityHelper(getActivity());
            loginCredentials = LoginCredentials.getInstance(getActivity());
            searchedText = getArguments().getString("SearchedText");
            final ArrayList<UserActivityEntity> searchOrders = getSearchedOrders();

            // A null list means the lookup threw, and an empty list means nothing matched; both
            // cases show the message. For example, searching abc with no hits shows the
            // noOrderWith string followed by 'abc' in single quotes.
            if (searchOrders == null || searchOrders.size() == 0) {

                noOrderText.setVisibility(View.VISIBLE);
                noOrderText.setText(getString(R.string.noOrderWith) + " '" + searchedText + "'");
                listView.setVisibility(View.GONE);

            } else {

                noOrderText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                final MyOrdersListAdapter myOrdersListAdapter = new MyOrdersListAdapter(getActivity(), R.layout.my_orders_row_item, searchOrders);
                listView.setAdapter(myOrdersListAdapter);
                myOrdersListAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            View viewKeyBoard = getActivity().getCurrentFocus();
                            // The keyboard is hidden only when some view has focus, because hiding
                            // it needs that view's window token.
                            if (viewKeyBoard != null) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(viewKeyBoard.getWindowToken(), 0);
                            }

                            Gson gson = new Gson();
                            // The position indexes searchOrders directly. This lines up with the
                            // rows because the adapter was built from this same list.
                            String json = gson.toJson(searchOrders.get(position));

                            Intent orderDetailsIntent = new Intent(getContext(), OrderDetailsActivity.class);
                            // The whole order is passed as a JSON string under "SelectedOrder",
                            // and both tab extras are fixed at 0.
                            orderDetailsIntent.putExtra("SelectedOrder", json);
                            orderDetailsIntent.putExtra("TabPosition", 0);
                            orderDetailsIntent.putExtra("TabPositionHomeScreen", 0);
                            startActivity(orderDetailsIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    // Each scroll callback tells the host to hide its refresh icon. The cast
                    // requires the hosting activity to be a MyOrdersActivity.
                    @Override
                    public void onScroll(AbsListView listView, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        ((MyOrdersActivity) getActivity()).showRefreshIcon(getActivity(), false);

                    }

                });
            }
            super.onViewCreated(view, savedInstanceState);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public ArrayList<UserActivityEntity> getSearchedOrders() {

        ArrayList<UserActivityEntity> finalList = null;
        try {

            // Passes the current pharmacy id and the search text, followed by seven false flags.
            ArrayList<UserActivityEntity> orderFullList = mainActivity.getHomeScreenActivties(getActivity(), loginCredentials.getPharmacyId(), searchedText, false, false, false, false, false, false, false);

            // The list is created only after the lookup returns, so a thrown exception leaves the
            // result null. onViewCreated treats a null result as no matches.
            finalList = new ArrayList<>();

            // Copies each entry into a fresh list, so the fragment holds its own list object
            // rather than the one returned by the lookup.
            for (UserActivityEntity userEntity : orderFullList) {
                finalList.add(userEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return finalList;
    }

}
