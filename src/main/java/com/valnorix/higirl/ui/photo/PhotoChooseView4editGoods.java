/*
 * Drag-enabled photo grid built like the add-goods grid. PhotoChooseAdapter is attached after a 10
 * ms post, and only the add cell reacts to clicks, opening the hosting PhotoChooseActicity's
 * picker with the free slot count. The grid measures to its full content height.
 */
package com.valnorix.higirl.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class PhotoChooseView4editGoods extends com.valnorix.higirl.widget.draggridview.DragGridView
		implements AdapterView.OnItemClickListener {

	/**
	 * Copies of the column count and spacings, updated by the overridden setters alongside
	 * GridView's own values.
	 */
	private int numColumns;
	private int verticalSpacing;
	private int horizontalSpacing;

	private PhotoChooseAdapter adapter;

	public PhotoChooseView4editGoods(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public PhotoChooseView4editGoods(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		this.numColumns = numColumns;
	}

	@Override
	public void setHorizontalSpacing(int horizontalSpacing) {
		super.setHorizontalSpacing(horizontalSpacing);
		this.horizontalSpacing = horizontalSpacing;
	}

	@Override
	public void setVerticalSpacing(int verticalSpacing) {
		super.setVerticalSpacing(verticalSpacing);
		this.verticalSpacing = verticalSpacing;
	}

	private void initView() {
		adapter = new PhotoChooseAdapter(getContext());
		setOnItemClickListener(this);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				setAdapter(adapter);
			}
		}, 10);
	}

	private String tag;

	public void setR(String tag) {
		this.tag = tag;
	}

	@Override
	public PhotoChooseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean isAdd = adapter.isAddButton(position);
		if (isAdd) {
			if (getContext() instanceof PhotoChooseActicity) {
				PhotoChooseActicity ac = (PhotoChooseActicity) getContext();
				// Free slots are the cap minus the paths already held, for example a cap of 6 with
				// 2 paths gives 4.
				int rest = adapter.getMaxCount() - adapter.getPaths().size();
				ac.showPicPhotoDialog(adapter.getPaths(), rest);

			}
		}
	}

	public void setMaxCount(int maxCount) {
		if (adapter != null) {
			adapter.setMaxCount(maxCount);
		}
	}

	private int selectedCount = 0;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid take the height of all its rows; shifting
		// by two keeps the size clear of the two mode bits MeasureSpec packs on top.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private boolean loaded = false;

}
