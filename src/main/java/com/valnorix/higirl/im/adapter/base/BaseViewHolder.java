/*
 * Caches the child views of one row by id in a SparseArray, filled lazily on the first findView
 * for each id.
 */
package com.valnorix.higirl.im.adapter.base;

import android.util.SparseArray;
import android.view.View;

/**
 * Holds one row view of a BaseListAdapter and the child views looked up in it, so each id is
 * searched only once per row.
 */
public class BaseViewHolder {

    public final View itemView;

    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    /**
     * The child with this id, or null when the row has none.
     */
    public View findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // Misses are not cached, so an id the row lacks is searched again on every call.
            if (view != null) {
                views.put(id, view);
            }
        }
        return view;
    }
}
