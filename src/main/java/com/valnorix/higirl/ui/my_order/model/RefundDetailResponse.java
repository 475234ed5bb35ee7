/*
 * Parses a refund's detail reply: the SKU shown, a progress history, the refuse and allow button
 * flags, and the refund's core info. The three getters return null when data is absent, so callers
 * only need to check the part they get back. skuInfo has no getter and is read from data directly.
 */
package com.valnorix.higirl.ui.my_order.model;

import android.text.TextUtils;

import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.json.annotation.JsonField;
import com.valnorix.json.annotation.JsonKey;

import java.util.ArrayList;
import java.util.List;

public class RefundDetailResponse extends RequestModel {
    @JsonKey
    @JsonField(value = "data")
    public RefundDetailData data;

    /**
     * Null when data is missing; the list itself may also be null.
     */
    public ArrayList<ProgressItem> getProgressList() {
        return data == null ? null : data.progress;
    }

    /**
     * Null-safe in the same way as getProgressList.
     */
    public RefundButtons getButtons() {
        return data == null ? null : data.buttons;
    }

    public RefundInfo getRefundInfo() {
        return data == null ? null : data.refundInfo;
    }

    /**
     * A non-static inner class, so instances need an enclosing RefundDetailResponse. The field
     * named buttons maps the key "button".
     */
    public class RefundDetailData {
        @JsonField(value = "sku_info")
        public SkuInfo skuInfo;

        @JsonKey
        @JsonField(value = "progress")
        public ArrayList<ProgressItem> progress;

        @JsonKey
        @JsonField(value = "button")
        public RefundButtons buttons;

        @JsonKey
        @JsonField(value = "refund_info")
        public RefundInfo refundInfo;
    }

    /**
     * The only static nested type here, so it can be created without an enclosing response.
     */
    public static class SkuInfo {

        @JsonField(value = "goods_name")
        public String goodsName;

        @JsonField(value = "shopping_quantity")
        public String shoppingQuantity;

        @JsonField(value = "sku_props_list")
        public List<SkuProp> skuPropsList;

        @JsonField(value = "main_image")
        public String mainImage;
    }

    public class SkuProp {
        @JsonField(value = "name")
        public String name;

        @JsonField(value = "value")
        public String value;
    }

    public class ProgressItem {

        @JsonKey
        @JsonField(value = "account_type")
        public String accountType;
        @JsonKey
        @JsonField(value = "account_id")
        public String accountId;
        @JsonKey
        @JsonField(value = "date")
        public String date;
        @JsonKey
        @JsonField(value = "avatar")
        public String avatar;
        @JsonField(value= "vip_level")
        public String vipLevel;

        @JsonKey
        @JsonField(value = "content")
        public List<String> content;

        @JsonKey
        @JsonField(value = "title")
        public String title;

        @JsonKey
        @JsonField(value = "goods_image")
        public ArrayList<GoodsImage> goodsImages;

        @JsonKey
        @JsonField(value = "remain_date")
        public String remainDate;

        /**
         * True for any value other than exactly "0", including null: "0" gives false, "3" gives
         * true, and a null vipLevel gives true.
         */
        public boolean hasVipLevel() {
            return !TextUtils.equals("0", vipLevel);
        }
    }

    /**
     * Each attached image comes in a thumbnail form and an original form, both kept as strings.
     */
    public class GoodsImage {
        @JsonKey
        @JsonField(value = "image_thumbnail")
        public String imageThumbnail;

        @JsonKey
        @JsonField(value = "image_original")
        public String imageOriginal;
    }

    /**
     * Both flags are kept as raw strings; no method here interprets them.
     */
    public class RefundButtons {
        @JsonKey
        @JsonField(value = "refuse")
        public String refuseFlag;

        @JsonKey
        @JsonField(value = "allow")
        public String allowFlag;
    }

    public class RefundInfo {

        @JsonKey
        @JsonField(value = "default_address")
        public String defaultAddress;

        /**
         * state and refundType are ints, while the rest of RefundInfo is text.
         */
        @JsonKey
        @JsonField(value = "state")
        public int state;

        @JsonKey
        @JsonField(value = "request_id")
        public String requestId;

        @JsonKey
        @JsonField(value = "order_id")
        public String orderId;

        @JsonKey
        @JsonField(value = "requested_refund")
        public String requestedRefund;

        @JsonKey
        @JsonField(value = "refund_type")
        public int refundType;

        @JsonKey
        @JsonField(value = "refund_type_text")
        public String refundTypeText;
    }
}
