/*
 * Models a recommendation reply: an int code and a data object with three lists. Newest goods and
 * recommended goods both reuse Goods, and recommended brands use RecommendBrand.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;
import java.util.List;

public class RecommendResponse {

    public class RecommendBrand {

        @JsonField(value = "brand_id")
        public String brandId;

        @JsonField(value = "brand_name")
        public String brandName;

        /**
         * This is a list of strings rather than one path, so a brand can carry several logo paths.
         */
        @JsonField(value = "brand_logo_path")
        public List<String> brandLogoPath;

    }

    public class RecommendData {

        @JsonField(value = "newestGoods")
        public List<Goods> newestGoods;

        @JsonField(value = "recommendBrand")
        public List<RecommendBrand> recommendBrand;

        @JsonField(value = "recommendGoods")
        public List<Goods> recommendGoods;

    }

    @JsonField(value = "data")
    public RecommendData data;

    @JsonField(value = "code")
    public int code;

}
