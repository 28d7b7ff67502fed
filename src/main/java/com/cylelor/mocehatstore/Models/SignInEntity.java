/*
 * Groups sign-in related data as public fields: pharmacy and store identifiers, picture data,
 * delivery terms, address, credentials, device details and an OTP, with no validation. Unlike
 * ProfileEntity, latitude and longitude are strings here and PictureId, LicenseId and PharmacyId
 * are integers, so values copied between the two types need conversion.
 */
package com.cylelor.mocehatstore.Models;

public class SignInEntity  {
    public int Id;
    public String PharmacyName;
    public String Licence;
    public int PictureId;
    public int StoreId;
    public String PictureBinary;
    public String MimeType;
    public String SeoFilename;
    public String DeliveryCost;
    public String DeliveryRadius;
    public String MinOrder;
    public String Discount;
    public String LandMark;
    public String State;
    public String City;
    public String PinCode;
    public String Country;
    public String Address;
    public String EmailId;
    public int OTP;
    public String UserName;
    public String PhoneNumber;
    public String StoreTime;
    public String PictureType;
    public String PassWord;
    public String PasswordSalt;
    public int LicenseId;
    public int PharmacyId;
    public String Longitude;
    public String Latitude;
    public boolean IsPhoneVerified;
    public String ProfilePicture;
    public String DeviceType;
    public String DeviceVersion;
    public String DeviceBrand;
    public String DeviceModel;
    public String DeviceUniqueID;
    public String APIFor;
    public String DeviceId;
    public String Version;
    public String CountryCode;



}
