/*
 * Adds nothing to EmptySpaceHolder; it only gives the footer row its own class, built from a
 * Context.
 */
package com.valnorix.higirl.ui.my_order.holder;

import android.content.Context;

import com.valnorix.higirl.ui.my_order.view.EmptySpaceHolder;

/**
 * View type 3 of OrderAdapter: the blank spacer after the last entry, bound with null.
 */
public class OrderFooterHolder extends EmptySpaceHolder {

    public OrderFooterHolder(Context context) {
        super(context);
    }
}
