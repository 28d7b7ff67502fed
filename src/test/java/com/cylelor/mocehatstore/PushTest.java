/*
 * Drives push handling end to end under Robolectric. push builds the extras map, and deliver sends
 * them as the GCM RECEIVE broadcast, then runs BMNotificationIntentService on every service start
 * the receiver recorded, idling the main looper before and after. The tests then read back
 * notifications by id, the locally stored order tabs through tab, the fake server's order state,
 * scheduled alarms and the signed-in credentials. Several static screen-visibility flags live
 * across tests, so closedScreens clears them before each test runs.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatFragment1;
import com.cylelor.mocehatstore.ChatFiles.ChatMessagesActivity;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.activities.TwitterLoginActivity;
import com.cylelor.mocehatstore.fragments.PendingOrdersFragment;
import com.cylelor.mocehatstore.gcm.BMNotificationIntentService;
import com.cylelor.mocehatstore.gcm.UninstallIntentReceiver;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pushes as GCM delivers them (GcmBroadcastReceiver, then BMNotificationIntentService), and the other receivers. */
public class PushTest extends AppTestBase {
    /**
     * Constructed with new rather than through Robolectric, so no lifecycle runs; the tests only
     * call its database, sync and connectivity helpers with the test context.
     */
    MerchantMainActivity main = new MerchantMainActivity();

    /**
     * Runs before every test; the chained assignments set each listed flag to false, so no order,
     * chat or pending screen counts as visible unless the test itself opens one.
     */
    @Before
    public void closedScreens() {
        // Screens left open by earlier tests keep these static flags up.
        ChatMessagesActivity.ChatStatus = ChatFragment1.ChatStatus = OrderDetailsActivity.isScreenVisible = false;
        PendingOrdersFragment.isScreenVisible = PendingOrdersFragment.isPendingVisible = false;
    }

    /** Push extras for pharmacy 1: TypeofApp, EmailId and the given keys and values. */
    static Map<String, String> push(String... keysAndValues) {
        // Insertion order is kept, so the intent gets the extras in the order given; a later put
        // with the same key overwrites, which is how a test can swap EmailId after building the
        // map.
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("TypeofApp", "MCMerchant");
        extras.put("EmailId", "sehat@apotek.test");
        // The bound i + 1 < length stops at the last full pair, so push("A", "1", "B") adds only
        // A=1 and drops the unpaired B.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            extras.put(keysAndValues[i], keysAndValues[i + 1]);
        return extras;
    }

    /** The RECEIVE broadcast GCM sends, then the service run on each intent the receiver started with the push. */
    static void deliver(Context context, Map<String, String> extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> e : extras.entrySet())
            intent.putExtra(e.getKey(), e.getValue());
        // The broadcast reaches whatever receivers are registered for the RECEIVE action, just as
        // a real GCM delivery would.
        context.sendBroadcast(intent);
        // Broadcasts are dispatched on the main looper, so it must be idled before the receiver
        // has run and recorded its service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Each call pops one recorded start and returns null once none are left. Because the loop
        // polls again after every run, a start made while handling an intent is also processed.
        while ((started = shadowOf((Application) context).getNextStartedService()) != null)
            Robolectric.buildIntentService(BMNotificationIntentService.class, started).create().handleIntent();
        // A second idle runs whatever the service posted back to the main thread, such as
        // snackbars and list updates, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Order ids of one home tab as stored locally (flags as getHomeScreenActivties takes them). */
    List<String> tab(boolean pending, boolean cancelled) {
        List<String> ids = new ArrayList<>();
        // Pharmacy "1" with null as the fourth argument. Only the first and fifth booleans vary:
        // tab(true, false) reads the pending list and tab(false, true) the cancelled one, as the
        // status test relies on.
        for (UserActivityEntity order : main.getHomeScreenActivties(context, "1", null, pending, false, false, false, cancelled, false, false))
            ids.add(order.OrderId);
        return ids;
    }

    /** Opens the home screen (Pending tab) and waits until its orders are stored. */
    MyOrdersActivity openHome() throws Exception {
        MyOrdersActivity home = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        // Order 1002 showing up in the pending tab is the sign that the home screen's load has
        // reached the local store.
        waitFor(() -> tab(true, false).contains("1002"));
        return home;
    }

