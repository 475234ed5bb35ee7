/*
 * Models the place/around reply: the JSON "data" array maps to items, and each item gives a name,
 * an address and coordinates.
 */
package com.valnorix.higirl.utils.location;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.RequestModel;

import java.util.List;

public class PoiResponse extends RequestModel {

    @JsonField(name = "data")
    public List<PoiItem> items;

    public static class PoiItem {

        @JsonField(name = "name")
        public String name;

        @JsonField(name = "address")
        public String address;

        /**
         * Coordinates arrive as strings. LocationResolver parses them with
         * FormatUtils.parseCoordinate.
         */
        @JsonField(name = "latitude")
        public String latitude;

        @JsonField(name = "longitude")
        public String longitude;

    }
}
