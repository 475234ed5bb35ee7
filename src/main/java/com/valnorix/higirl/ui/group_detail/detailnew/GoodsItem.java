/*
 * JSON model of one goods entry, mapped field by field through JsonField names.
 * CommonGoodsItemView reads it to draw a cell and writes praised after a favourite request
 * succeeds.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodsItem {

    @JsonField(name = "goods_id")
    public String goodsId;

    @JsonField(name = "goods_name")
    public String goodsName;

    @JsonField(name = "main_image")
    public ImageInfoModel mainImage;

    @JsonField(name = "goods_repertory")
    public int goodsRepertory;

    @JsonField(name = "goods_display_currency_unit_cny_symbol")
    public String currencySymbol;

    /**
     * Prices arrive as strings and are compared with equals to decide whether the list price is
     * shown.
     */
    @JsonField(name = "goods_display_list_price_cny")
    public String listPrice;

    @JsonField(name = "goods_display_final_price_cny")
    public String finalPrice;

    @JsonField(name = "label")
    public List<String> labels;

    @JsonField(name = "pro")
    public int praised;

}
