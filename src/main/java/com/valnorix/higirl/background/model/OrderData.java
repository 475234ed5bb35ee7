/*
 * Describes one order as parsed from JSON: top-level ids, amounts, times and status, plus nested
 * blocks for the buyer, payment, goods, chosen SKU, shipping and share. GoodsInfo is the hub of
 * the goods side, holding images, a SKU list and a shop, and GoodsDetailModel reuses it whole.
 * ImageUpdateModel reuses GoodsImage. The nested types are non-static inner classes, so
 * constructing one in code needs an enclosing OrderData instance. Most values, money included, are
 * Strings; only goods_type, express_status and pay_status are ints.
 */
package com.valnorix.higirl.background.model;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.goods.BrandInfoModel;

import java.util.List;

/**
 * Silences every warning for the whole class.
 */
@SuppressWarnings("ALL")
public class OrderData {

    /**
     * goods_id, shop_id and sku_id repeat ids also found inside goods_info, order_sku and
     * share_info, and nothing in this class keeps those copies in step.
     */
    @JsonField(name = "goods_id")
    public String goods_id;

    @JsonField(name = "share_id")
    public String share_id;

    @JsonField(name = "shop_id")
    public String shop_id;

    @JsonField(name = "sku_id")
    public String sku_id;

    @JsonField(name = "order_id")
    public String order_id;

    @JsonField(name = "order_goods_preview_url")
    public String order_goods_preview_url;

    /**
     * order_amount, order_total and order_unit_price are separate String keys, and this class does
     * no arithmetic between them.
     */
    @JsonField(name = "order_amount")
    public String order_amount;

    @JsonField(name = "order_ctime")
    public String order_ctime;

    @JsonField(name = "order_ip")
    public String order_ip;

    @JsonField(name = "order_mtime")
    public String order_mtime;

    @JsonField(name = "order_remark")
    public String order_remark;

    @JsonField(name = "order_status")
    public String order_status;

    @JsonField(name = "buyer_id")
    public String buyer_id;

    @JsonField(name = "order_total")
    public String order_total;

    @JsonField(name = "order_unit_price")
    public String order_unit_price;

    @JsonField(name = "buyer_info")
    public BuyerInfo buyer_info;

    @JsonField(name = "order_pay")
    public OrderPay order_pay;

    /**
     * The Java name goods_info binds to the JSON key order_goods, so a search for either name
     * alone misses the other.
     */
    @JsonField(name = "order_goods")
    public GoodsInfo goods_info;

    /**
     * order_sku uses the top-level GoodsSku class, the same type that GoodsInfo lists in
     * goods_sku.
     */
    @JsonField(name = "order_sku")
    public GoodsSku order_sku;

    @JsonField(name = "order_express")
    public OrderExpress order_express;

    @JsonField(name = "share_info")
    public ShareInfo share_info;


    /**
     * Holds a goods item with its display prices, stock and sales counts as Strings;
     * goods_repertory and goods_total_repertory are separate keys.
     */
    public class GoodsInfo {
        @JsonField(name = "goods_id")
        public String goods_id;
        @JsonField(name = "goods_name")
        public String goods_name;
        @JsonField(name = "goods_repertory")
        public String goods_repertory;
        @JsonField(name = "goods_total_repertory")
        public String goods_total_repertory;
        @JsonField(name = "goods_sales")
        public String goods_sales;
        @JsonField(name = "goods_desc")
        public String goods_desc;
        @JsonField(name = "goods_display_final_price")
        public String goods_display_final_price;
        @JsonField(name = "goods_display_list_price")
        public String goods_display_list_price;
        @JsonField(name = "goods_display_price_presale")
        public String goods_display_price_presale;
        @JsonField(name = "goods_display_price")
        public String goods_display_price;
        @JsonField(name = "brand_info")
        public BrandInfoModel brand_info;
        @JsonField(name = "shop_id")
        public String shop_id;
        @JsonField(name = "goods_type")
        public int goods_type;
        @JsonField(name = "goods_ctime")
        public String goods_ctime;
        @JsonField(name = "goods_mtime")
        public String goods_mtime;
        /**
         * shareUrl and shareTitle are the only camel-case keys in this class, so their annotation
         * names must keep that exact case.
         */
        @JsonField(name = "shareUrl")
        public String shareUrl;
        @JsonField(name = "shareTitle")
        public String shareTitle;

