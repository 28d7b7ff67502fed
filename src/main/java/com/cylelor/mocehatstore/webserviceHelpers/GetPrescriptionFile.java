/*
 * Downloads either a prescription or a pharmacy chat payload by HTTP PUT, chosen by
 * isPrescription, and keeps the raw body in the public resp field. load checks connectivity first.
 * callHTTP picks the endpoint, shows a download dialog and starts the request, and the put
 * listener closes the dialog before handing the body to onResponse. resp is set just before
 * positiveResponse, so it holds the body when that callback runs.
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

public class GetPrescriptionFile
{
	private String TAG = "GetPrescriptionFile";
	WebServiceResponseListener listener;
	Context context;
	ConnectivityHelper connectivityHelper;
	/**
	 * Holds the last accepted body; a rejected reply leaves the previous value in place.
	 */
	public String resp;

	public GetPrescriptionFile(WebServiceResponseListener webserviceHandler, Context context)
	{
		this.listener = webserviceHandler;
		this.context = context;
		connectivityHelper = new ConnectivityHelper(context);
	}

	public void load(String requestJson, boolean isPrescription)
	{
		// Check if network is available
		if (connectivityHelper.isConnected())
		{
			callHTTP(requestJson, isPrescription);
		}
		else
		{
			listener.connectionFailed();
		}
	}

	public void callHTTP(String requestJson, boolean isPrescription)
	{
		String apiURL;

		// When false, the chat endpoint is used, yet the dialog still shows the prescription
		// download message.
		if(isPrescription) {
			apiURL = context.getString(R.string.web_api_get_prescription);
		}
		else{
			apiURL = context.getString(R.string.web_api_pharmacy_chat);
		}

		MyHttpPutListener putListener = new MyHttpPutListener() {

			ProgressDialog dialog;

			@Override
			public void preExecute() {
				dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage(context.getString(R.string.dialogDownloadPresc));
				dialog.setIndeterminate(false);
				dialog.setCancelable(false);
				dialog.show();
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void callback(String result) {
				dialog.dismiss();
				MyHelper.log(TAG, "response: " + result);
				onResponse(result);
			}

			@Override
			public void connectionFailed() {
				dialog.dismiss();
				listener.connectionFailed();
			}
		};

		MyHttpPut httpPut = new MyHttpPut(putListener, true, context);
		MyHelper.log(TAG, "url: " + Constants.WEB_API_URL + apiURL);
		MyHelper.log(TAG, "Download pres rquest json: " + requestJson);
		httpPut.execute(Constants.WEB_API_URL + apiURL, requestJson);
	}

	private void onResponse(String result) {
		try {
			MyHelper.log(TAG, "Downloaded pres  " + result);

			// A null body, or exactly "false" plus one newline (any case), is reported as
			// noConnectivity. Any other body, even an empty string, is accepted.
			if ((result != null)&&!(result.equalsIgnoreCase("false\n"))) 
			{
				resp = result;
				listener.positiveResponse();
			} 
			else 
			{
				listener.noConnectivity();
			} 

		} catch (Exception e) {
			// An exception here is only printed and logged, so the listener then gets no callback.
			e.printStackTrace();
			MyHelper.log(TAG, e.getMessage());
		}
	}
}
