package com.cylelor.mocehatstore.utils;

public class AttatchmentsEntity {
    public String AttatchmentsName;
    public String PictureId;
    public String OrderId;
    public String FilePath;
}
