/*
 * Holds a coupon lookup reply: a code status and one CouponData object describing the coupon
 * batch, its texts, its validity dates and its face value.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

public class CouponResponse
{
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public CouponData data;

    public static class CouponData
    {
        @JsonField(value = "batch_id")
        public String batchId;
        @JsonField(value = "coupon_name")
        public String couponName;
        @JsonField(value = "show_desc")
        public String showDesc;
        @JsonField(value = "coupon_title")
        public String couponTitle;
        @JsonField(value = "coupon_desc")
        public String couponDesc;
        /**
         * Start and end dates stay as raw strings; no date parsing happens here.
         */
        @JsonField(value = "start_date")
        public String startDate;
        @JsonField(value = "end_date")
        public String endDate;
        @JsonField(value = "face_value")
        public int faceValue;
    }
}
