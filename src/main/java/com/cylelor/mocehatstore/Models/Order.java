/*
 * Holds one order's details and fills most of them from a server JSON object in loadFromJSON. The
 * address, prescription details, doctor and patient name and medicines cart are never read from
 * JSON and are set only through setters. loadFromJSON reads the keys in a fixed sequence: it
 * parses the creation time into a Date, collapses four option flags into one status string and
 * trims the order id. Any failure during parsing is caught and logged, so callers get a partly
 * filled object instead of an exception.
 */
package com.cylelor.mocehatstore.Models;

import com.cylelor.mocehatstore.utils.Medicine;
import com.cylelor.mocehatstore.utils.MyHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Order related information stored in this class
 *
 */
public class Order implements Serializable
{
    private String orderNo;

    private String orderType;

    private String orderLastMessage;

    private String orderStatus;

    private String orderTime;

    private String orderGUID;

    private String customerGUID;

    private String customerName;
    private String customerType;

    private Date orderDate;

    private String phoneNumber;

    private String address;

    private String prescriptionDetails;
    private String doctorAndPatientName;
    /**
     * It holds the medicinesList listed by merchants
     */
    private ArrayList<Medicine> medicinesCart;

    /**
     * parse the json object into this Order entity
     * @param obj json object
     */
    public void loadFromJSON(JSONObject obj)
    {
        try
        {
            // The pattern expects day, abbreviated month name, year, a comma, then 12-hour time
            // with an AM/PM marker. Month and marker names follow the device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy,h:mm a");

            // This is parsed first, so if CreatedOn is missing or does not match the pattern,
            // every later assignment is skipped and all fields keep their previous values.
            orderDate = formatter.parse(obj.getString("CreatedOn"));
            orderNo = obj.getString("ActivityName");
            orderTime = obj.getString("CreatedOn");
            // The first of Option1Value to Option4Value that parses to 1 decides the status,
            // checked in that order, and CANCELLED is used when none is 1. Example: Option1Value
            // "0" and Option2Value "1" give CONFIRMED, and the third and fourth options are never
            // read. A non-numeric value among those read throws, and the catch below handles it.
            orderStatus = (Integer.parseInt(obj.getString("Option1Value"))==1)?"PENDING":(Integer.parseInt(obj.getString("Option2Value"))==1)?"CONFIRMED":(Integer.parseInt(obj.getString("Option3Value"))==1)?"TRANSIT": (Integer.parseInt(obj.getString("Option4Value"))==1)?"COMPLETE":"CANCELLED";
            customerName = obj.getString("CustomerName");
            phoneNumber = obj.getString("CustomerPhoneNumber");
            // Keeps the characters from index 19 onward. An OrderId shorter than 19 characters
            // throws, which leaves this field and the four after it unset.
            orderGUID = obj.getString("OrderId").substring(19);
            customerGUID = obj.getString("StoreId");
            orderLastMessage = obj.getString("LastMessage");
            customerType = obj.getString("UserType");
            orderType = obj.getString("ActivityType");
        }
        catch (Exception ex)
        {
            // Every exception is caught here, including missing keys and bad numbers, so
            // loadFromJSON never throws. Fields assigned before the failure keep their new values.
            ex.printStackTrace();
            MyHelper.log("Order",ex.getLocalizedMessage());
        }
    }

    public String getOrderGUID()
    {
        return orderGUID;
    }

    public Date getOrderDate()
    {
        return this.orderDate;
    }
    public void setOrderDate(Date d)
    {
         this.orderDate = d;
    }

    public void setOrderGUID(String orderGUID)
    {
        this.orderGUID = orderGUID;
    }

    public String getOrderLastMessage() {
        return orderLastMessage;
    }

    public void setOrderLastMessage(String orderLastMessage) {
        this.orderLastMessage = orderLastMessage;
    }

    public String getCustomerType()
    {
        return customerType;
    }

    public void setCustomerType(String customerType)
    {
        this.customerType = customerType;
    }

    public String getOrderType()
    {
        return orderType;
    }

    public void setOrderType(String orderType)
    {
        this.orderType = orderType;
    }

    public String getAddress()
    {
        return address;
    }
    public void setAddress(String address)
    {
        this.address = address;
    }

    public ArrayList<Medicine> getMedicinesCart()
    {
        // Returns the stored list itself, so changes made by the caller affect this order. It is
        // null until setMedicinesCart is called.
        return medicinesCart;
    }

    public void setMedicinesCart(ArrayList<Medicine> medicinesCart)
    {
        this.medicinesCart = medicinesCart;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public String getOrderTime()
    {
        return orderTime;
    }

    public void setOrderTime(String time)
    {
        this.orderTime = time;
    }

    public String getOrderStatus()
    {
        return orderStatus;
    }

    public void setOrderStatus(String status)
    {
        orderStatus = status;
    }

    public String getOrderNo()
    {
        return orderNo;
    }

    public void setOrderNo(String orderNo)
    {
        this.orderNo = orderNo;
    }

    public void setPhoneNumber(String phoneNo)
    {
        this.phoneNumber = phoneNo;
    }

    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerGUID(String customerGUID)
    {
        this.customerGUID = customerGUID;
    }

    public String getCustomerGUID()
    {
        return customerGUID;
    }

    public String getPrescriptionDetails() {
        return prescriptionDetails;
    }

    public void setPrescriptionDetails(String prescriptionURL) {
        this.prescriptionDetails = prescriptionURL;
    }

    public String getdoctorAndPatientName() {
        return doctorAndPatientName;
    }

    public void setdoctorAndPatientName(String doctorName) {
        this.doctorAndPatientName = doctorName;
    }
}
