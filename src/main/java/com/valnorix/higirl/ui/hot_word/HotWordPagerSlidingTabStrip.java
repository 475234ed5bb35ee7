/*
 * Maps a flat ViewPager of images onto tabs, one tab per hot word, where each hot word owns as
 * many consecutive pages as its images list has entries. bindViewPager stores the pager and the
 * list, installs the inner page listener and builds the tabs. The page-to-tab helpers all read the
 * stored list, so binding must come first. The listener turns page positions into tab indexes
 * before scrolling and highlighting, and a tab click turns a tab back into its first page. The
 * scroll fields (currentPosition, currentPositionOffset, selectedPosition) belong to the base
 * strip and are shared with its drawing.
 */
package com.valnorix.higirl.ui.hot_word;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.valnorix.higirl.widget.PagerSlidingTabStrip;
import com.valnorix.util.Logger;

import java.util.List;

public class HotWordPagerSlidingTabStrip extends PagerSlidingTabStrip
{

    /**
     * Source of the page ranges: item k covers the next images.size() pages, and items that are
     * null or have a null images list take no pages and no tab index.
     */
    private List<HotWordResponse.HotWordItem> hotWords;
    private PageChangeListener pageChangeListener = new PageChangeListener();


    public HotWordPagerSlidingTabStrip(Context context)
    {
        super(context);
    }


    public HotWordPagerSlidingTabStrip(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HotWordPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void bindViewPager(final ViewPager pager, List<HotWordResponse.HotWordItem> list)
    {
        // Both fields are stored before the adapter check, so they stay set even when it throws.
        viewPager = pager;
        hotWords = list;

        if (pager.getAdapter() == null)
        {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // This replaces any listener already on the pager; other code gets page events through
        // delegatePageListener, which the inner listener forwards to.
        pager.setOnPageChangeListener(pageChangeListener);
        setTabs(list);

    }

    public void setTabs(List<HotWordResponse.HotWordItem> list)
    {
        // 先移除view
        tabsContainer.removeAllViews();
        tabCount = list.size();
        // view置入并初始化
        for (int i = 0; i < tabCount; i++)
        {
            addTextTab(i, list.get(i).tagName);
        }

        refreshTabStyles();

        // Child widths are zero until layout, so the first scroll to the current page's tab waits
        // for the next global layout and unregisters itself so that it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                currentPosition = getTabIndexForPage(viewPager.getCurrentItem());

                scrollToChild(currentPosition, 0);
            }
        });
    }

    /**
     * Adds each group's size to startPage until the page falls inside a group. With image counts
     * [3, 2, 4], page 4 fails 4 < 3 and then passes 4 < 5, giving tab 1; a page past the end
     * returns the number of counted groups.
     */
    private int getTabIndexForPage(int page)
    {
        int startPage = 0;
        int tabIndex = 0;
        for (HotWordResponse.HotWordItem hotWord : hotWords)
        {
            if (hotWord == null || hotWord.images == null)
            {
                continue;
            }

            if (page < startPage + hotWord.images.size())
            {
                break;
            }

            startPage += hotWord.images.size();
            tabIndex += 1;
        }

        return tabIndex;
    }

    /**
     * Sums the sizes of the groups before the tab, the inverse of getTabIndexForPage. With [3, 2,
     * 4], tab 2 gives 3 + 2 = 5; a tab beyond the last gives the total page count.
     */
    private int getFirstPageOfTab(int tab)
    {
        int startPage = 0;
        int tabIndex = 0;
        for (HotWordResponse.HotWordItem hotWord : hotWords)
        {
            if (hotWord == null || hotWord.images == null)
            {
                continue;
            }

            if (tab <= tabIndex)
            {
                break;
            }

            tabIndex += 1;
            startPage += hotWord.images.size();
        }

        return startPage;
    }

    // true when the page is the last one of its tab's group
    private boolean isTabStartPage(int page)
    {
        // With [3, 2, 4], page 2 is true (0 + 3 - 1) and page 3 is false; a group of size 0 never
        // matches.
        int startPage = 0;
        boolean result = false;
        for (HotWordResponse.HotWordItem hotWord : hotWords)
        {
            if (hotWord == null || hotWord.images == null)
            {
                continue;
            }

            if (page < startPage + hotWord.images.size())
            {
                if (page == startPage + hotWord.images.size() - 1)
                {
                    result = true;
                }
                break;
            }

            startPage += hotWord.images.size();
        }

        return result;
    }

    @Override
    protected void addTab(final int position, View tabView){
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (position != currentPosition)
                {
                    viewPager.setCurrentItem(getFirstPageOfTab(position));
                }
            }
        });
        tabsContainer.addView(tabView, position, shouldExpand ? expandedTabLayoutParams : defaultTabLayoutParams);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The strip follows the finger only while leaving the last page of a group, because
            // only then does the swipe cross into the next tab; inside a group it stays still. The
            // offset is scaled by that tab's width.
            if (isTabStartPage(position)) {

                currentPosition = getTabIndexForPage(position);
                currentPositionOffset = positionOffset;

                if (tabsContainer != null) {
                    scrollToChild(currentPosition, (int) (tabsContainer.getChildAt(currentPosition)
                            .getWidth() * positionOffset));
                }

                invalidate();
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            Logger.logInfo("OnPageChangeListener:" + position + "positionOffset:" + positionOffset+" positionOffsetPixels:"+positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

            // When the swipe settles, this snaps the strip with no offset to the tab that owns the
            // current page, clearing any partial scroll.
            if (state == ViewPager.SCROLL_STATE_IDLE) {

                scrollToChild(getTabIndexForPage(viewPager.getCurrentItem()), 0);
            }

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }

            Logger.logInfo("OnPageChangeListenerchange:" + state);
        }

        @Override
        public void onPageSelected(int position) {

            // Highlighting is by tab, so every page in a group selects the same tab.
            selectedPosition = getTabIndexForPage(position);
            refreshTabStyles();

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }

            Logger.logInfo("OnPageChangeListenerselected:" + selectedPosition + " position:" + position);

        }
    }
}
