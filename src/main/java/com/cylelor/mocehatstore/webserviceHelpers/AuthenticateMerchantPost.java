/*
 * Sends a merchant JSON body by HTTP PUT to the path in the web_api_registration_url string
 * resource, and turns the reply into one callback on the supplied WebServiceResponseListener. load
 * checks connectivity first, then either calls callHTTP or reports connectionFailed at once.
 * callHTTP shows a non-cancelable progress dialog in preExecute. The anonymous put listener
 * dismisses that dialog before it routes the reply to onResponse, or a transport failure to
 * connectionFailed.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.MyHelper;

public class AuthenticateMerchantPost
{
	private String TAG = "AuthorizationAct";
	WebServiceResponseListener listener;
	Context context;
	ConnectivityHelper connectivityHelper;

	public AuthenticateMerchantPost(WebServiceResponseListener webserviceHandler, Context context)
	{
		listener = webserviceHandler;
		this.context = context;
		connectivityHelper = new ConnectivityHelper(context);
	}

	public void load(String requestJson)
	{
		// Check if network is available
			if (connectivityHelper.isConnected())
			{
				callHTTP(requestJson);
			}
			else
			{
				listener.connectionFailed();
			}
	}

	public void callHTTP(String requestJson)
	{
		// The resource holds a path relative to Constants.WEB_API_URL, and the two are joined when
		// execute is called.
		String apiURL = context.getString(R.string.web_api_registration_url);

		// The dialog lives inside this anonymous listener, so each callHTTP call gets its own.
		// callback and connectionFailed both rely on preExecute having run first and set it.
		MyHttpPutListener putListener = new MyHttpPutListener() {
			ProgressDialog dialog;

			@Override
			public void preExecute() {
				dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage(context.getString(R.string.dialogVerifying));
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void callback(String result) {
				// An exception from dismissing the dialog or from onResponse is printed and
				// swallowed, so the caller then gets no further callback.
				try {
					dialog.dismiss();
					MyHelper.log(TAG, "response: " + result);
					onResponse(result);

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


		MyHelper.log(TAG, "url: " + apiURL);

		MyHttpPut createNewRequest = new MyHttpPut(putListener, true, context);
		createNewRequest.execute(Constants.WEB_API_URL + apiURL, requestJson);
	}

	private void onResponse(String result) {
		try {

			// This is a substring match: a body such as {"ok":true} counts as success. A null
			// body, or any body without "true", is reported through noConnectivity.
			if (result != null && result.contains("true")) {
				listener.positiveResponse();
			} 
			else 
			{
				listener.noConnectivity();
			} 

		} catch (Exception e) {
			e.printStackTrace();
			MyHelper.log(TAG, e.getMessage());
		}
	}
}
