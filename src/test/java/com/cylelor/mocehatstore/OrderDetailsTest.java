/*
 * Exercises the order details screen and the prescription view against the stub server. It covers
 * opening an order from the home screen, editing the cart and charges, changing status, sending
 * chat messages and storing details in the local database. openOrder clicks an order row on a home
 * tab, builds OrderDetailsActivity from the resulting intent and keeps its controller in
 * detailsController, so a later step can drive the lifecycle. Totals are compared as the screens
 * format them, with a dot grouping thousands, so 11000 shows as "11.000". Stub records are read
 * only after back is pressed, because cart edits reach the server then.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.ChatFiles.ChatFragment1;
import com.cylelor.mocehatstore.Models.SearchMedicineEntity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.OrderDetailsActivity;
import com.cylelor.mocehatstore.activities.ViewPrescription;
import com.cylelor.mocehatstore.fragments.OrderDetailsFragment;
import com.cylelor.mocehatstore.utils.ActivityEntity;
import com.cylelor.mocehatstore.utils.ChatMessageEntity;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The order details screen (OrderDetailsActivity: OrderDetailsFragment and ChatFragment1) against the stub server. */
public class OrderDetailsTest extends AppTestBase {
    /**
     * Set by each openOrder call; only the lifecycle test reads it, to pause, stop and destroy the
     * screen it opened.
     */
    private ActivityController<OrderDetailsActivity> detailsController;

    @Test
    public void openedOrderShowsItsFetchedItemsAndTotals() throws Exception {
        signIn();
        OrderDetailsFragment fragment = fragment(openOrder(0, "1002"));
        View view = fragment.getView();
        assertEquals("Amoxicillin 500 mg", cartRowName(view, 0));
        // the doctor comes only with GetOrderItems' reply
        assertEquals("dr. Hendra", text(view, R.id.tv_myOrder_doctName));
        assertEquals("11.000", fragment.subTotalPriceValueTextV.getText().toString());
        assertEquals("10.000", fragment.miniOrderChargePriceValueTextV.getText().toString());
        assertEquals("21.000", fragment.totalPriceValueTextV.getText().toString());
    }

    @Test
    public void productSearchEditAndDeliveryFeeChangeTheTotalAndBackPushesTheOrder() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrder(0, "1002");
        OrderDetailsFragment fragment = fragment(details);
        fragment.getView().findViewById(R.id.btn_additems).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView found = (ListView) dialog.findViewById(R.id.search_list_view);

        // An unmatched search still fills the list: row 0 carries the not-found message and row 1
        // the typed text itself, so it can be added by name.
        List<SearchMedicineEntity> nothing = search(dialog, "zzz");
        assertEquals("No medicine found with name 'zzz'", nothing.get(0).Name);
        assertEquals("zzz", nothing.get(1).Name);

        assertEquals("1", search(dialog, "Paracet").get(0).ProductId);
        // A real row view from the adapter is passed so the click handler gets what a tap would
        // give it.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // GetMedicineDescription filled the price
        assertEquals("5000", text(dialog, R.id.et_mrp));
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Paracetamol 500 mg", cartRowName(fragment.getView(), 1));
        assertEquals("26.000", fragment.totalPriceValueTextV.getText().toString());

