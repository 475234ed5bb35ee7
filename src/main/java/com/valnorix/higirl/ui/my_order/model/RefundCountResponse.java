/*
 * Parsed reply of a count request, exposing the server's total as totalCount inside a non-static
 * inner class.
 */
package com.valnorix.higirl.ui.my_order.model;

import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.json.annotation.JsonField;

public class RefundCountResponse extends ApiResponse {
    @JsonField(value = "data")
    public CountData data;

    public class CountData {
        @JsonField(value = "total")
        public int totalCount;
    }
}
