/*
 * Covers the reports screens, suggested products and the code scanner screen under Robolectric.
 * The report test first fills the local store by calling GetMyOrdersHelperPost once per status and
 * counting positive responses. It then picks a date range in the two picker dialogs, submits, and
 * checks each status card's count, the detail screen the card opens and the revenue. The other
 * tests drive the suggested-product dialog, and WebCyleLorActivity's handleResult with a link and
 * with plain text.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.ReportDetailsActivity;
import com.cylelor.mocehatstore.activities.ReportsActivity;
import com.cylelor.mocehatstore.activities.SuggestedProductActivity;
import com.cylelor.mocehatstore.activities.WebCyleLorActivity;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.webserviceHelpers.GetMyOrdersHelperPost;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.TimeZone;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Reports and their details, suggested products and the code scanner. */
public class ReportsTest extends AppTestBase {

    /** Picks the day daysFromToday away in the date picker opened by the given view. */
    private static void pickDate(ReportsActivity activity, int viewId, String tag, int daysFromToday) {
        // The click shows a DialogFragment, and idling commits that fragment transaction so
        // findFragmentByTag can find it.
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // The day is computed in UTC, e.g. -10 is ten days before today's UTC date.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // Calendar months start at 0, and updateDate takes the same 0-based month, so it is passed
        // through unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button hands the chosen date to the screen; idling lets it update before
        // the next step.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportCountsEachStatusAndEachCardListsItsOrders() throws Exception {
        signIn();
        // Loads every status tab's orders the way the tabs do: pending, confirmed, processing, complete, cancelled, delivered, dispatched.
        final int[] loaded = {0};
        WebServiceResponseListener listener = new WebServiceResponseListener() {
            public void preExecute() {}
            public void noConnectivity() {}
            public void positiveResponse() { loaded[0]++; }
            public void connectionFailed() {}
            public void unpublished() {}
            public void jsonParsingError() {}
        };
        // Same order as the tabs in the comment above, and as the seven tab flags passed to
        // callHTTP.
        int[] statuses = {20, 30, 40, 70, 80, 60, 50};
        for (int i = 0; i < statuses.length; i++) {
            // Exactly one flag is true per call, so each request is stored as that status's tab.
            boolean[] tab = new boolean[7];
            tab[i] = true;
            new GetMyOrdersHelperPost(listener, context).callHTTP("{\"StoreId\":\"1\",\"PasswordSalt\":\"salt-sehat-1\",\"OrderStatusId\":\""
                    + statuses[i] + "\",\"APIFor\":\"GetOrders\"}", false, false, tab[0], tab[1], tab[2], tab[3], tab[4], tab[5], tab[6]);
        }
        // Waits until all seven requests have answered positively.
        waitFor(() -> loaded[0] == 7);

        ReportsActivity activity = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        // The last 10 days hold every order of pharmacy 1 except the old archived 1009 and 1011.
        pickDate(activity, R.id.startDate_bg, "tag", -10);
        pickDate(activity, R.id.endDate_bg, "tag2", 1);
        activity.findViewById(R.id.submit_textview).performClick();

        int[] cards = {R.id.pendingLayout, R.id.confirmLayout, R.id.processingLayout, R.id.dispatchLayout, R.id.deliverLayout, R.id.completeLayout, R.id.cancelLayout};
        int[] counts = {R.id.Pending_text, R.id.Confirmed_text, R.id.Processing_text, R.id.dispatch_text, R.id.delivered_text, R.id.complete_text, R.id.cancelled_text};
        // Three orders are pending and each other status has one, all within the chosen range.
        int[] expected = {3, 1, 1, 1, 1, 1, 1};
        // Revenue is order 1008's total alone. %,d groups with the default locale's separator,
        // which becomes a dot when it is a comma, e.g. 125000 → "125,000" → "125.000".
        String revenue = String.format("%,d", server.order(1008).OrdeTotal).replace(",", ".");
        assertEquals(revenue, ((TextView) activity.findViewById(R.id.total_text)).getText().toString());
        for (int i = 0; i < cards.length; i++) {
            assertEquals(String.valueOf(expected[i]), ((TextView) activity.findViewById(counts[i])).getText().toString());
            activity.findViewById(cards[i]).performClick();
            // The intent the card click started opens the details screen.
            ReportDetailsActivity details = Robolectric.buildActivity(ReportDetailsActivity.class, nextStartedActivity()).setup().get();
            assertEquals(expected[i], ((ListView) details.findViewById(R.id.listview_order_report)).getAdapter().getCount());
            // the totals row counts the orders and, on the complete card, the completed ones
            assertEquals(String.valueOf(expected[i]), ((TextView) details.findViewById(R.id.totalOrderCount_TV)).getText().toString());
            // Only the complete card's totals row counts completed orders; every other card shows
            // "0".
            assertEquals(cards[i] == R.id.completeLayout ? String.valueOf(expected[i]) : "0", ((TextView) details.findViewById(R.id.totalCompleteCount_TV)).getText().toString());
            if (cards[i] == R.id.completeLayout) {
                ListView rows = details.findViewById(R.id.listview_order_report);
                // getView renders the first row, so its fields can be read without laying out the
                // list.
                View row = rows.getAdapter().getView(0, null, rows);
                assertEquals("1008", ((TextView) row.findViewById(R.id.orderCount_TV)).getText().toString());
                assertEquals("1", ((TextView) row.findViewById(R.id.complete_TV)).getText().toString());
                assertEquals(revenue, ((TextView) details.findViewById(R.id.totalRevenue_TV)).getText().toString());
            }
        }
    }

