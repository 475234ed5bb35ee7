package com.valnorix.higirl.life;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.activity.PostLifeActivity;
import com.valnorix.higirl.im.event.PostLifeEvent;
import com.valnorix.higirl.life.model.FlagMessage;
import com.valnorix.higirl.life.model.Life;
import com.valnorix.higirl.life.model.LifeListResponse;
import com.valnorix.higirl.life.views.PinnedHeaderListView;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.message_center.CommentListActivity;
import com.valnorix.higirl.ui.my_message.message_center.CommentSummaryResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a shop's life posts with pull-to-refresh, paged loading and an unread-comment banner.
 */
public class ActivityLifeList extends BaseActivity implements View.OnClickListener ,RefreshListView.LoadListener,RefreshListView.RefreshListener{

    private TextView titleView;
    private View backButton;
    private ImageView rightImage;
    private TextView emptyText;
    private PinnedHeaderListView listView;
    private LifeListResponse lifeResponse;
    private LifeListAdapter adapter;
    private Account account;
    private TextView newNumText;
    private View newNumLayout;
    private ImageView newNumAvatar;
    private String shopId;
    /**
     * Pages are 1-based. The number moves before each request and is rolled back when a load-more
     * fails.
     */
    private int page = 1;
    private List<Life> lifeList = new ArrayList<Life>();
    private boolean hasMore = false;
    private int lastScrollY = 0;
    private int scrollOffset = 0;


    /**
     * Called from getViews after listView and emptyText are found, because initList uses them and
     * starts the first request.
     */
    private void loadAccount() {
    	account = HiGirl.getInstance().getAccount();
    	initList();
    }
    
