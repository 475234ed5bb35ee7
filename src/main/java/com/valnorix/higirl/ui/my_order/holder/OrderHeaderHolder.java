/*
 * Adds nothing to GoodsInfoHolder; it only gives the header row its own class, built from a
 * Context.
 */
package com.valnorix.higirl.ui.my_order.holder;

import android.content.Context;

import com.valnorix.higirl.ui.my_order.view.GoodsInfoHolder;

/**
 * View type 0 of OrderAdapter: the goods and refund summary at the top, bound with the detail data.
 */
public class OrderHeaderHolder extends GoodsInfoHolder {

    public OrderHeaderHolder(Context context) {
        super(context);
    }
}
