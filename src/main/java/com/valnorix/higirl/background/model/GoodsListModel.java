/*
 * Parsed page of goods held as GoodsInfoModel objects, with a status code, a message and int size,
 * total and p values.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;

import java.util.List;

public class GoodsListModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public Data data;

    @JsonField(name = "message")
    public String message;


    public class Data{

        @JsonField(name = "size")
        public int size;

        @JsonField(name = "total")
        public int total;

        @JsonField(name = "p")
        public int p;

        /**
         * The Java field is named lists but binds to the JSON key list.
         */
        @JsonField(name = "list")
        public List<GoodsInfoModel> lists;

    }


}
