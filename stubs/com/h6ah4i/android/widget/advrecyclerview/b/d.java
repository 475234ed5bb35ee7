// Replacement of advrecyclerview's WrapperAdapterUtils (scrambled as com.h6ah4i.android.widget.advrecyclerview.b.d) doing real work: releases wrapper adapters.
package com.h6ah4i.android.widget.advrecyclerview.b;

import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.a.DraggableItemWrapperAdapter;

public class d {

    /** Releases the adapter if it is a wrapper made by the drag-drop manager (and any wrapper inside it). */
    public static void a(RecyclerView.Adapter adapter) {
        while (adapter instanceof DraggableItemWrapperAdapter) {
            DraggableItemWrapperAdapter wrapper = (DraggableItemWrapperAdapter) adapter;
            adapter = wrapper.getWrappedAdapter();
            wrapper.release();
        }
    }
}
