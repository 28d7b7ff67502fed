/*
 * Data holder for one discount or coupon record and its targets. Most amounts, limits and dates
 * are kept as Strings, so callers must parse them before doing arithmetic; only
 * RequiredSpentAmount is a double. The category, manufacturer, pharmacy and product lists wrap one
 * id string per entry. PublicCouponList holds further records of this same type.
 */
package com.cylelor.mocehatstore.Models;

import java.util.ArrayList;

public class CouponCodeEntity {

    public String AppliedDiscount;
    public boolean AppliedToSubCategories;
    public String CategoryId;
    public ArrayList<CategoryID> CategoryList;
    public String CouponCode;
    public String CustomerRoleId;
    public String Description;
    public String DiscountAmount;
    public String DiscountDetails;
    public String DiscountId;
    public String DiscountLimitationId;
    public String DiscountPercentage;
    public int DiscountTypeId;
    public String EndDateUtc;
    public String Id;
    public boolean IsApplied;
    public boolean IsCumulative;
    public boolean IsPercentage;
    public boolean IsPublic;
    public String LimitationTimes;
    public String ManufacturerId;
    public ArrayList<ManufactureId> ManufacturerList;
    public String MaximumDiscountAmount;
    public String MaximumDiscountedQuantity;
    public String Message;
    public String MinOrderTotal;
    public String Name;
    public String OrderTotal;
    public String OrderTotalwithDiscount;
    public ArrayList<PharmacyId> PharmacyList;
    public String ProductId;
    public ArrayList<ProductID> ProductList;
    public ArrayList<CouponCodeEntity> PublicCouponList;
    public double RequiredSpentAmount;
    public boolean RequiresCouponCode;
    public String StartDateUtc;
    public boolean UsePercentage;


    /**
     * Static, so an instance can be built without a CouponCodeEntity.
     */
    public static class CategoryID {
        public String CategoryId;

    }

    /**
     * Private and non-static, so an instance can only be created from inside CouponCodeEntity code
     * that has an enclosing instance.
     */
    private class PharmacyId {
        public String PharmacyId;
    }

    public static class ManufactureId {
        public String ManufacturerId;

    }

    public static class ProductID {
        public String ProductId;

    }
}
