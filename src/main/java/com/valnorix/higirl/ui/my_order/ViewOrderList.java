/*
 * Shows one paged order list that can be pulled to refresh and scrolled to load more, fetching
 * each page from the server. Pull-to-refresh and load-more both call loadData, which picks the
 * endpoint and query parameters from orderType and asks for pageNo. The response is merged into
 * the shared orders list, which the inner adapter reads directly to build one ViewOrderListItem
 * per order. The requesting flag allows only one request at a time, and pageNo moves back when a
 * request fails. After each answered request the empty view is shown or removed to match the list.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.background.model.OrderListNewModel;
import com.valnorix.higirl.ui.my_goods.BaseGoodsAdapter;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.EventBusHelper;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.widget.ViewEmpty;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的订单列表
 */
public class ViewOrderList extends ViewOrderListForRefresh implements RefreshListView.LoadListener
{
    private RefreshListView refreshListView;
    private Activity activity;
    private OrderListAdapter adapter;
    private ViewEmpty emptyView;

    /**
     * pageNo is 1-based. A refresh resets it to 1, and each load-more advances it before the
     * request is built. A failed request restores the page held before it.
     */
    private int pageNo = 1;
    /**
     * Sent as "size" with every request and passed to LoadMoreHelper to decide whether more pages
     * exist.
     */
    private int pageSize = 10;
    /**
     * Single backing list for the adapter; a refresh clears it, and load-more appends to it.
     */
    private List<OrderDataNewModel> orders = new ArrayList<OrderDataNewModel>();
    /**
     * Set once by loadFirstPage so a host can call it repeatedly without starting a second first
     * load.
     */
    private boolean loaded = false;
    /**
     * Picks the request: 3 uses the cancelled-orders path, 101 the chat path with account and shop
     * ids, and any other value is sent as "status".
     */
    private int orderType = 1;
    /**
     * True while a request is in flight; loadData ignores calls until the callback clears it.
     */
    private boolean requesting = false;
    /**
     * Only sent when orderType is 101; set through setFilter.
     */
    private String accountId;
    private String shopId;

    /**
     * Without an explicit type the list starts in chat mode (101).
     */
    public ViewOrderList(Context context)
    {
        super(context);

        initView(context, 101);
    }

    public ViewOrderList(Context context, int orderType)
    {
        super(context);

        initView(context, orderType);
    }

