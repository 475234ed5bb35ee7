/*
 * Response envelope for a page of posts: a code plus a data block with the total count and the
 * Life list.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class LifeListResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public LifeListData data;

    public class LifeListData {
        @JsonField(name = "total")
        public int total;

        @JsonField(name = "list")
        public List<Life> lives;
    }

}
