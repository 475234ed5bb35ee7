/*
 * Response envelope for a one-to-one chat setup: "data" holds a PersonInfo for the current user
 * ("me") and one for the other side ("friend"), each bound field by field through JsonField keys.
 */
package com.valnorix.higirl.background.model.chat;

import com.valnorix.json.annotation.JsonField;

public class ChatPersonInfoModel {
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "message")
    public String message;
    @JsonField(value = "data")
    public Data data;

    public class Data {
        @JsonField(value = "me")
        public PersonInfo me;
        @JsonField(value = "friend")
        public PersonInfo friend;
    }

    public class PersonInfo {
        @JsonField(value = "jid")
        public String jid;
        @JsonField(value = "passwd")
        public String passwd;
        @JsonField(value = "nick_name")
        public String nickname;
        /**
         * Bound to the key "avatar_ulr" exactly as written, so the server key must match that
         * spelling.
         */
        @JsonField(value = "avatar_ulr")
        public String avatar_ulr;
        @JsonField(value = "avatar_type")
        public String avatar_type;
        @JsonField(value = "server")
        public String server;
        @JsonField(value = "account_id")
        public String account_id;
    }
}
