/*
 * Turns a ViewPager into an auto-advancing banner that moves one page every speed milliseconds
 * while auto play runs. It loops with edge pages: when an adapter has more than 3 pages and page 0
 * or the last page is selected, it jumps without animation 800 ms later to count-2 or to 1, so the
 * edge pages act as copies of those two. All timing runs through one WeakHandler, whose message 0
 * reschedules itself and whose message 2 performs the jump. Touches pause auto play on down and
 * restart it on release. Reflection on ViewPager's private fields is used to install a page
 * transformer and to replace the scroller.
 */
package com.valnorix.higirl.ui.my_goods;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valnorix.util.WeakHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 自动循环播放的轮播 ViewPager
 */
@SuppressLint("HandlerLeak")
public class AutoBannerViewPager extends ViewPager {

	private final int modeDefault = 0;
	private final int modeSecond = 1;
	private final int modeThird = 2;

	/**
	 * True while the tick loop runs; dispatchTouchEvent uses it to decide between stopping and
	 * starting auto play.
	 */
	private boolean isAutoPlaying = false;
	/**
	 * Gates all touch-driven pausing and resuming in dispatchTouchEvent.
	 */
	private boolean autoScrollEnabled = true;
	/**
	 * Milliseconds between auto advances, default 1500; it is read each time a tick reschedules,
	 * so setSpeed takes effect from the next tick.
	 */
	private int speed = 1500;

	private int scrollMethod = 0; // 1 2 default:0;
	private boolean smoothScroll = true;
	/**
	 * True between selecting an edge page and the delayed jump. A touch-down in that window delays
	 * stopAutoPlay by 800 ms, so the pending jump runs before cancelPending clears the handler.
	 */
	private boolean delayNext = false;
	/**
	 * Position tracked by this class, updated on every selection and advanced by scrollToNext,
	 * instead of being read from getCurrentItem.
	 */
	int currentPosition = 0;

	public AutoBannerViewPager(Context context) {
		super(context);
		addPageListener();
	}

