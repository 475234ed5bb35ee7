/*
 * Holds one goods record, with its shop, images, SKUs and transport options as nested objects.
 * Nearly every scalar, prices, counts and times included, is a String; goods_type is the only int.
 * Images come in two shapes: main_image and the shop's logo and backgrounds use the nested
 * GoodImage, while goods_image is a list of ImageInfoModel, so code that handles both must read
 * different fields. Display prices appear both plain and as _cny variants, at the goods level and
 * again in every GoodSku.
 */
package com.valnorix.higirl.background.model.goods;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.ui.group_detail.GoodsItem;

import java.util.List;

public class GoodsInfoModel {

    @JsonField(name = "goods_id")
    public String goods_id;
    @JsonField(name = "shop_id")
    public String shop_id;
    @JsonField(name = "goods_name")
    public String goods_name;
    @JsonField(name = "quality")
    public String quality;
    @JsonField(name = "quality_unit")
    public String quality_unit;
    @JsonField(name = "shipping_fee")
    public String shipping_fee;
    @JsonField(name = "producing_area")
    public String producing_area;
    @JsonField(name = "goods_desc")
    public String goods_desc;
    @JsonField(name = "collection")
    public String collection;
    @JsonField(name = "pro")
    public String pro;
    @JsonField(name = "hearts_number")
    public String hearts_number;
    @JsonField(name = "material_id")
    public String material_id;
    @JsonField(name = "material_name")
    public String material_name;
    @JsonField(name = "brand_id")
    public String brand_id;
    @JsonField(name = "brand_name")
    public String brand_name;
    @JsonField(name = "size_names")
    public String size_names;
    @JsonField(name = "root_category_id")
    public String root_category_id;
    @JsonField(name = "root_category_name")
    public String root_category_name;
    @JsonField(name = "subcate_id")
    public String subcate_id;
    @JsonField(name = "subcate_name")
    public String subcate_name;
    @JsonField(name = "category_id")
    public String category_id;
    @JsonField(name = "category_name")
    public String category_name;
    @JsonField(name = "digest_time")
    public String digest_time;
    @JsonField(name = "goods_mtime")
    public String goods_mtime;
    @JsonField(name = "goods_ctime")
    public String goods_ctime;
    @JsonField(name = "goods_display_currency_unit")
    public String goods_display_currency_unit;
    @JsonField(name = "goods_display_currency_unit_symbol")
    public String goods_display_currency_unit_symbol;
    @JsonField(name = "goods_display_color_name")
    public String goods_display_color_name;
    @JsonField(name = "goods_display_size_name")
    public String goods_display_size_name;
    @JsonField(name = "goods_display_sales")
    public String goods_display_sales;
    @JsonField(name = "goods_display_list_price")
    public String goods_display_list_price;
    @JsonField(name = "goods_display_final_price")
    public String goods_display_final_price;
    @JsonField(name = "goods_display_repertory")
    public String goods_display_repertory;
    @JsonField(name = "brand_goods_digest")
    public String brand_goods_digest;
    @JsonField(name = "shop_goods_digest")
    public String shop_goods_digest;
    @JsonField(name = "goods_status")
    public String goods_status;
    /**
     * The only int field; a new instance starts with 0 here rather than null, so 0 alone does not
     * show whether a value was ever set.
     */
    @JsonField(name = "goods_type")
    public int goods_type;
    @JsonField(name = "goods_sales")
    public String goods_sales;
    @JsonField(name = "goods_repertory")
    public String goods_repertory;
    /**
     * Kept apart from goods_display_list_price and goods_display_final_price; this class derives
     * no price from another.
     */
    @JsonField(name = "goods_price")
    public String goods_price;
    @JsonField(name = "goods_price_presale")
    public String goods_price_presale;
    @JsonField(name = "use_transport")
    public String use_transport;
    /**
     * shareTitle and shareUrl use camelCase keys, unlike the snake_case keys around them, and
     * their Java names follow those keys.
     */
    @JsonField(name = "shareTitle")
    public String shareTitle;
    @JsonField(name = "shareUrl")
    public String shareUrl;
    @JsonField(name = "store_type")
    public String store_type;
    @JsonField(name = "tips_text")
    public String tips_text;
    @JsonField(name = "sell_start_tag")
    public String sell_start_tag;
    @JsonField(name = "goods_display_discount")
    public String goods_display_discount;
    /**
     * The _cny fields sit beside the display currency fields above as separate values; no code
     * here converts one set into the other.
     */
    @JsonField(name = "goods_display_currency_unit_cny")
    public String goods_display_currency_unit_cny;
    @JsonField(name = "goods_display_currency_unit_cny_symbol")
    public String goods_display_currency_unit_cny_symbol;
    @JsonField(name = "goods_display_list_price_cny")
    public String goods_display_list_price_cny;
    @JsonField(name = "goods_display_final_price_cny")
    public String goods_display_final_price_cny;
    @JsonField(name = "goods_express_delay")
    public String goods_express_delay;

