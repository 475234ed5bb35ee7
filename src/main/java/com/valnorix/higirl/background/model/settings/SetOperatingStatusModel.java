package com.valnorix.higirl.background.model.settings;

import com.valnorix.json.annotation.JsonField;

/**
 * 设置店铺营业状态
 */
public class SetOperatingStatusModel {

    /** 错误码 */
    @JsonField(name = "code")
    public int code;

    /** 错误信息 */
    @JsonField(name = "message")
    public String message;
}
