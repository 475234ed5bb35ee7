/*
 * Holds a user map reply: a data object whose map list gives, per mls_user_id, the
 * higo_account_id, nick name, avatar and vip level. Unlike AccountMapResponse it has no error_code
 * field.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class UserMapResponse
{
    @JsonField(value = "data")
    public UserMapData data;

    public static class UserMapData
    {
        @JsonField(value = "map")
        public List<UserMapItem> map;

        public static class UserMapItem
        {
            @JsonField(value = "mls_user_id")
            public String mlsUserId;
            @JsonField(value = "higo_account_id")
            public String higoAccountId;
            @JsonField(value = "nick_name")
            public String nickName;
            @JsonField(value = "avatar")
            public String avatar;
            @JsonField(value = "vip_level")
            public String vipLevel;
        }
    }
}
