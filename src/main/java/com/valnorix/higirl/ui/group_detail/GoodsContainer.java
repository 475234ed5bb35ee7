/*
 * Inflates goods_container_view into itself and keeps its container LinearLayout; it also holds a
 * column count of 2, row and column indices that initView sets to 1, and a host activity supplied
 * through setContext. Both constructors take attributes, so it is built from a layout file.
 */
package com.valnorix.higirl.ui.group_detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;

/**
 * 买手圈详情的商品列表控件
 */
public class GoodsContainer extends FrameLayout{

	private LinearLayout container; 
	private int columnCount = 2;
	private int columnIndex ;
	private int rowIndex;
	private Activity hostActivity;
	
	public GoodsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GoodsContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context c) {
		columnIndex = 1;
		rowIndex =1;
		LayoutInflater.from(c).inflate(R.layout.goods_container_view, this,true);
		container = (LinearLayout) findViewById(R.id.container);
	}
	
	public void setContext(Activity context){
		this.hostActivity = context;
	}
}
