/*
 * Maps the JSON reply that describes one goods item for editing: an integer code plus one
 * DataEntity with category, brand, prices, properties, images, SKUs, template texts and transport
 * data. All binding goes through JsonField keys, and several keys differ from the Java field
 * names. The nested types model the repeated parts of the reply. Most scalar values, prices and
 * ids included, are Strings; only code, edit_hotword, image_width, image_height and is_recommend
 * have other types.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.ui.group_detail.GoodsItem;
import com.valnorix.higirl.ui.main.model.ExpressItem;
import com.valnorix.higirl.ui.main.model.PurchaseItem;

import java.util.List;

public class GoodsDetailEditModel {
    @JsonField(value = "code")
    public int code;
    /**
     * A single object, not a list as in the other reply models of this package.
     */
    @JsonField(value = "data")
    public DataEntity data;

    public static class DataEntity {
        @JsonField(value = "goods_id")
        public String goods_id;
        @JsonField(value = "spu_id")
        public String spu_id;
        @JsonField(value = "category_id")
        public String category_id;
        @JsonField(value = "category_name")
        public String category_name;
        @JsonField(value = "brand_id")
        public String brand_id;
        @JsonField(value = "brand_name")
        public String brand_name;
        /**
         * The Java name drops the _map suffix of the JSON key. purchase_prove, goods_source,
         * safety_sign and packing follow the same pattern, so search by the key rather than the
         * field name.
         */
        @JsonField(value = "source_type_map")
        public PurchaseItem source_type;
        @JsonField(value = "purchase_prove_map")
        public PurchaseItem purchase_prove;
        /**
         * Unlike source_type and purchase_prove, this holds a list of PurchaseItem values.
         */
        @JsonField(value = "goods_source_map")
        public List<PurchaseItem> goods_source;
        @JsonField(value = "store_type")
        public String store_type;
        @JsonField(value = "store_type_name")
        public String store_type_name;
        @JsonField(value = "express_path")
        public List<ExpressItem> express_path;
        /**
         * Display prices and discount are Strings. The _cny fields below form a parallel set with
         * their own unit and symbol fields.
         */
        @JsonField(value = "goods_display_list_price")
        public String goods_display_list_price;
        @JsonField(value = "goods_display_final_price")
        public String goods_display_final_price;
        @JsonField(value = "goods_display_discount")
        public String goods_display_discount;
        @JsonField(value = "goods_display_currency_unit")
        public String goods_display_currency_unit;
        @JsonField(value = "goods_display_currency_unit_symbol")
        public String goods_display_currency_unit_symbol;
        @JsonField(value = "goods_display_color_name")
        public String goods_display_color_name;
        @JsonField(value = "goods_display_size_name")
        public String goods_display_size_name;
        @JsonField(value = "goods_display_list_price_cny")
        public String goods_display_list_price_cny;
        @JsonField(value = "goods_display_final_price_cny")
        public String goods_display_final_price_cny;
        @JsonField(value = "goods_display_currency_unit_cny_symbol")
        public String goods_display_currency_unit_cny_symbol;
        @JsonField(value = "goods_display_currency_unit_cny")
        public String goods_display_currency_unit_cny;
        @JsonField(value = "art_no")
        public String art_no;
        @JsonField(value = "name")
        public String name;
        @JsonField(value = "area")
        public String area;
        @JsonField(value = "quality")
        public String quality;
        @JsonField(value = "quality_unit")
        public String quality_unit;
        @JsonField(value = "use_transport")
        public String use_transport;
        @JsonField(value = "characteristic")
        public String characteristic;
        /**
         * Property entries, each holding pid and pvid with their text forms pstr and pvstr.
         */
        @JsonField(value = "ps")
        public List<PsEntity> ps;
        @JsonField(value = "customsbonded_id")
        public String customsbonded_id;
        @JsonField(value = "customsbonded_name")
        public String customsbonded_name;
        @JsonField(value = "customer_props")
        public String customer_props;
        @JsonField(value = "desc")
        public String desc;
        @JsonField(value = "shopping_notice_name")
        public String shopping_notice_name;
        @JsonField(value = "shopping_notice")
        public String shopping_notice;
        @JsonField(value = "maidian")
        public String maidian;
        @JsonField(value = "shipping_fee")
        public String shipping_fee;
        @JsonField(value = "repertory")
        public String repertory;
        @JsonField(value = "sell_start_date")
        public String sell_start_date;
        @JsonField(value = "goods_status")
        public String goods_status;
        @JsonField(value = "instruction")
        public String instruction;
        /**
         * Images arrive in several forms. Purchase images come as a list. Detail images come as
         * the id string detail_image_ids and as objects in goods_image. The main image comes as an
         * id and as one object. Slide images come as a list.
         */
        @JsonField(value = "purchase_image_list")
        public List<GoodsImage> purchase_image_list;
        @JsonField(value = "detail_image_ids")
        public String detail_image_ids;
        @JsonField(value = "main_image_id")
        public String main_image_id;
        @JsonField(value = "main_image")
        public GoodsImage main_image;
        @JsonField(value = "slide_image_list")
        public List<GoodsImage> slide_image_list;
        /**
         * The detail images (detail_image_ids as objects, main image included), which the edit
         * screens load into the detail photo grid.
         */
        @JsonField(value = "goods_image")
        public List<GoodsImage> goods_image;
        /**
         * SKU data comes twice: goods_sku with per-SKU prices, stock and status, and skus with
         * props strings, sort order, quantity and prices.
         */
        @JsonField(value = "goods_sku")
        public List<GoodsSkuEntity> goods_sku;
        @JsonField(value = "skus")
        public List<Skus> skus;
        /**
         * Purchase, after-sales and other detail texts share the DetailPurchase shape: template
         * id, template name and description.
         */
        @JsonField(value = "detail_purchase_info")
        public DetailPurchase detail_purchase_info;
        @JsonField(value = "detail_aftersales_info")
        public DetailPurchase detail_aftersales_info;
        @JsonField(value = "detail_other_info")
        public DetailPurchase detail_other_info;
        @JsonField(value = "merchant_lightspot")
        public String merchant_lightspot;
        @JsonField(value = "merchant_lightspot_name")
        public String merchant_lightspot_name;
        @JsonField(value = "safety_sign_map")
        public PurchaseItem safety_sign;
        @JsonField(value = "packing_map")
        public PurchaseItem packing;
        /**
         * Reuses the transport type nested in GoodsItem instead of declaring one here.
         */
        @JsonField(value = "goods_transport")
        public List<GoodsItem.TransportInfo> goods_transport;
        @JsonField(value = "hotwords")
        public List<HotwordItem> hotwords;
        /**
         * An int, unlike the String-typed flags elsewhere in this model.
         */
        @JsonField(value = "edit_hotword")
        public int edit_hotword;
        /**
         * props and props_str are plain strings here; PsEntity and Skus declare fields with the
         * same names.
         */
        @JsonField(value = "props_str")
        public String props_str;
        @JsonField(value = "props")
        public String props;

        /**
         * One row per SKU. Prices, stock counts and status are all Strings, so callers parse them
         * before doing arithmetic.
         */
        public static class GoodsSkuEntity {
            @JsonField(value = "goods_id")
            public String goods_id;
            @JsonField(value = "sku_id")
            public String sku_id;
            @JsonField(value = "art_no")
            public String art_no;
            @JsonField(value = "color_name")
            public String color_name;
            @JsonField(value = "size_name")
            public String size_name;
            @JsonField(value = "sku_sales")
            public String sku_sales;
            @JsonField(value = "sku_list_price")
            public String sku_list_price;
            @JsonField(value = "sku_repertory")
            public String sku_repertory;
            @JsonField(value = "sku_final_price")
            public String sku_final_price;
            @JsonField(value = "sku_seckill_repertory")
            public String sku_seckill_repertory;
            @JsonField(value = "currency_unit")
            public String currency_unit;
            @JsonField(value = "currency_unit_cny")
            public String currency_unit_cny;
            @JsonField(value = "currency_unit_cny_symbol")
            public String currency_unit_cny_symbol;
            @JsonField(value = "currency_unit_symbol")
            public String currency_unit_symbol;
            @JsonField(value = "sku_list_price_cny")
            public String sku_list_price_cny;
            @JsonField(value = "sku_final_price_cny")
            public String sku_final_price_cny;
            @JsonField(value = "discount")
            public String discount;
            @JsonField(value = "sku_status")
            public String sku_status;
        }

        public static class PsEntity {
            @JsonField(value = "pid")
            public String pid;
            @JsonField(value = "pvid")
            public String pvid;
            @JsonField(value = "pstr")
            public String pstr;
            @JsonField(value = "pvstr")
            public String pvstr;

            /**
             * These five fields have no JsonField annotation, unlike pid, pvid, pstr and pvstr, so
             * no reply key is named for them.
             */
            public String showname;
            public String is_must_prop;
            public String pvid_str;
            public String props;
            public String props_str;


        }

        /**
         * Declared without static, so unlike the static nested types each instance needs an
         * enclosing DataEntity instance.
         */
        public class DetailPurchase {
            @JsonField(value = "template_id")
            public String template_id;
            @JsonField(value = "purchase_description")
            public String purchase_description;
            @JsonField(value = "template_name")
            public String template_name;
        }
    }

    /**
     * Shared by main_image, slide_image_list, purchase_image_list and goods_image. It holds paths
     * for several image sizes plus fdfs_path and mfs_path, with width and height as ints.
     */
    public static class GoodsImage {
        @JsonField(value = "image_id")
        public String image_id;
        @JsonField(value = "image_path")
        public String image_path;
        @JsonField(value = "image_size")
        public String image_size;
        @JsonField(value = "image_thumbnail")
        public String image_thumbnail;
        @JsonField(value = "image_poster")
        public String image_poster;
        @JsonField(value = "image_middle")
        public String image_middle;
        @JsonField(value = "image_original")
        public String image_original;
        @JsonField(value = "image_width")
        public int image_width;
        @JsonField(value = "image_height")
        public int image_height;
        @JsonField(value = "fdfs_path")
        public String fdfs_path;
        @JsonField(value = "mfs_path")
        public String mfs_path;
    }

    /**
     * Also non-static, so constructing one needs a GoodsDetailEditModel instance; is_recommend is
     * the only boolean in this model.
     */
    public class HotwordItem {
        @JsonField(value = "tag_id")
        public String tag_id;
        @JsonField(value = "tag_name")
        public String tag_name;
        @JsonField(value = "is_recommend")
        public boolean is_recommend;
    }

    /**
     * Declared at the model's top level but used through DataEntity.skus; quantity, price and
     * sale_price are Strings.
     */
    public static class Skus {
        @JsonField(value = "sku_id")
        public String sku_id;
        @JsonField(value = "goods_id")
        public String goods_id;
        @JsonField(value = "props")
        public String props;
        @JsonField(value = "props_name")
        public String props_name;
        @JsonField(value = "sku_sort")
        public String sku_sort;
        @JsonField(value = "quantity")
        public String quantity;
        @JsonField(value = "price")
        public String price;
        @JsonField(value = "sale_price")
        public String sale_price;
        @JsonField(value = "art_no")
        public String art_no;
    }
}
