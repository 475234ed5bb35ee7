/*
 * Parsed image-update reply: a status code and one OrderData.GoodsImage.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class ImageUpdateModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public OrderData.GoodsImage data;

}
