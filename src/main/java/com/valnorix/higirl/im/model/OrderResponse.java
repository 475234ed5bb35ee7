/*
 * Holds an order lookup reply: a code status and an OrderData object whose creation time, number,
 * avatar and status are all kept as strings.
 */
package com.valnorix.higirl.im.model;

import com.valnorix.json.annotation.JsonField;

public class OrderResponse
{
    @JsonField(value = "code")
    public int code;
    @JsonField(value = "data")
    public OrderData data;

    public static class OrderData
    {
        @JsonField(value = "order_ctime")
        public String orderCtime;
        @JsonField(value = "order_num")
        public String orderNum;
        @JsonField(value = "avatar")
        public String avatar;
        @JsonField(value = "order_status")
        public String orderStatus;
    }
}
