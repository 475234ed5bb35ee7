/*
 * Shows hot-word groups in a pager where each page is one image of one group, with the pages of
 * all groups laid end to end. start passes a cid extra, getIntentData reads it, and initViews
 * builds the pager and adapter and calls loadHotWords. A successful load stores the groups, sums
 * their image counts into pageCount (the adapter's page count), binds the tab strip, refreshes the
 * adapter and then reports the access time. The adapter turns a pager position into a group and an
 * image index by walking the groups, and it reuses page views that were removed earlier.
 */
package com.valnorix.higirl.ui.hot_word;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.BrowsePictureActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchResultActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.CirPageIndicator;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 热词区活动
 */
public class HotWordActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private HotWordPagerSlidingTabStrip tabStrip;
    private CirPageIndicator pageIndicator;

    /**
     * Read from the "cid" extra by getIntentData; loadHotWords sends it only when it is non-empty,
     * so it is sent only if getIntentData has already run.
     */
    private String cid;
    /**
     * Null until the detail list loads; set only from a non-empty server list, and read by the
     * adapter to map page positions to groups.
     */
    private List<HotWordResponse.HotWordItem> groups;
    private HotWordPagerAdapter pagerAdapter;
    /**
     * Total image count over all groups that have a non-null image list, and the value getCount
     * returns; 0 keeps the pager empty until data arrives. Groups with 3, none and 2 images give
     * 5.
     */
    private int pageCount = 0;

    /**
     * The "cid" extra written here is the one getIntentData reads.
     */
    public static void start(Context context, String cid) {
        Intent intent = new Intent(context, HotWordActivity.class);
        intent.putExtra("cid", cid);
        context.startActivity(intent);
    }

    @Override
    public void getViews() {
        setContentView(R.layout.activity_hot_word);
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.hot_word_title);
        tabStrip = (HotWordPagerSlidingTabStrip) findViewById(R.id.tab_view);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new HotWordPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = (CirPageIndicator) findViewById(R.id.cirPageIndicator);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateGroupForPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        loadHotWords(); // 加载热词数据
    }

    @Override
    public void getIntentData() {
        cid = getIntent().getStringExtra("cid");
    }

    private void updateGroupForPage(int pageIndex) {
        int startIndex = 0;
        for (HotWordResponse.HotWordItem group : groups) {
            if (group.images == null) {
                continue;
            }
            if (pageIndex < group.images.size() + startIndex) {
                int index = pageIndex - startIndex;
                group.images.size();
                break;
            }
            startIndex += group.images.size();
        }
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress dialog, then posts to hotword/HotwordDetailList; both the success path
     * and the exception path dismiss the dialog.
     */
    private void loadHotWords() {
        showDialog();
        List<NameValuePair> params = new ArrayList<>();
        if (!TextUtils.isEmpty(cid)) {
            params.add(new BasicNameValuePair("cid", cid));
        }
        RequestHelper.postWithLogin(this, params, "hotword/HotwordDetailList", new ApiCallback<HotWordResponse>() {
            @Override
            public void onException(ApiException arg0) {
                dismissDialog();
            }

            @Override
            public void onComplete(HotWordResponse result) {
                handleHotWords(result);
            }

            // A null response only closes the dialog; a non-zero code or a missing or empty list
            // shows the server's message and leaves the pager as it was.
            public void handleHotWords(HotWordResponse response) {
                dismissDialog();
                if (response != null) {
                    if (response.code == 0 && response.data != null && response.data.hotWords != null
                            && response.data.hotWords.size() > 0) {
                        groups = response.data.hotWords;
                        // Reset before summing so that a repeated load does not add onto the
                        // previous total.
                        pageCount = 0;
                        for (HotWordResponse.HotWordItem group : groups) {
                            if (group.images != null)
                                pageCount += group.images.size();
                        }
                        // The tab strip is bound and the adapter notified only after pageCount is
                        // recomputed, since getCount returns that field.
                        tabStrip.bindViewPager(viewPager, groups);
                        if (pagerAdapter != null)
                            pagerAdapter.notifyDataSetChanged();
                        updateGroupForPage(0);
                        // The access time is reported only after a successful load.
                        reportAccessTime();
                    } else {
                        AppToast.showShortToast(response.message);
                    }
                }
            }
        });
    }

    /**
     * Posts an empty parameter list to hotword/HotwordUpdateAccessTime; a failure and the returned
     * string are both ignored.
     */
    private void reportAccessTime() {
        RequestHelper.postWithLogin(this, new ArrayList<NameValuePair>(), "hotword/HotwordUpdateAccessTime", new ApiCallback<String>() {
            @Override
            public void onException(ApiException arg0) {
            }

            @Override
            public void onComplete(String result) {
                handleAccessTimeUpdated(result);
            }

            public void handleAccessTimeUpdated(String accessUrl) {

            }
        });
    }

    /**
     * Removed page views go into recycledViews and are reused by instantiateItem, so every text,
     * visibility and listener of a page is set again on each bind.
     */
    private class HotWordPagerAdapter extends PagerAdapter {
        private List<View> recycledViews = new ArrayList<View>();
        private LayoutInflater inflater;
        private List<String> titles;

        public HotWordPagerAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null ? titles.get(position) : null;
        }

        @Override
        public boolean isViewFromObject(View v, Object target) {
            return v == target;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            View v = (View) view;
            container.removeView(v);
            recycledViews.add(v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            HotWordResponse.HotWordItem group = null;
            View result = null;
            int startIndex = 0;
            int index = 0;
            // Walks the groups, skipping null image lists, until the position falls inside one.
            // With image counts 3, null, 2 and position 4: 4 is not below 3, so startIndex becomes
            // 3; the null group is skipped; 4 < 5 picks the third group with index 1.
            for (HotWordResponse.HotWordItem g : groups) {
                if (g.images == null) {
                    continue;
                }
                if (position < g.images.size() + startIndex) {
                    index = position - startIndex;
                    group = g;
                    break;
                }
                startIndex += g.images.size();
            }
            // When no group covers the position, nothing is added to the container and null is
            // returned.
            if (group != null) {
                result = null;
                // A recycled view is used first; a new one is inflated only when none is left.
                if (recycledViews.size() > 0) {
                    result = recycledViews.remove(0);
                }

                if (result == null) {
                    result = inflater.inflate(R.layout.hot_word_detail_item, null);
                    Logger.logInfo("add one new view");
                }
                int p = index;
                HotWordResponse.ImageItem image = null;
                // Guards the lookup so that an index outside the group's list leaves image null.
                if (group.images != null && group.images.size() > p) {
                    image = group.images.get(p);
                }
                ImageView imageView = ((ImageView) result.findViewById(R.id.iv_image));
                final TextView remarkView = ((TextView) result.findViewById(R.id.tv_remark));
                TextView categoryView = ((TextView) result.findViewById(R.id.tv_category));
                TextView countView = ((TextView) result.findViewById(R.id.tv_count));
                View tipView = result.findViewById(R.id.tv_tip);
                View articleButton = (result.findViewById(R.id.tv_left));
                TextView rightButton = ((TextView) result.findViewById(R.id.tv_right));

                if (image != null) {
                    ImageWrapper.with(HotWordActivity.this).load(image.imageUrl).into(imageView);
                    // The group's tag name and a full-width colon prefix the remark, and only that
                    // prefix gets the grey colour.
                    String hot = group.tagName + "：";
                    String content = hot + image.remarks;
                    SpannableString ss = new SpannableString(content);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_666666)),
                            0, hot.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    remarkView.setText(ss);
                }

                if (group.categorys != null && group.categorys.size() > 0) {
                    // Each name is followed by a full-width comma, and the last character is then
                    // removed, so names A and B give the prefix string followed by "A，B". The
                    // delete runs only when the list is non-empty.
                    StringBuilder category = new StringBuilder(getString(R.string.hot_word_right_word));
                    for (HotWordResponse.CategoryItem cat : group.categorys) {
                        category.append(cat.cname).append("，");
                    }

                    category.delete(category.length() - 1, category.length());
                    categoryView.setVisibility(View.VISIBLE);
                    categoryView.setText(category);
                } else {
                    categoryView.setVisibility(View.GONE);
                }

                // Missing counts are written back into the group as "0", so later pages of the
                // same group see the default too.
                if (TextUtils.isEmpty(group.shopNumber)) {
                    group.shopNumber = "0";
                }
                if (TextUtils.isEmpty(group.goodsNumber)) {
                    group.goodsNumber = "0";
                }

                String count = String.format(getString(R.string.hot_word_have), group.shopNumber, group.goodsNumber);
                // The spans use fixed offsets that assume the formatted string puts the shop
                // number at index 2. With shopNumber "12", the first span colours characters 2 to
                // 4.
                SpannableString countOfSpecialTags = new SpannableString(count);
                countOfSpecialTags.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_666666)),
                        2, group.shopNumber.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countOfSpecialTags.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.common_666666)),
                        group.shopNumber.length() + 7, group.shopNumber.length() + group.shopNumber.length() + 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                countView.setText(countOfSpecialTags);

                // Only the first article is linked; its title and URL are copied into finals for
                // the click listener.
                if (group.articles != null && group.articles.size() > 0) {
                    final String title = group.articles.get(0).articleTitle;
                    final String pageUrl = group.articles.get(0).articleUrl;
                    articleButton.setVisibility(View.VISIBLE);
                    articleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(WebIntents.createIntent(HotWordActivity.this, pageUrl, title, 0));
                        }
                    });
                } else {
                    articleButton.setVisibility(View.GONE);
                }

                // A newStdNum of -1 or below hides the button. 0 shows the label without a count,
                // and values above 99 show "99+" (150 gives "可报价商品(99+)").
                if (group.stdInfo != null && group.stdInfo.newStdNum > -1) {
                    if (group.stdInfo.newStdNum > 0) {
                        rightButton.setText("可报价商品(" + (group.stdInfo.newStdNum > 99 ? "99+" : ("" + group.stdInfo.newStdNum)) + ")");
                    } else {
                        rightButton.setText("可报价商品");
                    }
                    rightButton.setVisibility(View.VISIBLE);
                    // Copied into finals for the listener that opens the goods search for this hot
                    // word.
                    final String tagId = group.tagId;
                    final String tagName = group.tagName;
                    rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoodsSearchResultActivity.startWithHotword(HotWordActivity.this, tagId, tagName);
                        }
                    });
                } else {
                    rightButton.setVisibility(View.GONE);
                }

                // The button row is hidden only when both buttons are hidden, and it is shown
                // again otherwise because the view may be a reused one.
                if (articleButton.getVisibility() == View.GONE && rightButton.getVisibility() == View.GONE) {
                    result.findViewById(R.id.layout_button).setVisibility(View.GONE);
                } else {
                    result.findViewById(R.id.layout_button).setVisibility(View.VISIBLE);
                }

                tipView.setVisibility(group.isRecommend ? View.VISIBLE : View.GONE);

                // The click handler gets the group's whole image list and this page's index within
                // that group, not the pager position.
                bindImageClick(imageView, group.images, index);
                container.addView(result);
            }
            return result;
        }

        /**
         * Opens BrowsePictureActivity at currentIndex with the URLs of all the images passed in;
         * the URL list is built anew on each click.
         */
        private void bindImageClick(View v, final List<HotWordResponse.ImageItem> images, final int currentIndex) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> normalImages = extractImageUrls(images);
                    int index = currentIndex;
                    Intent intent = new Intent(HotWordActivity.this, BrowsePictureActivity.class);
                    intent.putExtra("EXTRA_POSITION", index);
                    intent.putExtra("arraylist", normalImages);
                    intent.putExtra("EXTRA_SHOW_FROM", BrowsePictureActivity.ShowFrom.Default);
                    startActivity(intent);
                }
            });
        }

        /**
         * URLs keep the list order, so currentIndex still points to the image that was tapped.
         */
        private ArrayList<String> extractImageUrls(List<HotWordResponse.ImageItem> images) {
            ArrayList<String> imageUrls = new ArrayList<>();
            for (HotWordResponse.ImageItem img : images) {
                imageUrls.add(img.imageUrl);
            }
            return imageUrls;
        }

    }
}
