/*
 * Shows the withdrawal history as a pull-to-refresh list of groups, each with a title followed by
 * rows of amount, date and status. onRefresh fetches page 1 and replaces records, while onLoadMore
 * fetches the next page and appends to records. Both requests share page and pageSize, and after
 * each reply that carries data they pass its total to LoadMoreHelper.updateCanLoadMore, which
 * decides whether the list may load more. HistoryAdapter reads records directly, so each change to
 * that list is followed by notifyDataSetChanged.
 */
package com.valnorix.higirl.ui.income;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.WithDrawHistoryListModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityBankCardWithDrawHistory extends FragmentActivity implements RefreshListView.LoadListener,RefreshListView.RefreshListener {
	TextView titleText;
	ImageView backButton;
	RefreshListView listView;
	HistoryAdapter adapter;
    TextView emptyText;

    /**
     * Backs HistoryAdapter; a refresh replaces its contents and a load-more extends it.
     */
    ArrayList<WithDrawHistoryListModel.Data.WithDrawChildHistory> records = new ArrayList<WithDrawHistoryListModel.Data.WithDrawChildHistory>();
    /**
     * The 1-based page last requested. onLoadMore raises it before sending and lowers it again on
     * failure, so after a failure it points back at the last page that loaded.
     */
    private int page = 1;
    /**
     * The number of records asked for in each request, for refresh and load-more alike.
     */
    private int pageSize = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_my_income_record);
		bindViews();
		// The first load goes through the refresh path, so page 1 fills the list from empty.
		onRefresh();
	}
	private void bindViews() {
		titleText = (TextView) findViewById(R.id.tv_head_title);
		backButton = (ImageView) findViewById(R.id.tv_head_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("提现记录");
		listView = (RefreshListView) findViewById(R.id.refreshListView);
		listView.setCanRefresh(true);
		// Load-more starts off; after each reply it is switched by
		// LoadMoreHelper.updateCanLoadMore from the reported total.
		listView.setCanLoadMore(false);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.emptyText);
    }
	public class HistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return records.size();
		}
		public WithDrawHistoryListModel.Data.WithDrawChildHistory getRecord(int position){
			return records.get(position);
		}
		@Override
		public Object getItem(int position) {
			return getRecord(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WithDrawHistoryListModel.Data.WithDrawChildHistory record = getRecord(position);

			RecordHolder holder;
			// A new row is inflated once; its holder records the title view and how many children
			// the layout itself has.
			if (convertView == null) {
			    convertView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.withdraw_history_adapter_item, parent, false);

                holder = new RecordHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (RecordHolder) convertView.getTag();
			}

            LinearLayout row = (LinearLayout) convertView;
            // A recycled row still holds the item views added for its previous record. Removing
            // everything after the layout's own children stops them from piling up; for example,
            // with 1 base child and 3 old items, 3 views are removed starting at index 1.
            row.removeViews(holder.baseChildCount, row.getChildCount() - holder.baseChildCount);
            for (int i = 0; i < record.items.size();i++) {
                WithDrawHistoryListModel.Data.WithDrawChildHistory.Item item = record.items.get(i);
                // Inflated against the parent for layout params but not attached to it; it is
                // added to this row instead.
                View dateItemContainer =  LayoutInflater.from(parent.getContext()).inflate(R.layout.withdraw_item, parent, false);
                ((TextView)dateItemContainer.findViewById(R.id.money)).setText("￥" +formatAmount(item.amount));
                ((TextView)dateItemContainer.findViewById(R.id.date)).setText(item.w_date);
                ((TextView)dateItemContainer.findViewById(R.id.status)).setText(item.status_text);
                row.addView(dateItemContainer);
            }

            holder.title.setText(record.title);
			return convertView;
		}

        private class RecordHolder {
            public TextView title;
            int baseChildCount;
            RecordHolder(View super_view) {
                title = (TextView) super_view.findViewById(R.id.tvDate);
                // Read before any item views are added, so it counts only the children declared in
                // the layout.
                baseChildCount = ((LinearLayout) super_view).getChildCount();
            }
        }
        /**
         * Formats to two decimals, e.g. "12.5" gives "12.50" and "3" gives "3.00". Null or "" gives
         * "". Other text that fails to parse is returned unchanged.
         */
        private String formatAmount(String amount) {
            if (TextUtils.isEmpty(amount)) {
                return "";
            }
            try {

                // The text is parsed as a float, so amounts with many significant digits lose
                // precision before formatting.
                float money_number = Float.parseFloat(amount);
                amount = "" + new DecimalFormat("#0.00").format(money_number);
            } catch (NumberFormatException e) {
            }
            return amount;
        }
	}
	@Override
	public void onRefresh() {
        // Resets to page 1 so a refresh after several load-mores starts over.
        page = 1;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("p", page + ""));
        nvps.add(new BasicNameValuePair("size", pageSize + ""));
        RequestHelper.getWithLogin(this, nvps, ApiEndpoints.withdrawListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取提现记录失败");
                listView.onRefreshComplete();
            }

            public void handleResponse(String result) {
                // The refresh indicator is stopped before the reply is inspected, whatever its
                // content.
                listView.onRefreshComplete();
                WithDrawHistoryListModel dataModel = HiGirl.getInstance().getHelper().parseJson(result, WithDrawHistoryListModel.class);
                if (dataModel.code == 0) {
                    // Clearing before addAll makes the refresh replace the old records instead of
                    // appending to them.
                    records.clear();
                    records.addAll(dataModel.data.list);
                    adapter.notifyDataSetChanged();
                    // The empty-state text appears when the list is missing or has no entries.
                    if (dataModel.data != null && dataModel.data.list != null && dataModel.data.list.size() > 0) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    AppToast.showShortToast(dataModel.message);
                }
                // Runs after every response that carries data, success or error code, so the
                // load-more state follows the latest total.
                if (dataModel.data != null) {
                    LoadMoreHelper.updateCanLoadMore(dataModel.data.total, page, pageSize, listView);
                }
            }
        });
	}

    @Override
    public void onLoadMore() {
        // Raised before the request; the failure paths below lower it again.
        page++;
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("p", page + ""));
        nvps.add(new BasicNameValuePair("size", pageSize + ""));
        RequestHelper.getWithLogin(this, nvps, ApiEndpoints.withdrawListPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取提现记录失败");
                // Undoes the increment so the next load-more asks for the same page again.
                page--;
                listView.onLoadComplete();
            }

            public void handleResponse(String result) {
                listView.onLoadComplete();
                WithDrawHistoryListModel dataModel = HiGirl.getInstance().getHelper().parseJson(result, WithDrawHistoryListModel.class);
                if (dataModel.code == 0) {
                    // Appends the new page after the records already shown.
                    records.addAll(dataModel.data.list);
                    adapter.notifyDataSetChanged();
                } else {
                    // A server error code rolls the page back, the same as an exception.
                    page--;
                    AppToast.showShortToast(dataModel.message);
                }
                if (dataModel.data != null) {
                    LoadMoreHelper.updateCanLoadMore(dataModel.data.total, page, pageSize, listView);
                }
            }
        });
    }
}
