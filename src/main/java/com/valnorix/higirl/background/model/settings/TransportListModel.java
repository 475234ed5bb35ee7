/*
 * Response model for the paged shipping-fee list: a code and message, then a Data block with
 * paging fields and a list of Items, one per fee template. Every field, counts, prices and flags
 * included, is declared as String, so any numeric or boolean use needs parsing by the caller.
 */
package com.valnorix.higirl.background.model.settings;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 *  运费列表实体
 */
public class TransportListModel {

    /** 错误码 */
    @JsonField(name = "code")
    public int code;

    /** 错误信息 */
    @JsonField(name = "message")
    public String message;

    /** 业务主体 */
    @JsonField(name = "data")
    public Data data;

    /**
     * total, p and size all arrive as strings, so paging logic must convert them first. For
     * example, total "45" has to become 45 before it can be compared with p times size.
     */
    public class Data {
        /** 总数 */
        @JsonField(name = "total")
        public String total;
        /** 元素数组 */
        @JsonField(name = "list")
        public List<Items> list;
        /** 当前第几页 */
        @JsonField(name = "p")
        public String p;
        /** 每页条数 */
        @JsonField(name = "size")
        public String size;
    }

    /**
     * Each row pairs first-item and additional-item counts and prices (snum/sprice, xnum/xprice)
     * with flags such as is_default and is_free. All of them stay as raw text with no conversion
     * here.
     */
    public class Items {
        /** 运费ID */
        @JsonField(name = "id")
        public String id;
        /** 状态 */
        @JsonField(name = "status")
        public String status;
        /** 计件类型 */
        @JsonField(name = "type")
        public String type;
        /** 是否默认运费 */
        @JsonField(name = "is_default")
        public String is_default;
        /** 更新时间  */
        @JsonField(name = "update_time")
        public String update_time;
        /** 说明  */
        @JsonField(name = "transport_title")
        public String transport_title;
        /** 到达日期 */
        @JsonField(name = "arrive_date")
        public String arrive_date;
        /** 首件  */
        @JsonField(name = "snum")
        public String snum;
        /** 续件   */
        @JsonField(name = "xnum")
        public String xnum;
        /** 首件邮费  */
        @JsonField(name = "sprice")
        public String sprice;
        /** 续件邮费  */
        @JsonField(name = "xprice")
        public String xprice;
        /** 邮费数据  */
        @JsonField(name = "post_data")
        public String post_data;
        /** 运费类型  */
        @JsonField(name = "transport_id")
        public String transport_id;
        /** 是否包邮  */
        @JsonField(name = "is_free")
        public String is_free;
        /** 运费类型文字描述  */
        @JsonField(name = "type_show")
        public String type_show;
    }
}
