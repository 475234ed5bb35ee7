/*
 * Shows a goods card as a pop-up overlay, filled either straight from a chat message or by
 * fetching goods detail by id. setData(String) sends a GET request; the parsed reply is kept in
 * goodDetail, and on a zero code it feeds the text views and the image pager, whose adapter reads
 * the image list straight from that field. Taps on the buy button, the outer layout or any pager
 * image open the goods detail screen with the loaded id. The close icon hides the view and
 * detaches the pager adapter.
 */
package com.valnorix.higirl.ui.my_message.group_chat.simple_goods;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.goods.GoodDetailModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.widget.CirPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ViewBuySimpleGoodsDialog extends FrameLayout implements View.OnClickListener{

	private BaseActivity activity;

	private TextView buyButton;

	private TextView nameView;

	private TextView priceView;

	private TextView descView;
	
	private ViewPager viewPager;
	
	private View skuLayout;
	
	private ImageView closeView;

	public ViewBuySimpleGoodsDialog(Context context) {
		super(context);
		init(context);
	}

	public ViewBuySimpleGoodsDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The cast requires the hosting Context to be a BaseActivity; any other Context throws
		// ClassCastException here.
		activity = (BaseActivity) context;

		// Inflating with this as the parent makes the layout's children children of this
		// FrameLayout, which is why the lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_simple_good_dialog, this);

		buyButton = (TextView) this.findViewById(R.id.bn_buy);
		nameView = (TextView) this.findViewById(R.id.good_name);
		priceView = (TextView) this.findViewById(R.id.good_price);
		descView = (TextView) this.findViewById(R.id.good_desc);
		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		closeView = (ImageView) findViewById(R.id.close);
		skuLayout = findViewById(R.id.selectSkuLayout);

		closeView.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		// The outer layout shares the buy button's branch in onClick.
		findViewById(R.id.layout).setOnClickListener(this);
		
	}

	/**
	 * Fills only the three text views from message fields and does not set goodDetail, so buy and
	 * layout taps act only on a detail loaded by setData(String).
	 */
	public void setData(final GroupChatMessage model) {
		nameView.setText(model.goodsName);
		priceView.setText("\uffe5" + model.goodsPrice);
		descView.setText(model.goodsDesc);
	}

	/**
	 * Last parsed detail reply; null until a request completes, and read by showGoodDetail, the
	 * pager adapter and onClick.
	 */
	private GoodDetailModel goodDetail;

	/**
	 * Sends goods_id as the only parameter; the callback parses the body into goodDetail and shows
	 * it only when its code is 0, otherwise it toasts the server message.
	 */
	public void setData(final String goodsId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("goods_id", goodsId));

		RequestHelper.get(activity, params, ApiEndpoints.goodsDetailInfoPath, new ApiCallback<String>() {

			@Override
			public void onComplete(String result) {
				handleResponse(result);
			}

			@Override
			public void onException(ApiException e) {
				// On a request failure an error toast with a fixed fallback text is shown, and the
				// view keeps whatever it displayed before.
				AppToast.showError(e, "获取单品详情失败");
			}

			public void handleResponse(String result) {
				// goodDetail is replaced before the code check, so a non-zero reply still
				// overwrites the earlier detail that onClick would use.
				goodDetail = HiGirl.getInstance().getHelper().fromJson(result, GoodDetailModel.class);
				if (goodDetail.code == 0) {
					showGoodDetail();
				} else {
					AppToast.showShortToast(goodDetail.message);
				}
			}
		});
	}

	private void showGoodDetail() {
		if (goodDetail != null) {
			// A new adapter is built on each call; setting it on the pager before binding the
			// indicator keeps the indicator's page count in step with the new image list.
			GoodsImageAdapter adapter = new GoodsImageAdapter();
			viewPager.setAdapter(adapter);
			CirPageIndicator indicator = (CirPageIndicator) findViewById(R.id.cirPageIndicator);
			indicator.setViewPager(viewPager);

			nameView.setText(goodDetail.data.goods_name);
			priceView.setText("￥" + goodDetail.data.goods_final_price);
			descView.setText(goodDetail.data.goods_desc);
		}
	}
	
	private class GoodsImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per image in the current detail, so the count follows whatever goodDetail
			// holds at the time the pager asks.
			return goodDetail.data.goods_image.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(activity);
			// Loads this position's original-size image URL into the new view.
			HiGirl.getInstance().getImageWrapper().displayImage(goodDetail.data.goods_image.get(position).image_original, imageView, ImageOptions.goodsImage);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// An image tap opens the same detail screen with the same arguments as the buy
					// path, without its null checks.
					ActivityGoodsItemInfo.start(activity, 1, goodDetail.data.goods_id);
				}
			});
			// The page must be attached to the container inside instantiateItem; destroyItem
			// removes the same view.
			container.addView(imageView, 0);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the ImageView added in instantiateItem, so removing it detaches exactly
			// that page.
			container.removeView((ImageView) object);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bn_buy:
		case R.id.layout:
			// Navigation needs a loaded detail with a non-empty goods id; taps made before the
			// request completes are ignored.
			if (activity != null && goodDetail != null && goodDetail.data != null && !TextUtils.isEmpty(goodDetail.data.goods_id)) {
				ActivityGoodsItemInfo.start(activity, 1, goodDetail.data.goods_id);
			}
			break;
		case R.id.close:
			hide();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clearing the adapter drops the pager's pages and their image views; a later showGoodDetail
	 * installs a fresh adapter.
	 */
	public void hide(){
		if (viewPager != null) {
			viewPager.setAdapter(null);
		}
		this.setVisibility(GONE);
	}
	
}
