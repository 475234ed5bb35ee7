/*
 * Shows the shop's logistics ranking as an expandable list: each group is a platform with its
 * rank, and each child is one of that platform's rate items with its value. Building the object
 * inflates the views, adds a header with start and end date labels, and posts the ranking request
 * right away. When the response arrives, its platform list replaces expressGroups and the adapter
 * is told to redraw. The adapter reads expressGroups directly through getExpressGroup and
 * getChildItem, so the list is shared state between the request callback and the adapter.
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.shop_setting.response.RateResponse;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ShopExpressView {

    private ExpandableListView listView;
    private ExpressAdapter adapter;
    /**
     * Stays null until the first usable response; before then getGroupCount reports zero groups,
     * so the list shows only the header.
     */
    private List<RateResponse.RatePlatform> expressGroups;

    private View rootView;
    private Activity activity;
    private TextView startTimeView;
    private TextView endTimeView;

    public ShopExpressView(Activity activity) {

        initViews(activity);

    }

    private void initViews(Activity activity) {

        this.activity = activity;
        // Inflated with no parent, so the caller must attach the view returned by getRootView to a
        // container to show it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_express, null);

        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        adapter = new ExpressAdapter();

        View head = LayoutInflater.from(activity).inflate(R.layout.view_head_express, null);
        startTimeView = (TextView) head.findViewById(R.id.tv_left);
        endTimeView = (TextView) head.findViewById(R.id.tv_right);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(head);
        listView.setAdapter(adapter);

        // The request is sent during construction, so the activity passed in must already be
        // usable for requests and toasts.
        loadExpressRank();

    }

    public View getRootView() {
        return rootView;
    }

    //物流排名请求
    private void loadExpressRank() {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sends an empty parameter list; the result arrives asynchronously in onComplete, or in
        // onException, which shows an error toast.
        RequestHelper.postWithLogin(activity, nameValuePairs, "express/ShopExpressRank", new ApiCallback<RateResponse>() {
            @Override
            public void onComplete(RateResponse response) {
                bindResponse(response);
            }


            @Override
            public void onException(ApiException exception) {
                AppToast.showError(exception, "获取物流信息失败");
            }

            public void bindResponse(RateResponse response) {

                // A null response, data or platform list is ignored, so any list and dates already
                // shown stay as they are.
                if (response == null || response.data == null || response.data.platforms == null) return;

                ShopExpressView.this.expressGroups = response.data.platforms;
                // The list reference is replaced first and the adapter is notified afterwards, so
                // redrawn rows read the new platforms.
                adapter.notifyDataSetChanged();
                startTimeView.setText("起始时间：" + response.data.beginDate);
                endTimeView.setText("截止时间：" + response.data.endDate);

            }

        });

    }

    /**
     * Plain index into the current platform list, used by getGroupView to find the row to draw.
     */
    public RateResponse.RatePlatform getExpressGroup(int position) {
        return expressGroups.get(position);
    }

    private class ExpressAdapter extends BaseExpandableListAdapter {

        public int getGroupCount() {
            return expressGroups != null ? expressGroups.size() : 0;
        }

        /**
         * A position past the end of the list or a null platform gives zero children, so such a
         * group expands to nothing.
         */
        public int getChildrenCount(int groupPosition) {

            if (groupPosition < expressGroups.size()) {
                if (expressGroups.get(groupPosition) != null) {
                    return expressGroups.get(groupPosition).rates.size();
                } else {
                    return 0;
                }
            }

            return 0;
        }

        /**
         * Returns the position itself rather than the platform; the views fetch data through
         * getExpressGroup and getChildItem instead.
         */
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return groupPosition;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * The id is only the child position, so ids repeat across groups, which matches
         * hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            RateResponse.RatePlatform group = getExpressGroup(groupPosition);
            // A null platform returns the recycled view unchanged, without binding anything to it.
            if (group == null) return convertView;

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_group_express, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tip = (TextView) convertView.findViewById(R.id.tv_tip);
            ImageView arrow = (ImageView) convertView.findViewById(R.id.iv_array);
            title.setText(group.platform);
            tip.setText(group.rank);

            // The arrow image follows the expanded state, so a recycled row gets the correct arrow
            // again every time it is bound.
            if (isExpanded) {
                arrow.setImageResource(R.drawable.arrow_down);
            } else {
                arrow.setImageResource(R.drawable.arrow_right);
            }

            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            RateResponse.RateItem item = getChildItem(groupPosition, childPosition);
            if (item == null) return convertView;

            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_child_express, null);
            }

            TextView title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tip = (TextView) convertView.findViewById(R.id.tv_tip);
            title.setText(item.rate);
            tip.setText(item.value);

            return convertView;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * The group is bounds-checked and null-checked, but the child index is passed straight to
         * the rates list.
         */
        public RateResponse.RateItem getChildItem(int groupPosition, int childPosition) {
            if (groupPosition < expressGroups.size()) {
                if (expressGroups.get(groupPosition) != null) {
                    return expressGroups.get(groupPosition).rates.get(childPosition);
                }
            }

            return null;
        }

    }

}
