/*
 * A plain message record whose chatList can nest further ReceiverEntity objects; SenderId is an
 * int, while ReceiverId is a string.
 */
package com.cylelor.mocehatstore.utils;

import java.util.List;

public class ReceiverEntity
{
   public String Id;
   public int SenderId;
   public String ReceiverId;
   public String MessageBody;
   public String MessageType;
   public String ImagePath;
   public String MediaId;
   public String SeoFilename;
   public String CreatedOnUtc;
   public List<ReceiverEntity>chatList;
}
