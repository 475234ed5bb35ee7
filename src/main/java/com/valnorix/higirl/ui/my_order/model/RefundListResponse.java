/*
 * Parses a page of refund list entries together with their total. Unlike the other responses, it
 * extends no base class and declares code and message itself. Each entry carries its request id,
 * type, state, counts, display texts, SKU and VIP level.
 */
package com.valnorix.higirl.ui.my_order.model;

import android.text.TextUtils;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class RefundListResponse {
    @JsonField(value = "data")
    public RefundListData data;

    @JsonField(value = "code")
    public int code;

    @JsonField(value = "message")
    public String message;

    /**
     * totalCount is read as its own field, not computed from the size of list.
     */
    public class RefundListData {
        @JsonField(value = "total")
        public int totalCount;

        @JsonField(value = "list")
        public List<RefundItem> list;
    }

    public class RefundItem {
        @JsonField(value = "request_id")
        public String requestId;

        @JsonField(value = "refund_type")
        public int refundType;

        @JsonField(value = "state")
        public int state;

        @JsonField(value = "num")
        public int num;

        @JsonField(value = "goods_name")
        public String goodsName;

        @JsonField(value = "nick_name")
        public String nickName;

        @JsonField(value = "avatar")
        public String avatar;

        @JsonField(value = "refund_type_text")
        public String refundTypeText;

        @JsonField(value = "state_text")
        public String stateText;

        @JsonField(value = "requested_refund")
        public String requestedRefund;

        @JsonField(value = "sku")
        public RefundSku sku;

        @JsonField(value= "vip_level")
        public String vipLevel;

        /**
         * Same rule as the detail view: only exactly "0" gives false, so a null vipLevel gives
         * true.
         */
        public boolean hasVipLevel() {
            return !TextUtils.equals(vipLevel, "0");
        }
    }

    /**
     * Carries a thumbnail and property pairs, but not the goods name, which sits on RefundItem.
     */
    public class RefundSku {
        @JsonField(value = "image_thumbnail")
        public String imageThumbnail;

        @JsonField(value = "sku_props_list")
        public List<RefundSkuProp> skuPropsList;
    }

    public class RefundSkuProp {
        @JsonField(value = "name")
        public String name;

        @JsonField(value = "value")
        public String value;
    }
}
