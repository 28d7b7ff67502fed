package com.cylelor.mocehatstore.utils;

import com.cylelor.mocehatstore.Models.CouponCodeEntity;

import java.util.List;

public class ActivityEntity {
    public int Option1Value;
    public int Option2Value;
    public int Option3Value;
    public int Option4Value;
    public int Option5Value;
    public int Option6Value;
    public int Option7Value;
    public boolean IsOption1ValueUpdated;
    public boolean IsOption2ValueUpdated;
    public boolean IsOption3ValueUpdated;
    public boolean IsOption4ValueUpdated;
    public boolean IsOption5ValueUpdated;
    public boolean IsOption6ValueUpdated;
    public boolean IsOption7ValueUpdated;
    public CouponCodeEntity DiscountDetailModel;
    public String DoctorName;
    public String CouponDiscountDetails;
    public String PackageCharge;
    public String ServiceCharge;
    public String OrderItemString;
    public String Note;
    public String ImageName;
    public String PictureId;
    public String PharmacyPincode;
    public String DiscountDetails;
    public String OrderSubTotal;
    public String OrderDiscount;
    public String ActivityType;
    public String CreatedOn;
    public String CustomerId;
    public String CustomerPhoneNumber;
    public String DeliveryFee;
    public String DeviceType;
    public String OrderId;
    public String CustomerName;
    public String PrescriptionUrl;
    public String UserGuid;
    public String OrderItemList;
    public String TotalAddress;
    public String OrdeTotal;
    public String BillRequired;

    List<OrderItems> OrderItems;
    public boolean HasPrescription;
    public boolean IsActivityPersistanceRequired;
    public boolean RemoveOrder;
    public boolean IsBillrequiredUpdated;
    public boolean IsDeliveryFeeUpdated;
    public boolean IsDoctorNameUpdated;
    public boolean IsOrdeTotalUpdated;
    public boolean IsOrderItemListUpdated;
    public boolean IsOrderItemStringUpdated;
    public boolean IsPackageChargeUpdated;
    public boolean IsPatientNameUpdated;
    public boolean IsServiceFeeUpdated;
    public String PatientName;
}
