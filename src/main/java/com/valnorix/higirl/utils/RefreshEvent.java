/*
 * Names the refresh signals that EventBusHelper wraps in BusEvent and posts.
 */
package com.valnorix.higirl.utils;

public enum RefreshEvent {
    AFTER_SALE_DETAIL_REFRESH,
    ORDER_LIST_UPDATE_STATUS_NUMBER,
    GOODS_LIST_UPDATE,
}
