/*
 * Maps a JSON reply with an integer code, a message and a group data object, each field bound by
 * the name in its JsonField annotation.
 */
package com.valnorix.higirl.ui.my_message.private_chat;

import com.valnorix.json.annotation.JsonField;

public class ChatResponse {
    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public GroupInfo data;

    /**
     * A non-static inner class, so creating an instance requires an enclosing ChatResponse.
     */
    public class GroupInfo {
        @JsonField(name = "group_id")
        public String groupId;

        @JsonField(name = "nick_name")
        public String nickName;

        @JsonField(name = "avatar")
        public String avatar;

        @JsonField(name = "group_type")
        public String groupType;
    }
}
