/*
 * Shows one standard product's detail page and lets the user list goods from it. start() passes
 * the spu id; getIntentData stores it, and initViews looks up the views and calls loadDetail,
 * whose request fills the page through bindDetail on success. bindDetail fills the text rows, tag
 * chips, image pager and a description whose first web link becomes a red clickable span that
 * opens WebActivity. goodsStatus, set from the response and by a GOODS_LIST_UPDATE EventBus event,
 * decides whether the create button opens the add screen or only shows a toast.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.ActivityArgs;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.model.GoodsDetailResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.DynamicTagsGroup;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the spu_id extra that start() puts on the intent, and sent as the only request
     * parameter.
     */
    private String spuId;
    private TextView brandNameView;
    private TextView spuNameView;
    private TextView priceView;
    private TextView goodsNumView;
    private TextView goodsTimeView;
    private TextView goodsCategoryView;
    private TextView contentView;
    private TextView shopNumView;
    private DynamicTagsGroup tagsGroup;

    private ViewPager viewPager;
    private com.valnorix.higirl.widget.CirPageIndicator pageIndicator;
    private DetailImageAdapter imageAdapter;

    /**
     * 0:未上新   1:已上新
     */
    private int goodsStatus = -1;

    /**
     * Only the spu id travels with the intent; everything else is fetched by loadDetail.
     */
    public static void start(Context context, String spuId){
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("spu_id", spuId);
        context.startActivity(intent);

    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_goods_detail);
        // Registered here and unregistered in onDestroy, so onEventGoodsEdit fires only while this
        // activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void getIntentData() {
        spuId = getIntent().getStringExtra("spu_id");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (com.valnorix.higirl.widget.CirPageIndicator) findViewById(R.id.cirPageIndicator);

        // The adapter is attached empty, with a count of 0, and is filled after the detail
        // response arrives.
        imageAdapter = new DetailImageAdapter(this);
        viewPager.setAdapter(imageAdapter);
        pageIndicator.setViewPager(viewPager);


        brandNameView = (TextView) findViewById(R.id.tv_brand_name);
        spuNameView = (TextView) findViewById(R.id.tv_spu_name);
        priceView = (TextView) findViewById(R.id.tv_price);
        goodsNumView = (TextView) findViewById(R.id.tv_goods_num);
        goodsTimeView = (TextView) findViewById(R.id.tv_goods_time);
        goodsCategoryView = (TextView) findViewById(R.id.tv_goods_category);

        contentView = (TextView) findViewById(R.id.tv_content);
        shopNumView = (TextView) findViewById(R.id.tv_shop_num);

        tagsGroup = (DynamicTagsGroup) findViewById(R.id.layout_tags);



        // Runs last so that every view field bindDetail writes to is already set; it also reads
        // spuId, so getIntentData must have run before initViews.
        loadDetail();
    }

    private void loadDetail() {
        showDialog();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("spu_id", spuId));
        // The dialog is dismissed on both success and failure; a non-zero errorCode or missing
        // data leaves the views blank and goodsStatus at -1.
        RequestHelper.postWithLogin(this, params, "spu/SpuDetailBySpuId", new ApiCallback<GoodsDetailResponse>() {
            @Override
            public void onComplete(GoodsDetailResponse response) {
                GoodsDetailActivity.this.dismissDialog();
                if (response != null && response.errorCode == 0) {
                    GoodsDetailResponse.GoodsDetail data = response.data;
                    if (data != null) {
                        bindDetail(data);
                    }
                }
            }

            @Override
            public void onException(ApiException e) {
                GoodsDetailActivity.this.dismissDialog();
            }
        });

    }

    private void bindDetail(GoodsDetailResponse.GoodsDetail data) {
        // hasSpuRelation decides later what the create button does.
        goodsStatus = data.hasSpuRelation;
        brandNameView.setText(data.brandName);
        spuNameView.setText(data.spuName);

        // Each optional row is shown or hidden together with its divider line, depending on
        // whether its text is empty.
        if (!TextUtils.isEmpty(data.serialNumber)){
            goodsNumView.setText(data.serialNumber);
            findViewById(R.id.layout_goods_num).setVisibility(View.VISIBLE);
            findViewById(R.id.line_goods_num).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.layout_goods_num).setVisibility(View.GONE);
            findViewById(R.id.line_goods_num).setVisibility(View.GONE);
        }
        if (data.releaseTimeObject != null && !TextUtils.isEmpty(data.releaseTimeObject.text)){
            goodsTimeView.setText(data.releaseTimeObject.text);
            findViewById(R.id.layout_goods_time).setVisibility(View.VISIBLE);
            findViewById(R.id.line_goods_time).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.layout_goods_time).setVisibility(View.GONE);
            findViewById(R.id.line_goods_time).setVisibility(View.GONE);
        }
        if (data.releaseSeasonObject != null && !TextUtils.isEmpty(data.releaseSeasonObject.text)){
            goodsCategoryView.setText(data.releaseSeasonObject.text);
            findViewById(R.id.layout_goods_category).setVisibility(View.VISIBLE);
            findViewById(R.id.line_goods_category).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.layout_goods_category).setVisibility(View.GONE);
            findViewById(R.id.line_goods_category).setVisibility(View.GONE);
        }


        priceView.setText(data.spuPrice);
        // The seller count row appears only for a positive count.
        if (data.shopNum > 0){
            shopNumView.setText("在售商家  " + data.shopNum);
            shopNumView.setVisibility(View.VISIBLE);
        }else{
            shopNumView.setVisibility(View.GONE);
        }
        // 4dp in pixels, so each tag gets 8dp of horizontal and 4dp of vertical padding.
        int gapValue = DensityUtils.dip2px(this, 4.0F);
        // Old tags are removed first so that a second bind does not duplicate them.
        tagsGroup.removeAllViews();
        if (data.tags != null){
            // One wrap-content params object is shared by every tag view.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            for(GoodsDetailResponse.TagItem tagItem : data.tags){
                TextView tv = new TextView(this);
                tv.setText(tagItem.tagName);
                tv.setBackgroundResource(R.drawable.gray_stroke_corners);
                tv.setPadding(gapValue * 2, gapValue, gapValue * 2, gapValue);
                tv.setTextColor(getResources().getColor(R.color.common_999999));
                // TextView.setTextSize(float) takes scaled pixels, so this is 10sp.
                tv.setTextSize(10);

                tagsGroup.addView(tv, params);

            }
        }


        // Main picture first, then thumbnails; null entries and empty paths are skipped, so the
        // pager can end up empty.
        ArrayList<String> pics = new ArrayList<>();
        if (data.mainPic != null && !TextUtils.isEmpty(data.mainPic.higoPath)){
            pics.add(data.mainPic.higoPath);
        }

        if (data.thumbnail != null && data.thumbnail.size() > 0) {
            for (GoodsDetailResponse.PicInfo pic : data.thumbnail) {
                if (pic != null && !TextUtils.isEmpty(pic.higoPath)){
                    pics.add(pic.higoPath);
                }
            }
        }


        // The adapter keeps this list itself, and each page click passes that same list to the
        // picture browser.
        imageAdapter.setUrls(pics);
        imageAdapter.notifyDataSetChanged();
        // An empty description leaves contentView unchanged.
        if (!TextUtils.isEmpty(data.spuCategoryDesc)) {
            // 设置可点击标签
            if (data.spuCategoryDesc.contains("http://") || data.spuCategoryDesc.contains("https://")) {
                int startIndex;
                int endIndex;
                int startLinkIndex = data.spuCategoryDesc.indexOf("http://");
                if (startLinkIndex < 0) {
                    startLinkIndex = data.spuCategoryDesc.indexOf("https://");
                }
                startIndex = startLinkIndex;
                String linkContent = data.spuCategoryDesc.substring(startLinkIndex);
                // The link ends at the first space after it or at the end of the text; spaceIndex
                // is never 0 because linkContent begins with the scheme.
                int spaceIndex = linkContent.indexOf(" ");
                if (spaceIndex > 0) {
                    linkContent = linkContent.substring(0, spaceIndex);
                    endIndex = spaceIndex + startLinkIndex;
                } else {
                    endIndex = data.spuCategoryDesc.length();
                }

                String textStr1 = data.spuCategoryDesc.substring(0, startIndex);
                String contentStr = "<a href=\"" + linkContent + "\">" + linkContent + "</a>";

                String textStr = textStr1 + contentStr;
                if (endIndex < data.spuCategoryDesc.length()) {
                    textStr += data.spuCategoryDesc.substring(endIndex);
                }
                // The whole rebuilt string passes through Html.fromHtml, so the plain text around
                // the link is read as HTML too.
                CharSequence charSequence = linkify(textStr);

                contentView.setText(charSequence);
                // LinkMovementMethod is what makes the span respond to taps.
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                contentView.setText(data.spuCategoryDesc);
            }
        }
    }


    /**
     * Replaces the URLSpan with a clickable span over its range with the same flags; empty or
     * unset ranges are skipped. A click opens the span's URL in WebActivity.
     */
    private void applyLinkSpan(SpannableStringBuilder builder, Spanned text, final URLSpan urlSpan) {
        // The offsets come from the parsed text; the builder is a copy of it, so they match in
        // both.
        int start = text.getSpanStart(urlSpan);
        int end = text.getSpanEnd(urlSpan);
        int flags = text.getSpanFlags(urlSpan);

        if (start < 0 || end < 0 || start >= end) {
            return;
        }
        ClickableSpan fixedSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent webintent = new Intent(GoodsDetailActivity.this, WebActivity.class);
                Intent intent = WebIntents.createIntentWithModel(GoodsDetailActivity.this, urlSpan.getURL(), webintent);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // 去掉下划线
                ds.setColor(Color.RED);
            }
        };
        // Removing the URLSpan first means a tap reaches only the custom span.
        builder.removeSpan(urlSpan);
        builder.setSpan(fixedSpan, start, end, flags);

    }

    private CharSequence linkify(String text) {
        Spanned sequence = Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
        // The spans are collected before the loop, so replacing them while iterating leaves the
        // array intact.
        URLSpan[] urlSpans = builder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan urlSpan : urlSpans) {
            applyLinkSpan(builder, sequence, urlSpan);
        }
        return builder;
    }

    @Subscribe
    public void onEventGoodsEdit(ActivityArgs args){
        // Any other owner is ignored; after this event the create button reports the goods as
        // already listed.
        if (args.getOwner() == RefreshEvent.GOODS_LIST_UPDATE){
            goodsStatus = 1;
        }
    }



    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.tv_create_goods).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.tv_create_goods:  {
                // -1 means the detail request has not succeeded yet, so the user is told to try
                // again later.
                if (goodsStatus == -1) {
                    AppToast.showShortToast("网络不好请稍后再试");
                    return;
                }
                if (goodsStatus == 0) {
                    // Only status 0 opens the add screen for this spu; every other loaded value
                    // shows the already-listed toast.
                    ActivityGoodsAddNew.open(GoodsDetailActivity.this, spuId, 0, 2);
                } else {
                    AppToast.showShortToast("您已通过此标准商品上新过，不能重复上新！");
                }
                break;
            }
        }
    }


    private class DetailImageAdapter extends PagerAdapter {
        private ArrayList<String> imageUrls;

        /**
         * Pool of detached page views that instantiateItem reuses.
         */
        private List<ImageView> recycledViews = new ArrayList<>();

        /**
         * The context argument is not used; views are built with the activity itself.
         */
        public DetailImageAdapter(Context context){
        }

        public void setUrls(ArrayList<String> urls){
            imageUrls = urls;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView view = (ImageView) object;
            container.removeView(view);
            // Clears the image before pooling so a reused view does not show the old picture while
            // the new one loads.
            view.setImageBitmap(null);
            recycledViews.add(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView ivv = null;
            // Takes the oldest pooled view; pooled views were all created below, so they already
            // use FIT_CENTER.
            if (recycledViews.size() > 0) {
                ivv = recycledViews.remove(0);
            }else{
                ivv = new ImageView(GoodsDetailActivity.this);
                ivv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            final String urlStr = imageUrls.get(position);
            ImageWrapper.with(GoodsDetailActivity.this)
                    .load(urlStr)
                    .into(ivv);

            container.addView(ivv);
            // The listener is set on every instantiation so that a reused view opens the browser
            // at its current position.
            ivv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GoodsDetailActivity.this, BrowsePictureActivity.class);
                    intent.putExtra("EXTRA_POSITION", position);
                    // The browser receives the full URL list along with the tapped index.
                    intent.putExtra("arraylist", imageUrls);
                    intent.putExtra("EXTRA_SHOW_FROM", BrowsePictureActivity.ShowFrom.Default);
                    GoodsDetailActivity.this.startActivity(intent);
                }
            });
            return ivv;
        }

    }
}
