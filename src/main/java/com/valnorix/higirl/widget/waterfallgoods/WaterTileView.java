/*
 * Displays one goods item, inflated from goods_item, with its image, name, price and a recommend
 * badge. setResultModel fills these views from a BrandList and makes a tap open the goods detail
 * screen for that item's goodsId.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_goods.GoodsDetailActivity;
import com.valnorix.higirl.widget.views.FixScaleRectImageView;
import com.squareup.picasso.ImageWrapper;

public class WaterTileView extends FrameLayout{

	private FixScaleRectImageView imageView;
	private TextView nameView;
	private TextView priceView;
	private ImageView recommendView;
	private Context context;
	private GoodsBase.BrandList brand;
	
	public WaterTileView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public WaterTileView(Context context , AttributeSet attrs) {
		super(context , attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews(){
		inflate(context, R.layout.goods_item, this);
		imageView = (FixScaleRectImageView) findViewById(R.id.image);
		recommendView = (ImageView) findViewById(R.id.iv_recommend);
		nameView = (TextView) findViewById(R.id.tv_name);
		priceView = (TextView) findViewById(R.id.tv_price);
	}
	
	public void setResultModel(final GoodsBase.BrandList model){
		// A null model changes nothing and keeps the earlier brand.
		if(model != null){
			this.brand = model;
		}
		if (model != null) {
			ImageWrapper.with(context).load(model.imageUrl).into(imageView);
			nameView.setText(model.goodsName);
			priceView.setText(model.price.contains("\uffe5")?model.price:"\uffe5"+model.price);
			// The badge shows only when isHot is exactly 1.
			if(model.isHot == 1){
				recommendView.setVisibility(View.VISIBLE);
			}else{
				recommendView.setVisibility(View.GONE);
			}
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GoodsDetailActivity.start(getContext(), model.goodsId);
				}
			});
			// setRatio is called only when imageHeight is non-zero.
			if(model.imageHeight != 0 || model.imageHeight != 0){
				imageView.setRatio(model.imageWidth, model.imageHeight);
			}
		}
	}
}
