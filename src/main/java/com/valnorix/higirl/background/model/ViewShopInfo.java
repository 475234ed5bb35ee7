/*
 * LinearLayout that inflates a shop header with avatar, name and location views and fills them
 * from a GoodsShopInfoModel. Both constructors run initView, so the child views exist before
 * setData is called.
 */
package com.valnorix.higirl.background.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewShopInfo extends LinearLayout {

	private TextView shopName;
	private ImageView shopAvatar;
	private TextView shopLocation;
	
	private GoodsShopInfoModel shopInfoModel;
	
	public ViewShopInfo(Context context) {
		super(context);
		initView(context);
	}

	public ViewShopInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this LinearLayout,
	 * which is why findViewById on this finds them.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_master_info, this,
				true);
		shopAvatar = (ImageView) findViewById(R.id.shopAvatar);
		shopName = (TextView) findViewById(R.id.shopName);
		shopLocation = (TextView) findViewById(R.id.shopLocation);
	}

	/**
	 * infoModel must not be null, since its fields are read directly.
	 */
	public void setData(GoodsShopInfoModel infoModel) {
		shopInfoModel = infoModel;
		// With a logo, its image_thumbnail is passed to the app's image wrapper with avatar
		// options. Without one, the default user icon is set, so a reused view does not keep an
		// older shop's avatar.
		if (infoModel.shop_logo != null) {
			HiGirl.getInstance()
					.getImageWrapper()
					.displayImage(infoModel.shop_logo.image_thumbnail,
							shopAvatar, ImageOptions.AVATAR_OPTIONS);
		} else {
			shopAvatar.setImageResource(R.drawable.icon_default_user);
		}
		shopName.setText(infoModel.shop_name);
		// Country and city are joined with one space, so "Italy" and "Milan" give "Italy Milan".
		// By Java string concatenation a null part shows as the word null.
		shopLocation.setText(infoModel.country_name + " " + infoModel.city_name);
	}
}
