/*
 * Holds the parsed message-center summary: the comment and like counts plus the latest comment.
 * Each field takes the JSON key named in its annotation.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import com.valnorix.json.annotation.JsonField;

public class CommentSummaryResponse {
    @JsonField(name = "code")
    public int statusCode;
    @JsonField(name = "data")
    public CommentSummary data;

    /**
     * Static, so it can be created without an enclosing CommentSummaryResponse, unlike the inner
     * classes of CommentListResponse.
     */
    public static class CommentSummary{
        @JsonField(name = "comment_count")
        public int commentCount;
        @JsonField(name = "zan_count")
        public int zanCount;
        @JsonField(name = "last_comment")
        public LastComment lastComment;

        public static class LastComment{
            @JsonField(name = "relation_id")
            public String relationId;
            @JsonField(name = "content")
            public String content;
            @JsonField(name = "account_nick_name")
            public String accountNickName;
            @JsonField(name = "account_avatar")
            public String accountAvatar;
            /**
             * A numeric timestamp here, whereas CommentListResponse.CommentItem keeps create_time
             * as a String.
             */
            @JsonField(name = "create_time")
            public long createTime;
        }
    }
}
