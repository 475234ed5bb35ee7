/*
 * Shows a brand picker as an expandable list grouped by the server, plus a strip of group-name
 * tags that jump the list to a group. Construction inflates the layout, wires the adapter and
 * scroll tracking, then requests the brand groups. When they arrive, the list is refreshed, every
 * group is expanded, the row matching the current keyword is selected and the tags are rebuilt.
 * The inner adapter reads the shared brandGroups list and the inherited keyword, and child clicks
 * report picks through the inherited select listener. Scroll position is kept in the inherited
 * field so a caller can restore it later.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.my_goods.model.Brand;
import com.valnorix.higirl.ui.my_goods.model.BrandGroup;
import com.valnorix.higirl.ui.my_goods.model.BrandListResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BrandListView extends SearchFilterBase{
    private Activity activity;
    private View rootView;
    private ExpandableListView listView;
    private BrandAdapter adapter;

    private LinearLayout tagsLayout;
    /**
     * Null until the brand request succeeds; the adapter, tag strip and scroll helpers all read
     * this list.
     */
    private List<BrandGroup> brandGroups;

    /**
     * When true, tapping a brand only reports it and leaves the keyword and highlight unchanged;
     * when false, taps toggle the keyword.
     */
    private boolean singleSelect = false;

    public BrandListView(Activity activity) {
        init(activity);
    }

    private void init(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_view_brand_list, null);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        tagsLayout = (LinearLayout) rootView.findViewById(R.id.layout_tags);
        adapter = new BrandAdapter();
        listView.setAdapter(adapter);
        // Returning true consumes the header click, so groups stay expanded and cannot be
        // collapsed by tapping, which the flat-position maths in scrollToTag relies on.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Remembers the first visible flat row in the inherited field so
                // restoreScrollPosition can return to it.
                scrollPosition = firstVisibleItem;
            }
        });

        // Starts the brand request; the list stays empty until its response fills brandGroups.
        loadBrands();
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * Position 0 is skipped since the list already starts at the top; other values jump there
     * without animation.
     */
    public void restoreScrollPosition() {
        if (scrollPosition != 0) {
            listView.setSelection(scrollPosition);
        }

    }

    /**
     * Fields rather than locals so the delayed Runnable below can read the match found by the
     * search.
     */
    int groupIndex = 0;
    int childIndex = 0;

    /**
     * Finds the first brand whose id equals keyword, scanning groups in order; an empty or null
     * keyword or no match selects nothing.
     */
    private void scrollToSelectedKeyword() {
        if (!TextUtils.isEmpty(keyword)) {

            boolean scroll = false;
            // The !scroll check stops the outer loop after the inner break, so groupIndex and
            // childIndex keep the matching position.
            for (int i = 0; i < brandGroups.size() && !scroll; i++) {
                groupIndex = i;
                childIndex = 0;
                for (int j = 0; j < brandGroups.get(groupIndex).list.size(); j++) {
                    childIndex = j;
                    if (keyword.equals(brandGroups.get(groupIndex).list.get(childIndex).brandId)) {
                        scroll = true;
                        break;
                    }
                }
            }

            if (scroll) {
                // Posted with a 100 ms delay so the selection runs on a later pass, after the data
                // change and group expansions made just before this call.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelectedChild(groupIndex, childIndex, true);
                    }
                }, 100);
            }
        }
    }

    public View getView() {
        return rootView;
    }

    private void loadBrands() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("type", "2"));
        params.add(new BasicNameValuePair("auto_group", "1"));

        RequestHelper.postWithLogin(activity, params, "spu/SpuGetValidBrandList", new ApiCallback<BrandListResponse>() {

            @Override
            public void onComplete(BrandListResponse o) {
                handleResponse(o);
            }

            public void handleResponse(BrandListResponse response) {
                // Any missing level of the response leaves the previous list, tags and selection
                // untouched.
                if (response != null && response.data != null && response.data.brands != null) {
                    brandGroups = response.data.brands;
                    // The adapter is refreshed before the groups are expanded and before the
                    // keyword and tag steps, which all read the new brandGroups.
                    adapter.notifyDataSetChanged();

                    // Every group is expanded so each one occupies one header row plus one row per
                    // brand, the layout scrollToTag counts on.
                    for (int i = 0; i < brandGroups.size(); i++) {
                        listView.expandGroup(i);
                    }

                    scrollToSelectedKeyword();
                    renderTags();
                }
            }

            @Override
            public void onException(ApiException e) {
                // On failure only an error toast is shown (the text means failed to get the brand
                // list); brandGroups keeps its previous value.
                AppToast.showError(e, "获取品牌列表失败");
            }
        });
    }

    /**
     * Rebuilds the tag strip from scratch, one small centred TextView per group, each scrolling
     * the list to its group when tapped; with no groups the strip is left empty.
     */
    private void renderTags() {
        tagsLayout.removeAllViews();

        if (brandGroups != null && brandGroups.size() != 0) {
            // Padding and tag height are in sp so they scale with the font setting like the 10sp
            // text.
            int padding = DensityUtils.spToPx(activity, 10);

            int tagHeight = DensityUtils.spToPx(activity, 13);
            for (final BrandGroup group : brandGroups) {
                TextView tv = new TextView(activity);
                tv.setText(group.groupName);
                tv.setTextColor(activity.getResources().getColor(R.color.black));
                tv.setTextSize(10);
                tv.setLineSpacing(0f, 0f);
                tv.setPadding(padding, 0, padding, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tagHeight);
                params.topMargin = 0;
                params.bottomMargin = 0;
                params.gravity = Gravity.CENTER_HORIZONTAL;

                tagsLayout.addView(tv, params);

                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollToTag(group.groupName);
                    }
                });
            }
        }
    }

    /**
     * Computes the flat row of the group header named tag (case-insensitive) and scrolls there;
     * the first matching group wins and an unknown or empty tag does nothing.
     */
    private void scrollToTag(String tag) {
        if (brandGroups != null && !TextUtils.isEmpty(tag)) {
            boolean found = false;

            int flatPos = 0;
            for (BrandGroup group : brandGroups) {
                if (tag.compareToIgnoreCase(group.groupName) == 0) {
                    found = true;
                    break;
                } else {
                    // Each earlier group takes one header row plus its brand rows. Example: groups
                    // of 3 and 2 brands put the third group's header at 4 + 3 = 7.
                    flatPos = flatPos + group.list.size() + 1;
                }
            }

            if (found) {
                int visiblePos = listView.getFirstVisiblePosition();
                // No scroll when the header is already the first visible row.
                if (flatPos != visiblePos) {
                    // When the target is more than 40 rows away, jump first to 40 rows short of it
                    // so the smooth scroll covers about 40 rows; e.g. target 100 seen from row 10
                    // jumps to 60.
                    if (flatPos - visiblePos > 40) {
                        scrollToFlatPosition(flatPos - 40);
                    } else if (visiblePos - flatPos > 40) {
                        scrollToFlatPosition(flatPos + 40);
                    }

                    final int position = flatPos;
                    // Posted so the smooth scroll starts after any jump above has been applied,
                    // ending with the header at the top over 200 ms.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(position, 0, 200);
                        }
                    });
                }
            }
        }
    }

    /**
     * Converts a flat row back into a group and child position. Example with groups of 3 and 2
     * brands: flat 5 skips group 0 (index 4), giving child 5 - 1 - 4 = 0 of group 1; flat 4 gives
     * child -1, the header of group 1.
     */
    private void scrollToFlatPosition(int flatPosition) {
        int index = 0;
        BrandGroup group = null;

        int groupPosition = 0;

        for (int i = 0; i < brandGroups.size(); i++) {
            group = brandGroups.get(i);
            // Stops at the first group whose header-plus-children span reaches past flatPosition;
            // index then holds the flat row of that group's header.
            if (index + group.list.size() + 1 > flatPosition) {
                break;
            }
            index = index + group.list.size() + 1;
            groupPosition++;
        }

        if (groupPosition > -1 && group != null) {
            int childPosition = flatPosition - 1 - index;
            if (childPosition == -1) {
                listView.setSelectedGroup(groupPosition);
            } else {
                listView.setSelectedChild(groupPosition, childPosition, true);
            }
        }
    }

    /**
     * Requires brandGroups to be loaded and groupPosition to be in range.
     */
    public BrandGroup getBrandGroup(int groupPosition) {
        return brandGroups.get(groupPosition);
    }

    /**
     * Serves the brand tree from brandGroups; group rows show the group name and child rows are
     * SortTextViews highlighted when their brand id equals keyword.
     */
    private class BrandAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // Zero groups before the response arrives, so the list renders empty.
            return brandGroups != null ? brandGroups.size() : 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition < brandGroups.size() && brandGroups.get(groupPosition) != null ? brandGroups.get(groupPosition).list.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            BrandGroup group = getBrandGroup(groupPosition);
            if (group != null) {
                View view;

                if (convertView == null) {
                    view = LayoutInflater.from(activity).inflate(R.layout.view_group_brand, null);
                } else {
                    view = convertView;
                }

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);

                tv_title.setText(group.groupName);

                return view;
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final Brand brand = getChildModel(groupPosition, childPosition);
            if (brand != null) {
                SortTextView view;
                if (convertView != null) {
                    view = (SortTextView) convertView;
                } else {
                    view = new SortTextView(activity);
                }

                // equals against a null keyword is false, so nothing is highlighted until a
                // keyword is set.
                boolean selected = brand.getBrandId().equals(keyword);
                view.setSelected(selected);
                view.setSortModel(brand);
                // A fresh listener per bind captures this row's brand, so a recycled view reports
                // the brand it now shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (singleSelect) {
                            if (selectListener != null) {
                                selectListener.onSelected(brand.getBrandId(), brand.getName());
                            }
                        } else {
                            // Tapping the selected brand again clears the selection and reports an
                            // empty id and name; any other brand becomes the new keyword.
                            if (brand.getBrandId().equals(keyword)) {
                                keyword = "";
                                if (selectListener != null) {
                                    selectListener.onSelected("", "");
                                }
                            } else {
                                keyword = brand.getBrandId();
                                if (selectListener != null) {
                                    selectListener.onSelected(brand.getBrandId(), brand.getName());
                                }
                            }

                            // Redraws all rows so the old highlight clears and the new one
                            // appears.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                return view;
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public Brand getChildModel(int groupPosition, int childPosition) {
            return groupPosition < brandGroups.size() && brandGroups.get(groupPosition) != null ?
                    brandGroups.get(groupPosition).list.get(childPosition) : null;
        }
    }
}
