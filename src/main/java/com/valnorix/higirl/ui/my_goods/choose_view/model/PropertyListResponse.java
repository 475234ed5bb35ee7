/*
 * A JSON-mapped reply envelope with no logic: code, message and data bind to keys of the same
 * names. Check code before reading data.
 */
package com.valnorix.higirl.ui.my_goods.choose_view.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * Reply of goods_service/category/get_sku_property_value_tree (cid): the sale (sku) properties of
 * a category, one PropertyGroup per property. code 0 means success.
 */
public class PropertyListResponse {

    @JsonField(value = "code")
    public int code;

    @JsonField(value = "message")
    public String message;

    @JsonField(value = "data")
    public List<PropertyGroup> data;
}
