/*
 * Response envelope for a page of comments: a code plus a data block holding the total count and
 * the listed comments.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class CommentListResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public CommentListData data;

    public class CommentListData {
        @JsonField(name = "total")
        public int total;

        @JsonField(name = "list")
        public List<LifeComment> comments;
    }
}
