/*
 * Shows a paged waterfall grid of goods that match a search, and lets the user change its
 * conditions (product name, brand, category, price range, recommend flag, tag and sort order)
 * through drop-down panels. Two static starters put the initial conditions into the Intent, and
 * getIntentData reads them back into fields. initViews then sets up the grid and issues the first
 * load, while setListeners wires the tabs and the floating panel. A panel selection only writes
 * the shared condition fields and sets filterChanged; the floating panel's close listener reloads
 * from page 1 when that flag is set. loadGoods sends every non-empty condition, and its callback
 * replaces or appends items and then updates the empty view.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.model.GoodsListResponse;
import com.valnorix.higirl.ui.my_goods.views.BrandListView;
import com.valnorix.higirl.ui.my_goods.views.CategoryListView;
import com.valnorix.higirl.ui.my_goods.views.GoodsFilterPanel;
import com.valnorix.higirl.ui.my_goods.views.SearchResultSelecteView;
import com.valnorix.higirl.ui.my_goods.views.SortMenuView;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.refreshable.PullToRefreshBase.OnRefreshListener;
import com.valnorix.higirl.widget.refreshlistview.RefreshView;
import com.valnorix.higirl.widget.waterfallgoods.BaseWaterFallView;
import com.valnorix.higirl.widget.waterfallgoods.GoodsAdapter;
import com.valnorix.higirl.widget.waterfallgoods.GoodsConverter;
import com.valnorix.higirl.widget.waterfallgoods.HigoWaterFallView;
import com.valnorix.higirl.widget.waterfallgoods.WaterFallAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsSearchResultActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener {
    // views
    private SearchResultSelecteView floatView;
    private TextView nameText;
    private TextView sortView;
    private TextView brandView;
    private TextView typeView;
    private TextView filterView;

    private RefreshView refreshView;
    private HigoWaterFallView waterFallView;
    private WaterFallAdapter adapter;
    private View emptyView;

    // content
    private SortMenuView sortPopup;
    private BrandListView brandPopup;
    private CategoryListView typePopup;
    private GoodsFilterPanel filterPopup;

    // data
    private String spuName;
    /**
     * Always sent as the recommend parameter; it is 0 when the starting Intent had no such extra,
     * and the filter panel can overwrite it.
     */
    private int isRecommend;

    private String brandId;
    private String brandName;

    private String categoryId;
    private String categoryName;

    private String priceRangeStart;
    private String priceRangeEnd;

    private String hotwordId;
    private String hotwordName;

    /**
     * Sort key sent on every request; it starts as "1" and the sort panel replaces it with the id
     * the user picks.
     */
    private String orderBy = "1";
    /**
     * Number of the last page requested, starting at 1: a refresh resets it and a load-more raises
     * it, and a failed load-more lowers it again.
     */
    private int page;
    private int pageSize = 20;

    /**
     * Set by any panel selection and cleared by the close listener when it reloads, so several tab
     * changes within one panel session cause a single request.
     */
    private boolean filterChanged = false;

    /**
     * Starts the screen with a product name, recommend flag, brand and category; no hotword extras
     * are put, so no tag_id is sent on the first load.
     */
    public static void startWithSpu(Context context, String spuName, int isRecommend,
            String brandId, String brandName, String categoryId, String categoryName) {
        Intent intent = new Intent(context, GoodsSearchResultActivity.class);
        intent.putExtra("spu_name", spuName);
        intent.putExtra("is_recommend", isRecommend);
        intent.putExtra("brand_name", brandName);
        intent.putExtra("brand_id", brandId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        context.startActivity(intent);
    }

    /**
     * Starts the screen with a tag only; the other fields read back as null, and isRecommend as 0.
     */
    public static void startWithHotword(Context context, String hotwordId, String hotwordName) {
        Intent intent = new Intent(context, GoodsSearchResultActivity.class);
        intent.putExtra("hotword_id", hotwordId);
        intent.putExtra("hotword_name", hotwordName);
        context.startActivity(intent);
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_search_result);
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        spuName = intent.getStringExtra("spu_name");
        // Defaults to 0 when the extra is absent, for example when started by startWithHotword.
        isRecommend = intent.getIntExtra("is_recommend", 0);

        brandId = intent.getStringExtra("brand_id");
        brandName = intent.getStringExtra("brand_name");

        categoryName = intent.getStringExtra("category_name");
        categoryId = intent.getStringExtra("category_id");

        hotwordId = intent.getStringExtra("hotword_id");
        hotwordName = intent.getStringExtra("hotword_name");
    }

    @Override
    protected void initViews() {
        hideSoftInputOutsideEditText();

        emptyView = findViewById(R.id.layout_empoty);
        nameText = (TextView) findViewById(R.id.tv_name);
        sortView = (TextView) findViewById(R.id.tv_sort);
        brandView = (TextView) findViewById(R.id.tv_brand);
        typeView = (TextView) findViewById(R.id.tv_type);
        filterView = (TextView) findViewById(R.id.tv_filter);

        floatView = (SearchResultSelecteView) findViewById(R.id.layout_float_view);

        refreshView = (RefreshView) findViewById(R.id.refresh_view);
        waterFallView = (HigoWaterFallView) findViewById(R.id.recycleview);
        adapter = new GoodsAdapter(this);

        // A 10dp-high empty TextView added as the adapter's header leaves a gap above the first
        // row of goods.
        TextView view = new TextView(this);
        view.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(
                LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 10.0F)));
        adapter.addHeader(view);

        refreshView.setOnRefreshListener(this);
        waterFallView.setAdapter(adapter);
        refreshView.setSlidablyView(waterFallView);
        waterFallView.setCanShowEmptyTip(false);

        // Without a product name, for example after startWithHotword, the title shows a fixed
        // default text.
        if (!TextUtils.isEmpty(spuName)) {
            nameText.setText(spuName);
        } else {
            nameText.setText("搜商品");
        }

        // The brand and category tabs keep their layout text unless a name was passed in.
        if (!TextUtils.isEmpty(brandName)) {
            brandView.setText(brandName);
        }

        if (!TextUtils.isEmpty(categoryName)) {
            typeView.setText(categoryName);
        }

        // The first load is a refresh; because the adapter is still empty, it also shows the
        // loading dialog.
        loadGoods(true);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        sortView.setOnClickListener(this);
        brandView.setOnClickListener(this);
        typeView.setOnClickListener(this);
        filterView.setOnClickListener(this);
        findViewById(R.id.goto_addgood).setOnClickListener(this);

        // Runs whenever the floating panel closes: it reloads from page 1 only if a selection was
        // made, and always resets all four tabs to grey, undoing the black set by the show
        // methods.
        floatView.setCloseListener(new SearchResultSelecteView.CloseListener() {
            @Override
            public void onClose() {
                if (filterChanged) {
                    filterChanged = false;
                    loadGoods(true);
                }
                sortView.setTextColor(getResources().getColor(R.color.common_666666));
                brandView.setTextColor(getResources().getColor(R.color.common_666666));
                typeView.setTextColor(getResources().getColor(R.color.common_666666));
                filterView.setTextColor(getResources().getColor(R.color.common_666666));
            }
        });
        // Scrolling to the grid's end asks for the next page, which is appended rather than
        // replacing the current items.
        waterFallView.setWaterFallEventListener(new BaseWaterFallView.WaterFallEventListener() {
            @Override
            public void onLoadMore() {
                loadGoods(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadGoods(true);
    }

    /**
     * refresh=true requests page 1 and replaces the items; false requests page+1 and appends. For
     * example, after two pages page is 2, so a load-more asks for 3; if that fails, page drops
     * back to 2 and the next try asks for 3 again.
     */
    private void loadGoods(final boolean refresh) {
        // The blocking dialog appears only for a refresh into an empty grid; pull-to-refresh and
        // load-more rely on their own indicators.
        if (adapter.getDataCount() == 0 && refresh) {
            showDialog();
        }
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", "" + page));
        params.add(new BasicNameValuePair("size", "" + pageSize));
        // Empty or null conditions are left out of the request, so they don't narrow the search;
        // recommend and order_by are always included.
        if (!TextUtils.isEmpty(priceRangeStart)) {
            params.add(new BasicNameValuePair("spu_price_range_start", priceRangeStart));
        }
        if (!TextUtils.isEmpty(priceRangeEnd)) {
            params.add(new BasicNameValuePair("spu_price_range_end", priceRangeEnd));
        }
        if (!TextUtils.isEmpty(spuName)) {
            params.add(new BasicNameValuePair("spu_name", spuName));
        }

        params.add(new BasicNameValuePair("recommend", "" + isRecommend));
        params.add(new BasicNameValuePair("order_by", orderBy));

        if (!TextUtils.isEmpty(hotwordId)) {
            params.add(new BasicNameValuePair("tag_id", hotwordId));
        }
        if (!TextUtils.isEmpty(brandId)) {
            params.add(new BasicNameValuePair("brand_id", brandId));
        }
        if (!TextUtils.isEmpty(categoryId)) {
            params.add(new BasicNameValuePair("category_id", categoryId));
        }

        // Posts the conditions to the goods-list path with the login helper; success goes to
        // handleResponse, and failure to onException.
        RequestHelper.postWithLogin(
                this,
                params,
                "spu/SpuGetGoodsListByConditions",
                new ApiCallback<GoodsListResponse>() {
                    @Override
                    public void onComplete(GoodsListResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onException(ApiException exception) {
                        // Undoes the increment made for a failed load-more, so the same page is
                        // requested next time.
                        if (!refresh) {
                            page--;
                        }
                        GoodsSearchResultActivity.this.dismissDialog();
                        refreshView.onRefreshComplete();
                        waterFallView.refreshFooterState();
                        // The empty view appears only when no items are held, so a failed
                        // load-more keeps the goods already shown.
                        if (adapter.getDataCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    public void handleResponse(GoodsListResponse response) {
                        GoodsSearchResultActivity.this.dismissDialog();
                        // A response without goods leaves the adapter unchanged, but the
                        // indicators still stop below.
                        if (response != null && response.data != null
                                && response.data.goods != null) {
                            // The response's total is passed to the grid before the footer state
                            // is refreshed below.
                            waterFallView.setDataTotal(response.data.total);
                            // A refresh replaces the whole list with the converted goods, and a
                            // load-more appends them after the existing ones.
                            if (refresh) {
                                adapter.setItems(GoodsConverter.convert(response.data.goods));
                            } else {
                                adapter.addItems(GoodsConverter.convert(response.data.goods));
                            }
                        }
                        refreshView.onRefreshComplete();
                        waterFallView.refreshFooterState();
                        // Runs in both branches, and also when the response carried no goods, so
                        // the grid always redraws after a reply.
                        adapter.notifyDataSetChanged();
                        if (adapter.getDataCount() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // While the floating panel is open, any tap only closes it and so runs the close listener;
        // a second tab needs another tap.
        if (floatView.isExpanded()) {
            floatView.hide();
        } else {
            switch (v.getId()) {
                case R.id.tv_head_left:
                    finish();
                    break;
                case R.id.tv_sort:
                    showSortPopup();
                    break;
                case R.id.tv_brand:
                    showBrandPopup();
                    break;
                case R.id.tv_type:
                    showTypePopup();
                    break;
                case R.id.tv_filter:
                    showFilterPopup();
                    break;
                case R.id.goto_addgood:
                    ActivityGoodsAddNew.open(this, "", 0, 0);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, which can trigger a reload, and leaves the screen only
        // when no panel is open.
        if (floatView.isExpanded()) {
            floatView.hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The sort panel is built once, and its listener and initial selection are set only then;
     * every later show reuses it, calls release, puts its view into the floating panel and marks
     * the tab black until close.
     */
    private void showSortPopup() {
        if (sortPopup == null) {
            sortPopup = new SortMenuView(this);
            sortPopup.setSelectListener(new SearchResultSelecteView.SelectListener() {
                @Override
                public void onSelected(String id, String name) {
                    orderBy = id;
                    sortView.setText(name);

                    filterChanged = true;
                    floatView.hide();
                }
            });
            // The panel's selection is taken from orderBy only when the panel is created.
            sortPopup.setKeyword(orderBy);
        }
        sortView.setTextColor(getResources().getColor(R.color.black));
        sortPopup.release();
        floatView.setContent(sortPopup.getRootView());
        floatView.show();
    }

    private void showBrandPopup() {
        if (brandPopup == null) {
            brandPopup = new BrandListView(this);
            brandPopup.setSelectListener(new SearchResultSelecteView.SelectListener() {
                @Override
                public void onSelected(String id, String name) {
                    // An empty name resets the tab to the generic brand label while the chosen id,
                    // possibly empty, becomes brandId; an empty id drops brand_id from the next
                    // request.
                    brandId = id;
                    if (TextUtils.isEmpty(name)) {
                        brandView.setText(R.string.brand);
                    } else {
                        brandView.setText(name);
                    }

                    filterChanged = true;
                    floatView.hide();
                }
            });
            brandPopup.setKeyword(brandId);
        }
        brandView.setTextColor(getResources().getColor(R.color.black));
        brandPopup.restoreScrollPosition();
        floatView.setContent(brandPopup.getView());
        floatView.show();
    }

    private void showTypePopup() {
        if (typePopup == null) {
            typePopup = new CategoryListView(this);
            typePopup.setSelectListener(new SearchResultSelecteView.SelectListener() {
                @Override
                public void onSelected(String id, String name) {
                    // Same pattern as brand: an empty name restores the generic category label,
                    // and an empty id removes category_id from later requests.
                    categoryId = id;
                    if (TextUtils.isEmpty(name)) {
                        typeView.setText(R.string.goods_type);
                    } else {
                        typeView.setText(name);
                    }

                    filterChanged = true;
                    floatView.hide();
                }
            });
            typePopup.setKeyword(categoryId);
        }
        typeView.setTextColor(getResources().getColor(R.color.black));
        // Each show scrolls the category list to the current selection before the panel is
        // displayed.
        typePopup.scrollToSelected();
        floatView.setContent(typePopup.getRootView());
        floatView.show();
    }

    private void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new GoodsFilterPanel(this);
            filterPopup.setListener(new GoodsFilterPanel.GoodsFilterListener() {
                @Override
                public void onClick(int isRecommend, String priceStart, String priceEnd,
                        String hotId) {
                    // One confirmation overwrites the recommend flag, both price bounds and the
                    // tag id together; any of them that is empty is later omitted from the
                    // request, except recommend.
                    GoodsSearchResultActivity.this.isRecommend = isRecommend;
                    priceRangeStart = priceStart;
                    priceRangeEnd = priceEnd;
                    hotwordId = hotId;

                    filterChanged = true;
                    floatView.hide();
                }
            });
            // The panel's initial tags come from the recommend flag and the hotword name given at
            // start, and they are set only when the panel is first built.
            filterPopup.setSelectedTags(isRecommend, hotwordName);
        }
        filterView.setTextColor(getResources().getColor(R.color.black));
        filterPopup.onShow();
        floatView.setContent(filterPopup.getRootView());
        floatView.show();
    }
}
