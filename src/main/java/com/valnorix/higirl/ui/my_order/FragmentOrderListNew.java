/*
 * Shows orders as seven swipeable status pages under a tab strip, plus a search mode that swaps
 * the pager for a single list of matching orders. setupViews builds the pages and wires the pager,
 * strip, search box and delete button, then opens on the second page and fetches the status
 * counts. The counts are fetched again whenever an EventBus ActivityArgs event with the
 * status-number owner arrives. A search fills the shared orderList, which OrderListAdapter reads
 * directly, and updateEmptyView decides on the placeholder. The delete button returns to the
 * pager, and onActivityResult refreshes the pages whose status a finished screen reports as
 * changed.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.background.model.OrderListNewModel;
import com.valnorix.higirl.ui.main.ActivityArgs;
import com.valnorix.higirl.ui.main.BaseFragment;
import com.valnorix.higirl.ui.main.BaseViewPagerAdapter;
import com.valnorix.higirl.ui.my_goods.BaseGoodsAdapter;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.api.OrderStatusApi;
import com.valnorix.higirl.ui.my_order.model.OrderStatusNumberResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.utils.ToastUtils;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;
import com.valnorix.higirl.widget.ViewEmpty;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;
import com.valnorix.higirl.widget.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentOrderListNew extends BaseFragment implements View.OnClickListener {

    private int currentPage = 0;
    /**
     * Pages of the pager in tab order. The page-change listener and onActivityResult cast entries
     * by index, so setupViews fixes what each index means.
     */
    private ArrayList<View> orderViews = new ArrayList<View>();
    private OrderListAdapter orderAdapter;
    /**
     * Sent with each search. pageNo stays 1 in this class, so every search asks for page 1 with
     * size 10.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Results of the latest search. Each successful response replaces it whole, and
     * OrderListAdapter reads it with no copy of its own.
     */
    private ArrayList<OrderDataNewModel> orderList = new ArrayList();
    private MyViewPager viewPager;
    private View btnDelete;
    private EditText searchView;

    private RefreshListView refreshListView;
    /**
     * Created on the first empty result and reused after that. It is null until then, which
     * resetSearch checks.
     */
    private ViewEmpty emptyView;
    private PagerSlidingTabStrip tabStrip;

    public FragmentOrderListNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_order_list, container,
                false);
        viewPager = (MyViewPager) view.findViewById(R.id.viewPager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_stickynavlayout_indicator);
        btnDelete = view.findViewById(R.id.btn_delete);
        searchView = (EditText) view.findViewById(R.id.searchView);
        refreshListView = (RefreshListView) view.findViewById(R.id.refreshListView);
        // setupViews must run after every findViewById above, because it wires all of these
        // fields. initTabStrip then styles the strip that setupViews connected.
        setupViews(view);
        initTabStrip();
        // Paired with the unregister in onDestroyView so order-count refresh events stop reaching
        // this fragment once its view is gone, and a view created again registers once more.
        EventBus.getDefault().register(this);
        return view;
    }

    private void setupViews(View view) {
        List<String> tabs = new ArrayList<>();
        tabs.add(getString(R.string.no_pay));
        tabs.add(getString(R.string.have_pay));
        tabs.add(getString(R.string.have_ship));
        tabs.add(getString(R.string.have_cancel));
        tabs.add(getString(R.string.have_got));
        tabs.add(getString(R.string.have_close));
        tabs.add(getString(R.string.have_shut_down));
        // Page order here must match the title order above, and onActivityResult picks pages by
        // index from this list. A view created again starts from an empty list.
        orderViews.clear();
        // Each page gets a status type code. Types 1, 2, 5, 3, 6, 20 and 21 land at indexes 0 to 6
        // in that order, and onActivityResult relies on this mapping.
        orderViews.add(new ViewOrderList(getActivity(), 1));
        orderViews.add(new ViewOrderList(getActivity(), 2));
        orderViews.add(new ViewOrderList(getActivity(), 5));
        orderViews.add(new ViewOrderList(getActivity(), 3));
        orderViews.add(new ViewOrderList(getActivity(), 6));
        orderViews.add(new ViewOrderList(getActivity(), 20));
        orderViews.add(new ViewOrderList(getActivity(), 21));

        BaseViewPagerAdapter pagerAdapter = new BaseViewPagerAdapter(
                orderViews);
        pagerAdapter.setTitles(tabs);
        viewPager.setAdapter(pagerAdapter);
        // With seven pages, a limit of seven keeps every page alive off screen, so a page keeps
        // its loaded list while other tabs are shown.
        viewPager.setOffscreenPageLimit(orderViews.size());
        tabStrip.setViewPager(viewPager);
        tabStrip
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        ((ViewOrderListForRefresh) orderViews.get(position)).loadFirstPage();
                    }
                });
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning false for any other action leaves
                // it to default handling. The typed text is sent as it is, even when empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String orderId = v.getText().toString();
                    searchOrders(orderId);
                    // Enters search mode by hiding the pager and tabs and showing the single
                    // result list. resetSearch reverses these three visibility changes.
                    viewPager.setVisibility(View.GONE);
                    refreshListView.setVisibility(View.VISIBLE);
                    tabStrip.setVisibility(View.GONE);
                    CommonUtils.hideKeyboard(getActivity(), searchView);
                    return true;
                }
                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the button's space, so the search row does not
                // shift as text comes and goes.
                if (TextUtils.isEmpty(s.toString())) {
                    btnDelete.setVisibility(View.INVISIBLE);
                } else {
                    btnDelete.setVisibility(View.VISIBLE);
                }
            }
        });

        orderAdapter = new OrderListAdapter(getActivity());
        refreshListView.setAdapter(orderAdapter);

        btnDelete.setOnClickListener(this);
        // Index 1 is the second page, built with type 2. This call and loadOrderStatusNum run once
        // each time the view is created.
        setCurrentTab(1);
        loadOrderStatusNum();
    }

    @Subscribe
    public void updateOrderStatusNum(ActivityArgs args) {
        // ActivityArgs events with any other owner are ignored here.
        if (args.getOwner() == RefreshEvent.ORDER_LIST_UPDATE_STATUS_NUMBER) {
            loadOrderStatusNum();
        }
    }

    private void loadOrderStatusNum() {
        OrderStatusApi.fetchStatusCounts(getActivity(), new ApiCallback<OrderStatusNumberResponse>() {

            @Override
            public void onException(ApiException e) {
            }

            @Override
            public void onComplete(OrderStatusNumberResponse obj) {
                handleStatusNumber(obj);
            }

            public void handleStatusNumber(OrderStatusNumberResponse jr) {
                // A null response is dropped silently. An unsuccessful one shows its message and
                // leaves the counts unchanged.
                if (jr != null) {
                    if (jr.isSuccess()) {
                        // The array has seven entries. Only the second and fourth come from the
                        // response, and the rest are the literal "0".
                        tabStrip.a(new String[]{
                                "0",
                                jr.getTodoCountText(),
                                "0",
                                jr.getCancelCountText(),
                                "0",
                                "0",
                                "0"
                        });
                    } else {
                        ToastUtils.showToast(jr.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void searchOrders(String orderId) {
        // The numbers become strings by concatenation, so the request carries p=1, size=10 and
        // search_key exactly as typed.
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("p", pageNo + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));
        params.add(new BasicNameValuePair("search_key", orderId));
        RequestHelper.requestWithParams(getActivity(), params, ApiEndpoints.ORDER_SEARCH, new ApiCallback<String>() {

            @Override
            public void onException(ApiException e) {
                // Stops the refresh indicator on failure as well, so it does not keep spinning
                // after an error.
                refreshListView.onRefreshComplete();
                AppToast.showError(e, "获取数据失败");
            }

            @Override
            public void onComplete(String obj) {
                handleOrderListResponse(obj);
            }

            public void handleOrderListResponse(String response) {
                // Runs first so the indicator stops whatever the response holds.
                refreshListView.onRefreshComplete();
                OrderListNewModel model = HiGirl.getInstance().getHelper().fromJson(response, OrderListNewModel.class);
                // Only a parsed response with code 0 and a non-null list replaces the results. An
                // empty list still counts and leads to the empty placeholder.
                if (model != null && model.code == 0 && model.data != null && model.data.list != null) {
                    orderList.clear();
                    orderList.addAll(model.data.list);
                    // Decides the placeholder from the new orderList before the adapter is told
                    // the data changed.
                    updateEmptyView();
                    orderAdapter.notifyDataSetChanged();
                    LoadMoreHelper.updateCanLoadMore(model.data.total, pageSize, pageNo, refreshListView);
                } else if (model != null) {
                    AppToast.showShortToast(model.message);
                }
            }
        });
    }

    private void updateEmptyView() {
        if (orderList == null || orderList.size() == 0) {
            // The placeholder is built once, sized to fill, and added to the list's parent next to
            // the list. Later empty searches reuse it with the same message.
            if (emptyView == null) {
                emptyView = new ViewEmpty(getActivity());
                emptyView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
                // Starts hidden. It is handed to the list through setEmptyView below rather than
                // shown here.
                emptyView.setVisibility(View.GONE);
                ((ViewGroup) refreshListView.getParent())
                        .addView(emptyView);
            }
            emptyView.setMessage("没有找到相关的订单哦~");
            refreshListView.setEmptyView(emptyView);
        } else {
            // When there are results, the list is detached from the placeholder.
            refreshListView.setEmptyView(null);
        }
    }

    public void setCurrentTab(int position) {
        // position is a page index from 0 to 6, not a status type code. The switch is animated.
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                resetSearch();
                break;
        }
    }

    private void resetSearch() {
        // Hides the placeholder only if it is showing, so the pager view does not carry it over.
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        viewPager.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        tabStrip.setVisibility(View.VISIBLE);
        // Clearing the text also hides the delete button through the TextWatcher set up in
        // setupViews.
        searchView.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result that carries data for request code 10003, the same code
        // ViewExpressInfo uses to open ActivityUpdateExpress.
        if (data == null || requestCode != 10003 || resultCode != Activity.RESULT_OK) {
            return;
        }
        // order_type is a status type code. The default of 0, used when the extra is missing,
        // matches no case.
        int type = data.getIntExtra("order_type", 0);
        boolean needUpdateToNext = data.getBooleanExtra("update_to_next_page", false);
        // Each case refreshes the page of its type (see setupViews) and, when update_to_next_page
        // is set, the page of the status the order moves on to. Any other type does nothing.
        switch (type) {
            // For example, type 1 with update_to_next_page true refreshes page 0 and then page 1.
            // Without the flag, only page 0 is refreshed.
            case 1:
                ViewOrderListForRefresh view3 = (ViewOrderListForRefresh) orderViews.get(0);
                view3.onRefresh();
                if (needUpdateToNext) {
                    ViewOrderListForRefresh view2 = (ViewOrderListForRefresh) orderViews.get(1);
                    view2.onRefresh();
                }
                break;
            case 2:
                ViewOrderListForRefresh view2 = (ViewOrderListForRefresh) orderViews.get(1);
                view2.onRefresh();
                if (needUpdateToNext) {
                    ViewOrderListForRefresh view_next = (ViewOrderListForRefresh) orderViews.get(2);
                    view_next.onRefresh();
                }
                break;
            // Type 5 is page 2. Its follow-on page is page 4 (type 6), so page 3 is skipped.
            case 5:
                ViewOrderListForRefresh view_ship = (ViewOrderListForRefresh) orderViews.get(2);
                view_ship.onRefresh();
                if (needUpdateToNext) {
                    ViewOrderListForRefresh view_cancel = (ViewOrderListForRefresh) orderViews.get(4);
                    view_cancel.onRefresh();
                }
                break;
            // Types 3 and 21 refresh only their own page. update_to_next_page is not read for
            // them.
            case 3:
                ViewOrderListForRefresh view_apply = (ViewOrderListForRefresh) orderViews.get(3);
                view_apply.onRefresh();
                break;
            case 6:
                ViewOrderListForRefresh view_haven = (ViewOrderListForRefresh) orderViews.get(4);
                view_haven.onRefresh();
                if (needUpdateToNext) {
                    ViewOrderListForRefresh view_close = (ViewOrderListForRefresh) orderViews.get(5);
                    view_close.onRefresh();
                }
                break;
            case 20:
                ViewOrderListForRefresh view_got = (ViewOrderListForRefresh) orderViews.get(5);
                view_got.onRefresh();
                if (needUpdateToNext) {
                    ViewOrderListForRefresh v_close = (ViewOrderListForRefresh) orderViews.get(6);
                    v_close.onRefresh();
                }
                break;
            case 21:
                ViewOrderListForRefresh view_close = (ViewOrderListForRefresh) orderViews.get(6);
                view_close.onRefresh();
                break;
        }
    }

    /**
     * Reads the fragment's orderList directly, so its count and items follow that list at once.
     * Items are typed Object to fit BaseGoodsAdapter<Object>.
     */
    private class OrderListAdapter extends BaseGoodsAdapter<Object> {
        public OrderListAdapter(Activity context) {
            super(context);
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final OrderDataNewModel order = orderList.get(position);
            View rowView = convertView;
            ViewOrderListItem itemView = null;
            // A recycled row is reused and only rebound. Any convertView is cast to
            // ViewOrderListItem, the only row type this adapter creates.
            if (rowView == null) {
                itemView = new ViewOrderListItem(FragmentOrderListNew.this.getActivity());
            } else {
                itemView = (ViewOrderListItem) rowView;
            }
            itemView.setData(order);
            // The listener is replaced on every bind, so a recycled row opens the order it now
            // shows. An order with an empty id opens nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (order != null && !TextUtils.isEmpty(order.order_id)) {
                        OrderDetailActivity.start(FragmentOrderListNew.this.getActivity(), order.order_id);
                    }
                }
            });
            return itemView;
        }
    }

    private void initTabStrip() {
        tabStrip.setIndicatorColor(getResources().getColor(R.color.common_red));
        // 0 is fully transparent in ARGB, which hides the dividers between tabs.
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineColorResource(R.color.line_color);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.common_white));
        // COMPLEX_UNIT_PX returns the value unchanged, so the underline is exactly 1 pixel high.
        tabStrip.setUnderlineHeight(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 1, getResources().getDisplayMetrics()));
        // 2 dp is scaled by screen density and truncated to int. For example, 2 × 3.0 gives 6
        // pixels on a density-3 screen.
        tabStrip.setIndicatorHeight(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        tabStrip.setTextColor(getResources().getColor(R.color.second_tab_text_color));
        tabStrip.setTextSize(13);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.common_red));
    }
}
