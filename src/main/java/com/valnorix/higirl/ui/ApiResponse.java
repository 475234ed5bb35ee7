/*
 * JSON reply envelope holding a numeric status code and a message, mapped by field name.
 */
package com.valnorix.higirl.ui;

import com.valnorix.json.annotation.JsonField;

public class ApiResponse {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
}
