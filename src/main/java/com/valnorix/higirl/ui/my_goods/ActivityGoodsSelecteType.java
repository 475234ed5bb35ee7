/*
 * Lists the goods categories fetched from the server and assigns the goods item whose id arrives
 * in the "goods_id" extra to the row the user taps, or creates a new category first through an
 * input dialog. Network callbacks do not touch the list directly; they post messages to the base
 * activity's handler, and handleDefaultMessage updates goodsTypes, which the adapter reads on
 * every bind. Message 1 replaces the list after loading, and message 2 prepends a newly created
 * category. A successful update returns the chosen category name as RESULT_OK data and finishes
 * the screen.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.AddGoodsTypeModel;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.GoodsCategoryResponse.GoodsCategory;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.InputDialog;
import com.valnorix.json.JsonArray;
import com.valnorix.json.JsonObject;
import com.valnorix.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 选择商品分类的页面
 */
public class ActivityGoodsSelecteType extends BaseActivity implements View.OnClickListener, InputDialog.InputConfirmListener {

    /**
     * Reads goodsTypes directly rather than holding its own copy, so every change to the list must
     * be followed by a notify call.
     */
    private GoodsTypeAdapter adapter;
    /**
     * Row appended below the categories; clicking it opens the input dialog, and its background is
     * switched to the rounded bottom shape once at least one category is shown.
     */
    private View footerView;

