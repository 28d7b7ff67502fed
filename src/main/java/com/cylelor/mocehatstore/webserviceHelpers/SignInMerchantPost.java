/*
 * Signs a merchant in and copies the server's account data into the shared LoginCredentials store.
 * load checks connectivity, callHTTP sends the request JSON with a progress dialog, and onResponse
 * interprets the reply. A reply that passes the error-text checks is parsed as JSON, local data
 * and the picture folder are cleared, and fields are copied along one of three paths: a verified
 * account, an unverified account with a PharmacyName, or an account with only ids and phone.
 * Results reach the caller through WebServiceResponseListener as positiveResponse, unpublished,
 * noConnectivity or connectionFailed.
 */
package com.cylelor.mocehatstore.webserviceHelpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.cylelor.R;
import com.cylelor.mocehatstore.Models.Constants;
import com.cylelor.mocehatstore.Models.LoginCredentials;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;
import com.cylelor.mocehatstore.communication.MyHttpPut;
import com.cylelor.mocehatstore.listeners.MyHttpPutListener;
import com.cylelor.mocehatstore.listeners.WebServiceResponseListener;
import com.cylelor.mocehatstore.utils.AttatchmentsEntity;
import com.cylelor.mocehatstore.utils.MyHelper;

import org.json.JSONObject;

public class SignInMerchantPost {

    private String TAG = "SignInMerchantPost";
    /**
     * Receives the outcome of each attempt; load, the HTTP callbacks and onResponse are the only
     * places in this class that call it.
     */
    WebServiceResponseListener listener;
    ConnectivityHelper connectivityHelper;
    Context context;
    /**
     * Shared credential store from getInstance; onResponse writes every parsed field and flag into
     * it.
     */
    LoginCredentials loginCredentials;
    /**
     * Created here only to reach its helpers: clearing the database and picture folder before a
     * new sign-in, and adding the profile-picture attachment row.
     */
    MerchantMainActivity mainActivity;

    public SignInMerchantPost(WebServiceResponseListener webserviceHandler,
                              Context cont) {

        listener = webserviceHandler;
        context = cont;
        connectivityHelper = new ConnectivityHelper(context);
        loginCredentials = LoginCredentials.getInstance(context);
        mainActivity = new MerchantMainActivity();
    }

    /**
     * Entry point for a sign-in. When offline, the caller gets connectionFailed at once and no
     * dialog or request is created.
     */
    public void load(String json) {
        // Check for connectivity and make a call to webservice
        if (connectivityHelper.isConnected()) {
            callHTTP(json);
        } else {
            listener.connectionFailed();
        }
    }

