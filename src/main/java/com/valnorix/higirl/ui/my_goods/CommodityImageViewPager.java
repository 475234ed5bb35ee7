/*
 * ViewPager for commodity images that lets its child views see every touch while it still pages
 * itself. onInterceptTouchEvent never claims a gesture, so the pager drives itself by calling
 * onTouchEvent directly from dispatchTouchEvent. A child that calls
 * requestDisallowInterceptTouchEvent sets intercept, which keeps MOVE events from the pager; when
 * the child lets go, ViewPager's private motion X fields are rewritten by reflection. pageOffset,
 * fed by onPageScrolled, switches dispatch between a pager-only path while mid-page and a restart
 * of the child gesture once the page settles.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.reflect.Field;

public class CommodityImageViewPager extends ViewPager {  
    private int lastPosition;
    private float lastX = 0;
    /**
     * True while a child has asked the parent not to intercept; it blocks the pager's own
     * onTouchEvent for every action except DOWN, and it is cleared on UP or CANCEL.
     */
    private boolean intercept = false;
    /**
     * Set when a child hands the gesture back, so the next settled event rewrites ViewPager's
     * motion X before the pager starts dragging.
     */
    private boolean needsMotionReset = false;
    /**
     * Set while events arrive mid-page; the first event after the page settles then sends the
     * children a synthetic CANCEL followed by a DOWN.
     */
    private boolean cancelPending = false;
    /**
     * Fractional offset from onPageScrolled; zero means the pager rests exactly on a page.
     */
    private float pageOffset = 0;



	public CommodityImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // If this lookup throws, the exception is printed, the fields stay null, and later
            // writes in syncMotionX fail inside that method's own catch.
            lastMotionXField = ViewPager.class.getDeclaredField("mLastMotionX");
            initialMotionXField = ViewPager.class.getDeclaredField("mInitialMotionX");
            lastMotionXField.setAccessible(true);
            initialMotionXField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	@Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageOffset = positionOffset;
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        // The offset is kept only while the position matches the previous callback; a change such
        // as 0 to 1 zeroes it even when the new offset is 0.02.
        if (position != lastPosition) {
            pageOffset = 0;
        }
        lastPosition = position;
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A reset is needed only on a true-to-false change, meaning the child held the gesture and
        // now releases it.
        needsMotionReset = intercept && !disallowIntercept;
        intercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
    // ViewPager's private touch tracking fields, accessed by reflection
    private Field lastMotionXField;
    private Field initialMotionXField;

    /**
     * Copies the event X into ViewPager's last and initial motion X, so its next drag delta is
     * measured from here rather than from where the child took over; skipped mid-page, and the
     * flag stays set if the write fails.
     */
    private void syncMotionX(MotionEvent event) {
        if (pageOffset == 0) {
            try {
                lastMotionXField.set(this, event.getX());
                initialMotionXField.set(this, event.getX());
                needsMotionReset = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // Mid-page the children still receive the event, but only the pager's own onTouchEvent
            // result is returned.
            if (pageOffset != 0) {
                cancelPending = true;
                super.dispatchTouchEvent(event);
                result = onTouchEvent(event);
            } else {
                if (cancelPending) {
                    cancelPending = false;

                    // restart the gesture for the children once the page has settled
                    MotionEvent cancelEvent = MotionEvent.obtain(event.getDownTime() + 99999,
                            event.getEventTime() + 99999, MotionEvent.ACTION_CANCEL,
                        event.getX(), event.getY(), 0);
                    super.dispatchTouchEvent(cancelEvent);
                    // Each obtained event is recycled right after dispatch because nothing else
                    // holds it.
                    cancelEvent.recycle();

                    MotionEvent downEvent = MotionEvent.obtain(event.getDownTime() + 99999,
                            event.getEventTime() + 99999, MotionEvent.ACTION_DOWN,
                        event.getX(), event.getY(), 0);
                    super.dispatchTouchEvent(downEvent);
                    downEvent.recycle();
                }

                result = super.dispatchTouchEvent(event);
                if (needsMotionReset) {
                    syncMotionX(event);
                }
                // The pager drags itself unless a child holds the gesture; DOWN always reaches it
                // so lastX and ViewPager's start point stay current.
                if (!intercept || event.getAction() == MotionEvent.ACTION_DOWN) {
                    onTouchEvent(event);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try {
            // The end of a gesture clears all per-gesture state.
            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                intercept = false;
                cancelPending = false;
                needsMotionReset = false;
                lastX = 0;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastX = event.getX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                int currentItem = getCurrentItem();
                // The clamp applies only mid-page and never on the first item.
                if (pageOffset != 0 && currentItem > 0 && currentItem < getAdapter().getCount()) {
                    int scroll = currentItem * getWidth();
                    // Previous page partly shown: for width 1000, item 2 (scroll 2000), scrollX
                    // 1980, lastX 300 and X 250, offsetX is -50 and 1980+50 exceeds 2000.
                    if (getScrollX() < scroll) {
                        float offsetX = event.getX() - lastX;
                        if (getScrollX() - offsetX > scroll) {
                            // That case sets X to 250+1980-2000+50 = 280, so ViewPager's delta of
                            // 300-280 = 20 lands scrollX on 2000 exactly instead of crossing the
                            // page edge.
                            event.setLocation(event.getX() + getScrollX() - scroll - offsetX, event.getY());
                        }
                    } else if (getScrollX() > scroll) {
                        float offsetX = event.getX() - lastX;
                        // Mirror case: the next page is partly shown and a rightward move would
                        // carry scrollX below the page start, so the same formula stops it at
                        // scroll.
                        if (getScrollX() < scroll + offsetX) {
                            event.setLocation(event.getX() + getScrollX() - scroll - offsetX, event.getY());
                        }
                    }
                }
                // Stores the possibly adjusted X, which is also what ViewPager records as its last
                // motion X for the next delta.
                lastX = event.getX();
            }

            result = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
