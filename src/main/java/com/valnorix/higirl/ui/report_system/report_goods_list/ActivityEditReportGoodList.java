/*
 * Lets the user enter an event price for each SKU of the goods picked on the previous screen, then
 * submits them. start puts the event id and goods list into static fields before launching,
 * onCreate takes that list as goods, and initViews binds it to a list whose adapter writes typed
 * prices straight back into the SKU objects. When publish is tapped, hasValidationError rebuilds
 * goodsJson from every priced SKU and flags the unpriced ones, and submit sends that JSON,
 * URL-encoded, with the event id, opening the event detail on success.
 */
package com.valnorix.higirl.ui.report_system.report_goods_list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.report_system.ActivityReportEventDetail;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.widget.views.ListViewForScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditReportGoodList extends BaseActivity implements View.OnClickListener {

    /**
     * These are static so start can hand over values without Intent extras; each start call
     * overwrites them, and they stay set after this screen closes.
     */
    private static String reportEventId = "";
    /**
     * This holds the caller's list itself, not a copy, so price edits made here change the same
     * item objects the picking screen holds.
     */
    private static List<ReportGoodsResponse.ReportGoodsItem> reportGoods;
    private List<ReportGoodsResponse.ReportGoodsItem> goods = new ArrayList<>();
    /**
     * Rebuilt on every validation; it holds one object per SKU that has a price and is the body
     * sent by submit.
     */
    private JSONArray goodsJson = new JSONArray();
    private EditGoodsSkuAdapter adapter;

    public static void start(Activity activity, String reportEventId, List<ReportGoodsResponse.ReportGoodsItem> reportGoods) {
        Intent intent = new Intent(activity, ActivityEditReportGoodList.class);
        ActivityEditReportGoodList.reportGoods = reportGoods;
        ActivityEditReportGoodList.reportEventId = reportEventId;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Falls back to an empty list when start was given null, so getCount and validation see
        // zero items instead of null. The layout is set before super.onCreate, so the views exist
        // by the time anything in super runs.
        goods = reportGoods != null ? reportGoods : new ArrayList<ReportGoodsResponse.ReportGoodsItem>();
        setContentView(R.layout.activity_report_edit_good_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (goodsListView != null) {
            // Hides the keyboard that typing prices into list rows may have opened.
            CommonUtils.hideKeyboard(this, goodsListView);
        }
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void initViews() {
        View header = findViewById(R.id.layout_header);
        TextView titleView = (TextView) header.findViewById(R.id.tv_head_title);
        titleView.setText("编辑单品");

        goodsListView = (ListViewForScrollView) findViewById(R.id.listView);
        adapter = new EditGoodsSkuAdapter();
        goodsListView.setAdapter(adapter);

        publishButton = findViewById(R.id.tv_publish);
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEditReportGoodList.this.finish();
            }
        });

        // The publish button reaches this activity's onClick, which calls submit.
        publishButton.setOnClickListener(this);
    }



    /**
     * Both are assigned in initViews; onPause checks goodsListView for null before using it.
     */
    private ListViewForScrollView goodsListView;
    private View publishButton;

    private void submit() {
        // Validation also rebuilds goodsJson and sets the highlight flags, so it has to run before
        // the request parameters are built.
        if (!hasValidationError()) {
            showDialog();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("report_event_id", reportEventId));
            try {
                // If UTF-8 encoding throws, goods_list is left out and the request still goes out
                // with only the event id.
                String goodlist = URLEncoder.encode(goodsJson.toString(), "UTF-8");
                params.add(new BasicNameValuePair("goods_list", goodlist));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Both callback paths dismiss the dialog that was opened above.
            RequestHelper.getWithLogin(this, params, ApiEndpoints.createReportEventShopGoodsPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                @Override
                public void onException(ApiException exception) {
                    dismissDialog();
                    AppToast.showError(exception, "商品提报失败");
                }

                public void handleResponse(String jsonString) {
                    dismissDialog();
                    CommonModel model = HiGirl.getInstance().getHelper().fromJson(jsonString, CommonModel.class);
                    // Success is code 0. On success the server's message is shown and the event
                    // detail for the same id is opened.
                    if (model.code == 0) {
                        AppToast.showShortToast(model.message);
                        ActivityReportEventDetail.start(ActivityEditReportGoodList.this, reportEventId);
                    } else {
                        // Any nonzero code shows this fixed failure text rather than the server's
                        // message.
                        AppToast.showShortToast("商品提报失败");
                    }
                }
            });
        }
    }

    /**
     * Returns true when submission must stop. An empty event id stops at once and leaves goodsJson
     * as it was. Otherwise every SKU of every goods item is visited: a blank price sets
     * highlighted and is counted, while a filled price clears highlighted and appends goods_id,
     * sku_id and the price to a fresh goodsJson. Example: two SKUs priced and one blank gives
     * count 1, a toast naming 1 missing price, and true, even though goodsJson holds 2 entries.
     */
    private boolean hasValidationError() {
        boolean hasError = false;
        if (TextUtils.isEmpty(reportEventId)) {
            hasError = true;
            return hasError;
        } else {
            goodsJson = new JSONArray();
            int count = 0;
            for (int i = 0; i < goods.size(); i++) {
                ReportGoodsResponse.ReportGoodsItem goodsItem = goods.get(i);
                List<ReportGoodsResponse.ReportGoodsSku> skus = goodsItem.skus;
                for (int j = 0; j < skus.size(); j++) {
                    ReportGoodsResponse.ReportGoodsSku sku = skus.get(j);
                    if (TextUtils.isEmpty(sku.eventPrice)) {
                        count++;
                        // The flags are set on the shared SKU objects; the adapter refresh below
                        // redraws the rows with the new values.
                        goods.get(i).skus.get(j).highlighted = true;
                    } else {
                        goods.get(i).skus.get(j).highlighted = false;
                        JSONObject goodJson = new JSONObject();
                        try {
                            goodJson.put("goods_id", sku.goodsId);
                            goodJson.put("sku_id", sku.skuId);
                            goodJson.put("report_event_goods_price", sku.eventPrice);
                            goodsJson.put(goodJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Missing prices are reported first. The empty message appears only when no SKU is
            // blank and none was added, for example when there are no goods or the goods have no
            // SKUs.
            if (count > 0) {
                AppToast.showLongToast("有" + count + "个活动价格未填，请输入价格~");
                hasError = true;
            } else if (goodsJson.length() == 0) {
                AppToast.showLongToast("没有需要提报的商品~");
                hasError = true;
            }
        }
        return hasError;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_publish:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Gives one row per goods item. Each row gets its goods index, so a price edit comes back
     * addressed by goods index and SKU index.
     */
    private class EditGoodsSkuAdapter extends BaseAdapter implements ViewReportGoodsSkuItem.OnSkuEditListener {

        @Override
        public int getCount() {
            return goods.size();
        }

        @Override
        public Object getItem(int i) {
            return getGoodsAt(i);
        }

        public ReportGoodsResponse.ReportGoodsItem getGoodsAt(int index) {
            return goods.get(index);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int index, View converView, ViewGroup parent) {
            ViewReportGoodsSkuItem item;
            if (converView == null) {
                item = new ViewReportGoodsSkuItem(ActivityEditReportGoodList.this);
            } else {
                item = (ViewReportGoodsSkuItem) converView;
            }
            item.bindGoods(index, getGoodsAt(index));
            // The listener is set on every bind, so recycled rows also report to this adapter.
            item.setOnSkuEditListener(this);
            return item;
        }

        /**
         * Stores the typed price in the shared SKU, where hasValidationError reads it on the next
         * submit. The checks cover null lists and null entries; the indices are expected to be in
         * range.
         */
        @Override
        public void onPriceChanged(int goodsIndex, int skuIndex, String eventPrice) {
            if (goods != null && goods.get(goodsIndex) != null
                    && goods.get(goodsIndex).skus != null
                    && goods.get(goodsIndex).skus.get(skuIndex) != null) {
                goods.get(goodsIndex).skus.get(skuIndex).eventPrice = eventPrice;
            }

        }
    }


}
