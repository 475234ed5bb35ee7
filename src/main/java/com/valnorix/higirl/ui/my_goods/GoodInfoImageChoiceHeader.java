/*
 * Product image banner that shows a looping carousel with a dot indicator inside a ratio-sized
 * frame. setData must run first: it builds one page view per image and, when there are two or more
 * images, adds a copy of the last image before the first and a copy of the first after the last,
 * with imageIndexes mapping each page to its image. The inner adapter serves those prebuilt views
 * and loads each picture when its page is instantiated. The indicator calls back
 * onProgressChanged, which maps the two copy pages to the real pages they mirror.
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
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

public class GoodInfoImageChoiceHeader extends FixValueFrameLayoutForScaleHeight implements ProgressListener {

    public AutoBannerViewPager bannerPager;
    private CirPageIndicator indicator;
    /**
     * Kept parallel to pageViews: entry i is the index in images that page i shows.
     */
    private ArrayList<Integer> imageIndexes = new ArrayList<>();
    private Context context;
    private List<GoodDetailModel.Image> images;
    private ImagePagerAdapter adapter;
    private ArrayList<View> pageViews;

    public GoodInfoImageChoiceHeader(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_home_banner, this);
        bannerPager = (AutoBannerViewPager) findViewById(R.id.bannerImages);
        indicator = (CirPageIndicator) findViewById(R.id.cirPageIndicator);

    }

    public void setData(List<GoodDetailModel.Image> images) {
        this.images=images;
        buildPageViews();
        adapter = new ImagePagerAdapter();
        adapter.notifyDataSetChanged();

        bannerPager.setAdapter(adapter);
        bannerPager.setPageTransformer(true, new AlphaPageTransformer());
        bannerPager.setPageChangeDuration(800);
        bannerPager.setSpeed(4 * 1000);
        bannerPager.setSmoothScroll(false);
        bannerPager.startAutoPlay();

        indicator.setViewPager(bannerPager);
        indicator.setChangeViewCallback(this);
        // With several images the pager starts at page 1, the first real image, because page 0 is
        // the copy of the last one.
        if (images.size()>1){
            indicator.setAutoScroll(true);
            bannerPager.setCurrentItem(1);
        }
    }


    @Override
    public void onProgressChanged(int progress) {
        int position=bannerPager.getCurrentItem();
        // With three images (pages 0 to 4), page 4 mirrors the first real page so 1 is selected,
        // and page 0 mirrors the last so 3 is selected; other positions keep the callback's value.
        // pageViews must already be built here.
        if(position==pageViews.size()-1){
            progress=1;
        }else if(position==0){
            progress=pageViews.size()-2;
        }
        indicator.setSelectedPosition(progress);
    }

    private void buildPageViews() {
        if (pageViews==null){
            pageViews = new ArrayList<>();
        }
        // Both lists are cleared together so they stay the same length.
        pageViews.clear();
        imageIndexes.clear();

        if (images != null){
            for (int i = 0; i < images.size(); i++) {
                View item = createItemView(i);
                //当size大于1的时候补充第一张和最后一张的位置
                if (images.size() > 1 && i == 0){
                    pageViews.add(createItemView(images.size()-1));
                    imageIndexes.add(images.size()-1);
                }
                pageViews.add(item);
                imageIndexes.add(i);
                //当size大于1补充最后一张的item和第一张的item
                if (images.size() > 1 && i == images.size() - 1){
                    pageViews.add(createItemView(0));
                    imageIndexes.add(0);
                }
            }
        }
    }

    private View createItemView(int position) {
        // The position is unused; each call inflates a new, unattached view, so every page, copies
        // included, is a distinct instance.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.good_info_banner_item_layout, null);
        return layout;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt view for this page; destroyItem only detaches it, so it can be
            // added to the container again later.
            View layout = pageViews.get(position);
            ImageView image = (ImageView) layout.findViewById(R.id.banner_image);
     ImageWrapper.with(getContext())
                    .load(images.get(imageIndexes.get(position)).image_original)
                    .into(image);

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
