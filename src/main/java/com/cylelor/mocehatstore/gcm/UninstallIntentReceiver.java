package com.cylelor.mocehatstore.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cylelor.R;

public class UninstallIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String[] packages = intent.getStringArrayExtra(Intent.EXTRA_PACKAGES);

            if (packages != null) {
                for (String packageStr : packages) {
                    if (packageStr != null && packageStr.equals("com.cylelor")) {

                        SharedPreferences mPrefs = context.getSharedPreferences(context.getResources().getString(R.string.shared_prefs_credentials),
                                Context.MODE_PRIVATE);
                        mPrefs.edit().clear().commit();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
