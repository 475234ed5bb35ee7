/*
 * Holds a reply whose data object returns a single reply_id string.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

public class ReplyResponse
{
    @JsonField(value = "data")
    public ReplyData data;

    public static class ReplyData
    {
        @JsonField(value = "reply_id")
        public String replyId;
    }
}