        ((ListView) fragment.getView().findViewById(R.id.listview_orderno_medlist)).performItemClick(null, 1, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_quantity)).setText("2");
        edit.findViewById(R.id.dialogButtonOK).performClick();
        // 2 x 12000 - 1000 + 5000 + delivery 10000
        assertEquals("38.000", fragment.totalPriceValueTextV.getText().toString());

        fragment.addChargeLayout.performClick();
        Dialog fee = ShadowDialog.getLatestDialog();
        ((EditText) fee.findViewById(R.id.et_packingCharge)).setText("15000");
        fee.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("43.000", fragment.totalPriceValueTextV.getText().toString());

        // Back sends the edited order; the stub then holds both lines, the new fee, the new total
        // and the raised quantity.
        details.onBackPressed();
        waitFor(() -> server.order(1002).OrderItems.size() == 2);
        assertEquals(15000, server.order(1002).DeliveryFee);
        assertEquals(43000, server.order(1002).OrdeTotal);
        assertEquals(2, server.order(1002).OrderItems.get(0).getAsJsonObject().get("Quantity").getAsInt());
        // After saving, the app returns to the home screen on tab 0.
        waitForHomeTab(details, 0);
    }

    @Test
    public void anEditedLineTakesThePickedProductAndATypedNameIsAddedWithoutAPick() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrder(0, "1002");
        OrderDetailsFragment fragment = fragment(details);
        ListView cart = (ListView) fragment.getView().findViewById(R.id.listview_orderno_medlist);
        cart.performItemClick(null, 1, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        search(edit, "Paracet");
        ListView found = (ListView) edit.findViewById(R.id.search_list_view);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        edit.findViewById(R.id.dialogButtonOK).performClick();

        // a suggestion picked in an add dialog that is then closed
        fragment.getView().findViewById(R.id.btn_additems).performClick();
        Dialog dropped = ShadowDialog.getLatestDialog();
        search(dropped, "Paracet");
        found = (ListView) dropped.findViewById(R.id.search_list_view);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        // Dismissing the dialog without OK must discard its pick.
        dropped.dismiss();

        // a name typed without picking a suggestion, priced by hand
        fragment.getView().findViewById(R.id.btn_additems).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_medicine_name)).setText("Racikan batuk");
        ((EditText) add.findViewById(R.id.et_quantity)).setText("1");
        ((EditText) add.findViewById(R.id.et_mrp)).setText("7000");
        // A typed name with no pick becomes a line of its own, second in the cart.
        add.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("Racikan batuk", cartRowName(fragment.getView(), 1));

        details.onBackPressed();
        waitFor(() -> server.order(1002).OrderItems.size() == 2);
        assertEquals(1, server.order(1002).OrderItems.get(0).getAsJsonObject().get("ProductId").getAsInt());
        // the closed dialog's pick lends the typed line no category
        assertFalse(server.order(1002).OrderItems.get(1).getAsJsonObject().has("CategoryList"));
        waitForHomeTab(details, 0);
    }

    @Test
    public void anItemListStoredAsTheTextNullGivesWayToTheItemString() throws Exception {
        signIn();
        // The home screen is built and the wait polls until order 1002 is stored locally.
        Robolectric.buildActivity(MyOrdersActivity.class).setup();
        MerchantMainActivity main = new MerchantMainActivity();
        waitFor(() -> main.getOrderDetailsLocally(context, "1002").OrderId != null);
        ActivityEntity order = main.getOrderDetailsLocally(context, "1002");
        order.OrderItemList = "null";
        order.OrderItemString = "Paracetamol%20500%20mg:2:5000.0:2";
        main.addUpdateActivityDetailsDB(context, order, false);
        Intent intent = new Intent(context, OrderDetailsActivity.class).putExtra("IsFromViewPrescription", true)
                .putExtra("SelectedOrder", "{\"OrderId\":\"1002\",\"StoreId\":\"1\",\"CustomerId\":\"102\"}");
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        waitFor(() -> details.getOrderFragment() != null && details.getOrderFragment().getView() != null);
        assertEquals("Paracetamol 500 mg", cartRowName(details.getOrderFragment().getView(), 0));
    }

    @Test
    public void leavingTheScreenWhileAMedicineNameIsTypedRunsNoSearchAfterwards() throws Exception {
        signIn();
        OrderDetailsFragment fragment = fragment(openOrder(0, "1002"));
        fragment.getView().findViewById(R.id.btn_additems).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_medicine_name)).setText("Parac");
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler receives exceptions from threads without a handler of their own, so
        // a crash from a late search lands in crash[0].
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            detailsController.pause().stop().destroy();
            // The sleep gives a delayed search time to run after destroy.
            Thread.sleep(1000);
        } finally {
            // Restoring the handler in finally keeps it from leaking into later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void statusChangeAndCancelWithReasonsReachTheServer() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrder(0, "1002");
        OrderDetailsFragment fragment = fragment(details);
        // opening the dropdown is what lets a selection through
        fragment.statusSpinner.performClick();
        // select sets the spinner item and idles the main looper so the selection listener opens
        // its dialog.
        select(fragment, "Confirmed");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to change the order status to Confirmed. The customer will be notified.",
                text(confirm, R.id.statusTitleText));
        confirm.findViewById(R.id.statusButtonYes).performClick();
        waitFor(() -> server.order(1002).OrderStatusId == 30);
        waitForHomeTab(details, 1);

        select(fragment, "Cancelled");
        ShadowDialog.getLatestDialog().findViewById(R.id.statusButtonYes).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Submitting with no reason checked only shows a toast and keeps the dialog open.
        reasons.findViewById(R.id.submit_button).performClick();
        assertEquals("Please select a reason for cancelling", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        ((CheckBox) reasons.findViewById(R.id.cb_product_not_available)).setChecked(true);
        ((EditText) reasons.findViewById(R.id.leave_a_comment_text)).setText("Stok habis");
        reasons.findViewById(R.id.submit_button).performClick();
        waitFor(() -> server.order(1002).OrderStatusId == 80 && server.cancelFeedback(1002) != null);
        // The expected feedback is built from the checkbox's own label, so a changed label string
        // keeps the comparison valid.
        assertEquals(((CheckBox) reasons.findViewById(R.id.cb_product_not_available)).getText() + "^Stok habis^*1*",
                server.cancelFeedback(1002));
        waitForHomeTab(details, 6);
    }

    @Test
    public void prescriptionRequestAndTypedChatMessageAreSentAndStored() throws Exception {
        signIn();
        OrderDetailsFragment fragment = fragment(openOrder(0, "1003"));
        // an order that needs a prescription and has none offers to request it
        assertEquals(View.VISIBLE, fragment.requestprescriptionLayout.getVisibility());
        fragment.requestprescriptionLayout.performClick();
        waitFor(() -> server.lastChatMessage() != null);
        assertEquals("Please send us a photo of your prescription.", body(server.lastChatMessage()));
        assertEquals("103", server.lastChatMessage().get("ReceiverId").getAsString());

        // The chat fragment is taken from its static currentChatActivity field.
        ChatFragment1 chat = ChatFragment1.currentChatActivity;
        assertEquals(1, OrderDetailsActivity.orderDetailsViewPager.getCurrentItem());
        ((EditText) chat.getView().findViewById(R.id.chat_edit_text)).setText("Obat siap diantar");
        chat.getView().findViewById(R.id.send_button).performClick();
        // The wait is on the message body, because the request sent earlier is already the stub's
        // last message.
        waitFor(() -> "Obat siap diantar".equals(body(server.lastChatMessage())));
        assertEquals(1003, server.lastChatMessage().get("ActivityId").getAsInt());
        // Local storage then holds two messages for 1003, the request and the typed one, and the
        // stored copy carries the id the stub assigned.
        waitFor(() -> new MerchantMainActivity().getActivityMessages(context, "1003").size() == 2);
        ChatMessageEntity stored = new MerchantMainActivity().getActivityMessages(context, "1003").get(1);
        assertEquals("Obat siap diantar", stored.MessageBody);
        assertEquals(server.lastChatMessage().get("Id").getAsInt(), stored.Id);
    }

    @Test
    public void deliveredOrderRefusesEdits() throws Exception {
        signIn();
        OrderDetailsFragment fragment = fragment(openOrder(4, "1007"));
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.add_medicine_layout).getVisibility());
        assertFalse(fragment.statusSpinner.isEnabled());
        Dialog before = ShadowDialog.getLatestDialog();
        ((ListView) fragment.getView().findViewById(R.id.listview_orderno_medlist)).performItemClick(null, 1, 0);
        assertEquals("The status of a delivered order cannot be changed", ShadowToast.getTextOfLatestToast());
        fragment.addChargeOnlyLayout.performClick();
        assertEquals("Charges cannot be added to a delivered order", ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the one from before, so neither click opened a dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void prescriptionViewShowsThePictureAndTheCartRowsEditedAndAdded() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrder(0, "1002");
        fragment(details).prescriptionLinearLayout.performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        // The picture URL is built from the stub's base URL, the store id and the order id.
        assertEquals(server.baseUrl() + "images/2/prescription_1002.png", intent.getStringExtra("FilePath"));
        ViewPrescription view = Robolectric.buildActivity(ViewPrescription.class, intent).setup().get();
        // the loading placeholder gives way to the stub's picture
        waitFor(() -> view.prescriptionImage.getDrawable() instanceof TransitionDrawable);

        ListView cart = (ListView) view.findViewById(R.id.listview_orderno_medlist);
        // This cart has no header row, so position 0 is the item.
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("11.000", view.subTotalPriceValueTextV.getText().toString());
        assertEquals("10.000", view.miniOrderChargePriceValueTextV.getText().toString());
        assertEquals("21.000", view.totalPriceValueTextV.getText().toString());
        cart.performItemClick(null, 0, 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        // the label above the discount field: it is taken off as an amount
        View discount = edit.findViewById(R.id.et_discount);
        ViewGroup fields = (ViewGroup) discount.getParent();
        assertEquals("Discount", ((TextView) fields.getChildAt(fields.indexOfChild(discount) - 1)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_quantity)).setText("2");
        edit.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("2", text(cart.getAdapter().getView(0, null, cart), R.id.tv_orderNoRow_tabQty));
        // 2 x 12000 less the line's 1000 off, + delivery 10000
        assertEquals("23.000", view.subTotalPriceValueTextV.getText().toString());
        assertEquals("33.000", view.totalPriceValueTextV.getText().toString());

        addFromSearch(view, "Vitamin");
        assertEquals(2, cart.getChildCount());
        assertEquals("Vitamin C 1000 mg", text(cart.getChildAt(1), R.id.tv_orderNoRow_tabName));
        // Vitamin C adds 20000: 23000 + 20000 + 10000 = 53000.
        assertEquals("53.000", view.totalPriceValueTextV.getText().toString());
        // the same product again merges into its row: 3 x 12000 - 1000
        addFromSearch(view, "Amoxicillin");
        // Still two rows, because the same product merged into its row.
        assertEquals(2, cart.getChildCount());
        assertEquals("35.000", text(cart.getChildAt(0), R.id.tv_orderNoRow_tabTotal));
        // 35000 + 20000 + 10000 = 65000.
        assertEquals("65.000", view.totalPriceValueTextV.getText().toString());
    }

    @Test
    public void prescriptionViewReadsAFeeWithItsCurrencyAndAddsNamesTypedByHand() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrder(0, "1002");
        MerchantMainActivity main = new MerchantMainActivity();
        ActivityEntity order = main.getOrderDetailsLocally(context, "1002");
        order.DeliveryFee = "Rp10000";
        main.addUpdateActivityDetailsDB(context, order, false);
        fragment(details).prescriptionLinearLayout.performClick();
        ViewPrescription view = Robolectric.buildActivity(ViewPrescription.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("10.000", view.miniOrderChargePriceValueTextV.getText().toString());
        assertEquals("21.000", view.totalPriceValueTextV.getText().toString());

        // a name typed by hand is a row of its own, also after a product picked from the search
        addByHand(view, "Obat Batuk", "3000");
        addFromSearch(view, "Vitamin");
        addByHand(view, "Kapas Steril", "2000");
        ListView cart = (ListView) view.findViewById(R.id.listview_orderno_medlist);
        assertEquals(4, cart.getAdapter().getCount());
        assertEquals("Obat Batuk", text(cart.getAdapter().getView(1, null, cart), R.id.tv_orderNoRow_tabName));
        assertEquals("Kapas Steril", text(cart.getAdapter().getView(3, null, cart), R.id.tv_orderNoRow_tabName));
        assertEquals("46.000", view.totalPriceValueTextV.getText().toString());
    }

    @Test
    public void couponOrderOpensWithItsStatusDiscountAndPrescriptionAndBackGoesHome() throws Exception {
        signIn();
        OrderDetailsActivity details = openOrder(1, "1004");
        OrderDetailsFragment fragment = fragment(details);
        assertEquals("Confirmed", fragment.statusSpinner.getSelectedItem());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.couponDiscountLayout).getVisibility());
        assertEquals("-Rp5000", text(fragment.getView(), R.id.couponDiscountToShow));
        fragment.prescriptionLinearLayout.performClick();
        assertEquals(ViewPrescription.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.onBackPressed();
        waitForHomeTab(details, 1);
    }

    @Test
    public void orderDetailsAreStoredInTheDatabaseOfAnAppUpdatedFromVersion5() throws Exception {
        signIn();
        // the order details table as version 5 left it: no discount (6), prescription or phone (7) columns
        new MerchantDBHelper(context, null, null, 0).getWritableDatabase().close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("McPharDB").getPath(), null, 0);
        for (String column : new String[]{"DiscountDetails", "HasPrescription", "PrescriptionUrl", "CustomerPhoneNumber"})
            db.execSQL("ALTER TABLE activitydetails DROP COLUMN " + column);
        db.setVersion(5);
        db.close();
        // Opening order 1002 fetches its details and stores them, and the stored prescription URL
        // requires the restored columns.
        openOrder(0, "1002");
        // the fetched details are stored, with the columns added since
        assertEquals(server.baseUrl() + "images/2/prescription_1002.png",
                new MerchantMainActivity().getOrderDetailsLocally(context, "1002").PrescriptionUrl);
    }

    @Test
    public void aPictureMessageStoredTwiceKeepsOneRowWithItsLatestPath() {
        signIn();
        MerchantMainActivity main = new MerchantMainActivity();
        ChatMessageEntity picture = new ChatMessageEntity();
        picture.ActivityId = 1002;
        picture.Id = 9;
        picture.MessageType = "Picture";
        picture.MediaPath = "images/first.png";
        main.addChatImageMessageToDB(context, picture);
        picture.MediaPath = "images/second.png";
        main.addChatImageMessageToDB(context, picture);
        List<ChatMessageEntity> stored = main.getActivityMessages(context, "1002");
        assertEquals(1, stored.size());
        assertEquals("images/second.png", stored.get(0).MediaPath);
    }

    /** Picks the first search result for the name on the prescription screen and adds it. */
    private static void addFromSearch(ViewPrescription view, String name) throws Exception {
        view.findViewById(R.id.AddMedTopLayout1).performClick();
        ListView found = (ListView) view.findViewById(R.id.search_list_view_viewpres);
        // Clearing the adapter lets the wait see the fresh result list rather than an older one.
        found.setAdapter(null);
        ((EditText) view.findViewById(R.id.et_medicine_name)).setText(name);
        waitFor(() -> found.getAdapter() != null);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        view.findViewById(R.id.dialogButtonOK).performClick();
        // Idling runs the work posted to the main looper after OK, so totals are updated before
        // the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a product on the prescription screen without picking a search row, and adds one of it. */
    private static void addByHand(ViewPrescription view, String name, String price) {
        view.findViewById(R.id.AddMedTopLayout1).performClick();
        ((EditText) view.findViewById(R.id.et_medicine_name)).setText(name);
        ((EditText) view.findViewById(R.id.et_quantity)).setText("1");
        ((EditText) view.findViewById(R.id.et_mrp)).setText(price);
        // No wait is needed here, because adding by hand runs no search.
        view.findViewById(R.id.dialogButtonOK).performClick();
    }

    /** Opens the home screen, goes to the tab and clicks the order's row, as a person would. */
    private OrderDetailsActivity openOrder(int tab, String orderId) throws Exception {
        // Each call builds a fresh home screen and clicks the order's row at the position found in
        // its adapter.
        MyOrdersActivity home = Robolectric.buildActivity(MyOrdersActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        // instantiateItem returns the pager's fragment for the tab, whose order list is read.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        ListView list = (ListView) page.getView().findViewById(R.id.lv_my_orders);
        // Polls until the order appears in the list.
        waitFor(() -> position(list, orderId) >= 0);
        list.performItemClick(null, position(list, orderId), 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The controller is kept in the field for the test that drives the lifecycle.
        detailsController = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        OrderDetailsActivity details = detailsController.get();
        waitFor(() -> details.getOrderFragment() != null && details.getOrderFragment().getView() != null);
        return details;
    }

    private static int position(ListView list, String orderId) {
        // Returns -1 while the adapter is null or lacks the order, which keeps openOrder's wait
        // polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            if (orderId.equals(((UserActivityEntity) list.getAdapter().getItem(i)).OrderId))
                return i;
        return -1;
    }

    private static OrderDetailsFragment fragment(OrderDetailsActivity details) {
        return (OrderDetailsFragment) details.getOrderFragment();
    }

    /** Types into the add dialog's name field and waits for the search list. */
    private static List<SearchMedicineEntity> search(Dialog dialog, String name) throws Exception {
        ListView found = (ListView) dialog.findViewById(R.id.search_list_view);
        // The adapter is cleared first so the wait sees this search's results.
        found.setAdapter(null);
        ((EditText) dialog.findViewById(R.id.et_medicine_name)).setText(name);
        waitFor(() -> found.getAdapter() != null);
        List<SearchMedicineEntity> rows = new ArrayList<>();
        for (int i = 0; i < found.getAdapter().getCount(); i++)
            rows.add((SearchMedicineEntity) found.getAdapter().getItem(i));
        return rows;
    }

    private static void select(OrderDetailsFragment fragment, String status) {
        // Every matching position is selected and the last one wins; idling the looper lets the
        // spinner's listeners run.
        for (int i = 0; i < fragment.statusSpinner.getCount(); i++)
            if (status.equals(fragment.statusSpinner.getItemAtPosition(i)))
                fragment.statusSpinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the last home screen opened from the screen shows the tab: a reply may open it late. */
    private static void waitForHomeTab(Activity from, int tab) throws Exception {
        // Each poll takes every intent started from the screen and fails on any that isn't the
        // home screen. It keeps the tab extra of the last one, or -1 if it has none, and the wait
        // ends once that tab matches.
        int[] last = {-1};
        waitFor(() -> {
            for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                assertEquals(MyOrdersActivity.class.getName(), next.getComponent().getClassName());
                last[0] = next.getIntExtra("TabPositionHomeScreen", -1);
            }
            return last[0] == tab;
        });
    }

    /** The name shown in the cart's row for item i (row 0 is the header). */
    private static String cartRowName(View view, int i) {
        ListView cart = (ListView) view.findViewById(R.id.listview_orderno_medlist);
        return text(cart.getAdapter().getView(i + 1, null, cart), R.id.tv_orderNoRow_tabName);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String body(JsonObject message) {
        // Returns null for a null message, so waits can poll before any message exists.
        return message == null ? null : message.get("MessageBody").getAsString();
    }
}
