/*
 * Wraps a response made of a code, a message and one ImageInfoModel in data.
 */
package com.valnorix.higirl.background.model.goods;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

public class UpdaLoadImageInfoModel {

    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public ImageInfoModel data;
}
