/*
 * Image upload result with a status, a url and a nested Response of the same type.
 */
package com.cylelor.mocehatstore.Models;

public class ImageUpLoadModel {



    public ImageUpLoadModel Response;
    public String Status;
    public String url;
}
