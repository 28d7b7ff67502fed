/*
 * Fetches the order list for one status tab by HTTP PUT and merges each returned order into local
 * storage. load checks connectivity and forwards to callHTTP, which copies the status flags into
 * fields, picks a dialog message and starts the request. The listener's callback hands the body to
 * onResponse. That method parses it with Gson, records timestamps in shared preferences, sets the
 * tab's OptionNValue and, for complete or cancelled orders, RemoveOrder, then writes each order
 * through MerchantMainActivity. The flag fields are read later in the callbacks, so a second
 * callHTTP before the first reply overwrites them.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.Order;
import com.cylelor.mocehatstore.Operations.OrderRecieved;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.HomeScreenActivitiesResponse;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import java.util.ArrayList;
import java.util.List;

public class GetMyOrdersHelperPost
{
	private String TAG = "GetMyOrdersHelperPost";
	WebServiceResponseListener listener;
	Context context;
	ConnectivityHelper connectivityHelper;
	private static final String MyPREFERENCES = null;
	/**
	 * Shared between preExecute and onResponse. It is created only when isFirstTimeLoad is true,
	 * and each place that closes it checks the same flag.
	 */
	ProgressDialog dialog;
	SharedPreferences app_preference = null;
	public ArrayList<Order> ordersArray = new ArrayList<Order>();
	MerchantMainActivity mainActivity;
	MyOrdersActivity myOrderAct;
	LoginCredentials loginCredentials;
	boolean isFirstTimeLoad = false;
	boolean isRefresh = false;
	/**
	 * The first true flag in the order pending, confirm, transit, complete, cancelled, delivered,
	 * dispatched picks both the dialog message and the branch in onResponse. If none is true, both
	 * fall back to pending handling.
	 */
	boolean isPending = false, isCancelled=false, isConfirm=false, isComplete=false, isTransit=false, isDelivered = false, isDispatched =false;
	String dialogMessage = null;

	public GetMyOrdersHelperPost(WebServiceResponseListener webserviceHandler, Context context)
	{
		this.listener = webserviceHandler;
		this.context = context;
		connectivityHelper = new ConnectivityHelper(context);
		// These instances are used only to call the helper methods in onResponse, and each of
		// those calls gets the context passed in explicitly.
		mainActivity = new MerchantMainActivity();
		myOrderAct = new MyOrdersActivity();
		loginCredentials = LoginCredentials.getInstance(context);
	}

	/**
	 * With no network, the listener gets noConnectivity and no request is made.
	 */
	public void load(String jsonObject, boolean firstTimeLoad, boolean isRefresh, boolean ispending, boolean isconfirm, boolean istransit, boolean iscomplete, boolean iscancelled, boolean isdelivered, boolean isdispatched)
	{
		// Check if network is available
		if (connectivityHelper.isConnected())
		{
			callHTTP(jsonObject, firstTimeLoad, isRefresh, ispending, isconfirm, istransit, iscomplete, iscancelled, isdelivered, isdispatched);
		}
		else
		{
			listener.noConnectivity();
		}
	}

	public void callHTTP(String jsonObject, boolean firstTimeLoad, boolean isRefresh, final boolean ispending, final boolean isconfirm, final boolean istransit
			, final boolean iscomplete, final boolean iscancelled, final boolean isdelivered, final boolean isdispatched)
	{
		String apiURL;
		try
		{
			// If the resource lookup throws, the request falls back to the literal path
			// api/orders, still prefixed by Constants.WEB_API_URL.
			apiURL = context.getString(R.string.web_api_get_orders_url);
		} catch (Exception e)
		{
			e.printStackTrace();
			apiURL = "api/orders";
		}

		// These are stored in fields because the anonymous listener and onResponse run later and
		// read the fields, not the parameters.
		this.isPending = ispending;
		this.isConfirm = isconfirm;
		this.isTransit = istransit;
		this.isComplete = iscomplete;
		this.isCancelled = iscancelled;
		this.isDelivered = isdelivered;
		this.isDispatched = isdispatched;
		this.isFirstTimeLoad = firstTimeLoad;
		this.isRefresh = isRefresh;

		// For example, with ispending=false, isconfirm=true and istransit=true, the
		// confirmed-orders message is shown, because isconfirm is tested before istransit.
		if (ispending == true)
			dialogMessage = context.getString(R.string.dialogLoadPendingOrders);
		else if (isconfirm == true)
			dialogMessage = context.getString(R.string.dialogLoadConfirmedOrders);
		else if (istransit == true)
			dialogMessage = context.getString(R.string.dialogLoadTransitOrders);
		else if (iscomplete == true)
			dialogMessage = context.getString(R.string.dialogLoadCompleteOrders);
		else if (iscancelled == true)
			dialogMessage = context.getString(R.string.dialogLoadCancelledOrders);
		else if (isdelivered == true)
			dialogMessage = context.getString(R.string.dialogLoadDeliveredOrders);
		else if (isdispatched == true)
			dialogMessage = context.getString(R.string.dialogLoadDispatchedOrders);
		else
			dialogMessage = context.getString(R.string.dialogLoadPendingOrders);

		MyHttpPutListener putListener = new MyHttpPutListener() {

			@Override
			public void preExecute() {
				// Refresh loads show no dialog. That is why connectionFailed and onResponse test
				// isFirstTimeLoad before touching it.
				if(isFirstTimeLoad == true) {
					dialog = new ProgressDialog(context, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
					dialog.setMessage(dialogMessage);
					dialog.setIndeterminate(false);
					dialog.setCancelable(false);
					dialog.show();
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			// Unlike connectionFailed, this does not close the dialog; onResponse cancels it after
			// the orders are stored.
			@Override
			public void callback(String result) {

				MyHelper.log(TAG, "response: " + result);
				onResponse(result);

			}

			@Override
			public void connectionFailed() {
				try {
					if(isFirstTimeLoad == true) {
						dialog.dismiss();
					}
					listener.connectionFailed();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		MyHttpPut createNewRequest = new MyHttpPut(putListener, true, context);
		MyHelper.log(TAG, "url: " + apiURL);
		MyHelper.log(TAG, "Request Json: " + jsonObject);
		createNewRequest.execute(Constants.WEB_API_URL + apiURL, jsonObject);
	}

	private void onResponse(String result)
	{
		try
		{
			Gson gson = new Gson();

			ordersArray.clear();
			// Only a body equal to "false" plus one newline (any case), or null, counts as no
			// data. It skips all storage but still ends in positiveResponse below.
			if ((result != null)&&!(result.equalsIgnoreCase("false\n")))
			{
				HomeScreenActivitiesResponse ordersResponse = gson.fromJson(result, HomeScreenActivitiesResponse.class);

				List<UserActivityEntity> ListOfOrders = ordersResponse.ListOfOrders;

				// An empty or missing list also skips every preference and DB write and still
				// reports positiveResponse.
				if ((ListOfOrders != null ) && (ListOfOrders.size()>0))
				{
					// ResponseTimeTicks is written once before the loop. LastActivityTimeStamp is
					// rewritten for each order, so afterwards it holds the last order's value.
					long ticks = ordersResponse.ResponseTimeTicks;
					app_preference = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

					SharedPreferences.Editor edit = app_preference.edit();
					edit.putLong("ResponseTimeTicks", ticks);
					edit.commit();

					for (int i = 0; i < ListOfOrders.size(); i++)
					{
						edit.putString("LastActivityTimeStamp", ListOfOrders.get(i).LastActivityTimestamp);
						edit.commit();
						// A new helper is made for each order. Each branch calls deleteDataFromDB
						// with the name of the Option field that branch sets.
						MerchantDBHelper testDBHelper = new MerchantDBHelper(context,null,null,0);

						if (isPending == true) {
							// A pending order whose OrderStatusId equals "10" (ignoring case)
							// starts an OrderRecieved task with 20 and its DeliveryFee. A null
							// OrderStatusId throws, which ends the loop in the catch block.
							if(ListOfOrders.get(i).OrderStatusId.equalsIgnoreCase("10")) {
								new OrderRecieved(context, ListOfOrders.get(i).OrderId, 20, ListOfOrders.get(i).DeliveryFee).execute();
							}

							edit.putString("CurrentTimeStampPending", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();
							ListOfOrders.get(i).Option1Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option1Value");
						} else if (isConfirm == true) {
							ListOfOrders.get(i).Option2Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option2Value");
							edit.putString("CurrentTimeStampConfirmed", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();
						} else if (isTransit == true) {
							ListOfOrders.get(i).Option3Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option3Value");
							edit.putString("CurrentTimeStampTransit", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();
						} else if (isComplete == true) {
							ListOfOrders.get(i).Option4Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option4Value");
							edit.putString("CurrentTimeStampComplete", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();

							// Worked case for the rule below: active=true, kept=false,
							// removed=false gives RemoveOrder=true, while active=false with
							// removed=false gives RemoveOrder=false.
							boolean isActiveOrder = mainActivity.checkActiveOrder(context, ListOfOrders.get(i));
							boolean isRemovedOrder = mainActivity.getRemoveOrderStatus(context, loginCredentials.getPharmacyId(), true, ListOfOrders.get(i).OrderId, true);
							boolean isKeptOrder = mainActivity.getRemoveOrderStatus(context, loginCredentials.getPharmacyId(), true, ListOfOrders.get(i).OrderId, false);
							// An order stored archived stays archived and one stored unarchived stays
							// so; an order not stored yet is archived once checkActiveOrder finds it
							// old. The complete branch passes true and the cancelled branch passes
							// false as the third argument.
							if ((isActiveOrder == false || isKeptOrder == true) && isRemovedOrder == false) {
								ListOfOrders.get(i).RemoveOrder = false;
							} else {
								ListOfOrders.get(i).RemoveOrder = true;
							}
						} else if (isCancelled == true) {
							ListOfOrders.get(i).Option5Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option5Value");
							edit.putString("CurrentTimeStampCancelled", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();

							boolean isActiveOrder = mainActivity.checkActiveOrder(context, ListOfOrders.get(i));
							boolean isRemovedOrder = mainActivity.getRemoveOrderStatus(context, loginCredentials.getPharmacyId(), false, ListOfOrders.get(i).OrderId, true);
							boolean isKeptOrder = mainActivity.getRemoveOrderStatus(context, loginCredentials.getPharmacyId(), false, ListOfOrders.get(i).OrderId, false);
							if ((isActiveOrder == false || isKeptOrder == true) && isRemovedOrder == false) {
								ListOfOrders.get(i).RemoveOrder = false;
							} else {
								ListOfOrders.get(i).RemoveOrder = true;
							}
						} else if (isDelivered == true) {
							ListOfOrders.get(i).Option6Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option6Value");
							edit.putString("CurrentTimeStampDelivered", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();
						} else if (isDispatched == true) {
							ListOfOrders.get(i).Option7Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option7Value");
							edit.putString("CurrentTimeStampDispatched", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();
						} else {
							ListOfOrders.get(i).Option1Value = 1;
							testDBHelper.deleteDataFromDB(context, "Option1Value");
							edit.putString("CurrentTimeStampPending", ListOfOrders.get(i).CurrentTimeStamp);
							edit.commit();
						}

						// Runs for every order, whatever the branch, after OptionNValue and
						// RemoveOrder are set, so the stored row carries them.
						mainActivity.addUpdateHomeScreenActivityDB(context, ListOfOrders.get(i));
					}
				}
			}

			// The dialog is closed only after all preference and DB writes, so it stays up for the
			// whole loop.
			if(isFirstTimeLoad == true) {
				/*
				Dismiss dialog only if it is the first time loading
				 */
				dialog.cancel();
			}

			// Reached both when orders were stored and when the reply was null, "false" or an
			// empty list.
			listener.positiveResponse();

		}
		catch (Exception e)
		{
			// Parse or DB errors also close the dialog and end in positiveResponse, the same
			// callback as success. Orders written before the exception remain written.
			e.printStackTrace();
			if(isFirstTimeLoad == true) {
				dialog.dismiss();
			}
			listener.positiveResponse();
		}
	}
}
