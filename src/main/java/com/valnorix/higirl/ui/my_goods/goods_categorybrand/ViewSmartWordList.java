/*
 * Shows brand suggestions and reports a tapped item to an OnWordSelectListener. The items come
 * either from the stored brand history or from paged server searches by keyword. search picks the
 * mode: when byUser is true it loads the history, otherwise it resets to page one and requests the
 * first page. A first-page reply is applied only if the keyword it was requested for is still the
 * current keyword. Each server page is combined with brands saved in default preferences whose
 * name or alias contains the keyword. onLoadMore appends later pages, or only closes the footer in
 * local mode.
 */
package com.valnorix.higirl.ui.my_goods.goods_categorybrand;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.fastlist.CreateBrandBean;
import com.valnorix.higirl.ui.my_goods.SearchHints;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.brand.BrandData.BrandItem;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索建议列表
 */
public class ViewSmartWordList extends LinearLayout implements AdapterView.OnItemClickListener, RefreshListView.LoadListener {

    private Context context;
    /**
     * Starts true, so onLoadMore does nothing but close the footer until a keyword search switches
     * to server mode.
     */
    private boolean localMode = true; // 是显示本地搜索建议还是服务器搜索建议

    private String keyword;

    private RefreshListView listView;
    private WordAdapter adapter;

    private OnWordSelectListener listener;
    /**
     * Backs the adapter and is what onItemClick indexes into. A new search replaces its contents,
     * and each load-more page appends to it.
     */
    private ArrayList<BrandItem> items = new ArrayList<>();

    /**
     * Set from LoadMoreHelper.updateCanLoadMore after each successful reply, then pushed to
     * listView.setCanLoadMore.
     */
    private boolean hasMore = false; // 是否有下一页

    /**
     * One-based page sent with each request. It is reset to 1 by a server search, raised by
     * onLoadMore, and stepped back when that request fails.
     */
    private int page = 1;
    /**
     * Used only in the load-more calculation; the requests send page_size as the literal "100",
     * not this field.
     */
    private int pageSize = 100;

    public ViewSmartWordList(Context context) {
        super(context);
        init(context);
    }

