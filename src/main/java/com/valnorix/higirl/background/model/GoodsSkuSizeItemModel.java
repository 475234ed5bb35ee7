/*
 * Pairs a goods size with its stock, both kept as Strings bound to JSON keys.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class GoodsSkuSizeItemModel {

    @JsonField(name = "goods_size")
    public String goods_size;
    @JsonField(name = "goods_stock")
    public String goods_stock;
}