	public void initList() {
		adapter = new LifeListAdapter(this);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(hasMore);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnListScrollListener(new RefreshListView.ScrollListener() {
			
			@Override
			public void onScrollStateChanged2(int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrollOffset = 0;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll2(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).initAnimations(firstVisibleItem);
				}
				// header滚动处理
				int nowScrollY = getScrollY();
				// getScrollY grows when scrolling down, so distanceY is positive when moving
				// toward the top.
				int distanceY = lastScrollY - nowScrollY;
				lastScrollY = getScrollY();
				scrollOffset = distanceY + scrollOffset;
				// The accumulated offset resets past ±150px and whenever scrolling goes idle.
				if (scrollOffset > 150) {
					scrollOffset = 0;
				} else if (scrollOffset < -150) {
					scrollOffset = 0;
				}
				
			}
		});
		showDialog();
		onRefresh();
		loadNewMessageCount();
	}
    
    /**
     * Estimates scroll by assuming every row has the height of the first visible one. For example,
     * position 3, height 100 and top -40 give 340.
     */
    public int getScrollY() {
		int scrollY = 0;
		View c = listView.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			scrollY = -c.getTop() + firstVisiblePosition * c.getHeight();
		}
		return scrollY;
	}
    
    private void updateEmptyView(){
       // lifeList holds only the last page received. This is called only after a refresh, so it
       // reflects page 1.
       if (lifeList != null && lifeList.size() == 0) {
		      showEmptyText(true, "TA没有发布生活圈~");
		} else {
	    	  showEmptyText(false, "");
	    }
   }
    
 private void showEmptyText(boolean visible, String hint) {
	if (visible) {
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(hint);
	} else {
		emptyText.setVisibility(View.GONE);
	}
 }

    
	@Override
	protected void getViews() {
		setContentView(R.layout.activity_fragment_list);
		shopId = getIntent().getStringExtra("shop_id");
		newNumText = (TextView) findViewById(R.id.tvNum);
		newNumLayout = findViewById(R.id.layout_num);
		newNumAvatar = (ImageView) findViewById(R.id.iv_num_avatar);
		listView = (PinnedHeaderListView) findViewById(R.id.listView);
		emptyText = (TextView) findViewById(R.id.emptyText);
		loadAccount();
		titleView = (TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_title);
		backButton = findViewById(R.id.layout_header).findViewById(R.id.tv_head_left);
		titleView.setText("买手生活圈");
		rightImage = (ImageView) findViewById(R.id.right_image);
		rightImage.setImageResource(R.drawable.plus);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(this);
	}

	@Override
	protected void initViews() {
		String tempShopId = getIntent().getStringExtra("shop_id");
		// A null, empty or "0" shop id closes the screen. Event registration happens only for a
		// valid id.
		if (tempShopId == null || tempShopId.equals("") || tempShopId.equals("0")) {
			AppToast.showShortToast("店铺ID异常");
			finish();
		} else {
			EventBus.getDefault().register(this);
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLifeDeleted(FlagMessage msg) {
		if (msg != null && !TextUtils.isEmpty(msg.message) ) {
			if (adapter != null) {
			    adapter.removeItemById(msg.message);
			}			
		}
	}
	
  public void updateTitleCount( int num){
	  // A total of zero leaves the plain title unchanged.
	  if(num != 0){
		  titleView.setText("买手生活圈  (" + num + ")");
	  }
  }

	/**
	 * 载入未读消息数量
	 */
	private void loadNewMessageCount() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account_type", "2"));
		RequestHelper.getWithLogin(this, params, ApiEndpoints.individualMessageCountPath, new ApiCallback<CommentSummaryResponse>() {

			@Override
			public void onComplete(CommentSummaryResponse result) {
				showNewMessageCount(result);
			}

			@Override
			public void onException(ApiException ex) {
				// do nothing
			}

			public void showNewMessageCount(final CommentSummaryResponse response) {
				if (response != null && response.statusCode == 0 && response.data != null) {
					// The banner shows only for a positive sum, e.g. 2 comments and 1 like give
					// "3条新消息".
					if (response.data.commentCount + response.data.zanCount > 0) {
						newNumLayout.setVisibility(View.VISIBLE);
						newNumText.setText((response.data.commentCount + response.data.zanCount) + "条新消息");
						// 评论人信息
						if (response.data.lastComment != null && !TextUtils.isEmpty(response.data.lastComment.accountAvatar)) {
							newNumAvatar.setVisibility(View.VISIBLE);
							HiGirl.getInstance().getImageWrapper().displayImage(response.data.lastComment.accountAvatar, newNumAvatar, ImageOptions.AVATAR);
						} else {
							// The avatar stays visible either way; the default icon is used when
							// the commenter has no avatar.
							newNumAvatar.setVisibility(View.VISIBLE);
							newNumAvatar.setImageResource(R.drawable.icon_default_user);
						}
						newNumLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CommentListActivity.start(ActivityLifeList.this, "" + response.data.commentCount, "" + response.data.zanCount);
								// The banner hides once the comment list is opened; the counts are
								// passed as strings.
								newNumLayout.setVisibility(View.GONE);
							}
						});
					} else {
						newNumLayout.setVisibility(View.GONE);
					}
				} else {
					newNumLayout.setVisibility(View.GONE);
				}
			}
		});
	}
    
	private void loadLifeList(final boolean refresh){
		// A refresh resets to page 1; a load-more advances the page before the request.
		if (refresh){
			page = 1;
		}else {
			page++;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("shop_id", shopId));
		params.add(new BasicNameValuePair("access_token",account.token));
		params.add(new BasicNameValuePair("p","" + page));
		// The page size 10 must match the 10 passed to updateCanLoadMore below.
		params.add(new BasicNameValuePair("size","10"));
		RequestHelper.getWithLogin(this, params,ApiEndpoints.shopLifeListPath, new ApiCallback<String>() {
			@Override
			public void onComplete(String result) {
				handleLifeListResponse(result);
			}

			@Override
			public void onException(ApiException exception) {
				dismissDialog();
				AppToast.showError(exception, "获取数据失败");
				if(!refresh){
					listView.onLoadComplete();
					// Rolls back the page so that a retry requests the same page again.
					page--;
				}else{
					listView.onRefreshComplete();
				}
			}
			
			public void handleLifeListResponse(String content){
				dismissDialog();
				lifeResponse = HiGirl.getInstance().getHelper().fromJson(content, LifeListResponse.class);
				if(lifeResponse != null){
					if(lifeResponse.code == 0){
						// Cleared on every successful response, so lifeList never accumulates
						// across pages.
						lifeList.clear();
						if (lifeResponse.data == null || lifeResponse.data.lives == null || lifeResponse.data.lives.size() == 0) {
						} else {
							lifeList.addAll(lifeResponse.data.lives);
						}
						adapter.updateItems(lifeResponse.data, refresh);
						adapter.notifyDataSetChanged();
						// Whether more pages exist is derived from total, page size 10 and the
						// current page.
						hasMore = LoadMoreHelper.updateCanLoadMore(lifeResponse.data.total, 10, page, listView);
						if(refresh){
							updateTitleCount(lifeResponse.data.total);
						}
					}else{
						AppToast.showShortToast("获取数据失败");
						if(!refresh){
							page--;
						}
					}
				}
				// Runs even when parsing failed, so the refresh or load-more indicator always
				// stops.
				if (refresh) {
					updateEmptyView();
					listView.onRefreshComplete();
				} else {
					listView.onLoadComplete();
				}
				listView.setCanLoadMore(hasMore);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Without listView no request can be shown, so only the dialog is dismissed.
		if (listView == null){
			dismissDialog();
		}else {
		    loadLifeList(true);
		}
	}

	@Override
	public void onLoadMore() {
		loadLifeList(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			PostLifeActivity.start(ActivityLifeList.this);
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLifeEvent(PostLifeEvent event) {
		// Only a successful post reloads the list from page 1.
		if (event.result == PostLifeEvent.PostLifeResult.POST_LIFE_SUCCESS) {
			loadLifeList(true);
    	}
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * The shop id travels as the "shop_id" extra, which getViews and initViews read.
	 */
	public static void start(Context from,String shopId){
		Intent intent = new Intent(from, ActivityLifeList.class);
		intent.putExtra("shop_id", shopId);
		from.startActivity(intent);
	}
	
}
