/*
 * Places a list of header views, then the data items, then a list of footer views in one sequence.
 * A header or footer view's type is its negated hash code. createHolder maps that type back to the
 * view, and bindViewHolder only makes these views full span. Subclasses supply item types, holders
 * and binding, and receive positions counted from the first data item.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.json.internal.ClassUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class WaterFallAdapter extends RecyclerView.Adapter {

	private List<View> headers = new ArrayList<>();
	private List<View> footers = new ArrayList<>();
	
	/**
	 * The list is raw so any model type can be stored, and getItem casts elements back to the
	 * requested class.
	 */
	protected List items = new ArrayList<>();
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((WaterFallViewHolder) holder, position);
	}

	public void addHeader(View view) {
		headers.add(view);
	}

	public void removeFooter(View view) {
		if (footers.contains(view)) {
			footers.remove(view);
		}
	}

	public void clearFooters() {
		footers.clear();
	}

	public void addFooter(View view) {
		footers.add(view);
	}

	public boolean isHeader(View view) {
		return headers.contains(view);
	}

	public boolean isFooter(View view) {
		return footers.contains(view);
	}

	public int getHeaderCount() {
		return headers.size();
	}

	public int getFooterCount() {
		return footers.size();
	}
	
	public <T> T getItem(int position , Class<T> t){
		T obj = null;
		try{			
			obj = ClassUtils.wrap(t).cast(items.get(position));
		}catch(Exception e){
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public int getItemCount() {
		return headers.size() + items.size() + footers.size();
	}

	public int getDataCount(){
		return items.size();
	}
	/**
	 * For example, with 1 header, 10 items and 1 footer, position 0 is the header and position 11
	 * is footers[11 - 11]. Positions 1 to 10 ask getItemType(0 to 9).
	 */
	@Override
	public final int getItemViewType(int position) {
		int type = 0;
		if (position < headers.size()) {
			type = headers.get(position).hashCode() * -1;
		} else if (position >= (getItemCount() - footers.size())) {
			type = footers.get(position - (headers.size() + items.size())).hashCode() * -1;
		} else {
			type = getItemType(position - headers.size());
		}
		return type;
	}

	/**
	 * Must return a non-negative value, because createHolder treats negative types as headers or
	 * footers.
	 */
	abstract public int getItemType(int position);

	// negative view types stand for header and footer views, found by their hash code
	public final WaterFallViewHolder createHolder(ViewGroup parent, int viewType) {
		WaterFallViewHolder holder = null;
		if (viewType < 0) {
			View view = findViewByHash(Math.abs(viewType));
			holder = new WaterFallViewHolder(view);
		} else {
			holder = onCreateItemViewHolder(parent, viewType);
		}
		return holder;
	}

	private View findViewByHash(int hash) {
		for (View v : headers) {
			if (v.hashCode() == hash) {
				return v;
			}
		}
		for (View v : footers) {
			if (v.hashCode() == hash) {
				return v;
			}
		}
		return null;
	}

	public final void bindViewHolder(WaterFallViewHolder holder, int position) {
		// Data positions go to the subclass with headers subtracted. Header and footer holders get
		// full-span params so they stretch across all columns.
		if (position >= headers.size() && position < (getItemCount() - footers.size())) {
			onBindItemViewHolder(holder, position - headers.size(), getItemViewType(position));
		} else {
			StaggeredGridLayoutManager.LayoutParams params = null;
			if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
				params = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			} else {
				params = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			params.setFullSpan(true);
			holder.itemView.setLayoutParams(params);
		}
	}

	public abstract WaterFallViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

	public abstract void onBindItemViewHolder(WaterFallViewHolder holder, int position, int type);
	
	public void setItems(List list){
		items.clear();
		if(list != null && list.size() > 0){			
			items.addAll(list);
		}
		notifyDataSetChanged();
	}
	
	public void addItems(List list){
		if(list != null){
			if(items != null) {
				// The insert position is the header count plus the old item count. For example,
				// with 1 header and 10 items, 5 new items are announced at positions 11 to 15,
				// before the footers.
				int len = getItemCount() - footers.size();
				items.addAll(list);
				int pos = len;
				pos = pos < 0 ? 0 : pos;
				notifyItemRangeInserted(pos, list.size());				
			}else{
				setItems(list);
			}
		}
	}

	public static class WaterFallViewHolder extends RecyclerView.ViewHolder {

		public WaterFallViewHolder(View itemView) {
			super(itemView);
		}
	}
}
