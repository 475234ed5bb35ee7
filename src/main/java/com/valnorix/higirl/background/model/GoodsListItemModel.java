/*
 * Parsed page of goods entries: a status code, a message and a Data block whose list holds
 * GoodsItem objects from the group-detail UI package, with size, total and p kept as ints.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.ui.group_detail.GoodsItem;

import java.util.List;

public class GoodsListItemModel {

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

        @JsonField(name = "list")
        public List<GoodsItem> list;

    }

}
