/*
 * Keeps one app's login, profile and store settings in a single private SharedPreferences file
 * whose name comes from a string resource, reached through a lazily created shared instance. Each
 * setter writes one or more keys with apply, and each getter reads a key back with its own
 * fallback value. Several setters write the same key, so whichever call runs last decides the
 * value. performLogout clears the login flag and then opens TwitterLoginActivity. One flag is
 * stored per day by adding MerchantMainActivity.getToday() to its key.
 */
package com.cylelor.mocehatstore.Models;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cylelor.R;
import com.cylelor.mocehatstore.activities.TwitterLoginActivity;
import com.cylelor.mocehatstore.activities.MerchantMainActivity;

public class LoginCredentials {

    private static final String TAG = "LoginCredentials";

    MerchantMainActivity mainActivity;
    /**
     * Public and non-final, so any code can replace it. getInstance only builds a new instance
     * while this is null.
     */
    public static LoginCredentials instance;
    /**
     * Every getter and setter works on this one preferences object. It is set once in the
     * constructor and never reassigned.
     */
    SharedPreferences sharedPreferences;


    /**
     * The method is synchronized, so two threads making the first call cannot create two
     * instances. The context is used only on that first call, and the contexts passed on later
     * calls are ignored.
     */
    public static synchronized LoginCredentials getInstance(Context context) {

        if (null == instance) {
            instance = new LoginCredentials(context);
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can bypass getInstance. Any instance built here still
     * opens the preferences file with the same resource name and the same private mode.
     */
    public LoginCredentials(Context context) {

         sharedPreferences = context.getSharedPreferences(
                 context.getResources().getString(R.string.shared_prefs_credentials), Context.MODE_PRIVATE);
    }


    /**
     * Writes all fourteen store fields in one editor, so they are applied together. It always
     * returns true, because apply reports no outcome. A null argument removes that key, so for
     * example a null city makes getCity return "0" afterwards. NickName, PhoneNumber, EmailAddress
     * and DeliveryRadius are also written by other setters.
     */
    public boolean saveCredentials(String pharmacyName, String nickName, String phoneNo, String pincode, String email, String address, String disctype, String discamount, String minOrder, String storeTime, String delRadius, String landmark, String city, String state) {


        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NickName", nickName);
        editor.putString("PharmacyName", pharmacyName);
        editor.putString("PhoneNumber", phoneNo);
        editor.putString("Pincode", pincode);
        editor.putString("EmailAddress", email);
        editor.putString("Address", address);
        editor.putString("DiscountType", disctype);
        editor.putString("DiscountAmount", discamount);
        editor.putString("MinOrder", minOrder);
        editor.putString("StoreTime", storeTime);
        editor.putString("DeliveryRadius", delRadius);
        editor.putString("LandMark", landmark);
        editor.putString("City", city);
        editor.putString("State", state);
        // apply updates the in-memory values at once, so the getters see the new values right
        // away; the disk write happens later in the background.
        editor.apply();
        return true;

    }


    /**
     * Stored under authStatus, which isAuthenicated reads with a default of false. The method
     * always returns true.
     */
    public boolean saveAuthCode(boolean isAuth) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("authStatus", isAuth);
        editor.apply();
        return true;
    }

    /**
     * Shares the NickName, PhoneNumber and EmailAddress keys with saveCredentials, setNickName and
     * setEmailId. The password is read back by getLoginPassword.
     */
    public void saveSignUpDetails(String nickName, String email, String phoneNo, String password) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NickName", nickName);
        editor.putString("PhoneNumber", phoneNo);
        editor.putString("EmailAddress", email);
        editor.putString("LogInPassword", password);
        editor.apply();
    }

    /**
     * Read by getDeviceId, which returns "0" while this key is unset.
     */
    public void SaveDeviceId(String deviceid) {

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DeviceID", deviceid);
        editor.apply();
    }

