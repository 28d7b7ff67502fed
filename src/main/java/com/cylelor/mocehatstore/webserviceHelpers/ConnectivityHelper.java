package com.cylelor.mocehatstore.webserviceHelpers;

import android.content.Context;

import com.cylelor.mocehatstore.activities.MerchantMainActivity;

/**
 * Answers whether any network is connected; the same test as MerchantMainActivity.isInternetConnected.
 */
public class ConnectivityHelper {

    Context context;

    public ConnectivityHelper(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return new MerchantMainActivity().isInternetConnected(context);
    }
}
