/*
 * A Runnable that captures a cast service and its notification settings. When run, it passes both
 * to the static CastRemoteDisplayLocalService.setNotificationSettings, so the update can be
 * carried out at a later time.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable implements Runnable {
    private CastRemoteDisplayLocalService service;
    private CastRemoteDisplayLocalService.NotificationSettings settings;

    NotificationSettingsRunnable(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.service = castRemoteDisplayLocalService;
        this.settings = notificationSettings;
    }

    public final void run() {
        CastRemoteDisplayLocalService.setNotificationSettings(this.service, this.settings);
    }
}
