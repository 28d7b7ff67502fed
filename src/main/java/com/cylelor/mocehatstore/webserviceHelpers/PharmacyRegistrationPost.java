/*
 * Sends a JSON payload by HTTP PUT to Constants.WEB_API_URL plus the web_api_registration_url
 * resource, showing a non-cancelable progress dialog until the reply or a connection failure
 * arrives. onResponse() judges the reply: text containing "true" is a success, and one specific
 * phone-in-use message is shown as a Toast. Anything else, including an unparseable reply, becomes
 * noConnectivity() on the WebServiceResponseListener.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.MyHelper;

import org.json.JSONObject;

public class PharmacyRegistrationPost {
    private String TAG = "PharmacyRegisPost";

    WebServiceResponseListener listener;

    Context context;
    ConnectivityHelper connectivityHelper;

    public PharmacyRegistrationPost(WebServiceResponseListener webserviceHandler , Context context) {
        this.listener = webserviceHandler;
        this.context = context;
        this.connectivityHelper = new ConnectivityHelper(context);
    }

    /**
     * isUpdateProfile is not read; offline, connectionFailed() is called at once without a dialog.
     */
    public void load(String jsonObject , boolean isUpdateProfile){
        if(this.connectivityHelper.isConnected()){
            callHTTP(jsonObject);
        }
        else
        {
            listener.connectionFailed();
        }
    }
    public void callHTTP(String jsonObject) {
        String apiURL = this.context.getString(R.string.web_api_registration_url);
        MyHttpPutListener putListener = new MyHttpPutListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {
                dialog = new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setMessage(context.getString(R.string.dialogLoading));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void callback(String response) {
                try {
                    // The dialog closes before onResponse() so a Toast or listener reaction is not
                    // hidden behind it; if preExecute() did not run, dismiss() throws and the
                    // reply is dropped.
                    dialog.dismiss();
                    MyHelper.log(TAG, "response: " + response);
                    onResponse(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void connectionFailed() {
                try {
                    dialog.dismiss();
                    listener.connectionFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        MyHttpPut httpPut = new MyHttpPut(putListener,true , context);
        MyHelper.log(TAG,"url: "+ Constants.WEB_API_URL+apiURL);
        MyHelper.log(TAG,"Request json: "+jsonObject);
        httpPut.execute( Constants.WEB_API_URL+apiURL,jsonObject);
    }

    private void onResponse(String response) {
        try {
            // Substring test: {"Success":true} passes, but so does any reply whose text contains
            // "true" anywhere, such as inside a message.
            if (response != null && response.contains("true")  ) {
                listener.positiveResponse();
            } else {
                // A null or non-JSON reply throws here; it is caught below and reported as
                // noConnectivity().
                JSONObject res = new JSONObject(response);
                // Only this exact text, compared ignoring case, is shown to the user, and in that
                // case the listener gets no callback at all.
                if(res.has("Message") && res.get("Message").toString().equalsIgnoreCase("Phone number is being used by some other pharmacy. Please use different phone number to update...")){
                    Toast.makeText(context, res.get("Message").toString(),Toast.LENGTH_SHORT).show();
                }
                else {
                    listener.noConnectivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyHelper.log(TAG, e.getMessage());
            // Also reached when positiveResponse() itself throws, so the listener can receive
            // noConnectivity() right after positiveResponse().
            listener.noConnectivity();
        }
    }
}
