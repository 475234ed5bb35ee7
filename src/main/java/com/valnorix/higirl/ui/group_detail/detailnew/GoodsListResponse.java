/*
 * JSON envelope for a goods list reply. It holds a status code and message, and a data block with
 * the total, the goods entries and share title, image, description and link.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodsListResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public GoodsListData data;

    /**
     * Declared static, so it can be created without an enclosing GoodsListResponse instance.
     */
    public static class GoodsListData {

        @JsonField(name = "total")
        public int total;

        @JsonField(name = "goods_list")
        public List<GoodsItem> goodsList;

        @JsonField(name = "share")
        public ShareInfo share;

    }

    public class ShareInfo {

        @JsonField(name = "shareTitle")
        public String shareTitle;

        @JsonField(name = "shareImage")
        public String shareImage;

        @JsonField(name = "shareDesc")
        public String shareDesc;

        @JsonField(name = "shareUrl")
        public String shareUrl;
    }

}
