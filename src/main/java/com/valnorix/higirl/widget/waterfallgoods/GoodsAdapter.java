/*
 * Shows each data item as a WaterTileView bound to a GoodsBase.BrandList. Item views are created
 * as single-column cells. Binding fetches the BrandList at the data position, with headers already
 * subtracted, and hands it to the tile.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.valnorix.higirl.R;

public class GoodsAdapter extends WaterFallAdapter {

	protected Context context;
	private OnGoodsClickListener clickListener;
	boolean loaded = false;

	public GoodsAdapter(Context context) {
		super();
		this.context = context;
	}

	public static class OnGoodsClickListener{
		public boolean onItemClick(View v, int position, GoodsBase.BrandList goods){
			return false;
		}
	}
	
	@Override
	public WaterFallViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = new WaterTileView(context);
		StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// This is not full span, so each tile fills one column, unlike headers and footers, which
		// bindViewHolder makes full span.
		params.setFullSpan(false);
		view.setLayoutParams(params);
		
		GoodsViewHolder holder = new GoodsViewHolder(view, viewType);
		return holder;
	}

	@Override
	public void onBindItemViewHolder(WaterFallViewHolder vHolder, final int position, int viewType) {
		GoodsViewHolder holder = (GoodsViewHolder) vHolder;
		// getItem returns null when the element at this position is not a BrandList.
		final GoodsBase.BrandList brand = getItem(position, GoodsBase.BrandList.class);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(clickListener == null || !clickListener.onItemClick(v, position, brand)){
					String id = brand.goodsId;
				}
			}
		});
		holder.itemView.setTag(R.id.image, position);
		holder.tileView.setResultModel(brand);
	}

	@Override
	public int getItemType(int position) {
		// All goods share one non-negative type, which keeps them apart from the negative header
		// and footer types.
		return 1;
	}

	public class GoodsViewHolder extends WaterFallViewHolder {

		public WaterTileView tileView;

		public GoodsViewHolder(View view, int viewType) {
			super(view);
			// If the view is not a WaterTileView, the cast fails, the trace is printed and
			// tileView stays null.
			try {
				tileView = (WaterTileView) view;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
