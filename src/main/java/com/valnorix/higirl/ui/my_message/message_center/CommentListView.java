/*
 * Shows either the account's received comments or its received likes as a paged list, and fetches
 * the first page as soon as it is built. loadComments picks the endpoint from commentType and
 * sends page and size parameters. Its callback replaces or extends the shared comments list, which
 * CommentAdapter renders row by row. The loading flag lets one request run at a time. pageNo is
 * advanced before a load-more request and stepped back when that request fails, so the next
 * attempt asks for the same page. removeComment edits the same list locally without any request.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.app.Activity;
import android.text.Html;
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
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.life.ActivityLifeDetail;
import com.valnorix.higirl.ui.my_order.ViewOrderListForRefresh;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class CommentListView extends ViewOrderListForRefresh implements RefreshListView.LoadListener {
    private RefreshListView listView;
    private Activity activity;
    /**
     * 0 selects comments: the comment endpoint, reply-style text and the "no comments" message.
     * Any other value selects likes.
     */
    private int commentType = 0;
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * True while a request is outstanding. loadComments returns at once while it is set, so a
     * second refresh or load-more in that time is dropped, not queued.
     */
    private boolean loading = false;
    private List<CommentListResponse.CommentItem> comments = new ArrayList<CommentListResponse.CommentItem>();
    private CommentAdapter adapter;

    public CommentListView(Activity activity, int type) {
        super(activity);

        this.activity = activity;
        this.commentType = type;
        LayoutInflater.from(activity).inflate(R.layout.view_order_list, this);
        listView = (RefreshListView) findViewById(R.id.refreshListView);
        // Both gestures start disabled. Load-more is turned on by a successful response only if
        // the server reports more items than have been received.
        listView.setCanRefresh(false);
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(this);
        listView.setOnRefreshListener(this);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);

        loadComments(true);
    }

    @Override
    public void onRefresh() {
        loadComments(true);
    }

    @Override
    public void loadFirstPage() {

    }

    /**
     * Drops every row whose relationId matches, walking from the end so that removing an element
     * does not shift the next one to be checked. A null relationId throws as soon as the list has
     * any row, because equals is called on it.
     */
    public void removeComment(String relationId){
        if(comments != null){
            for(int i = comments.size() - 1; i >= 0; i--){
                if(relationId.equals(comments.get(i).relationId)){
                    comments.remove(i);
                }
            }
            if(listView != null && comments.size() == 0){
                if(commentType == 0){
                    listView.setEmptyMessage("暂时没有评论");
                }else{
                    listView.setEmptyMessage("暂时没有新的赞");
                }
            }
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    /**
     * refresh=true reloads from page 1 and replaces the rows; false asks for the next page and
     * appends to them.
     */
    private void loadComments(final boolean refresh) {
        if(loading){
            return;
        }
        loading = true;
        if (refresh) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("p", "" + pageNo));
        params.add(new BasicNameValuePair("size", "" + pageSize));
        params.add(new BasicNameValuePair("account_type", "2"));

        String zanUrl = ApiEndpoints.shopLifeFavoriteListPath;
        String commentUrl = ApiEndpoints.individualCommentListPath;

        String url = commentType == 0 ? commentUrl : zanUrl;
        RequestHelper.getWithLogin(activity, params, url,
                new ApiCallback<CommentListResponse>() {

                    @Override
                    public void onComplete(CommentListResponse result) {
                        handleResponse(result);
                    }

                    @Override
                    public void onException(ApiException e) {
                        // On failure the rows stay as they were. A failed load-more undoes the
                        // increment: with pageNo at 2, page 3 is requested, fails, and pageNo
                        // returns to 2.
                        loading = false;
                        if (refresh) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onLoadComplete();
                            pageNo--;
                        }
                    }

                    public void handleResponse(CommentListResponse response) {
                        loading = false;
                        if (refresh) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onLoadComplete();
                        }
                        // Rows change only for code 0 with a non-null data.list. A refresh that
                        // fails keeps the old rows instead of clearing them.
                        if (response != null && response.statusCode == 0) {
                            if(response.data != null){
                                if(response.data.list != null){
                                    if(refresh){
                                        comments.clear();
                                    }
                                    comments.addAll(response.data.list);
                                    // Example: with total 45 and page size 20, the first two pages
                                    // give 20 and then 40 rows, both below 45, so load-more stays
                                    // on. The third page brings the count to 45 and turns it off.
                                    listView.setCanLoadMore(comments.size() < response.data.total);
                                }
                            }
                        } else if (!refresh) {
                            // A load-more answered with a null response or a non-zero code rolls
                            // pageNo back, as onException does.
                            pageNo--;
                        }
                        // Checked after every reply, successful or not, so an empty first page
                        // shows the message for the current type.
                        if(comments == null || comments.size() == 0){
                            if(commentType == 0){
                                listView.setEmptyMessage("暂时没有评论");
                            }else{
                                listView.setEmptyMessage("暂时没有新的赞");
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    public static class CommentViewHolder {
        ImageView avatarView;
        ImageView levelIcon;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        View vipBadge;
    }
    
    public class CommentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // Read before the row is bound, because the same item is captured by the click
            // listener below.
            final CommentListResponse.CommentItem item = comments.get(position);
            if(convertView == null){
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_list_item, null);
                holder = new CommentViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_logo);
                holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_lift);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.vipBadge = convertView.findViewById(R.id.iv_vip);
                convertView.setTag(holder);
            }else{
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.nameView.setText(item.accountNickName);
            holder.timeView.setText(FormatUtils.formatDate(item.createTime));
            if("0".equals(item.accountVipLevel)){
                holder.vipBadge.setVisibility(View.GONE);
            }else{
                holder.vipBadge.setVisibility(View.VISIBLE);
            }
            if(commentType == 0){
                // A comment counts as a reply only when toAccountId is non-empty and not "0" and
                // toAccountNickName is non-empty. For example, nickname "Ann" with content "hi"
                // renders as 回复 Ann hi, with the name in grey.
                if(TextUtils.isEmpty(item.toAccountId) || "0".equals(item.toAccountId) || TextUtils.isEmpty(item.toAccountNickName)){
                    holder.contentView.setText(item.content);
                }else{
                    String comment = "回复 <font color='#666666'>" + item.toAccountNickName + "</font> " + item.content;
                    holder.contentView.setText(Html.fromHtml(comment));
                }
            }else{
                // Like rows ignore content and always show this fixed text.
                holder.contentView.setText("赞了你的生活圈");
            }

            ImageWrapper.with(activity).load(item.accountAvatar).into(holder.avatarView);
            // The life-circle post's picture goes into levelIcon, the view found by R.id.iv_lift.
            ImageWrapper.with(activity).load(item.lifeImage).into(holder.levelIcon);

            // A new listener is set on every bind, so a reused row opens the detail for the item
            // it now shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLifeDetail.launch(activity, item.relationId);
                }
            });
            return convertView;
        }
    }
}
