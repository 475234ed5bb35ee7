/*
 * Holds a JSON reply that maps account ids to user profile data: an error_code status plus a data
 * object whose map list carries one AccountMapItem per account. Every id in the items is kept as a
 * String.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class AccountMapResponse
{
    /**
     * Status code read from error_code; as an int it is 0 until set.
     */
    @JsonField(value = "error_code")
    public int errorCode;
    @JsonField(value = "data")
    public AccountMapData data;

    public static class AccountMapData
    {
        @JsonField(value = "map")
        public List<AccountMapItem> map;

        public static class AccountMapItem
        {
            @JsonField(value = "account_id")
            public String accountId;
            @JsonField(value = "mls_user_id")
            public String mlsUserId;
            @JsonField(value = "nick_name")
            public String nickName;
            @JsonField(value = "avatar")
            public String avatar;
            @JsonField(value = "shop_id")
            public String shopId;
            @JsonField(value = "vip_level")
            public String vipLevel;
            @JsonField(value = "group_id")
            public String groupId;
            @JsonField(value = "higo_group_id")
            public String higoGroupId;
        }
    }
}
