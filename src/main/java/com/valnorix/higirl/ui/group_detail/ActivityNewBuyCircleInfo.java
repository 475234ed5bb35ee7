/*
 * Shows a buyer circle's detail page: onCreate reads the group id from the intent and requests the
 * group detail, whose response fills the title, the header and the first page of goods. Later
 * pages come from the shop goods endpoint when the list asks for more, and are appended to the
 * same goodsItems list that GoodsAdapter lays out two per row. pageNo is the shared page cursor,
 * reset to 1 on each detail load and advanced per goods request. The stored groupInfo feeds the
 * share handlers, and the sticky layout's hidden and shown callbacks toggle the down icon.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ActivityNewBuyCircleInfo extends BaseActivity implements View.OnClickListener, StickyNavLayoutForBuyCircleInfo.TopViewHiddenListener, ShareView.ShareClickListener, RefreshListView.LoadListener {
	private String groupId;
	/**
	 * Read by the header's onLayout; while true, each layout pass asks the sticky layout to expand
	 * its top view.
	 */
	public static boolean autoExpandTop = false;
	private StickyNavLayoutForBuyCircleInfo stickyNavLayout;
	private BuyerCircleInfoHeader headerView;
	private FrameLayout downIcon;
	private LinearLayout backButton;
	private ShareHelper circleHelper;
	private TextView titleView;
	private ImageView rightImage;
	private RefreshListView goodsListView;
	private GoodsAdapter goodsAdapter;
	/**
	 * Backing list for the grid; showGroupInfo clears and refills it, and loadGoods appends to it.
	 */
	private List<GoodsItem> goodsItems = new ArrayList<>();
	/**
	 * Last page loaded; page 1 is the goods page embedded in the detail response.
	 */
	private int pageNo = 1;
	/**
	 * Taken from the detail response; loadGoods refuses to run while it is empty.
	 */
	private String shopId;
	private GroupDetailResponse groupInfo;

	@Override
	protected void onCreate(Bundle bundle) {
		Intent intent = getIntent();
		if (getIntent() != null) {
			groupId = intent.getStringExtra("group_id");
		}
		circleHelper = HiGirl.getInstance().getUtilsHolder();
		setContentView(R.layout.activity_new_buy_circle_info);
		super.onCreate(bundle);
		loadGroupInfo();
	}

	@Override
	protected void getViews() {
		backButton = (LinearLayout) findViewById(R.id.tv_head_left);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		downIcon = (FrameLayout) findViewById(R.id.downIcon);
		rightImage = (ImageView) findViewById(R.id.right_image);
		stickyNavLayout = (StickyNavLayoutForBuyCircleInfo) findViewById(R.id.stickyNavLayoutForBuyCircleInfo);
		headerView = (BuyerCircleInfoHeader) findViewById(R.id.buyerCircleHeader);
		// The header gets the sticky layout so it can report its laid-out height to it.
		headerView.setControler(stickyNavLayout);
		goodsListView = (RefreshListView) findViewById(R.id.goodsList);
	}

	@Override
	protected void initViews() {
		goodsAdapter = new GoodsAdapter();
		// Refresh and load-more start disabled; LoadMoreHelper is later handed the list with the
		// page totals to update whether it can load more.
		goodsListView.setCanRefresh(false);
		goodsListView.setCanLoadMore(false);
		goodsListView.setOnLoadListener(this);
	}

	@Override
	protected void setListeners() {
		downIcon.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		stickyNavLayout.setTopViewHiddenListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downIcon:
			downIcon.setVisibility(View.INVISIBLE);
			// Hides the down icon itself and reveals the sticky layout's top view, passing 500 to
			// showTopView.
			stickyNavLayout.showTopView(500);
			break;
		case R.id.tv_head_left:
			finish();
			break;
		case R.id.right_image:
			// Reuses the share panel already tied to this activity if there is one, otherwise
			// builds one with this activity as its click listener.
			ShareView shareView = ShareView.getShareView(ActivityNewBuyCircleInfo.this);
			if (shareView == null) {
				shareView = new ShareView(this, this);
			}
			shareView.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open share panel and only leaves the page when none is showing.
		if (ShareView.isShareShowing(this)) {
			ShareView.getShareView(ActivityNewBuyCircleInfo.this).hide();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 加载圈子信息
	 */
	private void loadGroupInfo() {
		showDialog();
		// A fresh detail load restarts paging, so the next loadGoods asks for page 2.
		pageNo = 1;
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("group_id", groupId));
		RequestHelper.get(ActivityNewBuyCircleInfo.this, params, ApiEndpoints.bullsCircleDetailPath, new ApiCallback<GroupDetailResponse>() {

			@Override
			public void onException(ApiException e) {
				dismissDialog();
				AppToast.showError(e, "获取信息失败");
			}

			public void onGroupInfoLoaded(GroupDetailResponse response) {
				dismissDialog();
				groupInfo = response;
				// statusCode 0 counts as success; any other code shows the server's message, and a
				// null response only dismisses the dialog.
				if (groupInfo != null) {
					if (groupInfo.statusCode == 0) {
						ActivityNewBuyCircleInfo.this.showGroupInfo(groupInfo);
					} else {
						AppToast.showShortToast(groupInfo.message);
					}
				}
			}

			@Override
			public void onComplete(GroupDetailResponse result) {
				onGroupInfoLoaded(result);
			}
		});
	}

	/**
	 * load更多的商品
	 */
	private void loadGoods() {
		if (TextUtils.isEmpty(shopId)) {
			AppToast.showShortToast("商店id为空");
		} else {
			// The page number is advanced before the request and stepped back on an exception or a
			// non-zero status, so a failed page is requested again next time. Example: after the
			// detail load pageNo is 1, so this call sends p=2.
			pageNo++;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("shop_id", shopId));
			params.add(new BasicNameValuePair("p", pageNo + ""));
			params.add(new BasicNameValuePair("size", "10"));
			
			RequestHelper.get(ActivityNewBuyCircleInfo.this, params, ApiEndpoints.goodsListPath, new ApiCallback<GoodsListResponse>() {
				
				@Override
				public void onException(ApiException e) {
					pageNo--;
					goodsListView.onLoadComplete();
					AppToast.showError(e, "获取商品列表失败");
				}
				
				public void showGoods(GoodsListResponse response) {
					if (response != null) {
						if (response.statusCode == 0) {
							goodsItems.addAll(response.data.list);
							goodsAdapter.notifyDataSetChanged();
							LoadMoreHelper.updateCanLoadMore(response.data.total, 10, pageNo, goodsListView);
						} else {
							pageNo--;
							AppToast.showShortToast(response.message);
						}
					}
					goodsListView.onLoadComplete();
				}
				
				@Override
				public void onComplete(GoodsListResponse result) {
					showGoods(result);
				}
			});
		}
	}

	/**
	 * 绑定圈子信息
	 *
	 * @param response
	 */
	private void showGroupInfo(GroupDetailResponse response) {
		if (!TextUtils.isEmpty(response.data.groupName)) {
			titleView.setText(response.data.groupName);
		} else {
			titleView.setText("买手圈详情");
		}
		shopId = response.data.shopId;
		// The first page of goods arrives inside the detail response, so the list is replaced
		// rather than appended to.
		goodsItems.clear();
		if (response != null && response.data != null) {
			if (response.data.goodsPage != null) {
				if (response.data.goodsPage.goodsList != null) {
					goodsItems.addAll(response.data.goodsPage.goodsList);
				}
			}
		}
		headerView.setData(response);
		if (response.data.goodsPage != null) {
			LoadMoreHelper.updateCanLoadMore(response.data.goodsPage.totalCount, 10, pageNo, goodsListView);
		}
		goodsListView.setAdapter(goodsAdapter);
		goodsAdapter.notifyDataSetChanged();
	}

	@Override
	public void showDownIcon() {
		downIcon.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideDownIcon() {
		downIcon.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onWeChatClick() {
		// Both WeChat shares need the app's WX API object and loaded group data; onWeChatClick
		// shares to a chat session and onWeixinClick to the timeline, each using the header's
		// avatar view as the image.
		if (HiGirl.getInstance().getWxApi() != null && groupInfo != null && groupInfo.data != null) {
			circleHelper.shareToSessionWithView(groupInfo.data.shareTitle, groupInfo.data.groupDesc, headerView.avatarImage,
					groupInfo.data.shareUrl);
		}
	}

	@Override
	public void onWeixinClick() {
		if (HiGirl.getInstance().getWxApi() != null && groupInfo != null && groupInfo.data != null) {
			circleHelper.shareToTimelineWithView(groupInfo.data.shareTitle, groupInfo.data.groupDesc, headerView.avatarImage,
					groupInfo.data.shareUrl);
		}
	}

	@Override
	public void onGroupClick() {
	}

	@Override
	public void onQzoneClick() {
		// The Qzone and QQ shares pass the header image URL instead of the avatar view and do not
		// check the WX API.
		if (groupInfo != null && groupInfo.data != null) {
			circleHelper.shareToQzone2(this, groupInfo.data.shareTitle, groupInfo.data.groupDesc, groupInfo.data.groupHeader, groupInfo.data.shareUrl);
		}
	}

	@Override
	public void onQFriendClick() {
		if (groupInfo != null && groupInfo.data != null) {
			circleHelper.shareToQQ2(this, groupInfo.data.shareTitle, groupInfo.data.groupDesc, groupInfo.data.groupHeader, groupInfo.data.shareUrl);
		}
	}

	/**
	 * 商品列表的adapter
	 */
	class GoodsAdapter extends BaseAdapter {

		public GoodsAdapter() {

		}

		@Override
		public int getCount() {
			return getRowCount();
		}

		/**
		 * Each row holds two goods, so the count is the size halved and rounded up: 5 items give
		 * 5/2 = 2 plus 1 for the odd one, so 3 rows; 0 items give 0.
		 */
		public int getRowCount() {
			int rowCount = 0;
			if (goodsItems.size() == 0) {
			} else {
				rowCount = goodsItems.size()/2;
			}
			
			if(goodsItems.size() % 2 != 0){
				rowCount++;
			}
			return rowCount;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			GoodsItem g1;
			GoodsItem g2;
			// Row i holds goods 2i and 2i+1, and the right slot is filled only when index 2i+1
			// exists. Example with 5 goods: row 2 checks 5 < 5, which fails, so goods 4 shows
			// alone.
			if ((i + 1) * 2 - 1 < goodsItems.size()) {
				g1 = goodsItems.get(i * 2);
				g2 = goodsItems.get((i + 1) * 2 - 1);
			} else {
				g1 = goodsItems.get(i * 2);
				g2 = null;
			}
			BuyCircleGoodsItemLL buyCircleGoodsItemLL;
			// Recycled rows are reused as they are, so every call rebinds both slots.
			if (convertView == null) {
				buyCircleGoodsItemLL = new BuyCircleGoodsItemLL(ActivityNewBuyCircleInfo.this);
			} else {
				buyCircleGoodsItemLL = (BuyCircleGoodsItemLL) convertView;
			}
			buyCircleGoodsItemLL.setItems(g1, g2);
			return buyCircleGoodsItemLL;
		}
	}

	@Override
	public void onLoadMore() {
		loadGoods();
	}
}
