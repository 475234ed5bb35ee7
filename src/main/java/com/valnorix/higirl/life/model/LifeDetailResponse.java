/*
 * Response for one post: code, message text and the Life in data.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

public class LifeDetailResponse {
    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public Life data;
}
