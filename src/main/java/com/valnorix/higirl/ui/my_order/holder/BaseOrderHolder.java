/*
 * Each subclass fixes T, so OrderAdapter can call bind on any row without knowing which layout it
 * holds.
 */
package com.valnorix.higirl.ui.my_order.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of every row holder in OrderAdapter. The adapter binds the header data, a progress item or
 * null (footer) through bind.
 */
public abstract class BaseOrderHolder<T> extends RecyclerView.ViewHolder {

    public BaseOrderHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item);
}
