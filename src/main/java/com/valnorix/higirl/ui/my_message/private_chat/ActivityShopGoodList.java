/*
 * Shows a paged, searchable list of shop goods from the shop goods endpoint and returns the good
 * the user picks to the activity that launched it. start stores the list type in a static field
 * and opens the screen for a result, then initViews sets the header and loads page one. Typing in
 * the search box, pulling down and pulling up each rewrite the shared goodsList, which
 * GoodsAdapter draws, while selectedGoods holds the single chosen item. The header's right button
 * serializes that selection into the result intent and finishes.
 */
package com.valnorix.higirl.ui.my_message.private_chat;

import android.app.Activity;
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
import com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list.GoodItem;
import com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list.GoodListResponse;
import com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list.ViewMineGoodsItem;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.refreshable.PullToRefreshBase;
import com.valnorix.higirl.widget.refreshable.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityShopGoodList extends BaseActivity implements PullToRefreshBase.OnRefreshListener {

    /**
     * The list type goes into a static field rather than into the Intent, so initViews reads
     * whatever the most recent call to start stored, and the value outlives this activity.
     */
    public static void start(Activity activity, String global,int requestCode) {
        listType = global;
        Intent i = new Intent(activity, ActivityShopGoodList.class);
        activity.startActivityForResult(i,requestCode);
    }

    private PullToRefreshListView listView;                         // 列表
    private GoodsAdapter adapter;  // 商品列表适配器

    private EditText searchView;                                // 商品搜索框
    private View clearButton;

    /**
     * Static, so it is shared across instances; initViews clears it before the first load, and
     * loadGoods and loadNextPage send it as the current filter.
     */
    private static String searchKeyword = "";                   // 搜索关键字
    private static String listType = "";                        // 商品列表类别
    private ArrayList<GoodItem> goodsList = new ArrayList<GoodItem>();    // 商品列表
    /**
     * Holds at most one item, because onItemSelect clears it before adding; getView marks rows by
     * checking membership here.
     */
    private ArrayList<GoodItem> selectedGoods = new ArrayList<GoodItem>();    // 已经选中的商品

    /////////////////////////
    //   Pagination Config   //
    /////////////////////////

    private int pageIndex = 1;
    /**
     * Both paging values go to the server as the "p" and "size" parameters; pageIndex is 1-based,
     * so requests run p=1, p=2, p=3 with size=10.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so it is already in place for anything
        // that base call looks up by id.
        setContentView(R.layout.activity_shop_good_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        listView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        searchView = (EditText) findViewById(R.id.searchView);
        clearButton = findViewById(R.id.btn_delete);
    }

    @Override
    protected void initViews() {
        // The title shows the all-goods string only for list type "2"; any other value, including
        // the empty default, shows the SKU-list title.
        if(!TextUtils.isEmpty(listType) && "2".equals(listType)) {
            TextView text = (TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_title);
            text.setText(getResources().getString(R.string.rich_chat_all_goods));
        }else{
            TextView text = (TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_title);
            text.setText(getResources().getString(R.string.rich_sku_list));
        }
        // The right header text becomes the publish button wired in setListeners, and the right
        // image is hidden so only that text shows.
        findViewById(R.id.layout_header).findViewById(R.id.tv_head_right).setVisibility(View.VISIBLE);
        TextView btn = (TextView)findViewById(R.id.layout_header).findViewById(R.id.tv_head_right);
        btn.setText("发布");
        findViewById(R.id.right_image).setVisibility(View.GONE);

        // BOTH enables pull-down and pull-up, which onRefresh maps to loadGoods and loadNextPage.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change sends a request. A non-empty trimmed keyword goes through
                // searchGoods, while clearing the box reloads the unfiltered first page through
                // loadGoods with the now-empty keyword. Input made only of spaces counts as empty.
                searchKeyword = s.toString().trim();
                // 搜索
                updateClearButton(searchKeyword);
                if (!TextUtils.isEmpty(searchKeyword)) {
                    searchGoods(searchKeyword);
                } else {
                    loadGoods();
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides this button and reloads the
                // full list, so the click needs no other work.
                searchView.setText("");
            }
        });
        // The static keyword may still hold a term from an earlier instance; resetting it here
        // keeps the first load unfiltered.
        searchKeyword = "";
        loadGoods();
    }

    /**
     * 更新清除按钮的显示隐藏
     */
    private void updateClearButton(final String str) {
        // The button is visible only for a non-null, non-empty string; null or "" hides it.
        if (!TextUtils.isEmpty(str)) {
            if (str.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.layout_header).findViewById(R.id.tv_head_right)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each selected good is serialized by the app helper, and the resulting
                        // list goes under the "list" extra with RESULT_OK. With nothing selected
                        // the list is empty but the result is still RESULT_OK.
                        Intent intent = new Intent();
                        ArrayList list = new ArrayList();
                        for(int i = 0; i<selectedGoods.size(); i++){
                            list.add(HiGirl.getInstance().getHelper().serialize(selectedGoods.get(i)));
                        }
                        intent.putExtra("list",list);
                        setResult(RESULT_OK,intent);

                        finish();
                    }
                });
        findViewById(R.id.layout_header).findViewById(R.id.tv_head_left)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Finishing without setResult leaves the caller with the default
                        // RESULT_CANCELED and no data.
                        finish();
                    }
                });
    }

    /**
     * 加载店铺所有可以发布的商品
     */
    public void loadGoods() {
        // Restarts at page one, so a pull-up after this asks for page two. The dialog shown here
        // is dismissed in both the exception path and handleResponse.
        showDialog();
        pageIndex = 1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("keyword", searchKeyword));
        params.add(new BasicNameValuePair("p", pageIndex + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));

        RequestHelper.get(this,params ,ApiEndpoints.shopGoodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                listView.onRefreshComplete();
                AppToast.showError(exception, "获取商品列表失败");
            }

            public void handleResponse(String str) {
                GoodListResponse goodsResp = HiGirl.getInstance().getHelper().parse(str, GoodListResponse.class);
                // Only a zero code with a non-null data.list replaces the rows, and an empty list
                // clears the screen. Any other reply keeps the previous rows and shows the server
                // message, or a fixed text when that message is empty.
                if (goodsResp.code == 0 && goodsResp.data != null && goodsResp.data.list != null) {
                    goodsList.clear();
                    goodsList.addAll(goodsResp.data.list);
                    adapter.notifyDataSetChanged();
                } else {
                    if (TextUtils.isEmpty(goodsResp.message)) {
                        AppToast.showShortToast("获取列表未成功");
                    } else {
                        AppToast.showShortToast(goodsResp.message);
                    }

                }
                // Runs after both branches, so the dialog and the pull indicator end whatever the
                // reply held.
                dismissDialog();
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载下一页的商品
     */
    public void loadNextPage() {
        // Advanced before the request and not rolled back on failure. Only loadGoods and
        // searchGoods reset it to 1.
        pageIndex++;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("keyword", searchKeyword));
        params.add(new BasicNameValuePair("p", pageIndex + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));
        RequestHelper.get(this,params ,ApiEndpoints.shopGoodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                AppToast.showError(exception, "获取商品列表失败");
                listView.onRefreshComplete();
            }

            public void handleResponse(String str) {
                GoodListResponse goodsResp = HiGirl.getInstance().getHelper().parse(str, GoodListResponse.class);
                if (goodsResp.code == 0 && goodsResp.data != null && goodsResp.data.list != null) {
                    // New rows are appended after the existing ones; an empty page adds nothing
                    // and leaves the list as it was.
                    goodsList.addAll(goodsResp.data.list);
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showShortToast(goodsResp.message);
                }
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Sends no "p" and restarts pageIndex at 1, so a later pull-up continues from the first page
     * of the results. It shows no dialog and does not end the refresh indicator.
     */
    private void searchGoods(final String keyword) {
        pageIndex = 1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The text watcher passes the same trimmed value it stored in searchKeyword, so pages
        // fetched later by loadNextPage use this filter.
        params.add(new BasicNameValuePair("keyword", keyword));
        params.add(new BasicNameValuePair("size", pageSize + ""));
        RequestHelper.get(this,params ,ApiEndpoints.shopGoodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                // On failure the rows already shown stay in place.
                AppToast.showError(exception, "获取商品列表失败");
            }

            public void handleResponse(String str) {
                GoodListResponse goodsResp = HiGirl.getInstance().getHelper().parse(str, GoodListResponse.class);
                if (goodsResp.code == 0 && goodsResp.data != null && goodsResp.data.list != null) {
                    goodsList.clear();
                    goodsList.addAll(goodsResp.data.list);
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showShortToast(goodsResp.message);
                }
            }
        });
    }


    /**
     * Reads the activity's lists directly, so every change to goodsList or selectedGoods needs
     * notifyDataSetChanged afterwards, as the loaders and onItemSelect do.
     */
    private class GoodsAdapter extends BaseAdapter implements ViewMineGoodsItem.OnItemSelectListener {

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int i) {
            return goodsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row ids carry no meaning for this list.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewMineGoodsItem itemView;
            // A recycled row is reused, so the listener, data and select flag are set on every
            // call to overwrite what the previous row left.
            if (convertView == null) {
                itemView = new ViewMineGoodsItem(ActivityShopGoodList.this);
            } else {
                itemView = (ViewMineGoodsItem) convertView;
            }
            itemView.setListener(this);
            itemView.setData(goodsList.get(i));
            // List.contains uses GoodItem.equals, so after a reload replaces the rows, the chosen
            // item is marked only if a new row compares equal to it.
            if (selectedGoods.contains(goodsList.get(i))) {
                itemView.setSelectFlag(true);
            } else {
                itemView.setSelectFlag(false);
            }
            return itemView;
        }

        @Override
        public void onItemSelect(GoodItem item) {
            // Clearing first makes the selection single-choice: tapping item B after item A leaves
            // only B, and the full redraw removes A's mark.
            selectedGoods.clear();
            selectedGoods.add(item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // getCurrentMode tells which edge was pulled: the start reloads page one and the end
        // appends the next page; any other mode does nothing.
        if (PullToRefreshBase.Mode.PULL_FROM_START == listView.getCurrentMode()) {
            // 刷新列表
            loadGoods();
        } else if (PullToRefreshBase.Mode.PULL_FROM_END == listView.getCurrentMode()) {
            // 获取下一页商品列表
            loadNextPage();
        }
    }
}
