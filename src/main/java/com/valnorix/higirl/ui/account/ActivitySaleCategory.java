/*
 * Shows the sale categories fetched from the category endpoint and returns the one the user taps.
 * onCreate starts the request, and initViews binds an empty CategoryAdapter. The response callback
 * then appends the returned entries to that adapter. Tapping a row sends its label back as the
 * category extra with RESULT_OK and closes the screen. A blank label shows a toast and keeps the
 * screen open.
 */
package com.valnorix.higirl.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CategoryModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.views.JumpVIew;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ActivitySaleCategory extends BaseActivity implements View.OnClickListener {
    private ListView categoryList;
    private CategoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.sale_category);
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate; the response callback writes into adapter, which initViews
        // creates.
        loadCategories();
    }

    @Override
    protected void getViews() {
        categoryList = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("主营类目");
        adapter = new CategoryAdapter(this);
        adapter.notifyDataSetChanged();
        categoryList.setAdapter(adapter);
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

    private void loadCategories() {
        // The request sends cid 0 and is_parent 1. The dialog opened here is closed in both
        // callbacks.
        showDialog(getString(R.string.register_verify));

        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cid", "0"));
        params.add(new BasicNameValuePair("is_parent", "1"));
        RequestHelper.get(this, params, ApiEndpoints.categoryListPath, new ApiCallback<CategoryModel>() {
            @Override
            public void onComplete(CategoryModel object) {
                handleCategories(object);
            }

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                AppToast.showLongToast("获取类目失败");
            }

            public void handleCategories(CategoryModel model) {
                dismissDialog();
                // Only a non-null model with code 0 reaches the adapter. Any other response just
                // closes the dialog, with no message.
                if (model != null && model.code == 0) {
                    if (model != null) {
                        adapter.addCategories(model);
                    }
                }
            }
        });
    }

    class CategoryAdapter extends BaseAdapter {
        private Activity context;
        private List<CategoryModel.Data> categories;

        CategoryAdapter(Activity context) {
            this.context = context;
            this.categories = new ArrayList<>();
        }

        /**
         * Appends every entry of model.data after those already listed, then refreshes the list. A
         * null data list throws inside the try and is only printed, leaving the list unchanged.
         */
        public void addCategories(CategoryModel model) {
            try {
                for (int i = 0; i < model.data.size(); i++) {
                    categories.add(model.data.get(i));
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            // Reports zero rows while the list is null.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; rows read categories directly instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The click listener is attached once, when a row is inflated. It reads the label from
            // the clicked view at tap time, so a recycled row reports the label it currently
            // shows.
            if (view == null) {
                view = ((LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.category_item, null);
                ((JumpVIew)view.findViewById(R.id.category_item_text)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = ((JumpVIew)v).leftText.getText().toString();
                        if(!TextUtils.isEmpty(text)) {
                            Intent intent = new Intent();
                            intent.putExtra("category", text);
                            ActivitySaleCategory.this.setResult(RESULT_OK, intent);
                            ActivitySaleCategory.this.finish();
                        } else {
                            AppToast.showShortToast("数据错误，请重新选择类目");
                        }
                    }
                });
            }

            // The label is set only when the position is in range and the name is not empty.
            if (categories != null && categories.size() > position) {
                if (!TextUtils.isEmpty(categories.get(position).name)) {
                    ((JumpVIew)view.findViewById(R.id.category_item_text)).leftText.setText(categories.get(position).name);
                }
            }

            return view;
        }
    }
}
