/*
 * Fetches the order list with a POST to Constants.SITE_URL plus the web_api_get_orders_url
 * resource and copies each returned order into local storage through MerchantMainActivity. load()
 * does nothing without a connection. callHTTP() shows a blocking progress dialog for refresh or
 * first-time requests and closes it when the reply or a connection failure arrives. onResponse()
 * saves the server's ResponseTimeTicks in SharedPreferences and then writes the orders one by one.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.communication.MyHttpPost;
import com.cylelor.mocehatstore.listeners.MyHttpPostListener;
import com.cylelor.mocehatstore.utils.HomeScreenActivitiesResponse;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import java.util.List;

import org.json.JSONObject;

public class GettingOrdersInBackGround {
    private String TAG = "GettingOrdersBackGround";
    Context context;
    ConnectivityHelper connectivityHelper;
    /**
     * Created with new in the constructor rather than taken from a running screen, and used only
     * to call addUpdateHomeScreenActivityDB.
     */
    MerchantMainActivity mainActivity;
    String activityGuid;
    SharedPreferences app_preference = null;
    private static final String MyPREFERENCES = null;
    boolean isfirstTimeLoad = false;
    boolean isRefresh = false;

    public GettingOrdersInBackGround(Context context, boolean IsfirstTimeLoad,boolean IsRefresh) {
        this.context = context;
        this.isfirstTimeLoad = IsfirstTimeLoad;
        this.mainActivity = new MerchantMainActivity();
        this.connectivityHelper = new ConnectivityHelper(context);
    }

    /**
     * With no connection nothing happens: no dialog, no request and no callback to the caller.
     */
    public void load(String json , boolean firstTimeLoad,boolean isRefresh) {
        if (this.connectivityHelper.isConnected()) {
            callHTTP(json,firstTimeLoad,isRefresh);
        }
    }

    public void callHTTP(String json , boolean firstTimeLoad ,boolean isRefresh) {
        String apiURL = context.getString(R.string.web_api_get_orders_url);
        MyHttpPostListener postListener = new MyHttpPostListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {

                // isRefresh and firstTimeLoad here are callHTTP()'s parameters, which shadow the
                // fields of the same names; when both are true, the refresh message wins.
                if(isRefresh)
                {
                    dialog = new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    dialog.setMessage("Refresh orders...");
                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                else {

                    if(firstTimeLoad)
                    {
                        dialog = new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        dialog.setMessage("Getting orders...");
                        dialog.setIndeterminate(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                }



            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void callback(String response) {
                // Same condition that created the dialog in preExecute(), so dismiss() is only
                // reached when a dialog exists, provided preExecute() ran first.
                if(firstTimeLoad || isRefresh) {
                    dialog.dismiss();
                }
                MyHelper.log(TAG, "response: " + response);
                onResponse(response);

            }

            @Override
            public void connectionFailed() {
                // A failed connection only closes the dialog; no caller is told and onResponse()
                // is not reached, so a first-time load does not open MyOrdersActivity.
                if(firstTimeLoad || isRefresh) {
                    dialog.dismiss();
                }
            }
        };

        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        httpPost.execute(Constants.SITE_URL+apiURL, json);
        MyHelper.log(TAG,"url: "+ apiURL);
    }

    private void onResponse(String response) {
        try {

             Gson gson = new Gson();
            // Throws if the response is not valid JSON
            JSONObject json_object =  new JSONObject(response);
            MyHelper.log(TAG, response);
            HomeScreenActivitiesResponse result =  gson.fromJson(response, HomeScreenActivitiesResponse.class);
            // A missing or empty ListOfOrders skips both the tick save and the database writes, so
            // the stored ResponseTimeTicks keeps its earlier value.
            if ( result.ListOfOrders != null && result.ListOfOrders.size() > 0)
            {
                List<UserActivityEntity> userActivities = result.ListOfOrders ;
                long ticks = result.ResponseTimeTicks;
                app_preference = this.context.getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = app_preference.edit();
                // The ticks are committed before any order is written; if a write throws, the
                // catch skips the remaining orders but the new ticks stay saved.
                edit.putLong("ResponseTimeTicks",ticks);
                edit.commit();

                for (int index = 0; index < userActivities.size(); index++)
                {
                    mainActivity.addUpdateHomeScreenActivityDB(this.context,userActivities.get(index));
                }
            }


        }
        catch (Exception e)
        {
            e.printStackTrace();
            MyHelper.log(TAG, e.getMessage());
        }

        // This flag comes from the constructor, not from load(). Clearing it starts
        // MyOrdersActivity at most once per instance, even when the reply held no orders
        // ("false", which is no JSON).
        if(isfirstTimeLoad) {
            isfirstTimeLoad = false;
            Intent myOrdersIntent = new Intent(this.context, MyOrdersActivity.class);
            myOrdersIntent.putExtra("IsFirstTimeLoadComplete", true);
            this.context.startActivity(myOrdersIntent);
        }
    }



}
