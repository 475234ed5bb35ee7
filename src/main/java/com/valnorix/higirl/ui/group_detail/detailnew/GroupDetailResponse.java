package com.valnorix.higirl.ui.group_detail.detailnew;

import com.valnorix.higirl.ui.group_detail.GoodsShop;
import com.valnorix.json.annotation.JsonField;

import java.util.List;

/**
 * Response envelope: code and message, with the group details in data.
 */
public class GroupDetailResponse {

    @JsonField(name = "code")
    public int code;

    @JsonField(name = "message")
    public String message;

    @JsonField(name = "data")
    public GroupDetail data;

    /**
     * Declares no fields, so basicInfo carries no values.
     */
    public class GroupDetailExtra {
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing GroupDetailResponse.
     */
    public class GroupDetail {

        @JsonField(name = "group_header")
        public String groupHeader;

        @JsonField(name = "group_name")
        public String groupName;

        @JsonField(name = "group_desc")
        public String groupDesc;

        /**
         * An int, unlike the other counts, which are strings. BuyCircleHeader treats 0 as not set.
         */
        @JsonField(name = "members_count")
        public int membersCount;

        @JsonField(name = "praise_nums")
        public String praiseNums;

        @JsonField(name = "dealnums")
        public String dealNums;

        @JsonField(name = "goods_nums")
        public String goodsNums;

        @JsonField(name = "country")
        public String country;

        @JsonField(name = "city")
        public String city;

        @JsonField(name = "showNums")
        public int showNums;

        @JsonField(name = "lifeNums")
        public int lifeNums;

        @JsonField(name = "is_super_great")
        public int isSuperGreat;

        /**
         * Kept as a string. BuyCircleHeader shows certification only for exactly "3".
         */
        @JsonField(name = "certification_flag")
        public String certificationFlag;

        @JsonField(name = "board_list")
        public List<GroupBoard> boardList;

        @JsonField(name = "group_bg")
        public String groupBg;

        @JsonField(name = "approve_num")
        public int approveNum;

        @JsonField(name = "approve_num_dec")
        public String approveNumDesc;

        @JsonField(name = "shareTitle")
        public String shareTitle;

        @JsonField(name = "shareUrl")
        public String shareUrl;

        @JsonField(name = "super_great_dec")
        public String superGreatDesc;

        @JsonField(name = "certification_flag_dec")
        public String certificationFlagDesc;

        @JsonField(name = "shop_id")
        public String shopId;

        @JsonField(name = "basicInfo")
        public GroupDetailExtra basicInfo;

        @JsonField(name = "cash_fund")
        public String cashFund;

        @JsonField(name = "cash_fund_desc")
        public String cashFundDesc;

        /**
         * Share text and picture, beside shareTitle and shareUrl.
         */
        @JsonField(name = "shareContent")
        public String shareContent;

        @JsonField(name = "shareImageUrl")
        public String shareImageUrl;

        /**
         * Count shown in the shop page's badge; 0 hides the badge.
         */
        @JsonField(name = "badge_count")
        public int badgeCount;

        /**
         * Unix seconds, shown through CommonUtils.formatTimeSmart.
         */
        @JsonField(name = "update_time")
        public long updateTime;

        @JsonField(name = "create_time")
        public long createTime;

        /**
         * What the buyer is good at; goodAtExtra is appended after a comma.
         */
        @JsonField(name = "good_at")
        public String goodAt;

        @JsonField(name = "good_at_extra")
        public String goodAtExtra;

        /**
         * The shop the group belongs to. The shop page applies avatar and background only when
         * it is present.
         */
        @JsonField(name = "shop")
        public GoodsShop shop;

        /**
         * Above 0 the genuine-goods flag is shown in colour.
         */
        @JsonField(name = "genuine_level")
        public int genuineLevel;

        /**
         * "3" is an overseas shop.
         */
        @JsonField(name = "shop_type")
        public String shopType;

        /**
         * "1" when the shop gives the guarantee.
         */
        @JsonField(name = "guarantee")
        public String guarantee;

    }

}
