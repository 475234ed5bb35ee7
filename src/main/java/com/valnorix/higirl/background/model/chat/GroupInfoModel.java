/*
 * Response envelope for a single chat group, whose "data" carries its group, type, shop and
 * account ids as strings bound through JsonField keys.
 */
package com.valnorix.higirl.background.model.chat;

import com.valnorix.json.annotation.JsonField;

public class GroupInfoModel {
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "message")
    public String message;
    @JsonField(value = "data")
    public Data data;

    public class Data {
        @JsonField(value = "group_id")
        public String group_id;
        @JsonField(value = "group_type")
        public String group_type;
        @JsonField(value = "shop_id")
        public String shop_id;
        @JsonField(value = "account_id")
        public String account_id;
    }
}
