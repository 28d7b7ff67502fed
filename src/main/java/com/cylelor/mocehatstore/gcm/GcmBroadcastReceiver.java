package com.cylelor.mocehatstore.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cylelor.mocehatstore.utils.MyHelper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        MyHelper.log(TAG, "gcm recieved");
        try {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    BMNotificationIntentService.class.getName());
            startWakefulService(context, (intent.setComponent(comp)));

            setResultCode(Activity.RESULT_OK);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
