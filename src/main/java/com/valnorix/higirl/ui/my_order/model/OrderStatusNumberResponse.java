/*
 * Parses the order-count reply and turns its numbers into badge text capped at "99+".
 */
package com.valnorix.higirl.ui.my_order.model;

import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.json.annotation.JsonField;

public class OrderStatusNumberResponse extends RequestModel {
    @JsonField(value = "data")
    public OrderNumData data;

    public static class OrderNumData {

        @JsonField(value = "order_pay_num")
        public int orderPayNum;

        @JsonField(value = "order_stock_num")
        public int orderStockNum;

        @JsonField(value = "order_cancel_num")
        public int orderCancelNum;
    }

    /**
     * Adds the pay and stock counts before capping: 60 + 45 = 105 gives "99+", while 50 + 49 = 99
     * gives "99".
     */
    public String getTodoCountText() {
        String countRet;
        // A missing data object shows as "0" instead of failing.
        if (data == null) {
            countRet = "0";
        } else {
            int count = data.orderPayNum + data.orderStockNum;
            if (count > 99) countRet = "99+";
            else {
                countRet = String.valueOf(count);
            }
        }

        return countRet;
    }

    /**
     * Caps only the cancel count: 100 gives "99+", and 7 gives "7".
     */
    public String getCancelCountText() {
        String countRet;
        if (data == null) {
            countRet = "0";
        } else {
            if (data.orderCancelNum > 99) countRet = "99+";
            else {
                countRet = String.valueOf(data.orderCancelNum);
            }
        }

        return countRet;

    }

}
