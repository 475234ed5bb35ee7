/*
 * Shows the goods of one board of a shop as a two-column list, paged ten at a time, with a share
 * button in the header. The board name, board id and shop id arrive as intent extras, written by
 * start and read first in onCreate. loadFirstPage fetches page 1 and replaces the list. Later
 * pages come from the list's load-more callback through loadNextPage, which appends. Both loaders
 * share pageNumber and goodsItems with GoodsRowAdapter. The first response can also fill the share
 * fields, and each share callback checks them before it shares.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityBoardList extends BaseActivity implements View.OnClickListener, ShareView.ShareClickListener, RefreshListView.LoadListener {
    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;
    private RefreshListView goodsListView;
    private String boardName;
    private String boardId;
    private String shopId;
    private GoodsRowAdapter adapter;
    private ShareHelper shareHelper;
    private ShareView shareDialog;
    /**
     * Flat list of every loaded goods item, read by the adapter two per row; each change to it is
     * followed by notifyDataSetChanged so the row count stays in step.
     */
    private List<GoodsItem> goodsItems = new ArrayList<>();
    /**
     * One-based page last requested. loadNextPage increments it before sending and decrements it
     * when the request throws or the server returns a non-zero code, so the same page is asked for
     * again next time.
     */
    private int pageNumber = 1;
    /**
     * Filled from the first page's share block. The bitmap arrives later, when its fetch succeeds.
     */
    private String shareTitle;
    private String shareImageUrl;
    private String shareDescription;
    private String shareLink;
    private Bitmap shareImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before anything else, so boardName and the ids are already set when initViews shows
        // the title and loadFirstPage checks the ids.
        readIntentExtras(getIntent());
        shareHelper = HiGirl.getInstance().getUtilsHolder();
        setContentView(R.layout.activity_board_list);
        super.onCreate(savedInstanceState);
        // Sent last; its handler updates the adapter and list view, so both must exist by the time
        // the reply arrives.
        loadFirstPage();
    }

    private void readIntentExtras(Intent intent) {
        // With no intent all three fields stay null, and loadFirstPage then toasts instead of
        // sending a request.
        if (intent != null) {
            boardName = intent.getStringExtra("board_name");
            boardId = intent.getStringExtra("board_id");
            shopId = intent.getStringExtra("shop_id");
        }
    }

    @Override
    protected void getViews() {
        // These ids are the ones onClick compares against to tell the back and share taps apart.
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        shareButton = (ImageView) findViewById(R.id.right_image);

        goodsListView = (RefreshListView) findViewById(R.id.goodsList);
    }

    @Override
    protected void initViews() {
        titleView.setText(boardName);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.icon_share_big);


        // Pull-to-refresh stays off and load-more starts off; later load-more changes go through
        // LoadMoreHelper.updateCanLoadMore, using the total, the page size 10 and the current
        // page.
        goodsListView.setCanRefresh(false);
        goodsListView.setCanLoadMore(false);
        goodsListView.setOnLoadListener(this);
        adapter = new GoodsRowAdapter();
        goodsListView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * Checks shopId, then boardId, and toasts without sending anything if either is empty.
     * Otherwise it shows the progress dialog and requests pageNumber (1 at this point) with a page
     * size of 10.
     */
    private void loadFirstPage() {
        if (TextUtils.isEmpty(shopId)) {
            AppToast.showShortToast("找不到商家");
        } else if (TextUtils.isEmpty(boardId)) {
            AppToast.showShortToast("找不到board");
        } else {
            showDialog();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("shop_id", shopId));
            params.add(new BasicNameValuePair("board_id", boardId));
            params.add(new BasicNameValuePair("p", pageNumber + ""));
            // Keep this size equal to the 10 passed to LoadMoreHelper in both handlers, since that
            // helper works from the same page size.
            params.add(new BasicNameValuePair("size", "10"));
            // The reply text goes to onComplete and a request failure goes to onException; both
            // close the progress dialog.
            RequestHelper.get(ActivityBoardList.this, params, ApiEndpoints.boardListPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String o) {
                    handleBoardResponse(o);
                }

                @Override
                public void onException(ApiException e) {
                    dismissDialog();
                    AppToast.showError(e, "获取信息失败");
                }

                // Closes the dialog first, so it also closes on an empty body or a null parse
                // result. With a zero code and a non-empty goods list it stores the share data and
                // replaces goodsItems. A non-zero code shows the server message. An empty list
                // leaves the current items and the load-more state as they were.
                public void handleBoardResponse(String o) {
                    dismissDialog();
                    if(!TextUtils.isEmpty(o)) {
                        GoodsListResponse response = HiGirl.getInstance().getHelper().fromJson(o, GoodsListResponse.class);
                        if (response != null) {
                            if (response.code == 0) {
                                if(response.data != null&&response.data.goodsList != null&&response.data.goodsList.size()!=0) {
                                    if(response.data.share != null){
                                        shareTitle = response.data.share.shareTitle;
                                        shareImageUrl = response.data.share.shareImage;
                                        shareDescription = response.data.share.shareDesc;
                                        shareLink = response.data.share.shareUrl;
                                        // The bitmap is fetched asynchronously; until onSuccess
                                        // stores it, shareImage stays null and isShareDataComplete
                                        // returns false.
                                        if(!TextUtils.isEmpty(shareImageUrl)) {
                                            ImageWrapper.with(ActivityBoardList.this).load(shareImageUrl).fetch(new ImageWrapper.CallBack() {
                                                @Override
                                                public void onSuccess(Bitmap bitmap) {
                                                    shareImage = bitmap;
                                                }
                                            });
                                        }
                                    }
                                    // Clears before adding, so this reply replaces any items
                                    // already held instead of appending to them.
                                    ActivityBoardList.this.goodsItems.clear();
                                    ActivityBoardList.this.goodsItems.addAll(response.data.goodsList);
                                    adapter.notifyDataSetChanged();
                                    LoadMoreHelper.updateCanLoadMore(response.data.total, 10, pageNumber, goodsListView);
                                }
                            } else {
                                AppToast.showShortToast(response.message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests the following page when the list asks for more. It shows no progress dialog;
     * instead each callback ends the list's own loading state with onLoadComplete.
     */
    private void loadNextPage() {
        if (TextUtils.isEmpty(shopId)) {
            AppToast.showShortToast("商店id为空");
        } else {
            // Incremented before the params are built, so they carry the new page: after page 1
            // the request asks for p=2, and a failure sets pageNumber back to 1.
            ++pageNumber;
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("shop_id", shopId));
            params.add(new BasicNameValuePair("board_id", boardId));
            params.add(new BasicNameValuePair("p", pageNumber + ""));
            params.add(new BasicNameValuePair("size", "10"));
            RequestHelper.get(ActivityBoardList.this, params, ApiEndpoints.boardListPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String o) {
                    handleLoadMoreResponse(o);
                }

                @Override
                public void onException(ApiException e) {
                    --pageNumber;
                    goodsListView.onLoadComplete();
                    AppToast.showError(e, "获取商品列表失败");
                }

                // A zero code with an empty list still passes the total to LoadMoreHelper, so the
                // load-more state can follow the server's count. onLoadComplete runs after every
                // branch of this handler.
                public void handleLoadMoreResponse(String o) {
                    if(!TextUtils.isEmpty(o)) {
                        GoodsListResponse response = HiGirl.getInstance().getHelper().fromJson(o, GoodsListResponse.class);
                        if (response != null) {
                            if (response.code == 0) {
                                if(response.data != null) {
                                    if (response.data.goodsList != null && response.data.goodsList.size() != 0) {
                                        ActivityBoardList.this.goodsItems.addAll(response.data.goodsList);
                                        adapter.notifyDataSetChanged();
                                    }
                                    LoadMoreHelper.updateCanLoadMore(response.data.total, 10, pageNumber, goodsListView);
                                }
                            } else {
                                --pageNumber;
                                AppToast.showShortToast(response.message);
                            }
                        }
                    }
                    goodsListView.onLoadComplete();
                }
            });
        }
    }

    /**
     * Presents goodsItems two per row: each row is one CommonGoodsLinearLayout holding a left item
     * and an optional right item.
     */
    class GoodsRowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getRowCount();
        }

        // Two goods are shown per row.
        public int getRowCount() {
            // Rounds up: 5 items give 5 / 2 = 2 full rows plus 1 for the odd item, so 3 rows; 0
            // items give 0 rows.
            int count = 0;
            if (goodsItems.size() != 0) {
                count = count + goodsItems.size() / 2;
                if (goodsItems.size() % 2 != 0) count++;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // No per-row object or id is exposed; getView reads goodsItems directly by index.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row n holds items 2n and 2n+1. For row 2 of a 5-item list, leftIndex is 4 and
            // rightIndex 5 is past the end, so rightItem stays null and the row shows one item.
            int leftIndex = position * 2;
            int rightIndex = leftIndex + 1;
            GoodsItem item = goodsItems.get(leftIndex);
            GoodsItem rightItem = null;
            if (rightIndex < goodsItems.size()) {
                rightItem = goodsItems.get(rightIndex);
            }
            CommonGoodsLinearLayout goodsLayout = null;
            // Reuses convertView when the list offers one; every row is built as a
            // CommonGoodsLinearLayout, so the cast matches.
            if (convertView == null) {
                goodsLayout = new CommonGoodsLinearLayout(ActivityBoardList.this);
            } else {
                goodsLayout = (CommonGoodsLinearLayout) convertView;
            }
            goodsLayout.setItems(item, rightItem);
            return goodsLayout;
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the activity. Share reuses the ShareView that getShareView returns for
        // this activity, or creates one with this activity as its click listener.
        if (v.getId() == R.id.tv_head_left) {
            finish();
        } else if (v.getId() == R.id.right_image) {
            shareDialog = ShareView.getShareView(this);
            if (shareDialog == null) {
                shareDialog = new ShareView(this, this);
            }
            shareDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open share dialog first and leaves the activity only when no dialog is
        // showing.
        if (ShareView.isShareShowing(this)) {
            ShareView.getShareView(this).hide();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes the same three extra keys that readIntentExtras reads, so the keys must change on
     * both sides together.
     */
    public static void start(Activity activity, String boardName, String boardId, String shopId) {
        Intent intent = new Intent(activity, ActivityBoardList.class);
        intent.putExtra("board_name", boardName);
        intent.putExtra("board_id", boardId);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    private boolean isShareDataComplete() {
        // Requires all four share strings and the fetched bitmap. The QQ callbacks pass the image
        // URL rather than the bitmap, but they still wait for the bitmap through this check.
        return !TextUtils.isEmpty(shareTitle) && !TextUtils.isEmpty(shareImageUrl) && !TextUtils.isEmpty(shareDescription) && !TextUtils.isEmpty(shareLink) && shareImage != null;
    }

    @Override
    public void onWeChatClick() {
        if (!isShareDataComplete()) {
            AppToast.showShortToast("分享数据不完整");
        } else {
            // When getWxApi returns null the tap does nothing and shows no toast.
            if (HiGirl.getInstance().getWxApi() != null) {
                // Shares to a chat session, while onWeixinClick below sends the same data to the
                // timeline.
                shareHelper.shareToSessionWithBitmap(shareTitle, shareDescription, shareImage, shareLink);
            }
        }
    }

    @Override
    public void onWeixinClick() {
        if (!isShareDataComplete()) {
            AppToast.showShortToast("分享数据不完整");
        } else {
            if (HiGirl.getInstance().getWxApi() != null) {
                shareHelper.shareToTimelineWithBitmap(shareTitle, shareDescription, shareImage, shareLink);
            }
        }
    }

    @Override
    public void onQzoneClick() {
        if (!isShareDataComplete()) {
            AppToast.showShortToast("分享数据不完整");
        } else {
            // Passes the image URL and this activity instead of the bitmap.
            shareHelper.shareToQzone2(this, shareTitle, shareDescription, shareImageUrl, shareLink);
        }
    }

    @Override
    public void onQFriendClick() {
        if (!isShareDataComplete()) {
            AppToast.showShortToast("分享数据不完整");
        } else {
            shareHelper.shareToQQ2(this, shareTitle, shareDescription, shareImageUrl, shareLink);
        }
    }

    @Override
    public void onGroupClick() {

    }
}
