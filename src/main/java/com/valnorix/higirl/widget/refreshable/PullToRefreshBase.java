/*
 * Stacks header strip, content wrapper and footer strip vertically, hides both strips with
 * negative padding, and moves the whole stack with scrollTo: negative scrollY reveals the header,
 * positive scrollY the footer. onInterceptTouchEvent decides whether a gesture is a pull, then
 * pullEvent maps finger travel to scroll and to the PULL_TO_REFRESH or RELEASE_TO_REFRESH state.
 * setState is the single place where a state change reaches the strips and the scroll animation.
 * The strips own the listeners, and their finish callback brings the state back to RESET.
 */
package com.valnorix.higirl.widget.refreshable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnorix.higirl.widget.refreshable.internal.HeaderLayout;

/**
 * Pull-to-refresh container. It holds a refreshable view made by the subclass, a header strip
 * above it and a footer strip below it. When the subclass says its view is at the top (or bottom)
 * and the mode allows that edge, a pull drags the content and reveals the strip; releasing past
 * the strip's height starts a refresh, which calls the OnRefreshListener and keeps the strip
 * shown until onRefreshComplete. getCurrentMode tells which edge was pulled.
 */
public abstract class PullToRefreshBase extends LinearLayout {

    /** Pulled distance is the finger distance divided by this. */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of every animated scroll made by smoothScrollTo.
     */
    private static final int SCROLL_DURATION = 250;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * Checked both when a pull from the top starts and in setRefreshing.
         */
        boolean showHeader() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooter() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum AnimationStyle {
        ROTATE, FLIP
    }

    public enum RefreshState {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Told by the header when a refresh has finished. */
    public interface RefreshCallback {
        void onRefreshFinished();
    }

    /**
     * The edges the user may pull; currentMode holds the edge actually in use and picks the strip
     * in getActiveLayout.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private AnimationStyle animationStyle = AnimationStyle.ROTATE;
    /**
     * Changed only through setState, so the strips and the scroll position always follow it.
     */
    private RefreshState state = RefreshState.RESET;

    private HeaderLayout headerLayout;
    private HeaderLayout footerLayout;
    private FrameLayout refreshableViewWrapper;
    private View refreshableView;

    /**
     * Minimum finger travel before a move counts as a pull.
     */
    private int touchSlop;
    /**
     * Finger position at ACTION_DOWN; the pulled distance is measured from it, so the travel spent
     * crossing the slop also counts toward the pull.
     */
    private float initialY;
    /**
     * Latest finger position; onInterceptTouchEvent measures the slop against it.
     */
    private float lastY;
    private boolean beingDragged = false;
    /**
     * The running scroll animation, if any; it is cancelled before any new scroll so that two
     * scrolls never fight.
     */
    private ValueAnimator scrollAnimator;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        super(context);
        this.mode = mode;
        this.animationStyle = style;
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerLayout = new HeaderLayout(context, false);
        footerLayout = new HeaderLayout(context, true);

