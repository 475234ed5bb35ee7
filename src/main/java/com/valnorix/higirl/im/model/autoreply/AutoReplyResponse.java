/*
 * Holds the auto-reply list: the data object's autoreply_list gives each entry's reply_id,
 * time_range text, content and an int activate flag.
 */
package com.valnorix.higirl.im.model.autoreply;

import com.valnorix.json.annotation.JsonField;

import java.io.Serializable;
import java.util.List;

/**
 * Desc:自动回复返回的model
 */
public class AutoReplyResponse {
    @JsonField(value = "data")
    public AutoReplyData data;

    public static class AutoReplyData {
        @JsonField(value = "autoreply_list")
        public List<AutoReplyItem> autoreplyList;

        /**
         * Only the item type implements Serializable, so single items can go through Java
         * serialization while the enclosing response types cannot.
         */
        public static class AutoReplyItem implements Serializable {
            @JsonField(value = "reply_id")
            public String replyId;
            @JsonField(value = "time_range")
            public String timeRange;
            @JsonField(value = "content")
            public String content;
            @JsonField(value = "activate")
            public int activate;
        }
    }
}
