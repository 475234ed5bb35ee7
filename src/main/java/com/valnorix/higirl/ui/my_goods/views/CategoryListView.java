/*
 * Shows a list of top-level categories fetched from the server and lets the user pick one. The
 * constructor inflates the layout, attaches an empty adapter and starts the request, and the
 * callback later fills the adapter. The current choice lives in the inherited field keyword and is
 * reported through the inherited selectListener. The first visible row is kept in the inherited
 * scrollPosition so scrollToSelected can return to it. By default a click toggles the choice; with
 * setSingleMode(true) a click only reports the tapped category.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CategoryModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryListView extends SearchFilterBase {

    private View rootView;

    private Activity activity;
    private ListView listView;
    private CategoryAdapter adapter;

    /**
     * When true, a click only reports the category and does not toggle the selection.
     */
    private boolean singleMode = false;

    public CategoryListView(Activity activity) {
        setupView(activity);
    }

    /**
     * The adapter is attached before loadCategories runs, so the request callback always has an
     * adapter to fill.
     */
    private void setupView(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_view_type_list, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs on every scroll, so scrollPosition always holds the row currently at the
                // top of the list.
                scrollPosition = firstVisibleItem;
            }
        });
        loadCategories();
    }

    public View getRootView() {
        return rootView;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    /**
     * Sends the fixed parameters cid=0 and is_parent=1. The result arrives asynchronously in the
     * callback below.
     */
    private void loadCategories() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("cid", "0"));
        params.add(new BasicNameValuePair("is_parent", "1"));

        RequestHelper.get(activity, params, ApiEndpoints.categoryListPath, new ApiCallback<CategoryModel>() {
            @Override
            public void onComplete(CategoryModel result) {
                handleCategories(result);
            }

            @Override
            public void onException(ApiException e) {
                // On a request failure the list stays as it was and only a long toast is shown.
                AppToast.showLongToast("获取类目失败");
            }

            public void handleCategories(CategoryModel data){
                // Only a response with code 0 and non-null data replaces the list. Any other
                // response is ignored silently.
                if(data != null && data.code == 0 && data.data != null){
                        adapter.setCategories(data.data);
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class CategoryAdapter extends BaseAdapter {

        /**
         * Stays null until the first successful load, and getCount reports 0 until then.
         */
        private List<CategoryModel.Data> categories;

        private int itemPadding;

        public void setCategories(List<CategoryModel.Data> categories) {
            this.categories = categories;
            // The 12dp row padding is converted to pixels here. getView cannot run before this,
            // because the count is 0 until categories are set.
            itemPadding = DensityUtils.dpToPx(activity, 12);
        }

        @Override
        public int getCount() {
            return categories != null ? categories.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Recycled rows keep the size and padding they were given when created. Only the
            // colour, text and listener are reset on each bind.
            if (convertView == null) {
                textView = new TextView(activity);
                textView.setTextSize(14f);
                textView.setPadding(0, itemPadding, 0, itemPadding);

            } else {
                textView = (TextView) convertView;
            }
            // The row whose cid equals keyword is drawn red, and every other row is grey.
            if (!TextUtils.isEmpty(keyword) && keyword.equals(categories.get(position).cid)) {
                textView.setTextColor(activity.getResources().getColor(R.color.common_red));
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.common_666666));
            }
            textView.setText(categories.get(position).name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (singleMode) {
                        if (selectListener != null) {
                            selectListener.onSelected(categories.get(position).cid, categories.get(position).name);
                        }
                    } else {
                        // Toggle logic: tapping the selected row clears keyword and reports ("",
                        // ""). Tapping any other row makes its cid the keyword and reports (cid,
                        // name). For example, with keyword "5", tapping cid "5" reports an empty
                        // pair, and tapping cid "7" reports ("7", its name).
                        String msg = "";
                        if (!TextUtils.isEmpty(keyword) && keyword.equals(categories.get(position).cid)) {
                            keyword = "";
                        } else {
                            keyword = categories.get(position).cid;
                            msg = categories.get(position).name;
                        }

                        if (selectListener != null) {
                            selectListener.onSelected(keyword, msg);
                        }
                        // Rebinds the visible rows so the red highlight follows the new keyword.
                        notifyDataSetChanged();
                    }

                }
            });
            return textView;
        }
    }

    public void scrollToSelected() {
        // The jump is skipped when the remembered row is 0, which is already the top, or when it
        // is not below the current item count.
        if (listView != null && scrollPosition != 0 && adapter.getCount() > scrollPosition) {
            listView.setSelection(scrollPosition);
        }
    }
}
