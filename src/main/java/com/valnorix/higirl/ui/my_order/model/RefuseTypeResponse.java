/*
 * Parses the refusal reason list fetched by RefundApi.getRefuseTypes, kept as plain strings.
 */
package com.valnorix.higirl.ui.my_order.model;

import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.json.annotation.JsonField;
import com.valnorix.json.annotation.JsonKey;

import java.util.ArrayList;

public class RefuseTypeResponse extends RequestModel {
    @JsonKey
    @JsonField(value = "data")
    public RefuseTypeData data;

    /**
     * Null when data is missing; otherwise the reasons list, which may itself be null.
     */
    public ArrayList<String> getRefuseTypes() {
        return data != null ? data.reasons : null;
    }

    public class RefuseTypeData {
        @JsonKey
        @JsonField(value = "list")
        public ArrayList<String> reasons;
    }
}
