/*
 * Holds a list of replies: the data object's datas list gives each reply's reply_id and content,
 * both as strings.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ReplyListResponse {

    @JsonField(value = "data")
    public ReplyListData data;

    public static class ReplyListData {
        @JsonField(value = "datas")
        public List<ReplyItem> datas;

        public static class ReplyItem {
            @JsonField(value = "reply_id")
            public String replyId;

            @JsonField(value = "content")
            public String content;
        }
    }
}
