/*
 * Shows the user's shop goods in a pull-to-refresh list with a search box, and lets them tick
 * several goods to return to the caller. Pulling down reloads page 1, pulling up appends the next
 * page of ten, and any non-empty search text instead replaces the list with up to 100 matches.
 * Every load writes into the shared goods list and refreshes GoodsAdapter. Ticks go through
 * ViewMineGoodsItem into selectedGoods, and the header's right button finishes with RESULT_OK and
 * those goods as JSON strings under "list".
 */
package com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.valnorix.higirl.widget.refreshable.PullToRefreshBase;
import com.valnorix.higirl.widget.refreshable.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityMineGoodList extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    /**
     * The rows shown in the list. Each load response either replaces its contents or appends to
     * them.
     */
    private ArrayList<GoodItem> goods = new ArrayList<>();
    private PullToRefreshListView listView;
    private GoodsAdapter adapter;
    private EditText searchView;
    private View deleteButton;

    /**
     * Goods the user has ticked. Lookups use contains and remove, which match by equals; GoodItem
     * does not override equals, so only the same object instance counts as selected.
     */
    private ArrayList<GoodItem> selectedGoods = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_good_list);

        super.onCreate(savedInstanceState);
    }

    /**
     * Hides the soft keyboard whenever the screen leaves the foreground, so it does not linger
     * over the next screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (searchView != null) {
            CommonUtils.hideKeyboard(ActivityMineGoodList.this, searchView);
        }
    }

    @Override
    protected void getViews() {
        listView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        searchView = (EditText) findViewById(R.id.searchView);
        deleteButton = findViewById(R.id.btn_delete);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_title)).setText("从列表中选择");

        findViewById(R.id.layout_header).findViewById(R.id.tv_head_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_right)).setText("发布到群");


        // BOTH lets the list be pulled from the top for a reload and from the bottom for the next
        // page; onRefresh tells the two apart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // A request is sent on every text change. Clearing the box, including by the delete
            // button, sends the list back to the unfiltered first page.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String search = s.toString().trim();
                if (!TextUtils.isEmpty(search)) {
                    searchGoods(search);
                } else {
                    loadFirstPage();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setText("");
            }
        });

        // Loads the first page as soon as the views are set up.
        loadFirstPage();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.layout_header).findViewById(R.id.tv_head_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected good is serialised to JSON on its own, so the caller receives an
                // ArrayList of strings rather than objects.
                Intent intent = new Intent();
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < selectedGoods.size(); i++) {
                    list.add(HiGirl.getInstance().getHelper().toJson(selectedGoods.get(i)));
                }
                intent.putExtra("list", list);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.layout_header).findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Page number of the last unfiltered request, starting at 1; loadFirstPage resets it and
     * loadNextPage increments it.
     */
    private int page = 1;
    private int pageSize = 10;

    /**
     * Resets the page to 1 with an empty key_word, then replaces the list with the response. The
     * spinner is stopped on success, on a server error and on an exception.
     */
    public void loadFirstPage() {
        page = 1;
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("key_word", ""));
        values.add(new BasicNameValuePair("p", "" + page));
        values.add(new BasicNameValuePair("size", "" + pageSize));
        RequestHelper.getWithLogin(ActivityMineGoodList.this, values, ApiEndpoints.shopGoodsAltListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String responseInfo) {
                handleLoadResponse(responseInfo);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取商品列表失败");
                listView.onRefreshComplete();
            }

            public void handleLoadResponse(String responseInfo) {
                GoodListResponse model = HiGirl.getInstance().getHelper().fromJson(responseInfo, GoodListResponse.class);
                if (model != null && model.code == 0) {
                    goods.clear();
                    goods.addAll(model.data.list);
                    adapter.notifyDataSetChanged();

                } else if (model != null) {
                    AppToast.showShortToast(model.message);
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Asks for page + 1 with the same page size and appends the results. For example, after the
     * first load the next pull-up sends p=2 with size=10.
     */
    public void loadNextPage() {
        // A search shows all its matches at once and has no next page, so a pull-up under a
        // search term only stops the spinner.
        if (!TextUtils.isEmpty(searchView.getText().toString().trim())) {
            listView.onRefreshComplete();
            return;
        }
        page ++;
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("key_word", ""));
        values.add(new BasicNameValuePair("p","" + page ));
        values.add(new BasicNameValuePair("size", "" + pageSize));
        RequestHelper.getWithLogin(ActivityMineGoodList.this, values, ApiEndpoints.shopGoodsAltListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String responseInfo) {
                handleLoadResponse(responseInfo);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取商品列表失败");
                listView.onRefreshComplete();
            }

            public void handleLoadResponse(String responseInfo) {
                GoodListResponse model = HiGirl.getInstance().getHelper().fromJson(responseInfo, GoodListResponse.class);
                if (model != null && model.code == 0) {
                    goods.addAll(model.data.list);
                    adapter.notifyDataSetChanged();
                } else if (model != null) {
                    AppToast.showShortToast(model.message);
                }

                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Sends the term as "keyword" with size 100 and no page number, then replaces the list with
     * the matches. Unlike the paging loads, it never calls onRefreshComplete.
     */
    private void searchGoods(String search) {
        List<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("keyword", search));
        values.add(new BasicNameValuePair("size", "100"));
        RequestHelper.getWithLogin(ActivityMineGoodList.this, values, ApiEndpoints.shopGoodsAltListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String responseInfo) {
                handleLoadResponse(responseInfo);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取商品列表失败");
            }

            public void handleLoadResponse(String responseInfo) {
                GoodListResponse model = HiGirl.getInstance().getHelper().fromJson(responseInfo, GoodListResponse.class);
                if (model != null && model.code == 0) {
                    goods.clear();
                    goods.addAll(model.data.list);
                    adapter.notifyDataSetChanged();
                } else if (model != null) {
                    AppToast.showShortToast(model.message);
                }
            }
        });
    }

    private class GoodsAdapter extends BaseAdapter implements ViewMineGoodsItem.OnItemSelectListener {
        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when given one. Because a recycled row keeps its old data and check
         * state, the listener, data and check mark are set again on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewMineGoodsItem itemView;
            if (convertView == null) {
                itemView = new ViewMineGoodsItem(ActivityMineGoodList.this);
            } else {
                itemView = (ViewMineGoodsItem) convertView;
            }
            itemView.setListener(this);
            itemView.setData(goods.get(position));
            if (selectedGoods.contains(goods.get(position))) {
                itemView.setSelectFlag(true);
            } else {
                itemView.setSelectFlag(false);
            }

            return itemView;
        }

        /**
         * Called when a row's checkbox is clicked, and toggles the item: a second click on the
         * same item removes it.
         */
        @Override
        public void onItemSelect(GoodItem goodItem) {
            if (selectedGoods.contains(goodItem)) {
                selectedGoods.remove(goodItem);
            } else {
                selectedGoods.add(goodItem);
            }
        }
    }

    /**
     * The current mode tells which end was pulled: the start reloads page 1 and the end loads the
     * next page.
     */
    @Override
    public void onRefresh() {
        if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
            loadFirstPage();
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
            loadNextPage();
        }
    }
}
