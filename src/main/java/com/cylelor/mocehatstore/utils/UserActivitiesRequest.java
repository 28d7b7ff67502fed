/*
 * Plain request fields; status and Status are two separate fields, because Java names are
 * case-sensitive.
 */
package com.cylelor.mocehatstore.utils;

public class UserActivitiesRequest
{
    public String userGuid;
    public String deviceGuid;
    public String secret;
    public  String phoneNumber;
    public  String status;
    public  String Status;
    public long lastReadTimeInTics;

    public boolean loadChildActivities;
}
