/*
 * Presents the sort menu of the search result page as a plain list of three options. keyword,
 * inherited from SearchFilterBase, holds the selected option's value and starts as "1", so the
 * first option is highlighted. Tapping a row stores its value in keyword, redraws the list so only
 * that row uses the red color, and passes the value and label to the listener set through
 * setSelectListener.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面排序菜单
 */
public class SortMenuView extends SearchFilterBase {

    private Activity activity;
    private View rootView;

    private ListView listView;
    private SortOptionAdapter typeAdapter;

    private boolean selectedOnly = false;

    private SearchResultSelecteView.SelectListener listener;

    public SortMenuView(Activity activity) {
        init(activity);
    }

    private void init(Activity ac) {
        this.activity = ac;
        // Inflated without a parent; the caller attaches getRootView() where the menu should
        // appear.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_view_type_list, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        typeAdapter = new SortOptionAdapter();
        listView.setAdapter(typeAdapter);
        keyword = "1";
        populateOptions();
    }

    /**
     * Options keep their order in the list; the values "1", "2" and "3" are what the listener
     * receives, and the labels are only shown.
     */
    private void populateOptions() {
        List<SortOption> list = new ArrayList<SortOption>();
        SortOption option = new SortOption();
        option.value = "1";
        option.label = "最新";
        list.add(option);

        option = new SortOption();
        option.value = "2";
        option.label = "价格\u2B06";
        list.add(option);

        option = new SortOption();
        option.value = "3";
        option.label = "价格\u2B07";
        list.add(option);

        typeAdapter.setItems(list);
        typeAdapter.notifyDataSetChanged();
    }

    public View getRootView() {
        return rootView;
    }

    public void release() {
    }

    /**
     * Stores the listener that gets value and label on every tap; while it is null the highlight
     * still moves but nothing is reported.
     */
    @Override
    public void setSelectListener(SearchResultSelecteView.SelectListener listener) {
        this.listener = listener;
    }

    public class SortOption {
        public String value;
        public String label;
    }

    private class SortOptionAdapter extends BaseAdapter {
        private List<SortOption> items;
        private int padding;

        public void setItems(List<SortOption> list) {
            items = list;
            // Padding is 12dp converted to pixels for the activity's screen density, computed once
            // each time items are set.
            padding = DensityUtils.dpToPx(activity, 12.0F);
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final SortOption option = items.get(position);
            TextView textView;
            // Only newly created TextViews get their size and padding; recycled ones already carry
            // them.
            if (convertView == null) {
                textView = new TextView(activity);
                textView.setTextSize(16);
                textView.setPadding(0, padding, 0, padding);
            } else {
                textView = (TextView) convertView;
            }
            // Selection is matched by value, so a keyword matching no option leaves every row in
            // the default color.
            if (option.value.equals(keyword)) {
                textView.setTextColor(activity.getResources().getColor(R.color.common_red));
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.common_666666));
            }
            textView.setText(option.label);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new value is stored before the redraw so that getView highlights the
                    // tapped row.
                    keyword = option.value;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelected(option.value, option.label);
                    }
                }
            });
            return textView;
        }
    }

}
