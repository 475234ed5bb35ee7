/*
 * Holds one shop good as parsed from the list response, with fields mapped from the JSON keys
 * named in each annotation.
 */
package com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

public class GoodItem {
    /**
     * Kept as a string and shown as-is after a currency sign by ViewMineGoodsItem.
     */
    @JsonField(name = "final_price_cny")
    public String finalPrice;
    @JsonField(name = "goods_desc")
    public String goodsDesc;
    @JsonField(name = "goods_name")
    public String goodsName;
    @JsonField(name = "goods_id")
    public String goodsId;
    @JsonField(name = "brand_name")
    public String brandName;
    @JsonField(name = "main_image")
    public ImageInfoModel  mainImage;
}
