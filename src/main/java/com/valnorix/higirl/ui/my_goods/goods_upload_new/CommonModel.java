/*
 * Maps a reply of an integer code and a list of id and name pairs; the template screen treats code
 * 0 with non-null data as success.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class CommonModel {

    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public List<DataEntity> data;

    public static class DataEntity {
        @JsonField(value = "id")
        public String id;
        @JsonField(value = "name")
        public String name;
    }
}
