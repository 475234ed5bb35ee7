/*
 * Shows the selling goods tab, reusing the GoodsListView2 setup with an adapter that binds
 * goods_list_item_time rows. The price goes into tv_price_note and the stock count into tv_price.
 * The action button opens the activity's function view and a row tap opens the item detail, both
 * with mode 3. Unlike the main list, initView does not call loadIfNeeded.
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

public class SellingGoodsView extends GoodsListView2 {

	public SellingGoodsView(Context context, int tabIndex, int pageIndex) {
		super(context, tabIndex, pageIndex);
	}

	@Override
	protected void initView() {
		super.initView();
		// The adapter shares the inherited goodsList reference and sees items added to it.
		super.setAdapter2(new SellingGoodsAdapter(activity, goodsList));
	}

	// 出售中：显示提示文字，库存为0时显示“已售罄”的标签
	private class SellingGoodsAdapter extends BaseGoodsAdapter {

		List<GoodsInfoModel> goods;

		public SellingGoodsAdapter(ActivityGoodsList act, List<GoodsInfoModel> list) {
			super(act);
			this.goods = list;
		}

		@Override
		public int getCount() {
			return goods == null ? 0 : goods.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A position past the end returns convertView, which can be null.
			if (goods == null || position >= goods.size()) {
				return convertView;
			}
			final GoodsInfoModel item = goods.get(position);
			View view = null;
			// Recycled rows are reused, so every field is rebound below.
			if (convertView == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.goods_list_item_time, null);
			} else {
				view = convertView;
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			TextView tv_sell_start_tag = (TextView) view.findViewById(R.id.tv_brand_name);
			TextView titleTV = (TextView) view.findViewById(R.id.tv_goods_name);
			TextView priceTv = (TextView) view.findViewById(R.id.tv_price_note);
			TextView saleTV = (TextView) view.findViewById(R.id.tv_price);
			TextView statusTV = (TextView) view.findViewById(R.id.goods_status);
			final ImageView actionBtn = (ImageView) view.findViewById(R.id.action_btn);

			// main_image must be non-null; it is dereferenced directly.
			HiGirl.getInstance().getImageWrapper().displayImage(item.main_image.image_thumbnail, imageView, ImageOptions.thumbnailOptions);
			if (!TextUtils.isEmpty(item.tips_text)) {
				tv_sell_start_tag.setText(item.tips_text);
				tv_sell_start_tag.setVisibility(View.VISIBLE);
			} else {
				tv_sell_start_tag.setVisibility(View.GONE);
			}

			// Only the exact string "0" shows the sold-out label; null or any other text hides it.
			if ("0".equals(item.goods_repertory)) {
				statusTV.setText("已售罄");
				statusTV.setVisibility(View.VISIBLE);
			} else {
				statusTV.setVisibility(View.GONE);
			}

			titleTV.setText(item.goods_name);
			// Always made visible again, since the row may be recycled.
			priceTv.setVisibility(View.VISIBLE);
			// Price fallback: goods_display_final_price_cny, else the first SKU's final price,
			// else "¥ 0".
			if (!TextUtils.isEmpty(item.goods_display_final_price_cny)) {
				priceTv.setText("¥ " + item.goods_display_final_price_cny);
			} else if (item == null || item.goods_sku == null || item.goods_sku.size() == 0 ||
					TextUtils.isEmpty(item.goods_sku.get(0).sku_final_price_cny)) {
				priceTv.setText("¥ 0");
			} else {
				priceTv.setText("¥ " + item.goods_sku.get(0).sku_final_price_cny);
			}
			// goods_repertory is shown as given, so a null stock prints "null".
			saleTV.setText("库存 : " + item.goods_repertory);

			// The tag falls back to "" for an empty id.
			if (!TextUtils.isEmpty(item.goods_id)) {
				actionBtn.setTag(item.goods_id);
			} else {
				actionBtn.setTag("");
			}

			// Each bind installs new listeners bound to this row's current item.
			actionBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SellingGoodsView.this.activity.showFunctionView(item, actionBtn, 3);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If a function view was visible, the tap only closes it; otherwise the detail
					// screen opens with mode 3.
					if (!SellingGoodsView.this.activity.hideFunctionViewIfVisible()) {
						ActivityGoodsItemInfo.start(SellingGoodsView.this.activity, 3, item.goods_id);
					}
				}
			});
			return view;
		}
	}
}
