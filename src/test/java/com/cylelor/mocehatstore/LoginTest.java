/*
 * Drives the pharmacy app's account screens through Robolectric against the stub server. The tests
 * check which screen starts next, what LoginCredentials stores locally and what the stub records
 * for each pharmacy id. Each test builds the screen it needs, fills its fields with the signIn,
 * signUp or fillProfile helper and clicks a button. It then polls with waitFor or waitForStart,
 * because replies arrive after the click returns. The store helper gives the credentials object
 * the state that sign-in or sign-up leaves, so a test can start mid-flow at registration,
 * authorization or icon upload.
 */
package com.cylelor.mocehatstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.AuthorizationActivity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.activities.MyOrdersActivity;
import com.cylelor.mocehatstore.activities.RegistrationActivity;
import com.cylelor.mocehatstore.activities.TwitterLoginActivity;
import com.cylelor.mocehatstore.activities.UploadIconActivity;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.webserviceHelpers.SignInMerchantPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Start, sign-in, sign-up, registration, authorization, icon upload and profile update against the stub backend. */
public class LoginTest extends AppTestBase {
    /**
     * A small PNG image as Base64 text; the icon upload test decodes it into the bytes the content
     * resolver returns for the picked picture.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEUlEQVR42mNQnPYZjhiI4wAAp3IaodzkoBAAAAAASUVORK5CYII=";

    /**
     * One sign-in screen is reused for three accounts, and each reaches a different screen by how
     * far its account got: a verified one goes to orders, an unverified one to the code screen,
     * one without a profile to registration.
     */
    @Test
    public void signInOpensTheScreenOfTheAccount() throws Exception {
        TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class).setup().get();
        signIn(login, "sehat@apotek.test", "sehat123");
        // waitForStart skips intents that name no component, so this is the first real screen
        // started after the click.
        Intent orders = waitForStart();
        assertEquals(MyOrdersActivity.class.getName(), orders.getComponent().getClassName());
        assertTrue(orders.getBooleanExtra("IsFirstTimeLoadComplete", false));
        // The same credentials object is read again after the later sign-ins below, so those
        // assertions rely on it reflecting what the app stores each time.
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        assertTrue(credentials.isVerifiedUser());
        assertEquals("salt-sehat-1", credentials.getPasswordSalt());
        // A record for id 1002, read through a fresh MerchantMainActivity, shows that sign-in also
        // filled local storage and not only the credentials.
        assertEquals("Andi Wijaya", new MerchantMainActivity().getActivityAndOwnerName(context, "1002").CustomerName);

