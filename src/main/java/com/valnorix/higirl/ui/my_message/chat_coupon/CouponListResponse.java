/*
 * JSON model of a paged coupon list reply. It holds a status code, a message, and a data block
 * with the items plus paging numbers total, size and p. CouponItem instances feed CouponEventItem
 * rows.
 */
package com.valnorix.higirl.ui.my_message.chat_coupon;

import com.valnorix.json.annotation.JsonField;

import java.util.List;

public class CouponListResponse {
    @JsonField(value = "code")
    public int code;

    @JsonField(value = "message")
    public String message;

    @JsonField(value = "data")
    public CouponListData data;

    /**
     * Paging block: list holds this page's coupons, and total, size and p give the overall count,
     * the page size and the page number.
     */
    public class CouponListData {
        @JsonField(value = "list")
        public List<CouponItem> items;

        @JsonField(value = "total")
        public int total;

        @JsonField(value = "size")
        public int size;

        @JsonField(value = "p")
        public int page;
    }

    public class CouponItem {
        @JsonField(value = "batch_id")
        public String batchId;

        @JsonField(value = "coupon_name")
        public String couponName;

        @JsonField(value = "coupon_desc")
        public String couponDesc;

        @JsonField(value = "show_desc")
        public String showDesc;

        @JsonField(value = "face_value")
        public String faceValue;

        @JsonField(value = "start_date")
        public String startDate;

        @JsonField(value = "end_date")
        public String endDate;

        @JsonField(value = "remark")
        public String remark;

        /**
         * Has no JsonField, so it is not filled from JSON and starts false. CouponEventItem reads
         * it to choose its selected or unselected look.
         */
        public boolean selected;
    }
}
