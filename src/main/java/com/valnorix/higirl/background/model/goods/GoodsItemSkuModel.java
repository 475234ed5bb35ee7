/*
 * Holds one chosen SKU together with the goods and shop details it needs, plus a selected count.
 * setItemModel fills the goods-level fields from a GoodsItem. The SKU fields and selectcount are
 * set separately, and since they touch different fields, the calls can run in either order.
 */
package com.valnorix.higirl.background.model.goods;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.ui.group_detail.GoodsItem;

public class GoodsItemSkuModel {
    @JsonField(name = "goods_id")
    public String goods_id;
    @JsonField(name = "shop_id")
    public String shop_id;
    @JsonField(name = "sku_id")
    public String sku_id;
    @JsonField(name = "goods_name")
    public String goods_name;
    @JsonField(name = "sku_price")
    public String sku_price;
    /**
     * Unlike the other SKU models, list and final price are doubles here, while sku_price stays a
     * String.
     */
    @JsonField(name = "sku_list_price")
    public double sku_list_price;
    @JsonField(name = "sku_final_price")
    public double sku_final_price;
    @JsonField(name = "sku_repertory")
    public String sku_repertory;
    @JsonField(name = "sku_sales")
    public String sku_sales;
    @JsonField(name = "color_name")
    public String color_name;
    @JsonField(name = "size_name")
    public String size_name;
    @JsonField(name = "sku_price_presale")
    public String sku_price_presale;
    @JsonField(name = "sku_ctime")
    public String sku_ctime;
    @JsonField(name = "currency_unit")
    public String currency_unit;
    @JsonField(name = "currency_unit_symbol")
    public String currency_unit_symbol;
    @JsonField(name = "currency_unit_cny_symbol")
    public String currency_unit_cny_symbol;
    @JsonField(name = "sku_status")
    public String sku_status;
    @JsonField(name = "sku_mtime")
    public String sku_mtime;
    @JsonField(name = "shop_name")
    public String shop_name;
    @JsonField(name = "city_name")
    public String city_name;
    @JsonField(name = "quality")
    public String quality;
    @JsonField(name = "brand_name")
    public String brand_name;
    @JsonField(name = "quality_unit")
    public String quality_unit;
    @JsonField(name = "shipping_fee")
    public double shipping_fee;
    /**
     * Starts at 0 in a new instance; setSelectcount stores any value as given, with no range
     * check.
     */
    @JsonField(name = "selectcount")
    public int selectcount;

    @JsonField(name = "main_image")
    public ImageInfoModel main_image;


    public void setSelectcount(int selectcount) {
        this.selectcount = selectcount;
    }


    /**
     * Copies ten goods and shop fields from item and leaves every SKU field untouched. Both item
     * and item.goodsShop must be non-null; if goodsShop is null, the shop line throws
     * NullPointerException after the earlier fields have already been overwritten.
     */
    public void setItemModel(GoodsItem item) {
        this.goods_name = item.goodsName;
        this.goods_id = item.goodsId;
        this.shop_id = item.shopId;

        // Assigns the reference, so this model and item share one image object.
        this.main_image = item.mainImage;

        this.brand_name = item.brandName;
        this.quality = item.quality;
        this.quality_unit = item.qualityUnit;

        this.shipping_fee = item.shippingFee;
        this.shop_name = item.goodsShop.shopName;
        this.city_name = item.goodsShop.cityName;

    }
}
