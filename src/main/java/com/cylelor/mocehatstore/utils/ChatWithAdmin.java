package com.cylelor.mocehatstore.utils;

public class ChatWithAdmin {
    public int Id;
    public int StoreId;
    public String MessageType;
    public String SenderId;

    public String MessageBody;
    public String ImagePath;
    public String MimeType;
    public int MediaId;
    public int ParentChatId;
    public String PictureBinary;
    public String MediaPath;

    public String PictureType;
    public String SeoFilename;
    public String LoginType;
    public String PasswordSalt;
    public String Passwordsalt;
    public String APIFor;
    public String CreatedOnUtc;
    public String CurrentTimeStampOnUtc;
}
