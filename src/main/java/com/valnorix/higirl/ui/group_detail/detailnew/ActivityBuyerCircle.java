/*
 * Shows a buyer-circle group page as a list of board and goods cells laid out two per row. The
 * group id from the launching intent drives a detail request, and its response sets the title,
 * location, share data and shop id, and seeds the shared row list with board entries. Once that
 * request finishes, whether it succeeded or failed, the first page of goods for the shop is
 * fetched and appended to the same list. Later pages come from the list's load-more callback,
 * which advances pageIndex and rolls it back when the request fails. The share dialog callbacks
 * read their title, text and URLs from the stored detail response.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.buycircle.ShareHelper;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityBuyerCircle extends BaseActivity implements View.OnClickListener, ShareView.ShareClickListener, RefreshListView.LoadListener {

    private FrameLayout backLayout;
    private TextView titleView;
    private FrameLayout rightLayout;
    private TextView locationView;
    private RefreshListView goodsList;
    private ShareHelper shareHelper;
    private BuyCircleHeader header;
    private ShareView shareDialog;
    /**
     * Read from the intent extra "key_group_id" and sent as group_id in the detail request.
     */
    private String groupId;
    /**
     * Stays empty until bindDetail copies it from a detail response, and both goods loaders bail
     * out while it is empty.
     */
    private String shopId;
    /**
     * Kept after loading because the share callbacks read their title, text and URLs from it.
     */
    private GroupDetailResponse detail;
    private GoodsAdapter adapter;

    /**
     * 1-based page of goods last requested. loadGoods resets it to 1, and loadMoreGoods increments
     * it before sending, then decrements it on an exception or a non-zero response code.
     */
    private int pageIndex = 1;

    /**
     * Flat list of feed entries, with board entries first and goods appended after them. The
     * adapter pairs neighbouring entries into one row, so the order here decides which cells share
     * a row. bindDetail clears and refills it, while both goods loaders only append.
     */
    private List<GroupFeedItem> rows = new ArrayList<GroupFeedItem>();

    /**
     * Puts the group id under "key_group_id", the same key readIntent reads back.
     */
    public static void start(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ActivityBuyerCircle.class);
        intent.putExtra("key_group_id", groupId);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readIntent(getIntent());

        shareHelper = HiGirl.getInstance().getUtilsHolder();
        setContentView(R.layout.activity_buy_circle);
        super.onCreate(savedInstanceState);


        // Called last because its callbacks use goodsList and adapter, which getViews and
        // initViews assign.
        loadDetail();
    }

    private void readIntent(Intent intent) {
        if(intent != null) {
            groupId = intent.getStringExtra("key_group_id");
        }
    }

    @Override
    protected void getViews() {
        backLayout = (FrameLayout)findViewById(R.id.tv_head_left);
        titleView = (TextView)findViewById(R.id.tv_head_title);
        locationView = (TextView)findViewById(R.id.location);
        rightLayout = (FrameLayout)findViewById(R.id.rightBtn);

        goodsList = (RefreshListView)findViewById(R.id.goodsList);

        header = new BuyCircleHeader(this);

    }

    @Override
    protected void initViews() {


        adapter = new GoodsAdapter();

        // Pull-to-refresh stays off, and load-more starts off until a goods response reaches
        // LoadMoreHelper.updateCanLoadMore.
        goodsList.setCanRefresh(false);
        goodsList.setCanLoadMore(false);
        goodsList.setOnLoadListener(this);

    }

    @Override
    protected void setListeners() {
        backLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }


    /**
     * Requests the group detail behind a progress dialog. A zero code binds the detail and any
     * other code toasts the server message. Both callbacks then call loadGoods, so the goods
     * request runs only after bindDetail has had a chance to set shopId.
     */
    private void loadDetail() {
        showDialog();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("group_id", groupId));

        RequestHelper.get(this, params, ApiEndpoints.bullsCircleDetailNewPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String model) {
                dismissDialog();
                // The parsed response is stored even when its code is non-zero, so the share
                // callbacks may still find its data.
                detail  = HiGirl.getInstance().getHelper().fromJson(model, GroupDetailResponse.class);

                if (detail != null) {
                    if (detail.code == 0) {
                        bindDetail(detail);
                    } else {
                        AppToast.showShortToast(detail.message);
                    }
                }

                loadGoods();
            }

            @Override
            public void onException(ApiException ex) {
                // bindDetail is never reached on this path, so the adapter is attached here and
                // the list still has one.
                goodsList.setAdapter(adapter);
                dismissDialog();
                loadGoods();
                AppToast.showError(ex, "获取信息失败");
            }
        });

    }

    /**
     * Fetches goods page 1 with size 10 for shopId and appends each item to rows as a
     * VIEW_TYPE_GOOD entry after the board entries. It returns without sending a request when no
     * shop id has been bound.
     */
    private void loadGoods() {
        // 加载商品
        pageIndex = 1;
        if(TextUtils.isEmpty(shopId)) {
            return;
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shopId));
        params.add(new BasicNameValuePair("p", "" + pageIndex));
        params.add(new BasicNameValuePair("size", "10"));

        RequestHelper.get(this, params, ApiEndpoints.goodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String model) {

                if(!TextUtils.isEmpty(model)) {
                    GoodsPageResponse response = HiGirl.getInstance().getHelper().fromJson(model, GoodsPageResponse.class);

                    if(response != null) {
                        if (response.code == 0) {
                            if (response.data != null) {
                                if(response.data.list != null && response.data.list.size() != 0) {
                                    for (GoodsItem item : response.data.list) {
                                        GroupFeedItem feed = new GroupFeedItem();
                                        feed.type = BoardGoodsItemView.VIEW_TYPE_GOOD;
                                        feed.goods = item;
                                        feed.shopId = shopId;
                                        rows.add(feed);
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                                // Receives the server total, the page size 10 and the current page
                                // together with goodsList, so the list's load-more state can
                                // follow what the server still has.
                                LoadMoreHelper.updateCanLoadMore(response.data.total, 10, pageIndex, goodsList);

                            }
                        } else {
                            AppToast.showShortToast(response.message);
                        }
                    }
                }
                // Runs on every completed response, including an empty body or a non-zero code, so
                // the list's refresh state is always closed.
                goodsList.onRefreshComplete();
            }

            @Override
            public void onException(ApiException ex) {
                goodsList.onRefreshComplete();
                AppToast.showError(ex, "获取商品列表失败");
            }
        });

    }

    @Override
    public void onLoadMore() {
        loadMoreGoods();
    }

    /**
     * Same request as loadGoods but for the next page. For example, after page 1 the first call
     * asks for p=2, and if it fails pageIndex drops back to 1 so the next attempt asks for p=2
     * again.
     */
    private void loadMoreGoods() {
        if(TextUtils.isEmpty(shopId)) {
            AppToast.showShortToast("商店id为空");
            return;
        }

        pageIndex++;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", shopId));
        params.add(new BasicNameValuePair("p", "" + pageIndex));
        params.add(new BasicNameValuePair("size", "10"));

        RequestHelper.get(this, params, ApiEndpoints.goodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String model) {

                if(!TextUtils.isEmpty(model)) {
                    GoodsPageResponse response = HiGirl.getInstance().getHelper().fromJson(model, GoodsPageResponse.class);

                    if(response != null) {
                        if (response.code == 0) {
                            if (response.data != null) {
                                if(response.data.list != null && response.data.list.size() != 0) {
                                    for (GoodsItem item : response.data.list) {
                                        GroupFeedItem feed = new GroupFeedItem();
                                        feed.type = BoardGoodsItemView.VIEW_TYPE_GOOD;
                                        feed.goods = item;
                                        feed.shopId = shopId;
                                        rows.add(feed);
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                                LoadMoreHelper.updateCanLoadMore(response.data.total, 10, pageIndex, goodsList);

                            }
                        } else {
                            // A non-zero code is treated as a failed page, so the next load-more
                            // asks for the same page again.
                            pageIndex--;
                            AppToast.showShortToast(response.message);
                        }
                    }
                }
                goodsList.onLoadComplete();
            }

            @Override
            public void onException(ApiException ex) {
                pageIndex--;
                goodsList.onLoadComplete();
                AppToast.showError(ex, "获取商品列表失败");
            }
        });
    }

    /**
     * Fills the header views and rebuilds rows from the detail data. The title falls back to fixed
     * text when groupName is empty. The location is the country followed directly by the city with
     * no separator, so country "A" and city "B" give "AB", and either part may be missing.
     */
    private void bindDetail(GroupDetailResponse response) {
        if(response != null && response.data != null) {

            if(!TextUtils.isEmpty(response.data.groupName)) {
                titleView.setText(response.data.groupName);
            } else {
                titleView.setText("买手圈详情");
            }

            String location = "";

            if(!TextUtils.isEmpty(response.data.country)) {
                location = response.data.country;
            }

            if(!TextUtils.isEmpty(response.data.city)) {
                location += response.data.city;
            }

            locationView.setText(location);


            // Saved here so that loadGoods, which runs right after this method returns, can
            // request this shop's goods.
            shopId = response.data.shopId;

            // Clearing first means board entries always start the list, and the goods appended
            // later follow them.
            rows.clear();
            if(response.data.boardList != null && response.data.boardList.size() != 0) {

                for(GroupBoard item : response.data.boardList) {
                    // Boards without an id are skipped, since tapping a board cell opens its list
                    // by boardId.
                    if(!TextUtils.isEmpty(item.boardId)) {
                        GroupFeedItem feed = new GroupFeedItem();

                        feed.type = BoardGoodsItemView.VIEW_TYPE_BOARD;
                        feed.board = item;
                        feed.shopId = shopId;
                        rows.add(feed);
                    }
                }

            }

            header.setHeaderData(response);
            // The header is added before the adapter is set, and only on this path, which each
            // detail response takes once.
            goodsList.addHeaderView(header);
            goodsList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left :
                finish();
                break;
            case R.id.rightBtn :
                // Reuses a share view that already exists for this activity, and creates one with
                // this activity as its click listener otherwise.
                shareDialog = ShareView.getShareView(this);
                if (shareDialog == null)
                    shareDialog = new ShareView(this, this);
                shareDialog.show();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // While the share view is showing, Back only hides it and leaves the page open.
        if (ShareView.isShareShowing(this)) {
            ShareView.getShareView(this).hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Session share, attempted only when a WeChat API object exists. The header's backgroundImage
     * is passed as the picture, and a toast appears when no detail data is loaded.
     */
    @Override
    public void onWeChatClick() {
        if (HiGirl.getInstance().getWxApi() != null) {
            if(detail != null && detail.data != null) {
                shareHelper.shareToSessionWithView(detail.data.shareTitle, detail.data.shareContent, header.backgroundImage, detail.data.shareUrl);
            } else {
                AppToast.showShortToast("分享数据不完整");
            }
        }
    }

    /**
     * Timeline share, following the same checks as onWeChatClick.
     */
    @Override
    public void onWeixinClick() {
        if (HiGirl.getInstance().getWxApi() != null) {
            if(detail != null && detail.data != null) {
                shareHelper.shareToTimelineWithView(detail.data.shareTitle, detail.data.shareContent, header.backgroundImage, detail.data.shareUrl);
            } else {
                AppToast.showShortToast("分享数据不完整");
            }
        }
    }

    @Override
    public void onQzoneClick() {
        // QQ shares pass the share image URL rather than the header picture, and do nothing
        // silently when no detail data is loaded.
        if(detail != null && detail.data != null) {
            shareHelper.shareToQzone(this, detail.data.shareTitle, detail.data.shareContent, detail.data.shareImageUrl, detail.data.shareUrl);
        }
    }

    @Override
    public void onGroupClick() {
    }

    @Override
    public void onQFriendClick() {
        if(detail != null && detail.data != null) {
            shareHelper.shareToQQ(this, detail.data.shareTitle, detail.data.shareContent, detail.data.shareImageUrl, detail.data.shareUrl);
        }
    }


   /**
    * Each list position shows two neighbouring entries of rows: position p shows rows[2p] and
    * rows[2p+1].
    */
   class GoodsAdapter extends BaseAdapter {

       @Override
       public int getCount() {
           return rowCount();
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
           // For example, with 5 entries rowCount is 3. Position 2 gives index 4 and index2 5, and
           // since 5 is not below the size of 5, data2 is null and the right cell is hidden.
           int index = position * 2;
           int index2 = index + 1;

           GroupFeedItem data1 = rows.get(index);
           GroupFeedItem data2;

           if (index2 < rows.size()) {
               data2 = rows.get(index2);
           } else {
               data2 = null;
           }

           BoardGoodsLinearLayout layout;
           if(convertView == null) {
               layout = new BoardGoodsLinearLayout(ActivityBuyerCircle.this);
           } else {
               // The adapter only ever returns BoardGoodsLinearLayout views, so a recycled view
               // can be cast back directly.
               layout = (BoardGoodsLinearLayout)convertView;
           }

           layout.setData(data1, data2);

           return layout;
       }

       // two items per row, rounded up
       public int rowCount() {
            int rows =0;
            if(ActivityBuyerCircle.this.rows.size() == 0) {
                return rows;
            }

           // For example, 7 entries give 7/2 = 3 full rows, and the odd remainder adds a fourth.
           rows = ActivityBuyerCircle.this.rows.size()/2;

           if(ActivityBuyerCircle.this.rows.size()%2 != 0) {
               rows++;
           }

           return rows;
       }

   }
}
