/*
 * JSON model for the unread-count reply: a data object holding the unread value as a string and a
 * last entry that carries only a title.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import com.valnorix.json.annotation.JsonField;

/**
 *
 * 我的消息的data内容
 */
public class ChatNoticeData {
    @JsonField(name = "data")
    public Data data;

    public class Last {
        @JsonField(name = "title")
        public String title;
    }

    public class Data {
        @JsonField(name = "unread")
        public String unread;
        @JsonField(name = "last")
        public Last last;
    }
}
