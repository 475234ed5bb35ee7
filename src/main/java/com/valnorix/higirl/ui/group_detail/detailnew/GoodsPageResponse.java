/*
 * JSON envelope for a paged goods reply: a status code, a message, and a data block with the
 * page's GoodsItem list and the total count.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodsPageResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public GoodsPage data;

    public static class GoodsPage {

        @JsonField(name = "list")
        public List<GoodsItem> list;

        @JsonField(name = "total")
        public int total;

    }

}
