/*
 * Maps one goods entry from a JSON reply onto public fields, each bound to its wire key by
 * @JsonField, so the Java names can differ from the keys. Prices arrive as ready-made display
 * strings beside a currency symbol, while the shipping fee is numeric; the image and the shop come
 * as nested objects.
 */
package com.valnorix.higirl.ui.group_detail;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

public class GoodsItem {

    @JsonField(value = "goods_id")
    public String goodsId;
    @JsonField(value = "shop_id")
    public String shopId;
    @JsonField(value = "goods_name")
    public String goodsName;
    @JsonField(value = "quality")
    public String quality;
    @JsonField(value = "brand_name")
    public String brandName;
    @JsonField(value = "quality_unit")
    public String qualityUnit;
    /**
     * Nested objects: the image uses ImageInfoModel and the shop uses GoodsShop, and either stays
     * null when its key is absent.
     */
    @JsonField(value = "main_image")
    public ImageInfoModel mainImage;
    @JsonField(value = "goods_shop")
    public GoodsShop goodsShop;
    @JsonField(value = "shipping_fee")
    public double shippingFee;
    @JsonField(value = "goods_display_currency_unit_cny_symbol")
    public String currencySymbol;
    /**
     * Kept as strings, as sent, so they can be shown directly but need parsing before any
     * arithmetic.
     */
    @JsonField(value = "goods_display_list_price_cny")
    public String listPriceCny;
    @JsonField(value = "goods_display_final_price_cny")
    public String finalPriceCny;


    /**
     * A non-static inner class, so each instance belongs to an enclosing GoodsItem.
     */
    public class TransportInfo {
        @JsonField(value = "transport_title")
        public String transportTitle;
    }

    public class GoodsImageInfo {

        @JsonField(value = "main_image")
        public ImageInfoModel mainImage;
    }


}
