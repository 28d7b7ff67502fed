package com.cylelor.mocehatstore.utils;

public class Medicine {
    public int ProductId;
    public String Name;
    public Double MRP;
    public Double Discount;
}
