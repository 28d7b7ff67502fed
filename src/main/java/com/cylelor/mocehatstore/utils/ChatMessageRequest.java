package com.cylelor.mocehatstore.utils;

public class ChatMessageRequest {
    public String userGuid;
    public String completeActivityGuid;
    public long lastChatReadTime;
}
