/*
 * Holds phone verification fields together with Response, Message and Status text, all as public
 * fields.
 */
package com.cylelor.mocehatstore.Models;

public class VerifyNumberModel {
    public String CustomerId;
    public int GroupId;
    public String PhoneNumber;
    public String LoginType;
    public String PasswordSalt;
    public String Response;
    public String Message;
    public String Status;
}