	public AutoBannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addPageListener();
	}

	private void addPageListener() {
		OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				PagerAdapter pagerAdapter = getAdapter();
				int totalCount = 0;
				if (pagerAdapter != null) {
					totalCount = pagerAdapter.getCount();
				}
				// Looping only applies with more than 3 pages, which leaves room for two edge
				// copies plus at least two real pages.
				if (totalCount > 3) { // 需要自动滚动。
					int lastIndex = totalCount - 1;
					if (currentPosition == lastIndex || currentPosition == 0) {
						// With 6 pages, selecting page 5 schedules a jump to 1, and selecting page
						// 0 schedules a jump to 4.
						int targetPosition = resolveLoopIndex(currentPosition);
						delayNext = true;
						Message msg = new Message();
						msg.obj = targetPosition;
						msg.what = 2;
						// The 800 ms delay lets the smooth scroll onto the edge page settle before
						// the instant jump replaces it.
						timerHandler.sendDelayed(msg, 800L);
					}

				}
			}

		};
		this.addOnPageChangeListener(pageChangeListener);
	}

	private int resolveLoopIndex(int position) {
		PagerAdapter pagerAdapter = getAdapter();
		int totalCount = 0;
		if (pagerAdapter != null) {
			totalCount = pagerAdapter.getCount();
		}
		int lastIndex = totalCount - 1;
		if (position == 0) {
			// For a count of 6, position 0 becomes 4 and position 5 becomes 1; any other position
			// is returned unchanged.
			position = totalCount - 2;
		} else if (position == lastIndex) {
			position = 1;
		}
		return position;
	}

	private WeakHandler timerHandler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each tick advances one page and then queues the next tick, so the loop continues
				// until stopAutoPlay cancels pending messages.
				scrollToNext();
				// 向Handler发送延时播放的消息，实现循环播放。
				isAutoPlaying = true;
				timerHandler.sendEmptyDelayed(0, speed);
				break;
			case 1:
				stopAutoPlay();
				break;
			case 2:
				// The jump is made without animation, so the switch from an edge copy to its
				// matching page is not visible.
				currentPosition = (Integer) msg.obj;
				setCurrentItem(currentPosition, false);
				delayNext = false;
				break;
			}
			return false;
		}
	});

	/**
	 * 开始自动播放
	 */
	public void startAutoPlay() {
		isAutoPlaying = true;
		// Pending messages are cleared first so repeated calls never run two tick loops at once.
		timerHandler.cancelPending(null);
		timerHandler.sendEmptyDelayed(0, speed);
	}

	/**
	 * 停止自动播放
	 */
	public void stopAutoPlay() {
		isAutoPlaying = false;
		timerHandler.cancelPending(null);
	}

	/**
	 * 播放速度
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
	}

	/**
	 * 1 2 ,default:0
	 */
	public void setMethod(int method) {
		this.scrollMethod = method;
	}

	/**
	 * 是否开启平滑滚动.
	 */
	public void setSmoothScroll(boolean enabled) {
		this.smoothScroll = enabled;
	}

	/**
	 * Just for scroll
	 */
	public void scrollToNext() {
		PagerAdapter pagerAdapter = getAdapter();
		int totalCount = 0;
		int currentItem = getCurrentItem();
		if (pagerAdapter != null) {
			totalCount = pagerAdapter.getCount();
		}
		if (totalCount > 3) { // 需要自动滚动。
			// The modulo wraps the index, e.g. 5 in a 6-page adapter gives 0, although the edge
			// jump normally moves the position away from the last page first.
			currentPosition = (currentPosition + 1) % totalCount;
			setCurrentItem(currentPosition, true);
		}
	}

	/**
	 * 只有当在播放时我们收到按下事件，才停止播放。在松开事件后开始自动播放该View.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (autoScrollEnabled) {
			// Down while playing pauses the loop; release or cancel while not playing starts it,
			// even if startAutoPlay was never called before.
			if (isAutoPlaying && action == MotionEvent.ACTION_DOWN) {
				// 按下时我们需要停止播放
				int delayMillis = 0;
				if (delayNext) {
					delayMillis = 800;
				}
				timerHandler.postRunnable(new Runnable() {

					@Override
					public void run() {
						stopAutoPlay();
					}
				}, delayMillis);
			} else if (!isAutoPlaying && (MotionEvent.ACTION_UP == action
					|| MotionEvent.ACTION_CANCEL == action)) {
				startAutoPlay();
			}
		}

		// The event still reaches ViewPager, so manual swiping works whether or not auto play is
		// running.
		return super.dispatchTouchEvent(ev);
		
	
	}

	@Override
	public void setPageTransformer(boolean reverse, PageTransformer transformer) {
		// Writes ViewPager's private transformer and drawing-order fields directly: the order is 2
		// for reverse, 1 for forward and 0 without a transformer. populate runs only when a
		// transformer is added or removed. Any reflection failure is swallowed, leaving the pager
		// as it was.
		try {

			boolean hasTransformer = transformer != null;
			boolean needsPopulate = false;

			Field transformedChildrenField = ViewPager.class
					.getDeclaredField("mPageTransformer");
			transformedChildrenField.setAccessible(true);
			PageTransformer hasTransform = (PageTransformer) transformedChildrenField
					.get(this);
			boolean needsPopulate2 = ((hasTransformer != (hasTransform != null)) ? true
					: false);
			needsPopulate = needsPopulate2;
			transformedChildrenField.set(this, transformer);
			Method method2 = ViewPager.class.getDeclaredMethod(
					"setChildrenDrawingOrderEnabledCompat",
					new Class[] { boolean.class });
			method2.setAccessible(true);
			Object[] paramArrayOfObject2 = { hasTransformer };
			method2.invoke(this, paramArrayOfObject2);
			Field transformedChildrenField2 = ViewPager.class
					.getDeclaredField("mDrawingOrder");
			transformedChildrenField2.setAccessible(true);

			if (hasTransformer) {
				transformedChildrenField2.setInt(this, (reverse) ? 2 : 1);

			} else {
				transformedChildrenField2.setInt(this, 0);
			}

			if (needsPopulate) {

				Method method = ViewPager.class.getDeclaredMethod("populate",
						new Class[] {});
				method.setAccessible(true);
				Object[] paramArrayOfObject3 = {};
				method.invoke(this, paramArrayOfObject3);

			}
		} catch (Exception e) {

		}
	}

	public void setPageChangeDuration(int duration) {

		try {
			// Replaces the pager's private scroller with a FixedDurationScroller built with the
			// given duration; on failure the stack trace is printed and the old scroller stays.
			Field localField = ViewPager.class.getDeclaredField("mScroller");
			localField.setAccessible(true);
			localField.set(this, new FixedDurationScroller(getContext(),
					duration));
		} catch (Exception localException) {
			localException.printStackTrace();
		}

	}

}
