/*
 * Keeps the walk in path, a stack of {id, name} pairs. onCategoryPicked pushes an entry and goUp
 * pops one, and both then call loadLevel, which fetches the children of the top entry into
 * CategoryAdapter. A leaf pick, or a parent whose children come back empty, ends in returnPath,
 * which serialises the whole stack. startDepth is set in getIntentData from the optional starting
 * category and is the floor below which goUp will not pop. Each request remembers the path depth
 * it was sent for, so late replies are discarded.
 */
package com.valnorix.higirl.ui.my_goods.goods_categorybrand;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品类目选择: walks the platform category tree (goods_service/category/get_category_list) one
 * level at a time from the top. A category with children opens its children; picking one without
 * children returns RESULT_OK with "categoryArray", a JSON array [{id, name}, ...] from the top
 * level down to the picked category. With "category_id" / "category_name" extras (quick listing)
 * the walk starts below that category instead, which then heads the returned array. Back and the
 * header's left button go up one level, and leave the screen at the starting level.
 */
public class ActivityCategory extends BaseActivity implements View.OnClickListener {

    /** The picked path, top level first: {id, name} per level. */
    private final List<String[]> path = new ArrayList<>();
    /** How many path entries came from the intent; the walk does not go above them. */
    private int startDepth = 0;

    private TextView titleView;
    private ListView listView;
    private CategoryAdapter adapter;

    @Override
    protected void getViews() {
        setContentView(R.layout.sale_category);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void getIntentData() {
        String categoryId = getIntent().getStringExtra("category_id");
        if (!TextUtils.isEmpty(categoryId)) {
            String name = getIntent().getStringExtra("category_name");
            // A missing name becomes "", so every path entry holds non-null strings for
            // updateTitle and returnPath. Without a category_id the path starts empty and
            // startDepth is 0.
            path.add(new String[]{categoryId, name == null ? "" : name});
        }
        // For example, a quick-listing start with category 12 gives path [[12, name]] and
        // startDepth 1. Going back at that level then finishes the screen instead of popping the
        // entry.
        startDepth = path.size();
    }

    @Override
    protected void initViews() {
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        // The first fetch lists the children of the starting category, or the top level when none
        // was given.
        loadLevel();
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_head_left) {
            goUp();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a held back key acts, so holding back does not climb several
        // levels. Returning true consumes the event, so the default back handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onCategoryPicked(CategoryModel.Data item) {
        // A row without a cid cannot be pushed, because its id would be sent as the next cid and
        // returned in the path. The user gets a toast and stays on the same level.
        if (item == null || TextUtils.isEmpty(item.cid)) {
            AppToast.showShortToast("数据错误，请重新选择类目");
            return;
        }
        // Pushed before branching: loadLevel reads the new top as the parent to fetch, and
        // returnPath includes it as the last element.
        path.add(new String[]{item.cid, item.name == null ? "" : item.name});
        // is_parent is compared as the string "1"; any other value, null included, is treated as a
        // leaf.
        if ("1".equals(item.is_parent)) {
            loadLevel();
        } else {
            returnPath();
        }
    }

    /** One level up, or out of the screen at the starting level. */
    private void goUp() {
        if (path.size() > startDepth) {
            // Pops the current level. loadLevel then fetches again the level that entry was picked
            // from, since no list is cached.
            path.remove(path.size() - 1);
            loadLevel();
        } else {
            finish();
        }
    }

    /** Lists the children of the last path entry, or the top level when the path is empty. */
    private void loadLevel() {
        updateTitle();
        // The list is cleared at once so the previous level's rows cannot be tapped while the new
        // one loads. Such a tap would push an old row's category onto the new parent.
        adapter.setCategories(null);
        // Captured for the callback below; path.size() differs at reply time if the user went up
        // or down in the meantime.
        final int depth = path.size();
        // At depth 0 the cid sent is "0", the request for the top level; otherwise it is the id of
        // the last picked category.
        String cid = depth == 0 ? "0" : path.get(depth - 1)[0];
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cid", cid));
        params.add(new BasicNameValuePair("is_parent", "1"));
        // Shown once per request. Both callback paths dismiss it, including a reply that is then
        // dropped as stale.
        showDialog();
        RequestHelper.get(this, params, ApiEndpoints.categoryListPath, new ApiCallback<CategoryModel>() {
            @Override
            public void onComplete(CategoryModel model) {
                dismissDialog();
                // A reply for a level the user has already left is dropped.
                if (depth != path.size()) {
                    return;
                }
                if (model == null || model.code != 0) {
                    AppToast.showShortToast("获取类目失败");
                    return;
                }
                // At depth 0 an empty reply only leaves the list empty, because there is no
                // category to return yet.
                if ((model.data == null || model.data.isEmpty()) && depth > 0) {
                    // The category has no children after all: it is the pick.
                    returnPath();
                    return;
                }
                // A null data here is turned into an empty list by setCategories.
                adapter.setCategories(model.data);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showError(e, "获取类目失败");
            }
        });
    }

    private void updateTitle() {
        if (path.isEmpty()) {
            titleView.setText("选择类目");
        } else {
            // The title shows the name of the category whose children are listed.
            titleView.setText(path.get(path.size() - 1)[1]);
        }
    }

    private void returnPath() {
        // For example, path [[1, A], [15, B]] gives
        // [{"id":"1","name":"A"},{"id":"15","name":"B"}], with the top level first and the pick
        // last.
        JSONArray array = new JSONArray();
        try {
            for (String[] level : path) {
                JSONObject jo = new JSONObject();
                jo.put("id", level[0]);
                jo.put("name", level[1]);
                array.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("categoryArray", array.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private class CategoryAdapter extends BaseAdapter {

        private List<CategoryModel.Data> categories = new ArrayList<>();

        void setCategories(List<CategoryModel.Data> list) {
            // A null list becomes an empty one, so getCount and getView never see null. A non-null
            // list is kept by reference and is not copied.
            categories = list == null ? new ArrayList<CategoryModel.Data>() : list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CategoryModel.Data getItem(int position) {
            // A position out of range returns null instead of throwing.
            return position >= 0 && position < categories.size() ? categories.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ActivityCategory.this).inflate(R.layout.category_item, parent, false);
            }
            JumpVIew row = (JumpVIew) view.findViewById(R.id.category_item_text);
            // Final so that the click listener below captures this row's item. Views are recycled,
            // so the listener is replaced on every bind.
            final CategoryModel.Data item = categories.get(position);
            row.leftText.setText(item.name);
            // Only a category with children gets the arrow.
            if (row.rightImage != null) {
                row.rightImage.setVisibility("1".equals(item.is_parent) ? View.VISIBLE : View.GONE);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryPicked(item);
                }
            });
            return view;
        }
    }
}
