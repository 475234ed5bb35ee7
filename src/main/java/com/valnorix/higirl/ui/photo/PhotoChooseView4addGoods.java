/*
 * Drag-enabled grid of photos backed by PhotoChooseAdapter. The adapter is created at construction
 * and attached to the grid after a 10 ms post. Clicks on its add cell open the hosting
 * PhotoChooseActicity's picker dialog with the number of free slots left.
 */
package com.valnorix.higirl.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class PhotoChooseView4addGoods extends com.valnorix.higirl.widget.draggridview.DragGridView
		implements AdapterView.OnItemClickListener {

	private PhotoChooseAdapter adapter;

	public PhotoChooseView4addGoods(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private Activity activity;

	public PhotoChooseView4addGoods(Context context) {
		super(context);
		initView();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public PhotoChooseView4addGoods(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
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

	public void setType(int type) {
		adapter.setType(type);
	}

	private String tag;

	public void setR(String tag) {
		this.tag = tag;
	}

	public void setMaxCount(int maxCount) {
		if (adapter != null) {
			adapter.setMaxCount(maxCount);
		}
	}

	@Override
	public PhotoChooseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks on photo cells are ignored here; only the add cell reacts, and only when the
		// context is a PhotoChooseActicity.
		boolean isAdd = adapter.isAddButton(position);
		if (isAdd) {
			if (getContext() instanceof PhotoChooseActicity) {
				PhotoChooseActicity ac = (PhotoChooseActicity) getContext();
				int rest = adapter.getMaxCount() - adapter.getPaths().size();
				ac.showPicPhotoDialog(adapter.getPaths(), rest);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with AT_MOST and a very large height makes the grid as tall as all its rows,
		// so it shows everything inside a scrolling parent. The size is shifted right by two
		// because MeasureSpec keeps the mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
