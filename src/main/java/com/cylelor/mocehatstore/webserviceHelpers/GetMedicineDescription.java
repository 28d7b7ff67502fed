/*
 * Fetches one product's details in the background. The product id comes from the constructor, and
 * any arguments passed to execute are ignored. The context only resolves the endpoint path from
 * string resources. The request goes to the web API's medicine-search path, and Gson turns the
 * reply into the result.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.MedicinePriceDetails;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Posts {"ProductId": id, "APIFor": "ProductDetails"} and parses the reply into one
 * MedicinePriceDetails; callers wait with get(). The task yields null when the product is unknown
 * (reply "false") or the request or the parsing fails.
 */
public class GetMedicineDescription extends AsyncTask<String, String, MedicinePriceDetails> {

    Context context;
    String productId;

    public GetMedicineDescription(Context context, String productId) {
        this.context = context;
        this.productId = productId;
    }

    @Override
    protected MedicinePriceDetails doInBackground(String... params) {
        // Stays empty unless the status is 200, so any other status ends at the empty-body check
        // and yields null.
        String result = "";
        try {
            // Hashtable rejects null values, so a null productId throws here, and the catch below
            // turns that into null.
            Hashtable<String, String> hsDetails = new Hashtable<>();
            hsDetails.put("ProductId", productId);
            hsDetails.put("APIFor", "ProductDetails");
            String jsonData = new Gson().toJson(hsDetails);

            // The path resource is appended as is, so WEB_API_URL must already end where the path
            // begins; the tests set it to the stub server's base URL.
            URL url = new URL(Constants.WEB_API_URL + context.getString(R.string.web_api_get_search_medicines));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A read or connect stall over 15 seconds throws and ends in null.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The body must be written and closed before getResponseCode, which is what sends the
            // request and waits for the reply.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonData);
            writer.flush();
            writer.close();
            os.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // readLine drops the line breaks, so a multi-line JSON reply is joined without
                // them, which Gson still parses.
                while ((line = br.readLine()) != null) {
                    result += line;
                }
            }
            conn.disconnect();

            // Trimmed and compared case-insensitively, so " FALSE " also counts as an unknown
            // product.
            if (result.trim().isEmpty() || result.trim().equalsIgnoreCase("false")) {
                return null;
            }
            // A body that does not match MedicinePriceDetails makes Gson throw, which the catch
            // turns into null.
            return new Gson().fromJson(result, MedicinePriceDetails.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
