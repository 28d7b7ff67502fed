/*
 * Exercises MyOrdersActivity, its seven status tabs, and the screens it leads to, using
 * Robolectric and the stub backend that AppTestBase starts for each test. The helpers reach
 * through the view pager's adapter to each tab fragment's ListView and read the order ids of its
 * rows in sorted order. They also simulate long presses, the pull-to-refresh gesture, and dialog
 * confirmations. Most tests poll with waitFor until background fetches fill a list or the server
 * shows a new status, then compare lists with the ids the stub data gives each tab. Others cover
 * search, archiving and unarchiving, a direct database check, and the drawer's navigation.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatMessagesActivity;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.ArchivesActivity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.activities.RegistrationActivity;
import com.cylelor.mocehatstore.activities.ReportsActivity;
import com.cylelor.mocehatstore.activities.SettingActivity;
import com.cylelor.mocehatstore.activities.SuggestedProductActivity;
import com.cylelor.mocehatstore.activities.TwitterLoginActivity;
import com.cylelor.mocehatstore.activities.WebCyleLorActivity;
import com.cylelor.mocehatstore.adapters.MyOrdersViewPagerAdapter;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home screen against the stub server, pharmacy 1 signed in. */
public class HomeScreenTest extends AppTestBase {

    /** Opens the home screen on a tab, as the screens returning to it do. */
    private MyOrdersActivity open(int tab) {
        // The "TabPositionHomeScreen" extra picks the page the pager shows after setup.
        return Robolectric.buildActivity(MyOrdersActivity.class,
                new Intent(context, MyOrdersActivity.class).putExtra("TabPositionHomeScreen", tab)).setup().get();
    }

