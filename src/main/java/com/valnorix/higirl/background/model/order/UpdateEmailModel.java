/*
 * Holds the result of an email update. The code and message fields report the outcome, and Data
 * returns the new account_email as a String.
 */
package com.valnorix.higirl.background.model.order;

import com.valnorix.json.annotation.JsonField;

public class UpdateEmailModel {

    @JsonField(value = "code")
    public int code; //返回码

    @JsonField(value = "message")
    public String message; //返回码描述

    @JsonField(value = "data")
    public Data data;



    public class Data{
        @JsonField(value = "account_email")
        public String account_email;//返回新邮箱
    }


}
