/*
 * Models a goods detail reply: an int errorCode and a GoodsDetail data object. GoodsDetail mixes
 * plain strings and ints with small nested holders: TextValue for release time and season, PicInfo
 * for the main picture and for each thumbnail, and TagItem for each tag. Each holder carries a
 * single string field.
 */
package com.valnorix.higirl.ui.my_goods.model;

import com.valnorix.json.annotation.JsonField;
import java.util.List;

public class GoodsDetailResponse {

    public class GoodsDetail {

        @JsonField(value = "brand_name")
        public String brandName;

        @JsonField(value = "spu_name")
        public String spuName;

        @JsonField(value = "spu_price")
        public String spuPrice;

        @JsonField(value = "spu_category_desc")
        public String spuCategoryDesc;

        @JsonField(value = "shop_num")
        public int shopNum;

        /**
         * Release time and season arrive as objects rather than strings, so their readable value
         * sits in the text field of each TextValue.
         */
        @JsonField(value = "release_time_object")
        public TextValue releaseTimeObject;

        @JsonField(value = "release_season_object")
        public TextValue releaseSeasonObject;

        @JsonField(value = "serial_number")
        public String serialNumber;

        @JsonField(value = "has_spu_relation")
        public int hasSpuRelation;

        @JsonField(value = "main_pic")
        public PicInfo mainPic;

        /**
         * thumbnail reuses PicInfo, so each entry has the same shape as mainPic.
         */
        @JsonField(value = "thumbnail")
        public List<PicInfo> thumbnail;

        @JsonField(value = "tags")
        public List<TagItem> tags;

    }

    public class PicInfo {

        @JsonField(value = "higo_path")
        public String higoPath;

    }

    public class TextValue {

        @JsonField(value = "text")
        public String text;

    }

    public class TagItem {

        @JsonField(value = "tag_name")
        public String tagName;

    }

    @JsonField(value = "error_code")
    public int errorCode;

    @JsonField(value = "data")
    public GoodsDetail data;

}
