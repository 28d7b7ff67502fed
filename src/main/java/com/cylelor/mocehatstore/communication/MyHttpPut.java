package com.cylelor.mocehatstore.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one PUT off the main thread, as MyHttpDelete does. params[0] is the URL and params[1] the
 * body. The reply is returned whatever its status, each line followed by a line separator (callers
 * test for "false\n"); any failure yields null, which onPostExecute reports as connectionFailed.
 * MyHttpPost sends the same request as a POST.
 */
public class MyHttpPut extends AsyncTask<String, Integer, String> {

    private MyHttpPutListener listener;
    Context context;
    public final String TAG;
    public boolean flag;

    public MyHttpPut(MyHttpPutListener listener, boolean flag, Context context) {
        this(listener, flag, context, "HTTP_PUT - ");
    }

    MyHttpPut(MyHttpPutListener listener, boolean flag, Context context, String tag) {
        this.listener = listener;
        this.flag = flag;
        this.context = context;
        this.TAG = tag;
    }

    HttpEntityEnclosingRequestBase newRequest(String url) {
        return new HttpPut(url);
    }

    @Override
    protected void onPreExecute() {
        listener.preExecute();
    }

    @Override
    protected void onPostExecute(String response) {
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
        try {
            String body = params[1];
            HttpClient httpclient = new DefaultHttpClient();
            HttpEntityEnclosingRequestBase request = newRequest(params[0]);
            if (flag) {
                request.setHeader("Content-type", "application/json");
            }
            MyHelper.log(TAG, body);
            // As in MyHttpDelete, bodies of zero or one character are not attached.
            if (body.length() > 1) {
                request.setEntity(new StringEntity(body, "UTF-8"));
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
            }

            HttpResponse response = httpclient.execute(request);
            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            StringBuffer sb = new StringBuffer("");
            String line;
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();
            return sb.toString();
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
