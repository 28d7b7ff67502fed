/*
 * Requests one order's details by HTTP PUT to the same orders path the list helper uses, and
 * stores the parsed reply. load checks connectivity, then either calls callHTTP or reports
 * connectionFailed. callHTTP shows a progress dialog, which the put listener closes before passing
 * the body to onResponse. onResponse parses an ActivityEntity with Gson, stores it through
 * MerchantMainActivity helpers (details, customer phone, notification cleanup) and then writes
 * discount and chat flags to preferences.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

/**
 * Fetches one order's details and stores them in the DB and in per-order preference keys, then
 * reports positiveResponse. Recognised error bodies and replies that cannot be stored report
 * noConnectivity.
 */
public class GetOrderDetailsHelperPost
{
	private String TAG = "GetOrderDetailsPost";
	WebServiceResponseListener listener;
	Context context;
	ConnectivityHelper connectivityHelper;
	private static final String MyPREFERENCES = null;
	public String medicinesListString = null;
	public String activityDescription = null;
	public String medicinesListStringData2Name = null;
	public String medicinesListStringData5Name = null;
	public String customerAddress = null;
	SharedPreferences app_preference = null;

	public GetOrderDetailsHelperPost(WebServiceResponseListener webserviceHandler, Context context)
	{
		this.listener = webserviceHandler;
		this.context = context;
		this.connectivityHelper = new ConnectivityHelper(context);
		// The preferences object is fetched once here and reused by every onResponse call.
		app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	}

	public void load(String jsonObject){
		// Check if network is available
		if (connectivityHelper.isConnected()) 
		{
			callHTTP(jsonObject);
		} else
		{
			listener.connectionFailed();
		}
	}

	public void callHTTP(String jsonObject){
		// The base URL is joined here, so execute receives the full address.
		String apiURL = Constants.WEB_API_URL + context.getString(R.string.web_api_get_orders_url);
		MyHelper.log(TAG, jsonObject);

		MyHttpPutListener putListener = new MyHttpPutListener() {
			ProgressDialog dialog;

			@Override
			public void preExecute() {
				dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
				dialog.setMessage(context.getString(R.string.dialogLoadOrderDetails));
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

		MyHttpPut createNewRequest = new MyHttpPut(putListener, true, context);
		MyHelper.log(TAG, "url: " + apiURL);
		MyHelper.log(TAG, "Request Json: " + jsonObject);
		createNewRequest.execute(apiURL, jsonObject);
	}

	private void onResponse(String result) {
		try {

			ActivityEntity details = new ActivityEntity();
			MerchantMainActivity mainActivity = new MerchantMainActivity();

			Gson gson = new Gson();
			// Error bodies are recognised by substring: a reply containing "An error has occurred"
			// or "Security has failed" anywhere goes to noConnectivity without parsing.
			if((result != null)&&!(result.contains("An error has occurred"))&&!(result.contains("Security has failed")))
			{
				// Gson returns null for an empty body. Reading OrderId then throws, and the catch
				// block reports noConnectivity.
				details = gson.fromJson(result, ActivityEntity.class);

				// Without an OrderId nothing is stored, but positiveResponse is still sent below.
				if(details.OrderId != null) {

					// The discount model is serialised back to a JSON string so it can be stored
					// along with the other details.
					details.CouponDiscountDetails = gson.toJson(details.DiscountDetailModel);
					mainActivity.addUpdateActivityDetailsDB(context, details, true);

					// Only OrderId and CustomerPhoneNumber are filled, since they are all
					// updateCustomerPhoneNumber is given here.
					UserActivityEntity userActivityEntity = new UserActivityEntity();
					userActivityEntity.OrderId = details.OrderId;
					userActivityEntity.CustomerPhoneNumber = details.CustomerPhoneNumber;
					mainActivity.updateCustomerPhoneNumber(context, userActivityEntity);
					mainActivity.deleteNotificationsFromDB(context, details.OrderId);

					SharedPreferences.Editor edit = app_preference.edit();
					// Keys end with the order id: order 42 writes DiscountDetails42,
					// OrderDiscount42 and DiscountTypeId42. If DiscountDetailModel is null,
					// getting DiscountTypeId throws before commit, no preferences are saved, and
					// the reply is reported as noConnectivity even though the DB writes above
					// already happened.
					if (details.DiscountDetails != null) {
						edit.putString("DiscountDetails" + details.OrderId, details.DiscountDetails);
						edit.putString("OrderDiscount" + details.OrderId, details.OrderDiscount);
						edit.putInt("DiscountTypeId" + details.OrderId, details.DiscountDetailModel.DiscountTypeId);
						edit.commit();
					}
				}
				if((details.DeviceType!=null)&&(details.DeviceType.equalsIgnoreCase("Website"))){
					// This separate try block keeps a preferences failure from turning an already
					// stored reply into noConnectivity.
					try {
						SharedPreferences.Editor edit = app_preference.edit();
						edit.putBoolean("DisableChat" + details.OrderId, true);
						edit.commit();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				listener.positiveResponse();
			}
			else
			{
				listener.noConnectivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.noConnectivity();
		}
	}
}