        // The next launch skips sign-in.
        TwitterLoginActivity again = Robolectric.buildActivity(TwitterLoginActivity.class).setup().get();
        // No wait is needed: the redirect is read from the started-activity queue right after
        // setup, and the screen finishes itself.
        assertEquals(MyOrdersActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        // Signing a second account in on the first screen overwrites the stored account, so
        // verified flips to false and the pharmacy id becomes 3.
        signIn(login, "baru@apotek.test", "baru1234");
        assertEquals(AuthorizationActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertFalse(credentials.isVerifiedUser());
        assertEquals("3", credentials.getPharmacyId());

        // A phone number is accepted in the user field too; this account has no profile yet, so
        // registration opens and the stored id becomes 4.
        signIn(login, "081200000004", "kosong12");
        assertEquals(RegistrationActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertEquals("4", credentials.getPharmacyId());
    }

    /**
     * Both refusals are shown in the login_error text and start no screen.
     */
    @Test
    public void signInRefusesWrongPasswordAndUnpublishedPharmacy() throws Exception {
        TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.login_error);
        signIn(login, "sehat@apotek.test", "wrong");
        waitFor(() -> error.getText().length() > 0);
        assertEquals(context.getString(R.string.login_wrong_details), error.getText().toString());

        signIn(login, "tutup@apotek.test", "tutup123");
        waitFor(() -> error.getText().length() > 0);
        assertEquals(context.getString(R.string.login_unpublished), error.getText().toString());
        // Neither refusal started a screen or marked the stored account verified.
        assertNull(nextStartedActivity());
        assertFalse(LoginCredentials.getInstance(context).isVerifiedUser());
    }

    @Test
    public void signInReplyThatIsNoAccountKeepsTheStoredOneAndIsReported() throws Exception {
        // store presets pharmacy 3 with its salt, the state the bad reply must leave intact.
        LoginCredentials credentials = store(3, "salt-baru-3");
        // A plain-text page (here the server's 404) in place of the account's JSON.
        Constants.WEB_API_URL = server.baseUrl() + "old/";
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        boolean[] reported = {false};
        new SignInMerchantPost(new WebServiceResponseListener() {
            public void preExecute() {}
            // Only noConnectivity sets the flag, so the test passes only if the unparseable reply
            // is reported through that callback.
            public void noConnectivity() { reported[0] = true; }
            public void positiveResponse() {}
            public void connectionFailed() {}
            public void unpublished() {}
            public void jsonParsingError() {}
        }, context).callHTTP("{\"EmailId\":\"baru@apotek.test\",\"PassWord\":\"baru1234\",\"APIFor\":\"SignIn\"}");
        waitFor(() -> reported[0]);
        // Id and salt are still the ones store set, so the failed reply did not overwrite the
        // account.
        assertEquals("3", credentials.getPharmacyId());
        assertEquals("salt-baru-3", credentials.getPasswordSalt());
    }

    /**
     * The first sign-up reuses a phone number the stub already has and the second a fresh one;
     * only the second creates a pharmacy.
     */
    @Test
    public void signUpCreatesANewAccountOnly() throws Exception {
        TwitterLoginActivity login = Robolectric.buildActivity(TwitterLoginActivity.class).setup().get();
        TextView error = login.findViewById(R.id.login_error);
        // the phone number of pharmacy 2
        signUp(login, "anyar@apotek.test", "081200000002");
        waitFor(() -> error.getText().length() > 0);
        // The refusal text comes from the stub's reply, so it is compared literally rather than to
        // a string resource.
        assertEquals("An account with this email or phone number already exists", error.getText().toString());
        assertNull(nextStartedActivity());

        signUp(login, "anyar@apotek.test", "081299999999");
        assertEquals(RegistrationActivity.class.getName(), waitForStart().getComponent().getClassName());
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        // The new account is stored under id 5 with the salt the stub generated for it, and the
        // stub kept the email given at sign-up.
        assertEquals("5", credentials.getPharmacyId());
        assertEquals(server.pharmacy(5).PasswordSalt, credentials.getPasswordSalt());
        assertEquals("anyar@apotek.test", server.pharmacy(5).EmailId);
    }

    @Test
    public void registrationSavesTheProfileAndAsksForTheCode() throws Exception {
        store(4, "salt-kosong-4");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        registration.findViewById(R.id.btn_save).performClick();
        assertNotNull(((EditText) registration.findViewById(R.id.reg_pharmacy_name)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        fillProfile(registration, "Apotek Kosong", "081200000004");
        registration.findViewById(R.id.btn_save).performClick();
        assertEquals(AuthorizationActivity.class.getName(), waitForStart().getComponent().getClassName());
        // The stub's record for pharmacy 4 now holds the typed name and address, and the account
        // counts as logged in while it waits for the code.
        assertEquals("Apotek Kosong", server.pharmacy(4).PharmacyName);
        assertEquals("Jl. Cempaka 1", server.pharmacy(4).Address);
        assertTrue(LoginCredentials.getInstance(context).isLoggedIn());
    }

    @Test
    public void authorizationCodeIsChecked() throws Exception {
        LoginCredentials credentials = store(3, "salt-baru-3");
        AuthorizationActivity authorization = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        EditText code = authorization.findViewById(R.id.edttxt_confirmation);
        TextView invalid = authorization.findViewById(R.id.invalid_text);
        authorization.findViewById(R.id.btn_submit).performClick();
        // An empty code is refused before any request, so no progress dialog opens.
        assertNull(ShadowDialog.getLatestDialog());

        code.setText("1111");
        authorization.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> invalid.getText().length() > 0);
        assertEquals(context.getString(R.string.invalidcode), invalid.getText().toString());
        assertFalse(server.pharmacy(3).IsVerified);

        // The stub accepts 7043 for pharmacy 3 and marks the pharmacy verified. The account is
        // then authenticated but not yet a verified user, because it has no icon, so the icon
        // upload screen opens.
        code.setText("7043");
        authorization.findViewById(R.id.btn_submit).performClick();
        assertEquals(UploadIconActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(server.pharmacy(3).IsVerified);
        assertTrue(credentials.isAuthenicated());
        assertFalse(credentials.isVerifiedUser());

        // With an icon already uploaded the pharmacy is complete.
        credentials.setProfilePicture(true);
        // A fresh authorization screen reads the icon flag when it is built, so the same code now
        // leads straight to orders and makes the account verified.
        authorization = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
        ((EditText) authorization.findViewById(R.id.edttxt_confirmation)).setText("7043");
        authorization.findViewById(R.id.btn_submit).performClick();
        assertEquals(MyOrdersActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(credentials.isVerifiedUser());
    }

    @Test
    public void iconUploadCompletesThePharmacy() throws Exception {
        LoginCredentials credentials = store(3, "salt-baru-3");
        UploadIconActivity upload = Robolectric.buildActivity(UploadIconActivity.class).setup().get();
        upload.findViewById(R.id.btn_upload_icon).performClick();
        assertEquals(context.getString(R.string.icon_choose_first), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        upload.findViewById(R.id.btn_choose_icon).performClick();
        // The picker intent is captured so the result can be delivered against that same request.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://test/icon.png");
        // The content URI is made to return the decoded PNG bytes, so the activity reads real
        // image data when it opens the picked URI.
        shadowOf(context.getContentResolver()).registerInputStream(picture,
                new ByteArrayInputStream(Base64.decode(PNG, Base64.DEFAULT)));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        upload.findViewById(R.id.btn_upload_icon).performClick();
        assertEquals(MyOrdersActivity.class.getName(), waitForStart().getComponent().getClassName());
        assertTrue(credentials.isIconUploaded());
        assertTrue(credentials.isVerifiedUser());
        // The stub gives the pharmacy a nonzero picture id once it has stored the uploaded icon.
        assertNotEquals(0, server.pharmacy(3).PictureId);
    }

    @Test
    public void profileUpdateSavesToTheServer() throws Exception {
        // The no-argument signIn returns the credentials of the signed-in account, which the stub
        // holds as pharmacy 1. The profile screen runs in update mode through the IsUpdateProfile
        // extra and loads the current picture first, so the test waits for it before editing.
        LoginCredentials credentials = signIn();
        Intent intent = new Intent(context, RegistrationActivity.class).putExtra("IsUpdateProfile", true);
        RegistrationActivity profile = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        ImageView picture = profile.findViewById(R.id.reg_picture);
        waitFor(() -> picture.getDrawable() != null);

        // A phone number of another pharmacy is refused by the server.
        fillProfile(profile, "Apotek Sehat Sentosa", "081200000002");
        profile.findViewById(R.id.btn_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Phone number is being used"));
        // The refused save leaves the stub's name unchanged.
        assertEquals("Apotek Sehat", server.pharmacy(1).PharmacyName);

        ((EditText) profile.findViewById(R.id.reg_phone)).setText("081200000001");
        profile.findViewById(R.id.btn_save).performClick();
        // A successful save closes the screen instead of starting another one, so the wait is on
        // isFinishing.
        waitFor(profile::isFinishing);
        assertEquals("Apotek Sehat Sentosa", server.pharmacy(1).PharmacyName);
        assertEquals("Jl. Cempaka 1", server.pharmacy(1).Address);
        assertEquals("Apotek Sehat Sentosa", credentials.getPharmacyName());
        assertEquals(context.getString(R.string.reg_saved), ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    /**
     * Fills the sign-in fields of the given screen and clicks sign in without waiting, so callers
     * wait for the result themselves.
     */
    private static void signIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
    }

    /**
     * Every sign-up uses the same name and password; only email and phone vary between calls.
     */
    private static void signUp(Activity login, String email, String phone) {
        ((EditText) login.findViewById(R.id.signup_name)).setText("Ani");
        ((EditText) login.findViewById(R.id.signup_email)).setText(email);
        ((EditText) login.findViewById(R.id.signup_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.signup_password)).setText("anyar123");
        login.findViewById(R.id.btn_sign_up).performClick();
    }

    /**
     * The address is fixed, so tests can assert the same address on the stub after any save.
     */
    private static void fillProfile(Activity screen, String name, String phone) {
        ((EditText) screen.findViewById(R.id.reg_pharmacy_name)).setText(name);
        ((EditText) screen.findViewById(R.id.reg_owner)).setText("Ani");
        ((EditText) screen.findViewById(R.id.reg_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.reg_address)).setText("Jl. Cempaka 1");
    }

    /** The account as sign-up or sign-in leaves it stored, not yet verified. */
    private LoginCredentials store(int pharmacyId, String salt) {
        // Tests rely on getInstance returning the object the app's screens read, so the values set
        // here are what those screens see.
        LoginCredentials credentials = LoginCredentials.getInstance(context);
        credentials.setPharmacyId(String.valueOf(pharmacyId));
        credentials.setPasswordSalt(salt);
        return credentials;
    }

    /** The next screen started, passing over intents that name none (permission request, picture picker). */
    private static Intent waitForStart() throws Exception {
        // The one-element array carries the intent out of the lambda. Each poll takes one queued
        // intent, and intents without a component are dropped rather than returned.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }
}
