/*
 * Adds nothing to RightMessageHolder; it only gives the shop row its own class, built from a
 * Context.
 */
package com.valnorix.higirl.ui.my_order.holder;

import android.content.Context;

import com.valnorix.higirl.ui.my_order.view.RightMessageHolder;

/**
 * View type 2 of OrderAdapter: a progress entry whose accountType is "shop", shown on the right.
 */
public class ShopItemHolder extends RightMessageHolder {

    public ShopItemHolder(Context context) {
        super(context);
    }
}