    public ViewOrderList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initView(context, 101);
    }

    public ViewOrderList(Context context, AttributeSet attrs, int orderType)
    {
        super(context, attrs);

        initView(context, orderType);
    }

    /**
     * The context must be an Activity because of the cast below, and the adapter and item views
     * use it too. Load-more starts disabled and is switched on only once a response reaches
     * LoadMoreHelper.
     */
    private void initView(Context context, int orderType)
    {
        this.orderType = orderType;

        activity = (Activity) context;

        LayoutInflater.from(context).inflate(R.layout.view_order_list, this);

        refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
        refreshListView.setCanRefresh(true);
        refreshListView.setCanLoadMore(false);
        refreshListView.setOnLoadListener(this);
        refreshListView.setOnRefreshListener(this);

        adapter = new OrderListAdapter(activity);
        refreshListView.setAdapter(adapter);
    }

    /**
     * 设置需要过滤的参数
     */
    public void setFilter(int orderType, String accountId, String shopId)
    {
        // Only stores the values; the next loadData call uses them, and nothing here reloads the
        // list.
        this.orderType = orderType;
        this.accountId = accountId;
        this.shopId = shopId;
    }

    @Override
    public void loadFirstPage()
    {
        // A repeat call after the first does nothing, even if that first request failed.
        if (!loaded)
        {
            loadData(true);

            loaded = true;
        }
    }

    @Override
    public void onRefresh()
    {
        loadData(true);

        // Posted as soon as the reload has been started, without waiting for its result.
        EventBusHelper.getInstance().postEvent(RefreshEvent.ORDER_LIST_UPDATE_STATUS_NUMBER);
    }

    @Override
    public void onLoadMore()
    {
        loadData(false);
    }

    private void loadData(final boolean refresh)
    {
        // Calls made while a request is running are dropped rather than queued, so a pull during a
        // load-more does nothing.
        if (requesting)
        {
            return;
        }

        requesting = true;

        // Kept so that a failed request can put pageNo back. Example: on page 2, load-more moves
        // pageNo to 3; if the request fails, pageNo returns to 2 and the next load-more asks for 3
        // again.
        final int previousPageNo = pageNo;

        if (refresh)
        {
            pageNo = 1;
        } else
        {
            pageNo++;
        }

        String path = ApiEndpoints.orderListPath;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("p", pageNo + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));

        // Only one branch runs. Cancelled orders need no status filter, and chat mode swaps the
        // path and adds account_id and shop_id. Every other type goes to the default list path
        // with "status" set to orderType.
        if (orderType == 3)
        {
            //3代表取消订单
            path = ApiEndpoints.cancelListPath;
        }
        else if(orderType == 101)
        {
            // 聊天列表
            params.add(new BasicNameValuePair("account_id", accountId));
            params.add(new BasicNameValuePair("shop_id", shopId));
            path = ApiEndpoints.orderListForImPath;
        }
        else
        {
            params.add(new BasicNameValuePair("status", orderType + ""));
        }

        RequestHelper.getWithLogin(activity, params, path, new ApiCallback<OrderListNewModel>()
        {
            @Override
            public void onComplete(OrderListNewModel result)
            {
                handleResult(result);
            }

            @Override
            public void onException(ApiException exception)
            {
                // Stops whichever indicator this request started: the header for a refresh, the
                // footer for load-more.
                if (refresh)
                {
                    refreshListView.onRefreshComplete();
                } else
                {
                    refreshListView.onLoadComplete();
                }
                AppToast.showError(exception, "获取数据失败");

                // Restores the page held before this request so the next load-more asks for the
                // right page again.
                pageNo = previousPageNo;

                requesting = false;
            }

            public void handleResult(OrderListNewModel result)
            {
                if (refresh)
                {
                    refreshListView.onRefreshComplete();
                } else
                {
                    refreshListView.onLoadComplete();
                }

                // Cleared before the result is processed, so a new refresh or load-more can start
                // even if processing below stops early.
                requesting = false;

                if(result != null)
                {
                    // A non-zero code shows the server's message and leaves the list as it was.
                    if (result.code != 0)
                    {
                        AppToast.showShortToast(result.message);
                    } else
                    {
                        if(result.data != null)
                        {
                            if (refresh)
                            {
                                // Only a refresh drops the old rows; load-more keeps them and
                                // appends the new page after them.
                                orders.clear();
                            }

                            orders.addAll(result.data.list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    if(result.data != null)
                    {
                        // Runs whenever data is present, even with a non-zero code. It passes
                        // total, pageSize and the current pageNo, and LoadMoreHelper decides from
                        // these whether load-more stays enabled.
                        LoadMoreHelper.updateCanLoadMore(result.data.total, pageSize, pageNo, refreshListView);//判断是否上拉加载更多
                    }
                }
                else
                {
                    AppToast.showShortToast("获取数据失败");
                    // A null result is treated like onException: a message is shown and the page
                    // held before this request is restored.
                    pageNo = previousPageNo;
                }

                // Runs for every answered request, success or not, but not from onException.
                updateEmptyView();
            }
        });
    }

    /**
     * 显示/隐藏空View
     */
    private void updateEmptyView()
    {
        // The empty view is built once, on the first empty result. It is added to the list's
        // parent so it sits beside the list, and setEmptyView lets the list switch between the
        // two. It starts as GONE because the list controls its visibility once it is registered.
        if (orders == null || orders.size() == 0)
        {
            // 显示空View

            if (emptyView == null)
            {
                emptyView = new ViewEmpty(activity);
                emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                emptyView.setVisibility(View.GONE);
                ((ViewGroup) refreshListView.getParent()).addView(emptyView);
            }

            emptyView.setMessage("没有找到相关的订单哦~");

            refreshListView.setEmptyView(emptyView);
        }
        else
        {
            // 隐藏空View
            refreshListView.setEmptyView(null);
        }
    }

    /**
     * Reads the outer orders list directly, so notifyDataSetChanged after any change to that list
     * is enough to redraw.
     */
    private class OrderListAdapter extends BaseGoodsAdapter<Object>
    {
        public OrderListAdapter(Activity activity)
        {
            super(activity);
        }

        @Override
        public int getCount()
        {
            return orders.size();
        }

        @Override
        public Object getItem(int position)
        {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids are not stable across a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final OrderDataNewModel order = orders.get(position);

            ViewOrderListItem view = null;

            // Reused rows are cast back to ViewOrderListItem, so every row this adapter returns
            // must be of that type.
            if (convertView == null)
            {
                view = new ViewOrderListItem(activity);
            } else
            {
                view = (ViewOrderListItem) convertView;
            }

            view.setData(order);

            // A fresh listener is set on every bind so a reused row opens the order now shown in
            // it, not the order it showed before.
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Orders without an id are ignored on click.
                    if (order == null || TextUtils.isEmpty(order.order_id))
                    {
                        return;
                    }

                    // The target screen depends on the list's orderType, not on the single order's
                    // status.
                    if (orderType == 3)
                    {
                        //3代表取消订单
                        ActivityUserCancelOrderInfo.start(activity, order.order_id);
                    }
                    else
                    {
                        OrderDetailActivity.start(activity, order.order_id);
                    }
                }
            });

            return view;
        }
    }
}
