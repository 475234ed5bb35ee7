/*
 * Maps a paged goods-list reply: a status code and message around a payload that holds the total
 * item count and the current page of GoodsItem entries.
 */
package com.valnorix.higirl.ui.group_detail;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodsListResponse {
    @JsonField(value = "code")
    public int statusCode;
    @JsonField(value = "message")
    public String message;

    @JsonField(value = "data")
    public GoodsListPayload data;


    public class GoodsListPayload {
        @JsonField(value = "total")
        public int total;
        @JsonField(value = "list")
        public List<GoodsItem> list;
    }

}
