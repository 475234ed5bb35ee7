/*
 * Lists a report event's goods so the user can pick some, then passes the picked items to
 * ActivityEditReportGoodList for pricing. The event id and the maximum number of picks arrive as
 * Intent extras. onRefresh loads page 1 and replaces goods, onLoadMore appends the next page, and
 * searchGoods replaces goods with keyword results. Typing in the search box chooses between search
 * and refresh. GoodsAdapter draws rows from goods, ticks those whose goodsId is in selectedGoods,
 * and keeps selectedGoods and the finish button's count current as boxes are tapped.
 */
package com.valnorix.higirl.ui.report_system.report_goods_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择提报单品
 */
public class ActivityReportGoodList extends BaseActivity implements RefreshListView.LoadListener, RefreshListView.RefreshListener {

    /**
     * The goods on screen now: refresh and search replace them, and load more extends them.
     */
    private ArrayList<ReportGoodsResponse.ReportGoodsItem> goods = new ArrayList<>();
    /**
     * Picked items, matched to rows by goodsId rather than by object, so picks carry over list
     * reloads and searches.
     */
    private ArrayList<ReportGoodsResponse.ReportGoodsItem> selectedGoods = new ArrayList<>();
    private GoodsAdapter adapter;
    private RefreshListView listView;
    /**
     * The page last requested. It goes up before load more and back down when a request fails.
     */
    private int page = 1;
    private int pageSize = 10;

    private EditText searchInput;
    private String reportEventId = "";
    /**
     * A value of 0 or below turns the limit check in onCheckChanged off.
     */
    private int reportEventNumber = 0;  //最大提报数量
    private View clearButton;
    private TextView finishButton;

