/*
 * A paged list of shop notices. onCreate records whether the screen was opened with a "from" extra
 * and requests the first page. Each request advances page, sends shop_id, p and size, and appends
 * the parsed items to notices, which NoticeAdapter renders as ChatNoticeEventItem rows. Scrolling
 * to the end calls onLoadMore for the next page. A row click marks matching items as read in the
 * local list.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.content.Intent;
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
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_message.chat_notice.NoticeListResponse.NoticeItem;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that shows all chat event list.
 *  
 */
public class ActivityChatNotice extends BaseActivity implements View.OnClickListener,
		ChatNoticeEventItem.OnNoticeClickListener, RefreshListView.LoadListener {
	private RefreshListView listView;
	private NoticeAdapter adapter;
	private ImageView backButton;
	private View emptyView;
	private List<NoticeItem> notices = new ArrayList<NoticeItem>();
	/**
	 * page is the last requested page number. It starts at 0, so the first request sends p=1.
	 */
	private int page = 0, pageSize = 10;
	private boolean fromMain = false;
	
	@Override
	protected void getViews() {

	}

	@Override
	protected void initViews() {
		backButton = (ImageView)findViewById(R.id.tv_head_left);
		
		((TextView)findViewById(R.id.tv_head_title)).setText("公告");
		
		listView = (RefreshListView)findViewById(R.id.refreshListView);
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setOnLoadListener(this);
		adapter = new NoticeAdapter();
		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.tv_nodata);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chatnotice_list);
		
		super.onCreate(savedInstanceState);
		
		if(getIntent() != null) {
			// Only the presence of the extra matters, not its value. When it is present, leaving
			// goes to MainActivity.
			this.fromMain = getIntent().hasExtra("from");
		}
		
		this.loadNotices();
	}
	
	/**
	 * 拉取活动列表
	 */
	private void loadNotices() {
		Account account = HiGirl.getInstance().getAccount();
        // Incremented before the request so that successive calls send p=1, p=2 and so on.
        // onException decrements it, so a retry asks for the same page again.
        page++;
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("shop_id", account.shop_id));
        pairs.add(new BasicNameValuePair("p", ""+page));
        pairs.add(new BasicNameValuePair("size", ""+pageSize));
        this.showDialog();
		RequestHelper.getWithLogin(this, pairs, ApiEndpoints.noticeFeedPath, new ApiCallback<String>() {
			@Override
			public void onComplete(String result) {
				handleResponse(result);
			}

			@Override
			public void onException(ApiException e) {
				page--;
				handler.sendEmptyMessage(10001);
				listView.onLoadComplete();
				dismissDialog();
			}
			
			public void handleResponse(String response) {
				final NoticeListResponse noticeList = HiGirl.getInstance().getHelper()
						.parseJson(response, NoticeListResponse.class);
				// A reply that fails to parse, or has no data or list, hides the list, shows the
				// empty view and leaves the load-more state unchanged.
				if(noticeList != null && noticeList.data != null && noticeList.data.list != null) {
		        	// 设置能否继续加载
		        	LoadMoreHelper.updateCanLoadMore(noticeList.data.total, noticeList.data.size, noticeList.data.page, listView);
		        	
		        	// A non-zero code hides the whole list, including pages already loaded, and
		        	// toasts the server message or a fallback text.
		        	if(noticeList.code == 0) {
		            	if (adapter != null) {
		            		listView.setVisibility(View.VISIBLE);
		            		emptyView.setVisibility(View.GONE);
		            		
		                    // Items are appended, not replaced, so the list accumulates every page
		                    // loaded so far.
		                    notices.addAll(noticeList.data.list);
		                    adapter.notifyDataSetChanged();
		                }
		        	} else {
		        		listView.setVisibility(View.GONE);
		        		emptyView.setVisibility(View.VISIBLE);
	        			
		        		AppToast.showLongToast(TextUtils.isEmpty(noticeList.message) ? "拉取活动错误" : noticeList.message);
		        	}
				} else {
        			listView.setVisibility(View.GONE);
            		emptyView.setVisibility(View.VISIBLE);
				}
				
				// Runs for every parsed outcome, so the list's loading state and the dialog always
				// end.
				listView.onLoadComplete();
				dismissDialog();
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()) {
			case R.id.tv_head_left :
				goBack();
				break;
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		this.loadNotices();
	}
	
	/**
	 * goBack still runs after the default back handling, so a screen opened with the "from" extra
	 * also starts MainActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		this.goBack();
	}
	
	/**
	 * Without the "from" extra the activity just finishes. With it, MainActivity is started first
	 * and then this activity finishes.
	 */
	private void goBack() {
		if(!this.fromMain) {
			this.finish();
		} else {
			startActivity(new Intent(ActivityChatNotice.this, MainActivity.class));
			finish();
		}
	}
	
	/**
	 * Adapter
	 *
	 */
	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices != null ? notices.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatNoticeEventItem item;
			// Reuses a recycled row when one is given. Because rows are reused, the listener and
			// the data are set again on every call.
			if(convertView == null) {
				item = new ChatNoticeEventItem(ActivityChatNotice.this);
			} else {
				item = (ChatNoticeEventItem)convertView;
			}
			item.listener = ActivityChatNotice.this;
			item.setData(notices.get(position));
			return item;
		}
	}

	/**
	 * Items are matched by nId and each match gets isRead "1", which makes ChatNoticeEventItem
	 * hide its red dot after the refresh. Every item in the list needs a non-null nId for the
	 * comparison.
	 */
	@Override
	public void onNoticeClick(NoticeItem noticeItem) {
		if(notices != null && notices.size() > 0) {
			for(int i = 0; i < notices.size(); i++) {
				NoticeItem temp = notices.get(i);
				if(temp != null && temp.nId.equals(noticeItem.nId)) {
					notices.get(i).isRead = "1"; 
					
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
}
