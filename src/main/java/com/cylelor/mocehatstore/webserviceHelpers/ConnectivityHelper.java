package com.cylelor.mocehatstore.webserviceHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether any network is connected; the same test as MerchantMainActivity.isInternetConnected.
 */
public class ConnectivityHelper {

    Context context;

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
                if (info != null)
                    for (int i = 0; i < info.length; i++)
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
