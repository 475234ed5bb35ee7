/*
 * A RecyclerView that lays items out in a vertical staggered grid, two columns by default, and
 * spaces them with GapItemDecoration. It only accepts a WaterFallAdapter, and both the decoration
 * and the scroll listener read that adapter's header and footer lists. ScrollListener tracks the
 * scroll direction from each onScrolled delta. When scrolling goes idle, it reports reaching the
 * top or the bottom to the WaterFallEventListener.
 */
package com.valnorix.higirl.widget.waterfallgoods;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;

public class BaseWaterFallView extends RecyclerView {

	public WaterFallAdapter adapter;
	private StaggeredGridLayoutManager layoutManager;
	private int spanCount = 2;
	/**
	 * Default gap is 5dp in pixels. Field initializers run after the super constructor, so
	 * getContext() is already usable here, and the constructor then overrides the value with the
	 * first HigoWaterFallAttrs attribute when it is set.
	 */
	private int gap = DensityUtils.dip2px(getContext(), 5.0f);
	private int scrollOffset;
	private WaterFallEventListener listener;
	private GapItemDecoration gapDecoration;

	public BaseWaterFallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HigoWaterFallAttrs);
		gap = t.getDimensionPixelSize(0, gap);
		setOnScrollListener(new ScrollListener());
		layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
		setLayoutManager(layoutManager);
		setHasFixedSize(true);
		addItemDecoration(gapDecoration = new GapItemDecoration(gap));

		setScrollBarStyle(RecyclerView.SCROLLBARS_OUTSIDE_OVERLAY);
		setItemAnimator(null);
		t.recycle();
	}

	/**
	 * Swaps in a new layout manager. GapItemDecoration reads getSpanCount() from the layoutManager
	 * field, so it follows the change, and the bottom-reach threshold uses the new spanCount as
	 * well.
	 */
	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
		layoutManager = new StaggeredGridLayoutManager(this.spanCount, StaggeredGridLayoutManager.VERTICAL);
		setLayoutManager(layoutManager);
		invalidate();
	}

	/**
	 * The old decoration is removed first so offsets don't stack. With gap 5, rows end up 10px
	 * apart, and so do the two columns of a two-span grid.
	 */
	public void setGap(int gap) {
		this.gap = gap;
		if (gapDecoration != null) {
			removeItemDecoration(gapDecoration);
		}
		addItemDecoration(gapDecoration = new GapItemDecoration(gap));
		invalidate();
	}

	/**
	 * Only vertical fling speed is scaled to 80%, so 1000 px/s becomes 800 and flings travel less
	 * far.
	 */
	@Override
	public boolean fling(int velocityX, int velocityY) {
		// 更改动画滑速度
		return super.fling(velocityX, (int) (velocityY * 0.8f));
	}

	/**
	 * Keeps the typed adapter for the decoration and edge checks. It then calls RecyclerView's own
	 * setAdapter through super, which bypasses the throwing override below.
	 */
	public void setAdapter(WaterFallAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		throw (new RuntimeException("HigoWaterFallView setAdapter should use setAdapter(HigoWaterFallViewAdapter adapter) instead!"));
	}

	public void setWaterFallEventListener(WaterFallEventListener listener) {
		this.listener = listener;
	}

	class ScrollListener extends RecyclerView.OnScrollListener {
		private boolean isScrollingUp = false;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			if (getAdapter() == null) return;
			if (getAdapter().getItemCount() == 0) return;
			if (getChildCount() <= 0) return;
			switch (newState) {
				case 0:
					int itemCount = layoutManager.getItemCount();
					if (listener != null) {
						if (isScrollingUp) {
							// 滚动到顶部
							int[] firstPositions = layoutManager.findFirstVisibleItemPositions((int[]) null);
							if (firstPositions != null && firstPositions.length > 0) {
								int firstVisibleItem = firstPositions[0];
								// The top is reached when the first column still shows a header,
								// or when item 0 is visible with its top exactly at 0.
								if (firstVisibleItem < adapter.getHeaderCount()
										|| (firstVisibleItem == 0 && layoutManager.getChildCount() > 0
												&& layoutManager.getChildAt(0) != null && layoutManager.getChildAt(0).getTop() == 0)) {
									listener.onReachTop();
								}
							}
						} else {
							// 滚动到底部
							int[] lastPositions = layoutManager.findLastVisibleItemPositions((int[]) null);
							if (lastPositions != null && lastPositions.length > 0) {
								// Uses the last span's last visible position. For example, 20
								// items, one footer and two spans give itemCount 21 and a
								// threshold of 21 - 1 - 2 = 18, so onReachBottom fires once that
								// position is 18 or more.
								int lastVisibleItem = lastPositions[lastPositions.length - 1];

								if (lastVisibleItem >= itemCount - adapter.getFooterCount() - spanCount) {
									listener.onReachBottom();
								}
							}
						}
					}
					break;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			if (getChildCount() > 0) {
				scrollOffset += dy;

				if (listener != null) {
					listener.onScrolled(dx, dy);
					// Moves of 3px or less keep the current direction. onScrollUp and onScrollDown
					// fire only when the direction flips, not on every event.
					if (dy < -3) {
						// 向上滚动
						if (!isScrollingUp) {
							listener.onScrollUp();
							isScrollingUp = true;
						}
					} else {
						if (dy > 3) {
							// 向下滚动
							if (isScrollingUp) {
								listener.onScrollDown();
								isScrollingUp = false;
							}
						}
					}
				}
			}
		}
	}

	public static abstract class WaterFallEventListener {

		/**
		 * 滚动到顶部会调这里
		 */
		public void onReachTop() {}

		/**
		 * 滚动到底部会调这里
		 */
		public void onReachBottom() {}

		/**
		 * gridView滚动了
		 */
		public void onScrolled(int dx, int dy) {}

		/**
		 * 向上滚动
		 */
		public void onScrollUp() {}

		/**
		 * 向下滚动
		 */
		public void onScrollDown() {}

		/**
		 * 加载更多
		 */
		public void onLoadMore() {};
	}

	class GapItemDecoration extends RecyclerView.ItemDecoration {
		private int gap;

		public GapItemDecoration(int gap) {
			this.gap = gap;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The bottom offset is twice the gap, which matches the gap + gap that two
			// neighbouring columns add between them. Headers and footers get no bottom offset.
			outRect.bottom = gap * 2;
			if (adapter.isHeader(view) || adapter.isFooter(view)) {
				outRect.bottom = 0;
				return;
			}
			if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
				boolean enabled = true;
				if (params instanceof MLSGridLayoutManagerParams) {
					MLSGridLayoutManagerParams mlsParams = (MLSGridLayoutManagerParams) params;
					enabled = mlsParams.isGapEnabled();
				}
				if (enabled) {
					if (params.isFullSpan()) {
						outRect.left = 0;
						outRect.right = 0;
					} else {
						// The first column pads only its right side and the last column only its
						// left, so the grid stays flush with the view's edges.
						if (params.getSpanIndex() == 0) {
							outRect.left = 0;
							outRect.right = gap;
						} else if (params.getSpanIndex() == layoutManager.getSpanCount() - 1) {
							outRect.left = gap;
							outRect.right = 0;
						} else {
							outRect.left = gap;
							outRect.right = gap;
						}
					}
				} else {
					outRect.left = 0;
					outRect.right = 0;
				}
			}
		}
	}

	/**
	 * These layout params let a cell turn off its side gaps through isGapEnabled, in which case it
	 * keeps only the bottom offset.
	 */
	public static class MLSGridLayoutManagerParams extends StaggeredGridLayoutManager.LayoutParams {

		private boolean gapEnabled = true;

		public MLSGridLayoutManagerParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public boolean isGapEnabled() {
			return gapEnabled;
		}
	}

	/**
	 * Returns the typed manager so callers can query staggered positions without casting.
	 */
	@Override
	public StaggeredGridLayoutManager getLayoutManager() {
		return layoutManager;
	}
}
