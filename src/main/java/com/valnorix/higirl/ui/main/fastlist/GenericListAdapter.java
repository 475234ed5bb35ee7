/*
 * Base list adapter that holds a caller-supplied item list and leaves view creation and binding to
 * subclasses through createItemView and bindItemView. getView creates a view only when none is
 * recycled, and tags it with a ViewHolder so later calls can rebind it. clear and addItems change
 * the same list object passed to the constructor and notify the list view.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;

	/**
	 * -1 means no row is bound as selected. A row is selected when its position equals this value.
	 */
	protected int selectedPosition = -1;

	public class ViewHolder {
		public View view;
		public int position = -1;
	}

	public abstract View createItemView(View convertView, T item);

	public abstract void bindItemView(View view, Context context, int position, T item,
			boolean isSelected);

	public GenericListAdapter(Context c, List<T> items) {
		initialize(c, items);
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initialize(Context c, List<T> items) {
		context = c;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
	}

	public int getCount() {
		return (this.items != null) ? items.size() : 0;
	}

	public Object getItem(int i) {
		return (this.items != null) ? items.get(i) : null;
	}

	/**
	 * Only Integer items give their own value, so Integer 7 yields id 7. Null, String or any other
	 * item, or a position past the end, yields -1.
	 */
	public long getItemId(int position) {
		if (items != null && position < items.size()) {
			T item = items.get(position);
			if (null == item) {
				return -1;
			} else if (item instanceof Integer) {
				return ((Integer) item).intValue();
			} else if (item instanceof String) {
				return -1;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder itemViewHolder = null;
		// A position past the end skips binding and returns convertView unchanged.
		if (this.items.size() > position) {
			if (convertView == null) {
				v = createItemView(convertView, items.get(position));
				itemViewHolder = new ViewHolder();
				itemViewHolder.view = v;
				v.setTag(itemViewHolder);
			} else {
				v = convertView;
				itemViewHolder = (ViewHolder) v.getTag();
			}
			Object item = items.get(position);
			bindItemView(itemViewHolder.view, context, position, (T) item, selectedPosition == position);
			itemViewHolder.position = position;
		}

		return v;
	}

	public void clear(){
		items.clear();
		notifyDataSetChanged();
	}

	public void addItems(List<T> newItems)
	{
		if(newItems==null)
			return;
		// Null input is ignored. Items are appended after existing ones, so callers call clear
		// first to replace the list.
		synchronized(this) {
			items.addAll(newItems);
            notifyDataSetChanged();
		}
	}
}
