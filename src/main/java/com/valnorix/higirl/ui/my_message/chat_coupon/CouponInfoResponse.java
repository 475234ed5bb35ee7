/*
 * JSON model of a single coupon lookup reply. It holds a status code and message, and data carries
 * the coupon's batch id, name, description, face value and end date, each mapped by its JsonField
 * key. Here code is a String, unlike the int code in CouponListResponse.
 */
package com.valnorix.higirl.ui.my_message.chat_coupon;

import com.valnorix.json.annotation.JsonField;

public class CouponInfoResponse {
	
	@JsonField(value = "code")
    public String code;
	
	@JsonField(value = "message")
    public String message;
	
	@JsonField(value = "data")
    public CouponInfo data;

    public class CouponInfo {
    	
        @JsonField(value = "batch_id")
        public String batchId;

        @JsonField(value = "coupon_name")
        public String couponName;
        
        @JsonField(value = "coupon_desc")
        public String couponDesc;
        
        @JsonField(value = "face_value")
        public String faceValue;
        
        @JsonField(value = "end_date")
        public String endDate;
    }
}
