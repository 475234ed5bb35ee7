/*
 * Decides when the user has reached the top of the chat list and an older page should load, using
 * both raw touches and scroll callbacks. dispatchTouchEvent records whether a finger is down and
 * catches downward pulls at the top. onScroll catches arrival at row 0 while the list is touched
 * or still moving. Both paths lead into startRefresh, which shows the header and calls the
 * listener only when no refresh is pending. The refreshing flag stays set until the screen calls
 * stopRefresh, so each arrival at the top asks for exactly one page.
 */
package com.valnorix.higirl.widget.autolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Chat message list that loads older messages at the top. With auto refresh enabled, reaching the
 * first row (by scrolling or by pulling down at the top) shows the XHeaderViewForChat progress
 * bar and calls {@link XListViewListener#onRefresh()} once; the screen calls stopRefresh when the
 * page has arrived, which hides the header again.
 * <p>
 * The list keeps itself as its own scroll listener; a listener set with setOnScrollListener is
 * called after it.
 */
public class XListViewForChat extends ListView implements AbsListView.OnScrollListener {

    private XHeaderViewForChat headerView;
    /**
     * Header height while a page loads: 40 dp converted to pixels, for example 80 px at density 2,
     * computed once in initViews.
     */
    private int headerHeight;

    private XListViewListener listViewListener;
    /**
     * The caller's scroll listener. The list registers itself with the superclass and forwards
     * every callback here after its own handling.
     */
    private OnScrollListener userScrollListener;

    private boolean autoRefreshEnable = false;
    private boolean refreshing = false;
    /** True while the user's finger is on the list; a refresh only starts from user scrolling. */
    private boolean touching = false;
    /**
     * Raw (screen) y of the previous touch event. It is reset to -1 on up or cancel.
     */
    private float lastY = -1;
    /**
     * Last state reported to onScrollStateChanged. A non-idle state lets a fling that reaches the
     * top start a refresh after the finger has lifted.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public XListViewForChat(Context context) {
        super(context);
        initViews(context);
    }

    public XListViewForChat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public XListViewForChat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        headerView = new XHeaderViewForChat(context);
        headerView.setState(0);
        // Added as a non-selectable header, so it sits at adapter position 0 and message rows
        // start at getHeaderViewsCount().
        addHeaderView(headerView, null, false);
        // Calls the superclass directly because the overridden setOnScrollListener only stores the
        // caller's listener.
        super.setOnScrollListener(this);
    }

    public void setAutoRefreshEnable(boolean enable) {
        autoRefreshEnable = enable;
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    /**
     * Hides the header after a page (or the end of the history) arrived, so the next arrival at
     * the top can load again.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
        }
        headerView.setState(0);
        headerView.setVisibleHeight(0);
    }

    /** Same as {@link #stopRefresh()}. */
    public void stopRefreshing() {
        stopRefresh();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void startRefresh() {
        // Returns without action while a page is pending, when auto refresh is off, or when no
        // listener is set. Repeated move and scroll events near the top therefore call onRefresh
        // at most once until stopRefresh.
        if (refreshing || !autoRefreshEnable || listViewListener == null) {
            return;
        }
        refreshing = true;
        headerView.setVisibleHeight(headerHeight);
        headerView.setState(2);
        listViewListener.onRefresh();
    }

    /**
     * Watches every touch (rows may consume them before the list's onTouchEvent sees them).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull down while the first row is fully shown asks for the older page.
                if (deltaY > 0 && getFirstVisiblePosition() == 0 && isAtTop()) {
                    startRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                lastY = -1;
                break;
        }
        // Always passes the event on; watching it here never consumes it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // An empty list counts as being at the top.
        if (getChildCount() == 0) {
            return true;
        }
        // The first child is fully shown when its top has not moved above the list's top padding.
        return getChildAt(0).getTop() >= getPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored before forwarding so the next onScroll sees the current state.
        this.scrollState = scrollState;
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling (or flinging) up to the header row loads the older page. Layout passes that
        // happen while nobody touches the list, such as the first fill, do not count.
        if (firstVisibleItem == 0 && totalItemCount > getHeaderViewsCount()
                && (touching || scrollState != SCROLL_STATE_IDLE)) {
            startRefresh();
        }
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Receives the request for the older page. The two chat screens name it differently: the
     * group chat overrides onRefresh, the private chat loadMoreMessages. The list calls onRefresh,
     * which by default calls loadMoreMessages, so implementing either one is enough.
     */
    public interface XListViewListener {
        /**
         * The list only ever calls onRefresh. A listener that implements neither method gets no
         * load, and the header stays visible until stopRefresh.
         */
        default void onRefresh() {
            loadMoreMessages();
        }

        default void loadMoreMessages() {
        }
    }
}
