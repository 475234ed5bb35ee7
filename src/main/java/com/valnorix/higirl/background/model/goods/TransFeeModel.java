/*
 * Holds a response whose data is a list of Data entries, each made only of strings: id, title,
 * price, two dates, type, icon URL, is_check, and the snum, sprice, xnum and xprice values.
 */
package com.valnorix.higirl.background.model.goods;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class TransFeeModel {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    @JsonField(name = "data")
    public List<Data> data;

    public class Data {
        @JsonField(name = "trans_id")
        public String trans_id;
        @JsonField(name = "trans_title")
        public String trans_title;

        @JsonField(name = "trans_price")
        public String trans_price;
        @JsonField(name = "post_date")
        public String post_date;
        @JsonField(name = "arrive_date")
        public String arrive_date;
        @JsonField(name = "type")
        public String type;
        @JsonField(name = "icon_url")
        public String icon_url;
        /**
         * A String, not a boolean, so it must be compared as text rather than tested as a flag.
         */
        @JsonField(name = "is_check")
        public String is_check;
        @JsonField(name = "snum")
        public String snum;
        @JsonField(name = "sprice")
        public String sprice;
        @JsonField(name = "xnum")
        public String xnum;
        @JsonField(name = "xprice")
        public String xprice;
    }
}
