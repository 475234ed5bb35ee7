package com.valnorix.higirl.background.model.main;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class HomeIndexShopBaseModel {

    @JsonField(value = "code")
    public int code; //返回码

    @JsonField(value = "message")
    public String message; //返回码描述

    @JsonField(value = "data")
    public Data data;

    /**
     * Non-static inner class, so an instance can only be built with an enclosing
     * HomeIndexShopBaseModel.
     */
    public class Data {

        @JsonField(value = "shop_name")
        public String shop_name; //店铺名称

        @JsonField(value = "shop_logo")
        public String shop_logo; //店铺logo

        @JsonField(value = "account_id")
        public String account_id; //用户ID

        /**
         * A key distinct from account_id, shop_id and group_id; the four hold separate values.
         */
        @JsonField(value = "id")
        public String id; //商户信息

        @JsonField(value = "group_pk_id")
        public String group_pk_id; //集团信息

        @JsonField(value = "group_name")
        public String group_name; //集团名称

        @JsonField(value = "group_type")
        public String group_type; //集团类型

        @JsonField(value = "group_header")
        public String group_header; //集团负责人

        @JsonField(value = "group_id")
        public String group_id; //集团id

        @JsonField(value = "group_desc")
        public String group_desc; //集团描述

        @JsonField(value = "group_tags")
        public String group_tags; //集团tag

        @JsonField(value = "group_status")
        public String group_status; //集团状态

        @JsonField(value = "group_status_txt")
        public String group_status_txt; //集团状态文字

        /**
         * A String, not a boolean, like the other flags here, so tests compare text.
         */
        @JsonField(value = "is_identity")
        public String is_identity; //是否认证

        @JsonField(value = "certification_flag")
        public String certification_flag; //认证标识
        /**
         * Text paired with certification_flag; this group spells the suffix _dec, while cash_fund
         * uses _desc, so key spellings differ between groups.
         */
        @JsonField(value = "certification_flag_dec")
        public String certification_flag_dec;

        /**
         * An int, unlike certification_flag, so it reads 0 when unset; cash_fund_ok and
         * approve_num_ok behave the same way.
         */
        @JsonField(value = "certification_flag_ok")
        public int certification_flag_ok;

        @JsonField(value = "certification_reject_reason")
        public String certification_reject_reason; //不认证原因

        /**
         * Amount held as a String; parse it before any arithmetic.
         */
        @JsonField(value = "cash_fund")
        public String cash_fund; //保证金缴纳金额
        @JsonField(value = "cash_fund_desc")
        public String cash_fund_desc;
        @JsonField(value = "cash_fund_ok")
        public int cash_fund_ok;

        @JsonField(value = "contact_name")
        public String contact_name; //联系人姓名

        @JsonField(value = "contact_phone")
        public String contact_phone; //联系人手机号

        @JsonField(value = "weixin_uid")
        public String weixin_uid; //微信id

        @JsonField(value = "official_express")
        public String official_express; //签约品牌

        /**
         * Text paired with official_express, again with the _dec spelling.
         */
        @JsonField(value = "official_express_dec")
        public String official_express_dec;

        @JsonField(value = "tariff_flag")
        public String tariff_flag; //关税标识

        @JsonField(value = "b2c_flag")
        public String b2c_flag; //保税标识

        @JsonField(value = "vip_flag")
        public String vip_flag; //会员标识
        /**
         * Text paired with vip_flag; this group uses _txt instead of _dec or _desc.
         */
        @JsonField(value = "vip_flag_txt")
        public String vip_flag_txt;

        /**
         * A separate key from certification_flag_dec, so the model carries two texts for the same
         * flag.
         */
        @JsonField(value = "certification_flag_txt")
        public String certification_flag_txt; //认证标识文字

        @JsonField(value = "shop_status_txt")
        public String shop_status_txt; //认证状态文字

        @JsonField(value = "shop_operating_status_txt")
        public String shop_operating_status_txt; //店铺营业状态

        @JsonField(value = "shop_id")
        public String shop_id; //店铺id

        @JsonField(value = "shop_type")
        public String shop_type; //店铺类型

        @JsonField(value = "main_cid")
        public String main_cid; //店铺类目

        @JsonField(value = "shop_desc")
        public String shop_desc; //店铺描述

        @JsonField(value = "shop_bg")
        public String shop_bg; //小店背景

        /**
         * Kept alongside shop_bg as a second String; neither replaces the other.
         */
        @JsonField(value = "shop_bg_big")
        public String shop_bg_big; //小店背景大图

        @JsonField(value = "approve_num")
        public String approve_num; //审批号
        @JsonField(value = "approve_num_dec")
        public String approve_num_dec;

        @JsonField(value = "approve_num_ok")
        public int approve_num_ok;

        @JsonField(value = "recruit_uname")
        public String recruit_uname; //集团委托人

        @JsonField(value = "service_id")
        public String service_id; //客服人员id

        @JsonField(value = "approve_time")
        public String approve_time; //集团开通时间

        /**
         * A single String, not a List, so the ids arrive as one text value.
         */
        @JsonField(value = "shop_goods")
        public String shop_goods; //商品id串

        @JsonField(value = "shop_logo_path")
        public String shop_logo_path; //店铺logo bucket路径

        @JsonField(value = "shop_video")
        public String shop_video; //店铺视频

        @JsonField(value = "shop_weixin")
        public String shop_weixin; //店铺微信

        @JsonField(value = "shop_tags")
        public String shop_tags; //店铺tag

        @JsonField(value = "shop_origin")
        public String shop_origin; //店铺主要货源

        @JsonField(value = "shop_sub_origin")
        public String shop_sub_origin; //店铺主要货源城市

        @JsonField(value = "shop_ctime")
        public String shop_ctime; //创建时间

        @JsonField(value = "shop_mtime")
        public String shop_mtime; //修改时间

        @JsonField(value = "shop_status")
        public String shop_status; //店铺状态

        @JsonField(value = "admin_group_id")
        public String admin_group_id; //抢商权用户组id

        /**
         * Typed int, while admin_group_id and admin_account_id are Strings, so comparing admin ids
         * needs a conversion on one side.
         */
        @JsonField(value = "admin_id")
        public int admin_id; //抢商权用户id
        @JsonField(value = "admin_phone")
        public String admin_phone;
        @JsonField(value = "admin_name")
        public String admin_name;
        @JsonField(value = "admin_account_id")
        public String admin_account_id;

        @JsonField(value = "in_blacklist")
        public String in_blacklist; //是否在黑名单中

        @JsonField(value = "is_freeze_txt")
        public String is_freeze_txt; //是否冻结文字

        @JsonField(value = "tips_state")
        public String tips_state; //客户端tips状态

        /**
         * One of two List<String> fields in Data, the other being img_id_list_url; both start
         * null.
         */
        @JsonField(value = "shop_logo_url")
        public List<String> shop_logo_url; //店铺logo大图

        /**
         * A single String, while its img_id_list_url companion is a List.
         */
        @JsonField(value = "img_id_list")
        public String img_id_list; //营业执照大图

        @JsonField(value = "img_id_list_url")
        public List<String> img_id_list_url; //营业执照大图链接

        @JsonField(value = "is_freeze")
        public String is_freeze; //是否冻结

        @JsonField(value = "logistics_type")
        public String logistics_type; //物流查询选择

        @JsonField(value = "account_mobile")
        public String account_mobile; //用户手机号

        /**
         * An int, as is is_super_great, while super_great is a String.
         */
        @JsonField(value = "super_great_type")
        public int super_great_type;

        @JsonField(value = "contact_info")
        public String contact_info; //联系方式

        @JsonField(value = "allian_code")
        public String allian_code;
        @JsonField(value = "nick_name")
        public String nick_name;
        @JsonField(value = "avatar")
        public String avatar;
        @JsonField(value = "main_category_name")
        public String main_category_name;
        @JsonField(value = "certification_type")
        public String certification_type;
        @JsonField(value = "country_post")
        public String country_post;
        /**
         * The Java names do not follow the keys: life_num is read through lifeNums, deal_num
         * through dealnums and show_num through showNums, each with different capitalization.
         */
        @JsonField(value = "life_num")
        public int lifeNums;
        @JsonField(value = "deal_num")
        public int dealnums;
        @JsonField(value = "show_num")
        public int showNums;
        @JsonField(value = "is_super_great")
        public int is_super_great;
        @JsonField(value = "super_great")
        public String super_great;
        @JsonField(value = "account_status")
        public String account_status;
        @JsonField(value = "background")
        public String background;
        @JsonField(value = "purchasing_advantages")
        public String purchasing_advantages;
        @JsonField(value = "city_name")
        public String city_name;
        @JsonField(value = "city_name_eng")
        public String city_name_eng;
        @JsonField(value = "country_name")
        public String country_name;
        @JsonField(value = "country_name_eng")
        public String country_name_eng;
        @JsonField(value = "certification_type_txt")
        public String certification_type_txt;
        @JsonField(value = "certification_type_show")
        public String certification_type_show;

        /**
         * Kept apart from tips_state, so the two states can differ.
         */
        @JsonField(value = "tips_state_pc")
        public String tips_state_pc;

        @JsonField(value = "fashion_score")
        public String fashion_score;
        /**
         * A separate key from certification_reject_reason.
         */
        @JsonField(value = "reject_reason")
        public String reject_reason;
        /**
         * A separate key from shop_name.
         */
        @JsonField(value = "store_name")
        public String store_name;


    }

}
