/*
 * Carries an order's charges, totals, identifiers, line items and notes as public fields with no
 * behaviour. OrderSubtotal and OrderDiscount are strings while the other amounts are doubles, so
 * they need converting before arithmetic.
 */
package com.cylelor.mocehatstore.Models;

import com.cylelor.mocehatstore.utils.OrderItems;

import java.util.List;

public class OrderEntity {
    public double DeliveryFee;
    public double ServiceCharge;
    public String OrderSubtotal;
    public String OrderDiscount;
    public double OrderTotal;
    public double PackageCharge;
    public int StoreId;
    public int CustomerId;
    public int OrderStatusId;
    public String DeviceUniqueId;
    public int OrderId;
    public int ActivityId;
    public String ActivityType;
    public String APIFor;
    public String Comment;
    public String Note;
    public List<OrderItems> OrderItems;
    public String PasswordSalt;
    public String TimeStamp;
    public int Rating;
}
