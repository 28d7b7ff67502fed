package com.cylelor.mocehatstore.listeners;

public interface MyHttpPutListener {
    public void preExecute();

    public void callback(String response);

    public void onProgress(int progress);

    public void connectionFailed();
}
