/*
 * Static, process-wide settings: server base URLs, a default discount and a version number. getURL
 * returns WEB_API_URL, and setURL overwrites only that field, never SITE_URL.
 */
package com.cylelor.mocehatstore.Models;

public class Constants {

    public static String SITE_URL = "http://api-server.example:81/";

    public static String SITE_PROD = "http://www.shop.example/";

    public static String WEB_API_URL = "http://api-server.example:81/";

    public static Double defaultDiscount = 10.0;

    public static int DbClearVersion = 0;


    public static String getURL() {
        return WEB_API_URL;
    }

    public static void setURL(String data) {
        WEB_API_URL = data;
    }
}
