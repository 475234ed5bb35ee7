/*
 * Collects the state of a goods item being added, as flat strings with no JSON annotations, and
 * offers clearData to reset its image and style data in place. Fields from shop_id through
 * quality_unit start as empty strings. The fields declared after them have no initializer and
 * start as null, so a reader must handle both empty and null.
 */
package com.valnorix.higirl.background.model;

/** 商品添加中实体类 */
public class GoodsInfoAddModel {
    public String shop_id = "";
    /** 商品标识 */
    public String goods_id = "";
    /** 商品封面图ID */
    public String main_image_id = "";
    /** 商品开售时间 */
    public String sell_start_date = "";
    /** 商品详情图id列表 */
    public String detail_image_ids = "";
    /** 商品购物凭证图id列表 */
    public String purchase_image_ids = "";
    /** 商品特点的图片ID */
    public String banner_image_ids = "";
    /** 商品特色描述 */
    public String characteristic = "";
    /** 商品名称 */
    public String name = "";
    /** 商品描述 */
    public String desc = "";
    /** 货号 */
    public String art_no = "";
    /** 商品品类 Key */
    public String category_id = "";
    /** 商品品类名称 */
    public String category_name = "";
    /** 商品品牌 */
    public String brand_id = "";
    /** 商品品牌名称 */
    public String brand_name = "";
    /** 款式名称字符串 */
    public String props = "";
    /** 款式名称字符串 */
    public String props_str = "";
    /** 款式字符串 */
    public String sku = "";
    /** 款式字符串 */
    public String sku_str = "";
    /** 商品零售价 */
    public String sku_prices = "";
    /** 商品代理价 */
    public String sku_sale_prices = "";
    /** 商品库存 */
    public String sku_quantities = "";
    /** 商品货号 */
    public String sku_artnos = "";
    /** 商品排序值 */
    public String sku_sorts = "";
    /** 商品代理区间 */
    public String price_section = "";
    /** 库存 */
    public String repertory = "";
    /** 是否包邮 */
    public String use_transport = "";
    /** 运费 */
    public String shipping_fee = "";
    /** 存货类型（仓库类型） */
    public String store_type = "";
    /** 商品原产地 */
    public String area = "";
    /**
     * quality and quality_unit are the last fields given an empty-string default; every field
     * below starts as null.
     */
    public String quality = "";
    public String quality_unit = "";

    /** 物流 */
    public String express_id;
    /** 是否为保税商品 */
    public String customsbonded_id;

    /** 商品来源 */
    public String source_type;
    /** 商品来源 */
    public String goods_source;

    public String aftersales_description_list;

    public String other_description_list;

    public String instruction;

    /** 包装描述 */
    public String packing;

    public String purchase_prove;

    public String safety_sign;

    public String shopping_notice;
    public String purchase_description_list;

    public String shopping_notice_name;

    public String merchant_lightspot;
    public String merchant_lightspot_name;


    /** 清空model中的图片与款式数据 */
    public static void clearData(GoodsInfoAddModel model) {
        // Each listed field is set to the empty string, matching its initial value, and a null
        // model throws NullPointerException at this first assignment. purchase_image_ids,
        // banner_image_ids, sku_sorts and all the other fields keep their values. For example,
        // name stays as entered while main_image_id becomes empty.
        model.main_image_id = "";
        model.detail_image_ids = "";
        model.props = "";
        model.props_str = "";
        model.sku = "";
        model.sku_str = "";
        model.sku_prices = "";
        model.sku_sale_prices = "";
        model.sku_quantities = "";
        model.sku_artnos = "";
    }
}
