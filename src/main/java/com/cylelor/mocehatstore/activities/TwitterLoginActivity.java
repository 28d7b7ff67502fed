/*
 * Routes the launch: a verified pharmacy goes to its orders without a layout, while anyone else
 * gets a combined sign-in and sign-up form. signIn clears four stored flags and posts the
 * credentials. Once the helper has set the flags from the reply, it picks the orders fetch,
 * AuthorizationActivity or RegistrationActivity. signUp posts new account details and, unless the
 * helper flags an existing account, stores them and opens RegistrationActivity.
 */
package com.cylelor.mocehatstore.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cylelor.R;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.Models.OrderEntity;
import com.cylelor.mocehatstore.Models.SignInEntity;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.webserviceHelpers.SignInMerchantPost;
import com.cylelor.mocehatstore.webserviceHelpers.SignUpMerchantPost;

/**
 * Launcher: a verified pharmacy goes straight to its orders; anyone else signs in or signs up.
 */
public class TwitterLoginActivity extends AppCompatActivity {
    /**
     * Sign-in and sign-up fields share one layout and one error line.
     */
    EditText userEdit, passwordEdit, nameEdit, emailEdit, phoneEdit, signUpPasswordEdit;
    TextView errorText;
    LoginCredentials loginCredentials;
    /**
     * Used only for its updateResources and GettingOrdersFromBackend helpers; it is created with
     * new, not started as an activity.
     */
    MerchantMainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = new MerchantMainActivity();
        mainActivity.updateResources(this);
        loginCredentials = LoginCredentials.getInstance(this);
        if (loginCredentials.isVerifiedUser()) {
            startActivity(new Intent(this, MyOrdersActivity.class));
            // finish and return before setContentView, so the form is never inflated and the
            // fields stay null.
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        userEdit = (EditText) findViewById(R.id.login_user);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        nameEdit = (EditText) findViewById(R.id.signup_name);
        emailEdit = (EditText) findViewById(R.id.signup_email);
        phoneEdit = (EditText) findViewById(R.id.signup_phone);
        signUpPasswordEdit = (EditText) findViewById(R.id.signup_password);
        errorText = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        findViewById(R.id.btn_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
    }

    /**
     * Runs when this stopped activity comes back to the front, for instance after Back from a
     * screen it opened.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the orders screen after signing in leaves the app instead of showing sign-in.
        if (loginCredentials.isVerifiedUser()) {
            finish();
        }
    }

    private void signIn() {
        String user = userEdit.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count as part of it.
        String password = passwordEdit.getText().toString();
        // Clears the previous message so only this attempt's outcome shows.
        errorText.setText(null);
        if (user.isEmpty() || password.isEmpty()) {
            errorText.setText(getString(R.string.emtyfieled));
            return;
        }
        SignInEntity signInEntity = new SignInEntity();
        if (user.contains("@")) {
            signInEntity.EmailId = user;
        } else {
            signInEntity.PhoneNumber = user;
        }
        signInEntity.PassWord = password;
        signInEntity.APIFor = "SignIn";
        // The reply sets exactly one of these again, so stale values cannot pick the next screen.
        loginCredentials.setVerifiedUser(false);
        loginCredentials.setLoggedIn(false);
        loginCredentials.setTwitterLoggedIn(false);
        loginCredentials.setWrongSignInDetails(false);
        new SignInMerchantPost(new ResponseListener() {
            @Override
            public void positiveResponse() {
                // Checked in order, verified first and then logged in: a verified pharmacy fetches
                // its orders, one that is only logged in goes to AuthorizationActivity, and anyone
                // else completes registration.
                if (loginCredentials.isVerifiedUser()) {
                    // GettingOrdersInBackGround opens MyOrdersActivity when the orders are stored.
                    OrderEntity orderEntity = new OrderEntity();
                    orderEntity.StoreId = Integer.valueOf(loginCredentials.getPharmacyId());
                    orderEntity.PasswordSalt = loginCredentials.getPasswordSalt();
                    orderEntity.OrderStatusId = 20;
                    orderEntity.APIFor = "GetOrders";
                    String json = new GsonBuilder().disableHtmlEscaping().create().toJson(orderEntity);
                    mainActivity.GettingOrdersFromBackend(TwitterLoginActivity.this, json, true, false);
                } else if (loginCredentials.isLoggedIn()) {
                    startActivity(new Intent(TwitterLoginActivity.this, AuthorizationActivity.class));
                } else {
                    startActivity(new Intent(TwitterLoginActivity.this, RegistrationActivity.class));
                }
            }

            @Override
            public void noConnectivity() {
                // Other rejections were already shown by SignInMerchantPost as a toast.
                if (loginCredentials.isWrongSignInDetails()) {
                    errorText.setText(getString(R.string.login_wrong_details));
                }
            }
        }, this).load(new Gson().toJson(signInEntity));
    }

    private void signUp() {
        // Name, email and phone are trimmed; the password is taken as typed.
        final String name = nameEdit.getText().toString().trim();
        final String email = emailEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        final String password = signUpPasswordEdit.getText().toString();
        errorText.setText(null);
        // All four fields are required; the single error message does not say which one is
        // missing.
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            errorText.setText(getString(R.string.emtyfieled));
            return;
        }
        SignInEntity signInEntity = new SignInEntity();
        signInEntity.UserName = name;
        signInEntity.EmailId = email;
        signInEntity.PhoneNumber = phone;
        signInEntity.PassWord = password;
        signInEntity.APIFor = "SignUp";
        // Cleared before the request so a flag left from an earlier attempt cannot report this new
        // account as existing.
        loginCredentials.setExistingUserSignUp(false);
        new SignUpMerchantPost(new ResponseListener() {
            @Override
            public void positiveResponse() {
                // SignUpMerchantPost marks a reply carrying EmailId as an existing account.
                if (loginCredentials.isExistingUserSignUp()) {
                    errorText.setText(getString(R.string.login_account_exists));
                    return;
                }
                // Stored before RegistrationActivity opens, since that screen prefills its form
                // from the stored credentials.
                loginCredentials.saveSignUpDetails(name, email, phone, password);
                startActivity(new Intent(TwitterLoginActivity.this, RegistrationActivity.class));
            }

            @Override
            public void noConnectivity() {
                // Unlike signIn, every noConnectivity report here shows the same message.
                errorText.setText(getString(R.string.noServerResponse));
            }
        }, this).load(new Gson().toJson(signInEntity));
    }

    /**
     * Callbacks both requests share: offline or a failed connection, and an unpublished pharmacy.
     */
    abstract class ResponseListener implements WebServiceResponseListener {
        /**
         * Nothing to prepare before a request.
         */
        @Override
        public void preExecute() {
        }

        @Override
        public void connectionFailed() {
            Toast.makeText(TwitterLoginActivity.this, getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
        }

        /**
         * Shown on the form itself rather than as a toast, for either request.
         */
        @Override
        public void unpublished() {
            errorText.setText(getString(R.string.login_unpublished));
        }

        /**
         * Unparsable replies give no feedback.
         */
        @Override
        public void jsonParsingError() {
        }
    }
}
