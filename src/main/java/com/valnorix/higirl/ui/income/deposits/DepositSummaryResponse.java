/*
 * Maps a JSON reply with a numeric code, a message and a data object; the data object holds
 * balance, lack, show_tips and show_detail_url, all as strings.
 */
package com.valnorix.higirl.ui.income.deposits;

import com.valnorix.json.annotation.JsonField;

public class DepositSummaryResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public DepositSummaryData data;

    public class DepositSummaryData {
        @JsonField(name = "balance")
        public String balance;

        @JsonField(name = "lack")
        public String lack;

        /**
         * The JSON keys use underscores and the Java fields use camel case, so only the annotation
         * name ties them together.
         */
        @JsonField(name = "show_tips")
        public String showTips;

        @JsonField(name = "show_detail_url")
        public String showDetailUrl;
    }
}
