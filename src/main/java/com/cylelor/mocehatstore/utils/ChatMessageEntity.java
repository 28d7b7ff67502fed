package com.cylelor.mocehatstore.utils;

import com.cylelor.mocehatstore.Models.Pictures;

import java.util.List;

public class ChatMessageEntity {
    public int Id;
    public int ActivityId;
    public String ActivityGuid;
    public String MessageId;
    public String MessageType;
    public String SenderId;
    public String SenderName;
    public String MessageBody;
    public String MessageTime;
    public String MessageTimeInLong;
    public String ImagePath;
    public String MimeType;
    public int MediaId;
    public int PictureId;
    public String TimeStamp;
    public String PictureBinary;
    public String ThumbNailBinary;
    public boolean IsPresistanceRequired;
    public String ReceiverId;
    public String MediaPath;
    public int ParentMessageId;
    public String PictureType;
    public String SeoFilename;
    public String LoginType;
    public String PasswordSalt;
    public String Passwordsalt;
    public String StoreId;
    public String APIFor;
    public String ChatPictureBinary;
    public boolean IsNotificationMessageRead;

    public int MediaUploadStatus;
    public List<Pictures> Pictures;
    public String MessageTimeInDate;
    public int chatItemPosition;
    public List<ChatMessageEntity> chatList;
    public String CreatedOnUtc;
    public String CurrentTimeStampOnUtc;
    public String UserType;
    public String Option1Name;
    public String Option1Value;
    public String Option2Value;
}
