/*
 * Searches products by name on a background thread. doInBackground() POSTs {"ProductName": name,
 * "APIFor": "ProductSearch"} as UTF-8 JSON to Constants.WEB_API_URL plus the
 * web_api_get_search_medicines resource and joins the body into one string. It then parses that
 * string with Gson into a SearchMedicineResponse and returns its productModel list. Failures are
 * printed and swallowed rather than thrown.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.SearchMedicineEntity;
import com.cylelor.mocehatstore.Models.SearchMedicineResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetSearchedMedicinesName extends AsyncTask<String, String, ArrayList<SearchMedicineEntity>> {

    /**
     * Used only to resolve the string resource that forms the endpoint path.
     */
    Activity activity;
    String medicinedName = null;
    public GetSearchedMedicinesName(Activity act, String medName){

        this.medicinedName = medName;
        this.activity = act;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }

    @Override
    public ArrayList<SearchMedicineEntity> doInBackground(String... params) {
        // Starts empty, not null, so lines append cleanly and the later steps still get a string
        // when the request fails.
        String result = "";
        ArrayList<SearchMedicineEntity> medList = null;
        try {
            Hashtable<String, String> hsDetails = new Hashtable<>();
            // execute() needs at least one argument: with none, this index throws before any
            // request is sent, and the method returns null.
            String s = params[0];

            hsDetails.put("ProductName", medicinedName);
            hsDetails.put("APIFor", "ProductSearch");

            Gson gson = new Gson();
            String jsonData = gson.toJson(hsDetails);
            URL url = new URL(Constants.WEB_API_URL + this.activity.getString(R.string.web_api_get_search_medicines));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A connect or read that exceeds 15 seconds throws into the catch below, which keeps
            // whatever result held so far.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");

            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonData);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    result += line;
                }
            } else {
                result = "";
            }

            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if ( result != null && !result.contains("[]")) {
            if (result.contains("No prodcut")) {
            }
        }

        // The server escapes '&' as "\u0026"; turn it back into '&'
        Pattern p = Pattern.compile("\\\\u0026");
        Matcher m = p.matcher(result);

        if (m.find()) {
            result = m.replaceAll("&");
        }

        try
        {
            Gson gson = new Gson();
            // An empty or malformed result makes fromJson throw or return null, so the
            // productModel read fails and the catch leaves medList null; callers must handle a
            // null list.
            SearchMedicineResponse response = gson.fromJson(result, SearchMedicineResponse.class);
            medList = response.productModel;

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



        return medList;
    }

    protected void onPostExecute(SearchMedicineEntity  result) {
    }
}
