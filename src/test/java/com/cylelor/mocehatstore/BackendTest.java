package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.fragments.PendingOrdersFragment;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.cylelor.mocehatstore.webserviceHelpers.GetMyOrdersHelperPost;
import com.cylelor.mocehatstore.webserviceHelpers.GetOrderDetailsHelperPost;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The webservice helpers against the stub backend, on the paths the screens take. */
public class BackendTest extends AppTestBase {
    private final MerchantMainActivity main = new MerchantMainActivity();

    /** Ids of one list as the fragments read it; flag indexes the status flags of getHomeScreenActivties/getArchivedActivties. */
    private Set<String> stored(int flag, boolean archived) {
        boolean[] f = new boolean[7];
        f[flag] = true;
        Set<String> ids = new TreeSet<>();
        for (UserActivityEntity order : archived
                ? main.getArchivedActivties(context, "1", null, f[0], f[1], f[2], f[3], f[4], f[5], f[6])
                : main.getHomeScreenActivties(context, "1", null, f[0], f[1], f[2], f[3], f[4], f[5], f[6]))
            ids.add(order.OrderId);
        return ids;
    }

    private static Set<String> ids(String... ids) {
        return new TreeSet<>(Arrays.asList(ids));
    }

    /** Sets done[0] when the helper reports its reply, as the fragments' and OrderDetailsActivity's listeners do. */
    private static WebServiceResponseListener listener(boolean[] done) {
        return new WebServiceResponseListener() {
            public void preExecute() {}
            public void noConnectivity() { done[0] = true; }
            public void positiveResponse() { done[0] = true; }
            public void connectionFailed() {}
            public void unpublished() {}
            public void jsonParsingError() {}
        };
    }

    /** The request body the tab fragments and OrderDetailsActivity build. */
    private static String request(LoginCredentials credentials, String apiFor, int orderStatusOrId) {
        OrderEntity entity = new OrderEntity();
        entity.StoreId = Integer.valueOf(credentials.getPharmacyId());
        entity.PasswordSalt = credentials.getPasswordSalt();
        entity.APIFor = apiFor;
        if (apiFor.equals("GetOrders")) entity.OrderStatusId = orderStatusOrId;
        else entity.OrderId = orderStatusOrId;
        return new Gson().toJson(entity);
    }

    @Test
    public void tabsStoreTheirOrdersAcknowledgeNewOnesAndThenFetchOnlyChanges() throws Exception {
        signIn();
        MyOrdersActivity home = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        // Each tab fetches its orders when it is shown.
        ViewPager tabs = (ViewPager) home.findViewById(R.id.viewpager);
        for (int i = 1; i < 7; i++) {
            tabs.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> server.order(1001).OrderStatusId == 20 && stored(6, false).size() == 1
                && stored(3, false).size() + stored(3, true).size() == 2 && stored(4, false).size() + stored(4, true).size() == 2);
        // pending (with the new order 1001), confirmed, processing, delivered, dispatched
        assertEquals(ids("1001", "1002", "1003"), stored(0, false));
        assertEquals(ids("1004"), stored(1, false));
        assertEquals(ids("1005"), stored(2, false));
        assertEquals(ids("1007"), stored(5, false));
        assertEquals(ids("1006"), stored(6, false));
        // complete and cancelled orders older than the archive age go to the archives
        assertTrue(stored(3, true).contains("1009"));
        assertTrue(stored(4, true).contains("1011"));

        // The next fetch sends the stored TimeStamp: 1002, unchanged on the server, is not sent again.
        main.deleteActivityFromLocalStorage(context, "1002");
        int fresh = server.addOrder(1, 102, 4, 1);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (fragment instanceof PendingOrdersFragment)
                ((PendingOrdersFragment) fragment).RefreshPendingOrderOnSwipe(home, false);
        waitFor(() -> stored(0, false).contains(String.valueOf(fresh)) && server.order(fresh).OrderStatusId == 20);
        assertFalse(stored(0, false).contains("1002"));
    }

    @Test
    public void orderDetailsReplyThatIsNoOrderIsReported() throws Exception {
        LoginCredentials credentials = signIn();
        // A plain-text page (here the server's 404) in place of the order's JSON.
        Constants.WEB_API_URL = server.baseUrl() + "old/";
        boolean[] reported = {false};
        new GetOrderDetailsHelperPost(listener(reported), context).callHTTP(request(credentials, "GetOrderItems", 1002));
        waitFor(() -> reported[0]);
    }

    @Test
    public void wrongPasswordSaltIsRefusedAndTheStatusChangeKeptUntilItIsSent() throws Exception {
        LoginCredentials credentials = signIn();
        boolean[] fetched = {false};
        new GetOrderDetailsHelperPost(listener(fetched), context).callHTTP(request(credentials, "GetOrderItems", 1002));
        waitFor(() -> fetched[0]);
        // The steps OrderDetailsActivity takes when the order is confirmed.
        ActivityEntity order = main.getOrderDetailsLocally(context, "1002");
        main.checkForStatusChange(context, order, context.getString(R.string.ConfirmspinnerStaus));
        main.addUpdateActivityDetailsDB(context, order, false);

        credentials.setPasswordSalt("stale-salt");
        main.PersistBackEndChanges(context, false);
        // The requests run one after another: when the order list's "false" is handled, so is the UpdateOrder reply.
        boolean[] listed = {false};
        new GetMyOrdersHelperPost(listener(listed), context)
                .callHTTP(request(credentials, "GetOrders", 20), false, false, true, false, false, false, false, false, false);
        waitFor(() -> listed[0]);
        assertEquals(ids(), stored(0, false));
        assertEquals(20, server.order(1002).OrderStatusId);
        MerchantDBHelper db = new MerchantDBHelper(context, null, null, 0);
        assertEquals(1, db.PersistActivityChangesToBackEnd(context).size());

        credentials.setPasswordSalt("salt-sehat-1");
        main.PersistBackEndChanges(context, false);
        waitFor(() -> server.order(1002).OrderStatusId == 30);
        waitFor(() -> db.PersistActivityChangesToBackEnd(context).isEmpty());
    }
}
