/*
 * Posts an order's status update to the server off the main thread. The constructor keeps the
 * order id, status and optional delivery fee. doInBackground builds a Hashtable of the store's
 * credentials, the order ids, the status and, when present, the fee and device id, serialises it
 * with Gson and posts it to api/orders. It returns the reply body on HTTP 200, an empty string for
 * any other code and the exception message when something throws.
 */
package com.cylelor.mocehatstore.Operations;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.google.gson.GsonBuilder;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Tells the server an order's new status: posts UpdateOrder to api/orders, as
 * BMNotificationIntentService.Orederrecieved does for status 20. The reply is not acted on.
 */
public class OrderRecieved extends AsyncTask<String, String, String> {

    Context context;
    String orderId;
    int status;
    String deliveryFee;

    public OrderRecieved(Context context, String orderId, int status, String deliveryFee) {
        this.context = context;
        this.orderId = orderId;
        this.status = status;
        this.deliveryFee = deliveryFee;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Stays empty when the reply code is not 200.
        String result = "";
        try {
            LoginCredentials loginCredentials = LoginCredentials.getInstance(context);
            // Gson writes the keys in Hashtable iteration order, so the JSON field order is not
            // the insertion order.
            Hashtable hsDetails = new Hashtable();
            hsDetails.put("StoreId", loginCredentials.getPharmacyId());
            hsDetails.put("PasswordSalt", loginCredentials.getPasswordSalt());
            // The order id goes out under both ActivityId and OrderId.
            hsDetails.put("ActivityId", orderId);
            hsDetails.put("OrderId", orderId);
            hsDetails.put("ActivityType", "OrderActivity");
            // status is boxed to an Integer, so it is written as a JSON number, not a string.
            hsDetails.put("OrderStatusId", status);
            // Hashtable takes no null values, so a missing fee or device id is left out.
            if (deliveryFee != null) {
                hsDetails.put("DeliveryFee", deliveryFee);
            }
            try {
                // Newer systems refuse the device id to ordinary apps; the update goes without it.
                String deviceUniqueID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                if (deviceUniqueID != null) {
                    hsDetails.put("DeviceUniqueId", deviceUniqueID);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            hsDetails.put("APIFor", "UpdateOrder");
            // disableHtmlEscaping keeps characters such as < and > as they are instead of unicode
            // escapes.
            String json = new GsonBuilder().disableHtmlEscaping().create().toJson(hsDetails);

            URL url = new URL(Constants.WEB_API_URL + "api/orders");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // setDoOutput must be set before getOutputStream to write the JSON body.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(json);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode waits for the reply; only a 200 body is read, and other codes leave
            // result empty.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // No charset is given, so the reader uses the platform default, which is UTF-8 on
                // Android.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    result += line;
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            // Any failure, from a malformed URL to a broken connection, returns the exception's
            // message instead of a body; that message can be null.
            result = e.getMessage();
            MyHelper.log("OrderRecieved", "Error: " + e.getMessage());
        }
        return result;
    }
}
