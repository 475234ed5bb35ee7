package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class MessageListResponse
{
    @JsonField(value = "messageList")
    public MessageListData messageList;

    public static class MessageListData
    {
        /**
         * The wire key is "data", as is the Java field's name.
         */
        @JsonField(value = "data")
        public List<ChatMessage> data;
    }
}
