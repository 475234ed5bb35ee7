/*
 * Shows one row of the goods grid as a left and a right goods view inflated from its layout;
 * setItems binds each slot or hides it when its item is null.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valnorix.higirl.R;

/**
 * 买手圈详情里的商品列表控件的左右两项
 */
public class BuyCircleGoodsItemLL extends FrameLayout {

	private BuyCircleGoodsItemView leftItem;
	private BuyCircleGoodsItemView rightItem;

	public BuyCircleGoodsItemLL(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BuyCircleGoodsItemLL(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BuyCircleGoodsItemLL(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// All three constructors inflate the same layout into this view and look up both slots.
		LayoutInflater.from(context).inflate(R.layout.buycircle_goods_item_ll, this, true);
		leftItem = (BuyCircleGoodsItemView) findViewById(R.id.item1);
		rightItem = (BuyCircleGoodsItemView) findViewById(R.id.item2);
	}

	public void setItems(GoodsItem g1, GoodsItem g2) {

		if (g1 != null) {
			leftItem.setVisibility(View.VISIBLE);
			leftItem.setData(g1);
		} else {
			// INVISIBLE rather than GONE keeps the empty slot's space, so a lone left item keeps
			// its place in the row.
			leftItem.setVisibility(View.INVISIBLE);
		}

		if (g2 != null) {
			rightItem.setVisibility(View.VISIBLE);
			rightItem.setData(g2);
		} else {
			rightItem.setVisibility(View.INVISIBLE);
		}

	}

}
