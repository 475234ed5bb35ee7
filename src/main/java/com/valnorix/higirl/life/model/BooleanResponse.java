/*
 * Response envelope: a numeric code plus a nullable Boolean data value.
 */
package com.valnorix.higirl.life.model;

import com.valnorix.json.annotation.JsonField;

public class BooleanResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public Boolean data;
}
