/*
 * Maps a JSON reply of an integer code and a list of entries; each DataEntity field takes the
 * value under the JSON key of the same name.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class BaowareModel {

    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public List<DataEntity> data;

    /**
     * Every field, including the ids, seq_no, ctime and mtime, is a String, so numeric use needs
     * parsing first.
     */
    public static class DataEntity {
        @JsonField(value = "id")
        public String id;
        @JsonField(value = "customs_id")
        public String customs_id;
        @JsonField(value = "customs_name")
        public String customs_name;
        @JsonField(value = "customs_city")
        public String customs_city;
        @JsonField(value = "bonded_area")
        public String bonded_area;
        @JsonField(value = "seq_no")
        public String seq_no;
        @JsonField(value = "enable_status")
        public String enable_status;
        @JsonField(value = "ctime")
        public String ctime;
        @JsonField(value = "mtime")
        public String mtime;
    }
}
