/*
 * Sends a JSON string by HTTP PUT to Constants.WEB_API_URL plus the web_api_get_prescription
 * string resource and reports back through a WebServiceResponseListener. load() checks
 * connectivity and either starts callHTTP() or calls connectionFailed() at once. The anonymous
 * MyHttpPutListener hands the reply to onResponse(), which stores it in the public result field
 * before calling positiveResponse(), so a listener can read result inside that callback.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.content.Context;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.MyHelper;

public class GetProfilePicturePost {
    private String TAG = "GetProfilePicturePost";
    /**
     * Raw text of the last non-null reply; null until one arrives, and each later reply overwrites
     * it.
     */
    public String result = null;
	 WebServiceResponseListener listener;
	 LoginCredentials loginCredentials;
	 Context context;
	 ConnectivityHelper connectivityHelper;

	 public GetProfilePicturePost(WebServiceResponseListener webserviceHandler, Context context)
	{
		this.listener = webserviceHandler;
		this.context = context;
		this.loginCredentials = LoginCredentials.getInstance(context);
		this.connectivityHelper = new ConnectivityHelper(context);
	}
	 
	 public void load(String jsonObject){
	    	if(this.connectivityHelper.isConnected()){
	    		callHTTP(jsonObject);
			}
			else 
			{
				listener.connectionFailed();
			}
	 }

	public void callHTTP(String jsonObject) {
		String apiURL = Constants.WEB_API_URL+this.context.getString(R.string.web_api_get_prescription);
		MyHttpPutListener putListener = new MyHttpPutListener() {
			
				@Override
				public void preExecute() {
				}
	
				@Override
				public void onProgress(int progress) {
				}
	
				@Override
				public void callback(String response) {
					// Exceptions from logging or from onResponse() are printed and swallowed here
					// instead of reaching MyHttpPut.
					try {
						MyHelper.log(TAG, "response: " + response);
						onResponse(response);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void connectionFailed() {
					try {
						listener.connectionFailed();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			MyHttpPut httpPut = new MyHttpPut(putListener,true, context);
					MyHelper.log(TAG,"url: "+ apiURL);
	  				MyHelper.log(TAG,"Request json "+jsonObject);
	  				httpPut.execute(apiURL,jsonObject);
	}

	private void onResponse(String response) {
		try {
			// A null reply ends silently: result stays unchanged and the listener gets no call.
			if (response != null) {
				result = response;
				listener.positiveResponse();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MyHelper.log(TAG, e.getMessage());
		}
	}
}
