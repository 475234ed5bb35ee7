/*
 * Inflates a row only when the ListView offers no view to reuse, makes its holder once through
 * createViewHolder and keeps it in the view's tag. Every getView then calls bindViewHolder with
 * that same holder. Items live in one internal list that setItems refills and getItems exposes for
 * in-place edits.
 */
package com.valnorix.higirl.im.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter whose rows are all inflated from one layout. A subclass makes the holder for a
 * new row and binds an item to it; rows are recycled through the holder kept in the view's tag.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    private final int layoutId;
    private final List<T> items = new ArrayList<T>();

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces the shown items with a copy of the given list; null shows nothing.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** The live list, in row order. */
    public List<T> getItems() {
        // Editing this list changes no rows until notifyDataSetChanged is called, as the
        // ImageUploadAdapter methods do.
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // getItemViewType is not overridden here, so viewType is 0 unless a subclass changes
            // it.
            holder = createViewHolder(convertView, getItemViewType(position));
            convertView.setTag(holder);
        } else {
            // A reused view always carries the holder that was set when it was inflated.
            holder = (BaseViewHolder) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return convertView;
    }

    protected abstract BaseViewHolder createViewHolder(View view, int viewType);

    protected abstract void bindViewHolder(BaseViewHolder holder, int position);
}
