/*
 * Shows the deposit (保证金) records as a paged list. initViews sets up the list and adapter and
 * calls onRefresh once for page 1; onLoadMore then fetches the following pages from the same
 * endpoint with the p and size parameters. Both handlers parse the JSON into DepositListResponse,
 * write into the shared deposits list that the adapter reads, and pass the total to LoadMoreHelper
 * to decide on further paging. pageIndex is moved before each request and moved back when a page
 * fails.
 */
package com.valnorix.higirl.ui.income.deposits;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 保证金详细
 */
public class ActivityDepositsDetail extends BaseActivity implements RefreshListView.LoadListener, RefreshListView.RefreshListener {

    private RefreshListView refreshListView;
    private DepositsAdapter adapter;

    /**
     * A 1-based page number sent as p. It always names the last page requested, so load-more must
     * roll it back on failure.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * The backing list for DepositsAdapter: refresh replaces its content, and load-more appends to
     * it.
     */
    private ArrayList<DepositListResponse.DepositRecord> deposits = new ArrayList<>();

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityDepositsDetail.class);
        activity.startActivity(intent);
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        TextView textView = (TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_title);
        textView.setText("保证金详细");
        refreshListView = (RefreshListView) findViewById(R.id.refreshListView);
        // Both gestures start off, and the load-more state is left to LoadMoreHelper after each
        // response. No refresh listener is registered, so the first page is loaded by calling
        // onRefresh directly below.
        refreshListView.setCanRefresh(false);
        refreshListView.setCanLoadMore(false);
        refreshListView.setOnLoadListener(this);

        adapter = new DepositsAdapter();
        refreshListView.setAdapter(adapter);

        onRefresh();
    }

    @Override
    protected void setListeners() {

        findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews and setListeners look up views in this layout, so the layout has to be set
        // before they run.
        setContentView(R.layout.activity_deposit_detail_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request. For example, after page 1 this asks for
        // p=2 and size=10, and the failure paths undo the increment so the next attempt asks for
        // page 2 again.
        pageIndex++;

        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("p", pageIndex + ""));
        nvps.add(new BasicNameValuePair("size", pageSize + ""));
        // Every outcome of load-more calls onLoadComplete, whereas refresh uses onRefreshComplete
        // and also dismisses the dialog.
        RequestHelper.getWithLogin(ActivityDepositsDetail.this, nvps, ApiEndpoints.guarantyRecordsPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
                pageIndex--;
                AppToast.showError(e, "获取保证金详细列表错误");
                refreshListView.onLoadComplete();
            }

            public void handleResponse(String result) {
                refreshListView.onLoadComplete();
                DepositListResponse response = HiGirl.getInstance().getHelper().fromJson(result, DepositListResponse.class);
                if (response != null) {
                    if (response.data != null && response.data.list != null) {
                        // Appends the new page. Missing data or a missing list is treated as a
                        // failure and undoes the page increment.
                        deposits.addAll(response.data.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        pageIndex--;
                        AppToast.showShortToast(response.message);
                    }
                    // The paging state is updated whenever data is present, even when its list was
                    // missing.
                    if (response.data != null) {
                        LoadMoreHelper.updateCanLoadMore(response.data.total, pageSize, pageIndex, refreshListView);
                    }
                } else {
                    pageIndex--;
                    AppToast.showShortToast("获取保证金详细列表错误");
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        showDialog();
        // Restarting at page 1 makes a later load-more request ask for p=2 again.
        pageIndex = 1;

        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("p", pageIndex + ""));
        nvps.add(new BasicNameValuePair("size", pageSize + ""));
        RequestHelper.getWithLogin(ActivityDepositsDetail.this, nvps, ApiEndpoints.guarantyRecordsPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                pageIndex--;
                AppToast.showError(e, "获取保证金详细列表错误");
                refreshListView.onRefreshComplete();
            }

            public void handleResponse(String result) {
                dismissDialog();
                refreshListView.onRefreshComplete();
                DepositListResponse response = HiGirl.getInstance().getHelper().fromJson(result, DepositListResponse.class);
                if (response != null) {
                    if (response.data != null && response.data.list != null) {
                        // The list is cleared only once a good page arrives, so a failed refresh
                        // leaves the old rows on screen.
                        deposits.clear();
                        deposits.addAll(response.data.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        AppToast.showShortToast(response.message);
                    }
                    if (response.data != null) {
                        LoadMoreHelper.updateCanLoadMore(response.data.total, pageSize, pageIndex, refreshListView);
                    }
                } else {
                    AppToast.showShortToast("获取保证金详细列表错误");
                }
            }
        });
    }

    private class DepositsAdapter extends BaseAdapter {

        @Override
        public Object getItem(int i) {
            return getDepositAt(i);
        }

        @Override
        public int getCount() {
            return deposits.size();
        }

        public DepositListResponse.DepositRecord getDepositAt(int position) {
            return deposits.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so ids cannot tell the rows apart.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewDepositItem item;
            // A recycled row is reused by casting it back to ViewDepositItem and binding it to the
            // record at this position.
            if (convertView == null) {
                item = new ViewDepositItem(ActivityDepositsDetail.this);
            } else {
                item = (ViewDepositItem) convertView;
            }
            item.setData(getDepositAt(i));
            return item;
        }
    }

}
