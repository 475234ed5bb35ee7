/*
 * Holds a group list reply: error_code plus a data object with an int type and a datas list of
 * GroupListItem.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GroupListResponse
{
    @JsonField(value = "error_code")
    public int errorCode;
    @JsonField(value = "data")
    public GroupListData data;

    public static class GroupListData
    {
        @JsonField(value = "type")
        public int type;
        @JsonField(value = "datas")
        public List<GroupListItem> datas;

        public static class GroupListItem
        {
            @JsonField(value = "group_id")
            public String groupId;
            /**
             * Each item carries both a group_id and a higo_group_id as String values; msg_mode is
             * also kept as text.
             */
            @JsonField(value = "higo_group_id")
            public String higoGroupId;
            @JsonField(value = "msg_mode")
            public String msgMode;
        }
    }
}
