/*
 * Describes one order line as plain public fields with no behavior. suggestProductList nests
 * further OrderItems, and the category and manufacturer lists hold inner-class wrappers around a
 * single id string.
 */
package com.cylelor.mocehatstore.utils;

import java.util.ArrayList;

public class OrderItems {
    public String Id;
    public String ProductType;
    public int OrderItemId;
    public String ProductName;
    public String ColorCode;
    public int Quantity;
    public String Flag;
    public int ProductId;
    public int OrderId;
    public double Price;
    public double Total;
    public double UnitPrice;
    public double OriginalProductCost;
    public double Discount;
    public boolean DiscountIsPercentage;
    public ArrayList<CategoryId> CategoryList;
    public ArrayList<ManufactureId> ManufacturerList;
    public ArrayList<OrderItems>suggestProductList;


    /**
     * A non-static inner class, so each instance needs an enclosing OrderItems, for example
     * item.new CategoryId().
     */
    public class CategoryId {
        public String CategoryId;
    }

    public class ManufactureId {
        public String ManufacturerId;
    }
}
