/*
 * Posts a JSON update for an order or a chat message and, on success, clears the dirty bits stored
 * for the activity. callHTTP() picks the chat or orders endpoint and keeps the chat entity,
 * fragment and caller flag in fields. onResponse() reads those fields back once the reply contains
 * "Success" or "Sent". A chat reply may carry a server Id and ImagePath, which are copied into the
 * entity before it is stored and the fragment refreshed. An order reply opens MyOrdersActivity at
 * the saved tab unless isFromNetworkChangeReceiver was set.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatFragment1;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.communication.MyHttpPost;
import com.cylelor.mocehatstore.listeners.MyHttpPostListener;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.MyHelper;

import org.json.JSONObject;

public class PersistBackendChanges {
    private String TAG = "PersistBackendChanges";
    Context context;
    ConnectivityHelper connectivityHelper;
    MerchantMainActivity mainActivity;
    /**
     * Guid from the constructor; onResponse() does nothing without it, and it is nulled after the
     * first success, so each instance acts on one successful reply.
     */
    String activityGuid;
    public String  medicinesListString;
    SharedPreferences app_preference =  null;
    private static final String MyPREFERENCES = null;
    /**
     * isChat, chatEntity, chatFragment and isFromNetworkChangeReceiver are written by callHTTP()
     * and read in onResponse(), so a second call made before the first reply arrives overwrites
     * them.
     */
    boolean isChat;
    ChatMessageEntity chatEntity;
    ChatFragment1 chatFragment = null;
    boolean isFromNetworkChangeReceiver;

    public PersistBackendChanges(Context context, String activityID) {
        this.context = context;
        this.activityGuid = activityID;
        this.connectivityHelper = new ConnectivityHelper(context);
        app_preference = context.getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);

    }

    public void load(String jsonObject, String activityGuid, boolean isChatActivity,ChatMessageEntity cEntity) {
        if (this.connectivityHelper.isConnected()) {
            // load() always passes no fragment and false, so an order update sent from here opens
            // MyOrdersActivity on success; with no connection nothing is sent.
            callHTTP(jsonObject, activityGuid, isChatActivity , cEntity,null,false);
        }
    }

    /**
     * The activityGuid parameter is not stored; onResponse() checks the one given to the
     * constructor.
     */
    public void callHTTP(String jsonObject, String activityGuid, boolean isChatActivity,
                         ChatMessageEntity cEntity,ChatFragment1 chatFragment,boolean isFromNetworkChangeReceiver) {
        String apiURL = "";
        this.chatFragment = chatFragment;
        this.isFromNetworkChangeReceiver = isFromNetworkChangeReceiver;
        if(isChatActivity)
        {
            chatEntity = cEntity;
            // isChat is only ever set true here; a later non-chat call keeps it true until a
            // success resets it.
            isChat = isChatActivity;
            apiURL = Constants.WEB_API_URL+context.getString(R.string.web_api_pharmacy_chat);
        }
        else
        {
            apiURL = Constants.WEB_API_URL+context.getString(R.string.web_api_get_orders_url);
        }


        MyHttpPostListener postListener = new MyHttpPostListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void callback(String response) {
                try {
                    MyHelper.log(TAG, "response: " + response);
                    onResponse(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void connectionFailed() {
            }
        };

        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        MyHelper.log(TAG,"url: "+ apiURL);
        MyHelper.log(TAG,"Request json: "+jsonObject);
        httpPost.execute(apiURL, jsonObject);

    }

    private void onResponse(String response) {
        try {
            MyHelper.log(TAG, "Response json: " + response);

            this.mainActivity = new MerchantMainActivity();
            // Substring match: any reply text containing "Success" or "Sent" counts, while null or
            // anything else is only logged.
            if(response != null && (response.contains("Success") || response.contains("Sent"))) {
                if(this.activityGuid != null && !this.activityGuid.equalsIgnoreCase(""))
                {
                    if(isChat) {
                        JSONObject responseJson  = new JSONObject(response);
                        // getString() yields "null" for a JSON null Id, which is skipped;
                        // {"Id":"42","ImagePath":"a.jpg"} sets Id to 42. When an Id is present, a
                        // missing ImagePath or non-JSON reply throws and the catch skips the
                        // database writes.
                        if(responseJson.has("Id") && !"null".equals(responseJson.getString("Id"))) {
                            chatEntity.Id = Integer.valueOf(responseJson.getString("Id"));
                            chatEntity.ImagePath = (responseJson.getString("ImagePath"));
                        }
                        this.mainActivity.addChatMessageToDB(this.context, chatEntity);
                        this.mainActivity.ClearMessagesDirtyBitsFromDB(this.context, this.activityGuid);
                        if (chatFragment != null) {
                            chatFragment.callRefreshAll();
                        }
                    }
                    else {
                        this.mainActivity.ClearDirtyBitsFromDB(this.context, this.activityGuid);
                        // Falls back to tab 0 when nothing was saved under "tabPos".
                        int tabPositionHomeScreen = app_preference.getInt("tabPos",0);
                        if(!isFromNetworkChangeReceiver) {
                            Intent myOrdersIntent = new Intent(this.context, MyOrdersActivity.class);
                            myOrdersIntent.putExtra("TabPositionHomeScreen", tabPositionHomeScreen);
                            this.context.startActivity(myOrdersIntent);
                        }
                    }

                    MyHelper.log(TAG,"backend updated succesfully");
                    this.activityGuid = null;
                    isChat = false;
                }
            }
            else
            {
                //response is null or not succesfull
                MyHelper.log(TAG,"backend update failed");
            }

        } catch (Exception e) {
            e.printStackTrace();
            MyHelper.log(TAG, e.getMessage());
        }
    }
}
