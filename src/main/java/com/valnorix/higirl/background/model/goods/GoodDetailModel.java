/*
 * Describes a goods-detail response: a code and message wrapped around one GoodsItemInfoModel,
 * whose lists hold the image, SKU and attribute types declared alongside it. Apart from code,
 * every scalar is a String, prices and times included, so callers must parse them before doing
 * arithmetic. The two methods read only data.auditProblem and data.auditAdvise and report whether
 * either has something to show. They check each level for null, so they can be called on a partly
 * filled response.
 */
package com.valnorix.higirl.background.model.goods;

import android.text.TextUtils;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class GoodDetailModel {
    @JsonField(name = "code")
    public int code;
    @JsonField(name = "message")
    public String message;
    /**
     * May be null; both tip checks test it before reading anything inside it.
     */
    @JsonField(name = "data")
    public GoodsItemInfoModel data;

    /**
     * A non-static inner class, like Image, ImageItem, SkuInfo and SkuAttrField, so each instance
     * is tied to an enclosing GoodDetailModel and code outside must create it through an outer
     * instance; only AuditAdviseEntity is static.
     */
    public class GoodsItemInfoModel {
        @JsonField(name = "is_top")
        public String is_top;
        /**
         * Uses Image, while goods_image below uses ImageItem; the two have the same two fields but
         * are separate types, so a list of one cannot be assigned to the other.
         */
        @JsonField(name = "goods_image_new")
        public List<Image> goods_image_new;
        /**
         * The Java name differs from its key here, so a search for audit_advise finds only this
         * annotation; isHasAdviseTips reads it.
         */
        @JsonField(name = "audit_advise")
        public AuditAdviseEntity auditAdvise;
        /**
         * Same type as auditAdvise; isHasProblemTips reads it.
         */
        @JsonField(name = "audit_problem")
        public AuditAdviseEntity auditProblem;
        /**
         * Each SkuInfo keeps its own price fields as strings, separate from the goods-level prices
         * below.
         */
        @JsonField(name = "sku_info")
        public List<SkuInfo> sku_info;
        @JsonField(name = "sku_attr_field_list")
        public List<SkuAttrField> sku_attr_field_list;
        @JsonField(name = "goods_id")
        public String goods_id;
        @JsonField(name = "shop_id")
        public String shop_id;
        @JsonField(name = "brand_id")
        public String brand_id;
        @JsonField(name = "brand_name")
        public String brand_name;
        @JsonField(name = "goods_ctime")
        public String goods_ctime;
        @JsonField(name = "shopping_notice")
        public String shopping_notice;
        @JsonField(name = "shipping_fee")
        public String shipping_fee;
        @JsonField(name = "delivery_time")
        public String delivery_time;
        @JsonField(name = "goods_image")
        public List<ImageItem> goods_image;
        @JsonField(name = "goods_mtime")
        public String goods_mtime;
        @JsonField(name = "goods_name")
        public String goods_name;
        @JsonField(name = "goods_origin")
        public String goods_origin;
        @JsonField(name = "goods_art_no")
        public String goods_art_no;
        @JsonField(name = "goods_instruction")
        public String goods_instruction;
        @JsonField(name = "goods_desc")
        public String goods_desc;
        @JsonField(name = "goods_status")
        public String goods_status;
        @JsonField(name = "grounding_time")
        public String grounding_time;
        @JsonField(name = "undercarriage_time")
        public String undercarriage_time;
        /**
         * Kept as a String like every other price in this class; parse it before comparing or
         * summing.
         */
        @JsonField(name = "goods_list_price")
        public String goods_list_price;
        @JsonField(name = "goods_final_price")
        public String goods_final_price;
        @JsonField(name = "goods_repertory")
        public String goods_repertory;
        @JsonField(name = "main_image")
        public String main_image;
        @JsonField(name = "producing_area")
        public String producing_area;
        @JsonField(name = "n_category_id")
        public String n_category_id;
        @JsonField(name = "n_category_name")
        public String n_category_name;
        @JsonField(name = "goods_attrs_ids")
        public String goods_attrs_ids;
        @JsonField(name = "goods_attrs_values")
        public String goods_attrs_values;
        @JsonField(name = "quality")
        public String quality;
        @JsonField(name = "quality_unit")
        public String quality_unit;
        @JsonField(name = "current_price")
        public String current_price;
        @JsonField(name = "version")
        public String version;
        @JsonField(name = "main_img_id")
        public String main_img_id;
        @JsonField(name = "tip_mtime")
        public String tip_mtime;
        @JsonField(name = "qrcode_img_id")
        public String qrcode_img_id;
        @JsonField(name = "share_url")
        public String share_url;
        @JsonField(name = "approve_time")
        public String approve_time;
        @JsonField(name = "digest_time")
        public String digest_time;
        @JsonField(name = "merchant_lightspot")
        public String merchant_lightspot;
        @JsonField(name = "maidian")
        public String maidian;
        @JsonField(name = "ext_meta")
        public String ext_meta;
        @JsonField(name = "share_title")
        public String share_title;
        @JsonField(name = "store_type_text")
        public String store_type_text;
        @JsonField(name = "store_type")
        public String store_type;
        @JsonField(name = "slide_image_list")
        public List<Image> slide_image_list;
        @JsonField(name = "attr_field_list")
        public List<SkuAttrField> attr_field_list;


    }

    public class Image {
        @JsonField(name = "image_id")
        public String image_id;
        @JsonField(name = "image_original")
        public String image_original;
    }

    /**
     * Static, unlike its sibling nested classes, so it can be built without a GoodDetailModel. A
     * section counts as filled when title is non-empty or list has at least one entry.
     */
    public static class AuditAdviseEntity {
        @JsonField(name = "title")
        public String title;
        @JsonField(name = "list")
        public List<String> list;
    }

    public class ImageItem {
        @JsonField(name = "image_id")
        public String image_id;
        @JsonField(name = "image_original")
        public String image_original;
    }

    /**
     * Every field is a String, including prices and stock counts.
     */
    public class SkuInfo {
        @JsonField(name = "sku_id")
        public String sku_id;
        @JsonField(name = "goods_id")
        public String goods_id;
        @JsonField(name = "sku_props")
        public String sku_props;
        @JsonField(name = "sku_props_str")
        public String sku_props_str;
        @JsonField(name = "art_no")
        public String art_no;
        @JsonField(name = "sku_list_price")
        public String sku_list_price;
        @JsonField(name = "sku_final_price")
        public String sku_final_price;
        @JsonField(name = "sku_repertory")
        public String sku_repertory;
        @JsonField(name = "color_name")
        public String color_name;
        @JsonField(name = "size_name")
        public String size_name;
        @JsonField(name = "sku_ctime")
        public String sku_ctime;
        @JsonField(name = "currency_unit")
        public String currency_unit;
        @JsonField(name = "sku_status")
        public String sku_status;
        @JsonField(name = "sku_mtime")
        public String sku_mtime;
        @JsonField(name = "attr_1")
        public String attr_1;
        @JsonField(name = "attr_2")
        public String attr_2;

    }

    /**
     * value holds one string and value_list a list; nothing here checks that they agree.
     */
    public class SkuAttrField {
        @JsonField(name = "text")
        public String text;
        @JsonField(name = "code")
        public String code;
        @JsonField(name = "value")
        public String value;
        @JsonField(name = "value_list")
        public List<String> value_list;


    }

    /**
     * 是否有供用户参考的Tips
     */
    public boolean isHasProblemTips() {
        // True only when data and auditProblem are both non-null and either the title is non-empty
        // or the list has an entry. TextUtils.isEmpty treats null and "" alike, so title null with
        // list ["x"] gives true, while title "" with a null or empty list gives false.
        if (this.data != null && this.data.auditProblem != null &&
                (!TextUtils.isEmpty(this.data.auditProblem.title) || (this.data.auditProblem.list != null && this.data.auditProblem.list.size() > 0)))
            return true;
        return false;
    }

    /**
     * Same test as isHasProblemTips, applied to auditAdvise; the two are independent, so a
     * response may have either, both or neither.
     */
    public boolean isHasAdviseTips() {
        if (this.data != null && this.data.auditAdvise != null && (!TextUtils.isEmpty(this.data.auditAdvise.title) || (this.data.auditAdvise.list != null && this.data.auditAdvise.list.size() > 0)))
            return true;
        return false;
    }
}
