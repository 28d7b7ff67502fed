/*
 * Opens every activity the app's manifest declares, read from PackageManager with GET_ACTIVITIES,
 * passing the extras the screens need. Each one must then be finishing, be MerchantMainActivity,
 * or have inflated something into its content view.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Every Activity of the manifest opens with the extras its callers pass. */
public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        signIn();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo activityInfo : info.activities) {
            Intent intent = new Intent().setClassName(context, activityInfo.name);
            // The same order JSON the other tests use for order 1002 of pharmacy 1.
            String order = "{\"OrderId\":\"1002\",\"StoreId\":\"1\",\"CustomerId\":\"101\"}";
            if (activityInfo.name.endsWith("OrderDetailsActivity")) {
                intent.putExtra("SelectedOrder", order).putExtra("TabPosition", 0).putExtra("TabPositionHomeScreen", 0);
            } else if (activityInfo.name.endsWith("ViewPrescription")) {
                intent.putExtra("ActivityJson", order).putExtra("StoreId", "101").putExtra("OrderId", "1002");
            } else if (activityInfo.name.endsWith("ReportDetailsActivity")) {
                // The range is the last 24 hours (86400000 ms), with both ends passed as
                // millisecond strings.
                long now = System.currentTimeMillis();
                intent.putExtra("StartDate", String.valueOf(now - 86400000L)).putExtra("EndDate", String.valueOf(now))
                        .putExtra("OptionValue", "Option1Value").putExtra("Title", "Pending");
            } else if (activityInfo.name.endsWith("RegistrationActivity")) {
                intent.putExtra("IsUpdateProfile", true);
            }
            // The name from the manifest is loaded as a class; asSubclass throws if the class is
            // not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            // A layout that failed to inflate (the screens catch it) leaves the content empty; the
            // launcher hands a signed-in pharmacy on at once, and MerchantMainActivity is never shown.
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity name is the failure message, so a failing run names the screen that did
            // not open.
            assertTrue(activityInfo.name, activity.isFinishing() || activityInfo.name.endsWith("MerchantMainActivity")
                    || content.getChildCount() > 0);
        }
    }
}
