/*
 * Holds the parsed reply for one page of comments or likes: a status code plus a data block with
 * that page's items and the overall total. CommentListView reads code 0 as success, appends list
 * to its rows and compares their count with total to decide whether another page can be loaded.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * 评论列表/赞列表
 */
public class CommentListResponse {
    @JsonField(name = "code")
    public int statusCode;
    @JsonField(name = "data")
    public CommentList data;

    public class CommentList{
        @JsonField(name = "list")
        public List<CommentItem> list;
        @JsonField(name = "total")
        public int total;
    }

    public class CommentItem {
        @JsonField(name = "relation_id")
        public String relationId;
        @JsonField(name = "content")
        public String content;
        @JsonField(name = "account_nick_name")
        public String accountNickName;
        @JsonField(name = "account_avatar")
        public String accountAvatar;
        @JsonField(name = "create_time")
        public String createTime;
        /**
         * CommentListView hides the VIP badge only when this is the string "0"; null or any other
         * value shows it.
         */
        @JsonField(name = "account_vip_level")
        public String accountVipLevel;

        @JsonField(name = "life_image")
        public String lifeImage;
        @JsonField(name = "to_account_id")
        public String toAccountId;
        @JsonField(name = "to_account_nick_name")
        public String toAccountNickName;
    }
}
