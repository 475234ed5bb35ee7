/*
 * Shows a pull-to-refresh list of the user's goods and fills it page by page from the server. The
 * constructor inflates the list and registers this object for refresh and load-more callbacks.
 * Those callbacks, loadIfNeeded and toggleSortType all lead into loadGoods, which builds the
 * request and, through its callback, replaces or extends goodsList. A subclass supplies the
 * adapter through setAdapter2, and must do so before any load completes, because both callback
 * paths call the adapter. The loading flag lets loadIfNeeded start only one load until
 * resetLoading clears it.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.GoodsListModel;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.GoodsCallback;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsListView2 implements View.OnClickListener, RefreshListView.LoadListener, RefreshListView.RefreshListener {

    private View rootView;
    private RefreshListView listView;

    private BaseAdapter adapter;
    private GoodsCallback listener;

    /**
     * Fixed at construction; the value 4 sends requests to the sold-out list path, and any other
     * value is sent as order_by.
     */
    private int orderBy;

    /**
     * Current page, counted from 1: a refresh resets it to 1 and each load-more adds one, so a
     * refresh followed by two load-mores requests page 3.
     */
    private int page = 1;
    private final int pageSize = 10;

    /**
     * Sent as the sort parameter; toggleSortType flips it between 0 and 1.
     */
    private int sortType = 0;

    protected ActivityGoodsList activity;
    protected List<GoodsInfoModel> goodsList = new ArrayList<GoodsInfoModel>();

    private boolean loading = false;


    public GoodsListView2(Context context, int orderBy, int type) {
        activity = (ActivityGoodsList) context;
        this.orderBy = orderBy;
        sortType = type;
        initView();
    }

    public View getRootView() {
        return rootView;
    }

    protected void initView() {
        // Inflated without a parent, so the caller must attach getRootView() to its own container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_refresh_listview, null);
        listView = (RefreshListView) rootView.findViewById(R.id.refreshListView);

        // Any touch on the list first closes the activity's function view; returning false lets
        // the list still handle scrolling and clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                activity.hideFunctionViewIfVisible();
                return false;
            }
        });

        listView.setCanRefresh(true);
        // Load-more stays off until a successful response shows that more pages exist.
        listView.setCanLoadMore(false);

        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }

    public void loadIfNeeded() {
        if (!loading) {
            loading = true;
            loadGoods(true);
        }
    }

    protected void setAdapter2(BaseAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(GoodsCallback listener) {
        this.listener = listener;
    }



    @Override
    public void onLoadMore() {
        loadGoods(false);
    }

    @Override
    public void onRefresh() {
        loadGoods(true);
    }

    /**
     * 切换排序
     *
     * @return 当前的排序
     */
    public int toggleSortType() {
        // Values other than 0 and 1 are left as they are, but the list is still reloaded from page
        // 1 with them.
        if (sortType == 0) {
            sortType = 1;
        } else if (sortType == 1) {
            sortType = 0;
        }
        loadGoods(true);
        return sortType;
    }

    public int getSortType() {
        return sortType;
    }

    private void loadGoods(final boolean isRefresh) {

        if (isRefresh) {
            page = 1;
        } else {
            page++;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sort", sortType + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));
        params.add(new BasicNameValuePair("p", page + ""));

        // The blocking dialog is shown only when the list's own refresh gesture isn't already in
        // progress.
        if (!listView.isRefreshing()) {
            activity.showDialog();
        }
        ApiCallback callback = new ApiCallback<GoodsListModel>() {
            @Override
            public void onComplete(GoodsListModel o) {
                onResult(o);
            }

            @Override
            public void onException(ApiException exception) {
                activity.dismissDialog();
                AppToast.showShortToast("获取数据失败");
                // A failure ends whichever indicator this request started and turns load-more off,
                // so paging stops until a refresh succeeds.
                if (isRefresh) {
                    listView.onRefreshComplete();
                    adapter.notifyDataSetInvalidated();
                } else {
                    listView.onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
                listView.setCanLoadMore(false);
                listView.setCanRefresh(true);
            }

            public void onResult(GoodsListModel response) {
                activity.dismissDialog();
                // The indicator is closed before the response is checked, so a null or incomplete
                // response still ends the spinner but leaves the list unchanged.
                if (isRefresh) {
                    listView.onRefreshComplete();
                    adapter.notifyDataSetInvalidated();
                } else {
                    listView.onLoadComplete();
                    adapter.notifyDataSetChanged();
                }
                if (response == null || response.data == null || response.data.lists == null) {

                } else if (response.code == 0) {
                    // A refresh replaces the list and a load-more appends to it, e.g. page 2 adds
                    // up to 10 more items after the first 10.
                    if (isRefresh) {
                        goodsList.clear();
                    }
                    goodsList.addAll(response.data.lists);

                    adapter.notifyDataSetChanged();

                    // LoadMoreHelper decides from the reported total, the page size and the
                    // current page whether another page remains.
                    boolean canLoadMore = LoadMoreHelper.updateCanLoadMore(response.data.total, pageSize, page, listView);
                    listView.setCanLoadMore(canLoadMore);
                } else {
                    AppToast.showShortToast(activity.getText(R.string.serverbusy));
                }
            }
        };

        String path;
        // The sold-out path gets only sort, size and p, while the general list path also gets
        // order_by.
        if (orderBy == 4) {
            path = "goods/get_soldoutlist";
        } else {
            path = "goods/get_list";
            params.add(new BasicNameValuePair("order_by", orderBy + ""));
            params.add(new BasicNameValuePair("size", pageSize + ""));
            params.add(new BasicNameValuePair("p", page + ""));
        }
        RequestHelper.getWithLogin(activity, params, path, callback);
    }

    public void resetLoading() {
        loading = false;
    }
}
