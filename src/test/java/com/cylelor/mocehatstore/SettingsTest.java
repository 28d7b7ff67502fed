/*
 * Drives SettingActivity under Robolectric against the backend that the inherited helpers provide
 * (server, signIn, waitFor, nextStartedActivity). The settings screen is checked on four paths:
 * the change-password dialog, unpublishing, the chat ringtone dialog, and the language spinner.
 * Each test signs in first, because the screen's requests carry the stored pharmacy id and salt.
 * Server replies arrive off the main thread, so results of requests are polled with waitFor rather
 * than asserted right after the click.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.SettingActivity;
import com.cylelor.mocehatstore.activities.TwitterLoginActivity;
import com.cylelor.mocehatstore.gcm.BMNotificationIntentService;
import com.cylelor.mocehatstore.utils.MerchantDBHelper;
import com.cylelor.mocehatstore.utils.UserActivityEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Settings: password, unpublish, sounds and language. */
public class SettingsTest extends AppTestBase {

    /**
     * setup() runs create, start and resume, so the views exist and their click listeners are set
     * before the test touches them; each call gives a new activity.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Fills the change-password dialog and presses its Change button. */
    private static void change(Dialog dialog, String current, String fresh, String confirm) {
        ((EditText) dialog.findViewById(R.id.current_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirm);
        // The three fields are filled first because the click reads them at once and decides
        // before any request is sent.
        dialog.findViewById(R.id.yesLayout).performClick();
    }

    @Test
    public void changePasswordRefusesBadInputAndStoresTheNewSalt() throws Exception {
        // The returned credentials are the local store whose salt the test watches before and
        // after the change.
        final LoginCredentials credentials = signIn();
        SettingActivity activity = open();
        activity.findViewById(R.id.changPasswordLayout).performClick();
        // The dialog opened by the click is reused by every later change() call, so each rejected
        // attempt must leave it open.
        final Dialog dialog = ShadowDialog.getLatestDialog();

        // An empty current password is caught locally as an error on the field, not as a toast.
        change(dialog, "", "rahasia1", "rahasia1");
        assertEquals(activity.getString(R.string.emtyfieled), ((EditText) dialog.findViewById(R.id.current_password)).getError().toString());
        // "abc" has 3 characters and fails the length rule with a toast.
        change(dialog, "sehat123", "abc", "abc");
        assertEquals(activity.getString(R.string.passwordLenght), ShadowToast.getTextOfLatestToast());
        change(dialog, "sehat123", "rahasia1", "rahasia2");
        assertEquals(activity.getString(R.string.confirmPassNotMatched), ShadowToast.getTextOfLatestToast());
        // The backend still has the old password, so none of the three locally rejected attempts
        // reached it.
        assertEquals("sehat123", server.pharmacy(1).Password);

        // A wrong current password does reach the backend; its Failure message is shown as the
        // toast, and the dialog stays open for another try.
        change(dialog, "salah123", "rahasia1", "rahasia1");
        waitFor(() -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // A failed change leaves the stored salt untouched.
        assertEquals("salt-sehat-1", credentials.getPasswordSalt());

        // no reply at all: the failure is shown and the dialog stays
        String backend = Constants.WEB_API_URL;
        // Port 1 on the loopback address has nothing listening, so the request fails without any
        // reply and the app's generic error path runs.
        Constants.WEB_API_URL = "http://127.0.0.1:1/";
        change(dialog, "sehat123", "rahasia1", "rahasia1");
        waitFor(() -> "Something went wrong please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // The real address is put back so that the next attempt reaches the backend again.
        Constants.WEB_API_URL = backend;

        change(dialog, "sehat123", "rahasia1", "rahasia1");
        waitFor(() -> !dialog.isShowing());
        assertEquals("rahasia1", server.pharmacy(1).Password);
        // The salt the backend issues on success is stored locally; the next line shows that it is
        // new and not the sign-in salt.
        assertEquals(server.pharmacy(1).PasswordSalt, credentials.getPasswordSalt());
        assertFalse("salt-sehat-1".equals(credentials.getPasswordSalt()));
    }

    @Test
    public void unpublishIsRefusedWhileAnOrderIsOpenElseWipesAndSignsOut() throws Exception {
        signIn();
        // The same local order table that SettingActivity consults before unpublishing.
        MerchantDBHelper db = new MerchantDBHelper(context, null, null, 0);
        UserActivityEntity order = new UserActivityEntity();
        order.StoreId = "1";
        order.OrderId = "1004";
        order.ActivityType = "OrderActivity";
        order.Option2Value = 1;
        // With Option2Value 1 on this order of store 1, the screen refuses to unpublish.
        db.AddUpdateUserActivity(order);
        SettingActivity activity = open();

        activity.findViewById(R.id.unpublishLayout).performClick();
        assertEquals(activity.getString(R.string.cannotunpublish), ShadowToast.getTextOfLatestToast());
        // The refusal comes before any confirmation dialog is built.
        assertNull(ShadowDialog.getLatestDialog());

        order.Option2Value = 0;
        order.Option6Value = 1;
        // The same OrderId is saved again with changed flags, and the screen now lets unpublishing
        // go ahead.
        db.AddUpdateUserActivity(order);
        activity.findViewById(R.id.unpublishLayout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !server.pharmacy(1).IsPublished);
        waitFor(() -> LoginCredentials.getInstance(context).getPharmacyId().isEmpty());
        Intent login = nextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), login.getComponent().getClassName());
        // A query over the whole time range finds nothing, so the local orders were wiped as well.
        assertTrue(new MerchantDBHelper(context, null, null, 0).getTotalOrdersBetweenDates("0", "9999999999999", "Option6Value").isEmpty());
    }

    @Test
    public void pickedSoundAndVolumeAreStoredShownAndPlayedByThePush() throws Exception {
        signIn();
        SettingActivity activity = open();
        // Opens the chat ringtone dialog, then the system ringtone option, which launches the
        // picker for a result.
        activity.findViewById(R.id.chatRingtonelayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.Ringtonelayout).performClick();
        dialog.findViewById(R.id.systemRingtone).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Robolectric's media player plays only sources it was told about; otherwise getRingtone gives null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, tone), new ShadowMediaPlayer.MediaInfo());
        // Hands the picker's result back as if the user had chosen the tone.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(3);
        // the frequency is stored and leaves the ring volume as the volume bar set it
        ((SeekBar) dialog.findViewById(R.id.seekBar_frequency)).setProgress(4);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Moving the volume bar sets the ring stream at once, before Save; moving the frequency
        // bar does not change it.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        dialog.findViewById(R.id.saveLAyout).performClick();

        // The preferences file named null, the one the chat ringtone settings are checked in.
        SharedPreferences prefs = context.getSharedPreferences((String) null, 0);
        String title = ((TextView) activity.findViewById(R.id.chat_desc)).getText().toString();
        // The label shows the tone's name, not the empty or placeholder text.
        assertFalse(title.isEmpty() || title.equals("Set ringtone"));
        assertEquals(title, prefs.getString("ChatRingToneName", null));
        assertEquals(tone.toString(), prefs.getString("ChatRingTone", null));
        assertEquals(3, prefs.getInt("ChatRingToneVolume", 0));
        assertEquals(4, prefs.getInt("ChatRingToneFrequency", 0));

        // The ring volume is moved to 7, so that the final check shows the push handling set it
        // back to the saved 3.
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        // A customer message on order 1002 makes the backend record the extras of the push it
        // sends; they are copied as string extras onto the GCM receive broadcast.
        server.addCustomerMessage(1002, "Halo", null);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (Map.Entry<String, String> extra : server.lastPush().entrySet())
            push.putExtra(extra.getKey(), extra.getValue());
        // handleIntent runs the service's work synchronously, so the notification exists when the
        // next lines read it.
        Robolectric.buildIntentService(BMNotificationIntentService.class, push).create().handleIntent();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification uses the picked tone as its sound.
        assertEquals(tone, shadowOf(notifications).getAllNotifications().get(0).sound);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void backSavesTheLanguageAndHomeShowsIt() throws Exception {
        signIn();
        SettingActivity activity = open();
        ((Spinner) activity.findViewById(R.id.languageSpinner)).setSelection(2);
        // Back saves the choice and starts the home screen; nothing is saved before back is
        // pressed.
        activity.onBackPressed();
        Intent home = nextStartedActivity();
        assertEquals(MyOrdersActivity.class.getName(), home.getComponent().getClassName());
        MyOrdersActivity myOrders = Robolectric.buildActivity(MyOrdersActivity.class, home).setup().get();
        // The new activity reads the Indonesian string, so the saved language is applied to the
        // app's resources.
        assertEquals("Pilih Bahasa", myOrders.getString(R.string.selectLanguage));

        activity = open();
        Spinner language = activity.findViewById(R.id.languageSpinner);
        // Reopening the screen preselects the saved language.
        assertEquals("Bahasa-Indonesia", language.getSelectedItem());
        language.setSelection(1);
        activity.onBackPressed();
        myOrders = Robolectric.buildActivity(MyOrdersActivity.class, nextStartedActivity()).setup().get();
        // Position 1 brings back the English strings.
        assertEquals("Select Language", myOrders.getString(R.string.selectLanguage));
    }
}
