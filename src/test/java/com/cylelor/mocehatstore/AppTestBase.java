package com.cylelor.mocehatstore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Starts a fresh stub backend for each test and points the app at it, as the start command does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        Constants.WEB_API_URL = Constants.SITE_URL = Constants.SITE_PROD = server.baseUrl();
        LoginCredentials.instance = null;
        context = RuntimeEnvironment.getApplication();
        // the details screen keeps its pager and tabs in static fields: none from an earlier test
        OrderDetailsActivity.orderDetailsViewPager = null;
        OrderDetailsActivity.orderDetailsTabLayout = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores pharmacy 1 of stubs/server/data.json as signed in and verified. */
    protected LoginCredentials signIn() {
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        credentials.setPharmacyId("1");
        credentials.setPasswordSalt("salt-sehat-1");
        credentials.setEmailId("sehat@apotek.test");
        credentials.setVerifiedUser(true);
        return credentials;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
