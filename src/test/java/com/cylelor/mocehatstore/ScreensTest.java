package com.cylelor.mocehatstore;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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
            if (activityInfo.name.endsWith("OrderDetailsActivity") || activityInfo.name.endsWith("ViewPrescription")) {
                intent.putExtra("SelectedOrder", "{\"OrderId\":\"1002\",\"StoreId\":\"1\",\"CustomerId\":\"101\"}");
                intent.putExtra("TabPosition", 0);
                intent.putExtra("TabPositionHomeScreen", 0);
            }
            Activity activity = Robolectric.buildActivity(Class.forName(activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            assertNotNull(activityInfo.name, activity.getWindow().getDecorView());
        }
    }
}