    @Test
    public void suggestedProductsAreListedAndAddedButNotWithoutAPrice() throws Exception {
        signIn();
        final SuggestedProductActivity activity = Robolectric.buildActivity(SuggestedProductActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        // The list fills asynchronously, and one product from the server is expected first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Masker Medis", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.search_text)).getText().toString());

        activity.findViewById(R.id.fab_add).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_medicine_name)).setText("Kapas Steril");
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        // Without a price the dialog only shows a toast and stays open, and nothing is stored, so
        // the local count is still 1.
        assertEquals(activity.getString(R.string.enterPrice), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, new MerchantMainActivity().getSuggestedProducts(context).size());

        ((EditText) dialog.findViewById(R.id.et_mrp)).setText("12000");
        // With a price, the product is added to the list at once and then sent to the server,
        // which the wait below checks.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals(2, list.getAdapter().getCount());
        waitFor(() -> server.pharmacy(1).Suggested.size() == 2);
        JsonObject added = server.pharmacy(1).Suggested.get(1);
        assertEquals("Kapas Steril", added.get("ProductName").getAsString());
        assertEquals(12000, added.get("Price").getAsDouble(), 0);
    }

    @Test
    public void scannedCodeOpensInACustomTabOrShowsItsTextAndTheCameraReturnsAfterAPause() throws Exception {
        ActivityController<WebCyleLorActivity> screen = Robolectric.buildActivity(WebCyleLorActivity.class).setup();
        WebCyleLorActivity activity = screen.get();
        // The scanner view is the first child placed in qrLayout.
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(R.id.qrLayout)).getChildAt(0);
        // back from a brief pause the scanner holds a camera again (its light can be turned on)
        screen.pause().resume();
        scanner.setFlash(true);
        waitFor(scanner::getFlash);
        // A link opens through ACTION_VIEW with the scanned URI, and the screen finishes.
        activity.handleResult(new Result("https://apotek.test/resep/1002", null, null, BarcodeFormat.QR_CODE));
        Intent tab = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse("https://apotek.test/resep/1002"), tab.getData());
        assertTrue(activity.isFinishing());

        // plain text, which no app opens, is shown
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(WebCyleLorActivity.class).setup().get();
        activity.handleResult(new Result("Paracetamol 500 mg", null, null, BarcodeFormat.QR_CODE));
        assertEquals("Paracetamol 500 mg", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
