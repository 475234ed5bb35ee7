/*
 * Holds one SKU of a goods item as parsed Strings: ids, article number, color and size names,
 * status, times, currency unit, stock and several prices.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class GoodsSku {

    @JsonField(name = "sku_id")
    public String sku_id;

    @JsonField(name = "goods_id")
    public String goods_id;

    @JsonField(name = "art_no")
    public String art_no;

    @JsonField(name = "color_name")
    public String color_name;

    @JsonField(name = "size_name")
    public String size_name;

    @JsonField(name = "sku_mtime")
    public String sku_mtime;

    @JsonField(name = "sku_ctime")
    public String sku_ctime;

    @JsonField(name = "currency_unit")
    public String currency_unit;

    @JsonField(name = "sku_status")
    public String sku_status;

    /**
     * The prices and sku_repertory are Strings, so arithmetic or comparison needs parsing first,
     * and the four price fields are distinct keys with none derived from another here.
     */
    @JsonField(name = "sku_final_price")
    public String sku_final_price;

    @JsonField(name = "sku_price")
    public String sku_price;

    @JsonField(name = "sku_repertory")
    public String sku_repertory;

    @JsonField(name = "sku_list_price")
    public String sku_list_price;
    @JsonField(name = "sku_price_presale")
    public String sku_price_presale;
    @JsonField(name = "sku_name")
    public String sku_name;

}
