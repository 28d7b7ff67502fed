/*
 * Carries a pharmacy profile as public fields: identity, delivery terms, address, contact details
 * and account flags. Delivery cost, radius, minimum order and discount are strings, while latitude
 * and longitude are doubles.
 */
package com.cylelor.mocehatstore.Models;

public class ProfileEntity {
    public String PictureId;
    public String PharmacyName;
    public String LicenseId;
    public String DeliveryCost;
    public String DeliveryRadius;
    public String MinOrder;
    public String ServiceCharge;
    public String Discount;
    public String LandMark;
    public String City;
    public String Country;
    public String Address;
    public String EmailId;
    public boolean IsActive;
    public String UserName;
    public String PhoneNumber;
    public boolean IsVerified;
    public String StoreTime;
    public String PinCode;
    public String PharmacyId;
    public double Latitude;
    public double Longitude;
}
