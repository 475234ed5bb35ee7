/*
 * Holds a goods list reply: a code status and a data list of GoodsItem, one per goods entry.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodsListResponse
{
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public List<GoodsItem> data;

    public static class GoodsItem
    {
        @JsonField(value = "goods_name")
        public String goodsName;
        @JsonField(value = "goods_image")
        public String goodsImage;
        /**
         * Stock and price are kept as strings, so callers must parse them before any arithmetic.
         */
        @JsonField(value = "goods_repertory")
        public String goodsRepertory;
        @JsonField(value = "goods_recommend")
        public String goodsRecommend;
        @JsonField(value = "goods_price")
        public String goodsPrice;
    }
}
