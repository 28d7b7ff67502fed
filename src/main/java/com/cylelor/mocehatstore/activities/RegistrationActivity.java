/*
 * Fills a form from the stored credentials and sends it, either as a registration or, in profile
 * mode, as a profile update. onCreate reads the mode from the intent and prefills the fields
 * through show, and save reads them back through value. In profile mode loadPicture also fetches
 * the stored picture, which arrives either as JSON or as bare base64 text. After a successful save
 * the values that were sent are written back to the stored credentials.
 */
package com.cylelor.mocehatstore.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.SignInEntity;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.webserviceHelpers.GetProfilePicturePost;
import com.cylelor.mocehatstore.webserviceHelpers.PharmacyRegistrationPost;

import org.json.JSONObject;

/**
 * Registers the pharmacy after sign-up, or with extra "IsUpdateProfile" shows and updates its profile.
 */
public class RegistrationActivity extends AppCompatActivity {
    /**
     * Read once in onCreate; it picks the title, whether the picture loads, the APIFor value and
     * what happens after a successful save.
     */
    boolean isUpdateProfile;
    LoginCredentials loginCredentials;
    ImageView pictureView;
    /**
     * Kept in a field because the anonymous listener reads its result; it is assigned before load
     * runs, so the field is set when the reply arrives.
     */
    GetProfilePicturePost getProfilePicturePost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MerchantMainActivity().updateResources(this);
        setContentView(R.layout.activity_registration);
        loginCredentials = LoginCredentials.getInstance(this);
        isUpdateProfile = getIntent().getBooleanExtra("IsUpdateProfile", false);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(isUpdateProfile ? R.string.profileTitle : R.string.reg_title));
        pictureView = (ImageView) findViewById(R.id.reg_picture);
        // After sign-up this shows what sign-up or sign-in stored; for the profile, the stored profile.
        show(R.id.reg_pharmacy_name, loginCredentials.getPharmacyName());
        show(R.id.reg_owner, loginCredentials.getNickName());
        show(R.id.reg_phone, loginCredentials.getPhoneNumber());
        show(R.id.reg_email, loginCredentials.getEmailAddress());
        show(R.id.reg_address, loginCredentials.getAddress());
        show(R.id.reg_landmark, loginCredentials.getLandmark());
        show(R.id.reg_city, loginCredentials.getCity());
        show(R.id.reg_state, loginCredentials.getState());
        show(R.id.reg_pincode, loginCredentials.getPincode());
        show(R.id.reg_store_time, loginCredentials.getStoreTime());
        show(R.id.reg_min_order, loginCredentials.getMinOrder());
        // A discount type of "0" means none; otherwise type and amount are joined by one space,
        // e.g. type X and amount 5 show as "X 5", which save splits back into X and 5, while a
        // discount typed without a space is saved with both parts null.
        if (!"0".equals(loginCredentials.getDiscountType())) {
            show(R.id.reg_discount, loginCredentials.getDiscountType() + " " + loginCredentials.getDiscountAmount());
        }
        // Only the profile screen shows and fetches the picture; after sign-up the view keeps its
        // layout visibility.
        if (isUpdateProfile) {
            pictureView.setVisibility(View.VISIBLE);
            loadPicture();
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    /**
     * For null or "0" the field keeps whatever text the layout gave it.
     */
    private void show(int id, String value) {
        // The credential getters return "0" for a value never stored.
        if (value != null && !value.equals("0")) {
            ((EditText) findViewById(id)).setText(value);
        }
    }

    /**
     * Trims the text and returns null for a blank field, so an unfilled optional field becomes
     * null in the entity and Gson's default settings leave it out of the JSON.
     */
    private String value(int id) {
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    private void loadPicture() {
        SignInEntity request = new SignInEntity();
        try {
            // If the stored id does not parse as an integer, the exception is printed, PharmacyId
            // keeps its default and the request is still sent.
            request.PharmacyId = Integer.valueOf(loginCredentials.getPharmacyId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        request.PasswordSalt = loginCredentials.getPasswordSalt();
        request.APIFor = "GetProfilePicture";
        getProfilePicturePost = new GetProfilePicturePost(new ResponseListener() {
            @Override
            public void positiveResponse() {
                try {
                    // Either {"Pictures":[{"PictureBinary":...}]} or the base64 text itself.
                    String data = getProfilePicturePost.result.trim();
                    // A JSON object yields the first picture's PictureBinary; a missing key or an
                    // empty array throws and is caught below.
                    if (data.startsWith("{")) {
                        data = new JSONObject(data).getJSONArray("Pictures").getJSONObject(0).getString("PictureBinary");
                    }
                    // Strips one double quote at each end, so a reply of "abc" with its quotes
                    // becomes abc; invalid base64 throws IllegalArgumentException, caught below.
                    byte[] bytes = Base64.decode(data.replaceAll("^\"|\"$", ""), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // decodeByteArray returns null for bytes that are not an image, and the view
                    // then keeps its current picture.
                    if (bitmap != null) {
                        pictureView.setImageBitmap(bitmap);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, this);
        getProfilePicturePost.load(new Gson().toJson(request));
    }

    private void save() {
        // Checks the four required fields in this order and stops at the first blank one, so only
        // that field shows an error and nothing is sent.
        for (int id : new int[]{R.id.reg_pharmacy_name, R.id.reg_owner, R.id.reg_phone, R.id.reg_address}) {
            if (value(id) == null) {
                ((EditText) findViewById(id)).setError(getString(R.string.emtyfieled));
                return;
            }
        }
        final SignInEntity entity = new SignInEntity();
        try {
            // Same fallback as in loadPicture: a non-numeric stored id is printed and left at the
            // default.
            entity.PharmacyId = Integer.valueOf(loginCredentials.getPharmacyId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        entity.PasswordSalt = loginCredentials.getPasswordSalt();
        entity.PharmacyName = value(R.id.reg_pharmacy_name);
        entity.UserName = value(R.id.reg_owner);
        entity.PhoneNumber = value(R.id.reg_phone);
        entity.EmailId = value(R.id.reg_email);
        entity.Licence = value(R.id.reg_licence);
        entity.Address = value(R.id.reg_address);
        entity.LandMark = value(R.id.reg_landmark);
        entity.City = value(R.id.reg_city);
        entity.State = value(R.id.reg_state);
        entity.PinCode = value(R.id.reg_pincode);
        entity.StoreTime = value(R.id.reg_store_time);
        entity.MinOrder = value(R.id.reg_min_order);
        entity.Discount = value(R.id.reg_discount);
        // Only APIFor and the flag passed to load differ between registration and profile update;
        // the body fields are the same.
        entity.APIFor = isUpdateProfile ? "UpdateProfile" : "PharmacyRegistration";
        new PharmacyRegistrationPost(new ResponseListener() {
            @Override
            public void positiveResponse() {
                // Discount is "<type> <amount>", split the way sign-in splits it.
                String[] discount = entity.Discount != null && entity.Discount.contains(" ")
                        ? entity.Discount.split("\\s+") : new String[]{null, null};
                // Stores the values just sent, so the next show reads them; the delivery radius
                // has no field on this form and is passed through unchanged from storage.
                loginCredentials.saveCredentials(entity.PharmacyName, entity.UserName, entity.PhoneNumber,
                        entity.PinCode, entity.EmailId, entity.Address, discount[0], discount[1], entity.MinOrder,
                        entity.StoreTime, loginCredentials.getDeliverRadius(), entity.LandMark, entity.City, entity.State);
                // Profile mode only confirms; registration marks the user logged in and continues
                // to AuthorizationActivity. finish runs in both cases, so Back does not return to
                // the filled form.
                if (isUpdateProfile) {
                    Toast.makeText(RegistrationActivity.this, getString(R.string.reg_saved), Toast.LENGTH_SHORT).show();
                } else {
                    loginCredentials.setLoggedIn(true);
                    startActivity(new Intent(RegistrationActivity.this, AuthorizationActivity.class));
                }
                finish();
            }

            @Override
            public void noConnectivity() {
                // Only save reports noConnectivity; the picture request keeps the empty default.
                Toast.makeText(RegistrationActivity.this, getString(R.string.noServerResponse), Toast.LENGTH_SHORT).show();
            }
        }, this).load(new Gson().toJson(entity), isUpdateProfile);
    }

    /**
     * Callbacks the two requests share.
     */
    abstract class ResponseListener implements WebServiceResponseListener {
        @Override
        public void preExecute() {
        }

        @Override
        public void noConnectivity() {
        }

        /**
         * The one callback that both requests report to the user in the same way.
         */
        @Override
        public void connectionFailed() {
            Toast.makeText(RegistrationActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        /**
         * An unpublished pharmacy and an unparsable reply give no feedback here.
         */
        @Override
        public void unpublished() {
        }

        @Override
        public void jsonParsingError() {
        }
    }
}
