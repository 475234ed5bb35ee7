/*
 * Runs the goods search layer over views that already exist in the activity's layout. Tapping the
 * placeholder hides the title tabs and pager and shows the input box. The keyboard's search action
 * stores the trimmed text in keyword and calls searchGoods. searchGoods sends keyword, count and
 * page to goods/search, parses the JSON reply and fills goodsList, which the inner
 * SearchResultAdapter reads directly. Pull-to-refresh, load-more and refresh() rerun searchGoods
 * with the stored keyword, and cancelling restores the tabs and pager.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.GoodsListModel;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.BaseGoodsAdapter;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;
import com.valnorix.higirl.widget.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品搜索层
 */
public class GoodsSearchView implements View.OnClickListener {

    /*搜索框*/
    private EditText searchEdit;

    /*点击搜索的视图*/
    private View searchClickView;
    /*搜索框布局*/
    private LinearLayout searchInputLayout;

    /*搜索标题分类布局*/
    private FrameLayout titleTabsLayout;
    /*页面主体*/
    private MyViewPager viewPager;

    /*取消搜索按钮*/
    private TextView cancelButton;
    /*删除搜索信息按钮*/
    private View deleteButton;

    /**
     * Must be the activity whose layout holds every id looked up in initViews, since each view is
     * found through it.
     */
    private ActivityGoodsList activity;

    //搜索结果列表
    private RefreshListView resultList;
    private SearchResultAdapter resultAdapter;

    /**
     * Last submitted search text; it is set only by the keyboard search action and is reused by
     * refresh and load-more.
     */
    private String keyword;

    /**
     * Shared with SearchResultAdapter, which reads it on every getCount and getView call.
     */
    private List<GoodsInfoModel> goodsList;
    private final int pageSize = 10;
    /**
     * Starts at 0, but a search started by refresh sets it to 1; each load-more then adds one.
     */
    private int page = 0;

