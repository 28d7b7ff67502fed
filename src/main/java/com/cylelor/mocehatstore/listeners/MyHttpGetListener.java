package com.cylelor.mocehatstore.listeners;

public interface MyHttpGetListener {
    public void preExecute();

    public void callback(String response);

    public void onProgress(int progress);

    public void connectionFailed();
}