    // HTTP Call
    public void callHTTP(String json) {
        // The request goes to Constants.WEB_API_URL followed by this resource path, the same
        // resource SignUpMerchantPost uses; only the reply handling differs.
        String apiURL = context.getString(R.string.web_api_registration_url);
        // The dialog field is shared between the callbacks of this one listener, so preExecute
        // must run before callback or connectionFailed for dismiss to find it.
        MyHttpPutListener putListener = new MyHttpPutListener() {

            ProgressDialog dialog;

            @Override
            public void preExecute() {
                // Not cancelable, so the user cannot leave the screen waiting while the request is
                // still running.
                dialog = new ProgressDialog(context,
                        ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                dialog.setMessage(context.getString(R.string.dialogSignIn));
                dialog.setIndeterminate(false);
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onProgress(int arg) {
                // do nothing
            }

            @Override
            public void callback(String result) {
                try {
                    // The dialog closes before onResponse so any toast or screen change from the
                    // listener appears after it. If dismiss throws, the catch swallows it and
                    // onResponse is skipped.
                    dialog.dismiss();
                    MyHelper.log(TAG, "response: " + result);
                    onResponse(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void connectionFailed() {
                try {
                    // Network failure after the request started: the dialog is closed and the
                    // caller gets connectionFailed, the same call load makes when offline.
                    dialog.dismiss();
                    listener.connectionFailed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        // The array order is fixed: element 0 is the full URL, element 1 the JSON body.
        MyHttpPut httpPut = new MyHttpPut(putListener, true, context);

        MyHelper.log(TAG, "url: " + Constants.WEB_API_URL + apiURL);
        MyHelper.log(TAG, "Request json: " + json);
        // Send the url and params array as parameters
        httpPut.execute(new String[]{Constants.WEB_API_URL + apiURL, json});
    }

    // Response received from the server
    private void onResponse(String response) {
        try {
            // Replies whose text contains "error has occurred" or "Failure", and null replies, go
            // to the rejection branch at the bottom instead of being parsed here.
            if (response != null && !response.contains("error has occurred")
                    && !response.contains("Failure")) {
                // Each local stays null unless its field is present and not the string "null";
                // nulls are passed through to saveCredentials as they are.
                String pharmacyName = null;
                String nickName = null;
                String pinCode = null;
                String emailId = null;
                String address = null;
                String discType = null;
                String discAmount = null;
                String minOrder = null;
                String storeTime = null;
                String landmark = null;
                String city = null;
                String state = null;
                String phoneNumber = null;
                String deliveryRadius = null;
                String latLong = null;
                JSONObject responseJson = null;

                // A reply containing "false" followed by a newline means wrong sign-in details:
                // the flag is set, the caller gets noConnectivity, and the method returns before
                // parsing or deleting anything, so the previous session's data stays in place.
                if (!(response == null) && response.contains("false\n")) {
                    loginCredentials.setWrongSignInDetails(true);
                    listener.noConnectivity();
                    return;
                } else {

                    // Parsing comes before the deletions below, so a reply that is not JSON throws
                    // into the outer catch without clearing any stored data.
                    responseJson = new JSONObject(response);
                    // Delete all data
                    mainActivity.deleteAllDataFromDB(context);
                    mainActivity.deleteSDMcPharFolder();

                    loginCredentials.setWrongSignInDetails(false);

                    // IsVerified true takes the first branch; otherwise a usable PharmacyName
                    // takes the second; any other reply takes the last, which keeps only ids, salt
                    // and phone.
                    if (responseJson.has("IsVerified") && responseJson.getBoolean("IsVerified")) {

                        if (responseJson.has("IsActive")) {
                            loginCredentials.setIsActive(responseJson.getBoolean("IsActive"));
                        }

                        // This field is read without a has check, so a verified reply must carry
                        // PharmacyId; without it getString throws and the outer catch reports
                        // noConnectivity after the data was already cleared.
                        if (responseJson.getString("PharmacyId") != "null") {
                            loginCredentials.setPharmacyId(responseJson.getString("PharmacyId"));
                        }

                        if (responseJson.has("DeviceGuid") && responseJson.getString("DeviceGuid") != "null") {
                            loginCredentials.setDeviceGuid(responseJson.getString("DeviceGuid"));
                        }

                        if (responseJson.has("PasswordSalt")
                                && responseJson.getString("PasswordSalt") != "null") {
                            loginCredentials.setPasswordSalt(responseJson.getString("PasswordSalt"));
                        }

                        if (responseJson.has("PhoneNumber")
                                && responseJson.getString("PhoneNumber") != "null") {
                            phoneNumber = responseJson.getString("PhoneNumber");
                        }

                        if (responseJson.has("UserName") && responseJson.getString("UserName") != "null") {
                            nickName = responseJson.getString("UserName");
                        }

                        if (responseJson.has("PharmacyName")
                                && responseJson.getString("PharmacyName") != "null") {
                            pharmacyName = responseJson.getString("PharmacyName");
                        }

                        if (responseJson.has("EmailId") && responseJson.getString("EmailId") != "null") {
                            emailId = responseJson.getString("EmailId");
                        }

                        if (responseJson.has("Address") && responseJson.getString("Address") != "null") {
                            address = responseJson.getString("Address");
                        }

                        if (responseJson.has("LandMark")
                                && responseJson.getString("LandMark") != "null") {
                            landmark = responseJson.getString("LandMark");
                        }

                        if (responseJson.has("City") && responseJson.getString("City") != "null") {
                            city = responseJson.getString("City");
                        }

                        if (responseJson.has("State") && responseJson.getString("State") != "null") {
                            state = responseJson.getString("State");
                        }

                        if (responseJson.has("PinCode") && responseJson.getString("PinCode") != "null") {
                            pinCode = responseJson.getString("PinCode");
                        }

                        // Country is stored straight away through setCountryName rather than
                        // through saveCredentials.
                        String country;
                        if (responseJson.has("Country") && responseJson.getString("Country") != "null") {
                            country = responseJson.getString("Country");
                            loginCredentials.setCountryName(country);
                        }

                        if (responseJson.has("DeliveryRadius")
                                && responseJson.getString("DeliveryRadius") != "null") {
                            // The reply's integer radius is divided by 1000 with integer division
                            // before storing, so 5000 becomes "5" and 2500 becomes "2".
                            int delRadius = responseJson.getInt("DeliveryRadius");
                            delRadius = delRadius / 1000;
                            deliveryRadius = String.valueOf(delRadius);
                        }

                        // Latitude and Longitude are joined with a caret, so 12.9 and 77.5 are
                        // stored as "12.9^77.5". saveCoordinates is called whether or not either
                        // field was present.
                        if (responseJson.has("Latitude") && responseJson.getString("Latitude") != "null") {
                            latLong = responseJson.getString("Latitude");
                        }

                        if (responseJson.has("Longitude") && responseJson.getString("Longitude") != "null") {
                            latLong = latLong + "^" + responseJson.getString("Longitude");
                        }
                        loginCredentials.saveCoordinates(latLong);

                        String deliverCost;
                        // DeliveryCost is stored through saveMinimumOrderCost, separately from
                        // MinOrder, which goes into saveCredentials.
                        if (responseJson.has("DeliveryCost")
                                && responseJson.getString("DeliveryCost") != "null") {
                            deliverCost = responseJson.getString("DeliveryCost");
                            loginCredentials.saveMinimumOrderCost(deliverCost);
                        }

                        String discAmountAndType;
                        // The discount text is split on whitespace into type and amount, so "Flat
                        // 50" gives type "Flat" and amount "50". Text with no space leaves both
                        // null.
                        if (responseJson.has("Discount") && responseJson.getString("Discount") != "null") {
                            discAmountAndType = responseJson.getString("Discount");
                            if (discAmountAndType.contains(" ")) {
                                discType = discAmountAndType.split("\\s+")[0];
                                discAmount = discAmountAndType.split("\\s+")[1];
                            }
                        }

                        if (responseJson.has("StoreTime") && responseJson.getString("StoreTime") != "null") {
                            storeTime = responseJson.getString("StoreTime");
                        }

                        if (responseJson.has("MinOrder") && responseJson.getString("MinOrder") != "null") {
                            minOrder = responseJson.getString("MinOrder");
                        }

                        // Three picture cases, checked in order: a ProfilePicture string, then a
                        // non-zero PictureId, then no picture. Each ends with setVerifiedUser and
                        // saveCredentials.
                        if (responseJson.has("ProfilePicture")
                                && responseJson.getString("ProfilePicture") != "null") {

                            String prfoilePictureBase64 = responseJson.getString("ProfilePicture");

                            // Strips one double quote from the start and one from the end, so
                            // "\"abc\"" becomes "abc".
                            prfoilePictureBase64 = prfoilePictureBase64.replaceAll("^\"|\"$", "");

                            // geting file name

                            String mcPhatFileName = "ProfilePicture.jpg";
                            // The same fixed file under the external storage root is used in both
                            // picture branches.
                            String filePath = Environment.getExternalStorageDirectory()
                                    + "/McPharmacy/McPharmacy Images" + "/" + mcPhatFileName;

                            AttatchmentsEntity attatchement = new AttatchmentsEntity();
                            attatchement.AttatchmentsName = mcPhatFileName;
                            // Reads the id stored by setPharmacyId above, so that assignment must
                            // stay before this line.
                            attatchement.OrderId = loginCredentials.getPharmacyId();
                            // The ProfilePicture string, without surrounding quotes, is kept as the
                            // picture id. The file path is fixed, so every sign-in points at the
                            // same image file.
                            attatchement.PictureId = prfoilePictureBase64;
                            attatchement.FilePath = filePath;

                            // The attachment row is written first, then the flags record that the
                            // picture comes from the backend and that a picture exists.
                            mainActivity.addAttatchmentsToDB(context, attatchement);
                            loginCredentials.setBackendProfilePicture(true);
                            loginCredentials.setProfilePicture(true);

                            loginCredentials.saveLicensePath(true);

                            loginCredentials.setVerifiedUser(true);
                            // The argument order must match saveCredentials: name, user name,
                            // phone, pin code, email, address, discount type, discount amount,
                            // minimum order, store time, radius, landmark, city, state.
                            loginCredentials.saveCredentials(pharmacyName, nickName, phoneNumber, pinCode,
                                    emailId, address, discType, discAmount, minOrder, storeTime,
                                    deliveryRadius, landmark, city, state);
                        } else if (responseJson.has("PictureId")
                                && responseJson.getInt("PictureId") != 0) {

                            // Reached only when ProfilePicture is missing or the string "null"; a
                            // PictureId of 0 counts as no picture and falls to the last branch.
                            int pictureId = responseJson.getInt("PictureId");

                            // geting file name
                            String mcPhatFileName = "ProfilePicture.jpg";
                            String filePath = Environment.getExternalStorageDirectory()
                                    + "/McPharmacy/McPharmacy Images" + "/" + mcPhatFileName;

                            AttatchmentsEntity attatchement = new AttatchmentsEntity();
                            // In this branch the row carries no file name; the numeric PictureId,
                            // as text, identifies the picture.
                            attatchement.AttatchmentsName = null;
                            attatchement.OrderId = loginCredentials.getPharmacyId();
                            attatchement.PictureId = String.valueOf(pictureId);
                            attatchement.FilePath = filePath;

                            mainActivity.addAttatchmentsToDB(context, attatchement);
                            loginCredentials.setBackendProfilePicture(true);
                            loginCredentials.setProfilePicture(true);

                            loginCredentials.saveLicensePath(true);
                            loginCredentials.setVerifiedUser(true);
                            loginCredentials.saveCredentials(pharmacyName, nickName, phoneNumber, pinCode,
                                    emailId, address, discType, discAmount, minOrder, storeTime,
                                    deliveryRadius, landmark, city, state);
                        } else {
                            // No picture from the server. This is the only branch that calls
                            // saveAuthCode.
                            loginCredentials.setProfilePicture(false);
                            loginCredentials.setVerifiedUser(true);
                            loginCredentials.saveLicensePath(true);
                            loginCredentials.saveAuthCode(true);
                            loginCredentials.saveCredentials(pharmacyName, nickName, phoneNumber, pinCode,
                                    emailId, address, discType, discAmount, minOrder, storeTime,
                                    deliveryRadius, landmark, city, state);
                        }
                    } else if (responseJson.has("PharmacyName")
                            && responseJson.getString("PharmacyName") != "null") {
                        // Unverified account. The same fields are copied as in the verified
                        // branch, but the outcome is set through setLoggedIn and the license flag
                        // instead of picture handling.
                        pharmacyName = responseJson.getString("PharmacyName");

                        if (responseJson.has("PharmacyId")
                                && responseJson.getString("PharmacyId") != "null") {
                            loginCredentials.setPharmacyId(responseJson.getString("PharmacyId"));
                        }
                        if (responseJson.has("DeviceGuid")
                                && responseJson.getString("DeviceGuid") != "null") {
                            loginCredentials.setDeviceGuid(responseJson.getString("DeviceGuid"));
                        }

                        if (responseJson.has("PasswordSalt")
                                && responseJson.getString("PasswordSalt") != "null") {
                            loginCredentials.setPasswordSalt(responseJson.getString("PasswordSalt"));
                        }

                        if (responseJson.has("PhoneNumber")
                                && responseJson.getString("PhoneNumber") != "null") {
                            phoneNumber = responseJson.getString("PhoneNumber");
                        }

                        if (responseJson.has("UserName") && responseJson.getString("UserName") != "null") {
                            nickName = responseJson.getString("UserName");
                        }
                        if (responseJson.has("EmailId") && responseJson.getString("EmailId") != "null") {
                            emailId = responseJson.getString("EmailId");
                        }

                        if (responseJson.has("Address") && responseJson.getString("Address") != "null") {
                            address = responseJson.getString("Address");
                        }

                        if (responseJson.has("LandMark")
                                && responseJson.getString("LandMark") != "null") {
                            landmark = responseJson.getString("LandMark");
                        }

                        if (responseJson.has("City") && responseJson.getString("City") != "null") {
                            city = responseJson.getString("City");
                        }

                        if (responseJson.has("State") && responseJson.getString("State") != "null") {
                            state = responseJson.getString("State");
                        }

                        if (responseJson.has("PinCode") && responseJson.getString("PinCode") != "null") {
                            pinCode = responseJson.getString("PinCode");
                        }

                        String country;
                        if (responseJson.has("Country") && responseJson.getString("Country") != "null") {
                            country = responseJson.getString("Country");
                            loginCredentials.setCountryName(country);
                        }

                        if (responseJson.has("Latitude") && responseJson.getString("Latitude") != "null") {
                            latLong = responseJson.getString("Latitude");
                        }

                        if (responseJson.has("Longitude") && responseJson.getString("Longitude") != "null") {
                            latLong = latLong + "^" + responseJson.getString("Longitude");
                        }

                        loginCredentials.saveCoordinates(latLong);
                        String deliverCost;
                        if (responseJson.has("DeliveryCost")
                                && responseJson.getString("DeliveryCost") != "null") {
                            deliverCost = responseJson.getString("DeliveryCost");
                            loginCredentials.saveMinimumOrderCost(deliverCost);
                        }

                        if (responseJson.has("DeliveryRadius")
                                && responseJson.getString("DeliveryRadius") != "null") {
                            // Here the radius is stored as the reply's raw string, with no
                            // division by 1000, so 5000 is saved as "5000".
                            deliveryRadius = responseJson.getString("DeliveryRadius");
                        }
                        String discAmountAndType;
                        if (responseJson.has("Discount") && responseJson.getString("Discount") != "null") {
                            discAmountAndType = responseJson.getString("Discount");
                            if (discAmountAndType.contains(" ")) {
                                discType = discAmountAndType.split("\\s+")[0];
                                discAmount = discAmountAndType.split("\\s+")[1];
                            }
                        }

                        if (responseJson.has("StoreTime") && responseJson.getString("StoreTime") != "null") {
                            storeTime = responseJson.getString("StoreTime");
                        }

                        if (responseJson.has("MinOrder") && responseJson.getString("MinOrder") != "null") {
                            minOrder = responseJson.getString("MinOrder");
                        }

                        // A non-zero LicenseId marks the license as saved. A missing or zero id
                        // clears both the license flag and the profile-picture flag.
                        if (responseJson.has("LicenseId") && responseJson.getInt("LicenseId") != 0) {
                            loginCredentials.saveLicensePath(true);
                        } else {
                            loginCredentials.setProfilePicture(false);
                            loginCredentials.saveLicensePath(false);
                        }

                        // setLoggedIn is set only in this branch.
                        loginCredentials.setLoggedIn(true);
                        loginCredentials.saveCredentials(pharmacyName, nickName, phoneNumber, pinCode,
                                emailId, address, discType, discAmount, minOrder, storeTime, deliveryRadius,
                                landmark, city, state);

                    } else {

                        // Neither verified nor named: only ids, salt and phone are kept, and every
                        // other credential field is saved as null.
                        if (responseJson.has("PharmacyId")
                                && responseJson.getString("PharmacyId") != "null"){
                            loginCredentials.setPharmacyId(responseJson.getString("PharmacyId"));
                        }
                        if (responseJson.has("DeviceGuid")
                                && responseJson.getString("DeviceGuid") != "null") {
                            loginCredentials.setDeviceGuid(responseJson.getString("DeviceGuid"));
                        }

                        if (responseJson.has("PhoneNumber")
                                && responseJson.getString("PhoneNumber") != "null") {
                            phoneNumber = responseJson.getString("PhoneNumber");
                        }

                        if (responseJson.has("PasswordSalt")
                                && responseJson.getString("PasswordSalt") != "null") {
                            loginCredentials.setPasswordSalt(responseJson.getString("PasswordSalt"));
                        }
                        loginCredentials.saveCredentials(null, null, phoneNumber, null, null, null, null,
                                null, null, null, null, null, null, null);
                        // setTwitterLoggedIn is set only in this branch.
                        loginCredentials.setTwitterLoggedIn(true);
                    }
                }

                // Runs after all three branches; responseJson is always parsed by this point,
                // because the wrong-sign-in case returned earlier. A missing IsPhoneVerified
                // counts as false.
                if (responseJson.has("IsPhoneVerified")
                        && responseJson.getBoolean("IsPhoneVerified")) {
                    loginCredentials.setVerifiedPhoneNumber(true);
                } else {
                    loginCredentials.setVerifiedPhoneNumber(false);
                }

                // The map screen flag is the inverse of whether an address came back: a reply with
                // an Address turns it off, a missing or "null" Address turns it on.
                if (responseJson.has("Address") && responseJson.getString("Address") != "null") {
                    loginCredentials.setGoogleMapScreen(false);
                } else {
                    loginCredentials.setGoogleMapScreen(true);
                }
                if (responseJson.has("CountryCode")
                        && responseJson.getString("CountryCode") != "null") {
                    loginCredentials.setCountryCode(responseJson.getString("CountryCode"));
                }
                // Every reply that reaches this point ends the same way: the existing-user flag is
                // set, then positiveResponse. An exception before this point sends noConnectivity
                // instead.
                loginCredentials.setExistingUserSignUp(true);
                listener.positiveResponse();
            } else {
                try {
                    // Matched as an exact substring, so any other wording falls through to the
                    // JSON path below. With a null response this call throws and is caught below.
                    if (response.contains("your pharmacy has been unpublished. Please contact the admin to publish.")) {
                        listener.unpublished();
                    }else{
                        // Any other rejection must be JSON with a Message field. Its text is
                        // shown, then reported through noConnectivity. If parsing fails, it is
                        // reported through noConnectivity without a text.
                        JSONObject responseJson = new JSONObject(response);
                        Toast.makeText(context, responseJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        listener.noConnectivity();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    MyHelper.log(TAG, e.getMessage());
                    listener.noConnectivity();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            MyHelper.log(TAG, e.getMessage());
            // A reply that is not JSON or lacks a field it needs is reported as noConnectivity.
            listener.noConnectivity();
        }
    }

}
