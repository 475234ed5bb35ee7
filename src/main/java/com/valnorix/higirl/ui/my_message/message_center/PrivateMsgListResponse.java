/*
 * Parsed reply of the friend search. ViewSearchFriend treats code 0 as success and lists data's
 * privatemsgList entries.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.ui.my_message.model.ChatMessage;

import java.util.List;

public class PrivateMsgListResponse {
    @JsonField(name = "code")
    public int statusCode;
    @JsonField(name = "data")
    public PrivateMsgListData data;

    public class PrivateMsgListData{
        @JsonField(name = "privatemsgList")
        public List<ChatMessage> privateMessages;
    }
}
