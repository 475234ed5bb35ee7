/*
 * Response model for a goods item's purchase attributes: a status code plus data holding eight
 * option lists, each a list of PurchaseItem read from its own JSON key.
 */
package com.valnorix.higirl.ui.main.model;

import com.valnorix.json.annotation.JsonField;

import java.util.ArrayList;

/**
 * @description 商品购买属性Response实体
 *
 */
public class PurchaseResponse {

    /**
     * The lists group options by topic: other, after-sales and purchase descriptions, packing,
     * safety sign, goods source, source type and purchase proof.
     */
    public class PurchaseData {
        @JsonField(key = "other_description_list")
        public ArrayList<PurchaseItem> otherDescriptionList;

        @JsonField(key = "aftersales_description_list")
        public ArrayList<PurchaseItem> aftersalesDescriptionList;

        @JsonField(key = "packing")
        public ArrayList<PurchaseItem> packing;

        @JsonField(key = "safety_sign")
        public ArrayList<PurchaseItem> safetySign;

        @JsonField(key = "goods_source")
        public ArrayList<PurchaseItem> goodsSource;

        @JsonField(key = "source_type")
        public ArrayList<PurchaseItem> sourceType;

        @JsonField(key = "purchase_description_list")
        public ArrayList<PurchaseItem> purchaseDescriptionList;

        @JsonField(key = "purchase_prove")
        public ArrayList<PurchaseItem> purchaseProve;
    }

    @JsonField(key = "code")
    public int code;

    @JsonField(key = "data")
    public PurchaseData data;
}
