/*
 * Keeps a section header pinned over the top of a refreshable list by drawing a separate header
 * view above the rows and sending taps on it to the adapter. The list adapter must also implement
 * PinnedSectionAdapter. After every layout pass, initAnimations asks the adapter for a state for
 * the first visible row, lets it fill the header, and places the header at the top or shifted up.
 * dispatchDraw paints the header only while pinnedHeaderVisible is set, and the touch methods use
 * that same flag and the measured header size to decide whether a press belongs to the header.
 */
package com.valnorix.higirl.life.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

/**
 * 顶部悬浮的listview
 */

public class PinnedHeaderListView extends RefreshListView {
    /**
     * Never added as a child: it is measured, laid out and drawn by hand, so it is not one of the
     * adapter's rows.
     */
    private View pinnedHeaderView;
    /**
     * Set by initAnimations and read by drawing and touch handling; a state other than the three
     * handled leaves the previous value in place.
     */
    private boolean pinnedHeaderVisible;

    /**
     * Cached measured size, also used as the tap rectangle measured from the list's top-left
     * corner.
     */
    private int pinnedHeaderWidth;
    private int pinnedHeaderHeight;
    /**
     * The same object as the list adapter, cast in setAdapter; it must be non-null before a layout
     * pass runs while a header view is set.
     */
    private PinnedSectionAdapter sectionAdapter;
    private float touchDownX;
    private float touchDownY;

    /**
     * getPinnedHeaderState is asked about the first visible position, and only 1, 2 and 3 change
     * the header; configurePinnedHeader binds content before the header is shown; onHeaderClick
     * receives the first visible position.
     */
    public interface PinnedSectionAdapter {

        void configurePinnedHeader(View header, int position);
        int getPinnedHeaderState(int position);
        void onHeaderClick(int position);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // requestLayout makes onMeasure and onLayout measure and place the new header.
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement PinnedSectionAdapter throws ClassCastException here.
        sectionAdapter = (PinnedSectionAdapter)adapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        sectionAdapter = (PinnedSectionAdapter)adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
            // Measured with the list's own specs after the list itself, so the header can be as
            // wide as the list.
            measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeaderView != null) {
            pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
            initAnimations(getFirstVisiblePosition());
        }
    }

    public void initAnimations(int firstVisiblePosition) {
        if (pinnedHeaderView != null) {
            int state = sectionAdapter.getPinnedHeaderState(firstVisiblePosition);
            switch (state) {

                // header hidden
                case 1: {
                    pinnedHeaderVisible = false;
                    break;
                }

                // header shown at the top
                case 2: {
                    sectionAdapter.configurePinnedHeader(pinnedHeaderView, firstVisiblePosition);
                    // Laid out again only if it moved, for example after state 3 left it shifted
                    // up.
                    if (pinnedHeaderView.getTop() != 0) {
                        pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
                    }
                    pinnedHeaderVisible = true;
                    break;
                }

                // header pushed up by the next section
                case 3: {
                    View firstView = getChildAt(0);
                    // Example: a first-row bottom of 30 and a header height of 50 give y = -20, so
                    // the header spans -20 to 30 and its bottom edge tracks the row's bottom. Once
                    // bottom reaches 50 or more, y stays 0. This step needs a child at index 0.
                    int bottom = firstView.getBottom();
                    int headerHeight = pinnedHeaderView.getHeight();
                    int y;
                    if (bottom < headerHeight) {
                        y = (bottom - headerHeight);
                    } else {
                        y = 0;
                    }
                    sectionAdapter.configurePinnedHeader(pinnedHeaderView, firstVisiblePosition);
                    if (pinnedHeaderView.getTop() != y) {
                        pinnedHeaderView.layout(0, y, pinnedHeaderWidth, pinnedHeaderHeight + y);
                    }
                    pinnedHeaderVisible = true;
                    break;
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderVisible) {
            // Drawn after super so it covers the rows beneath it.
            drawChild(canvas, pinnedHeaderView, getDrawingTime());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (pinnedHeaderVisible) {
            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    // A down inside the header rectangle is intercepted, so the rest of the
                    // gesture goes to onTouchEvent instead of a row.
                    if (touchDownX <= pinnedHeaderWidth && touchDownY <= pinnedHeaderHeight) {
                        return true;
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pinnedHeaderVisible) {

            switch (ev.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    touchDownX = ev.getX();
                    touchDownY = ev.getY();
                    if (touchDownX <= pinnedHeaderWidth && touchDownY <= pinnedHeaderHeight) {
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    float x = ev.getX();
                    float y = ev.getY();
                    float dx = Math.abs(x - touchDownX);
                    float dy = Math.abs(y - touchDownY);
                    // A tap counts only when both the down and the up fall inside the header
                    // rectangle; it then reports the first visible position to the adapter and
                    // consumes the event.
                    if (touchDownX <= pinnedHeaderWidth && touchDownY <= pinnedHeaderHeight
                            && x <= pinnedHeaderWidth && y <= pinnedHeaderHeight && dx <= pinnedHeaderWidth && dy <= pinnedHeaderHeight) {
                        if (pinnedHeaderView != null) {
                            initHeader();
                        }
                        return true;
                    }
            }
        }
        return super.onTouchEvent(ev);
    }

    private void initHeader() {
        sectionAdapter.onHeaderClick(getFirstVisiblePosition());
    }
}
