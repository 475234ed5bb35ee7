/*
 * Holds a paged list of users for an operating account: error_code, then a data object with
 * operating_account_id, an is_last flag and a datas list of OperatingUser, each with profile
 * fields, a msg_num count and a ChatMessage.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class OperatingListResponse
{
    @JsonField(value = "error_code")
    public int errorCode;
    @JsonField(value = "data")
    public OperatingData data;

    public static class OperatingData
    {
        @JsonField(value = "operating_account_id")
        public String operatingAccountId;
        /**
         * is_last is an int, like the one in MessagePageResponse; 0 until set.
         */
        @JsonField(value = "is_last")
        public int isLast;
        @JsonField(value = "datas")
        public List<OperatingUser> datas;

        public static class OperatingUser
        {
            @JsonField(value = "uid")
            public String uid;
            @JsonField(value = "higo_id")
            public String higoId;
            @JsonField(value = "nick_name")
            public String nickName;
            @JsonField(value = "avatar")
            public String avatar;
            @JsonField(value = "vip_level")
            public String vipLevel;
            @JsonField(value = "msg_num")
            public int msgNum;
            @JsonField(value = "msg")
            public ChatMessage msg;
        }
    }
}
