package com.valnorix.higirl.ui.shop_setting.response;

import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class EndpointResponse extends ApiResponse {
    /**
     * Unlike the other responses, "data" is a list directly rather than a wrapper object.
     */
    @JsonField(name = "data")
    public List<ServerItem> servers;

    public class ServerItem {
        @JsonField(name = "name")
        public String name;

        @JsonField(name = "endpoint")
        public Endpoint endpoint;
    }

    public class Endpoint {
        /**
         * The short key "v" is the GET base URL.
         */
        @JsonField(name = "v")
        public String baseUrl;

        @JsonField(name = "bizapp")
        public String baseNewUrl;

        @JsonField(name = "im")
        public String imUrl;

        @JsonField(name = "huaserver")
        public String imPushUrl;
    }
}
