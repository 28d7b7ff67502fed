/*
 * On each broadcast it calls MerchantMainActivity.PersistBackEndChanges with true, but only when a
 * pharmacy id is stored and the connectivity status text is anything other than not connected.
 */
package com.cylelor.mocehatstore.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylelor.mocehatstore.Models.LoginCredentials;

import org.apache.commons.lang3.StringUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    LoginCredentials loginCredentials;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try{
            loginCredentials= LoginCredentials.getInstance(context);
            String status = NetworkUtils.getConnectivityStatusString(context);
            // A blank or null pharmacy id skips the call entirely.
            if (!StringUtils.isBlank(loginCredentials.getPharmacyId()) && loginCredentials.getPharmacyId()!=null){
                // Any status other than the exact not-connected text, compared without case,
                // counts as online; a null status also skips the call.
                if (status!=null && !status.equalsIgnoreCase("Not connected to Internet"))
                {
                    MerchantMainActivity mainActivity = new MerchantMainActivity();
                    mainActivity.PersistBackEndChanges(context,true);}
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

}
