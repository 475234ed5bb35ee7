/*
 * Shows a paged list of report events and loads one more page each time the list asks for more.
 * onCreate notes whether a push opened the screen and requests the first page; onLoadMore requests
 * each later one. Both go through loadEvents, which advances pageNumber, fetches that page and
 * appends its events to EventAdapter. LoadMoreHelper receives the server's paging numbers to
 * decide whether loading more stays on. Taps on items are handled by ReportEventItem itself, which
 * opens the detail screen.
 */
package com.valnorix.higirl.ui.report_system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityReportEventList extends BaseActivity implements View.OnClickListener, RefreshListView.LoadListener {

    private ImageView headLeftButton;
    private EventAdapter adapter;

    private RefreshListView listView;
    private View emptyView;

    /**
     * Last page requested. loadEvents increments it before sending, so the first call asks for
     * p=1, and the failure path steps it back so the next attempt repeats the same page.
     */
    private int pageNumber = 0;
    private boolean isFromPush = false;

    public static void start(Activity callingActivity) {
        Intent intent = new Intent(callingActivity, ActivityReportEventList.class);
        callingActivity.startActivity(intent);
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        headLeftButton = (ImageView) findViewById(R.id.tv_head_left);
        ((TextView) findViewById(R.id.tv_head_title)).setText("活动提报");
        listView = (RefreshListView) findViewById(R.id.refreshListView);
        // Pull-to-refresh is off and load-more is on, so the list only grows downward through
        // onLoadMore.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(true);
        listView.setOnLoadListener(this);
        adapter = new EventAdapter();
        listView.setAdapter(adapter);

        emptyView = findViewById(R.id.tv_nodata);
    }

    @Override
    protected void setListeners() {
        headLeftButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_list);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            isFromPush = intent.hasExtra("from");
            if (isFromPush) {
                PushUtil.onPushClicked(intent);
            }
        }
        loadEvents();
    }

    private void loadEvents() {
        pageNumber++;
        List<NameValuePair> reqs = new ArrayList<>();
        reqs.add(new BasicNameValuePair("p", "" + pageNumber));
        // The dialog opened here is closed in both callbacks.
        showDialog();

        RequestHelper.getWithLogin(this, reqs, ApiEndpoints.reportEventListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException ex) {
                // Undoes the page increment, ends the list's loading state, closes the dialog and
                // sends message 10001 to the base activity's handler.
                ActivityReportEventList.this.pageNumber--;
                ActivityReportEventList.this.handler.sendEmptyMessage(10001);
                ActivityReportEventList.this.listView.onLoadComplete();
                ActivityReportEventList.this.dismissDialog();
            }

            public void handleResponse(String json) {
                ReportEventResponse2 response = HiGirl.getInstance().getHelper().parse(json, ReportEventResponse2.class);
                // Paging numbers are applied before the code is checked. Code 0 appends the page;
                // any other code, or a response without data, hides the list and shows the empty
                // view.
                if (response != null && response.data != null) {
                    LoadMoreHelper.updateCanLoadMore(response.data.total, response.data.size, response.data.page, listView);
                    if (response.code == 0) {
                        if (adapter != null) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.addData(response.data.list);
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        AppToast.showLongToast(TextUtils.isEmpty(response.message) ?
                                "拉取活动错误" : response.message);
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Runs after every parsed response, so the list always leaves its loading state.
                listView.onLoadComplete();
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadEvents();
    }

    /**
     * Holds every page loaded so far; addData appends rather than replaces, so page 2's events
     * follow page 1's.
     */
    private class EventAdapter extends BaseAdapter {
        private List<ReportEventResponse2.ReportEvent> items = new ArrayList<>();

        public void addData(List<ReportEventResponse2.ReportEvent> newData) {
            items.addAll(newData);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ReportEventItem view;
            // Rows are always ReportEventItem, so a recycled view is cast back and given the new
            // event.
            if (contentView == null) {
                view = new ReportEventItem(ActivityReportEventList.this);
            } else {
                view = (ReportEventItem) contentView;
            }

            view.setData(items.get(position));

            return view;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    private void goBack() {
        // From a push, MainActivity is started before finishing; otherwise the screen only
        // finishes.
        if (!isFromPush) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
