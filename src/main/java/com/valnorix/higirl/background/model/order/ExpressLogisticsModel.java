/*
 * Holds express companies grouped by country. Data is a list of entries, each naming a country and
 * listing its Express companies by id and name.
 */
package com.valnorix.higirl.background.model.order;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class ExpressLogisticsModel {

    @JsonField(value = "code")
    public int code; //返回码

    @JsonField(value = "message")
    public String message; //返回码描述

    /**
     * A List here, not a single object as in most of these result models; it is null until set.
     */
    @JsonField(value = "data")
    public List<Data> data;


    public class Data{
        @JsonField(value = "country")
        public String country;
        @JsonField(value = "express")
        public List<Express> express;


    }


    public class Express{

        @JsonField(value = "exp_company_id")
        public String exp_company_id; //公司id

        @JsonField(value = "exp_company_name")
        public String exp_company_name; //公司

    }


}
