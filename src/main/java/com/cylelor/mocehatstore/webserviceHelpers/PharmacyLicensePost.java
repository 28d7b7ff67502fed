/*
 * Posts a JSON payload to Constants.WEB_API_URL plus the web_api_get_prescription string resource
 * while a non-cancelable progress dialog is shown. It then reports to a
 * WebServiceResponseListener: positiveResponse() with the reply kept in result when the reply
 * contains "Success", noConnectivity() for any other reply, and connectionFailed() when offline or
 * when the request cannot connect.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.communication.MyHttpPost;
import com.cylelor.mocehatstore.listeners.MyHttpPostListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.MyHelper;

public class PharmacyLicensePost {
    private String TAG = "UploadPharmacyIconPost";
    /**
     * Holds the last reply that contained "Success"; other replies leave it unchanged.
     */
    public String result = null;
    WebServiceResponseListener listener;
    Context context;
    ConnectivityHelper connectivityHelper;

    public PharmacyLicensePost(WebServiceResponseListener webserviceHandler, Context context) {
        this.listener = webserviceHandler;
        this.context = context;
        this.connectivityHelper = new ConnectivityHelper(context);
    }

    /**
     * isUpdateProfile is not read; offline, connectionFailed() is called at once without showing a
     * dialog.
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
        String apiURL = this.context.getString(R.string.web_api_get_prescription);
        MyHttpPostListener postListener = new MyHttpPostListener() {
            ProgressDialog dialog;

            @Override
            public void preExecute() {
                // Both callbacks dismiss this dialog, which relies on preExecute() having run
                // first; otherwise the NullPointerException is caught and the listener gets no
                // call.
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

        MyHttpPost httpPost = new MyHttpPost(postListener, true, context);
        MyHelper.log(TAG,"url: "+ Constants.WEB_API_URL+apiURL);
        MyHelper.log(TAG,"Request json: "+jsonObject);
        httpPost.execute(Constants.WEB_API_URL+apiURL,jsonObject);
    }


    private void onResponse(String response) {
        try {
            // Substring test: a reply such as {"Status":"Success"} passes, while a null reply and
            // a server refusal both become noConnectivity(), so the listener cannot tell them
            // apart.
            if (response != null && response.contains("Success")) {
                result = response;
                listener.positiveResponse();
            } else {
                listener.noConnectivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyHelper.log(TAG, e.getMessage());
        }
    }
}
