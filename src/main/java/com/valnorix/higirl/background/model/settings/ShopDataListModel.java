/*
 * Response model for shop data, where data is a list of named groups rather than a single block.
 * Each group's zhibiao entries carry an int key, a name, a type, alldatas and yestoday text, and a
 * detail list of val/dat string pairs.
 */
package com.valnorix.higirl.background.model.settings;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * 店铺数据
 */
public class ShopDataListModel {

    /** 错误码 */
    @JsonField(name = "code")
    public int code;

    /** 错误信息 */
    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public List<DataItem> data;


    public class DataItem {
        @JsonField(name = "name")
        public String name;

        @JsonField(name = "zhibiao")
        public List<ZhiBiaoItem> zhibiao;
    }

    public class ZhiBiaoItem {
        @JsonField(name = "key")
        public int key;

        @JsonField(name = "name")
        public String name;

        @JsonField(name = "type")
        public String type;

        @JsonField(name = "detail")
        public List<DetailItem> detail;

        @JsonField(name = "alldatas")
        public String alldatas;

        @JsonField(name = "yestoday")
        public String yestoday;
    }

    /**
     * Innermost level of the nesting: each detail entry pairs a val with a dat, both kept as text.
     */
    public class DetailItem {
        @JsonField(name = "val")
        public String val;

        @JsonField(name = "dat")
        public String dat;
    }
}
