/*
 * Maps a state number from 0 to 8 to its display label. States 0 and 3 share the same label, and
 * any other number yields an empty string.
 */
package com.valnorix.higirl.ui.my_order.util;

public class OrderStatusText {
    public static String getStatusText(int state) {
        switch (state) {
        case 0:
            return "待审核";
        case 1:
            return "待发货";
        case 2:
            return "待收货";
        case 3:
            return "待审核";
        case 4:
            return "待核实退款信息";
        case 5:
            return "待退款";
        case 6:
            return "已完成";
        case 7:
            return "已拒绝";
        case 8:
            return "商品退回";
        }
        return "";
    }
}
