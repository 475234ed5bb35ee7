/*
 * Hosts a tabbed pager with three pages: recommendations, brands and categories. The header has a
 * back button and a search field that opens GoodsSearchActivity. RecommendView, BrandListView and
 * CategoryListView build the pages as plain views, which go into one BaseViewPagerAdapter whose
 * tab titles come from string resources in the same order. Picking a brand or a category opens
 * GoodsSearchResultActivity filtered by that choice.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.BaseViewPagerAdapter;
import com.valnorix.higirl.ui.my_goods.views.BrandListView;
import com.valnorix.higirl.ui.my_goods.views.CategoryListView;
import com.valnorix.higirl.ui.my_goods.views.RecommendView;
import com.valnorix.higirl.ui.my_goods.views.SearchResultSelecteView;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;
import com.valnorix.higirl.widget.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新推荐、品牌、类目
 */
public class GoodsRecommendActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip tabStrip;
    private MyViewPager viewPager;
    /**
     * Page roots in tab order; this list must stay aligned with the title list built in
     * setupPages.
     */
    private ArrayList<View> views = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsRecommendActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void initViews() {
        hideSoftInputOutsideEditText();
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.strip);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        setupPages();

        tabStrip.setShouldExpand(true);
    }

    private void setupPages() {
        // Titles are added in the same order as the pages below. Reordering one list without the
        // other would mislabel the tabs.
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.recommend));
        titleList.add(getString(R.string.brand));
        titleList.add(getString(R.string.goods_type));

        //推荐
        RecommendView recommendView = new RecommendView(GoodsRecommendActivity.this);
        View view = recommendView.getRootView();
        views.add(view);

        BrandListView brandListView = new BrandListView(this);
        // Set to single selection; every selection opens a result screen straight away.
        brandListView.setSingleSelect(true);
        brandListView.setSelectListener(new SearchResultSelecteView.SelectListener() {

            @Override
            public void onSelected(String id, String num) {
                // The brand's id and num go in as the fourth and fifth arguments, while the
                // keyword and category slots stay empty.
                GoodsSearchResultActivity.startWithSpu(GoodsRecommendActivity.this, "", 0, id, num, "", "");
            }
        });
        views.add(brandListView.getView());

        CategoryListView categoryListView = new CategoryListView(GoodsRecommendActivity.this);
        categoryListView.setSingleMode(true);
        categoryListView.setSelectListener(new SearchResultSelecteView.SelectListener() {
            @Override
            public void onSelected(String id, String name) {
                // The category's id and name fill the last two arguments, while the keyword and
                // brand slots stay empty.
                GoodsSearchResultActivity.startWithSpu(GoodsRecommendActivity.this, "", 0, "", "", id, name);
            }
        });
        views.add(categoryListView.getRootView());

        BaseViewPagerAdapter baseViewPagerAdapter = new BaseViewPagerAdapter(views);
        baseViewPagerAdapter.setTitles(titleList);
        viewPager.setAdapter(baseViewPagerAdapter);

        // The limit equals the page count, 3. With only three pages, no page is ever more than two
        // away, so none is destroyed and each list keeps its state across tab switches.
        viewPager.setOffscreenPageLimit(views.size());
        // Bound after the adapter is set, so the strip has pages and titles to show.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }
        });
        tabStrip.setTextSize(13);

    }


    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.tv_search_text).setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.tv_search_text:
                // The search field is only a tap target here; typing happens in
                // GoodsSearchActivity.
                GoodsSearchActivity.start(this);
                break;
        }
    }
}
