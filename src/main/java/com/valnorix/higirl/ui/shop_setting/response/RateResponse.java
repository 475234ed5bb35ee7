/*
 * Maps an API reply that gives a date range and, for each platform, a rank with a list of rate and
 * value pairs; every value stays a string.
 */
package com.valnorix.higirl.ui.shop_setting.response;

import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class RateResponse extends ApiResponse {

    @JsonField(name = "data")
    public RateData data;

    public class RateData {
        /**
         * Begin and end dates are kept as the strings the server sends.
         */
        @JsonField(name = "begin_date")
        public String beginDate;

        @JsonField(name = "end_date")
        public String endDate;

        @JsonField(name = "list")
        public List<RatePlatform> platforms;
    }

    public class RatePlatform {
        @JsonField(name = "platform")
        public String platform;

        @JsonField(name = "rank")
        public String rank;

        /**
         * Each platform's pairs come from the JSON key "ratelist", nested under data.list.
         */
        @JsonField(name = "ratelist")
        public List<RateItem> rates;
    }

    public class RateItem {
        @JsonField(name = "rate")
        public String rate;

        @JsonField(name = "val")
        public String value;
    }
}
