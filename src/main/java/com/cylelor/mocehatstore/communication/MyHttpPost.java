/*
 * Adapts a MyHttpPostListener to MyHttpPut by forwarding each of the four callbacks unchanged and
 * passes its own log prefix. It also overrides newRequest, so MyHttpPut's background work builds
 * an HttpPost from the same URL and body.
 */
package com.cylelor.mocehatstore.communication;

import android.content.Context;

import com.cylelor.mocehatstore.listeners.MyHttpPostListener;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;

/**
 * Sends one POST off the main thread: MyHttpPut's request and reply handling, reported to a
 * MyHttpPostListener.
 */
public class MyHttpPost extends MyHttpPut {

    /**
     * flag sets a JSON Content-type header even when the body is too short to be attached.
     */
    public MyHttpPost(final MyHttpPostListener listener, boolean flag, Context context) {
        super(new MyHttpPutListener() {
            @Override
            public void preExecute() {
                listener.preExecute();
            }

            @Override
            public void callback(String response) {
                listener.callback(response);
            }

            @Override
            public void onProgress(int progress) {
                listener.onProgress(progress);
            }

            @Override
            public void connectionFailed() {
                listener.connectionFailed();
            }
        }, flag, context, "HTTP_POST - ");
    }

    /**
     * MyHttpPut calls this with the URL at the start of its background work.
     */
    @Override
    HttpEntityEnclosingRequestBase newRequest(String url) {
        return new HttpPost(url);
    }
}
