/*
 * Shows one goods item: the view inflates its layout, and setData fills the image, name, current
 * price and, when it differs, the list price, remembering the item for getInfoModel.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.FormatUtils;
import com.squareup.picasso.ImageWrapper;

public class BuyCircleGoodsItemView extends FrameLayout{

	 private TextView goodsNameView,newPriceView,oldPriceView;
	 private ImageView goodsImage;
	 private GoodsItem model;
	 
	 public BuyCircleGoodsItemView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        initView(context);
	    }
	 
	 public BuyCircleGoodsItemView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        initView(context);
	    }
	 
	 public BuyCircleGoodsItemView(Context context) {
	        super(context);
	        initView(context);
	    }
	 
	 /**
	  * Returns the last item bound by setData, or null before any.
	  */
	 public GoodsItem getInfoModel(){
		 return model;
	 }
	 
	 private void initView(Context c) {
		 LayoutInflater.from(c).inflate(R.layout.buy_circle_goods_view, this,true);
		 goodsImage = (ImageView) findViewById(R.id.goodImage);
		 goodsNameView = (TextView) findViewById(R.id.goodsName);
		 newPriceView = (TextView) findViewById(R.id.newPrice);
		 oldPriceView = (TextView) findViewById(R.id.oldPrice); 
	 }
	 
	 public void setBackground(Integer drawable){
		 // The Integer is unboxed and used as a colour value, not a drawable resource; null would
		 // throw.
		 goodsImage.setBackgroundColor(drawable);
	 }
	 
	 public void setData(GoodsItem goodsItem){
		// A null item leaves the view and the stored model unchanged.
		if(goodsItem != null){
			this.model = goodsItem;
			// mainImage must be non-null; only a non-empty original-image URL starts a load.
			if(!TextUtils.isEmpty(goodsItem.mainImage.image_original)){
				ImageWrapper.with(getContext()).load(goodsItem.mainImage.image_original).into(goodsImage);
			}
			goodsNameView.setText(goodsItem.goodsName);
			newPriceView.setText(goodsItem.currencySymbol + FormatUtils.formatPrice(goodsItem.finalPriceCny));
			// finalPriceCny must be non-null since equals is called on it; equal prices hide the
			// old price entirely with GONE.
			if(goodsItem.finalPriceCny.equals(goodsItem.listPriceCny)){
				oldPriceView.setVisibility(View.GONE);
			}else{
				oldPriceView.setVisibility(View.VISIBLE);
				oldPriceView.setText(goodsItem.currencySymbol + FormatUtils.formatPrice(goodsItem.listPriceCny));
			}
		}
	 }
}
