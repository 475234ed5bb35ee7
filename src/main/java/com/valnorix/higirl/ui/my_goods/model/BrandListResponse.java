/*
 * Wraps a brand list reply whose data object holds brands, a list of BrandGroup that each carry
 * their own Brand list.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;
import java.util.List;

public class BrandListResponse {

    public class BrandListData {

        @JsonField(value = "brands")
        public List<BrandGroup> brands;

    }

    @JsonField(value = "data")
    public BrandListData data;

}
