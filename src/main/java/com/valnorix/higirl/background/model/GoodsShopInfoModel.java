/*
 * Holds the details of the shop linked to a goods item. Ids, counts and times are Strings, and the
 * background and logo images are ImageInfoModel objects. It also holds location names in local and
 * English form and contact fields.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;

/** 商品相关店铺信息model */
public class GoodsShopInfoModel {

    @JsonField(name = "account_id")
    public String account_id;

    @JsonField(name = "goods_total")
    public String goods_total;

    @JsonField(name = "shop_bg")
    public ImageInfoModel shop_bg;
    @JsonField(name = "shop_bg_big")
    public ImageInfoModel shop_bg_big;
    @JsonField(name ="shop_ctime")
    public String shop_ctime;
    @JsonField(name = "shop_mtime")
    public String shop_mtime;

    @JsonField(name = "shop_status")
    public String shop_status;

    @JsonField(name = "shop_desc")
    public String shop_desc;

    @JsonField(name = "shop_id")
    public String shop_id;

    /**
     * Here shop_logo is a full ImageInfoModel, whereas OrderData.ShopInfo holds shop_logo as a
     * plain String.
     */
    @JsonField(name = "shop_logo")
    public ImageInfoModel shop_logo;

    @JsonField(name = "shop_name")
    public String shop_name;
    @JsonField(name = "shop_video")
    public String shop_video;

    @JsonField(name = "city_name")
    public String city_name;
    @JsonField(name = "country_post")
    public String country_post;
    @JsonField(name = "logistics_type")
    public String logistics_type;

    @JsonField(name = "shop_weixin")
    public String shop_weixin;

    @JsonField(name = "country_name")
    public String country_name;

    @JsonField(name = "city_name_eng")
    public String city_name_eng;
    @JsonField(name = "country_name_eng")
    public String country_name_eng;

    /**
     * backGroundImagePath has no annotation and starts as an empty string, so a check for a set
     * path tests for empty rather than null.
     */
    public String backGroundImagePath = "";// 背景图路径，默认为空

}
