/*
 * Holds one notification's data as public mutable fields with no behavior. Until something assigns
 * them, the string fields are null, the two booleans false and the two int status ids zero.
 */
package com.cylelor.mocehatstore.utils;

public  class NotificationEntity
{
    public String MessageId;
    public String MessageFrom;
    public String ActivityId;
    public String ActivityGuid;
    public String ActivityName;
    public String MessageBody;
    public String MessageType;
    public String ActivityType;
    public String SenderId;
    public String SenderName;
    public String sent_time;
    public String MessageTime;
    public String CurrentNotificationTime;
    public String TimeStamp;
    public String ReceiverId;
    public boolean IsNotificationShown;

    public String APIFor;

    public String MediaId;
    public boolean SystemGenerated;
    public String PasswordSalt;
    public int OrderStatusFromId;
    public int OrderStatusToId;
    public String UserType;

}
