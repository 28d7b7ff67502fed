/*
 * Holds one product's pricing and order details. The two lists use the OrderItems id types. The
 * nested classes here are non-static, so creating one needs an enclosing MedicinePriceDetails
 * instance.
 */
package com.cylelor.mocehatstore.Models;

import com.cylelor.mocehatstore.utils.OrderItems;

import java.util.ArrayList;

public class MedicinePriceDetails {

    public String Category;
    public ArrayList<OrderItems.CategoryId> CategoryList;
    public String ColorCode;
    public double Discount;
    public String Flag;
    public ArrayList<OrderItems.ManufactureId> ManufacturerList;
    public double Mrp;
    public String Name;
    public String OrderStatus;
    public double OriginalProductCost;
    public double Price;
    public String ProductId;
    public String ShortDescription;




    public class CategoryId {
        public String CategoryId;
    }

    public class ManufactureId {
        public String ManufacturerId;
    }
}