    private static ListView list(FragmentActivity activity, int tab) {
        // The fragment's view is null until the pager has created that page, which is why callers
        // poll instead of reading once.
        View page = ((MyOrdersViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(tab).getView();
        // Null when the page has no view yet; ids reads a null list as empty.
        return page == null ? null : (ListView) page.findViewById(R.id.lv_my_orders);
    }

    /** Order ids of the list's rows, sorted; the footer is left out. */
    private static List<String> ids(ListView list) {
        // The guards let waitFor call this before the list or its adapter exists and simply get an
        // empty list.
        List<String> ids = new ArrayList<>();
        // Only UserActivityEntity items are counted, which leaves out the footer row.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof UserActivityEntity)
                ids.add(((UserActivityEntity) list.getAdapter().getItem(i)).OrderId);
        // Sorted so the assertions do not depend on the adapter's row order.
        Collections.sort(ids);
        return ids;
    }

    /**
     * Calls the long-click listener directly, with a null view and id 0, for each row whose
     * OrderId matches. An id with no row does nothing. The list must already have a long-click
     * listener.
     */
    private static void longPress(ListView list, String orderId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof UserActivityEntity && orderId.equals(((UserActivityEntity) list.getAdapter().getItem(i)).OrderId))
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
    }

    /** Pulls the home screen's list down, as a person does to refresh. */
    private static void refresh(MyOrdersActivity activity) throws Exception {
        // SwipeRefreshLayout offers no getter for its refresh listener, so reflection reads the
        // private mListener field and calls onRefresh as the gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    /** Long-presses the list's last row, the archive footer; false when no listener takes it. */
    private static boolean longPressFooter(ListView list) {
        AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
        // The footer is taken to be the adapter's last item. The result is false when there is no
        // listener or the listener does not consume the press.
        return listener != null && listener.onItemLongClick(list, null, list.getAdapter().getCount() - 1, 0);
    }

    /**
     * Presses the positive button of the latest AlertDialog.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabListsTheOrdersOfItsStatus() throws Exception {
        signIn();
        // Sorted ids per tab, index 0 to 6. Tabs 5 and 6 show one order each, because 1009 and
        // 1011 are already in the archives, as the archiving test below shows.
        String[][] expected = {{"1001", "1002", "1003"}, {"1004"}, {"1005"}, {"1006"}, {"1007"}, {"1008"}, {"1010"}};
        for (int tab = 0; tab < 7; tab++) {
            // A fresh activity per tab, each opened straight on that tab.
            final MyOrdersActivity activity = open(tab);
            // A final copy of the loop index for the lambda.
            final int page = tab;
            // Waits for the first rows to arrive, then compares the whole list.
            waitFor(() -> !ids(list(activity, page)).isEmpty());
            assertEquals(Arrays.asList(expected[tab]), ids(list(activity, tab)));
            assertEquals(page, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }

    @Test
    public void newOrdersAreAcknowledgedAndListedOnRefresh() throws Exception {
        signIn();
        final MyOrdersActivity activity = open(0);
        // Loading the pending tab makes the server show the new order 1001 at status 20.
        waitFor(() -> server.order(1001).OrderStatusId == 20);
        // An order added after the first load; the refresh must both list it and bring it to
        // status 20 on the server.
        final int id = server.addOrder(1, 101, 1, 2);
        refresh(activity);
        waitFor(() -> server.order(id).OrderStatusId == 20 && ids(list(activity, 0)).contains(String.valueOf(id)));
    }

    @Test
    public void longPressStatusChangeMovesTheOrderLocallyAndOnTheServer() throws Exception {
        signIn();
        final MyOrdersActivity activity = open(0);
        waitFor(() -> ids(list(activity, 0)).size() == 3);
        longPress(list(activity, 0), "1002");
        // The long press opens a dialog of status choices; confirmLayout picks one and
        // bottom_sheet_update applies it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirmLayout).performClick();
        dialog.findViewById(R.id.bottom_sheet_update).performClick();
        // The local move is immediate, before any server reply: the row leaves tab 0 and shows in
        // tab 1.
        assertEquals(Arrays.asList("1001", "1003"), ids(list(activity, 0)));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        assertEquals(Arrays.asList("1002"), ids(list(activity, 1)));
        // The server update is asynchronous, so the test polls for status 30.
        waitFor(() -> server.order(1002).OrderStatusId == 30);

        // the Confirmed and Processing tabs can move an order back to Pending
        longPress(list(activity, 1), "1002");
        dialog = ShadowDialog.getLatestDialog();
        // Picking pendingLayout from tab 1 moves the order back, which the server shows as status
        // 20.
        dialog.findViewById(R.id.pendingLayout).performClick();
        dialog.findViewById(R.id.bottom_sheet_update).performClick();
        assertFalse(ids(list(activity, 1)).contains("1002"));
        waitFor(() -> server.order(1002).OrderStatusId == 20);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // Tab 2's list fills only once the page is shown, hence the poll.
        waitFor(() -> ids(list(activity, 2)).contains("1005"));
        longPress(list(activity, 2), "1005");
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pendingLayout).performClick();
        dialog.findViewById(R.id.bottom_sheet_update).performClick();
        waitFor(() -> server.order(1005).OrderStatusId == 20);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        // Both orders moved back now sit in tab 0 with the original pending ones.
        assertEquals(Arrays.asList("1001", "1002", "1003", "1005"), ids(list(activity, 0)));
    }

    @Test
    public void aRowOpensTheOrderDetails() throws Exception {
        signIn();
        final MyOrdersActivity activity = open(1);
        waitFor(() -> !ids(list(activity, 1)).isEmpty());
        // Row 0 starts OrderDetailsActivity with the order as JSON in "SelectedOrder", where
        // OrderId is a quoted string.
        list(activity, 1).performItemClick(null, 0, 0);
        Intent intent = nextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("SelectedOrder").contains("\"OrderId\":\"1004\""));
    }

    @Test
    public void searchFindsAnOrderByPhoneAndSaysWhenNothingMatches() throws Exception {
        signIn();
        final MyOrdersActivity activity = open(0);
        waitFor(() -> ids(list(activity, 0)).size() == 3);
        // The SearchView is the action view of the toolbar menu's search item.
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        View results = activity.findViewById(R.id.searchContainer);

        // Submitting the query shows the matches in a separate container rather than in the tab's
        // list; this number matches only order 1003.
        search.setQuery("081300000103", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(Arrays.asList("1003"), ids((ListView) results.findViewById(R.id.lv_my_orders)));

        // With no match, the container's message ends with the query in single quotes.
        search.setQuery("0899", true);
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = results.findViewById(R.id.no_order_TV);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString().endsWith("'0899'"));

        // Clearing the query, even without submitting, hides the container.
        search.setQuery("", false);
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void oldOrdersAreArchivedAndOrdersCanBeArchivedAndUnarchived() throws Exception {
        signIn();
        // The cancelled tab's activity is kept open for the last steps of the test.
        final MyOrdersActivity cancelled = open(6);
        waitFor(() -> !ids(list(cancelled, 6)).isEmpty());
        final MyOrdersActivity activity = open(5);
        waitFor(() -> !ids(list(activity, 5)).isEmpty());
        ListView completed = list(activity, 5);
        assertEquals(Arrays.asList("1008"), ids(completed));
        // The footer ends with the archived count in parentheses: 1 before 1008 is archived and 2
        // after.
        TextView footer = activity.findViewById(R.id.footer_1);
        assertTrue(footer.getText().toString().endsWith("(1)"));

        longPress(completed, "1008");
        // Confirming the long-press dialog archives the order and takes its row off the list at
        // once.
        confirm();
        assertEquals(Collections.emptyList(), ids(list(activity, 5)));
        assertTrue(footer.getText().toString().endsWith("(2)"));
        // with only the footer left, a long press on it archives nothing
        assertFalse(longPressFooter(completed));

        // With no order rows left, position 0 is the footer, and clicking it opens
        // ArchivesActivity.
        completed.performItemClick(footer, 0, 0);
        Intent intent = nextStartedActivity();
        assertEquals(ArchivesActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the archives screen gets the same extras.
        ArchivesActivity archives = Robolectric.buildActivity(ArchivesActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The archives' first tab holds the order archived here and the one archived earlier.
        assertEquals(Arrays.asList("1008", "1009"), ids(list(archives, 0)));
        longPress(list(archives, 0), "1009");
        // Confirming a long press in the archives unarchives the order.
        confirm();
        assertEquals(Arrays.asList("1008"), ids(list(archives, 0)));
        ((ViewPager) archives.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // The archives' second tab holds the cancelled order 1011.
        assertEquals(Arrays.asList("1011"), ids(list(archives, 1)));

        // A new home screen rebuilds tab 5 from storage: 1009 is back and 1008 stays out.
        final MyOrdersActivity again = open(5);
        waitFor(() -> !ids(list(again, 5)).isEmpty());
        assertEquals(Arrays.asList("1009"), ids(list(again, 5)));
        // a refresh keeps both choices: 1008 stays archived and 1009 stays listed
        final String fresh = String.valueOf(server.addOrder(1, 101, 1, 1));
        // Status 70 puts the new order in tab 5. The refresh must add it without listing 1008
        // again or dropping 1009.
        server.setOrderStatus(Integer.parseInt(fresh), 70);
        refresh(again);
        waitFor(() -> ids(list(again, 5)).contains(fresh));
        assertEquals(Arrays.asList("1009", fresh), ids(list(again, 5)));

        // the same for the last current cancelled order
        longPress(list(cancelled, 6), "1010");
        confirm();
        assertEquals(Collections.emptyList(), ids(list(cancelled, 6)));
        // Only the footer is left, so a long press on it archives nothing.
        assertFalse(longPressFooter(list(cancelled, 6)));
    }

    @Test
    public void aStoredOrderIsArchivedByItsStatusColumnAndRemovedFromTheHomeList() {
        signIn();
        MerchantMainActivity main = new MerchantMainActivity();
        UserActivityEntity complete = new UserActivityEntity();
        complete.OrderId = "1008";
        complete.StoreId = "1";
        complete.ActivityType = "OrderActivity";
        complete.Option4Value = 1;
        // A row stored directly, with no server fetch involved.
        main.addUpdateHomeScreenActivityDB(context, complete);
        // Marks the stored row as archived in the database.
        main.updateOrderActiveStatusDb(context, "1008", 4, true);
        // The query with only the fourth status flag set returns the row just archived.
        assertEquals("1008", main.getArchivedActivties(context, "1", null, false, false, false, true, false, false, false).get(0).OrderId);
        // Deleting the row from the home table also takes it out of the archived query.
        new MerchantDBHelper(context, null, null, 0).removeActivityFromHomeScreen("1008");
        assertTrue(main.getArchivedActivties(context, "1", null, false, false, false, true, false, false, false).isEmpty());
    }

    @Test
    public void eachDrawerRowOpensItsScreen() throws Exception {
        LoginCredentials credentials = signIn();
        MyOrdersActivity activity = open(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = activity.findViewById(R.id.drawerList);
        drawer.getOnItemClickListener().onItemClick(drawer, null, 0, 0);
        // Drawer row 0 switches the pager back to tab 0 instead of starting a screen.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // Drawer rows 1 to 8, in order.
        List<Class<? extends Activity>> screens = Arrays.asList(RegistrationActivity.class, ReportsActivity.class,
                ArchivesActivity.class, ChatMessagesActivity.class, SuggestedProductActivity.class,
                WebCyleLorActivity.class, SettingActivity.class, TwitterLoginActivity.class);
        while (nextStartedActivity() != null) ;
        // The started-intent queue was emptied just above, so each row's intent is the next one
        // taken.
        for (int row = 1; row <= 8; row++) {
            drawer.getOnItemClickListener().onItemClick(drawer, null, row, row);
            Intent intent = nextStartedActivity();
            assertEquals(screens.get(row - 1).getName(), intent.getComponent().getClassName());
            // The registration screen is opened for a profile update.
            if (row == 1)
                assertTrue(intent.getBooleanExtra("IsUpdateProfile", false));
        }
        // One of the rows clears the stored pharmacy id, which the credentials object from signIn
        // then reads as empty.
        assertEquals("", credentials.getPharmacyId());
    }
}
