/*
 * Holds logistics options for an order. The result carries only a code, with no message field, and
 * data is a list of LogisticsModel entries. Each entry has texts and links, then a brief list of
 * LogisticsCompanyInfo title and desc pairs and a warehouse list of LogisticsInfo stock records.
 */
package com.valnorix.higirl.background.model.order;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class OrderLogisticsModel {

    @JsonField(value = "code")
    public int code; //返回码

    @JsonField(value = "data")
    public List<LogisticsModel> data;



    public class LogisticsModel{

        @JsonField(value = "desc")
        public String desc;

        @JsonField(value = "title")
        public String title;

        @JsonField(value = "pin")
        public String pin;

        @JsonField(value = "email")
        public String email;

        @JsonField(value = "company_info_url")
        public String company_info_url;

        @JsonField(value = "image_icon_url")
        public String image_icon_url;

        /**
         * Switch-like values such as this and display_switch are Strings, not booleans, so they
         * are tested by text.
         */
        @JsonField(value = "use_zebra")
        public String use_zebra;

        @JsonField(value = "zebra_seven_days_past")
        public String zebra_seven_days_past;

        @JsonField(value = "know_zebra_url")
        public String know_zebra_url;

        @JsonField(value = "auth_agreement_url")
        public String auth_agreement_url;

        /**
         * The only camel-case key in this model; the other keys use underscores.
         */
        @JsonField(value = "thirdPartyLogistics")
        public String thirdPartyLogistics;

        @JsonField(value = "display_switch")
        public String display_switch;

        @JsonField(value = "brief")
        public List<LogisticsCompanyInfo> brief;

        @JsonField(value = "warehouse")
        public List<LogisticsInfo> warehouse;


    }


    public class LogisticsInfo{
        @JsonField(value = "stock_name")
        public String stock_name;

        @JsonField(value = "stock_code")
        public String stock_code;

        @JsonField(value = "stock_owner")
        public String stock_owner;

        @JsonField(value = "stock_addr")
        public String stock_addr;

        @JsonField(value = "stock_zipcode")
        public String stock_zipcode;

        @JsonField(value = "sender")
        public String sender;

        /**
         * Stored on each warehouse record, not on LogisticsModel.
         */
        @JsonField(value = "last_used_third_logistic")
        public String last_used_third_logistic;

    }

    /**
     * Shares the desc and title keys with LogisticsModel but has no other fields.
     */
    public class LogisticsCompanyInfo{
        @JsonField(value = "desc")
        public String desc;

        @JsonField(value = "title")
        public String title;

    }

}
