/*
 * Base result that keeps a String code and message privately and reports success when the code is
 * "0".
 */
package com.valnorix.higirl.background.model;

import android.text.TextUtils;

import com.valnorix.json.annotation.JsonField;

public class RequestModel {

    private static final String REQUEST_CODE_SUCCESS = "0";

    @JsonField(name = "code")
    private String code;

    @JsonField(name = "message")
    private String message;

    /**
     * TextUtils.equals gives true only for the exact text "0". A missing null code, "00" or " 0"
     * all count as failure.
     */
    public boolean isSuccess() {
        return TextUtils.equals(REQUEST_CODE_SUCCESS, code);
    }

    public String getMessage() {
        return message;
    }

}
