/*
 * Holds one group-purchase set entry: a list of strings, a main-image position and the set's name,
 * description, price and stock, each bound to its JSON key.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/** 团购拼单套装Model */
public class GoodsInfoAddInGroupSettingModel {
    @JsonField(name = "list")
    public List<String> list;

    /**
     * Despite its boolean-style name this is an int.
     */
    @JsonField(name = "isMainImagePosition")
    public int isMainImagePosition;

    @JsonField(name="goods_name")
    public String goods_name;

    @JsonField(name="goods_desc")
    public String goods_desc;

    @JsonField(name="goods_price")
    public String goods_price;//款式售价

    @JsonField(name="goods_store_amount")
    public String goods_store_amount;//商品库存

}