    public static void start(Activity activity, String reportEventId, int reportEventNumber) {
        Intent intent = new Intent(activity, ActivityReportGoodList.class);
        intent.putExtra("report_event_id", reportEventId);
        intent.putExtra("report_event_number", reportEventNumber);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the id is set before any view setup runs.
        reportEventId = getIntent().getExtras().getString("report_event_id");
        reportEventNumber = getIntent().getExtras().getInt("report_event_number");
        setContentView(R.layout.activity_report_good_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (searchInput != null) {
            CommonUtils.hideKeyboard(this, searchInput);
        }
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void initViews() {
        // 标题
        View header = findViewById(R.id.layout_header);
        TextView titleView = (TextView) header.findViewById(R.id.tv_head_title);
        titleView.setText("选择单品");
        finishButton = (TextView) findViewById(R.id.finishChoose);
        // 选择单品
        searchInput = (EditText) findViewById(R.id.searchView);
        clearButton = findViewById(R.id.btn_delete);
        listView = (RefreshListView) findViewById(R.id.refreshListView);
        // Pull to refresh is off and load more starts off. Each paged response passes total, page
        // size and page to LoadMoreHelper.updateCanLoadMore for the list.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(this);
        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Every text change sends a request: trimmed nonblank text starts a search, and
                // blank text reloads page 1.
                String inputText = s.toString().trim();
                if (!TextUtils.isEmpty(inputText)) {
                    searchGoods(inputText);
                } else {
                    onRefresh();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which leads to onRefresh.
                searchInput.setText("");
            }
        });

        // First load of page 1 when the screen opens.
        onRefresh();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityReportGoodList.this.finish();
            }
        });

        findViewById(R.id.finishChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes selectedGoods by reference; the edit screen keeps it in a static field
                // and writes prices into these same items.
                if (selectedGoods.size() > 0) {
                    // 编辑商品价格页面
                    ActivityEditReportGoodList.start(ActivityReportGoodList.this, reportEventId, selectedGoods);
                } else {
                    AppToast.showLongToast("请选择单品~");
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and sends an empty key_word; searchGoods sends its text under a keyword
        // parameter instead.
        page = 1;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("report_event_id", reportEventId));
        params.add(new BasicNameValuePair("key_word", ""));
        params.add(new BasicNameValuePair("p", page + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.reportEventShopGoodsPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                page--;
                AppToast.showError(exception, "获取商品列表失败");
                listView.onRefreshComplete();
            }

            public void handleResponse(String jsonString) {
                listView.onRefreshComplete();
                ReportGoodsResponse response = HiGirl.getInstance().getHelper().fromJson(jsonString, ReportGoodsResponse.class);
                // Only a zero code with data replaces the list; otherwise the old rows stay and
                // the server's message is shown.
                if (response.code == 0 && response.data != null) {
                    goods.clear();
                    goods.addAll(response.data.goodsList);
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showShortToast(response.message);
                }
                // Load more state is updated whenever data is present, even when the code is
                // nonzero.
                if (response.data != null) {
                    LoadMoreHelper.updateCanLoadMore(response.data.total, pageSize, page, listView);
                }
            }

        });
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request, and a failed request steps it back so the next
        // load asks for the same page again. Example: after page 1, load more sends p=2, and if
        // that fails page returns to 1.
        page++;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("report_event_id", reportEventId));
        params.add(new BasicNameValuePair("key_word", ""));
        params.add(new BasicNameValuePair("p", page + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));

        RequestHelper.getWithLogin(this, params, ApiEndpoints.reportEventShopGoodsPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                page--;
                AppToast.showError(exception, "获取商品列表失败");
                listView.onLoadComplete();
            }

            public void handleResponse(String jsonString) {
                listView.onLoadComplete();
                ReportGoodsResponse response = HiGirl.getInstance().getHelper().fromJson(jsonString, ReportGoodsResponse.class);
                if (response.code == 0 && response.data != null) {
                    // Appends without clearing, so the rows already shown and the current picks
                    // stay.
                    goods.addAll(response.data.goodsList);
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showShortToast(response.message);
                }
                if (response.data != null) {
                    LoadMoreHelper.updateCanLoadMore(response.data.total, pageSize, page, listView);
                }
            }
        });
    }

    /**
     * * 调用搜索接口
     */
    private void searchGoods(String keyWords) {
        // A search is one request with no p or size, so load more is switched off for its results.
        listView.setCanLoadMore(false);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("report_event_id", reportEventId));
        params.add(new BasicNameValuePair("keyword", keyWords));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.reportEventShopGoodsPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException exception) {
                if (listView != null) {
                    listView.onLoadComplete();
                }
                AppToast.showError(exception, "获取商品列表失败");
            }

            public void handleResponse(String jsonString) {
                if (listView != null) {
                    listView.onLoadComplete();
                }

                ReportGoodsResponse response = HiGirl.getInstance().getHelper().fromJson(jsonString, ReportGoodsResponse.class);
                // Replaces goods but leaves selectedGoods alone, so earlier picks remain and are
                // ticked again if they appear in the results.
                if (response.code == 0 && response.data != null) {
                    goods.clear();
                    goods.addAll(response.data.goodsList);
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showShortToast(response.message);
                }
            }
        });
    }

    /**
     * Rows are ViewReportGoodsItem views reused through convertView, and this adapter is each
     * row's check listener.
     */
    private class GoodsAdapter extends BaseAdapter implements ViewReportGoodsItem.OnItemCheckListener {

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int i) {
            return goods.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View converView, ViewGroup parent) {
            ViewReportGoodsItem v;
            if (converView == null) {
                v = new ViewReportGoodsItem(ActivityReportGoodList.this);
            } else {
                v = ((ViewReportGoodsItem) converView);
            }

            v.setListener(this);
            v.setData(goods.get(i));
            // The tick is set from selectedGoods on every bind, so a recycled row never keeps the
            // previous item's tick.
            if (isSelected(goods.get(i))) {
                v.setSelectFlag(true);
            } else {
                v.setSelectFlag(false);
            }
            return v;
        }


        @Override
        public void onCheckChanged(CheckBox v, ReportGoodsResponse.ReportGoodsItem good) {
            if (v.isChecked()) {
                if (!isSelected(good)) {
                    selectedGoods.add(good);
                    v.setChecked(true);
                }
            } else {
                //取消选中
                if (isSelected(good)) {
                    selectedGoods = withoutGoods(good);
                    v.setChecked(false);
                }
            }

            // 判断最大提报数量
            if (reportEventNumber > 0 && selectedGoods.size() - reportEventNumber > 0) {
                if (isSelected(good)) {
                    selectedGoods = withoutGoods(good);
                    v.setChecked(false);
                }
                AppToast.showShortToast("已达到提报数量上限~");
            }

            if (selectedGoods.size() == 0) {
                finishButton.setText("完成");
            } else {
                finishButton.setText("完成（" + selectedGoods.size() + "）");
            }

        }
        /**
         * Matches on goodsId. An empty selection, a null entry or an entry with an empty goodsId
         * never matches. The local variable named selectedGoods hides the field, which is reached
         * through ActivityReportGoodList.this.
         */
        private boolean isSelected(ReportGoodsResponse.ReportGoodsItem goods) {
            if (selectedGoods != null && selectedGoods.size() > 0) {
                int size = selectedGoods.size();
                for (int i = 0; i < size; i++) {
                    ReportGoodsResponse.ReportGoodsItem selectedGoods = ActivityReportGoodList.this.selectedGoods.get(i);
                    if (selectedGoods != null && !TextUtils.isEmpty(selectedGoods.goodsId) && selectedGoods.goodsId.equals(goods.goodsId)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }

        }

        /**
         * Builds a new list instead of removing in place, and callers assign the result to
         * selectedGoods. Entries with an empty goodsId are dropped as well as those matching
         * filter's goodsId.
         */
        private ArrayList<ReportGoodsResponse.ReportGoodsItem> withoutGoods(ReportGoodsResponse.ReportGoodsItem filter) {
            ArrayList<ReportGoodsResponse.ReportGoodsItem> list = new ArrayList<>();
            int size = selectedGoods.size();
            for (int i = 0; i < size; i++) {
                ReportGoodsResponse.ReportGoodsItem selectedGoods = ActivityReportGoodList.this.selectedGoods.get(i);
                if (!TextUtils.isEmpty(selectedGoods.goodsId) && !selectedGoods.goodsId.equals(filter.goodsId)) {
                    list.add(selectedGoods);
                }
            }
            return list;
        }
    }


}
