/*
 * Shows a paged list of income records in a pull-to-refresh list: each page of 20 is requested
 * from the income detail endpoint, merged into the shared bills list by appendBills and drawn by
 * the inner BillAdapter through ViewBillItemView. A refresh resets to page 1 and clears the list,
 * while load-more advances the page counter before the request and steps it back on any failure.
 * appendBills also holds back a trailing type "140" record between pages, pairs adjacent records
 * that share a refBusId, and sets the month-heading and divider flags each row view reads.
 */
package com.valnorix.higirl.ui.income;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityInComeDetailNew extends BaseActivity implements View.OnClickListener, RefreshListView.LoadListener,
        RefreshListView.RefreshListener {
    private TextView emptyText;
    private RefreshListView listView;
    private BillAdapter adapter;
    /**
     * Page last requested; starts at 1 and moves before the request goes out, so failures have to
     * undo the increment.
     */
    private int pageNo = 1;
    private ArrayList<TradeListResponse.TradeRecord> bills = new ArrayList<>();
    private TradeListResponse.TradeRecord carryOverBill;// 上一页末尾暂存的账单，加载下一页时放回列表开头

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_income_detail);
        super.onCreate(savedInstanceState);
        // The first page loads through the same path as a pull-to-refresh.
        onRefresh();
        if (getIntent() != null && getIntent().hasExtra("from")) {
            PushUtil.onPushClicked(getIntent());
        }
    }

    @Override
    protected void getViews() {
        TextView title = (TextView) findViewById(R.id.tv_head_title);
        title.setText(R.string.income_detail_title);
        listView = (RefreshListView) findViewById(R.id.refreshListView);
        emptyText = (TextView) findViewById(R.id.emptyText);
    }

    @Override
    protected void initViews() {
        listView.setCanRefresh(true);
        // Load-more starts off; each page's total and size are later passed, together with this
        // list view, to LoadMoreHelper.
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        adapter = new BillAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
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

    @Override
    public void onLoadMore() {
        loadBills(false);

    }

    @Override
    public void onRefresh() {
        loadBills(true);
    }

    private void loadBills(final boolean isRefreshed) {
        if (isRefreshed) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p", pageNo + ""));
        params.add(new BasicNameValuePair("size", "20"));
        RequestHelper.get(this, params, ApiEndpoints.incomeDetailListPath, new ApiCallback<TradeListResponse>() {

            @Override
            public void onComplete(TradeListResponse apiResult) {
                handleResponse(apiResult);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "刷新失败");
                listView.onRefreshComplete();
                if (!isRefreshed) {
                    // Undo the increment made in loadBills so the next load-more asks for the same
                    // page again.
                    pageNo--;
                }
            }

            public void handleResponse(TradeListResponse response) {
                if (response != null) {
                    if (response.statusCode == 0) {
                        // hasNextPage decides in appendBills whether a trailing record may be held
                        // back for the next page.
                        boolean hasNextPage = LoadMoreHelper.updateCanLoadMore(response.data.total, response.data.size, pageNo, listView);
                        appendBills(response.data.list, isRefreshed, hasNextPage);
                        if (bills == null || bills.size() <= 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    } else {
                        AppToast.showShortToast(response.message);
                        if (!isRefreshed) {
                            pageNo--;
                        }
                    }
                }
                listView.onRefreshComplete();
            }
        });

    }

    /**
     * A null or empty page returns before anything changes, so a refresh that yields no records
     * keeps the old rows.
     */
    private void appendBills(List<TradeListResponse.TradeRecord> data, boolean isRefreshed, boolean hasNextPage) {
        if (data == null || data.size() == 0)
            return;
        if (bills == null) {
            bills = new ArrayList<>();
        }
        if (isRefreshed) {
            bills.clear();
            carryOverBill = null;
        }
        // A record held back from the previous page goes first, ahead of the new page's records,
        // so it sits next to the records that follow it.
        if (carryOverBill != null) {
            bills.add(carryOverBill);
            carryOverBill = null;
        }
        bills.addAll(data);

        // 最后一笔为140类型时暂存，留到下一页；最后一页不暂存
        if (hasNextPage && bills.size() > 0
                && "140".equals(bills
                        .get(bills.size() - 1).busiType)) {
            // The held record leaves the visible list until the next page arrives, where it can be
            // paired with a matching record at that page's start.
            carryOverBill = bills.remove(bills.size() - 1);
        }

        // 相邻且交易号相同的账单合并，前一笔作为后一笔的子项
        for (int i = bills.size() - 1; i >= 0; i--) {
            // Walking backwards, a match makes the earlier record the parentRecord of the later
            // one and removes it; the extra decrement steps past the removed slot. For example A,
            // B, C all sharing a refBusId: C takes B as parent and B is removed, leaving A and C,
            // so records pair two at a time.
            if (i - 1 >= 0 && bills.get(i).refBusId.equals(bills.get(i - 1).refBusId)) {
                bills.get(i).parentRecord = bills.get(i - 1);
                bills.remove(i - 1);
                i--;
            }
        }

        // assign text and display status
        String lastDate = "";
        // selected marks the first record of each year-month so its row shows the month heading;
        // expanded marks the last record of each month, which hides that row's divider line.
        for (int i = 0; i < bills.size(); i++) {
            TradeListResponse.TradeRecord bill = bills.get(i);
            // tradeDate is multiplied by 1000, treating it as seconds and turning it into
            // milliseconds.
            String month = CommonUtils.formatYearMonth(bill.tradeDate * 1000L);
            bill.displayText = month;
            if (month.equals(lastDate)) {
                bill.selected = false;
            } else {
                bill.selected = true;
                lastDate = month;
            }
            if (i + 1 < bills.size()
                    && month.equals(CommonUtils.formatYearMonth(bills.get(i + 1).tradeDate * 1000L))) {
                bill.expanded = false;
            } else {
                bill.expanded = true;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class BillAdapter extends BaseAdapter {
        private Activity activity;

        public BillAdapter(ActivityInComeDetailNew activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // The adapter reads the activity's bills list directly, so changes from appendBills
            // show after notifyDataSetChanged.
            return bills.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TradeListResponse.TradeRecord bill = bills.get(position);
            ViewBillItemView view;
            if (convertView == null) {
                view = new ViewBillItemView(activity);
            } else {
                view = (ViewBillItemView) convertView;
            }
            view.setData(bill);
            view.setLineVisible(bill.expanded);
            return view;
        }
    }
}
