/*
 * Holds one page of ChatMessage items with a message text; nextId and isLast sit beside the datas
 * list.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class MessagePageResponse
{
    @JsonField(value = "message")
    public String message;
    @JsonField(value = "data")
    public MessagePageData data;

    public static class MessagePageData
    {
        @JsonField(value = "next_id")
        public String nextId;
        /**
         * is_last is read as an int; 0 until set.
         */
        @JsonField(value = "is_last")
        public int isLast;
        @JsonField(value = "datas")
        public List<ChatMessage> datas;
    }
}
