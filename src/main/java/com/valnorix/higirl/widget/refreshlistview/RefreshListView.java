/*
 * A ListView with a pull-down refresh header and a load-more footer, each driven by a small
 * integer state field. The header is inflated, measured off-screen and hidden by a top padding
 * equal to minus its height. onTouchEvent turns drag distance into padding and moves headState
 * through NORMAL, PULLING, RELEASE and REFRESHING, and updateHeadView repaints the arrow, tips and
 * progress bar for each state. The footer is added once load-more is enabled or a LoadListener is
 * set; idling at the bottom or clicking the footer sets footerState to loading and calls the
 * listener. Callers end each cycle with onRefreshComplete or onLoadComplete, which return the
 * states to their resting values.
 */
package com.valnorix.higirl.widget.refreshlistview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.ViewEmpty;
import com.valnorix.higirl.widget.views.LinearLayoutForRefreshListView;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = RefreshListView.class.getName();

    private LinearLayoutForRefreshListView headView;
    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;
    private RefreshListener refreshListener;
    private TextView headTipsView;
    private ImageView headArrowView;
    /**
     * Set when the header enters RELEASE and consumed by the next PULLING update, so the arrow
     * flips back down only after it was flipped up.
     */
    private boolean flipPending;
    private ProgressBar headProgressBar;
    /**
     * Minimum drag, after dividing the finger travel by 3, that moves PULLING to RELEASE; set to
     * 20 dp in initHeader.
     */
    private int pullThreshold;
    private Runnable refreshTask;

    /**
     * True once touchStartY has been recorded for the current gesture while the list's first row
     * is visible; cleared on ACTION_UP.
     */
    private boolean pullStarted;
    /**
     * Measured header height; a top padding of minus this value hides the header completely.
     */
    private int headHeight;

    private int headWidth;
    private LayoutInflater inflater;
    /**
     * Load-more is on by default, but the footer exists only after setCanLoadMore(true) or
     * setOnLoadListener.
     */
    private boolean canLoadMore = true;
    /**
     * Off until a non-null RefreshListener is set; while false, onTouchEvent skips all header
     * handling.
     */
    private boolean canRefresh = false;
    private int headState;
    private View footerView;
    private ProgressBar footerProgressBar;
    private TextView footerTextView;
    /**
     * lastVisible and bottomThreshold are both filled by onScroll and compared in
     * onScrollStateChanged to detect that the final row is showing.
     */
    private int lastVisible;
    private int firstVisible;
    private int bottomThreshold;
    private boolean scrollable;
    private LoadListener loadListener;
    private Context context;
    private boolean autoLoadMore = true;
    private ScrollListener scrollListener;
    /**
     * Y position where the current pull began; every header offset is measured from it.
     */
    private int touchStartY;
    // 刷新完成后，是否移动到第一条数据
    private boolean moveToFirstAfterRefresh = false;
    /**
     * Holds one of the FOOTER_* values once initFooter has run, and 0 before that, which
     * updateFooterView handles in its default branch.
     */
    private int footerState;
    private ViewEmpty emptyView;

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        // Checking the footer count keeps repeated enabling from adding a second footer.
        if (this.canLoadMore && getFooterViewsCount() == 0) {
            initFooter();
        } else if (!this.canLoadMore) {
            removeFooter();
        }
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setMoveToFirstItemAfterRefresh(boolean move) {
        moveToFirstAfterRefresh = move;
    }

    // 是否在刷新中...
    public boolean isRefreshing() {
        return headState == HEAD_REFRESHING;
    }

    /**
     * The inflater must be set before initHeader uses it, and the header is added before any
     * adapter is set.
     */
    private void init(Context context) {
        this.context = context;
        setCacheColorHint(context.getResources().getColor(R.color.transparent));

        inflater = LayoutInflater.from(context);

        initHeader();

        this.setOnScrollListener(this);
        // A duration of 0 selects the 250 ms default.
        initAnimations(0);

        refreshTask = new Runnable() {
            @Override
            public void run() {
                notifyRefresh();
            }
        };
    }

    // 初始化头部
    private void initHeader() {
        // Inflating with a null root leaves the header without layout params, so measureView falls
        // back to MATCH_PARENT by WRAP_CONTENT.
        headView = (LinearLayoutForRefreshListView) inflater.inflate(R.layout.refresh_listview_head, null);

        headArrowView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        headArrowView.setMinimumWidth(70);
        headArrowView.setMinimumHeight(50);

        headView.setBackgroundColor(getResources().getColor(R.color.refresh_view_bg));

        headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        headTipsView = (TextView) headView.findViewById(R.id.head_tipsTextView);

        // The header is measured before it is attached so its height is known in advance; for
        // example, a 60 px header gets top padding -60 and sits fully above the list.
        measureView(headView);
        headHeight = headView.getMeasuredHeight();
        pullThreshold = DensityUtils.dip2px(context, 20.0F);
        headWidth = headView.getMeasuredWidth();
        headView.setPadding(0, headHeight * -1, 0, 0);
        headView.invalidate();

        // The header layout reports through this listener, so the refresh callback runs when the
        // header itself signals a refresh, not from the touch code directly.
        headView.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                notifyRefresh();
            }
        });

        // The header is added as a non-selectable header view, so it takes list position 0 and
        // firstVisible == 0 means the header row is on screen.
        addHeaderView(headView, null, false);

        headState = HEAD_NORMAL;
    }

    private void initFooter() {
        footerView = inflater.inflate(R.layout.refresh_listview_footer, null);
        footerView.setVisibility(View.VISIBLE);

        footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        footerTextView = (TextView) footerView.findViewById(R.id.load_more);
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When refresh is enabled, a click is ignored while the header is refreshing; in
                // every case it is ignored while a load is already running.
                if (canLoadMore) {
                    if (canRefresh) {
                        if (footerState != FOOTER_LOADING && headState != HEAD_REFRESHING) {
                            footerState = FOOTER_LOADING;
                            notifyLoadMore();
                        }
                    } else {
                        if (footerState != FOOTER_LOADING) {
                            footerState = FOOTER_LOADING;
                            notifyLoadMore();
                        }
                    }
                }
            }
        });

        addFooterView(footerView);

        // The resting state decides the footer text: auto mode shows the plain load-more text,
        // manual mode shows the click-to-load text.
        if (autoLoadMore) {
            footerState = FOOTER_NORMAL_LOADING;
        } else {
            footerState = FOOTER_STAY_LOADING;
        }
    }

    private void removeFooter() {
        // The visibility check makes repeated calls no-ops, because the footer is set to GONE
        // before it is removed.
        if (footerView != null && footerView.getVisibility() == View.VISIBLE) {
            Log.w(TAG, "this.removeFooterView(endRootView);...");
            footerView.setVisibility(View.GONE);
            this.removeFooterView(footerView);
        }
    }

    private void ensureEmptyView() {
        // The empty view is created once and reused. The list must already sit in a ViewGroup
        // parent at that point, because the view is added to that parent rather than to the list.
        if (emptyView == null) {
            emptyView = new ViewEmpty(getContext());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(layoutParams);
            emptyView.setVisibility(View.GONE);
            ViewGroup parent = (ViewGroup) this.getParent();
            parent.addView(emptyView);
        }
    }

    private void clearEmptyView() {
        // This detaches the view from the list's empty-state handling; the ViewEmpty stays in the
        // parent and is reused by the next setEmptyMessage.
        setEmptyView(null);
    }

    public void setEmptyMessageRes(int resId) {
        String message = getResources().getString(resId);
        setEmptyMessage(message);
    }

    public void setEmptyMessage(String message) {
        // A null or empty message is replaced with a default "no data found" text.
        if (TextUtils.isEmpty(message)) {
            message = "没有找到相关数据";
        }
        ensureEmptyView();
        emptyView.setMessage(message);
        // Registering the view as the AdapterView empty view lets the list show it whenever the
        // adapter has no items.
        this.setEmptyView(emptyView);
    }

    public void hideEmptyView() {
        clearEmptyView();
    }

    private static final int FILP_ANIMATION_DURATION = 250;

    // 初始化动画
    private void initAnimations(int flipAnimationDuration) {
        // Non-positive durations fall back to 250 ms; init always passes 0.
        if (flipAnimationDuration <= 0) {
            flipAnimationDuration = FILP_ANIMATION_DURATION;
        }

        LinearInterpolator lir = new LinearInterpolator();

        // The arrow turns about its own centre, from 0 to -180 degrees; setFillAfter keeps it in
        // the end position after the animation ends.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(lir);
        flipUpAnimation.setDuration(flipAnimationDuration);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(lir);
        flipDownAnimation.setDuration(flipAnimationDuration);
        flipDownAnimation.setFillAfter(true);
    }

    private void measureView(View view) {
        ViewGroup.LayoutParams originLp = view.getLayoutParams();
        if (originLp == null) {
            originLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 is UNSPECIFIED with size 0, so the width is not bounded by a parent.
        // The height is exact only for a positive layout height and otherwise unbounded, which
        // yields the header's natural content height.
        int childWidth = ViewGroup.getChildMeasureSpec(0, 0, originLp.width);
        int lpHeight = originLp.height;
        int childHeight;
        if (lpHeight > 0) {
            childHeight = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidth, childHeight);
    }

    // 初始化刷新监听
    public void setOnRefreshListener(RefreshListener refreshListener) {
        // A null listener is ignored, so the listener cannot be cleared here; a non-null one also
        // turns on pull-to-refresh.
        if (refreshListener != null) {
            this.refreshListener = refreshListener;
            canRefresh = true;
        }
    }

    public void setOnListScrollListener(ScrollListener scrollListener) {
        if (scrollListener != null) {
            this.scrollListener = scrollListener;
        }
    }

    public void setOnLoadListener(LoadListener l) {
        if (l != null) {
            loadListener = l;
            // Setting the first LoadListener adds the footer if load-more is enabled and no footer
            // exists yet.
            if (canLoadMore && getFooterViewsCount() == 0) {
                initFooter();
            }
        }
    }

    public LoadListener getLoadListener() {
        return loadListener;
    }

    // 通知刷新
    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        // Must be called by the client when its refresh finishes; until then headState stays
        // REFRESHING and touch handling ignores new pulls.
        if (moveToFirstAfterRefresh) {
            setSelection(0);
        }
        // 恢复头部.
        headState = HEAD_NORMAL;
        headView.markRefreshDone();
        updateHeadView();
    }

    // 通知加载更多
    private void notifyLoadMore() {
        // The loading text and spinner are shown before the callback, so a listener that finishes
        // synchronously can overwrite them through onLoadComplete.
        if (loadListener != null) {
            footerTextView.setText(R.string.p2refresh_doing_end_refresh);
            footerTextView.setVisibility(View.VISIBLE);
            footerProgressBar.setVisibility(View.VISIBLE);
            loadListener.onLoadMore();
        }
    }

    public void onLoadComplete() {
        // Until this runs, footerState stays FOOTER_LOADING, which blocks further load-more
        // triggers and all header pulls in onTouchEvent.
        if (autoLoadMore) {
            footerState = FOOTER_NORMAL_LOADING;
        } else {
            footerState = FOOTER_STAY_LOADING;
        }
        updateFooterView();
    }

    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Comparing the two offset values reduces to firstVisibleItem + visibleItemCount ==
        // totalItemCount. For example, first 5, visible 8, total 13 gives lastVisible 11 and
        // bottomThreshold 11, so the last row (the footer) is visible.
        this.firstVisible = firstVisibleItem;
        // both positions leave out two list rows
        this.lastVisible = firstVisibleItem + visibleItemCount - 2;
        this.bottomThreshold = totalItemCount - 2;
        // Used only by the default branch of updateFooterView to hide the footer when every row
        // already fits on screen.
        if (totalItemCount > visibleItemCount) {
            scrollable = true;
        } else {
            scrollable = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged2(scrollState);
        }

        if (canLoadMore) {
            // The values from the latest onScroll are checked only when the scroll comes to rest,
            // so loading starts once per stop at the bottom rather than on every scroll frame.
            if ((lastVisible == bottomThreshold) && (scrollState == SCROLL_STATE_IDLE) && footerState != FOOTER_LOADING && loadListener != null) {
                if (autoLoadMore) {
                    // With refresh enabled, an auto load is skipped while the header is
                    // refreshing; the next idle stop at the bottom tries again.
                    if (canRefresh) {
                        if (headState != HEAD_REFRESHING) {
                            footerState = FOOTER_LOADING;
                            notifyLoadMore();
                            updateFooterView();
                        }
                    } else {
                        footerState = FOOTER_LOADING;
                        notifyLoadMore();
                        updateFooterView();
                    }

                } else {
                    // In manual mode, reaching the bottom only shows the click-to-load text; the
                    // footer click listener starts the load.
                    footerState = FOOTER_STAY_LOADING;
                    updateFooterView();
                }
            }
        } else { // 禁用上拉加载
            // This runs on every scroll-state change while load-more is disabled; removeFooter
            // does nothing once the footer is gone.
            removeFooter();
        }
    }

    private void updateFooterView() {
        if (canLoadMore) {
            switch (footerState) {
                case FOOTER_LOADING:
                    // The text is rewritten only if notifyLoadMore has not already set the loading
                    // text.
                    if (footerTextView != null && !context.getString(R.string.p2refresh_doing_end_refresh).equals(footerTextView.getText().toString())) {
                        footerTextView.setText(R.string.p2refresh_doing_end_refresh);
                        footerTextView.setVisibility(VISIBLE);
                        footerProgressBar.setVisibility(VISIBLE);
                    }
                    break;

                case FOOTER_NORMAL_LOADING:
                    footerTextView.setText(R.string.p2refresh_end_load_more);
                    footerTextView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    break;

                case FOOTER_STAY_LOADING:
                    footerTextView.setText(R.string.p2refresh_end_click_load_more);
                    footerTextView.setVisibility(View.VISIBLE);
                    footerProgressBar.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                    break;

                // Covers footerState 0 and any other value outside the three FOOTER_* constants.
                default:
                    if (scrollable) {
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                    break;
            }
        } else if (footerView != null) {
            footerView.setVisibility(GONE);
            this.removeFooterView(footerView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int tempY;

        // Every branch ends in super.onTouchEvent, so normal list scrolling continues; header
        // handling is skipped when refresh is off or a footer load is running.
        if (!canRefresh) {
            return super.onTouchEvent(event);
        }

        if (canLoadMore && footerState == FOOTER_LOADING) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only if the gesture starts with the header row on screen.
                if (firstVisible == 0 && !pullStarted) {
                    pullStarted = true;
                    touchStartY = (int) event.getY();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (headState != HEAD_REFRESHING && headState != HEAD_NORMAL_REFRESHING) {
                    // A release while NORMAL leaves the header as it is.
                    if (headState == HEAD_NORMAL) {

                    }

                    // A release before the threshold was reached hides the header again.
                    if (headState == HEAD_PULLING) {
                        headState = HEAD_NORMAL;
                        headView.setPadding(0, headHeight * -1, 0, 0);
                        updateHeadView();
                    }

                    if (headState == HEAD_RELEASE) {
                        headState = HEAD_REFRESHING;
                        updateHeadView();

                        // Both sides pass through DensityUtils.dip2px, so the header's top padding
                        // is compared with the 150 value. A release below it sets the state
                        // straight back to NORMAL and leaves the header to headView.collapse();
                        // otherwise headState stays REFRESHING until onRefreshComplete.
                        if (DensityUtils.dip2px(context, headView.getPaddingTop()) < DensityUtils.dip2px(context, 150.0F)) {
                            headState = HEAD_NORMAL;
                            headView.collapse();
                        }
                    }
                }

                // Both flags are reset on every release, so the next gesture starts tracking
                // afresh and no stale flip plays.
                pullStarted = false;
                flipPending = false;
                break;

            case MotionEvent.ACTION_MOVE:
                tempY = (int) event.getY();

                // This covers a finger that went down while the list was scrolled and then reached
                // the top; tracking starts from the current Y.
                if (!pullStarted && firstVisible == 0) {
                    Log.v("111", "come in");
                    pullStarted = true;
                    touchStartY = tempY;
                }

                // While a refresh runs or no pull is tracked, moves only scroll the list.
                if (headState == HEAD_REFRESHING || !pullStarted || headState == HEAD_NORMAL_REFRESHING) {
                    break;
                }

                // The checks below are separate ifs, not else-ifs, so one move event can move the
                // state along, e.g. NORMAL to PULLING and then set the padding in the same pass.
                // setSelection(0) keeps the list pinned at the top while the header is dragged.
                if (headState == HEAD_RELEASE) {
                    setSelection(0);
                    // Pulling back to less than three header heights of travel, while still below
                    // the start, drops from RELEASE to PULLING.
                    if ((tempY - touchStartY) / 3 < headHeight && (tempY - touchStartY) > 0) {
                        Log.v("111", "RELEASE_TO_REFRESH可以刷新状态");
                        headState = HEAD_PULLING;
                        updateHeadView();
                    } else if (tempY - touchStartY <= 0) {
                        Log.v("111", "RELEASE_TO_REFRESH->tempY - mStartY<= 0");
                        headState = HEAD_NORMAL;
                        updateHeadView();
                    }
                }

                if (headState == HEAD_PULLING) {
                    setSelection(0);
                    // Finger travel is divided by 3 to damp the drag. For example, with
                    // pullThreshold 40 px, a 150 px drag gives 50, which is at least 40, so the
                    // state becomes RELEASE.
                    if ((tempY - touchStartY) / 3 >= pullThreshold) { // 由【done】或者【下拉刷新】状态转变到【松开刷新】
                        Log.v("111", "PULL_TO_REFRESH可以刷新状态");
                        headState = HEAD_RELEASE;
                        flipPending = true;
                        updateHeadView();
                    } else if (tempY - touchStartY <= 0) { // 由DOne或者下拉刷新状态转变到normal状态
                        Log.v("111", "PULL_TO_REFRESH->tempY - mStartY <= 0");
                        headView.setPadding(0, headHeight * -1, 0, 0);
                        headState = HEAD_NORMAL;
                        updateHeadView();
                    }
                }

                if (headState == HEAD_NORMAL) {
                    if (tempY - touchStartY > 0) {
                        headState = HEAD_PULLING;
                        updateHeadView();
                    }
                }

                if (headState == HEAD_PULLING) {
                    // For example, headHeight 60 and a 90 px drag give padding -60 + 30 = -30, so
                    // half the header shows.
                    headView.setPadding(0, headHeight * -1 + (tempY - touchStartY) / 3, 0, 0);
                }

                if (headState == HEAD_RELEASE) {
                    // Same offset as in PULLING, written as travel/3 minus headHeight, so the
                    // header keeps following the finger past the threshold.
                    headView.setPadding(0, (tempY - touchStartY) / 3 - headHeight, 0, 0);
                }

                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    /**
     * HEAD_NORMAL_REFRESHING is treated like HEAD_REFRESHING by the touch checks.
     */
    private static final int HEAD_RELEASE = 0;
    private static final int HEAD_PULLING = 1;
    private static final int HEAD_REFRESHING = 2;
    private static final int HEAD_NORMAL = 3;
    private static final int HEAD_NORMAL_REFRESHING = 4;

    /**
     * Footer state values start at 1, so the initial field value 0 matches none of them.
     */
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_STAY_LOADING = 2;
    private static final int FOOTER_NORMAL_LOADING = 3;

    // 切换头部状态
    private void updateHeadView() {
        // Only RELEASE plays the flip-up animation. PULLING plays the flip-down only when
        // flipPending shows it came from RELEASE, and otherwise calls headView.reset(). REFRESHING
        // shows the progress bar and calls headView.beginRefresh().
        switch (headState) {
            case HEAD_RELEASE:
                headArrowView.setVisibility(View.VISIBLE);
                headTipsView.setVisibility(View.VISIBLE);
                headArrowView.clearAnimation();
                headArrowView.startAnimation(flipUpAnimation);
                headTipsView.setText(R.string.p2refresh_release_refresh);
                break;

            case HEAD_PULLING:
                headProgressBar.setVisibility(View.GONE);
                headTipsView.setVisibility(View.VISIBLE);

                headArrowView.clearAnimation();
                headArrowView.setVisibility(View.VISIBLE);
                if (flipPending) {
                    flipPending = false;

                    headArrowView.clearAnimation();
                    headArrowView.startAnimation(flipDownAnimation);

                    headTipsView.setText(R.string.p2refresh_pull_to_refresh);
                } else {
                    headView.reset();
                    headTipsView.setText(R.string.p2refresh_pull_to_refresh);
                }
                break;

            case HEAD_REFRESHING:
                headView.beginRefresh();
                headProgressBar.setVisibility(View.VISIBLE);
                headArrowView.clearAnimation();

                headTipsView.setText(R.string.p2refresh_doing_head_refresh);
                break;

            case HEAD_NORMAL:
                headArrowView.setImageResource(R.drawable.arrow);
                headTipsView.setText(R.string.p2refresh_pull_to_refresh);
                break;

            default:
                break;
        }
    }

    public LinearLayoutForRefreshListView getHeadView() {
        return headView;
    }

    /**
     * Receives the list's scroll callbacks before the list runs its own load-more checks.
     */
    public interface ScrollListener {
        void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged2(int scrollState);
    }

    public interface RefreshListener {
        void onRefresh();
    }

    public interface LoadListener {
        void onLoadMore();
    }

    /**
     * Every constructor runs init, so the header, scroll listener and animations exist no matter
     * how the view is created.
     */
    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }
}
