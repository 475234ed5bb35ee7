/*
 * Holds the parsed reply that carries shared reference data: a status code, a checksum string and
 * a Data payload. The payload holds an area-address entry, bank and currency lists and a guide
 * entry. Each annotated field is bound to the JSON key named in its annotation, and the nested
 * classes are the types of the Data members.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class CommonTypesModel {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "data")
    public Data data;

    /**
     * This top-level md5 sits beside a separate md5 inside Data, and nothing in this class links
     * the two.
     */
    @JsonField(name = "md5")
    public String md5;

    public class Data{
        @JsonField(name = "md5")
        public String md5;

        @JsonField(name = "area_address")
        public AreaAddress area_address;

        @JsonField(name = "bank_list")
        public List<BankItem> bank_list;

        @JsonField(name = "currency")
        public List<CurrencyItemModel> currency;

        @JsonField(name = "newbie_guide")
        public Guide newbie_guide;

    }

    /**
     * Unlike every other field in this file, url and version carry no JsonField annotation.
     */
    public class AreaAddress{
        public String url;
        public int version;
    }

    public class Guide{
        @JsonField(name = "step1")
        public String step1;
    }

    public class BankItem{
        @JsonField(name = "bank_name")
        public String bank_name;
        @JsonField(name = "bank_code")
        public String bank_code;
        @JsonField(name = "picurl")
        public String picurl;
    }

    public class CurrencyItemModel{
        @JsonField(name = "id")
        public String id;
        @JsonField(name = "name")
        public String name;
        @JsonField(name = "sort_level")
        public String sort_level;
        @JsonField(name = "code")
        public String code;
        @JsonField(name = "symbol")
        public String symbol;
        /**
         * Rate, like every currency field, is kept as a String, so any arithmetic needs parsing
         * first.
         */
        @JsonField(name = "rate")
        public String rate;
    }
}
