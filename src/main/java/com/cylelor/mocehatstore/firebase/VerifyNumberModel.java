package com.cylelor.mocehatstore.firebase;

/**
 * Public-field holder; GroupId defaults to 0 and every String field to null.
 */
public class VerifyNumberModel {
    public String LoginType;
    public int GroupId;
    public String CustomerId;
    public String PhoneNumber;
    public String Message;
    public String Status;
    public String Response;
    public String PasswordSalt;
}
