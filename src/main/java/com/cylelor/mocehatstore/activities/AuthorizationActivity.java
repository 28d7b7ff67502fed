/*
 * Verifies a merchant with a confirmation code before the main screens open. onCreate applies
 * language resources, wires the views and asks for camera and storage permissions when any is
 * missing. The submit button passes non-empty input to verifyAuthCode, which builds a JSON request
 * with the stored pharmacy id and posts it through AuthenticateMerchantPost. The listener's
 * callbacks then move on to the orders or icon-upload screen, toast a connection problem or show
 * the invalid-code message. The options menu switches between English and Bahasa Indonesia, and
 * refreshString re-reads the visible strings so the change shows without restarting the screen.
 */
package com.cylelor.mocehatstore.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.SignInEntity;
import com.cylelor.mocehatstore.NewUI.RobotoTextView;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.MyHelper;
import com.cylelor.mocehatstore.webserviceHelpers.AuthenticateMerchantPost;

/**
 * Activity responsible for authentication of Executive
 */
public class AuthorizationActivity extends AppCompatActivity {
    Button btn_submit;
    EditText edittext_confirm_code;
    RobotoTextView invalid_textV, executiveTextV;
    String confirmationText = null;
    String TAG = "AuthorizationActivity";
    /**
     * Sent with the permission request and matched again in onRequestPermissionsResult to pick out
     * this activity's request.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * All three permissions are requested together in one system dialog by requestPermission.
     */
    String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String MyPREFERENCES = null;
    SharedPreferences app_preference = null;
    Toolbar authToolbar;
    MerchantMainActivity mainActivity;
    AuthenticateMerchantPost authenticateMerchantPost;
    LoginCredentials loginCredentials;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity= new MerchantMainActivity();
        mainActivity.updateResources(this);
        setContentView(R.layout.executive_contact);
        // Shared credentials store that supplies the pharmacy id and receives the authorization
        // and verification flags on success.
        loginCredentials = LoginCredentials.getInstance(this);
        authToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(authToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        btn_submit = (Button) findViewById(R.id.btn_submit);
        edittext_confirm_code = (EditText) findViewById(R.id.edttxt_confirmation);
        invalid_textV = (RobotoTextView) findViewById(R.id.invalid_text);
        executiveTextV=(RobotoTextView) findViewById(R.id.executive_contact_text);
        // Runs the request when any of the three permissions is not yet granted; the version check
        // only guards the write-storage test.
        if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(AuthorizationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ActivityCompat.checkSelfPermission(AuthorizationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(AuthorizationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission();
        }

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    confirmationText = edittext_confirm_code.getText().toString();
                    // Clears any earlier invalid-code message before a new attempt; empty input
                    // sends nothing and leaves the label blank.
                    invalid_textV.setText(null);
                    if (confirmationText != null && !confirmationText.equalsIgnoreCase("")) {
                        verifyAuthCode(confirmationText);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        });

    }

    /**
     * For verification of Authorization Code
     * @param authCode code entered by the user
     */
    private void verifyAuthCode(String authCode){
        try{
            // The listener is built before the request so the network helper can report back
            // through it; its callbacks are how the outcome of callHTTP below is delivered.
            authenticateMerchantPost = new AuthenticateMerchantPost(new WebServiceResponseListener() {
                @Override
                public void preExecute() {

                }

                @Override
                public void positiveResponse() {
                    try{
                        // Hides the soft keyboard only when a view holds focus, since the window
                        // token comes from that view.
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        // The code is recorded as accepted before routing, whichever screen opens
                        // next.
                        loginCredentials.saveAuthCode(true);
                        // With an icon already uploaded, the merchant is marked verified and goes
                        // straight to the orders list; otherwise the icon upload screen comes
                        // first and the verified flag is not set here.
                        if (loginCredentials.isIconUploaded())
                        {
                            loginCredentials.setVerifiedUser(true);
                            Intent i = new Intent(AuthorizationActivity.this, MyOrdersActivity.class);
                            startActivity(i);
                            // Finishing removes this screen from the back stack, so pressing back
                            // on the next screen does not return to code entry.
                            AuthorizationActivity.this.finish();
                        }
                        else {
                            Intent i = new Intent(AuthorizationActivity.this, UploadIconActivity.class);
                            startActivity(i);
                            AuthorizationActivity.this.finish();
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }

                }

                @Override
                public void connectionFailed() {
                    Toast.makeText(AuthorizationActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void jsonParsingError() {
                }

                @Override
                public void unpublished() {
                }

                @Override
                public void noConnectivity() {
                    // the service reports an invalid code through this callback
                    edittext_confirm_code.setText(null);
                    // The label keeps this text until the next submit, or until a language change
                    // retranslates it in refreshString.
                    invalid_textV.setText(getString(R.string.invalidcode));
                }
            },this);
            String jsonRequest = null;
            // The request carries three fields: the pharmacy id and OTP as integers, plus the
            // APIFor tag that names this call.
            SignInEntity signInEntity = new SignInEntity();
            try {
                // Integer.valueOf throws on non-numeric or out-of-int-range text, such as "12a" or
                // "9999999999". That is logged and shown as an invalid code, and no request is sent.
                signInEntity.PharmacyId = Integer.valueOf(loginCredentials.getPharmacyId());
                signInEntity.OTP = Integer.valueOf(authCode);
                signInEntity.APIFor = "PharmacyAuthentication";
                Gson gson = new Gson();
                jsonRequest = gson.toJson(signInEntity);
            } catch (Exception e) {
                MyHelper.log(TAG, e.getLocalizedMessage());
                invalid_textV.setText(getString(R.string.invalidcode));
                return;
            }
            // Reached only when the JSON was built; a parse failure above returns first, so
            // jsonRequest is never null here.
            authenticateMerchantPost.callHTTP(jsonRequest);
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * For requesting permissions
     */
    private void requestPermission() {
        try{
            // If the system reports that a rationale should be shown for any of the three
            // permissions, no request is made; otherwise all three are requested at once under
            // PERMISSION_REQUEST_CODE.
            if (ActivityCompat.shouldShowRequestPermissionRationale(AuthorizationActivity.this, Manifest.permission.CAMERA) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(AuthorizationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(AuthorizationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            } else {
                ActivityCompat.requestPermissions(AuthorizationActivity.this, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * For checking the requesting permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                try{
                    // permissions and grantResults are parallel arrays, so index i pairs each name
                    // with its result; a granted permission leads to no further action in these
                    // checks.
                    for (int i = 0; i < permissions.length; i++) {
                        String per = permissions[i];
                        int res = grantResults[i];
                        if (per.equals(android.Manifest.permission.CAMERA)) {
                            if (res == PackageManager.PERMISSION_GRANTED) {
                            }
                        }
                        if (per.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (res == PackageManager.PERMISSION_GRANTED) {

                            }
                        }
                        if (per.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (res == PackageManager.PERMISSION_GRANTED) {

                            }
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try{
            // Returning true below makes the menu show; an inflation error is only printed.
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.language_select, menu);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // switch the app language from the menu
        boolean returnValue = true;
        switch (item.getItemId()) {
            case R.id.chooseEnglish:
                // Stores the chosen language string, then refreshString applies it to this screen
                // in place instead of recreating the activity.
                mainActivity.saveLanguageToSharePref(this,getString(R.string.english));
                refreshString();
                break;
            case R.id.chooseBahasa:
                mainActivity.saveLanguageToSharePref(this,getString(R.string.bahasaIndonesia));
                refreshString();
                break;

            default:
                // Any other item falls through to the default handling, and its result is
                // returned.
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    /**
     * Refreshes the strings according to language
     */

    public void refreshString(){
        try{
            // Runs before the getString calls below so they read from the resources it updates.
            mainActivity.updateResources(this);
            btn_submit.setText(getString(R.string.submit));
            executiveTextV.setText(getString(R.string.executiveText));
            edittext_confirm_code.setHint(getString(R.string.enter_confirmation_code));
            getSupportActionBar().setTitle(getString(R.string.app_name));
            String invalidTV=invalid_textV.getText().toString();
            if (invalidTV!=null) {
                // The error label is retranslated only when it currently shows one of the two
                // known invalid-code texts, so an empty label stays empty instead of gaining a
                // message.
                if (invalidTV.equalsIgnoreCase("Invalid Authorization Code!") || invalidTV.equalsIgnoreCase("Kode otentikasi salah")) {
                    invalid_textV.setText(getString(R.string.invalidcode));
                }

            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
