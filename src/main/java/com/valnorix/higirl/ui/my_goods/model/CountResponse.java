/*
 * Wraps a count reply whose data object holds two ints, spuCount and hotwordCount, each read from
 * the JSON key of that name.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;

public class CountResponse {

    public class CountData {

        @JsonField(value = "spuCount")
        public int spuCount;

        @JsonField(value = "hotwordCount")
        public int hotwordCount;

    }

    @JsonField(value = "data")
    public CountData data;

}