    /**
     * Backing list for the adapter: null until the first load, replaced wholesale by message 1 and
     * prepended to by message 2.
     */
    private List<GoodsCategory> goodsTypes;
    /**
     * Set in onInputConfirmed before the create request and read by message 2, which only runs
     * after newTypeId has been filled from the response.
     */
    private String newTypeName;
    private String newTypeId;
    /**
     * Sent as goods_id in every update request; null if the starting intent lacked the extra.
     */
    private String goodsId;
    private JsonParser jsonParser = new JsonParser();

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_selecte_type);
        initUi();
        bindHeadLeft();

        goodsId = getIntent().getStringExtra("goods_id");

        loadGoodsTypes();
    }

    @Override
    public void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    private void initUi() {
        hideSoftInputOutsideEditText();
        ((TextView) findViewById(R.id.tv_head_title)).setText(getString(R.string.selecte_type));

        ListView listView = (ListView) findViewById(R.id.list_view);
        // Inflated without a parent and added as a footer before setAdapter, since older Android
        // versions reject footers added after the adapter is set.
        footerView = LayoutInflater.from(this).inflate(R.layout.shop_type_simple_foot, null);
        listView.addFooterView(footerView);
        adapter = new GoodsTypeAdapter();
        listView.setAdapter(adapter);

        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity itself is the confirm listener, so the entered name comes back
                // through onInputConfirmed.
                new InputDialog(ActivityGoodsSelecteType.this, 2, ActivityGoodsSelecteType.this).show();
            }
        });
    }

    private void bindHeadLeft() {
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
    protected void handleDefaultMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String result = msg.obj.toString();
                // The parsed categories replace any list built so far; if the response has no
                // categories the list becomes null and getCount reports 0.
                goodsTypes = jsonParser.fromJson(result, GoodsCategoryResponse.class).categories;
                // With an empty list the footer keeps its layout background, because it is the
                // only row and needs no bottom-of-group shape.
                if (goodsTypes != null && goodsTypes.size() != 0) {
                    footerView.setBackgroundResource(R.drawable.bg_round_bottom);
                }
                adapter.notifyDataSetChanged();
                break;
            case 2:
                // Creation can finish before the initial load has produced a list, or after the
                // server returned none, so a list is created on demand.
                if (goodsTypes == null) {
                    goodsTypes = new ArrayList<GoodsCategoryResponse.GoodsCategory>();
                }

                GoodsCategory shopCategory = new GoodsCategory();
                shopCategory.categoryName = newTypeName;
                shopCategory.categoryId = newTypeId;

                // Inserting at index 0 shows the new category at the top; the old first row then
                // moves down and gets the middle background on the next bind.
                goodsTypes.add(0, shopCategory);

                // A size of 1 means the list was empty before this insert, so the footer now sits
                // under a row and needs the bottom shape.
                if (goodsTypes.size() == 1) {
                    footerView.setBackgroundResource(R.drawable.bg_round_bottom);
                }

                adapter.notifyDataSetInvalidated();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for page 1 with a count of 1000, so categories beyond the first 1000 are never fetched.
     */
    private void loadGoodsTypes() {
        showDialog();

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("count", "1000"));
        RequestHelper.getWithLogin(this, params, "goods_category/get_list", new ApiCallback<String>() {

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
            }

            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            // Only the raw string is handed to the handler; parsing happens in
            // handleDefaultMessage. An empty response dismisses the progress dialog and leaves the
            // list as it was.
            public void handleResponse(String result) {
                dismissDialog();
                Logger.logInfo("getShopType:" + result);
                if (!TextUtils.isEmpty(result)) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void updateCategory(final String categoryId, final String categoryName) {
        // isRequestServer blocks a second tap from starting another update while one is in flight;
        // it is cleared when a response arrives.
        if (!isRequestServer) {
            isRequestServer = true;
            showDialog();
            // The request carries a one-element JSON array, e.g. goods "g1" and category "c3" give
            // [{"goods_id":"g1","category_id":"c3","operation":1}] in the category_goods
            // parameter.
            JsonArray categoryGoods = new JsonArray();
            JsonObject info = new JsonObject();
            info.put("goods_id", goodsId);
            info.put("category_id", categoryId);
            info.put("operation", 1);
            categoryGoods.add(info);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("category_goods", categoryGoods.toString()));
            RequestHelper.get(this, params, "goods/update_category", new ApiCallback<String>() {

                @Override
                public void onException(ApiException exception) {
                    dismissDialog();
                    handler.sendEmptyMessage(10002);
                }

                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String result) {
                    Logger.logDebugTagged("log", "update_category:" + result);
                    dismissDialog();
                    isRequestServer = false;
                    if (!TextUtils.isEmpty(result)) {
                        SimpleModel model = jsonParser.fromJson(result, SimpleModel.class);
                        // Code 0 is success: the server's message is shown if present, otherwise
                        // the default success string, and the screen closes with the result.
                        if (model != null && model.code == 0) {
                            if (TextUtils.isEmpty(model.message)) {
                                AppToast.showShortToastRes(R.string.add_goods_type_success);
                            } else {
                                AppToast.showShortToast(model.message);
                            }
                            Intent data = new Intent();
                            // The caller receives the display name under "name", not the category
                            // id.
                            data.putExtra("name", categoryName);
                            setResult(RESULT_OK, data);
                            finish();
                        } else if (model != null && !TextUtils.isEmpty(model.message)) {
                            AppToast.makeToast(ActivityGoodsSelecteType.this, model.message, 0).show();
                        } else {
                            handler.sendEmptyMessage(10002);
                        }
                    } else {
                        handler.sendEmptyMessage(10002);
                    }

                }
            });
        }
    }

    private class GoodsTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-safe so the list can be drawn before the first load completes.
            return goodsTypes == null ? 0 : goodsTypes.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows keep their inflated layout, but the text, background and click
                // listener are reset below on every bind.
                convertView = LayoutInflater.from(ActivityGoodsSelecteType.this).inflate(R.layout.shop_type_simple_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.tv_title);
            text.setText(goodsTypes.get(position).categoryName);
            // The first row gets the top rounded shape and the rest the middle shape; the footer
            // supplies the bottom shape when the list is not empty.
            if (position == 0) {
                convertView.setBackgroundResource(R.drawable.bg_round_top);
            } else {
                convertView.setBackgroundResource(R.drawable.bg_round_middle);
            }

            // A fresh listener is attached on each bind so a recycled view always targets the row
            // it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateCategory(goodsTypes.get(position).categoryId, goodsTypes.get(position).categoryName);
                }
            });

            return convertView;
        }
    }

    @Override
    public void onInputConfirmed(String oldValue, String newValue, int mode) {
        newTypeName = newValue;
        createGoodsType();
    }

    /**
     * Sends the name typed in the dialog; on code 0 the id from the response's category is stored
     * and message 2 adds the row locally without reloading the list.
     */
    private void createGoodsType() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("category_name", newTypeName));
        RequestHelper.get(this, params, "goods_category/create", new ApiCallback<String>() {

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                handler.sendEmptyMessage(10002);
            }

            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            public void handleResponse(String result) {
                Logger.logInfo("addShopType:" + result);
                if (!TextUtils.isEmpty(result)) {
                    AddGoodsTypeModel model = jsonParser.fromJson(result, AddGoodsTypeModel.class);
                    if (model != null && model.code == 0) {
                        newTypeId = model.category.categoryId;
                        handler.sendEmptyMessage(2);
                    } else if (model != null && !TextUtils.isEmpty(model.message)) {
                        AppToast.makeToast(ActivityGoodsSelecteType.this, model.message, 0).show();
                    } else {
                        handler.sendEmptyMessage(10002);
                    }
                } else {
                    handler.sendEmptyMessage(10002);
                }

                dismissDialog();
            }
        });
    }

}
