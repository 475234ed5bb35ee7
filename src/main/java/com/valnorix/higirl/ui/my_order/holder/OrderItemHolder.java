/*
 * Adds nothing to LeftMessageHolder; it only gives this row its own class, built from a Context.
 */
package com.valnorix.higirl.ui.my_order.holder;

import android.content.Context;

import com.valnorix.higirl.ui.my_order.view.LeftMessageHolder;

/**
 * View type 1 of OrderAdapter: a progress entry from anyone but the shop, shown on the left.
 */
public class OrderItemHolder extends LeftMessageHolder {

    public OrderItemHolder(Context context) {
        super(context);
    }
}
