/*
 * Response model for delivery methods: a status code plus a data object wrapping the list of
 * ExpressItem entries.
 */
package com.valnorix.higirl.ui.main.model;

import com.valnorix.json.annotation.JsonField;

import java.util.ArrayList;

/**
 * 配送方式-响应模型
 *
 */
public class ExpressResponse {

    public class ExpressData {
        @JsonField(key = "list")
        public ArrayList<ExpressItem> list;
    }

    @JsonField(key = "code")
    public int code;

    @JsonField(key = "data")
    public ExpressData data;
}
