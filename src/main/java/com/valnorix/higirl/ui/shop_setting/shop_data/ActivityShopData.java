/*
 * Shows shop statistics as four ViewPager pages, three ViewDataItem pages and one ShopExpressView
 * page, under a row of title tabs with a cursor underline that slides between them. onCreate reads
 * the start page and sets the layout, and the BaseActivity overrides getViews, initViews and
 * setListeners find the views, build the pages and wire the clicks. initViews measures the tab bar
 * to precompute a cursor offset and width per tab, opens the start page and then fetches the
 * config from bi_shop/get_config. A good reply renames the first three tabs, hands each of those
 * pages its config item and stores the URL opened by the right header image.
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.settings.ShopDataConfigModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.BaseViewPagerAdapter;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.web.WebIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品数据
 */
public class ActivityShopData extends BaseActivity implements View.OnClickListener {
    private TextView liuliangTab;
    private TextView xiaoshouTab;
    private TextView shouhouTab;
    private TextView logisticsTab;
    private LinearLayout titleSelectBar;
    private ViewPager viewPager;
    private BaseViewPagerAdapter pagerAdapter;
    private ImageView cursorView;

    private ArrayList<Float> tabTextWidths = new ArrayList<>();  //用来存储每个选项卡的文字的宽度
    private ArrayList<Integer> tabOffsets = new ArrayList<>();  //用来存储每个选项卡距离左边的距离
    private List<View> pageViews = new ArrayList<>();
    /**
     * Starts at 4, but initCursor replaces it with the tab bar's child count before it is used.
     */
    private int tabCount = 4;
    private int startPage = 0;
    private String shopDataUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(intent != null) {
            startPage = intent.getIntExtra("startPage", 0);
        }
        // The layout is set before super.onCreate is called, so the views already exist when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_shop_data);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        cursorView = (ImageView) findViewById(R.id.cursor);
        titleSelectBar = (LinearLayout) findViewById(R.id.title_select_bar);
        liuliangTab = (TextView) findViewById(R.id.title_liuliang);
        xiaoshouTab = (TextView) findViewById(R.id.title_xiaoshou);
        shouhouTab = (TextView) findViewById(R.id.title_shouhou);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        logisticsTab = (TextView)findViewById(R.id.title_logistics);
    }

    private void initCursor(){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(metric);
        int displayWidth = metric.widthPixels;
        int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED gives the bar's natural width without waiting for layout, and
        // margin is the space left on each side when the bar is centered on the screen.
        titleSelectBar.measure(w,h);
        int width = titleSelectBar.getMeasuredWidth();
        float margin = (displayWidth  - width)/2;
        tabCount = titleSelectBar.getChildCount();
        // Offset i centers the text in the i-th of tabCount equal slots, plus the left margin;
        // every entry uses the first tab's text width, and both width/tabCount and the margin use
        // integer division. Example: a 1080 px screen, an 800 px bar, 4 tabs and a 60 px text give
        // margin 140 and slot 200, so tab 1's offset is (200 - 60) / 2 + 200 + 140 = 410.
        for (int i = 0; i < tabCount; i++) {
            float textWidth = CommonUtils.measureTextWidth(liuliangTab);
            tabTextWidths.add(textWidth);
            int offSet = (int) ((width/tabCount-textWidth)/2.0f + width/tabCount*i + margin);
            tabOffsets.add(offSet);
        }

        // The cursor's layout width becomes the first text width, and a short fill-after
        // translation parks it under the first tab; from here on its on-screen position is held by
        // animations, which is why page changes animate from offset to offset.
        ViewGroup.LayoutParams params = cursorView.getLayoutParams();
        params.width = tabTextWidths.get(0).intValue();
        cursorView.setLayoutParams(params);
        Animation animation= new TranslateAnimation(0,tabOffsets.get(0),0,0);
        animation.setDuration(50);
        animation.setFillAfter(true);
        cursorView.startAnimation(animation);
    }

    @Override
    protected void initViews() {
        ViewDataItem cps_list = new ViewDataItem(this);
        pageViews.add(cps_list);
        ViewDataItem ctr_list = new ViewDataItem(this);
        pageViews.add(ctr_list);


        ViewDataItem xinyouqian_list = new ViewDataItem(this);
        pageViews.add(xinyouqian_list);

        pageViews.add(new ShopExpressView(this).getRootView());

        pagerAdapter = new BaseViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        initCursor();
        // initCursor has to run before showPage, since selecting a page reads tabOffsets and
        // tabTextWidths in the page listener.
        showPage(startPage);
        requestConfig();
    }

    /**
     * Applies at most the first three config items, one per tab title and page, so the fourth tab
     * keeps its layout title. Each page at those positions is cast to ViewDataParent; any
     * exception is printed and the remaining items and the URL are skipped. A null model, data or
     * list, or an empty list, changes nothing.
     */
    private void applyConfig(ShopDataConfigModel model) {
        try {
            if(model != null && model.data != null && model.data.list != null && model.data.list.size() > 0) {
                for(int i = 0; i< model.data.list.size() && i < 3; i++) {
                    ShopDataConfigModel.DataItem item = model.data.list.get(i);
                    ((TextView) titleSelectBar.getChildAt(i)).setText(item.name);
                    ((ViewDataParent) pageViews.get(i)).setConfigModel(item);
                }
                shopDataUrl = model.data.url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setListeners() {
        liuliangTab.setOnClickListener(this);
        shouhouTab.setOnClickListener(this);
        xiaoshouTab.setOnClickListener(this);
        logisticsTab.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.right_image).setOnClickListener(this);
    }

    /**
     * 监听页面切换将光标移动到对应的位置
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private Animation animation;
        private Animation animation2;
        private AnimationSet animationSet;
        private int currIndex = 0;

        public void onPageSelected(int arg0) {
            Log.v("peiyang","currIndex1 = "+currIndex);
            // Slides the cursor from the old tab's offset to the new one while scaling its width
            // from old text width / new text width back to 1, pivoting on its left edge. With all
            // widths equal the scale stays 1, so moving from page 0 to page 2 is a plain 200 ms
            // slide from offset 0 to offset 2, held there by fill-after.
            animation = new TranslateAnimation(
                    tabOffsets.get(currIndex), tabOffsets.get(arg0), 0, 0);
            animation2 = new ScaleAnimation(tabTextWidths.get(currIndex) / tabTextWidths.get(arg0), 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
            // The tab being left gets the header text color and the newly selected tab gets white,
            // so currIndex must be updated between the two calls.
            highlightTab(currIndex);
            currIndex = arg0;
            resetTabColor(currIndex);
            animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            animation.setFillBefore(true);
            animation.setFillAfter(true);
            animation2.setFillBefore(true);
            animation2.setFillAfter(true);
            animation.setDuration(200);
            animation2.setDuration(200);
            animationSet.addAnimation(animation2);
            animationSet.addAnimation(animation);
            cursorView.startAnimation(animationSet);
            Log.v("peiyang","currIndex2 = "+currIndex);

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.right_image:
                // Before the config arrives, or when it carries no URL, tapping the right image
                // does nothing; otherwise the URL opens in a web page with a fixed title.
                if(!TextUtils.isEmpty(shopDataUrl)) {
                    startActivity(WebIntents.createIntent(this, shopDataUrl, "新手引导", 2));
                }
                break;
            // Tab taps only change the pager's page; the cursor and colors then follow from the
            // page listener, the same path a swipe takes.
            case R.id.title_liuliang:
                showPage(0);
                break;
            case R.id.title_xiaoshou:
                showPage(1);
                break;
            case R.id.title_shouhou:
                showPage(2);
                break;
            case R.id.title_logistics:
                showPage(3);
                break;
        }
    }
    /**
     * Sets the title of the tab at the given position to the header text color.
     * @param position from 0 to 3
     */
    private void highlightTab(int position){
        switch (position) {
            case 0:
                liuliangTab.setTextColor(getResources()
                        .getColor(R.color.view_pager_header_text_color));
                break;
            case 1:
                xiaoshouTab.setTextColor(getResources()
                        .getColor(R.color.view_pager_header_text_color));
                break;
            case 2:
                shouhouTab.setTextColor(getResources()
                        .getColor(R.color.view_pager_header_text_color));
                break;
            case 3:
                logisticsTab.setTextColor(getResources()
                        .getColor(R.color.view_pager_header_text_color));
                break;
        }
    }

    /**
     * Sets the title of the tab at the given position to white.
     * @param position from 0 to 3
     */
    private void resetTabColor(int position){
        switch (position) {
            case 0:
                liuliangTab.setTextColor(getResources()
                        .getColor(R.color.white));
                break;
            case 1:
                xiaoshouTab.setTextColor(getResources()
                        .getColor(R.color.white));
                break;
            case 2:
                shouhouTab.setTextColor(getResources()
                        .getColor(R.color.white));
                break;
            case 3:
                logisticsTab.setTextColor(getResources()
                        .getColor(R.color.white));
                break;
        }
    }
    public void showPage(int position) {
        viewPager.setCurrentItem(position);
    }

    private void requestConfig() {
        // The request carries no parameters. A transport failure, an empty body, an unparsable
        // reply or a non-zero code each end in a short toast, using the server's message when one
        // is given; only code 0 reaches applyConfig.
        RequestHelper.get(this, new ArrayList(), "bi_shop/get_config", new ApiCallback<String>() {
            @Override
            public void onComplete(String t) {
                parseConfig(t);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showShortToast("通讯错误");
            }

            public void parseConfig(String json) {
                if(TextUtils.isEmpty(json)) {
                    AppToast.showShortToast("通讯错误");
                    return;
                }
                ShopDataConfigModel model = HiGirl.getInstance().getHelper()
                        .fromJson(json, ShopDataConfigModel.class);
                if(model != null) {
                    if(model.code == 0) {
                        applyConfig(model);
                    } else {
                        if (!TextUtils.isEmpty(model.message)) {
                            AppToast.showShortToast(model.message);
                        } else {
                            AppToast.showShortToast("通讯错误");
                        }
                    }
                } else {
                    AppToast.showShortToast("通讯错误");
                }
            }
        });
    }

}
