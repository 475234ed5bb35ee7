/*
 * One goods item read from JSON, with its main picture, spu id, name, price and an int recommend
 * value; the price is kept as a String.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

/**
 * 单件好货
 */
public class Goods {

    @JsonField(value = "main_pic")
    public ImageInfoModel mainPic;

    @JsonField(value = "spu_id")
    public String spuId;

    @JsonField(value = "spu_name")
    public String spuName;

    @JsonField(value = "spu_price")
    public String spuPrice;

    @JsonField(value = "recommend")
    public int recommend;

}
