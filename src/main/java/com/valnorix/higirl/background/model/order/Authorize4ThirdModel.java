/*
 * Holds a result whose code and message are repeated inside Data, so there are two result codes to
 * check; both are ints that read 0 when unset.
 */
package com.valnorix.higirl.background.model.order;

import com.valnorix.json.annotation.JsonField;

public class Authorize4ThirdModel {

    @JsonField(value = "code")
    public int code; //返回码

    @JsonField(value = "message")
    public String message; //返回码描述

    @JsonField(value = "data")
    public Data data;


    public class Data {

        @JsonField(value = "code")
        public int code;//返回码

        @JsonField(value = "message")
        public String message;//返回码描述


    }



}