    /**
     * The key text must match the key that isTwitterLoggedIn reads, character for character, or
     * the flag will always read false.
     */
    public boolean setTwitterLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("twitterLoogedIn", isLoggedIn);
        editor.apply();
        return true;
    }

    /**
     * Overwrites the DeliveryRadius value that saveCredentials also writes. getDeliverRadius
     * returns "1" when the key is absent.
     */
    public void setDeliveryRadius(String delRadius) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DeliveryRadius", delRadius);
        editor.apply();

    }


    /**
     * setLogout and performLogout reset this same key to false. isLoggedIn reads it.
     */
    public boolean setLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("loginStatus", isLoggedIn);
        editor.apply();
        return true;
    }

    public boolean setCompleteVerifiedUser(boolean isCompleteVerified) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("CompleteVerified", isCompleteVerified);
        editor.apply();
        return true;
    }

    /**
     * Stores only a boolean under licenseUploadStatus, which islicenseUploaded reads back.
     */
    public boolean saveLicensePath(boolean islicenseuploaded) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("licenseUploadStatus", islicenseuploaded);
        editor.apply();
        return true;

    }

    /**
     * Uses the key MinOrderCost, which is separate from the MinOrder key that saveCredentials
     * writes. getMinimumOrderCost and getMinOrder can therefore return different values.
     */
    public boolean saveMinimumOrderCost(String costMin) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("MinOrderCost", costMin);
        editor.apply();
        return true;

    }

    /**
     * Read by getCoordinate, which returns null while this key is absent.
     */
    public boolean saveCoordinates(String coordinate) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("Coordinate", coordinate);
        editor.apply();
        return true;

    }

    public boolean saveRatings(String ratings) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("Ratings", ratings);
        editor.apply();
        return true;

    }


    public void setDeviceGuid(String deviceGuid) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DeviceGuid", deviceGuid);
        editor.apply();
    }

    /**
     * No method in this class writes OverAllPrice, so the value comes only from whatever the file
     * already holds. The getter falls back to "0".
     */
    public String getOverAllPrice() {
        return sharedPreferences.getString("OverAllPrice", "0");
    }


    /**
     * Stores a boolean under IconUploadStatus, which isIconUploaded reads back.
     */
    public boolean setProfilePicture(boolean ProfilePic) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IconUploadStatus", ProfilePic);
        editor.apply();
        return true;
    }

    public boolean setGoogleMapScreen(boolean isGoogleMap) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsGoogleMapScreen", isGoogleMap);
        editor.apply();
        return true;
    }

    /**
     * Stores a flag under ProfileExistInBackend, which isProfilePicturExistBackend reads with a
     * default of false.
     */
    public void setBackendProfilePicture(boolean ProfilePic) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("ProfileExistInBackend", ProfilePic);
        editor.apply();
    }

    public boolean setVerifiedUser(boolean isVerifiedUser) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("VerifiedUser", isVerifiedUser);
        editor.apply();
        return true;
    }

    /**
     * Chains edit, put and apply in one expression. getGCMRegID falls back to "123" while this key
     * is unset.
     */
    public void setGCMRegID(String regId) {
        sharedPreferences.edit().putString("gcmRegId", regId).apply();

    }

    public void setPharmacyId(String phamacyId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("PharmacyId", phamacyId);
        editor.apply();

    }
    /**
     * Uses the same EmailAddress key as saveCredentials and saveSignUpDetails, so the latest of
     * these calls wins.
     */
    public void setEmailId(String emailId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("EmailAddress", emailId);
        editor.apply();

    }

    /**
     * Read by getPasswordSalt, which returns an empty string when this key is unset.
     */
    public void setPasswordSalt(String passwordSalt) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("PasswordSalt", passwordSalt);
        editor.apply();

    }

    public void setExistingUserSignUp(boolean isExistingSignUP) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsExistingUserSignUp", isExistingSignUP);
        editor.apply();

    }

    public void setVerifiedPhoneNumber(boolean isVerifiedPhoneNumber) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsVerifiedPhoneNumber", isVerifiedPhoneNumber);
        editor.apply();

    }

    public void setCountryCode(String countryCode){
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("CountryCode", countryCode);
        editor.apply();


    }

    public void setCountryName(String country) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Country", country);
        editor.apply();
    }

    public void setExistingUserPhoeNumberSignUp(boolean isExistingPhoeNo) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsExistingUserPhoeNumberSignUp", isExistingPhoeNo);
        editor.apply();

    }

    public void setWrongSignInDetails(boolean wrongSignInDetails) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsWrongSignInDetails", wrongSignInDetails);
        editor.apply();

    }

    /**
     * Uses the same NickName key as saveCredentials and saveSignUpDetails, so the latest of these
     * calls wins.
     */
    public void setNickName(String nickName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("NickName", nickName);
        editor.apply();

    }

    /**
     * IsConfirm, IsTransit, IsComplete and IsCancelled are four independent booleans. Setting one
     * does not clear the others, and each one reads false until it is set.
     */
    public void setConfirmBackendHit(boolean isConfirm) {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsConfirm", isConfirm);
        editor.apply();
    }

    public void setTransitBackendHit(boolean isTransit) {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsTransit", isTransit);
        editor.apply();
    }

    /**
     * Writes IsComplete, which isCompleteBackendHit reads back.
     */
    public void seCompleteBackendHit(boolean isComplete) {

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsComplete", isComplete);
        editor.apply();
    }

    public void setCancelledBackendHit(boolean isCancelled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean("IsCancelled", isCancelled);
        editor.apply();

    }

    public boolean isConfirmBackendHit() {
        return sharedPreferences.getBoolean("IsConfirm", false);

    }

    public boolean isTransitBackendHit() {
        return sharedPreferences.getBoolean("IsTransit", false);

    }

    public boolean isCompleteBackendHit() {
        return sharedPreferences.getBoolean("IsComplete", false);

    }

    public boolean isCancelledBackendHit() {
        return sharedPreferences.getBoolean("IsCancelled", false);
    }

    public boolean isProfilePicturExistBackend() {
        return sharedPreferences.getBoolean("ProfileExistInBackend", false);
    }

    /**
     * Each string getter with this pattern reads its key with a default value, checks the result
     * for null, and then reads the key again. A stored value is returned as it is; otherwise the
     * default is returned, here "0".
     */
    public String getDeviceId() {
        if (sharedPreferences.getString("DeviceID", "0") != null) {
            return sharedPreferences.getString("DeviceID", "0");
        } else {
            return "0";
        }
    }

    /**
     * Returns an empty string, not "0", when no pharmacy id has been stored.
     */
    public String getPharmacyId() {
        if (sharedPreferences.getString("PharmacyId", "") != null) {
            return sharedPreferences.getString("PharmacyId", "");
        } else {
            return "";
        }


    }

    public String getPasswordSalt(){
        if (sharedPreferences.getString("PasswordSalt", "") != null) {
            return sharedPreferences.getString("PasswordSalt", "");
        } else {
            return "";
        }

    }

    public String getCountryCode(){
        if (sharedPreferences.getString("CountryCode","") != null){
            return sharedPreferences.getString("CountryCode","");

        }else {
            return "";
        }

    }

    public String getCountry() {
        if (sharedPreferences.getString("Country","") != null){
            return sharedPreferences.getString("Country","");
        }else {
            return "";
        }
    }

    /**
     * Falls back to "1" when no delivery radius has been saved by saveCredentials or
     * setDeliveryRadius.
     */
    public String getDeliverRadius() {

        if (sharedPreferences.getString("DeliveryRadius", "1") != null) {
            return sharedPreferences.getString("DeliveryRadius", "1");
        } else {
            return "1";
        }

    }

    public String getDeviceGuid() {
        if (sharedPreferences.getString("DeviceGuid", "0") != null) {
            return sharedPreferences.getString("DeviceGuid", "0");
        } else {
            return "0";
        }
    }

    /**
     * Falls back to "0", so a caller cannot tell an unset nickname from a stored literal "0".
     */
    public String getNickName() {

        if (sharedPreferences.getString("NickName", "0") != null) {
            return sharedPreferences.getString("NickName", "0");
        } else {
            return "0";
        }

    }


    public String getPhoneNumber() {

        if (sharedPreferences.getString("PhoneNumber", "0") != null) {
            return sharedPreferences.getString("PhoneNumber", "0");
        } else {
            return "0";
        }

    }

    public String getPharmacyName() {

        if (sharedPreferences.getString("PharmacyName", "0") != null) {
            return sharedPreferences.getString("PharmacyName", "0");
        } else {
            return "0";
        }

    }


    public String getEmailAddress() {

        if (sharedPreferences.getString("EmailAddress", "0") != null) {
            return sharedPreferences.getString("EmailAddress", "0");
        } else {
            return "0";
        }

    }

    /**
     * Returns the password stored by saveSignUpDetails, or "0" when none has been stored.
     */
    public String getLoginPassword() {

        if (sharedPreferences.getString("LogInPassword", "0") != null) {
            return sharedPreferences.getString("LogInPassword", "0");
        } else {
            return "0";
        }

    }

    public String getPincode() {

        if (sharedPreferences.getString("Pincode", "0") != null) {
            return sharedPreferences.getString("Pincode", "0");
        } else {
            return "0";
        }

    }

    public String getAddress() {

        if (sharedPreferences.getString("Address", "0") != null) {
            return sharedPreferences.getString("Address", "0");
        } else {
            return "0";
        }

    }

    public String getLandmark() {

        if (sharedPreferences.getString("LandMark", "0") != null) {
            return sharedPreferences.getString("LandMark", "0");
        } else {
            return "0";
        }

    }

    public String getCity() {

        if (sharedPreferences.getString("City", "0") != null) {
            return sharedPreferences.getString("City", "0");
        } else {
            return "0";
        }

    }

    public String getState() {

        if (sharedPreferences.getString("State", "0") != null) {
            return sharedPreferences.getString("State", "0");
        } else {
            return "0";
        }

    }

    public String getDiscountType() {

        if (sharedPreferences.getString("DiscountType", "0") != null) {
            return sharedPreferences.getString("DiscountType", "0");
        } else {
            return "0";
        }

    }

    public String getDiscountAmount() {
        if (sharedPreferences.getString("DiscountAmount", "0") != null) {
            return sharedPreferences.getString("DiscountAmount", "0");
        } else {
            return "0";
        }
    }

    /**
     * Reads MinOrder, which saveCredentials writes. getMinimumOrderCost reads the separate
     * MinOrderCost key.
     */
    public String getMinOrder() {
        if (sharedPreferences.getString("MinOrder", "0") != null) {
            return sharedPreferences.getString("MinOrder", "0");
        } else {
            return "0";
        }
    }


    public String getMinimumOrderCost() {
        if (sharedPreferences.getString("MinOrderCost", "0") != null) {
            return sharedPreferences.getString("MinOrderCost", "0");
        } else {
            return "0";
        }
    }

    /**
     * Returns null when no coordinate has been stored, so callers must check for null before using
     * the result.
     */
    public String getCoordinate() {
        if (sharedPreferences.getString("Coordinate", null) != null) {
            return sharedPreferences.getString("Coordinate", null);
        } else {
            return null;
        }
    }

    /**
     * Falls back to "5" when saveRatings has not stored a value.
     */
    public String getRating() {
        if (sharedPreferences.getString("Ratings", "5") != null) {
            return sharedPreferences.getString("Ratings", "5");
        } else {
            return "5";
        }
    }

    /**
     * Returns null when saveCredentials has not stored a store time, so callers must check for
     * null.
     */
    public String getStoreTime() {
        if (sharedPreferences.getString("StoreTime", null) != null) {
            return sharedPreferences.getString("StoreTime", null);
        } else {
            return null;
        }
    }

    /**
     * Starts with "123" and replaces it with the stored value when one exists. With nothing
     * stored, "123" is returned.
     */
    public String getGCMRegID() {
        String regId = "123";
        if (sharedPreferences.getString("gcmRegId", "123") != null) {
            regId = sharedPreferences.getString("gcmRegId", "123");
        }
        return regId;
    }


    public boolean isCompleteVerifiedUser() {
        return sharedPreferences.getBoolean("CompleteVerified", false);
    }


    public boolean isExistingUserSignUp() {
        return sharedPreferences.getBoolean("IsExistingUserSignUp", false);

    }

    public boolean IsVerifiedPhoneNumber(){
        return sharedPreferences.getBoolean("IsVerifiedPhoneNumber", false);

    }

    public boolean IsExistingUserPhoeNumberSignUp() {
        return sharedPreferences.getBoolean("IsExistingUserPhoeNumberSignUp", false);

    }

    public boolean isWrongSignInDetails() {
        return sharedPreferences.getBoolean("IsWrongSignInDetails", false);
    }

    /**
     * Returns false by default, so a fresh install or a cleared file reads as logged out.
     */
    public boolean isLoggedIn() {
        return sharedPreferences.getBoolean("loginStatus", false);
    }

    public boolean isTwitterLoggedIn() {
        return sharedPreferences.getBoolean("twitterLoogedIn", false);
    }

    /**
     * No method of this class writes splashLoogedIn, so this returns false unless the file already
     * holds that key.
     */
    public boolean isSplashScreenLoggedIn() {
        return sharedPreferences.getBoolean("splashLoogedIn", false);
    }

    public boolean isVerifiedUser() {
        return sharedPreferences.getBoolean("VerifiedUser", false);
    }

    public boolean isAuthenicated() {
        return sharedPreferences.getBoolean("authStatus", false);
    }

    public boolean islicenseUploaded() {
        return sharedPreferences.getBoolean("licenseUploadStatus", false);
    }

    public boolean isIconUploaded() {
        return sharedPreferences.getBoolean("IconUploadStatus", false);
    }

    public boolean isGoogleMapScreen() {
        return sharedPreferences.getBoolean("IsGoogleMapScreen", false);
    }

    /**
     * Resets only loginStatus. Every other stored field, including the password and profile data,
     * stays in the file.
     */
    public void setLogout() {
        sharedPreferences.edit().putBoolean("loginStatus", false).apply();


    }


    /**
     * Clears the login flag before starting TwitterLoginActivity. FLAG_ACTIVITY_CLEAR_TOP finishes
     * any activities above an existing TwitterLoginActivity in the task. The calling activity is
     * not finished here.
     */
    public void performLogout(Activity context) {
        setLogout();

        Intent intentLogout = new Intent(context, TwitterLoginActivity.class);
        intentLogout.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentLogout);

    }

    /**
     * Removes every key and uses commit, so the removal is written synchronously before the method
     * returns. Afterwards every getter returns its fallback value, and isActive returns true.
     */
    public void clearSharedPreference() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void setIsActive(boolean active) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isActive", active);
        editor.apply();

    }

    /**
     * Defaults to true when the key is absent, unlike the other flags. The result is returned as a
     * boxed Boolean.
     */
    public Boolean isActive() {
        return sharedPreferences.getBoolean("isActive", true);

    }

    /**
     * Version and CurrentAppVersion are separate keys. Both read back as an empty string until
     * they are set.
     */
    public void setAppVersion(String appVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Version", appVersion);
        editor.apply();

    }

    public String getAppVersion() {
        return sharedPreferences.getString("Version", "");

    }

    public void setCurrentAppVersion(String currentVersion) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CurrentAppVersion", currentVersion);
        editor.apply();

    }

    public String getCurrentAppVersion() {
        return sharedPreferences.getString("CurrentAppVersion", "");

    }

    /**
     * The key includes MerchantMainActivity.getToday(), so the flag applies only to that day's
     * value. Keys from earlier days stay in the file.
     */
    public void sethomeAddAlreadyshown(boolean bool) {
        mainActivity = new MerchantMainActivity();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("HomeAddAlreadyshown" + MerchantMainActivity.getToday(), bool);
        editor.apply();
    }

    /**
     * Builds the same day-suffixed key. When getToday returns a new value, this reads false until
     * sethomeAddAlreadyshown is called again that day.
     */
    public boolean gethomeAddAlreadyshown() {
        return sharedPreferences.getBoolean("HomeAddAlreadyshown" + MerchantMainActivity.getToday(), false);
    }


}
