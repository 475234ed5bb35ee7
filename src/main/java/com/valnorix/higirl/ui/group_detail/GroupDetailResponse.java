/*
 * Maps the group detail reply: a status code and message around a data object with the group's
 * name, description, location, counts, type, tags and share data. The same object also carries the
 * first page of the group's goods. GoodsPageData pairs the total goods count with the GoodsItem
 * list for that page, under the same total and list keys that the goods-list payload uses.
 */
package com.valnorix.higirl.ui.group_detail;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GroupDetailResponse {
    @JsonField(value = "code")
    public int statusCode;
    @JsonField(value = "message")
    public String message;

    @JsonField(value = "data")
    public GroupDetailData data;

    public class GroupDetailData {
        @JsonField(value = "group_name")
        public String groupName;
        @JsonField(value = "city")
        public String city;
        @JsonField(value = "country")
        public String country;

        @JsonField(value = "province")
        public String province;
        /**
         * The counts are held as strings, as sent, so any arithmetic on them needs parsing first.
         */
        @JsonField(value = "goods_nums")
        public String goodsNums;
        @JsonField(value = "praise_nums")
        public String praiseNums;
        @JsonField(value = "group_desc")
        public String groupDesc;
        @JsonField(value = "group_header")
        public String groupHeader;
        @JsonField(value = "store_name")
        public String storeName;
        @JsonField(value = "shop_id")
        public String shopId;
        /**
         * The goods_list key holds an object with total and list inside it, not a bare array.
         */
        @JsonField(value = "goods_list")
        public GoodsPageData goodsPage;
        @JsonField(value = "group_type")
        public String groupType;
        @JsonField(value = "members_count")
        public String membersCount;
        @JsonField(value = "group_tags")
        public String groupTags;
        /**
         * These two keys are camelCase on the wire, unlike the other keys in this object.
         */
        @JsonField(value = "shareUrl")
        public String shareUrl;
        @JsonField(value = "shareTitle")
        public String shareTitle;
    }

    public class GoodsPageData {

        @JsonField(value = "total")
        public int totalCount;
        @JsonField(value = "list")
        public List<GoodsItem> goodsList;
    }
}
