/*
 * ViewPager for use inside a vertically scrolling parent. While a parent is registered through
 * setVerticalInterferenceView, each intercepted touch event decides whether that parent may take
 * the gesture. Touch down blocks the parent. Up, cancel, mainly vertical motion, or a swipe past
 * the first or last page gives the gesture back to it. Paging itself is left to ViewPager.
 */
package com.valnorix.higirl.life.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewParent;

import com.valnorix.util.Logger;

/**
 * 嵌在垂直方向 ListView 里面的 viewpager，如果手势是垂直方向，则交由外部 ListView 处理
 */
public class CustomViewPager extends ViewPager {
    /**
     * Raw pixels, not dp, that a swipe at an edge page must exceed before the parent gets the
     * gesture.
     */
    private final int touchSlop = 5;
    private VelocityTracker velocityTracker = null;
    private int lastX;
    private int lastY;
    private ViewParent verticalInterferenceView;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setVerticalInterferenceView(ViewParent view) {
        verticalInterferenceView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果verticalInterferenceView（一般是ListView）存在，判断滑动，释放父view（一般是ListView）的拦截
        if (verticalInterferenceView != null) {
            Logger.logErrorTagged("CustomViewPager", "onTouchEvent : " + ev.getAction());
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // down事件，表明手指放下，阻止父view（一般是ListView）的拦截
                lastX = x;
                lastY = y;
                // Blocking the parent at once keeps it from taking the gesture before the
                // direction is known; one velocity tracker is reused across gestures.
                verticalInterferenceView.requestDisallowInterceptTouchEvent(true);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(ev);
            }

            if (ev.getAction() == MotionEvent.ACTION_CANCEL | ev.getAction() == MotionEvent.ACTION_UP) {
                // up事件、cancel事件，让父控件（一般为ListView）拦截事件
                verticalInterferenceView.requestDisallowInterceptTouchEvent(false);
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {// move事件
                // lastX is only set on touch down, so dx is the total horizontal travel of the
                // gesture so far.
                int dx = x - lastX;
                velocityTracker.addMovement(ev);
                // 1000 表示以像素/秒为单位计算速度
                velocityTracker.computeCurrentVelocity(1000);
                float yv = velocityTracker.getYVelocity();
                float xv = velocityTracker.getXVelocity();

                // Compares speeds in pixels per second, not distances; e.g. yv of -900 against xv
                // of 300 hands the gesture to the parent.
                if (Math.abs(yv) > Math.abs(xv)) {
                    // 竖直方向速度大于水平方向，让外层控件（一般为ListView）拦截
                    verticalInterferenceView.requestDisallowInterceptTouchEvent(false);
                } else {
                    // An edge page cannot move further that way, so the parent is let through;
                    // with BannerAdView's 200 pages these edges are pages 0 and 199.
                    if (getCurrentItem() == 0 && dx > touchSlop) {
                        // 第一张时，往右滑，释放verticalInterferenceView拦截
                        verticalInterferenceView.requestDisallowInterceptTouchEvent(false);
                    } else if (getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1 && dx < -touchSlop) {
                        // 最后一张时，往左滑，释放verticalInterferenceView拦截
                        verticalInterferenceView.requestDisallowInterceptTouchEvent(false);
                    }
                }

            }

        }

        // Only the parent's permission changes here; the pager's own intercept decision is
        // returned as is.
        return super.onInterceptTouchEvent(ev);
    }
}
