/*
 * Response model for shop data configuration: a code and message, plus a Data block holding a url
 * and a list of named groups. Each group holds key/val string pairs under the zhibiao key.
 */
package com.valnorix.higirl.background.model.settings;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * 店铺数据配置
 */
public class ShopDataConfigModel {

    /** 错误码 */
    @JsonField(name = "code")
    public int code;

    /** 错误信息 */
    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public Data data;


    public class Data {

        @JsonField(name = "url")
        public String url;

        @JsonField(name = "list")
        public List<DataItem> list;
    }

    public class DataItem {

        @JsonField(name = "name")
        public String name;

        @JsonField(name = "zhibiao")
        public List<ZhiBiaoItem> zhibiao;
    }

    /**
     * Here both key and val are text, while ShopDataListModel declares its zhibiao key as int.
     */
    public class ZhiBiaoItem {

        @JsonField(name = "key")
        public String key;

        @JsonField(name = "val")
        public String val;
    }
}
