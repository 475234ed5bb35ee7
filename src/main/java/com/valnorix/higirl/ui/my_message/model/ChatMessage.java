/*
 * Maps one search result from JSON: each JsonField names the key its field is read from, with
 * sender and receiver as nested ChatUser objects. data is a ChatContent holding only text, so for
 * other types the result carries no body beyond its type.
 */
package com.valnorix.higirl.ui.my_message.model;

import com.valnorix.json.annotation.JsonField;

/**
 * One private message found by the nickname search (chat/SearchMessageList): who sent it to
 * whom, its type (1 text, 2 image, 8 goods, 9 order, 11 goods card) and, for text, the text.
 */
public class ChatMessage {
    @JsonField(name = "user_from")
    public ChatUser userFrom;

    @JsonField(name = "user_to")
    public ChatUser userTo;

    @JsonField(name = "type")
    public int type;

    @JsonField(name = "data")
    public ChatContent data;

    public static class ChatUser {
        @JsonField(name = "account_id")
        public String accountId;

        @JsonField(name = "avatar")
        public String avatar;

        @JsonField(name = "name")
        public String name;
    }

    public static class ChatContent {
        @JsonField(name = "text")
        public String text;
    }
}
