/*
 * Draws page circles for a ViewPager and keeps them in step with it. setViewPager makes this view
 * the pager's page listener and the adapter's data observer. Measuring and drawing read the count
 * through getPageCount, which also moves the observer when the pager's adapter was replaced.
 * onPageSelected either stores the position or forwards it to the change callback, and only
 * setSelectedPosition redraws for a new position. Width grows with the circle count, so anything
 * that changes the count asks for a new layout.
 */
package com.valnorix.higirl.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.valnorix.higirl.ui.my_goods.ProgressListener;

/**
 * Row of circles under a ViewPager, one per page, with the current page filled white.
 * <p>
 * With setAutoScroll(true) the pager is a looping banner whose first and last pages are padding
 * copies: n items make n + 2 pages, so n circles are drawn and position p (1..n) fills circle
 * p - 1. When a change callback is set, page changes are passed to it and the callback decides
 * the position through setSelectedPosition; otherwise the indicator follows the pager itself.
 */
public class CirPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private IndexChangeListener changeViewCallback;
    /**
     * Whether the first and last pages are padding copies that get no circle.
     */
    private boolean autoScroll = false;
    /**
     * Pager position, not circle index; getSelectedCircle converts it.
     */
    private int selectedPosition = 0;

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private float spacing;

    /**
     * A changed adapter count changes the width, so a new layout is requested as well as a redraw.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public CirPageIndicator(Context context) {
        super(context);
        init();
    }

    public CirPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CirPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Radius 3dp and centre-to-centre spacing 8dp, converted to pixels; at density 2 that is
        // 6px and 16px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
        normalPaint.setStyle(Paint.Style.FILL);
        // Unselected circles are white at alpha 0x80, about half opacity.
        normalPaint.setColor(Color.parseColor("#80FFFFFF"));
    }

    /**
     * Binds to the pager's current adapter. Calling it again (for example after a new adapter was
     * set) moves the binding to the new pager and adapter.
     */
    public void setViewPager(ViewPager pager) {
        // Leaving the old pager and adapter first keeps a single binding, so events are not
        // received twice.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = pager;
        // A null pager unbinds everything and leaves zero circles.
        adapter = pager != null ? pager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            // Starts from the pager's current page, so the right circle is filled before any page
            // change.
            selectedPosition = viewPager.getCurrentItem();
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    public void setChangeViewCallback(IndexChangeListener callback) {
        this.changeViewCallback = callback;
    }

    /**
     * Same callback under its other name: the progress value is the page position.
     */
    public void setChangeViewCallback(final ProgressListener callback) {
        // Passing null clears the callback, so the indicator follows the pager itself again.
        setChangeViewCallback(callback == null ? null : new IndexChangeListener() {
            @Override
            public void onIndexChanged(int currIndex) {
                callback.onProgressChanged(currIndex);
            }
        });
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Turning looping on or off changes the circle count, and so the width.
        requestLayout();
        invalidate();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Only a redraw is needed: the position does not affect the size.
        invalidate();
    }

    private int getPageCount() {
        if (viewPager != null && viewPager.getAdapter() != adapter) {
            // The pager got a new adapter since setViewPager; follow it.
            setViewPagerAdapter(viewPager.getAdapter());
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private void setViewPagerAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    /** Number of circles: the padding pages of a looping banner are not counted. */
    private int getCircleCount() {
        int count = getPageCount();
        // Only with more than 2 pages: 6 pages give 4 circles, while 2 pages still give 2.
        if (autoScroll && count > 2) {
            return count - 2;
        }
        return count;
    }

    private int getSelectedCircle() {
        // With looping and 6 pages, position 1 fills circle 0 and position 4 fills circle 3; on
        // the padding positions 0 and 5 the value is -1 or 4, which matches no circle, so none is
        // filled.
        return autoScroll && getPageCount() > 2 ? selectedPosition - 1 : selectedPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCircleCount();
        // Circles span (count - 1) * spacing + 2 * radius; e.g. 4 circles at 3dp radius and 8dp
        // spacing give 4*6 + 3*(8-6) = 30dp, plus padding and 1px.
        int desiredWidth = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2
                + Math.max(0, count - 1) * (spacing - radius * 2) + 1);
        // Height is one circle diameter plus vertical padding.
        int desiredHeight = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCircleCount();
        // A single page needs no indicator.
        if (count <= 1) {
            return;
        }
        int selected = getSelectedCircle();
        float totalWidth = (count - 1) * spacing;
        // Centres the row of circle centres in the padded width; with 4 circles at 16px spacing,
        // totalWidth is 48px and the first centre sits 24px left of the middle.
        float startX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, i == selected ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (changeViewCallback != null) {
            // If the callback never calls setSelectedPosition, the filled circle stays where it
            // was.
            changeViewCallback.onIndexChanged(position);
        } else {
            setSelectedPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
