/*
 * Sends an HTTP PUT off the main thread and hands the response body to a MyHttpPutListener.
 * execute must receive the URL and the request body as its first two strings. The listener's
 * preExecute runs on the UI thread first, then doInBackground sends the request and reads the
 * reply. Finally onPostExecute calls callback with that text, or connectionFailed when the result
 * is null.
 */
package com.cylelor.mocehatstore.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpDelete extends AsyncTask<String, Integer, String> {

    private MyHttpPutListener listener;
    public String url = null;
    public String deleteData = "";
    Context context;
    public final String TAG = "HTTP_DELETE - ";
    /**
     * When true, a JSON Content-type header is set even if no body is sent.
     */
    public boolean flag;

    public MyHttpDelete(MyHttpPutListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public MyHttpDelete(MyHttpPutListener listener, boolean flag, Context context) {
        this.listener = listener;
        this.flag = flag;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        listener.preExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(String response) {

        // Exceptions thrown by the listener's callback are printed and not passed on, so
        // connectionFailed is not called for them.
        if (response != null) {
            try {
                 listener.callback(response);
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            listener.connectionFailed();

        }
    }

    @Override
    protected String doInBackground(String... params) {

        // Both reads sit outside the try, so calling execute with fewer than two strings throws on
        // the background thread instead of returning null.
        url = params[0];
        deleteData = params[1];

        String responseJson = null;

        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPut httpPut = new HttpPut(url);

            if (flag) {
                httpPut.setHeader("Content-type", "application/json");
            }
            MyHelper.log(TAG, deleteData);

            // A body of zero or one character is not attached: "" sends a PUT with no entity,
            // while "{}" goes out with JSON Accept and Content-type headers.
            if (deleteData.length() > 1) {
                StringEntity se = new StringEntity(deleteData);
                httpPut.setEntity(se);
                httpPut.setHeader("Accept", "application/json");
                httpPut.setHeader("Content-type", "application/json");
            }

            HttpResponse response = httpclient.execute(httpPut);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");
            // Each line gets the platform line separator appended, so the returned text ends with
            // one even if the body did not.
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            responseJson = sb.toString();

            return responseJson;

        } catch (ClientProtocolException e) {
            // Each of these failure paths yields null, which onPostExecute reports through
            // connectionFailed.
            e.printStackTrace();

            return null;
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return responseJson;
    }

}
