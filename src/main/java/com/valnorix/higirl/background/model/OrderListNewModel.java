/*
 * Paged list of OrderDataNewModel with an int code and a message, nested in the Data inner class.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * 新订单列表对应的模型
 */

public class OrderListNewModel {

    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public Data data;

    /**
     * Paging uses the keys p and size here, unlike OrderListModel's page and count, and the list
     * field keeps the key's name list.
     */
    public class Data {
        @JsonField(name = "list")
        public List<OrderDataNewModel> list;
        @JsonField(name = "p")
        public int p;
        @JsonField(name = "total")
        public int total;
        @JsonField(name = "size")
        public int size;
    }

}
