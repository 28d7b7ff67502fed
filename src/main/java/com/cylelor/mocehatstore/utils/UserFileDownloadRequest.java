/*
 * Three string fields for a file download request, all null until assigned.
 */
package com.cylelor.mocehatstore.utils;

public class UserFileDownloadRequest
{
    public String FileName;
    public  String UserGuid;
    public  String ActivityGuid;
}
