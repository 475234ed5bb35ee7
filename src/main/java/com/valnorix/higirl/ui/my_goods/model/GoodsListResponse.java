/*
 * Wraps one goods list reply; data holds a list of Goods and an int total read alongside it.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;
import java.util.List;

public class GoodsListResponse {

    public class GoodsListData {

        @JsonField(value = "goods")
        public List<Goods> goods;

        /**
         * total is read as its own field and is not computed from the size of goods.
         */
        @JsonField(value = "total")
        public int total;

    }

    @JsonField(value = "data")
    public GoodsListData data;

}
