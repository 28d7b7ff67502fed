/*
 * Posts cancel-order feedback JSON by HTTP POST without reporting back to any caller, so the
 * outcome shows up only in log output. load sends only when connected and does nothing when
 * offline. The POST listener hands the body to onResponse, which logs one message when the body
 * contains "Success" and another otherwise.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.content.Context;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.communication.MyHttpPost;
import com.cylelor.mocehatstore.listeners.MyHttpPostListener;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderFeedbackPost
{
	private String TAG = "GetPrescriptionNames";
	public List<String> bloblist=new ArrayList<String>();
	Context context;
	ConnectivityHelper connectivityHelper;

	public CancelOrderFeedbackPost(Context context)
	{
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
	}

	public void callHTTP(String requestJson)
	{
		String apiURL = context.getString(R.string.web_api_sent_cancel_feedback);

		MyHttpPostListener httpPostListener = new MyHttpPostListener() {

			@Override
			public void preExecute() {
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void callback(String result) {

					MyHelper.log(TAG, "response: " + result);
					onResponse(result);

			}

			// A transport failure gets no handling here, just as the offline case in load gets
			// none: nothing is retried or reported.
			@Override
			public void connectionFailed() {
			}
		};

		MyHttpPost createNewRequest = new MyHttpPost(httpPostListener, true, context);
		MyHelper.log(TAG, "Feedback request Json " + requestJson);
		MyHelper.log(TAG, "Feedback URL : " + Constants.WEB_API_URL + apiURL);
		createNewRequest.execute(Constants.WEB_API_URL + apiURL, requestJson);
}

	private void onResponse(String result) {
		try {

			// The check is case-sensitive, so "Success" takes the first branch but "success" is
			// logged as not sent.
			if (result != null && result.contains("Success")) {

				MyHelper.log(TAG, "Cancel Order Feedback Response" + result);

			} else {

				MyHelper.log(TAG, "Cancel Order Feedback not sent "  + result);

			}

		} catch (Exception e) {
			e.printStackTrace();
			MyHelper.log(TAG, e.getMessage());
		}
	}


}
