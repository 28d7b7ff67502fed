/*
 * Registers a merchant using the same request flow as sign-in: a connectivity check, a progress
 * dialog, then the request JSON sent to the registration resource. onResponse treats any reply
 * without "An error has occurred" as JSON, clears local data, and records in LoginCredentials
 * whether the account already existed (reply has EmailId) or stores the new PharmacyId and
 * PasswordSalt. Success goes to positiveResponse; null, error-text or unparseable replies go to
 * noConnectivity.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.MyHelper;

import org.json.JSONObject;

public class SignUpMerchantPost {
    private String TAG = "SignUpMerchantPost";
    WebServiceResponseListener listener;
    ConnectivityHelper connectivityHelper;
    Context context;
    LoginCredentials loginCredentials;
    /**
     * Used only for its helpers that clear the database and the picture folder before new account
     * data is stored.
     */
    MerchantMainActivity mainActivity;

    public SignUpMerchantPost(WebServiceResponseListener webserviceHandler, Context cont) {


        listener = webserviceHandler;
        context = cont;
        connectivityHelper = new ConnectivityHelper(context);
        loginCredentials = LoginCredentials.getInstance(context);
        mainActivity = new MerchantMainActivity();
    }

    /**
     * When offline, the caller gets connectionFailed at once and no dialog or request is created.
     */
    public void load(String json) {
        // Check for connectivity and make a call to webservice
        if (connectivityHelper.isConnected()) {
            callHTTP(json);
        } else {
            listener.connectionFailed();
        }
    }

    // HTTP Call
    public void callHTTP(String json) {
        String apiURL=context.getString(R.string.web_api_registration_url);
        MyHttpPutListener putListener = new MyHttpPutListener() {

            ProgressDialog dialog;
            @Override
            public void preExecute() {
                dialog=new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setMessage(context.getString(R.string.dialogSignUp));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onProgress(int arg) {
                // do nothing
            }

            @Override
            public void callback(String result) {
                try {
                    // The dialog closes before the reply is handled. If dismiss throws, the catch
                    // swallows it and onResponse is not called.
                    dialog.dismiss();
                    MyHelper.log(TAG, "response: " + result);
                    onResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void connectionFailed() {
                try {
                    dialog.dismiss();
                    listener.connectionFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        MyHttpPut httpPut = new MyHttpPut(putListener, true, context);

        MyHelper.log(TAG, "url: " + Constants.WEB_API_URL + apiURL);
        MyHelper.log(TAG, "Request json: " + json);
        // Send the url and params array as parameters
        httpPut.execute(new String[]{Constants.WEB_API_URL + apiURL,
                json});
    }

    // Response received from the server
    private void onResponse(String response) {
        try {
            // Only this one error text is checked. There is no "Failure" or wrong-details check
            // here, unlike the sign-in reply handling.
            if (response != null && !response.contains("An error has occurred")) {

                // Parsing before deleting means a body that is not JSON leaves stored data
                // untouched.
                JSONObject responseJson = new JSONObject(response);
                // Delete all data
                mainActivity.deleteAllDataFromDB(context);
                mainActivity.deleteSDMcPharFolder();

                // EmailId wins: a reply that has both EmailId and PharmacyId is treated as an
                // existing account, and its PharmacyId is not stored.
                if (responseJson.has("EmailId")) {
                    loginCredentials.setExistingUserSignUp(true);
                } else if (responseJson.has("PharmacyId")) {

                    // The text "null" is compared with equals here, so a pharmacy id of "null" is
                    // not stored.
                    if (!responseJson.getString("PharmacyId").equals("null")) {
                        loginCredentials.setPharmacyId(responseJson
                                .getString("PharmacyId"));
                    }

                    if (responseJson.has("PasswordSalt") && responseJson.getString("PasswordSalt") != "null") {
                        loginCredentials.setPasswordSalt(responseJson.getString("PasswordSalt"));
                    }

                    loginCredentials.setExistingUserSignUp(false);
                }

                // positiveResponse is also sent when the reply has neither EmailId nor PharmacyId;
                // in that case no flag is changed.
                listener.positiveResponse();
            } else {
                listener.noConnectivity();

            }
        } catch (Exception e) {
            e.printStackTrace();
            MyHelper.log(TAG, e.getMessage());
            // A body that is not JSON is reported as noConnectivity too.
            listener.noConnectivity();
        }
    }

}
