/*
 * Parsed login reply: a status code, a message and a Data block carrying the account id and token
 * as Strings.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

public class LoginGson {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public  Data data;

    public class Data{
        @JsonField(name = "account_id")
        public String account_id;

        @JsonField(name = "token")
        public String token;

    }

}
