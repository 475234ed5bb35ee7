/*
 * Holds a reply with a code status, a message text and a data object whose only field is life_id.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

public class LifeResponse
{

    @JsonField(value = "code")
    public int code;

    @JsonField(value = "message")
    public String message;

    @JsonField(value = "data")
    public LifeData data;

    public static class LifeData
    {
        @JsonField(value = "life_id")
        public String lifeId;
    }
}
