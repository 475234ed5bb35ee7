/*
 * Holds a group info reply: error_code plus a data object whose datas list gives, per im_group_id,
 * the group's id, name and header and a ChatMessage.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GroupInfoResponse
{
    @JsonField(value = "error_code")
    public int errorCode;
    @JsonField(value = "data")
    public GroupInfoData data;

    public static class GroupInfoData
    {
        @JsonField(value = "datas")
        public List<GroupInfoEntry> datas;

        public static class GroupInfoEntry
        {
            /**
             * Id under im_group_id; the nested GroupInfo carries its own group_id, so one entry
             * holds two group ids.
             */
            @JsonField(value = "im_group_id")
            public String imGroupId;
            @JsonField(value = "group_info")
            public GroupInfo groupInfo;
            @JsonField(value = "msg")
            public ChatMessage msg;

            public static class GroupInfo
            {
                @JsonField(value = "group_id")
                public String groupId;
                @JsonField(value = "group_name")
                public String groupName;
                @JsonField(value = "group_header")
                public String groupHeader;
            }
        }
    }
}
