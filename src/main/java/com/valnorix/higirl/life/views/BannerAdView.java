/*
 * Auto-cycling banner carousel inflated from a layout that holds a CustomViewPager and a
 * ColorCallback indicator. Data arrives either through setAdList, which wraps the ads in
 * BannerPagerAdapter, or through setMineAdapter with an outside adapter; both paths show or hide
 * the view and then start or stop flipping. Flipping is a self-repeating Handler message:
 * scheduleFlip posts message 0, its handler turns one page and reposts, and stopFlip removes it.
 * Pager events come here first, update the indicator, go on to an optional listener and pause
 * flipping during drags. Nothing flips until setCan_flip(true).
 */
package com.valnorix.higirl.life.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.life.ColorCallback;
import com.valnorix.higirl.life.model.BannerAd;
import com.squareup.picasso.ImageWrapper;

import java.util.List;

/**
 * 带自动无限循环的轮播图
 */
public class BannerAdView extends RelativeLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private List<BannerAd> ads;
    private CustomViewPager pager;
    private ColorCallback indicator;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Delay in milliseconds between automatic page turns, passed to sendEmptyMessageDelayed.
     */
    private int flipInterval = 5000;
    /**
     * Height-to-width ratio used by onMeasure and for each page image; at 0.4 a 1000 px wide
     * banner is 400 px tall.
     */
    private float paperRatio = 0.4f;
    private OnItemClickListener itemClickListener;
    private boolean canFlip = false;

    public BannerAdView(Context context) {
        super(context);
        initView();
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * True while a flip message is expected; scheduleFlip recomputes it, stopFlip clears it, and
     * the handler ignores message 0 while it is false.
     */
    private boolean flipping = false;
    private Handler handler;

    private void initHandler() {
        // Created without a Looper argument, so it runs on the thread that built the view; each
        // message 0 turns one page and schedules the next, which forms the loop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (flipping) {
                            flipToNext();
                            scheduleFlip();
                        }
                        break;
                }
            }
        };
    }
    public void setColor(int color) {
        indicator.setColor(color);
    }
    /**
     * Only sets the gate; a banner already showing starts flipping at the next scheduleFlip call,
     * such as a page-state change or reattachment.
     */
    public void setCan_flip(boolean canFlip) {
        this.canFlip = canFlip;
    }

    private void initView() {
        // The ids below must exist in banner_layout, with pager a CustomViewPager and indicator a
        // ColorCallback, or the casts fail.
        LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, this, true);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(1);
        indicator = (ColorCallback) findViewById(R.id.indicator);
        // Routes page events here so that the indicator and the flip timer track the pager before
        // the events are forwarded.
        pager.setOnPageChangeListener(this);
        initHandler();
    }

    public void setVerticalInterferenceView(ViewParent view) {
        pager.setVerticalInterferenceView(view);
    }
    public void setMineAdapter(PagerAdapter pagerAdapter) {
        pager.setAdapter(pagerAdapter);
        int count = pagerAdapter == null ? 0 : pagerAdapter.getCount();

        // Visibility is set before scheduleFlip because scheduleFlip only flips a visible banner;
        // ads is left unchanged on this path.
        if (count > 0) {
            // 有数据时，显示 view
            this.setVisibility(VISIBLE);

            showFirstAd();
            scheduleFlip();
            return;
        }

        // 没有数据时停止轮播并隐藏
        stopFlip();
        this.setVisibility(View.GONE);
    }
    /**
     * Banner图需要第一时间显示在首位
     */
    public void showFirstAd() {
        pager.setCurrentItem(0);
        // The indicator takes the adapter's full page count as its dot count, with page 0
        // selected.
        indicator.setRange(pager.getCurrentItem(), (pager.getAdapter() != null? pager.getAdapter().getCount() : 0));
    }

    /**
     * 为 banner 设置数据。
     */
    public void setAdList(List<BannerAd> ads) {
        this.ads = ads;
        int count = this.ads == null? 0 : this.ads.size();

        // A fresh adapter is set even for a null or empty list; its count is then 0, so no stale
        // pages remain.
        pager.setAdapter(new BannerPagerAdapter());
        if (count > 0) {
            // 有数据时，显示 view
            this.setVisibility(VISIBLE);

            int index = 100;
            // Starts near page 100, on a multiple of count, so the first ad shows with pages left
            // to swipe back through: for 3 ads, 3 + 100 - 1 = 102 and 102 % 3 = 0. With one ad the
            // adapter has a single page and the pager settles on page 0.
            pager.setCurrentItem(count + index - index % count);
            // The dot count is the number of ads, not the 200 pages; the indicator reduces the
            // page index modulo that count.
            indicator.setRange(pager.getCurrentItem(), count);
            scheduleFlip();
            return;
        }

        // 没有数据时停止轮播并隐藏
        stopFlip();
        this.setVisibility(View.GONE);
    }

    /** 翻到下一页*/
    public void flipToNext() {
        if (hasAdapter() && pager.getAdapter().getCount() > 0) {
            // Wraps to page 0 after the last page; with 5 pages, page 4 advances to 0.
            int pos = (pager.getCurrentItem() + 1) % pager.getAdapter().getCount();
            pager.setCurrentItem(pos);
        }
    }

    private boolean hasAdapter() {
        return pager.getAdapter() != null;
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public int getCurrentRelativeItem() {
        if (pager == null || ads == null || ads.isEmpty()) {
            return 0;
        }
        // Maps the looping page index back to an ad, so page 104 with 3 ads gives 2.
        return pager.getCurrentItem() % ads.size();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setFlipInterval(int flipInterval) {
        this.flipInterval = flipInterval;
    }

    public void scheduleFlip() {
        if (canFlip) {
            // Recomputed on each call: flipping needs a visible view and more than one page, so a
            // single ad never turns automatically.
            flipping = getVisibility() == View.VISIBLE && pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() > 1;
            if (handler != null) {
                // Clearing any pending message first makes repeated calls restart the delay
                // instead of stacking several timers.
                handler.removeMessages(0);
                if (flipping) {
                    handler.sendEmptyMessageDelayed(0, flipInterval);
                }
            }
        }
    }

    public void stopFlip() {
        flipping = false;
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before super removes the queued flip, so none runs while the view is detached.
        stopFlip();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored: height is always width times paperRatio, EXACTLY,
        // so 1080 px wide at 0.4 gives 432 px.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) * paperRatio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 图片长宽比例*/
    public void setPaperRatio(float ratio) {
        paperRatio = ratio;
        // Relayout re-runs onMeasure with the new ratio; pages already built keep the size they
        // got in instantiateItem.
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The looping page index is reduced modulo the ad count, so the ad and the listener both
        // receive the same 0-based ad index.
        int index = pager.getCurrentItem() % ads.size();
        ads.get(index).onAdClick();
        if (itemClickListener != null) {
            itemClickListener.onItemClick(index);
        }
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            if (ads == null) {
                return 0;
            }
            // More than one ad gives 200 pages, so the banner can be swiped many times in either
            // direction; zero or one ad gives exactly that many pages, with no looping.
            return ads.size() > 1? 200 : ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int relativePos = position % ads.size();
            BannerAd ad = ads.get(relativePos);
            // Each page gets a new ImageView, which destroyItem removes; its size follows the
            // container width and paperRatio at the time it is built.
            ImageView view = new ImageView(getContext());
            view.setLayoutParams(new LayoutParams(container.getWidth(), (int) (container.getWidth() * paperRatio)));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An ad whose URL is null or empty leaves its page blank.
            if (!TextUtils.isEmpty(ad.getImageUrl())) {
                ImageWrapper.with(getContext()).load(ad.getImageUrl()).into(view);
            }
            view.setOnClickListener(BannerAdView.this);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.setScaleAt(position, positionOffset, positionOffsetPixels);

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // In DotAdIndicator this selects the dot at position modulo its page count, so page 102
        // with 3 dots selects dot 0.
        indicator.setPaddingLeft(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        indicator.setVisible(state);
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }

        switch (state) {
            // A drag cancels the pending flip so that the timer does not turn the page under the
            // user's finger.
            case ViewPager.SCROLL_STATE_DRAGGING:
                stopFlip();
                break;
            default:
                // Once a drag ends, idle or settling restarts the full interval; during an
                // automatic turn flipping stays true, so the running timer is left alone.
                if (!flipping) {
                    scheduleFlip();
                }
                break;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
