/*
 * Reply model with one field, the kicker_ua string.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

/**
 * Desc:获取另一端登录用户的UA返回的model
 */
public class KickerResponse
{
    @JsonField(value = "kicker_ua")
    public String kickerUa;
}
