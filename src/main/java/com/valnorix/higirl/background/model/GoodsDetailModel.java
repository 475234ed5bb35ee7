/*
 * Parsed goods-detail reply whose data reuses OrderData.GoodsInfo, so any change to that nested
 * class changes this reply's shape too.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class GoodsDetailModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public OrderData.GoodsInfo data;
    @JsonField(name = "message")
    public String message;


}
