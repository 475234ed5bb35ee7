/*
 * Holds the merchant home summary result. The code and message fields report the outcome, and Data
 * holds counters and the latest unread notice. Every Data field is a String, counts included, so
 * callers parse them before comparing or adding.
 */
package com.valnorix.higirl.background.model.main;

import com.valnorix.json.annotation.JsonField;

public class HomeIndexMerchantDataModel {

    @JsonField(value = "code")
    public int code; //返回码

    @JsonField(value = "message")
    public String message; //返回码描述

    @JsonField(value = "data")
    public Data data;

    public class Data {
        @JsonField(value = "my_order_number")
        public String my_order_number; //我的订单，代发货

        @JsonField(value = "yesterday_order_number")
        public String yesterday_order_number; //昨日成交

        @JsonField(value = "yesterday_goods_see_number")
        public String yesterday_goods_see_number;//昨日商品被浏览次数

        /**
         * A String rather than a boolean, so testing it means comparing text.
         */
        @JsonField(value = "have_unread_notice")
        public String have_unread_notice; //有无未阅读消息

        @JsonField(value = "last_unread_notice")
        public String last_unread_notice; //最近一条未读消息

        @JsonField(value = "last_unread_notice_url")
        public String last_unread_notice_url; //最近一条未读消息跳转的url

        @JsonField(value = "last_unread_notice_id")
        public String last_unread_notice_id;

        @JsonField(value = "report_event_number")
        public String report_event_number; //举报问题数量
    }


}