    public ViewSmartWordList(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context cxt) {
        this.context = cxt;
        LayoutInflater.from(context).inflate(R.layout.layout_smart_word_list, this);
        listView = (RefreshListView) findViewById(R.id.listView);
        listView.setCanRefresh(false);
        // hasMore is still false here, so the load-more footer stays off until a server reply says
        // another page exists.
        listView.setCanLoadMore(hasMore);
        listView.setOnLoadListener(this);
        setupEmptyView();
        adapter = new WordAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Only when SearchHints.isSearchEnabled() is false, a centred hint text is added to the list's
     * parent and set as the empty view. The parent must be a LinearLayout, or the cast throws.
     */
    private void setupEmptyView() {
            if (!SearchHints.isSearchEnabled()) {
                TextView emptyView = new TextView(getContext());
                emptyView.setTextColor(getResources().getColor(R.color.common_999999));
                emptyView.setTextSize(14);
                emptyView.setText("暂无本品牌，请联系商家运营或商家客服添加");
                emptyView.setGravity(Gravity.CENTER);
                LinearLayout parent = (LinearLayout) listView.getParent();
                parent.addView(emptyView);
                listView.setEmptyView(emptyView);
            }

    }

    public void setListener(OnWordSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (listener == null) return;

        // With header views present, adapter positions are shifted by one. For example, tapping
        // position 1 selects items.get(0), and position 0 (the header) fails the range check and
        // is ignored.
        if (listView.getHeaderViewsCount() > 0) {
            if (position - 1 >= 0 && position - 1 < adapter.getCount()) {
                listener.onWordSelected(items.get(position - 1));
            }
        } else {
            // Without headers, the list position indexes items directly.
            listener.onWordSelected(items.get(position));
        }
    }

    /**
     * Renders each item's showName in a TextView, reusing the recycled view when one is given;
     * every item id is 0.
     */
    private class WordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            TextView tv;
            if (v == null) {
                tv = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_smart_word_list_item, null);
            } else {
                tv = (TextView) v;
            }
            tv.setText(items.get(position).showName);
            return tv;
        }

    }

    /**
     * 搜索建议列表；byUser 为 true 时显示本地历史记录，否则按关键词请求服务器
     */
    public void search(String kw, boolean byUser) {
        this.listView.setCanLoadMore(false); // 每次重新搜索，默认都没有加载更多标记
        if (byUser) {
            localMode = true;
            loadLocalHistory();
        } else {
            // keyword is stored before the request, because the reply handler compares its own kw
            // against it to drop stale replies.
            localMode = false;
            page = 1;
            keyword = kw;
            requestWords(keyword);
        }
    }

    public interface OnWordSelectListener {
        void onWordSelected(BrandItem brandItem);

        void onSearchDone(boolean needAdd, String keyword);
    }

    /**
     * Sends name, page and page_size as GET parameters. The callback captures kw so the reply can
     * be matched to the keyword it was requested for.
     */
    private void requestWords(final String kw) {
        List<NameValuePair> params = new ArrayList<>();
        BasicNameValuePair nameValuePair = new BasicNameValuePair("name", kw);
        params.add(nameValuePair);
        BasicNameValuePair page1 = new BasicNameValuePair("page", page + "");
        params.add(page1);
        BasicNameValuePair pageSize2 = new BasicNameValuePair("page_size", "100");
        params.add(pageSize2);
        ApiCallback apiCallback = new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
                // A failed first-page request only shows a toast; items and the footer keep their
                // previous state.
                AppToast.showError(e, "获取搜索列表失败");
            }

            public void handleResponse(String json) {
                // For example, if a search for "ab" is followed by one for "abc", a late reply for
                // "ab" is ignored entirely, including the footer updates below.
                if (TextUtils.equals(kw, keyword)) {
                    BrandListResponse response = HiGirl.getInstance().getHelper().fromJson(json, BrandListResponse.class);
                    // A non-zero code or missing data leaves items as they were, but the footer
                    // state below is still refreshed.
                    if (response.code == 0 && response.data != null) {
                        hasMore = LoadMoreHelper.updateCanLoadMore(response.data.totalNumber, pageSize, page, listView);
                        items.clear();
                        // 匹配本地品牌
                        items.addAll(response.data.items);
                        // On the first page, local matches follow the server items.
                        items.addAll(matchLocalBrands(kw));
                        adapter.notifyDataSetChanged();

                        if (listener != null) {
                            listener.onSearchDone(response.data.isNewBrandNotNeeded(), kw);
                        }
                    }

                    // Applies the latest hasMore even when the reply was not usable, then closes
                    // any running load-more.
                    listView.setCanLoadMore(hasMore);
                    listView.onLoadComplete();
                }
            }
        };
        RequestHelper.get(HiGirl.getInstance().getCurrentActivity(), params, ApiEndpoints.brandListAltPath, apiCallback);
    }

    /**
     * Shows the stored brand history in the reverse of its stored order. An empty history hides
     * the whole view.
     */
    private void loadLocalHistory() {
        items.clear();
        ArrayList<BrandItem> list = AppPrefs.getBrandHistory();
        Collections.reverse(list);
        items.addAll(list);
        if (items.size() <= 0) {
            this.setVisibility(GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Case-sensitive substring match on name or alias against brands saved in default
     * preferences. Matches are copied into BrandItem so both sources share one item type. A null
     * or empty saved list yields an empty result.
     */
    private ArrayList matchLocalBrands(String kw) {
        ArrayList<CreateBrandBean> list = CreateBrandBean.loadBrands(PreferenceManager.getDefaultSharedPreferences(context));
        ArrayList<BrandItem> result = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // kw must be non-null, and each saved brand needs a non-null name and alias,
                // because contains is called on both.
                if (list.get(i).name.contains(kw) || list.get(i).alias.contains(kw)) {
                    BrandItem item = new BrandItem();
                    // The saved code becomes the id, the alias becomes nameCn, and displayName
                    // becomes showName, which is the text the adapter shows.
                    item.id = list.get(i).code;
                    item.name = list.get(i).name;
                    item.nameCn = list.get(i).alias;
                    item.showName = list.get(i).displayName;
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public void onLoadMore() {
        // Local history has no further pages, so the footer is just closed.
        if (localMode) {
            listView.onLoadComplete();
        } else {
            // page is raised before the request, so both failure paths step it back; a failed page
            // 2 leaves page at 1, and the next load-more asks for page 2 again.
            page += 1;

            List<NameValuePair> params = new ArrayList<>();
            BasicNameValuePair nameValuePair = new BasicNameValuePair("name", keyword);
            params.add(nameValuePair);
            BasicNameValuePair page1 = new BasicNameValuePair("page", page + "");
            params.add(page1);
            BasicNameValuePair pageSize2 = new BasicNameValuePair("page_size", "100");
            params.add(pageSize2);
            ApiCallback apiCallback = new ApiCallback<String>() {
                @Override
                public void onComplete(String o) {
                    handleResponse(o);
                }

                @Override
                public void onException(ApiException e) {
                    AppToast.showError(e, "获取搜索列表失败");
                    page -= 1; // 请求失败，页码回退
                    listView.onLoadComplete();
                }

                public void handleResponse(String json) {
                    listView.onLoadComplete();
                    BrandListResponse response = HiGirl.getInstance().getHelper().fromJson(json, BrandListResponse.class);
                    // Unlike the first-page reply, this one is not checked against the current
                    // keyword.
                    if (response.code == 0) {
                        if (response.data != null) {
                            hasMore = LoadMoreHelper.updateCanLoadMore(response.data.totalNumber, pageSize, page, listView);
                            // Local matches are appended again here, ahead of this page's server
                            // items.
                            items.addAll(matchLocalBrands(keyword));
                            items.addAll(response.data.items);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-zero code steps the page back so the same page is requested on the
                        // next load-more.
                        page -= 1; // 请求失败，页码回退
                    }
                    listView.setCanLoadMore(hasMore);
                    listView.onLoadComplete();
                }
            };
            RequestHelper.get(HiGirl.getInstance().getCurrentActivity(), params, ApiEndpoints.brandListAltPath, apiCallback);
        }

    }
}
