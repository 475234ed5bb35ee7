/*
 * Holds a paged list response: code and message wrap a Data block with total, the page's items and
 * the size and p counters. Each item carries a buyer's ids, times, status and logo image.
 */
package com.valnorix.higirl.background.model.goods;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;

import java.util.List;

public class PeopleLoveModel {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public Data data;

    /**
     * Non-static, so it needs an enclosing PeopleLoveModel, while PeopleLoveItemModel is static
     * and can be created on its own.
     */
    public class Data {
        @JsonField(name = "total")
        public int total;

        @JsonField(name = "list")
        public List<PeopleLoveItemModel> list;

        @JsonField(name = "size")
        public int size;

        @JsonField(name = "p")
        public int p;

    }

    public static class PeopleLoveItemModel {
        @JsonField(name = "buyer_id")
        public String buyer_id;
        @JsonField(name = "buyer_ctime")
        public String buyer_ctime;
        @JsonField(name = "buyer_mtime")
        public String buyer_mtime;
        @JsonField(name = "buyer_status")
        public String buyer_status;
        @JsonField(name = "buyer_logo")
        public ImageInfoModel buyer_logo;
        @JsonField(name = "address_id")
        public String address_id;
    }
}
