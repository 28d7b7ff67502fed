/*
 * Carries one activity's data as public fields with no behavior. Most values are strings, the
 * option values are int, and many values sit next to an Is...Updated boolean. Until assigned,
 * strings are null, ints zero and booleans false. Several field names, such as OrdeTotal,
 * IsOrdeTotalUpdated and CustomerPhoneNumber, are the same as column names declared in
 * MerchantDBHandler.
 */
package com.cylelor.mocehatstore.utils;

public class UserActivityEntity {
    public String OrderId;
    public String ActivityType;
    /**
     * MerchantDBHandler's activity tables store the column of the same name as INTEGER, because
     * SQLite has no boolean type.
     */
    public boolean IsActivityPersistanceRequired;


    public boolean RemoveOrder;

    public String CurrentTimeStamp;
    public String LastActivityTimestamp;
    public String StoreId;
    public String LastMessageType;
    public String LastMessageBy;
    public String LastMessage;
    public String LastMessageTime;
    public String CreatedOn;


    public String ImageName;
    //total address

    public  String TotalAddress;

    public  String PharmacyPincode;

    public String ServiceCharge;

    public boolean IsServiceFeeUpdated;

    public String OrderStatusId;

    //order item list for chemist PS
    public String OrderItemList;

    public boolean IsOrderItemListUpdated;
    //doctor name

    public String DoctorName;

    public boolean IsOwnerNameUpdated;

    public String PatientName;

    public boolean IsBillrequiredUpdated;

    public String BillRequired;

    //order item string
    public String OrderItemString;

    public boolean IsOrderItemStringUpdated;
    //prescription Id

    public String PictureId;

    //Prescription Note

    public String Note;


    public  String Latitude;
    public  String Longitude;

    /**
     * The option values are int here and INTEGER in the home screen and activity details tables.
     */
    public int Option1Value;

    public  boolean IsOption1NameUpdated;

    public  boolean IsOption1ValueUpdated;

    public  int Option5Value;

    public boolean IsOption5ValueUpdated;


    public int Option2Value;

    public boolean IsOption2ValueUpdated;

    public int Option3Value;

    public boolean IsOption3ValueUpdated;


    public int Option4Value;

    public boolean IsOption4ValueUpdated;

    public int Option6Value;

    public boolean IsOption6ValueUpdated;

    public int Option7Value;

    public boolean IsOption7ValueUpdated;

    public int UnReadMessages;


    public String CustomerId;


    public String CustomerName;

    public String PackageCharge;

    public boolean IsPackageChargeUpdated;

    public String OrdeTotal;

    public String DeliveryFee;

    public boolean IsDeliveryFeeUpdated;

    public boolean IsOrdeTotalUpdated;

    public  String PharmacyName;

    public String UserGuid;

    public String CustomerPhoneNumber;

    /**
     * The details table declares HasPrescription as INTEGER, since SQLite has no boolean type.
     */
    public boolean HasPrescription;

    public String PrescriptionUrl;

}
