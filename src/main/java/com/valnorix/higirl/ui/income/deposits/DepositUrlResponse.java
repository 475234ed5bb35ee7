/*
 * Maps a JSON reply with a numeric code, a message and a data object that nests a second object,
 * which holds the two URL strings httpsUrl and httpsUrlEn.
 */
package com.valnorix.higirl.ui.income.deposits;

import com.valnorix.json.annotation.JsonField;

public class DepositUrlResponse {
    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public DepositUrlData data;

    public class DepositUrlData {
        /**
         * Both levels are keyed "data", so the URLs are read as response.data.data.httpsUrl and
         * response.data.data.httpsUrlEn.
         */
        @JsonField(name = "data")
        public DepositUrls data;
    }

    public class DepositUrls {
        @JsonField(name = "httpsUrl")
        public String httpsUrl;

        @JsonField(name = "httpsUrlEn")
        public String httpsUrlEn;
    }

}
