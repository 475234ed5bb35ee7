/*
 * Shows the off-shelf goods tab, reusing the GoodsListView2 setup with an adapter that renders
 * goods_list_item_time rows. Each row shows a thumbnail, tips text, name and price, and the status
 * label is always hidden. Clicks open the function view or the item detail with mode 4. Unlike the
 * main list, initView does not call loadIfNeeded here.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.BaseGoodsAdapter;
import com.valnorix.higirl.utils.ImageOptions;

import java.util.List;

public class OffShelfGoodsView extends GoodsListView2 {

	public OffShelfGoodsView(Context context, int tabIndex, int pageIndex) {
		super(context, tabIndex, pageIndex);
	}

	@Override
	protected void initView() {
		super.initView();
		// The adapter shares the inherited goodsList reference.
		super.setAdapter2(new OffShelfGoodsAdapter(activity, goodsList));
	}

	private class OffShelfGoodsAdapter extends BaseGoodsAdapter {

		List<GoodsInfoModel> goods;

		public OffShelfGoodsAdapter(ActivityGoodsList act, List<GoodsInfoModel> list) {
			super(act);
			this.goods = list;
		}

		@Override
		public int getCount() {
			return goods == null ? 0 : goods.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Out-of-range positions return convertView as is, which may be null.
			if (goods == null || position >= goods.size()) {
				return convertView;
			}
			final GoodsInfoModel item = goods.get(position);
			View view = null;
			// Recycled rows are rebound in full below.
			if (convertView == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.goods_list_item_time, null);
			} else {
				view = convertView;
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			TextView tv_sell_start_tag = (TextView) view.findViewById(R.id.tv_brand_name);
			TextView titleTV = (TextView) view.findViewById(R.id.tv_goods_name);
			TextView saleTV = (TextView) view.findViewById(R.id.tv_price);
			TextView statusTV = (TextView) view.findViewById(R.id.goods_status);
			final ImageView actionBtn = (ImageView) view.findViewById(R.id.action_btn);
			
			// main_image must be non-null for every item.
			HiGirl.getInstance().getImageWrapper().displayImage(item.main_image.image_thumbnail, imageView, ImageOptions.thumbnailOptions);
			if (!TextUtils.isEmpty(item.tips_text)) {
				tv_sell_start_tag.setText(item.tips_text);
				tv_sell_start_tag.setVisibility(View.VISIBLE);
			} else {
				tv_sell_start_tag.setVisibility(View.GONE);
			}

			titleTV.setText(item.goods_name);
			// Same fallback: the display price, else the first SKU price, else "¥ 0".
			if (!TextUtils.isEmpty(item.goods_display_final_price_cny)) {
				saleTV.setText("¥ " + item.goods_display_final_price_cny);
			} else if (item == null || item.goods_sku == null || item.goods_sku.size() == 0 ||
					TextUtils.isEmpty(item.goods_sku.get(0).sku_final_price_cny)) {
				saleTV.setText("¥ 0");
			} else {
				saleTV.setText("¥ " + item.goods_sku.get(0).sku_final_price_cny);
			}
			
			// The label is hidden for every off-shelf row; the text set after it stays invisible.
			statusTV.setVisibility(View.GONE);
			statusTV.setText("已下架");
			
			// The action button's tag is not set here, unlike the other goods views.
			actionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OffShelfGoodsView.this.activity.showFunctionView(item, actionBtn, 4);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes an open function view first; otherwise opens the detail screen with
					// mode 4.
					if (!OffShelfGoodsView.this.activity.hideFunctionViewIfVisible()) {
						ActivityGoodsItemInfo.start(OffShelfGoodsView.this.activity, 4, item.goods_id);
					}
				}
			});
			return view;
		}
	}
}