    /**
     * A single GoodImage object, not a list like goods_image.
     */
    @JsonField(name = "main_image")
    public GoodImage main_image;
    @JsonField(name = "goods_shop")
    public GoodShop goods_shop;
    /**
     * Elements are of the TransportInfo type nested in GoodsItem from the ui package, so this
     * model depends on that class.
     */
    @JsonField(name = "goods_transport")
    public List<GoodsItem.TransportInfo> goods_transport;
    /**
     * Per-SKU prices and discount live here, again in plain and _cny pairs.
     */
    @JsonField(name = "goods_sku")
    public List<GoodSku> goods_sku;
    @JsonField(name = "goods_image")
    public List<ImageInfoModel> goods_image;

    /**
     * A non-static inner class, as are GoodShop and GoodSku, so each instance holds a reference to
     * an enclosing GoodsInfoModel and must be created through one. Width, height and size are
     * strings and need parsing before any layout arithmetic.
     */
    public class GoodImage {
        @JsonField(name = "image_id")
        public String image_id;
        @JsonField(name = "image_ctime")
        public String image_ctime;
        @JsonField(name = "image_mtime")
        public String image_mtime;
        @JsonField(name = "image_original")
        public String image_original;
        @JsonField(name = "image_middle")
        public String image_middle;
        @JsonField(name = "image_path")
        public String image_path;
        @JsonField(name = "image_size")
        public String image_size;
        @JsonField(name = "image_thumbnail")
        public String image_thumbnail;
        @JsonField(name = "image_status")
        public String image_status;
        @JsonField(name = "image_width")
        public String image_width;
        @JsonField(name = "image_height")
        public String image_height;
        @JsonField(name = "image_poster")
        public String image_poster;
        @JsonField(name = "tags")
        public String tags;
    }

    /**
     * Embeds three GoodImage objects for the logo and backgrounds; shop_id repeats the outer
     * shop_id key, and nothing here checks that the two match.
     */
    public class GoodShop {
        @JsonField(name = "shop_id")
        public String shop_id;
        @JsonField(name = "shop_name")
        public String shop_name;
        @JsonField(name = "shop_jid")
        public String shop_jid;
        @JsonField(name = "shop_desc")
        public String shop_desc;
        @JsonField(name = "shop_weixin")
        public String shop_weixin;
        @JsonField(name = "shop_logo")
        public GoodImage shop_logo;
        @JsonField(name = "shop_bg")
        public GoodImage shop_bg;
        @JsonField(name = "shop_bg_big")
        public GoodImage shop_bg_big;
        @JsonField(name = "shop_video")
        public String shop_video;
        @JsonField(name = "shop_status")
        public String shop_status;
        @JsonField(name = "shop_ctime")
        public String shop_ctime;
        @JsonField(name = "shop_mtime")
        public String shop_mtime;
        @JsonField(name = "account_id")
        public String account_id;
        @JsonField(name = "logistics_type")
        public String logistics_type;
        @JsonField(name = "goods_total")
        public String goods_total;
        /**
         * Country and city names come in two sets, with the _eng variants kept as separate fields.
         */
        @JsonField(name = "country_name")
        public String country_name;
        @JsonField(name = "city_name")
        public String city_name;
        @JsonField(name = "country_post")
        public String country_post;
        @JsonField(name = "country_name_eng")
        public String country_name_eng;
        @JsonField(name = "city_name_eng")
        public String city_name_eng;
    }

    /**
     * Each price comes in a plain and a _cny form, each with its own unit and symbol field, all as
     * strings; sku_seckill_repertory is stored apart from sku_repertory.
     */
    public class GoodSku {
        @JsonField(name = "sku_id")
        public String sku_id;
        @JsonField(name = "goods_id")
        public String goods_id;
        @JsonField(name = "art_no")
        public String art_no;
        @JsonField(name = "sku_list_price")
        public String sku_list_price;
        @JsonField(name = "sku_final_price")
        public String sku_final_price;
        @JsonField(name = "sku_repertory")
        public String sku_repertory;
        @JsonField(name = "sku_seckill_repertory")
        public String sku_seckill_repertory;
        @JsonField(name = "sku_sales")
        public String sku_sales;
        @JsonField(name = "color_name")
        public String color_name;
        @JsonField(name = "size_name")
        public String size_name;
        @JsonField(name = "currency_unit")
        public String currency_unit;
        @JsonField(name = "discount")
        public String discount;
        @JsonField(name = "currency_unit_symbol")
        public String currency_unit_symbol;
        @JsonField(name = "currency_unit_cny_symbol")
        public String currency_unit_cny_symbol;
        @JsonField(name = "currency_unit_cny")
        public String currency_unit_cny;
        @JsonField(name = "sku_list_price_cny")
        public String sku_list_price_cny;
        @JsonField(name = "sku_final_price_cny")
        public String sku_final_price_cny;
    }
}
