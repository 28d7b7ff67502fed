/*
 * Checks small display and storage behaviours of the order screens and of MerchantMainActivity's
 * helpers under Robolectric: status labels and cart colour dots in list rows, which empty-list
 * text each tab shows, and how an archived cancelled order opens. The time tests pin the default
 * time zone to Jakarta, a fixed UTC+7 with no daylight saving, so conversions give fixed strings,
 * and they restore the zone and locale in finally. The remaining tests check that a saved file
 * lands at the path returned, and that credentials survive a reset of their singleton.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.ArchivesActivity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.adapters.MyOrdersListAdapter;
import com.cylelor.mocehatstore.adapters.MyOrdersViewPagerAdapter;
import com.cylelor.mocehatstore.adapters.OrderCartListAdapter;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.OrderItems;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/** Plain slips: wrong labels, texts, tab index, preference keys and order times. */
public class SlipsTest extends AppTestBase {

    /**
     * The screens read their starting tab from the "TabPositionHomeScreen" extra.
     */
    private static <T extends Activity> T open(Class<T> screen, int tab) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("TabPositionHomeScreen", tab)).setup().get();
    }

    /** The page of tab i of a home or archives screen. */
    private static View page(Activity screen, int i) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
        // getItem returns the tab's fragment; its view is null until the fragment has been
        // created, which is why the archives test idles the looper after switching tabs.
        return ((MyOrdersViewPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static String emptyText(Activity screen, int tab) {
        View page = page(screen, tab);
        // The placeholder must be visible before its text counts as the empty message.
        assertEquals(View.VISIBLE, page.findViewById(R.id.noOrderlayout).getVisibility());
        return ((TextView) page.findViewById(R.id.no_order_TV)).getText().toString();
    }

    @Test
    public void dispatchedRowSaysDispatchedAndARecycledCartRowShowsItsColourDot() {
        signIn();
        Activity host = open(ArchivesActivity.class, 0);
        FrameLayout parent = new FrameLayout(host);
        UserActivityEntity dispatched = new UserActivityEntity();
        dispatched.OrderId = "1006";
        // Option7Value 1 gives the "Dispatched" status label.
        dispatched.Option7Value = 1;
        View row = new MyOrdersListAdapter(host, R.layout.my_orders_row_item, new ArrayList<>(Arrays.asList(dispatched)))
                .getView(0, null, parent);
        assertEquals("Dispatched", ((TextView) row.findViewById(R.id.tv_myOrder_status)).getText().toString());

        OrderItems uncoded = new OrderItems(), green = new OrderItems();
        green.ColorCode = "#4CAF50";
        // The first item has no ColorCode, so its dot is hidden.
        OrderCartListAdapter cart = new OrderCartListAdapter(host, R.layout.order_cart_row_item, Arrays.asList(uncoded, green));
        View first = cart.getView(0, null, parent);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_dotted).getVisibility());
        // The hidden-dot row is passed back as convertView for the coloured item: assertSame shows
        // it was reused, and the dot must be made visible again rather than keep the earlier
        // state.
        View reused = cart.getView(1, first, parent);
        assertSame(first, reused);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_dotted).getVisibility());
    }

    @Test
    public void emptyListsSayWhichListIsEmptyAndAnArchivedCancelledOrderOpensOnTheCancelledTab() throws Exception {
        // pharmacy 4 of the stub data has no orders
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        // Setting the id and salt directly signs in as pharmacy 4 without a sign-in request.
        credentials.setPharmacyId("4");
        credentials.setPasswordSalt("salt-kosong-4");
        // Tab 6 of the home screen is the cancelled list.
        assertEquals("No cancelled orders", emptyText(open(MyOrdersActivity.class, 6), 6));
        ArchivesActivity archives = open(ArchivesActivity.class, 0);
        assertEquals("No archived completed orders", emptyText(archives, 0));
        ((ViewPager) archives.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Runs the page switch and the pending loading of tab 1 so that its view and placeholder
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No archived cancelled orders", emptyText(archives, 1));

        UserActivityEntity cancelled = new UserActivityEntity();
        cancelled.OrderId = "1013";
        cancelled.StoreId = "4";
        cancelled.ActivityType = "OrderActivity";
        cancelled.Option5Value = 1;
        cancelled.RemoveOrder = true;
        // Stores a cancelled order of pharmacy 4 locally so that the cancelled archive tab lists
        // it.
        new MerchantMainActivity().addUpdateHomeScreenActivityDB(context, cancelled);
        ListView list = (ListView) page(open(ArchivesActivity.class, 1), 1).findViewById(R.id.lv_my_orders);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent details = nextStartedActivity();
        assertEquals("1013", new Gson().fromJson(details.getStringExtra("SelectedOrder"), UserActivityEntity.class).OrderId);
        // The details screen opens on tab 6 and is told it came from the archive.
        assertEquals(6, details.getIntExtra("TabPositionHomeScreen", -1));
        assertTrue(details.getBooleanExtra("isFromArchive", false));
    }

    @Test
    public void aSavedFileIsAtThePathReturned() throws Exception {
        // The bytes are written and the returned path is read back, so the path names the file
        // actually written.
        String path = new MerchantMainActivity().SaveImageGallery(null, "resep".getBytes(), "resep-1002.pdf", null);
        assertEquals("resep", new String(Files.readAllBytes(new File(path).toPath())));
    }

    @Test
    public void timesReadTheHourAs24AndAnOrderTimeKeepsItsZoneAndMonthOnEachSave() {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            MerchantMainActivity main = new MerchantMainActivity();
            // no language chosen yet: English
            main.updateResources(context);
            // the server's hour is 24-hour: 12:30 UTC is 7:30 PM in Jakarta
            assertEquals("17-Dec, 7:30 PM", main.getLocalTimeToShow("2026-12-17T12:30:00.000"));
            // 12:30 must come out 12 hours after 00:30; read as a 12-hour clock, "12" would equal
            // 00 and the two would match.
            assertEquals(main.parseUTCDateTomillisec("2026-12-17T00:30:00") + 12 * 3600000L, main.parseUTCDateTomillisec("2026-12-17T12:30:00"));
            // a time a few hours or days away is told by its own date and time (read in UTC)
            long hour = 3600000L, now = System.currentTimeMillis(), ago = now - 2 * hour;
            // For example, at 10:20 UTC on day D: ahead is 13:05 on day D (start of the hour plus
            // 3 h 5 min), and daysAgo is midnight of D minus 60 h plus 5 min, which is 12:05 on
            // D-3.
            long ahead = now - now % hour + 3 * hour + 300000, daysAgo = now - now % (24 * hour) - 60 * hour + 300000;
            SimpleDateFormat day = new SimpleDateFormat("d-M-yyyy,", Locale.ENGLISH), time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            time.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A date prefix appears only when two hours ago falls on a different UTC day than now.
            assertEquals((day.format(ago).equals(day.format(now)) ? "" : day.format(ago)) + time.format(ago), main.deltaTime(ago));
            // A future time is shown as its time alone.
            assertEquals(time.format(ahead), main.deltaTime(ahead));
            assertTrue(main.deltaTime(daysAgo).endsWith(", 12:05 PM"));
            ActivityEntity order = new ActivityEntity();
            order.OrderId = "1002";
            order.CreatedOn = "2026-12-17T05:27:00.000";
            main.addUpdateActivityDetailsDB(context, order, true);
            ActivityEntity stored = main.getOrderDetailsLocally(context, "1002");
            // 05:27 UTC plus 7 hours is 12:27 PM on the same day.
            assertEquals("17-Dec-2026, 12:27 PM", stored.CreatedOn);
            // a screen saves the order again with the shown time
            main.addUpdateActivityDetailsDB(context, stored, false);
            assertEquals("17-Dec-2026, 12:27 PM", main.getOrderDetailsLocally(context, "1002").CreatedOn);
            // in Bahasa the month is written and read back as "Des"
            main.saveLanguageToSharePref(context, "Bahasa-Indonesia");
            main.updateResources(context);
            order.CreatedOn = "2026-12-17T05:27:00.000";
            main.addUpdateActivityDetailsDB(context, order, true);
            main.addUpdateActivityDetailsDB(context, main.getOrderDetailsLocally(context, "1002"), false);
            // A save and a reload in Bahasa still give "Des", so the month is parsed with the same
            // language it was written in.
            assertEquals("17-Des-2026, 12:27 PM", main.getOrderDetailsLocally(context, "1002").CreatedOn);
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void gcmRegistrationIdAndNickNameAreReadBackAsStored() {
        LoginCredentials.getInstance(context).setGCMRegID("reg-42");
        LoginCredentials.getInstance(context).setNickName("Budi");
        // Dropping the singleton forces a reload, so the values must come from storage and not
        // from the cached instance.
        LoginCredentials.instance = null;
        assertEquals("reg-42", LoginCredentials.getInstance(context).getGCMRegID());
        assertEquals("Budi", LoginCredentials.getInstance(context).getNickName());
    }
}