        // Created before any strip is added; the addView override lets only the three own children
        // reach this layout and sends later children into this view.
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Each strip gets exactly its content height, so the negative padding hides it completely.
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerLayout.getContentSize()));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, footerLayout.getContentSize()));

        // The strips sit outside the padding box and are revealed by scrolling this view.
        setPadding(0, -headerLayout.getContentSize(), 0, -footerLayout.getContentSize());

        // One callback serves both strips; it acts only while a refresh runs, so a finishRefresh
        // outside a refresh leaves the state untouched.
        RefreshCallback resetWhenFinished = new RefreshCallback() {
            @Override
            public void onRefreshFinished() {
                if (isRefreshing()) {
                    setState(RefreshState.RESET);
                }
            }
        };
        headerLayout.setOnRefreshListener(resetWhenFinished);
        footerLayout.setOnRefreshListener(resetWhenFinished);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content fills exactly this view, so the footer starts right below the visible area.
        final LayoutParams lp = (LayoutParams) refreshableViewWrapper.getLayoutParams();
        // Only a real change is applied, and the layout request is posted so it runs after the
        // current layout pass instead of inside it.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    refreshableViewWrapper.requestLayout();
                }
            });
        }
    }

    /**
     * Children given in a layout file go into the refreshable view (when it is a ViewGroup), not
     * next to the header and footer.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The three own children go to this LinearLayout; everything else goes into the content.
        if (refreshableView == null || child == headerLayout || child == footerLayout
                || child == refreshableViewWrapper) {
            super.addView(child, index, params);
        } else if (refreshableView instanceof ViewGroup && !(refreshableView instanceof android.webkit.WebView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            // Reached for a WebView or any content that is not a ViewGroup, e.g. a child declared
            // in XML inside a PullToRefreshWebView.
            throw new UnsupportedOperationException("The refreshable view cannot hold children");
        }
    }

    // ---- for subclasses

    /** The direction the content scrolls and is pulled in: vertical unless a subclass says otherwise. */
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    /**
     * Runs inside the base constructor through init, so fields of the subclass are not yet
     * initialised when it is called.
     */
    protected abstract View createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content is scrolled to its end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    // ---- public

    public View getRefreshableView() {
        return refreshableView;
    }

    public HeaderLayout getHeaderLayout() {
        return headerLayout;
    }

    public HeaderLayout getFooterLayout() {
        return footerLayout;
    }

    /**
     * A null mode is ignored; a pull or refresh already under way keeps going.
     */
    public void setMode(Mode mode) {
        if (mode != null) {
            this.mode = mode;
        }
    }

    public Mode getMode() {
        return mode;
    }

    /** The edge of the current (or last) pull: PULL_FROM_START or PULL_FROM_END. */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public AnimationStyle getAnimationStyle() {
        return animationStyle;
    }

    /**
     * Both strips get the same listener and the strip of the pulled edge calls it, so the listener
     * reads getCurrentMode to tell a refresh from a load-more.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        headerLayout.setOnRefreshListener(listener);
        footerLayout.setOnRefreshListener(listener);
    }

    public boolean isRefreshing() {
        return state == RefreshState.REFRESHING;
    }

    /**
     * The data for the running refresh arrived: the strip finishes and the view scrolls back.
     */
    public void onRefreshComplete() {
        // Ignored when no refresh runs; otherwise the active strip resets its look and calls the
        // shared RefreshCallback, which sets RESET and scrolls back to 0.
        if (isRefreshing()) {
            getActiveLayout().finishRefresh();
        }
    }

    /** Starts a refresh from the top as if the user had pulled. */
    public void setRefreshing() {
        // Skips the pull states and goes straight to REFRESHING, which scrolls the header into
        // view and calls the listener.
        if (!isRefreshing() && mode.showHeader()) {
            currentMode = Mode.PULL_FROM_START;
            setState(RefreshState.REFRESHING);
        }
    }

    /**
     * The strip is chosen from currentMode, so that field must be set before a state is entered.
     */
    protected void setState(RefreshState newState) {
        state = newState;
        HeaderLayout layout = getActiveLayout();
        switch (newState) {
            case RESET:
                // Both strips are reset because either one may have been the active one.
                headerLayout.reset();
                footerLayout.reset();
                smoothScrollTo(0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                // Scrolls so the active strip is exactly visible, e.g. with a 112 px strip to -112
                // for the header or +112 for the footer; the strip's own flag keeps a second
                // REFRESHING from calling the listener twice.
                smoothScrollTo(currentMode == Mode.PULL_FROM_END ? layout.getContentSize() : -layout.getContentSize());
                layout.refreshing();
                break;
        }
    }

    private HeaderLayout getActiveLayout() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    // ---- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, touches pass straight to the content and no new pull can start.
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        int action = ev.getActionMasked();
        // An ended gesture clears the drag flag so the next gesture starts fresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        // Once a pull has begun, every further event of the gesture is taken from the child.
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Example with a 16 px slop: a move of +20 px while the content is at its top and
                // the mode shows a header starts a pull from the start, -20 px at the end starts
                // one from the end, and a move toward an edge that is not ready stays with the
                // child.
                float diff = y - lastY;
                if (Math.abs(diff) > touchSlop) {
                    if (diff > 0 && mode.showHeader() && isReadyForPullDown()) {
                        lastY = y;
                        beingDragged = true;
                        currentMode = Mode.PULL_FROM_START;
                    } else if (diff < 0 && mode.showFooter() && isReadyForPullUp()) {
                        lastY = y;
                        beingDragged = true;
                        currentMode = Mode.PULL_FROM_END;
                    }
                }
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent and cancels it for the
        // child.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that no child took is claimed only when some edge could be pulled.
                if (isReadyForPullDown() || isReadyForPullUp()) {
                    initialY = lastY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // Released past the strip height the refresh starts; released short of it the
                    // view scrolls back to rest.
                    if (state == RefreshState.RELEASE_TO_REFRESH) {
                        setState(RefreshState.REFRESHING);
                    } else {
                        setState(RefreshState.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Turns finger travel since initialY into scroll: pulls from the start allow only negative
     * values and pulls from the end only positive ones, so moving back past the start point stops
     * at 0. Example with FRICTION 2 and a 112 px header: a finger 250 px below initialY gives
     * -125, past the strip, so RELEASE_TO_REFRESH; 150 px gives -75 and PULL_TO_REFRESH.
     */
    private void pullEvent() {
        int scrollValue;
        if (currentMode == Mode.PULL_FROM_END) {
            scrollValue = Math.round(Math.max(initialY - lastY, 0) / FRICTION);
        } else {
            scrollValue = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
        }
        if (scrollAnimator != null) {
            // Stops a running reset animation so it does not pull against the finger.
            scrollAnimator.cancel();
        }
        scrollTo(0, scrollValue);

        HeaderLayout layout = getActiveLayout();
        // At exactly 0 the state is left as it is.
        if (scrollValue != 0) {
            if (Math.abs(scrollValue) >= layout.getContentSize()) {
                // Set only on a change, so the strip's text is not rewritten on every move.
                if (state != RefreshState.RELEASE_TO_REFRESH) {
                    setState(RefreshState.RELEASE_TO_REFRESH);
                }
            } else if (state != RefreshState.PULL_TO_REFRESH) {
                setState(RefreshState.PULL_TO_REFRESH);
            }
        }
    }

    /**
     * Animates getScrollY to y over SCROLL_DURATION with deceleration; when the view is already at
     * y it does nothing.
     */
    private void smoothScrollTo(int y) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        int from = getScrollY();
        if (from == y) {
            return;
        }
        scrollAnimator = ValueAnimator.ofInt(from, y);
        scrollAnimator.setDuration(SCROLL_DURATION);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        scrollAnimator.start();
    }
}
