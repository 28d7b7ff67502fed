package com.cylelor.mocehatstore.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.cylelor.R;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.utils.NotificationEntity;

public class LocalNotificationReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = "LocalNotification";
    NotificationCompat.Builder builder;
    MerchantMainActivity mainActivity = null;
    NotificationEntity notificationsEntity;
    Context context;

    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context cont, Intent intent) {
        MyHelper.log(TAG, "Local notification received");
        try {
            context = cont;
            mainActivity = new MerchantMainActivity();
            int unReadNotification = mainActivity.getNotificationToDB(context);
            if (unReadNotification > 0) {
                sendNotification(unReadNotification);

            } else {
                cancelAlarm(context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void sendNotification(int notificationCount) {
        // Prepare intent which is triggered if the
        // notification is selected
        try {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, MyOrdersActivity.class), 0);

            Uri notificationSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.getPackageName() + "/" + R.raw.right_solemn);

            Notification.Builder notificationBuilder = new Notification.Builder(context);
            String messageBody = "";
            if (notificationCount == 1) {
                messageBody = "order";
            } else {
                messageBody = "orders";
            }
            String fullMsgBody = "You have (" + notificationCount + ") unattended " + messageBody;
            notificationBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(fullMsgBody)
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setSound(notificationSound)
                    .setPriority(Notification.PRIORITY_HIGH);
            Notification notification = new Notification.BigTextStyle(notificationBuilder).bigText(fullMsgBody).build();

            mNotificationManager.notify(0, notification);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void cancelAlarm(Context context) {
        try {
            //creating the broadcast receiver's intent
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            //getting the alarm
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
