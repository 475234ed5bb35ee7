/*
 * Backs a ListView of life posts and implements the pinned-header callbacks of
 * PinnedHeaderListView. updateItems replaces or extends the item list, and getView binds each
 * post's header, first image, comments, counts and share, delete and detail actions into a
 * recycled row. Deleting asks for confirmation, calls the delete endpoint and, on code 0, drops
 * the item through removeItemById, which notifies the list. The pinned-header methods subtract the
 * list's header view count, read from the ListView given to setListView, to map list positions to
 * items, and they reuse bindHeader to fill the floating header.
 */
package com.valnorix.higirl.life;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.life.model.BannerAd;
import com.valnorix.higirl.life.model.Life;
import com.valnorix.higirl.life.model.LifeComment;
import com.valnorix.higirl.life.model.LifeListResponse;
import com.valnorix.higirl.life.views.BannerAdView;
import com.valnorix.higirl.life.views.PinnedHeaderListView;
import com.valnorix.higirl.life.views.ViewFavoritePeples;
import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.higirl.ui.group_detail.detailnew.ActivityBuyerCircle;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.buycircle.ShareHelper;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LifeListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionAdapter {

    /**
     * updateItems and removeItemById are the only methods that change this list.
     */
    private List<Life> items = new ArrayList<>();
    private BaseActivity activity;
    /**
     * Only read for its header view count; if it is never set, positions are treated as if the
     * list had no header views.
     */
    private ListView listView;

    public LifeListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Does not call notifyDataSetChanged, so the list shows the new items only once that is
     * called. With refresh true, the existing items are cleared before the new page is added; with
     * refresh false, a null data or a null lives list leaves the items as they were.
     */
    public void updateItems(LifeListResponse.LifeListData data, boolean refresh) {
        if (refresh) {
            items.clear();
            items.addAll(data.lives);
        } else {
            if (data != null && data.lives != null) {
                items.addAll(data.lives);
            }
        }
    }

    public void setListView(ListView listView){
        this.listView = listView;
    }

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
        // The id is the position, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused, so a row may arrive still showing the state of
        // the item it last displayed.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.life_list_item, null);
        }
        final Life life = (Life) getItem(position);
        return bindItem(convertView, life, position);
    }

    private View bindItem(View view, final Life life, int position) {
        // Without a comment list, the row is returned without any binding.
        if (life != null && life.commentList != null) {
            BannerAdView adView = (BannerAdView) view.findViewById(R.id.image_layout);
            TextView heartsNum = (TextView) view.findViewById(R.id.hearts_num);
            final ImageView delete = (ImageView) view.findViewById(R.id.delete_img);
            final ImageView share = (ImageView) view.findViewById(R.id.share_img);
            ImageView commentBtn = (ImageView) view.findViewById(R.id.comment_img);
            TextView contentView = (TextView) view.findViewById(R.id.hi_content);
            ViewFavoritePeples favoritePeples = (ViewFavoritePeples) view.findViewById(R.id.favorite_peples);
            LinearLayout commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
            TextView commentCount = (TextView) view.findViewById(R.id.life_count);
            View lineView = view.findViewById(R.id.line);
            View grayLine = view.findViewById(R.id.gray_line);
            TextView imageCount = (TextView) view.findViewById(R.id.image_count);
            //评论内容
            bindComments(commentLayout, life);

            // Only the last item hides the gray separator, e.g. with 5 items at position 4.
            if(position == getCount() - 1){
                grayLine.setVisibility(View.GONE);
            }else{
                grayLine.setVisibility(View.VISIBLE);
            }

            //评论总数
            int total = life.commentList.total;
            // The count line appears only above three comments: a total of 7 shows it together
            // with the divider, while a total of 3 hides both.
            if (total > 3) {
                commentCount.setText("共有" + total + "条评论");
                commentCount.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
            } else {
                commentCount.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            //删除
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion goes through a confirm dialog, and only a confirmed choice calls
                    // deleteLife with this item's id.
                    ConfirmDialog confirmDialog = new ConfirmDialog(activity);
                    confirmDialog.showConfirm("", "你确定要删除该条生活圈吗？", true, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onClick(boolean confirm) {
                            if (confirm) {
                                deleteLife(life.lifeId);
                            }
                        }
                    }).show();
                }
            });
            //分享
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every platform callback reads life.shareInfo and shares nothing when it is
                    // null.
                    ShareView shareDialog = new ShareView(activity, new ShareView.ShareClickListener() {
                        @Override
                        public void onWeChatClick() {
                            // WeChat sharing needs the WeChat API object. With an image URL, the
                            // image is fetched asynchronously and the share happens in the fetch
                            // callback, falling back to the launcher icon when the bitmap is null;
                            // with no image URL, the launcher icon is used directly.
                            if (HiGirl.getInstance().getWxApi() != null) {
                                final ShareHelper shareHelper = HiGirl.getInstance().getUtilsHolder();
                                if (life.shareInfo != null && !TextUtils.isEmpty(life.shareInfo.imageUrl)) {
                                    ImageWrapper.with(HiGirl.getInstance()).load(life.shareInfo.imageUrl).fetch(new ImageWrapper.CallBack() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            if (bitmap == null){
                                                shareHelper.shareToWeChat(life.shareInfo.title, life.shareInfo.content, R.drawable.ic_launcher, life.shareInfo.url);
                                            }else {
                                                shareHelper.shareToWeChat(life.shareInfo.title, life.shareInfo.content, bitmap, life.shareInfo.url);
                                            }
                                        }
                                    });
                                } else if (life.shareInfo != null) {
                                    shareHelper.shareToWeChat(life.shareInfo.title, life.shareInfo.content,R.drawable.ic_launcher ,life.shareInfo.url);
                                }
                            }
                        }

                        @Override
                        public void onWeixinClick() {
                            // Follows the same flow as onWeChatClick, but calls shareToWeixin.
                            if (HiGirl.getInstance().getWxApi() != null) {
                                final ShareHelper shareHelper = HiGirl.getInstance().getUtilsHolder();
                                if (life.shareInfo != null && !TextUtils.isEmpty(life.shareInfo.imageUrl)) {
                                    ImageWrapper.with(HiGirl.getInstance()).load(life.shareInfo.imageUrl).fetch(new ImageWrapper.CallBack() {
                                        @Override
                                        public void onSuccess(Bitmap bitmap) {
                                            if (bitmap == null){
                                                shareHelper.shareToWeixin(life.shareInfo.title, life.shareInfo.content, R.drawable.ic_launcher, life.shareInfo.url);
                                            }else {
                                                shareHelper.shareToWeixin(life.shareInfo.title, life.shareInfo.content, bitmap, life.shareInfo.url);
                                            }
                                        }
                                    });
                                } else if (life.shareInfo != null) {
                                    shareHelper.shareToWeixin(life.shareInfo.title, life.shareInfo.content,R.drawable.ic_launcher ,life.shareInfo.url);
                                }
                            }
                        }

                        @Override
                        public void onQzoneClick() {
                            // QQ and Qzone receive the image URL itself rather than a fetched
                            // bitmap.
                            if (life.shareInfo == null) {
                                return;
                            }
                            HiGirl.getInstance().getUtilsHolder().shareToQzone(activity, life.shareInfo.title, life.shareInfo.content, life.shareInfo.imageUrl, life.shareInfo.url);
                        }

                        @Override
                        public void onQFriendClick() {
                            if (life.shareInfo == null) {
                                return;
                            }
                            HiGirl.getInstance().getUtilsHolder().shareToQQ(activity, life.shareInfo.title, life.shareInfo.content, life.shareInfo.imageUrl, life.shareInfo.url);
                        }

                        @Override
                        public void onGroupClick() {
                            GroupChatMessage chatMessage = new GroupChatMessage();
                            // Type 19 is sent with lifeId set to this life's id. GroupChatShare
                            // fills in the group, sender and time.
                            chatMessage.type = 19;
                            chatMessage.lifeId = life.lifeId;
                            GroupChatShare.shareToGroup(activity, chatMessage);
                        }

                    });
                    shareDialog.show();
                }
            });
            // When favorite or images is null, the corresponding view is left as it was.
            if (life != null && life.favorite != null) {
                favoritePeples.setData(life.favorite, activity, life.lifeId);
            }

            if (life != null && life.images != null) {
                imageCount.setText(life.images.size() + "张");
            }
            heartsNum.setText(CommonUtils.formatCount(life.heartsNum));

            contentView.setText(life.text == null ? "" : life.text);
            List<BannerAd> ads = new ArrayList<>();
            // Only the first image goes to the banner, because the loop runs at most once
            // (min(size, 1)). A null life.images leaves the banner empty.
            if (life.images != null && life.images.size() > 0) {
                for (int i = 0; i < Math.min(life.images.size(), 1); i++) {
                    ads.add(new BannerAd() {
                        @Override
                        public String getImageUrl() {
                            return life.images.get(0).image_middle;
                        }

                        @Override
                        public void onAdClick() {
                            ActivityLifeDetail.launch(activity, life.lifeId);
                        }
                    });
                }
            }
            adView.setPaperRatio(1.0f);
            adView.setAdList(ads);

            bindHeader(view, life);

            // The banner, the text, the comment block and the count line all open the post's
            // detail screen; the comment button below passes true as an extra argument.
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLifeDetail.launch(activity, life.lifeId);
                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLifeDetail.launch(activity, life.lifeId);
                }
            });
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLifeDetail.launch(activity, life.lifeId);
                }
            });
            commentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLifeDetail.launch(activity, life.lifeId);
                }
            });
            commentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLifeDetail.launch(activity, life.lifeId, true);
                }
            });
        }
        return view;
    }

    /**
     * Shows the activity's progress dialog while the request runs; both result paths dismiss it.
     */
    private void deleteLife(String id) {
        if (activity != null) {
            activity.showDialog();
        }
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("life_id", id));
        // Copied into a final local so the anonymous callback can pass it to removeItemById.
        final String lifeId = id;
        RequestHelper.getWithLogin(activity, params, ApiEndpoints.deleteLifePath, new ApiCallback<ApiResponse>() {
            @Override
            public void onComplete(ApiResponse result) {
                handleDeleteResponse(result);
            }

            @Override
            public void onException(ApiException exception) {
                // A failed request only closes the progress dialog and shows no toast.
                if (activity != null) {
                    activity.dismissDialog();
                }
            }

            public void handleDeleteResponse(ApiResponse response) {
                if (activity != null) {
                    activity.dismissDialog();
                }
                // A null response closes the dialog and changes nothing else.
                if (response != null) {
                    // Code 0 is the success case and removes the item locally; any other code
                    // shows the server's message as a toast.
                    if (response.code == 0) {
                        AppToast.showShortToast("删除成功");
                        removeItemById(lifeId);
                    } else {
                        AppToast.showShortToast(response.message);
                    }
                }
            }
        });
    }

    /**
     * 通过id删除条目
     * @param lifeId 该条生活圈的id
     */
    public void removeItemById(String lifeId){
        // Null or empty ids are ignored.
        if(TextUtils.isEmpty(lifeId)){
            return;
        }
        for(Life item : items){
            if (lifeId.equals(item.lifeId)){
                items.remove(item);
                notifyDataSetChanged();
                // Stopping right after remove keeps the for-each from advancing over the changed
                // list, which could throw ConcurrentModificationException; it also means only the
                // first matching item is removed.
                break;
            }
        }
    }

    private void bindComments(LinearLayout layout, Life life) {
        // Clearing first is needed because rows are recycled and would otherwise keep the comments
        // of the item they showed before.
        layout.removeAllViews();

        if(life != null && life.commentList != null && life.commentList.comments != null && life.commentList.comments.size() != 0){
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (LifeComment comment: life.commentList.comments){
                View view = inflater.inflate(R.layout.life_comment_list_item, null);
                TextView commentContent = (TextView)view.findViewById(R.id.comment_content);
                //拼接评论的内容
                String text = "<font color='#000000'>"+comment.accountNickName+": "+"</font>";
                // A toAccountId that is empty or "0" gives a plain comment; otherwise a reply
                // marker and the target's nickname are inserted. For example, A replying to B with
                // "hi" renders as "A: 回复 B hi", with both names in black.
                if(!TextUtils.isEmpty(comment.toAccountId) && !"0".equals(comment.toAccountId)){
                    text += "回复 ";
                    text += "<font color='#000000'>"+comment.toAccountNickName+"</font>"+" ";
                }
                text += comment.content;
                // Html.fromHtml turns the font tags into styled text.
                commentContent.setText(Html.fromHtml(text));
                layout.addView(view);
            }
        }
    }

    /**
     * Shared by bindItem for rows and by configurePinnedHeader for the floating header, so both
     * show the same group avatar, name, location and time.
     */
    private void bindHeader(View view, final Life life) {
        View rootview = view.findViewById(R.id.root_view);
        TextView nickName = (TextView) view.findViewById(R.id.nickName);
        TextView socialName = (TextView) view.findViewById(R.id.location_name);
        View locationImage = view.findViewById(R.id.location_icon);
        TextView publishTime = (TextView) view.findViewById(R.id.send_time);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);

        // Without groupInfo, nothing in the header is touched, including the click listener.
        if (life != null && life.groupInfo != null) {
            if(!TextUtils.isEmpty(life.groupInfo.groupHeader)){
                //绑定头像
                ImageWrapper.with(HiGirl.getInstance()).load(life.groupInfo.groupHeader).into(avatar);
            }
            if(!TextUtils.isEmpty(life.groupInfo.groupName)){
                //绑定昵称
                nickName.setText(life.groupInfo.groupName);
            }
            if(!TextUtils.isEmpty(life.position)){
                socialName.setText(life.position);
                locationImage.setVisibility(View.VISIBLE);
            }else {
                socialName.setText("");
                // INVISIBLE keeps the icon's space in the layout, which GONE would not.
                locationImage.setVisibility(View.INVISIBLE);
            }
            // A createTime of 0 leaves the time text unchanged.
            if(life.createTime !=0 ){
                // The formatted label is stored back on the Life object, so it is computed on the
                // first bind and reused afterwards, even as time passes.
                if(TextUtils.isEmpty(life.label)){
                    life.label = CommonUtils.formatTimeAgo(life.createTime);
                }
                publishTime.setText(life.label);
            }
            // Tapping anywhere on the header opens the group's buyer circle, but only when a
            // groupId is present.
            rootview.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(life != null && life.groupInfo != null && !TextUtils.isEmpty(life.groupInfo.groupId)){
                        ActivityBuyerCircle.start(activity, life.groupInfo.groupId);
                    }
                }
            }));
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        //If the position lies within the list view's own header views, the pinned header is hidden
        int headerCount = getHeaderCount();//number of list view header views
        // For example, with one header view, position 0 gives -1 and returns 1, while position 1
        // gives 0, the first item.
        int positionInAdapter = position - headerCount;
        if(positionInAdapter < 0){
            //hidden header
            return 1;
        }else{
            // With the identity mappings below, nextSectionPosition is position + 1 and never -1,
            // and the pre-decrement brings it back to position, so the branch returning 3 is
            // taken. For example, with one header view, position 5 gives 6, which becomes 5 and
            // matches.
            int nextSectionPosition = listPosition(rawPosition(position) + 1);
            if(nextSectionPosition == -1){
                return 2;
            }else{
                if(position == --nextSectionPosition){
                    //The header is being pushed up by the next section
                    return 3;
                }else{
                    //Normal display
                    return 2;
                }
            }
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        //listview 列表头布局也在position范围内
        int realPosition = rawPosition(position);
        // Rows start after the list's header views, so the item index is the position minus their
        // count; positions outside 0 to getCount() - 1 bind nothing.
        int headerCount = getHeaderCount();
        int positionInAdapter = realPosition - headerCount;
        if(positionInAdapter < getCount() && positionInAdapter >= 0){
            Life life = (Life)getItem(positionInAdapter);
            bindHeader(header, life);
        }
        // The header is redrawn even when no item was bound to it.
        header.invalidate();
    }

    @Override
    public void onHeaderClick(int position) {
        //listview 列表头布局也在position范围内
        int realPosition = rawPosition(position);
        int headerCount = getHeaderCount();
        int positionInAdapter = realPosition - headerCount;
        // Uses the same mapping as configurePinnedHeader; a click opens the buyer circle only for
        // items that have a groupId.
        if(positionInAdapter < getCount() && positionInAdapter >= 0){
            Life life = (Life)getItem(positionInAdapter);
            if(life != null && life.groupInfo != null && !TextUtils.isEmpty(life.groupInfo.groupId)){
                ActivityBuyerCircle.start(activity, life.groupInfo.groupId);
            }
        }
    }

    /**
     * Reading the count on every call keeps the mapping correct if header views are added or
     * removed after setListView.
     */
    private int getHeaderCount(){
        if(listView != null){
            return listView.getHeaderViewsCount();
        }
        return 0;
    }

    /**
     * Both conversions return their argument unchanged; getPinnedHeaderState and the pinned-header
     * callbacks go through them when converting between raw and list positions.
     */
    public int listPosition(int rawPosition){
        return rawPosition;
    }

    public int rawPosition(int listPosition){
        return listPosition;
    }
}
