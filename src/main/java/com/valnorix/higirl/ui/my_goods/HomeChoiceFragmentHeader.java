/*
 * Banner header with an auto-playing image pager and a circular page indicator, sized by a fixed
 * ratio. setData or setBannerData stores a source list, and refreshPageViews rebuilds the page
 * views. With more than one item, an extra copy of the last item goes in front and a copy of the
 * first goes at the end, and the pager starts at page 1. positionMap maps each pager page back to
 * a source index, which instantiateItem uses to load images from bannerList. onIndexChanged maps
 * the two padding pages to the indicator positions of the real pages they copy.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.goods.GoodDetailModel;
import com.valnorix.higirl.ui.my_goods.transformer.AlphaPageTransformer;
import com.valnorix.higirl.widget.CirPageIndicator;
import com.valnorix.higirl.widget.IndexChangeListener;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

public class HomeChoiceFragmentHeader extends FixValueFrameLayoutForScaleHeight implements
        IndexChangeListener {

    private Context context;

    private ImagePagerAdapter pagerAdapter;
    private ArrayList<View> pageViews;

    private CirPageIndicator pageIndicator;
    public AutoBannerViewPager bannerPager;
    private List<GoodDetailModel.Image> bannerList;

    private List<Object> dataList;
    /**
     * Parallel to pageViews: entry i is the source index shown by pager page i, for example [2, 0,
     * 1, 2, 0] for three items.
     */
    private ArrayList<Integer> positionMap = new ArrayList<Integer>();

    public HomeChoiceFragmentHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setRatio(0.73f);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_home_banner, this);

        bannerPager = (AutoBannerViewPager) findViewById(R.id.bannerImages);
        pageIndicator = (CirPageIndicator) findViewById(R.id.cirPageIndicator);
    }

    public void setData(List<Object> data) {
        this.dataList = data;
        refreshPageViews();
        pagerAdapter = new ImagePagerAdapter();
        pagerAdapter.notifyDataSetChanged();
        bannerPager.setAdapter(pagerAdapter);
        bannerPager.setSpeed(4000);
        bannerPager.setSmoothScroll(false);
        bannerPager.startAutoPlay();
        pageIndicator.setViewPager(bannerPager);
        pageIndicator.setChangeViewCallback(this);
        // With several items, page 0 is the padding copy of the last item, so the pager starts at
        // page 1, the first real item.
        if (dataList.size() > 1) {
            pageIndicator.setAutoScroll(true);
            bannerPager.setCurrentItem(1);
        }
    }

    public void setBannerData(List<GoodDetailModel.Image> bannerList) {
        this.bannerList = bannerList;
        // A null or empty list is stored but returns early, leaving the current adapter and pages
        // untouched.
        if (bannerList == null || bannerList.size() == 0) {
            return;
        }
        refreshPageViews();
        pagerAdapter = new ImagePagerAdapter();
        pagerAdapter.notifyDataSetChanged();
        bannerPager.setAdapter(pagerAdapter);
        bannerPager.setPageTransformer(true, new AlphaPageTransformer());
        bannerPager.setPageChangeDuration(800);
        bannerPager.setSpeed(4000);
        bannerPager.setSmoothScroll(false);
        bannerPager.startAutoPlay();
        pageIndicator.setViewPager(bannerPager);
        pageIndicator.setChangeViewCallback(this);
        if (bannerList.size() > 1) {
            pageIndicator.setAutoScroll(true);
            bannerPager.setCurrentItem(1);
        }
    }

    /**
     * Uses the pager's own current item instead of the incoming position only for the padding
     * pages. With three items (five pages), page 4 maps to 1 and page 0 maps to 3, the pages
     * holding the real first and last items.
     */
    @Override
    public void onIndexChanged(int position) {
        int index = bannerPager.getCurrentItem();
        if (index == pageViews.size() - 1) {
            position = 1;
        } else if (index == 0) {
            position = pageViews.size() - 2;
        }
        pageIndicator.setSelectedPosition(position);
    }

    // Builds the pages, wrapping the last item before the first and the first after the last for looping
    private void refreshPageViews() {
        if (pageViews == null) {
            pageViews = new ArrayList<View>();
        }
        pageViews.clear();
        positionMap.clear();

        // dataList takes priority; bannerList pages are built only when no dataList was ever set.
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                View image = createBannerItem(i);
                // Padding is added only for more than one item; a single item yields one page and
                // no looping.
                if (dataList.size() > 1) {
                    if (i == 0) {
                        pageViews.add(createBannerItem(dataList.size() - 1));
                        positionMap.add(dataList.size() - 1);
                    }
                }
                pageViews.add(image);
                positionMap.add(i);
                if (dataList.size() > 1) {
                    if (i == dataList.size() - 1) {
                        pageViews.add(createBannerItem(0));
                        positionMap.add(0);
                    }
                }
            }
        } else if (bannerList != null) {
            if (bannerList.size() > 1) {
                pageViews.add(createBannerItem(bannerList.size() - 1));
                positionMap.add(bannerList.size() - 1);
            }
            for (int i = 0; i < bannerList.size(); i++) {
                View image = createBannerItem(i);
                pageViews.add(image);
                positionMap.add(i);
            }
            if (bannerList.size() > 1) {
                pageViews.add(createBannerItem(0));
                positionMap.add(0);
            }
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.banner_image);
            int item = positionMap.get(position);
            // Images load only from bannerList, and only when the mapped index is within it;
            // otherwise the page stays as inflated.
            if (bannerList != null && item < bannerList.size()) {
                ImageWrapper.with(getContext())
                        .load(bannerList.get(item).image_original).into(image);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    private View createBannerItem(int position) {
        // Inflated without a parent, so each call returns a new detached view that the adapter
        // later adds to the pager.
        View view = LayoutInflater.from(context).inflate(R.layout.banner_item_layout, null);
        return view;
    }
}