    @Test
    public void newOrderIsAcknowledgedNotifiedShownAndReminded() throws Exception {
        signIn();
        openHome();
        int orderId = server.addOrder(1, 101, 1, 2);
        // server.lastPush() replays the push the fake server produced for the new order. It is
        // delivered a second time below to check that a duplicate adds nothing.
        deliver(context, server.lastPush());
        // GCM may deliver a push twice: it stays one unread notification
        deliver(context, server.lastPush());

        // Id 12 is the notification these tests expect for order and customer-message pushes; the
        // admin chat uses 11, unpublishing uses 15 and the reminder uses 0.
        assertNotNull(shadowOf(notifications()).getNotification(12));
        TextView snackbar = PendingOrdersFragment.pendingOrdersFragment.getView().findViewById(R.id.snackbar_text);
        assertEquals(context.getString(R.string.orderReceived), snackbar.getText().toString());
        // The server seeing status 20, the pending code, is the acknowledgement the test name
        // refers to.
        waitFor(() -> server.order(orderId).OrderStatusId == 20);

        // The first unread notification sets the 15-minute reminder; each firing tells of the unattended order
        // and keeps the alarm while the order stays unread. Once it is read, the next firing ends the alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 15 minutes × 60 × 1000 = 900000 ms repeat interval.
        assertEquals(900000, alarm.interval);
        // fireAlarm sends the alarm's pending intent; idling runs the receiver it reaches.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have (1) unattended order",
                shadowOf(shadowOf(notifications()).getNotification(0)).getContentText().toString());
        // The order is still unread here, so the alarm stays scheduled.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Deleting the order's stored notifications is what marks it read for the next firing.
        main.deleteNotificationsFromDB(context, String.valueOf(orderId));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aPushStartsTheServiceOnceWithItsExtras() {
        // Only TypeofApp is set, since this test checks just the hand-off from receiver to
        // service.
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("TypeofApp", "MCMerchant"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MCMerchant", shadowOf((Application) context).getNextStartedService().getStringExtra("TypeofApp"));
        // A second poll returning null shows the receiver started the service exactly once.
        assertNull(shadowOf((Application) context).getNextStartedService());
    }

    @Test
    public void newOrderIsAcknowledgedAndNotifiedWhenTheSystemWithholdsTheDeviceId() throws Exception {
        // Android 10 and later refuse the device id to apps without privileged phone access.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        signIn();
        int orderId = server.addOrder(1, 101, 1, 2);
        deliver(context, server.lastPush());
        assertNotNull(shadowOf(notifications()).getNotification(12));
        waitFor(() -> server.order(orderId).OrderStatusId == 20);
        // A local change flagged with IsActivityPersistanceRequired must be queued for sync even
        // when no device id could be read.
        ActivityEntity changed = new ActivityEntity();
        changed.OrderId = String.valueOf(orderId);
        changed.IsActivityPersistanceRequired = true;
        main.addUpdateActivityDetailsDB(context, changed, false);
        // One entry means the flagged change, and nothing else, is what
        // PersistActivityChangesToBackEnd collects for the server.
        assertEquals(1, new MerchantDBHelper(context, null, null, 0).PersistActivityChangesToBackEnd(context).size());
    }

    @Test
    public void statusPushMovesTheOrderBetweenTabs() throws Exception {
        signIn();
        openHome();
        // Status 80 moves 1002 from the pending tab to the cancelled tab, and the push with 20
        // below moves it back.
        deliver(context, push("APIFor", "Order", "OrderId", "1002", "OrderStatusToId", "80", "MessageBody", "Order #1002 was cancelled"));
        assertFalse(tab(true, false).contains("1002"));
        assertTrue(tab(false, true).contains("1002"));
        deliver(context, push("APIFor", "Order", "OrderId", "1002", "OrderStatusToId", "20", "MessageBody", "Order #1002 is pending"));
        assertTrue(tab(true, false).contains("1002"));
        assertFalse(tab(false, true).contains("1002"));
    }

    @Test
    public void customerMessageBadgesTheChatTabOrShowsInTheOpenChat() throws Exception {
        signIn();
        // SelectedOrder carries the order as JSON, and TabPosition 0 opens on the first (details)
        // tab.
        Intent intent = new Intent(context, OrderDetailsActivity.class)
                .putExtra("SelectedOrder", "{\"OrderId\":\"1002\",\"StoreId\":\"1\",\"CustomerId\":\"101\"}")
                .putExtra("TabPosition", 0);
        Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        // The tab layout is a static field set once the screen has built its tabs, so the test
        // waits for it.
        waitFor(() -> OrderDetailsActivity.orderDetailsTabLayout != null);

        deliver(context, server.addCustomerMessage(1002, "Apakah obatnya ada?", null));
        assertNotNull(shadowOf(notifications()).getNotification(12));
        // Tab index 1 is the chat tab; with the chat not showing, the message raises its badge to
        // 1 as well as notifying.
        View chatTab = OrderDetailsActivity.orderDetailsTabLayout.getTabAt(1).getCustomView();
        assertEquals(View.VISIBLE, chatTab.findViewById(R.id.badgeCotainer).getVisibility());
        assertEquals("1", ((TextView) chatTab.findViewById(R.id.badge)).getText().toString());

        // Cleared so that the null check below can only fail on a notification raised by the
        // second message.
        notifications().cancelAll();
        // Switching to the chat tab makes ChatFragment1 the current chat, which is what lets the
        // next message go into the open list.
        OrderDetailsActivity.orderDetailsViewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chat = ChatFragment1.currentChatActivity.getView().findViewById(R.id.chat_recycler);
        int shown = chat.getAdapter().getItemCount();
        deliver(context, server.addCustomerMessage(1002, "Terima kasih", null));
        assertEquals(shown + 1, chat.getAdapter().getItemCount());
        assertNull(shadowOf(notifications()).getNotification(12));
        // Both messages are stored locally, whether they were shown in the chat or only notified.
        assertEquals(2, main.getActivityMessages(context, "1002").size());
    }

    @Test
    public void adminMessageAndActiveStatusAreStoredAndOtherPharmaciesPushesIgnored() throws Exception {
        LoginCredentials credentials = signIn();
        // An admin chat push for pharmacy 1; its message is stored under id "1" and raises
        // notification 11.
        deliver(context, push("APIFor", "AdminChatWithPharma", "Id", "70", "MessageType", "Message", "MessageBody", "Halo", "SenderId", "0"));
        assertEquals("Halo", main.getAdminChatActivityMessages(context, "1").get(0).MessageBody);
        assertNotNull(shadowOf(notifications()).getNotification(11));

        deliver(context, push("APIFor", "ActiveStatus", "IsActive", "false"));
        assertFalse(credentials.isActive());
        Map<String, String> other = push("APIFor", "ActiveStatus", "IsActive", "true");
        // Replaces the default EmailId after push has built the map, so this push targets another
        // pharmacy and must leave pharmacy 1 inactive.
        other.put("EmailId", "tutup@apotek.test");
        deliver(context, other);
        assertFalse(credentials.isActive());
        deliver(context, push("APIFor", "ActiveStatus", "IsActive", "true"));
        assertTrue(credentials.isActive());
    }

    @Test
    public void versionPushPromptsForUpdateAndUnpublishPushSignsOut() throws Exception {
        LoginCredentials credentials = signIn();
        // The update prompt is only looked for once the home screen opens afterwards.
        deliver(context, push("APIFor", "VersionControl"));
        openHome();
        boolean prompted = false;
        // Every dialog shown so far is scanned, because other dialogs may also be open; only a
        // showing AlertDialog with the update message counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            prompted |= dialog instanceof AlertDialog && dialog.isShowing()
                    && context.getString(R.string.versionUpdateMessage).equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        assertTrue(prompted);

        deliver(context, push("APIFor", "UnPublish"));
        // Unpublishing notifies (id 15), clears the pharmacy id to empty and deletes the McPharDB
        // database file.
        assertNotNull(shadowOf(notifications()).getNotification(15));
        assertEquals("", credentials.getPharmacyId());
        assertFalse(context.getDatabasePath("McPharDB").exists());
        Intent login;
        // Other screens may have been started first, so started activities are skipped until the
        // login screen comes up.
        do {
            login = nextStartedActivity();
        } while (!login.getComponent().getClassName().equals(TwitterLoginActivity.class.getName()));
    }

    @Test
    public void orderChangedOfflineReachesTheServerWhenTheNetworkReturns() throws Exception {
        signIn();
        openHome();
        ActivityEntity order = main.getOrderDetailsLocally(context, "1002");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no networks and no active network info, isInternetConnected reports offline and the
        // sync attempt cannot reach the server.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Confirmed as the order screens do it: status change, local save, then a sync attempt.
        main.checkForStatusChange(context, order, context.getString(R.string.ConfirmspinnerStaus));
        main.addUpdateActivityDetailsDB(context, order, false);
        main.PersistBackEndChanges(context, false);
        assertFalse(main.isInternetConnected(context));
        // The server still holds 20 (pending), because the confirmation was only saved locally.
        assertEquals(20, server.order(1002).OrderStatusId);

        // A connected Wi-Fi network plus the CONNECTIVITY_ACTION broadcast triggers the pending
        // sync, and the server then reaches 30 (confirmed).
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.order(1002).OrderStatusId == 30);
    }