        @JsonField(name = "category_id")
        public String category_id;
        @JsonField(name = "goods_status")
        public String goods_status;
        /**
         * goods_image and goods_sku are plain List fields with no default, so they start as null.
         */
        @JsonField(name = "goods_image")
        public List<GoodsImage> goods_image;
        @JsonField(name = "goods_sku")
        public List<GoodsSku> goods_sku;
        /**
         * goods_shop is a ShopInfo, a smaller shape than GoodsShopInfoModel, and its shop_logo is
         * a String, not an image object.
         */
        @JsonField(name = "goods_shop")
        public ShopInfo goods_shop;
        @JsonField(name = "goods_express_delay")
        public String goods_express_delay;
        @JsonField(name ="goods_price_presale")
        public String goods_price_presale;
        @JsonField(name ="goods_price")
        public String goods_price;

    }

    public class ShopInfo {
        @JsonField(name = "shop_mtime")
        public String shop_mtime;
        @JsonField(name = "shop_name")
        public String shop_name;
        @JsonField(name = "account_id")
        public String account_id;
        @JsonField(name = "shop_id")
        public String shop_id;
        @JsonField(name = "shop_desc")
        public String shop_desc;
        @JsonField(name = "shop_ctime")
        public String shop_ctime;
        @JsonField(name = "shop_status")
        public String shop_status;
        @JsonField(name = "shop_logo")
        public String shop_logo;
    }

    /**
     * GoodsImage keeps only ids, urls, status and times, with no dimensions or tags. It does not
     * override equals, so two instances with the same image_id are not equal, unlike
     * ImageInfoModel.
     */
    public class GoodsImage {

        @JsonField(name = "image_mtime")
        public String image_mtime;
        @JsonField(name = "image_thumbnail")
        public String image_thumbnail;
        @JsonField(name = "image_original")
        public String image_original;
        @JsonField(name = "image_status")
        public String image_status;
        @JsonField(name = "image_middle")
        public String  image_middle;
        @JsonField(name = "image_id")
        public String image_id;
        @JsonField(name = "image_ctime")
        public String image_ctime;

    }

    /**
     * Holds the shipping record and the receiver's details; express_status is an int while
     * express_type is a String.
     */
    public class OrderExpress {
        @JsonField(name = "order_id")
        public String order_id;
        @JsonField(name = "express_company")
        public String express_company;
        @JsonField(name = "express_mtime")
        public String express_mtime;
        @JsonField(name = "buyer_id")
        public String buyer_id;
        @JsonField(name = "express_status")
        public int express_status;
        @JsonField(name = "express_number")
        public String express_number;
        @JsonField(name = "receiver_address")
        public String receiver_address;
        @JsonField(name = "express_ctime")
        public String express_ctime;
        @JsonField(name = "receiver_name")
        public String receiver_name;
        @JsonField(name = "express_type")
        public String express_type;
        @JsonField(name = "receiver_mobile")
        public String receiver_mobile;
        @JsonField(name = "express_id")
        public String express_id;


    }


    /**
     * Points back to its order by order_id; pay_status is an int and pay_channel is a String.
     */
    public class OrderPay {
        @JsonField(name = "pay_id")
        public String pay_id;
        @JsonField(name = "pay_status")
        public int pay_status;
        @JsonField(name = "pay_channel")
        public String pay_channel;
        @JsonField(name = "order_id")
        public String order_id;
        @JsonField(name = "pay_ctime")
        public String pay_ctime;
        @JsonField(name = "pay_mtime")
        public String pay_mtime;


    }
    /**
     * Carries the buyer's own totals, order_total and order_count, which are separate from the
     * order-level order_total above.
     */
    public class BuyerInfo {
        @JsonField(name = "buyer_address")
        public String buyer_address;
        @JsonField(name = "order_total")
        public String order_total;
        @JsonField(name = "buyer_status")
        public String buyer_status;
        @JsonField(name = "buyer_ext_id")
        public String buyer_ext_id;
        @JsonField(name = "buyer_ctime")
        public String buyer_ctime;
        @JsonField(name = "buyer_id")
        public String buyer_id;
        @JsonField(name = "buyer_mobile")
        public String buyer_mobile;
        @JsonField(name = "order_count")
        public String order_count;
        @JsonField(name = "buyer_mtime")
        public String buyer_mtime;
        @JsonField(name = "buyer_name")
        public String buyer_name;

    }

    /**
     * Repeats goods_id and shop_id and holds share_price and share_expire as Strings, so a price
     * or expiry check needs parsing first.
     */
    public class ShareInfo {

        @JsonField(name = "share_id")
        public String share_id;

        @JsonField(name = "goods_id")
        public String goods_id;

        @JsonField(name = "shop_id")
        public String shop_id;

        @JsonField(name = "share_status")
        public String share_status;

        @JsonField(name = "share_mtime")
        public String share_mtime;

        @JsonField(name = "share_price")
        public String share_price;

        @JsonField(name = "share_expire")
        public String share_expire;

        @JsonField(name = "share_ctime")
        public String share_ctime;
    }
}
