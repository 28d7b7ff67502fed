package com.cylelor.mocehatstore.communication;

import android.content.Context;
import android.os.AsyncTask;

import com.cylelor.mocehatstore.listeners.MyHttpPostListener;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one POST off the main thread, as MyHttpDelete does. params[0] is the URL and params[1] the
 * body. The reply is returned whatever its status, each line followed by a line separator (callers
 * test for "false\n"); any failure yields null, which onPostExecute reports as connectionFailed.
 */
public class MyHttpPost extends AsyncTask<String, Integer, String> {

    private MyHttpPostListener listener;
    Context context;
    public final String TAG = "HTTP_POST - ";
    public boolean flag;

    public MyHttpPost(MyHttpPostListener listener, boolean flag, Context context) {
        this.listener = listener;
        this.flag = flag;
        this.context = context;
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
            String postData = params[1];
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            if (flag) {
                httpPost.setHeader("Content-type", "application/json");
            }
            MyHelper.log(TAG, postData);
            // As in MyHttpDelete, bodies of zero or one character are not attached.
            if (postData.length() > 1) {
                httpPost.setEntity(new StringEntity(postData, "UTF-8"));
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");
            }

            HttpResponse response = httpclient.execute(httpPost);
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
