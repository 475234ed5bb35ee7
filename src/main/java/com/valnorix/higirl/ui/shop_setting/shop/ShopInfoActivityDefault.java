/*
 * Shows a shop page in a pull-to-zoom list: one header row with the shop's description and badges,
 * then goods laid out two per row. bindShopInfo stores the shop details in `detail` and rebuilds
 * goodsList from the boards. It then calls loadShopInfo, which appends page 1 of the goods.
 * onLoadMore calls loadNextPage to append later pages, using `page` as the shared counter.
 * GoodsAdapter keeps its own copy of the items, so goodsList and the adapter are updated together.
 * setupHeader must run before bindShopInfo, because the adapter is created there.
 */
package com.valnorix.higirl.ui.shop_setting.shop;

import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.valnorix.higirl.life.ActivityLifeList;
import com.valnorix.higirl.ui.group_detail.detailnew.BoardGoodsLinearLayout;
import com.valnorix.higirl.ui.group_detail.detailnew.GroupBoard;
import com.valnorix.higirl.ui.group_detail.detailnew.GroupDetailResponse;
import com.valnorix.higirl.ui.group_detail.detailnew.GroupFeedItem;
import com.valnorix.higirl.ui.group_detail.detailnew.GoodsItem;
import com.valnorix.higirl.ui.group_detail.detailnew.GoodsPageResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.ViewHolderUtil;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;
import com.valnorix.higirl.widget.views.PullToZoomListView;
import com.valnorix.higirl.widget.views.PullToZoomViewBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShopInfoActivityDefault extends ShopInfoActivity implements RefreshListView.LoadListener {

    /**
     * Created in setupHeader; bindShopInfo and the request callbacks call methods on it, so they
     * need setupHeader to have run first.
     */
    private GoodsAdapter adapter;

    /**
     * Number of the last goods page requested. loadShopInfo resets it to 1, and loadNextPage
     * raises it before each request. It is lowered again when the request throws or the server
     * returns a non-zero code, so a retry asks for the same page.
     */
    private int page = 1;

    /**
     * Board entries come first, then goods in the order they arrive. The adapter holds a separate
     * copy, so any change here also has to reach the adapter through setItems or appendItems.
     */
    private List<GroupFeedItem> goodsList = new ArrayList<>();

    /**
     * Keyed by the translated label. LinkedHashMap keeps insertion order, so the dialog gets
     * approve, super great, certification and cash fund in that order.
     */
    private LinkedHashMap<String, BuyerApproveDialog.ApproveItem> certificateMap = new LinkedHashMap<>();

    @Override
    protected PullToZoomViewBase createPullView() {
        return setupViews();
    }

    protected PullToZoomListView setupViews() {
        PullToZoomListView contentView = new PullToZoomListView(this);
        return contentView;
    }

    @Override
    protected void setupHeader() {
        // Load more stays off until bindShopInfo has data and turns it back on, so onLoadMore
        // cannot ask for page 2 before a shop is bound.
        adapter = new GoodsAdapter();
        //设置内容view
        ((PullToZoomListView) pullToZoomView).setContent(adapter);
        //禁止加载更多
        ((PullToZoomListView) pullToZoomView).getRootView().setCanLoadMore(false);
        ((PullToZoomListView) pullToZoomView).getRootView().setOnLoadListener(this);
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        viewHolder.showDefaultBackground(false);
    }

    @Override
    protected void bindShopInfo(final GroupDetailResponse response) {
        // The parent binds first; this class then keeps the response in `detail`, which the header
        // row reads each time it is drawn.
        super.bindShopInfo(response);
        if (response != null && response.data != null) {
            detail = response;
            // Clearing first stops a second bind from stacking duplicate boards. Goods are cleared
            // too and come back from loadShopInfo below.
            goodsList.clear();
            if (response.data.boardList != null && response.data.boardList.size() != 0) {
                for (GroupBoard board : response.data.boardList) {
                    // Boards without an id are dropped. Board entries use type 1 and goods entries
                    // use type 2, which lets one row type hold either kind.
                    if (!TextUtils.isEmpty(board.boardId)) {
                        GroupFeedItem goodsFeedItem = new GroupFeedItem();
                        goodsFeedItem.board = board;
                        goodsFeedItem.shopId = groupId;
                        goodsFeedItem.type = 1;
                        goodsList.add(goodsFeedItem);
                    }
                }
            }
            // setItems replaces the adapter's copy. Notifying also redraws the header row, which
            // now binds from the new `detail`.
            adapter.setItems(goodsList);
            adapter.notifyDataSetChanged();
            viewHolder.lifeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures this response, so it opens the life list for the shop
                    // id of the most recent bind.
                    ActivityLifeList.start(getActivity(), response.data.shopId);
                }
            });
            // Both the avatar and the background are loaded only when `shop` is present, even
            // though each URL is read from `data` directly.
            if (response.data.shop != null && !TextUtils.isEmpty(response.data.groupHeader)) {
                viewHolder.loadAvatar(response.data.groupHeader);
            }
            if (response.data.shop != null && !TextUtils.isEmpty(response.data.groupBg)) {
                viewHolder.loadHomeImage(response.data.groupBg);
            }
            ((PullToZoomListView) pullToZoomView).getRootView().setCanLoadMore(true);

            // Runs after the boards are in goodsList, so page 1 of the goods is appended after
            // them.
            loadShopInfo();


        }
    }

    private void loadShopInfo() {
        if (!hasGroupId()) {
            return;
        }
        // Reset so that the first onLoadMore asks for page 2.
        page = 1;
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", groupId));
        params.add(new BasicNameValuePair("p", "" + page));
        // The page size 10 must match the 10 that loadNextPage passes to LoadMoreHelper, or the
        // page count works out wrong.
        params.add(new BasicNameValuePair("size", "10"));

        RequestHelper.get(this, params, ApiEndpoints.goodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                AppToast.showError(exception, "获取商品列表失败");
            }

            public void handleResponse(String json) {
                // An empty body, a failed parse or an empty list all end quietly and leave the
                // boards already shown.
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                GoodsPageResponse response = HiGirl.getInstance().getHelper().fromJson(json, GoodsPageResponse.class);
                if (response == null) {
                    return;
                }
                if (response.code == 0) {
                    if (response.data == null || response.data.list == null || response.data.list.size() == 0) {
                        return;
                    }
                    for (GoodsItem goods : response.data.list) {
                        GroupFeedItem goodsFeedItem = new GroupFeedItem();
                        goodsFeedItem.type = 2;
                        goodsFeedItem.goods = goods;
                        goodsFeedItem.shopId = groupId;
                        goodsList.add(goodsFeedItem);
                    }
                    // The whole goodsList is pushed, not just the new goods, because the adapter's
                    // copy must keep the boards in front of them.
                    adapter.setItems(goodsList);
                    adapter.notifyDataSetChanged();
                } else {
                    AppToast.showShortToast(response.message);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    /**
     * Example: after the first load page is 1. onLoadMore makes it 2 and asks for p=2; if that
     * fails it drops back to 1. Every completed response, including an empty body, ends with
     * onLoadComplete, and the exception path calls it too, so the list's loading state is always
     * released.
     */
    private void loadNextPage() {
        if (!hasGroupId()) {
            AppToast.showShortToast("商店id为空");
            return;
        }
        page++;

        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("shop_id", groupId));
        params.add(new BasicNameValuePair("p", "" + page));
        params.add(new BasicNameValuePair("size", "10"));

        RequestHelper.get(this, params, ApiEndpoints.goodsListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                page--;
                ((PullToZoomListView) pullToZoomView).getRootView().onLoadComplete();
                AppToast.showError(exception, "获取商品列表失败");
            }

            public void handleResponse(String json) {
                if (!TextUtils.isEmpty(json)) {
                    GoodsPageResponse response = HiGirl.getInstance().getHelper()
                            .fromJson(json, GoodsPageResponse.class);
                    if (response != null) {
                        if (response.code == 0) {
                            // A successful page with no goods appends nothing but still updates
                            // the load-more state below.
                            if (response.data != null && response.data.list != null && response.data.list.size() != 0) {
                                List<GroupFeedItem> items = new ArrayList<>();
                                for (GoodsItem goods : response.data.list) {
                                    GroupFeedItem goodsFeedItem = new GroupFeedItem();
                                    goodsFeedItem.type = 2;
                                    goodsFeedItem.goods = goods;
                                    goodsFeedItem.shopId = groupId;
                                    items.add(goodsFeedItem);
                                }
                                // Both lists are appended, so goodsList stays equal to the
                                // adapter's content for the next setItems call.
                                goodsList.addAll(items);
                                adapter.appendItems(items);
                                adapter.notifyDataSetChanged();
                            }

                            if (response.data != null) {
                                // The total count, the page size of 10 and the current page go to
                                // LoadMoreHelper together with the list view. This is skipped when
                                // data is null.
                                LoadMoreHelper.updateCanLoadMore(response.data.total, 10, page, ((PullToZoomListView) pullToZoomView).getRootView());
                            }
                        } else {
                            page--;
                            AppToast.showShortToast(response.message);
                        }
                    }
                }

                ((PullToZoomListView) pullToZoomView).getRootView().onLoadComplete();
            }
        });
    }


    /**
     * Example with 5 items: getGoodsRowCount gives 3 and getCount gives 4. Row 0 is the header,
     * and rows 1 to 3 show items 0 and 1, 2 and 3, then 4 alone.
     */
    class GoodsAdapter extends BaseAdapter {

        private List<GroupFeedItem> items = new ArrayList<GroupFeedItem>();

        public void setItems(List<GroupFeedItem> items) {
            this.items.clear();
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }

        public void appendItems(List<GroupFeedItem> items) {
            if (items != null && items.size() > 0) {
                this.items.addAll(items);
            }
        }

        //第一行为店铺信息,之后每行显示两个条目
        @Override
        public int getCount() {
            // The header row is counted even with no items, so an empty shop still has a count of
            // 1.
            return getGoodsRowCount() + 1;
        }

        public int getGoodsRowCount() {
            if (items.size() == 0) {
                return 0;
            }
            // Rounds up: 5 / 2 = 2, and the odd remainder adds 1, giving 3.
            int i = items.size() / 2;
            i += (items.size() % 2) != 0 ? 1 : 0;
            return i;
        }

        @Override
        public Object getItem(int position) {
            // Rows are built in getView from index pairs, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case 0:
                    // A recycled view is reused on null only. getItemViewType keeps header rows
                    // and goods rows in separate recycle pools.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(ShopInfoActivityDefault.this).inflate(R.layout.activity_shop_info_content_default, null);
                    }
                    bindHeader(convertView);
                    break;
                default:
                    // Removes the header offset. Example: position 2 becomes row 1, so indexA is 2
                    // and indexB is 3.
                    position = position - 1;
                    int indexA = position * 2;
                    int indexB = indexA + 1;
                    GroupFeedItem itemA = items.get(indexA);
                    GroupFeedItem itemB;
                    // When the item count is odd, the last row gets null as its second item.
                    if (indexB < items.size()) {
                        itemB = items.get(indexB);
                    } else {
                        itemB = null;
                    }
                    BoardGoodsLinearLayout boardGoodsLinearLayout;
                    // Any recycled view that is not a BoardGoodsLinearLayout is replaced rather
                    // than cast.
                    if (convertView == null || !(convertView instanceof BoardGoodsLinearLayout)) {
                        boardGoodsLinearLayout = new BoardGoodsLinearLayout(ShopInfoActivityDefault.this);
                        convertView = boardGoodsLinearLayout;
                    } else {
                        boardGoodsLinearLayout = (BoardGoodsLinearLayout) convertView;
                    }
                    boardGoodsLinearLayout.setData(itemA, itemB);

                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header.
            return position < 1 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    /**
     * Filled only while empty, so the descriptions come from the first `detail` seen. Later binds
     * do not refresh them.
     */
    private void fillCertificateMap() {
        if (detail != null && certificateMap.size() <= 0) {
            certificateMap.put(getResources().getString(R.string.text_approve), new BuyerApproveDialog.ApproveItem(getResources().getString(R.string.text_approve), detail.data.approveNumDesc));
            certificateMap.put(getResources().getString(R.string.text_super_great), new BuyerApproveDialog.ApproveItem(getResources().getString(R.string.text_super_great), detail.data.superGreatDesc));
            certificateMap.put(getResources().getString(R.string.text_certification), new BuyerApproveDialog.ApproveItem(getResources().getString(R.string.text_certification), detail.data.certificationFlagDesc));
            certificateMap.put(getResources().getString(R.string.text_cash_fund), new BuyerApproveDialog.ApproveItem(getResources().getString(R.string.text_cash_fund), detail.data.cashFundDesc));
        }
    }

    /**
     * Runs every time the header row is drawn. It does nothing while `detail` is null, which
     * leaves the inflated layout as it was.
     */
    private void bindHeader(View cv) {
        if (detail != null) {
            fillCertificateMap();
            final TextView describe = (TextView) ViewHolderUtil.findViewCached(cv, R.id.describe);

            // The expanded tag is set only when there is a description, so the first click
            // collapses it to 3 lines. Without a description the tag is absent, and the first
            // click sets 100 lines and marks it expanded.
            if (!TextUtils.isEmpty(detail.data.groupDesc)) {
                describe.setText(detail.data.groupDesc);
                describe.setTag(R.id.describe_is_expended_key, true);
            }

            describe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isExpended = (Boolean) describe.getTag(R.id.describe_is_expended_key);
                    if (Boolean.TRUE.equals(isExpended)) {
                        describe.setMaxLines(3);
                        describe.setTag(R.id.describe_is_expended_key, false);
                    } else {
                        describe.setTag(R.id.describe_is_expended_key, true);
                        describe.setMaxLines(100);
                    }
                }
            });

            // The dialog gets the shared map filled above, not a copy.
            ViewHolderUtil.findViewCached(cv, R.id.renZheng).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BuyerApproveDialog(ShopInfoActivityDefault.this, certificateMap).show();
                }
            });

            ImageView zhengPinFlagView = (ImageView) ViewHolderUtil.findViewCached(cv, R.id.zhengPinFlag);
            ImageView superMasterFlagView = (ImageView) ViewHolderUtil.findViewCached(cv, R.id.superMasterFlag);
            ImageView foreignFlagView = (ImageView) ViewHolderUtil.findViewCached(cv, R.id.foreignFlag);
            ImageView baoZhangFlagView = (ImageView) ViewHolderUtil.findViewCached(cv, R.id.baoZhangFlag);
            // Each badge shows the colored icon when its field matches: genuineLevel above 0,
            // isSuperGreat equal to 1, shopType "3", or guarantee "1". Any other value, or an
            // empty value, shows the gray icon.
            if (detail.data.genuineLevel > 0) {
                zhengPinFlagView.setImageResource(R.drawable.icon_quality_good_approve);
            } else {
                zhengPinFlagView.setImageResource(R.drawable.icon_quailty_good_approve_gray);
            }
            if (detail.data.isSuperGreat == 1) {
                superMasterFlagView.setImageResource(R.drawable.icon_super_approve);
            } else {
                superMasterFlagView.setImageResource(R.drawable.icon_super_approve_gray);
            }
            if (!TextUtils.isEmpty(detail.data.shopType) && detail.data.shopType.equals("3")) {
                foreignFlagView.setImageResource(R.drawable.icon_foreign_approve);
            } else {
                foreignFlagView.setImageResource(R.drawable.icon_foreign_approve_gray);
            }
            if (!TextUtils.isEmpty(detail.data.guarantee) && detail.data.guarantee.equals("1")) {
                baoZhangFlagView.setImageResource(R.drawable.icon_baozhang_shop);
            } else {
                baoZhangFlagView.setImageResource(R.drawable.icon_baozhang_shop_gray);
            }
        }
    }

}
