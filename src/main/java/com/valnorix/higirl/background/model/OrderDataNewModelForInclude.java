/*
 * Wraps a single OrderDataNewModel with an int status code and a message.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class OrderDataNewModelForInclude {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public OrderDataNewModel data;

}
