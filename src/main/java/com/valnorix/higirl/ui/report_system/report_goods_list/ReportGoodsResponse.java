/*
 * Holds the parsed reply of a report goods-list request: a status code and message, then a data
 * block with a total count and a list of goods, each carrying name, brand, price text, a flag, a
 * main image and its SKUs. Fields marked with JsonField are filled from the JSON key named in the
 * annotation.
 */
package com.valnorix.higirl.ui.report_system.report_goods_list;

import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ReportGoodsResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public GoodsListData data;

    public class GoodsListData{
        @JsonField(name = "total")
        public int total;

        @JsonField(name = "goods_list")
        public List<ReportGoodsItem> goodsList;
    }

    public class ReportGoodsItem{
        @JsonField(name = "goods_id")
        public String goodsId;

        @JsonField(name = "goods_name")
        public String goodsName;

        @JsonField(name = "brand_name")
        public String brandName;

        @JsonField(name = "goods_display_final_price_cny")
        public String displayPrice;

        @JsonField(name = "have_been_flag")
        public int haveBeenFlag;

        @JsonField(name = "goods_sku" )
        public List<ReportGoodsSku> skus;

        @JsonField(name = "main_image")
        public ImageInfoModel mainImage;
    }

    class ReportGoodsSku {
        @JsonField(name = "goods_id")
        public String goodsId;

        @JsonField(name = "sku_id")
        public String skuId;

        @JsonField(name = "sku_final_price")
        public String finalPrice;

        @JsonField(name = "color_name")
        public String colorName;

        @JsonField(name = "size_name")
        public String sizeName;

        /**
         * eventPrice and highlighted have no JsonField mapping, so parsing leaves them at their
         * Java defaults; bindGoods in ViewReportGoodsSkuItem reads them to prefill the event price
         * box and choose its background.
         */
        public String eventPrice;

        public boolean highlighted;
    }
}
