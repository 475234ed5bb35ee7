/*
 * Holds a share goods reply: a code status and a data list of ShareGoodsItem, each pairing a
 * share_id and share_pic with the goods id, name, picture, description and content text.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ShareGoodsResponse
{
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public List<ShareGoodsItem> data;

    public static class ShareGoodsItem
    {
        @JsonField(value = "share_pic")
        public String sharePic;
        /**
         * goods_id and share_id are both kept as strings.
         */
        @JsonField(value = "goods_id")
        public String goodsId;
        @JsonField(value = "goods_name")
        public String goodsName;
        @JsonField(value = "content")
        public String content;
        @JsonField(value = "goods_pic")
        public String goodsPic;
        @JsonField(value = "goods_desc")
        public String goodsDesc;
        @JsonField(value = "share_id")
        public String shareId;
    }
}