    public GoodsSearchView(ActivityGoodsList activity) {
        this.activity = activity;
        goodsList = new ArrayList<GoodsInfoModel>();
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        // The results list is wired up here but stays hidden until a search succeeds.
        resultList = (RefreshListView) activity.findViewById(R.id.searchResultList);
        resultAdapter = new SearchResultAdapter(activity);
        resultList.setAdapter(resultAdapter);

        resultList.setCanRefresh(true);
        resultList.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                searchGoods(true);
            }
        });

        // Load-more is off until a successful response shows more pages, and any failure turns it
        // off again.
        resultList.setCanLoadMore(false);
        resultList.setOnLoadListener(new RefreshListView.LoadListener() {
            @Override
            public void onLoadMore() {
                searchGoods(false);
            }
        });

        searchClickView = activity.findViewById(R.id.searchLLForClick);

        searchInputLayout = (LinearLayout) activity.findViewById(R.id.searchLLForInput);
        titleTabsLayout = (FrameLayout) activity.findViewById(R.id.titleTabsFL);
        viewPager = (MyViewPager) activity.findViewById(R.id.viewPager);

        // 搜索框
        searchEdit = (EditText) activity.findViewById(R.id.searchView);
        cancelButton = (TextView) activity.findViewById(R.id.bnCancel);
        deleteButton = activity.findViewById(R.id.btn_delete);

        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions return false and fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyword = searchEdit.getText().toString().trim();
                    // Blank or whitespace-only input shows a hint instead of sending a request;
                    // the keyboard is hidden in both cases.
                    if (TextUtils.isEmpty(keyword)) {
                        AppToast.makeToastFromResource(activity, R.string.null_search, 0).show();
                    } else {
                        searchGoods(true);
                    }
                    CommonUtils.hideKeyboard(activity, searchEdit);
                    return true;
                }
                return false;
            }
        });
    }

    private void bindClickListeners() {
        searchClickView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * 显示搜索框
     * 隐藏其他元素
     */
    private void showSearchInput() {
        searchClickView.setVisibility(View.GONE);
        titleTabsLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);

        searchInputLayout.setVisibility(View.VISIBLE);

        CommonUtils.showKeyboard(activity, searchEdit);
        searchEdit.requestFocus();
    }

    /**
     * 隐藏搜索框
     * 显示其他元素
     */
    public void hideSearchInput() {
        searchInputLayout.setVisibility(View.GONE);
        searchClickView.setVisibility(View.VISIBLE);
        titleTabsLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * 返回搜索框的可见性
     */
    public int getSearchInputVisibility() {
        return searchInputLayout.getVisibility();
    }

    @Override
    public void onClick(View v) {
        // When the activity reports that it has just closed its function view, the click does
        // nothing else.
        if (activity.hideFunctionViewIfVisible()) {
            return;
        }
        switch (v.getId()) {
            // The placeholder isn't a real input; it toggles the keyboard and swaps in the search
            // input layout.
            case R.id.searchLLForClick: // "搜索"假按钮
                CommonUtils.toggleKeyboard(activity);
                showSearchInput();
                break;
            case R.id.bnCancel: // 取消搜索
                CommonUtils.hideKeyboard(activity, cancelButton);
                hideSearchInput();
                break;
            // Only the text box and the visibility of the results change here; keyword and
            // goodsList are left as they are.
            case R.id.btn_delete: //删除搜索信息
                searchEdit.setText("");
                resultList.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void searchGoods(final boolean isRefresh) {
        // Without a keyword no request is made, but the pull-refresh indicator is still closed so
        // the gesture ends.
        if (TextUtils.isEmpty(keyword)) {
            resultList.onRefreshComplete();
            return;
        }

        // Page 1 on refresh; a load-more goes from page n to n+1, e.g. to page 2 after the first
        // search.
        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The blocking dialog appears only when the list's own refresh indicator isn't already
        // showing.
        if (!resultList.isRefreshing()) {
            activity.showDialog();
        }
        params.add(new BasicNameValuePair("keyword", keyword)); //搜索的内容
        params.add(new BasicNameValuePair("count", pageSize + ""));
        params.add(new BasicNameValuePair("page", page + ""));

        // The reply arrives as a raw string and is parsed in handleResult rather than by the
        // request layer.
        RequestHelper.getWithLogin(activity, params, "goods/search", new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResult(o);
            }

            @Override
            public void onException(ApiException e) {
                activity.dismissDialog();
                // A failure shows the exception's own message, ends the active indicator and turns
                // load-more off.
                AppToast.showShortToast(e.getMessage());
                if (isRefresh) {
                    resultList.onRefreshComplete();
                    resultAdapter.notifyDataSetInvalidated();
                } else {
                    resultList.onLoadComplete();
                    resultAdapter.notifyDataSetChanged();
                }
                resultList.setCanLoadMore(false);
                resultList.setCanRefresh(true);
            }

            public void handleResult(String result) {
                activity.dismissDialog();
                // Indicators are closed first so that every outcome below, including an empty
                // body, ends the spinner.
                if (isRefresh) {
                    resultList.onRefreshComplete();
                    resultAdapter.notifyDataSetInvalidated();
                } else {
                    resultList.onLoadComplete();
                    resultAdapter.notifyDataSetChanged();
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                // Parsed with the app-wide JSON helper; a null result or a missing data list
                // leaves goodsList unchanged.
                GoodsListModel response = HiGirl.getInstance().getHelper().fromJson(result, GoodsListModel.class);
                if (response == null || response.data == null || response.data.lists == null) {

                } else if (response.code == 0) {
                    if (isRefresh) {
                        goodsList.clear();
                    }
                    // An empty page still counts as success: the not-found hint is shown and the
                    // list is still made visible.
                    if (response.data.lists.size() == 0) {
                        AppToast.showShortToast("没有找到您搜索的商品");
                    }
                    goodsList.addAll(response.data.lists);

                    resultAdapter.notifyDataSetChanged();

                    // LoadMoreHelper uses the total, the page size and the page to decide whether
                    // to offer another page.
                    boolean canLoadMore = LoadMoreHelper.updateCanLoadMore(response.data.total, pageSize, page, resultList);
                    resultList.setVisibility(View.VISIBLE);
                    resultList.setCanLoadMore(canLoadMore);
                } else {
                    AppToast.showShortToast(activity.getText(R.string.serverbusy));
                }
            }
        });
    }

    /**
     * Draws rows from the outer goodsList rather than from its own copy, so after the list changes
     * only a notify call is needed.
     */
    private class SearchResultAdapter extends BaseGoodsAdapter {

        public SearchResultAdapter(ActivityGoodsList activity) {
            super(activity);
        }

        @Override
        public int getCount() {
            return goodsList == null ? 0 : goodsList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Positions past the end return the given view untouched instead of throwing.
                if (goodsList != null && position < goodsList.size()) {
                    final GoodsInfoModel goods = goodsList.get(position);
                    if (convertView == null) {
                        // Child views are looked up again on every bind, since no holder is stored
                        // on the row.
                        convertView = LayoutInflater.from(this.activity).inflate(R.layout.goods_list_item_time, null);
                    }
                    ImageView goodsImage = (ImageView) convertView.findViewById(R.id.image);
                    TextView tvBrandName = (TextView) convertView.findViewById(R.id.tv_brand_name);
                    TextView tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
                    TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    final ImageView actionButton = (ImageView) convertView.findViewById(R.id.action_btn);

                    HiGirl.getInstance().getImageWrapper().displayImage(goods.main_image.image_thumbnail, goodsImage);

                    if (!TextUtils.isEmpty(goods.brand_name)) {
                        tvBrandName.setText(goods.brand_name);
                        tvBrandName.setVisibility(View.VISIBLE);
                    } else {
                        tvBrandName.setVisibility(View.GONE);
                    }

                    tvGoodsName.setText(goods.goods_name);

                    // Price falls back in order: the first SKU's final price, then the display
                    // price, then "¥ 0"; e.g. no SKUs and a display price of "120" gives "¥ 120".
                    if (goods != null && goods.goods_sku != null && goods.goods_sku.size() != 0
                            && !TextUtils.isEmpty(goods.goods_sku.get(0).sku_final_price_cny)) {
                        tvPrice.setText("¥ " + goods.goods_sku.get(0).sku_final_price_cny);
                    } else if (!TextUtils.isEmpty(goods.goods_display_final_price_cny)) {
                        tvPrice.setText("¥ " + goods.goods_display_final_price_cny);
                    } else {
                        tvPrice.setText("¥ 0");
                    }

                    // The action button opens the activity's function view only for goods with a
                    // status; otherwise its listener is cleared so a recycled row can't act on an
                    // earlier item.
                    if (!TextUtils.isEmpty(goods.goods_status)) {
                        actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GoodsSearchView.this.activity.showFunctionView(goods, actionButton, 5);
                            }
                        });
                    } else {
                        actionButton.setOnClickListener(null);
                        actionButton.setClickable(false);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status "-3" opens the detail screen with type 4; any other status,
                            // or none, uses type 1.
                            int type = 1;
                            if (!TextUtils.isEmpty(goods.goods_status) && "-3".equals(goods.goods_status)) {
                                type = 4;
                            }
                            ActivityGoodsItemInfo.start(activity, type, goods.goods_id);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while binding is printed, and the view is still returned so the
                // list keeps drawing.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Reruns the current keyword from page 1; with no keyword it only ends the refresh indicator.
     */
    public void refresh() {
        searchGoods(true);
    }
}
