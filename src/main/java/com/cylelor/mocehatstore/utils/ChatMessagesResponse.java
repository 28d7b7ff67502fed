package com.cylelor.mocehatstore.utils;

import java.util.List;

public class ChatMessagesResponse {

    public String CurrentTimeStamp ;
    public List<ChatMessageEntity> ReceiveChats ;
    public long ResponseTimeTicks;
}
