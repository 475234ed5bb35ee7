/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager installs
 * PageListener on the pager, and notifyDataSetChanged builds one tab per page title. On every
 * scroll frame PageListener writes currentPosition and currentPositionOffset, which onDraw reads
 * to place the indicator. On each selection it writes selectedPosition, which refreshTabStyles
 * turns into text colours, and scrollToChild scrolls the strip so the moving tab stays in view.
 * Style setters may be called before or after the tabs exist: text styles are re-applied to
 * existing tabs, and drawing values take effect on the next draw.
 */
package com.valnorix.higirl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs bound to a ViewPager. The tab of the current page is drawn in the selected
 * colour with an indicator bar under it that follows the page scroll; a thin underline runs
 * under the whole row and dividers separate the tabs. Tapping a tab shows its page. Each tab is a
 * PagerTabItem, so a count mark can be shown next to its title (see {@link #a(String[])}).
 * <p>
 * Subclasses may build their own tabs (setTabs style) from the protected fields and addTextTab,
 * and may override addTab to change what a tap does.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Default tab params: as wide as the title plus padding; addTab passes this one object to
     * every tab it adds.
     */
    protected LinearLayout.LayoutParams defaultTabLayoutParams;
    /**
     * Expanded params: zero width with weight 1, so all tabs share the strip width equally.
     */
    protected LinearLayout.LayoutParams expandedTabLayoutParams;

    private final PageListener pageListener = new PageListener();
    /**
     * Receives each page event after the strip has handled it.
     */
    protected ViewPager.OnPageChangeListener delegatePageListener;

    protected LinearLayout tabsContainer;
    protected ViewPager viewPager;

    protected int tabCount;
    /** Tab under the indicator while scrolling. */
    protected int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page; 0 when the pager is
     * settled.
     */
    protected float currentPositionOffset = 0f;
    /** Tab drawn in the selected text colour. */
    protected int selectedPosition = 0;

    /**
     * Chooses between expanded and default params for tabs added by addTab.
     */
    protected boolean shouldExpand = false;

    private Paint rectPaint;
    private Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    /**
     * Alpha 0x1A makes the underline and dividers a faint black, about 10% opacity.
     */
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;

    /**
     * Sizes from here to dividerWidth are in dp until the constructor converts them once to
     * pixels; the public height setters take pixels.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPadding = 12;
    private int dividerWidth = 1;

    /** Tab text size in sp. */
    private int tabTextSize = 12;
    private int tabTextColor = 0xFF666666;
    /**
     * Same as the normal colour by default, so the selected tab does not stand out until
     * setSelectedTextColor is called.
     */
    private int selectedTabTextColor = 0xFF666666;

    /**
     * Last value passed to scrollTo, so repeated calls for the same spot skip scrolling.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Lets the container stretch to at least the strip's width, which expanded tabs need in
        // order to fill it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this the indicator, underline and dividers
        // would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // E.g. at density 2, scrollOffset 52dp becomes 104px and indicatorHeight 8dp becomes 16px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);

        defaultTabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        expandedTabLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;

        // The adapter must be set on the pager before this call; a null pager also fails here.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // setOnPageChangeListener keeps a single listener on the pager and replaces any other, so
        // other code should listen through this strip's setOnPageChangeListener.
        pager.setOnPageChangeListener(pageListener);

        notifyDataSetChanged();
    }

    /**
     * The strip listens to the pager itself; page events are passed on to this listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * Rebuilds the tabs from the adapter's page titles.
     */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so calling this again after the adapter changes does not
        // leave duplicates.
        tabsContainer.removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter.getCount();

        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title gives an empty tab.
            addTextTab(i, title == null ? "" : title.toString());
        }

        // The selected colour follows the pager's current page, which need not be 0.
        selectedPosition = viewPager.getCurrentItem();
        refreshTabStyles();

        // Tab positions are known only after layout, so the first scroll waits for the next layout
        // pass and removes the listener, running once per rebuild.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                currentPosition = viewPager.getCurrentItem();
                scrollToChild(currentPosition, 0);
            }
        });
    }

    protected void addTextTab(final int position, String title) {
        PagerTabItem tab = new PagerTabItem(getContext());
        tab.setTextTitle(title);
        addTab(position, tab);
    }

    protected void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only changes the page; PageListener then moves the indicator and
                // recolours the tabs.
                viewPager.setCurrentItem(position);
            }
        });

        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // position is also the insertion index, so tabs must be added in order from 0 for each tap
        // to match its page.
        tabsContainer.addView(tab, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    /**
     * Applies the text size and colours to every tab; the selected tab gets the selected colour.
     */
    protected void refreshTabStyles() {
        // Both bounds are checked because a subclass building its own tabs can make tabCount
        // differ from the child count; views that are neither PagerTabItem nor TextView keep their
        // style.
        for (int i = 0; i < tabCount && i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            TextView text = null;
            if (v instanceof PagerTabItem) {
                text = ((PagerTabItem) v).getTextView();
            } else if (v instanceof TextView) {
                text = (TextView) v;
            }
            if (text != null) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
                text.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
            }
        }
    }

    /**
     * Shows a count mark on each tab, in tab order. "0" hides a tab's mark and an empty entry
     * leaves it as it is; entries beyond the tab count are ignored.
     */
    public void a(String[] marks) {
        if (marks == null) {
            return;
        }
        for (int i = 0; i < marks.length && i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof PagerTabItem) {
                ((PagerTabItem) v).setMark(marks[i]);
            }
        }
    }

    protected void scrollToChild(int position, int offset) {
        // Out-of-range positions and an empty strip do nothing.
        if (tabCount == 0 || position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }

        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;

        // Keeps scrollOffset pixels of room left of the moving tab, except at the very start, so
        // the first tab sits flush left; e.g. a tab left of 300px with offset 0 and scrollOffset
        // 104px scrolls to 196px, and HorizontalScrollView clamps values past either end.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() == 0) {
            return;
        }

        final int height = getHeight();

        // indicator under the current tab, moving toward the next one while scrolling
        rectPaint.setColor(indicatorColor);

        // Clamped in case the pager reports a page beyond the last tab.
        int position = Math.min(currentPosition, tabsContainer.getChildCount() - 1);
        View currentTab = tabsContainer.getChildAt(position);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        if (currentPositionOffset > 0f && position < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(position + 1);
            final float nextTabLeft = nextTab.getLeft();
            final float nextTabRight = nextTab.getRight();

            // Linear blend toward the next tab; e.g. offset 0.25 from a tab at 0..100 to one at
            // 100..260 gives 25..140.
            lineLeft = (currentPositionOffset * nextTabLeft + (1f - currentPositionOffset) * lineLeft);
            lineRight = (currentPositionOffset * nextTabRight + (1f - currentPositionOffset) * lineRight);
        }

        // Fills the bottom indicatorHeight pixels; the underline drawn next overlaps its lowest
        // underlineHeight pixels.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // underline across the whole row
        rectPaint.setColor(underlineColor);
        // Spans the width of the whole tab row, not just the visible part.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // dividers between tabs
        dividerPaint.setColor(dividerColor);
        // One divider after each tab but the last, inset by dividerPadding from top and bottom.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the scroll, and positionOffset is how far it has
            // moved toward the next page; onDraw reads both.
            currentPosition = position;
            currentPositionOffset = positionOffset;

            if (position < tabsContainer.getChildCount()) {
                // Turns the fraction into pixels across the current tab, so the strip scrolls in
                // step with the indicator; e.g. 0.5 over a 200px tab is 100px.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }

            // Redraws so the indicator moves on each frame.
            invalidate();

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the strip snaps to the current page's tab with no partial
                // offset.
                scrollToChild(viewPager.getCurrentItem(), 0);
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only a selection recolours the tabs; scrolling alone never changes text colour.
            selectedPosition = position;
            refreshTabStyles();

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        // Takes pixels, unlike the dp defaults that the constructor converted.
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        this.underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeightPx) {
        this.underlineHeight = underlineHeightPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Tabs already added keep their params, so re-apply them.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(expandedTabLayoutParams)
                    : new LinearLayout.LayoutParams(defaultTabLayoutParams));
        }
        requestLayout();
    }

    /**
     * @param textSizeSp tab text size in sp
     */
    public void setTextSize(int textSizeSp) {
        // Applied to existing tabs now, and to rebuilt tabs through notifyDataSetChanged.
        this.tabTextSize = textSizeSp;
        refreshTabStyles();
    }

    public void setTextColor(int textColor) {
        this.tabTextColor = textColor;
        refreshTabStyles();
    }

    public void setSelectedTextColor(int textColor) {
        this.selectedTabTextColor = textColor;
        refreshTabStyles();
    }
}