    @Test
    public void syncSendsEachOrderItsOwnDeliveryFeeAndKeepsAServiceFeeEditedHere() {
        signIn();
        ActivityEntity edited = new ActivityEntity(), noFee = new ActivityEntity();
        edited.OrderId = "1002";
        edited.ServiceCharge = "0";
        // Passing true stores the order as fetched from the server, per the comment below, here
        // with a service fee of 0.
        main.addUpdateActivityDetailsDB(context, edited, true);
        edited.ServiceCharge = "3000";
        edited.DeliveryFee = "15000";
        edited.IsActivityPersistanceRequired = noFee.IsActivityPersistanceRequired = true;
        // Passing false saves it as a local edit, with the new fees, flagged for sync.
        main.addUpdateActivityDetailsDB(context, edited, false);
        noFee.OrderId = "1003";
        // Order 1003 is flagged without any DeliveryFee, so its synced fee must come out as 0
        // rather than borrow 1002's 15000.
        main.addUpdateActivityDetailsDB(context, noFee, false);
        List<OrderEntity> sent = new MerchantDBHelper(context, null, null, 0).PersistActivityChangesToBackEnd(context);
        // The test expects the collected changes in order, 1002 first and 1003 second.
        assertEquals(15000, sent.get(0).DeliveryFee, 0);
        assertEquals(0, sent.get(1).DeliveryFee, 0);
        // the order fetched again from the server, which still has the old service fee
        edited.ServiceCharge = "0";
        main.addUpdateActivityDetailsDB(context, edited, true);
        // The fetch carrying "0" must not overwrite the locally edited "3000".
        assertEquals("3000", main.getOrderDetailsLocally(context, "1002").ServiceCharge);
    }

    @Test
    public void uninstallClearsOnlyThisAppsCredentials() {
        // Robolectric drops the <data> of manifest filters, so the receiver is handed the broadcast directly.
        LoginCredentials credentials = signIn();
        // A package restart naming only another app must leave pharmacy 1 signed in.
        Intent other = new Intent("android.intent.action.QUERY_PACKAGE_RESTART", Uri.parse("package:com.other"))
                .putExtra(Intent.EXTRA_PACKAGES, new String[]{"com.other"});
        // The receiver is called directly, on the test thread.
        new UninstallIntentReceiver().onReceive(context, other);
        assertEquals("1", credentials.getPharmacyId());
        // Copies the intent, then sets this app's package as both the data and the only
        // EXTRA_PACKAGES entry, which clears the pharmacy id to empty.
        new UninstallIntentReceiver().onReceive(context, new Intent(other).setData(Uri.parse("package:com.cylelor"))
                .putExtra(Intent.EXTRA_PACKAGES, new String[]{"com.cylelor"}));
        assertEquals("", credentials.getPharmacyId());
    }
}
