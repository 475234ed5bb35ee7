/*
 * Holds one order as the server describes it, with each field filled from the JSON key named in
 * its @JsonField annotation. Nested objects and lists map onto the inner classes declared below:
 * buyer, shop, SKUs and their properties, transport, applied activities, platform logistics and
 * express fee. Apart from BuyerInfo.isVip the types carry no logic, so callers read the public
 * fields directly and must handle absent values themselves. The outer class and every inner class
 * implement Serializable. The inner classes are non-static, so each keeps a hidden reference to
 * its enclosing order and is written out together with it.
 */
package com.valnorix.higirl.background.model;

import android.text.TextUtils;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.ui.my_order.ExpressOrderInfo;

import java.io.Serializable;
import java.util.List;

public class OrderDataNewModel implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes data written under the old value
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8625318337958742361L;
    @JsonField(name = "total_amount")
    public String total_amount;
    /**
     * send_able, pending_able, cancel_able, delay_able and prompt_able are ints, while pay_able,
     * trace_able and go_able below are Strings, so each flag must be tested with the matching
     * type.
     */
    @JsonField(name = "send_able")
    public int send_able;
    @JsonField(name = "pending_able")
    public int pending_able;
    @JsonField(name = "cancel_able")
    public int cancel_able;
    @JsonField(name = "delay_able")
    public int delay_able;
    @JsonField(name = "pay_able")
    public String pay_able;
    @JsonField(name = "prompt_able")
    public int prompt_able;
    /**
     * Times such as order_mtime, order_ctime and pay_order_time are kept as raw Strings and are
     * not parsed here.
     */
    @JsonField(name = "order_mtime")
    public String order_mtime;
    @JsonField(name = "order_ctime")
    public String order_ctime;
    @JsonField(name = "order_id")
    public String order_id;
    @JsonField(name = "bonded_area_id")
    public String bonded_area_id;
    @JsonField(name = "shop_account_id")
    public String shop_account_id;
    /**
     * Money values are mostly Strings and must be parsed before any arithmetic; shipping_fee and
     * tariff_amount are the float exceptions.
     */
    @JsonField(name = "order_amount")
    public String order_amount;
    @JsonField(name = "estimate_balance")
    public String estimate_balance;
    @JsonField(name = "payable_amount")
    public String payable_amount;
    /**
     * A primitive float: if nothing assigns it, it stays at the Java default 0.0, which looks the
     * same as a real zero fee.
     */
    @JsonField(name = "shipping_fee")
    public float shipping_fee;
    @JsonField(name = "coupon_amount")
    public String coupon_amount;
    @JsonField(name = "total_quality")
    public String total_quality;
    @JsonField(name = "order_remark")
    public String order_remark;
    @JsonField(name = "platform_logistics")
    public PlatformLogistics platform_logistics;
    @JsonField(name = "order_status")
    public String order_status;
    /**
     * The element type is Object, so code reading express_info_native or express_info must check
     * and cast each element itself.
     */
    @JsonField(name = "express_info_native")
    public List<Object> express_info_native;
    @JsonField(name = "tariff_amount")
    public float tariff_amount;
    @JsonField(name = "order_ip")
    public String order_ip;
    /**
     * The field name differs from its key: the JSON key platform_commission fills the field
     * commission.
     */
    @JsonField(name = "platform_commission")
    public String commission;
    @JsonField(name = "bonded_area_name")
    public String bonded_area_name;
    @JsonField(name = "order_transport")
    public OrderTransport order_transport;
    @JsonField(name = "skus")
    public List<Sku> skus;
    @JsonField(name = "status_desc")
    public String status_desc;
    @JsonField(name = "shop_coupon_amount")
    public String shop_coupon_amount;
    /**
     * canreturn is an order-level int, while the per-item return fields in Sku are Strings.
     */
    @JsonField(name = "canreturn")
    public int canreturn;
    @JsonField(name = "buyer_id")
    public String buyer_id;
    @JsonField(name = "applied_activities")
    public List<AppliedActivitie> applied_activities;
    @JsonField(name = "buyer_info")
    public BuyerInfo buyer_info;
    @JsonField(name = "pay_order_time")
    public String pay_order_time;
    @JsonField(name = "shop_id")
    public String shop_id;
    @JsonField(name = "shop_info")
    public ShopInfo shop_info;
    @JsonField(name = "order_sn")
    public String order_sn;
    @JsonField(name = "trace_able")
    public String trace_able;
    @JsonField(name = "express_fee")
    public ExpressFee express_fee;
    @JsonField(name = "total_quality_unit")
    public String total_quality_unit;
    @JsonField(name = "transport_id")
    public String transport_id;
    @JsonField(name = "pay_id")
    public String pay_id;
    @JsonField(name = "express")
    public ExpressOrderInfo express; //快递信息结构体
    @JsonField(name = "go_able")
    public String go_able;
    @JsonField(name = "express_id")
    public String express_id;
    @JsonField(name = "order_query_status")
    public int order_query_status;
    @JsonField(name = "express_info")
    public List<Object> express_info;


    //订单可用的活动列表
    public class AppliedActivitie implements Serializable {
        @JsonField(name = "name")
        public String name;
        /**
         * The activity amount is text and must be parsed by any caller that adds it up.
         */
        @JsonField(name = "amount")
        public String amount;
    }

    //买家信息
    public class BuyerInfo implements Serializable {
        /**
         * The JSON key vip_level fills vipLevel, the only value isVip reads.
         */
        @JsonField(name = "vip_level")
        public String vipLevel;
        @JsonField(name = "buyer_id")
        public String buyer_id;
        @JsonField(name = "jid")
        public String jid;
        @JsonField(name = "name")
        public String name;
        @JsonField(name = "avatar")
        public String avatar;

        /**
         * True unless vipLevel equals "0". TextUtils.equals treats two nulls as equal but null and
         * "0" as different, so "0" gives false while "3", "" and a missing null level all give
         * true.
         */
        public boolean isVip() {
            return !TextUtils.equals("0", vipLevel);
        }
    }

    //商品的规格
    public class Sku implements Serializable {
        @JsonField(name = "sku_id")
        public String sku_id;
        @JsonField(name = "remark")
        public String remark;
        /**
         * Each SkuProps entry is a name/value pair for one property of this item.
         */
        @JsonField(name = "sku_props_list")
        public List<SkuProps> sku_props_list;
        @JsonField(name = "order_type")
        public int order_type;
        @JsonField(name = "shop_remark")
        public String shop_remark;
        @JsonField(name = "quality_unit")
        public String quality_unit;
        @JsonField(name = "id")
        public String id;
        /**
         * Prices come in pairs: a plain value with currency_unit and currency_unit_symbol, and a
         * _cny value with currency_unit_cny and currency_unit_cny_symbol. Each price should be
         * shown with its own unit.
         */
        @JsonField(name = "sku_final_price")
        public String sku_final_price;
        @JsonField(name = "sku_final_price_cny")
        public String sku_final_price_cny;
        /**
         * shopping_quantity is an int, while quality and quality_unit are Strings.
         */
        @JsonField(name = "shopping_quantity")
        public int shopping_quantity;
        @JsonField(name = "main_image")
        public ImageInfoModel main_image;
        @JsonField(name = "currency_unit_cny")
        public String currency_unit_cny;
        @JsonField(name = "currency_unit")
        public String currency_unit;
        @JsonField(name = "goods_name")
        public String goods_name;
        @JsonField(name = "quality")
        public String quality;
        /**
         * return_able, return_limited and returned are Strings, so they are compared as text.
         */
        @JsonField(name = "return_able")
        public String return_able;
        @JsonField(name = "return_limited")
        public String return_limited;
        @JsonField(name = "images")
        public List<ImageInfoModel> images;
        @JsonField(name = "material_name")
        public String material_name;
        @JsonField(name = "returned")
        public String returned;
        @JsonField(name = "sku_list_price")
        public String sku_list_price;
        @JsonField(name = "sku_list_price_cny")
        public String sku_list_price_cny;
        @JsonField(name = "color_name")
        public String color_name;
        @JsonField(name = "size_name")
        public String size_name;
        @JsonField(name = "category_name")
        public String category_name;
        @JsonField(name = "art_no")
        public String art_no;
        @JsonField(name = "brand_name")
        public String brand_name;
        @JsonField(name = "goods_id")
        public String goods_id;
        @JsonField(name = "return_str")
        public String return_str;
        @JsonField(name = "currency_unit_symbol")
        public String currency_unit_symbol;
        @JsonField(name = "currency_unit_cny_symbol")
        public String currency_unit_cny_symbol;
    }

    //规格的子属性
    public class SkuProps implements Serializable {
        @JsonField(name = "name")
        public String name;
        @JsonField(name = "value")
        public String value;
    }

    //店铺信息
    public class ShopInfo implements Serializable {
        @JsonField(name = "shop_id")
        public String shop_id;
        @JsonField(name = "shop_name")
        public String shop_name;
        /**
         * Logo and background images are ImageInfoModel objects here, not the plain String logo
         * that ShopDetailModel carries.
         */
        @JsonField(name = "shop_logo")
        public ImageInfoModel shop_logo;
        @JsonField(name = "shop_bg")
        public ImageInfoModel shop_bg;
        @JsonField(name = "shop_status")
        public String shop_status;
        @JsonField(name = "shop_weixin")
        public String shop_weixin;
        @JsonField(name = "shop_desc")
        public String shop_desc;
        @JsonField(name = "shop_ctime")
        public String shop_ctime;
        @JsonField(name = "shop_mtime")
        public String shop_mtime;
        @JsonField(name = "account_id")
        public String account_id;
        @JsonField(name = "goods_total")
        public String goods_total;
        @JsonField(name = "logistics_type")
        public String logistics_type;
        @JsonField(name = "shop_bg_big")
        public ImageInfoModel shop_bg_big;
        @JsonField(name = "shop_jid")
        public String shop_jid;
        @JsonField(name = "city_name_eng")
        public String city_name_eng;
        @JsonField(name = "country_name_eng")
        public String country_name_eng;
        @JsonField(name = "country_name")
        public String country_name;
        @JsonField(name = "city_name")
        public String city_name;
        @JsonField(name = "shop_video")
        public String shop_video;
        @JsonField(name = "is_identity")
        public String is_identity;
        @JsonField(name = "country_post")
        public String country_post;
    }

    //物流信息
    public class OrderTransport implements Serializable {
        @JsonField(name = "update_time")
        public String update_time;
        @JsonField(name = "shop_id")
        public String shop_id;
        @JsonField(name = "transport_title")
        public String transport_title;
        @JsonField(name = "id")
        public String id;
        @JsonField(name = "post_data")
        public String post_data;
        /**
         * The arrival date is raw text, like update_time.
         */
        @JsonField(name = "arrive_date")
        public String arrive_date;
    }

    public class PlatformLogistics implements Serializable {
        @JsonField(name = "name")
        public String name;
    }

    /**
     * The fee sits one level down, so callers read it as express_fee.express_fee.
     */
    public class ExpressFee implements Serializable {
        public String express_fee;
    }

}
