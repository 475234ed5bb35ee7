/*
 * Reply mapped from JSON that holds a result code and a data object whose has flag is kept as a
 * string.
 */
package com.valnorix.higirl.ui.my_message.group_chat;

import com.valnorix.json.annotation.JsonField;

public class HasOrderResponse {
    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public HasOrderData data;

    public class HasOrderData {
        @JsonField(name = "has")
        public String hasOrder;
    }
}
