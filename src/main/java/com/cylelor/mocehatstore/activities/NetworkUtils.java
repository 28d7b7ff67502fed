/*
 * Maps the active network to one of four texts: the not-connected text when the connectivity
 * service is missing, no network is active or the active one is not connected, otherwise Wifi,
 * mobile data, or a general connected text.
 */
package com.cylelor.mocehatstore.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Describes the active network for NetworkChangeReceiver, which acts on anything but
 * "Not connected to Internet".
 */
public class NetworkUtils {

    public static String getConnectivityStatusString(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "Not connected to Internet";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wifi enabled";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "Mobile data enabled";
        }
        // Any other connected network type lands here.
        return "Connected to Internet";
    }
}
