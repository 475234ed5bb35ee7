/*
 * Parsed location reply with a status code and a Data block holding a city name, a country name in
 * three forms and a telephone code, all as Strings.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class LocationModel {

    @JsonField(name = "code")
    public int code;
    @JsonField(name = "data")
    public Data data;

    public class Data {

        @JsonField(name = "city_name")
        public String city_name;
        @JsonField(name = "country_name")
        public String country_name;
        @JsonField(name = "country_name_chinese")
        public String country_name_chinese;
        @JsonField(name = "country_name_en")
        public String country_name_en;
        @JsonField(name = "telphone_code")
        public String telphone_code;
    }
}
