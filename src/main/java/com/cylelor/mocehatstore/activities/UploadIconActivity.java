/*
 * Lets the user pick an image from any content provider through the system chooser, and
 * onActivityResult scales it to at most 512 pixels wide. upload then sends it as base64 JPEG along
 * with the stored id and salt. The picked bitmap lives in the icon field between the two steps. A
 * successful upload marks the pharmacy as verified and as having a picture, then replaces this
 * screen with the orders.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.SignInEntity;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.webserviceHelpers.PharmacyLicensePost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets a newly authorized pharmacy pick its icon and upload it, then opens the orders.
 */
public class UploadIconActivity extends AppCompatActivity {
    /**
     * Request code that ties the picker's result back to this screen in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    ImageView iconView;
    /**
     * Null until an image is picked; upload refuses to send while it is null.
     */
    Bitmap icon;
    LoginCredentials loginCredentials;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MerchantMainActivity().updateResources(this);
        setContentView(R.layout.activity_upload_icon);
        loginCredentials = LoginCredentials.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.icon_title));
        iconView = (ImageView) findViewById(R.id.icon_preview);
        findViewById(R.id.btn_choose_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_upload_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and a result without a content uri.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // openInputStream may throw for an unreadable uri, and decodeStream returns null for
            // non-images; either way the previous icon stays.
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap != null) {
                // An icon needs no more than 512 pixels across.
                icon = bitmap.getWidth() > 512
                        ? Bitmap.createScaledBitmap(bitmap, 512, bitmap.getHeight() * 512 / bitmap.getWidth(), true) : bitmap;
                // Height keeps the aspect ratio: 2048x1536 becomes 512x384, since 1536 * 512 /
                // 2048 = 384; images 512 or narrower are used as picked.
                iconView.setImageBitmap(icon);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void upload() {
        if (icon == null) {
            Toast.makeText(this, getString(R.string.icon_choose_first), Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 85 out of 100; the bytes are produced only when upload is pressed, so each press
        // recompresses the current icon.
        icon.compress(Bitmap.CompressFormat.JPEG, 85, out);
        SignInEntity entity = new SignInEntity();
        try {
            // A non-numeric stored id is printed and PharmacyId keeps its default.
            entity.PharmacyId = Integer.valueOf(loginCredentials.getPharmacyId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        entity.PasswordSalt = loginCredentials.getPasswordSalt();
        // NO_WRAP keeps the base64 on one line, with no newlines inside the JSON string.
        entity.PictureBinary = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        entity.MimeType = "image/jpeg";
        entity.SeoFilename = "ProfilePicture";
        entity.APIFor = "UploadPharmacyIcon";
        new PharmacyLicensePost(new WebServiceResponseListener() {
            @Override
            public void preExecute() {
            }

            @Override
            public void positiveResponse() {
                // The reply contained "Success": the pharmacy is now complete.
                loginCredentials.setProfilePicture(true);
                // With the verified flag set, TwitterLoginActivity skips the sign-in form on later
                // launches.
                loginCredentials.setVerifiedUser(true);
                startActivity(new Intent(UploadIconActivity.this, MyOrdersActivity.class));
                // finish keeps Back on the orders screen from returning here.
                finish();
            }

            @Override
            public void noConnectivity() {
                Toast.makeText(UploadIconActivity.this, getString(R.string.noServerResponse), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void connectionFailed() {
                Toast.makeText(UploadIconActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
            }

            // Unpublished and parse errors give no feedback.
            @Override
            public void unpublished() {
            }

            @Override
            public void jsonParsingError() {
            }
        }, this).load(new Gson().toJson(entity), false);
    }
}
