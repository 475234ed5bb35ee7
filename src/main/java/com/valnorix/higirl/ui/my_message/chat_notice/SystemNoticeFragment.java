/*
 * Shows a paged list of type "2" notices for the current shop in a RefreshListView, with refresh
 * off and load-more on. Unlike the public tab, onCreateView wires the list and starts the first
 * load itself before returning the view. Each load raises the page counter and posts a logged-in
 * request. On a good reply it appends items to the notices list and notifies the adapter; a failed
 * request lowers the counter again. A row click marks matching entries read in memory.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.my_message.chat_notice.NoticeListResponse.NoticeItem;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SystemNoticeFragment extends Fragment implements ChatNoticeEventItemNew.OnNewNoticeClickListener, RefreshListView.LoadListener {
    
    private RefreshListView listView;
    private NoticeAdapter noticeAdapter;  
    private View emptyView;  
    /**
     * Only ever appended to, page by page; the adapter reads it directly for count, items and
     * rows.
     */
    private List<NoticeItem> notices = new ArrayList<NoticeItem>();
    private ChatNoticeEventItemNew.OnNewNoticeClickListener itemClickListener;
    
    /**
     * Page last asked for; 0 means nothing has been requested yet, so the first request sends p=1.
     */
    private int page = 0;
    private int pageSize = 10;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.chat_notice_first_list_layout, container, false);

        listView = (RefreshListView) view.findViewById(R.id.refreshListView);
        emptyView = view.findViewById(R.id.tv_nodata);
        
        listView.setCanRefresh(false);
        listView.setCanLoadMore(true);
        listView.setOnLoadListener(this);
        noticeAdapter = new NoticeAdapter();
        listView.setAdapter(noticeAdapter);
        // Each row gets this fragment as its click listener through the adapter.
        itemClickListener = this;
        
        // Called after the adapter is set, so appended items and notifyDataSetChanged reach an
        // attached list.
        loadNotices();
        
        return view;
    }
    
    private void loadNotices() {
        Account account = HiGirl.getInstance().getAccount();

        // Counted up before sending: p=1 on the first call, p=2 on the next load-more. onException
        // subtracts one, so a failed page is asked for again next time.
        page = page + 1;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", account.shop_id));
        // Type "2" chooses this tab's notices on the shared endpoint; the other two fragments send
        // "1" and "3".
        params.add(new BasicNameValuePair("notice_type", "2"));
        params.add(new BasicNameValuePair("p", page + ""));
        params.add(new BasicNameValuePair("size", pageSize + ""));

        RequestHelper.postWithLogin(getActivity(), params, ApiEndpoints.noticeListPath,
                new ApiCallback<String>() {
                    @Override
                    public void onComplete(String responseJson) {
                        handleResponse(responseJson);
                    }

                    @Override
                    public void onException(ApiException exception) {
                        // Undoing the increment keeps page at the last loaded page; onLoadComplete
                        // runs here as it does after a reply.
                        page = page - 1;
                        listView.onLoadComplete();
                    }

                    public void handleResponse(String responseJson) {
                        NoticeListResponse response = HiGirl.getInstance().getHelper()
                                .fromJson(responseJson, NoticeListResponse.class);

                        // A null parse result, or missing data or list, goes to the outer else,
                        // which swaps the list for the empty view.
                        if (response != null && response.data != null
                                && response.data.list != null) {

                            // The server's total, size and page decide paging, not the local
                            // counter.
                            LoadMoreHelper.updateCanLoadMore(response.data.total, response.data.size,
                                    response.data.page, listView);

                            // Appending needs code 0 and a non-empty page; any other reply hides
                            // the list and shows the empty view.
                            if (response.code == 0 && response.data.list.size() > 0) {
                                // 记得判空
                                if (noticeAdapter != null) {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                    notices.addAll(response.data.list);
                                    noticeAdapter.notifyDataSetChanged();
                                }
                            } else {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }


                        // Runs after every reply, whichever branch was taken, ending the load-more
                        // state.
                        listView.onLoadComplete();

                    }
                });
    }
    
    @Override
    public void onLoadMore() {
        loadNotices();
    }
    
    @Override
    public void onNoticeClick(NoticeItem item) {
        if(notices == null || notices.size() == 0) {
            return;
        }
        
        // Each entry whose nId equals the clicked one is set to read; every match triggers its own
        // adapter refresh.
        for(int i = 0; i < notices.size(); i++) {
            NoticeItem o = notices.get(i);
            
            if(o != null && o.nId.equals(item.nId)) {
                notices.get(i).isRead = "1";
                if(noticeAdapter != null) {
                    noticeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Builds ChatNoticeEventItemNew rows; a recycled view is cast back to that type and refilled
     * for the new position.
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
            // All rows report id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatNoticeEventItemNew itemView;
            if (convertView == null) {
                itemView = new ChatNoticeEventItemNew(getActivity());
            } else {
                itemView = (ChatNoticeEventItemNew) convertView;
            }
            
            itemView.setNotice(notices.get(position), itemClickListener);
            itemView.setLineVisible(position);

            return itemView;
        }
    }
}
