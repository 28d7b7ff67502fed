// Stand-in for Google's Cast remote display service, which no registry serves here. A plain
// Service with only the members NotificationSettingsRunnable and StopRemoteDisplayListener
// (in src/main/java, same package) call.
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

public class CastRemoteDisplayLocalService extends Service {

    private static final String TAG = "CastRemoteDisplayLocalService";

    private NotificationSettings notificationSettings;
    private Display display;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Applies the notification settings a NotificationSettingsRunnable carries. */
    static void setNotificationSettings(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    /** Sets the remote display; StopRemoteDisplayListener clears it once the display stops. */
    static void setRemoteDisplay(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }

    /** Logs a message about the remote display. */
    void log(String message) {
        Log.d(TAG, message);
    }

    public static class NotificationSettings {
    }
}
