/*
 * Group chat details mapped from a JSON reply. It holds a result code, a message and a nested data
 * object with the group's identity, owner, name, header, description, status, type, location,
 * store, tags, rejection reason and shop status. The adapter hands one instance to every row view.
 * Every data field, status values included, is kept as a string, so callers compare or parse them
 * themselves.
 */
package com.valnorix.higirl.ui.my_message.group_chat;

import com.valnorix.json.annotation.JsonField;

public class GroupChatResponse {
    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public GroupChatData data;

    /**
     * An inner, non-static class, so each GroupChatData instance belongs to an enclosing
     * GroupChatResponse.
     */
    public class GroupChatData {
        @JsonField(name = "id")
        public String groupChatId;
        @JsonField(name = "group_id")
        public String groupId;
        @JsonField(name = "account_id")
        public String accountId;
        @JsonField(name = "group_name")
        public String groupName;
        @JsonField(name = "group_header")
        public String groupHeader;
        @JsonField(name = "group_desc")
        public String groupDesc;
        @JsonField(name = "group_status")
        public String groupStatus;
        @JsonField(name = "group_type")
        public String groupType;
        @JsonField(name = "country")
        public String country;
        @JsonField(name = "city")
        public String city;
        @JsonField(name = "store_name")
        public String storeName;
        @JsonField(name = "group_tags")
        public String groupTags;
        @JsonField(name = "reject_reason")
        public String rejectReason;
        @JsonField(name = "weixin_uid")
        public String weixinUid;
        @JsonField(name = "main_category_name")
        public String mainCategoryName;
        @JsonField(name = "purchasing_advantages")
        public String purchasingAdvantages;
        @JsonField(name = "local_time")
        public String localTime;
        @JsonField(name = "shop_status")
        public String shopStatus;
    }
}
