/*
 * Shows one life-circle post with its comment list below it, and lets the user comment, reply,
 * delete, report and share. initViews reads the post id from the intent and calls onRefresh, which
 * loads the post detail. Comments are loaded, starting at page 1, only after a successful detail
 * response, so pull-to-refresh repeats the whole chain and load-more only asks for the next
 * comment page. The post is drawn in a list header view. The click handlers, the request callbacks
 * and the input box all share commentCount, pageIndex and the reply target fields. A new or
 * deleted comment changes the list on screen before its server request is sent.
 */
package com.valnorix.higirl.life;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.life.model.BannerAd;
import com.valnorix.higirl.life.model.BooleanResponse;
import com.valnorix.higirl.life.model.CommentListResponse;
import com.valnorix.higirl.life.model.CommentReportResponse;
import com.valnorix.higirl.life.model.FlagMessage;
import com.valnorix.higirl.life.model.Life;
import com.valnorix.higirl.life.model.LifeComment;
import com.valnorix.higirl.life.model.LifeDetailResponse;
import com.valnorix.higirl.life.views.BannerAdView;
import com.valnorix.higirl.life.views.EditTextPreIme;
import com.valnorix.higirl.life.views.LifeCommentListView;
import com.valnorix.higirl.life.views.ViewFavoritePeples;
import com.valnorix.higirl.ui.ApiResponse;
import com.valnorix.higirl.ui.group_detail.detailnew.ActivityBuyerCircle;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.utils.BitmapUtil;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.LoadMoreHelper;
import com.valnorix.higirl.utils.NetworkUtil;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;
import com.valnorix.higirl.widget.wheelview.DensityUtils;
import com.valnorix.util.GsonConfig;
import com.valnorix.util.Logger;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own click listener for the comment icon and the send button, and as the list's
 * refresh and load-more listener, which map to loadLifeDetail and loadComments(false).
 */
public class ActivityLifeDetail
        extends BaseActivity
        implements View.OnClickListener, RefreshListView.LoadListener, RefreshListView.RefreshListener {
    private LifeCommentListView commentListView;
    private CommentAdapter commentAdapter;
    private BannerAdView adBanner;
    private View authorCard;
    private View headerView;
    private ImageView deleteIcon;
    private ImageView shareIcon;
    private ImageView commentIcon;
    private ImageView locationIcon;
    private TextView contentText;
    private TextView nickNameText;
    private TextView locationText;
    private TextView sendTimeText;
    private TextView lifeCountText;
    private TextView titleText;
    private View dividerLine;
    private ImageView avatarImage;
    private EditTextPreIme commentInput;
    private Button sendButton;
    private View backButton;
    /**
     * Set only when the share image fetch in bindLifeDetail succeeds, so it can still be null when
     * a share target is tapped. It is recycled in onDestroy.
     */
    private Bitmap headerBitmap;
    private ShareView actionDialog;
    private ViewFavoritePeples favoritePeople;
    private TextView emptyText;
    private View emptyLayout;
    /**
     * Stays null until the first successful detail response. A later response with null data keeps
     * the previous value.
     */
    private Life lifeDetail;
    private String lifeId;
    /**
     * Labels of the report types, in the same order as replyTargetInfo.data.reportTypes, so a
     * picked index maps straight back to its type.
     */
    private List<String> replyTargetNames;
    /**
     * Report type data parsed from preferences. It is filled the first time it is needed and
     * reused after that.
     */
    private CommentReportResponse replyTargetInfo;
    /**
     * An empty value means a top-level comment. sendComment sends it as "0".
     */
    private String replyToAccountId = "";
    private String replyToName;
    /**
     * Holds the server total after a comment load, then moves by one for each local add or delete.
     * updateCommentCount resets any negative value to 0.
     */
    private int commentCount = 0;

    /**
     * Comes from the "is_comment" extra. It is used once, after the first successful comment
     * response, to focus the input and show the keyboard.
     */
    private boolean showKeyboardOnLoad = false;
    /**
     * A 1-based page number. It is 0 until the first comment load, and a failed load-more rolls it
     * back.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        // Builds the screen, inflates the post header, wires the list and the adapter, and sets no
        // data yet.
        setContentView(R.layout.shop_life_detail_view_new);

        titleText = (TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_head_title);
        backButton = findViewById(R.id.layout_header).findViewById(R.id.tv_head_left);
        titleText.setText("买手生活圈详情");
        commentListView = (LifeCommentListView) findViewById(R.id.life_detail_listView);
        commentInput = (EditTextPreIme) findViewById(R.id.comment_edittext);
        sendButton = (Button) findViewById(R.id.send_btn);
        emptyText = (TextView) findViewById(R.id.emptyText);
        emptyLayout = findViewById(R.id.empty_layout);
        // The empty layout stays visible until a detail response hides it through showEmptyView or
        // bindLifeDetail.
        emptyLayout.setVisibility(View.VISIBLE);

        headerView = View.inflate(getApplicationContext(), R.layout.shop_life_detail_head, null);
        adBanner = (BannerAdView) headerView.findViewById(R.id.image_layout);
        deleteIcon = (ImageView) headerView.findViewById(R.id.delete_img);
        shareIcon = (ImageView) headerView.findViewById(R.id.share_img);
        commentIcon = (ImageView) headerView.findViewById(R.id.comment_img);
        contentText = (TextView) headerView.findViewById(R.id.hi_content);
        nickNameText = (TextView) headerView.findViewById(R.id.nickName);
        locationText = (TextView) headerView.findViewById(R.id.location_name);
        sendTimeText = (TextView) headerView.findViewById(R.id.send_time);
        avatarImage = (ImageView) headerView.findViewById(R.id.avatar);
        authorCard = headerView.findViewById(R.id.root_view);
        locationIcon = (ImageView) headerView.findViewById(R.id.location_icon);
        lifeCountText = (TextView) headerView.findViewById(R.id.life_count);
        dividerLine = headerView.findViewById(R.id.line);
        favoritePeople = (ViewFavoritePeples) headerView.findViewById(R.id.favorite_peples);
        // The header takes list position 0, so the positions passed to the item listeners count
        // it.
        commentListView.addHeaderView(headerView);

        commentAdapter = new CommentAdapter(this);
        commentListView.setAdapter(commentAdapter);
        commentListView.setCanRefresh(true);
        // Load-more stays off until LoadMoreHelper turns it on from the first comment page's
        // total.
        commentListView.setCanLoadMore(false);
        commentListView.setOnRefreshListener(this);
        commentListView.setOnLoadListener(this);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // Both launch overloads write these two extras under the same keys.
        lifeId = intent.getStringExtra("life_id");
        showKeyboardOnLoad = intent.getBooleanExtra("is_comment", false);
        // A missing or empty id, or "0", closes the screen before any request is made.
        if ((lifeId == null) || (lifeId.equals("")) || (lifeId.equals("0"))) {
            finish();
        } else {
            // This loading dialog is dismissed in the loadLifeDetail callbacks.
            showDialog();
            onRefresh();
        }
    }

    @Override
    protected void setListeners() {
        commentIcon.setOnClickListener(this);
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped position in the list view before the reply input is opened.
                // The input's back handler resets it to -1.
                commentListView.setShowPosition(position);
                LifeComment commentItem = (LifeComment) parent.getAdapter().getItem(position);
                // A null item goes down the top-level comment path in handleCommentClick.
                handleCommentClick(commentItem);
            }
        });
        commentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final LifeComment commentItem = (LifeComment) parent.getAdapter().getItem(position);
                showCommentMenu(commentItem);
                // Returning true consumes the long press, so a normal click does not follow it.
                return true;
            }
        });
        commentInput.setPreImeEventListener(new EditTextPreIme.PreImeEventListener() {
            // Runs 100 ms later through a new Handler on the current looper. The reply target is
            // cleared only if nothing was typed, so a draft reply keeps its target.
            @Override
            public void onBack() {
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (TextUtils.isEmpty(commentInput.getText().toString())) {
                            fillReplyTarget(null);
                        }
                        commentListView.setShowPosition(-1);
                    }
                }.sendEmptyMessageDelayed(0, 100);
            }
        });
        sendButton.setOnClickListener(this);
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send action reuses the send button's click path. The keyboard is hidden
                // after any editor action, and returning false leaves the default IME handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                }
                DensityUtils.hideSoftInput(ActivityLifeDetail.this, commentInput);
                return false;
            }
        });
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The window is set to resize for the keyboard only once the input gains focus.
                if (hasFocus)
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the share view that ShareView.getShareView returns. A new one with these
                // listeners is built only when that call returns null.
                actionDialog = ShareView.getShareView(ActivityLifeDetail.this);

                if (null == actionDialog) {
                    actionDialog = new ShareView(ActivityLifeDetail.this, new ShareView.ShareClickListener() {

                        @Override
                        public void onWeChatClick() {

                            // The first two targets need the platform API and share info, and pass
                            // headerBitmap, which is null if the image fetch has not finished.
                            if ((null != HiGirl.getInstance().getWxApi()) && (lifeDetail != null) && (lifeDetail.shareInfo != null)) {
                                HiGirl.getInstance().getShareManager()
                                        .shareToWeChatTimeline(lifeDetail.shareInfo.title, lifeDetail.shareInfo.content, headerBitmap, lifeDetail.shareInfo.url);
                            }

                        }

                        @Override
                        public void onWeixinClick() {

                            if ((null != HiGirl.getInstance().getWxApi()) && (lifeDetail != null) && (lifeDetail.shareInfo != null)) {
                                HiGirl.getInstance().getShareManager()
                                        .shareToWeChatSession(lifeDetail.shareInfo.title, lifeDetail.shareInfo.content, headerBitmap, lifeDetail.shareInfo.url);
                            }

                        }

                        @Override
                        public void onQzoneClick() {
                            // These two targets pass the image URL instead of the bitmap, so they
                            // only need share info.
                            if ((lifeDetail == null) || (lifeDetail.shareInfo == null)) return;
                            HiGirl.getInstance().getShareManager()
                                    .shareToQzone(ActivityLifeDetail.this, lifeDetail.shareInfo.title, lifeDetail.shareInfo.content, lifeDetail.shareInfo.imageUrl, lifeDetail.shareInfo.url);
                        }

                        @Override
                        public void onQFriendClick() {
                            if ((lifeDetail == null) || (lifeDetail.shareInfo == null)) return;
                            HiGirl.getInstance().getShareManager()
                                    .shareToQQ(ActivityLifeDetail.this, lifeDetail.shareInfo.title, lifeDetail.shareInfo.content, lifeDetail.shareInfo.imageUrl, lifeDetail.shareInfo.url);
                        }

                        @Override
                        public void onGroupClick() {
                            GroupChatMessage message = new GroupChatMessage();
                            // Type 19 with lifeId set to this life's id is the group-chat
                            // message form used for sharing.
                            message.type = 19;
                            message.lifeId = lifeId;
                            GroupChatShare.shareToGroup(ActivityLifeDetail.this, message);
                        }
                    });
                }

                actionDialog.show();
            }
        });

        authorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the buyer circle only when the post carries a non-empty group id.
                if ((lifeDetail != null) && (lifeDetail.groupInfo != null) && (!TextUtils.isEmpty(lifeDetail.groupInfo.groupId))) {
                    ActivityBuyerCircle.start(ActivityLifeDetail.this, lifeDetail.groupInfo.groupId);
                }
            }
        });

        // Banner taps do nothing here. Each BannerAd built in bindLifeDetail also has an empty
        // onAdClick.
        adBanner.setOnItemClickListener(new BannerAdView.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {

            }
        });
    }

    /**
     * Fills the header from a loaded post. A null post leaves the empty layout showing and
     * attaches no delete handler.
     */
    private void bindLifeDetail(final Life life) {
        if (life != null) {
            emptyLayout.setVisibility(View.GONE);
            // The delete handler is attached again on every bind and captures this post, so a
            // refresh replaces it. The post is deleted only after the user confirms.
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConfirmDialog(ActivityLifeDetail.this).showConfirm("", "你确定要删除该条生活圈吗？", true, new ConfirmDialog.ButtonClickListener() {
                        @Override
                        public void onClick(boolean isOk) {
                            if (isOk) {
                                deleteLife(life.lifeId);
                            }
                        }
                    }).show();
                }
            });
            contentText.setText(life.text == null ? "" : life.text);
            // Each image becomes a BannerAd that shows its middle-size URL. The list is always set
            // on the banner, even when it is empty, and the 1f ratio is applied first.
            List<BannerAd> data = new ArrayList<>();
            if (life.images.size() > 0) {
                for (int i = 0; i < life.images.size(); i++) {
                    final ImageInfoModel model = life.images.get(i);

                    data.add(new BannerAd() {
                        @Override
                        public String getImageUrl() {
                            return model.image_middle;
                        }

                        @Override
                        public void onAdClick() {

                        }
                    });
                }
            }
            adBanner.setPaperRatio(1f);
            adBanner.setAdList(data);
            bindHeader(life);
            // Downloads the share image in the background so it can be passed to the bitmap-based
            // share targets.
            if ((life.shareInfo != null) && !TextUtils.isEmpty(life.shareInfo.imageUrl)) {
                ImageWrapper.with(HiGirl.getInstance()).load(life.shareInfo.imageUrl).fetch(new ImageWrapper.CallBack() {
                    @Override
                    public void onSuccess(Bitmap data) {
                        headerBitmap = data;
                    }
                });
            }
        }
    }

    /**
     * Asks the server to delete the whole post by id, with the loading dialog up until the request
     * returns.
     */
    private void deleteLife(String lifeId) {
        showDialog();
        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("life_id", lifeId));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.deleteLifePath, new ApiCallback<ApiResponse>() {

            @Override
            public void onException(ApiException e) {
                dismissDialog();
            }

            @Override
            public void onComplete(ApiResponse data) {
                handleDeleteResponse(data);
            }

            public void handleDeleteResponse(ApiResponse response) {
                dismissDialog();
                if (response != null) {
                    // On code 0 an EventBus FlagMessage(false, id) is posted so other screens
                    // listening for it can react to the removal, and then this screen closes. Any
                    // other code shows the server message.
                    if (response.code == 0) {
                        AppToast.showShortToast("删除成功");
                        EventBus.getDefault().post(new FlagMessage(false, lifeDetail.lifeId));
                        finish();
                    } else {
                        AppToast.showShortToast(response.message);
                    }
                }
            }
        });
    }

    /**
     * Fills the author card from groupInfo. Nothing is bound without it, and empty name, avatar or
     * time fields leave the previous content.
     */
    private void bindHeader(Life lifeData) {
        if ((lifeData != null) && (lifeData.groupInfo != null)) {

            String url = lifeData.groupInfo.groupHeader;
            if (!TextUtils.isEmpty(url)) {
                ImageWrapper.with(HiGirl.getInstance()).load(url).into(avatarImage);
            }

            if (!TextUtils.isEmpty(lifeData.groupInfo.groupName)) {
                nickNameText.setText(lifeData.groupInfo.groupName);
            }

            if (!TextUtils.isEmpty(lifeData.position)) {
                locationText.setText(lifeData.position + "");
                locationIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout when there is no position text.
                locationIcon.setVisibility(View.INVISIBLE);
            }
            if (lifeData.createTime != 0) {
                sendTimeText.setText(CommonUtils.formatTimeAgo(lifeData.createTime));
            }

            //心仪的人
            favoritePeople.setData(lifeData.favorite, ActivityLifeDetail.this, lifeData.lifeId);
        }
    }

    /**
     * Requests the post by id. This is the first step of every refresh.
     */
    private void loadLifeDetail() {
        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("ids", lifeId));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.lifeDetailPath, new ApiCallback<LifeDetailResponse>() {
            @Override
            public void onException(ApiException e) {
                dismissDialog();
                // A failure ends the refresh and shows a retry message in the empty view. Comments
                // are not requested.
                commentListView.onRefreshComplete();
                showEmptyView(true, "数据获取失败,请重试!");
            }

            @Override
            public void onComplete(LifeDetailResponse data) {
                handleLifeDetail(data);
            }

            public void handleLifeDetail(LifeDetailResponse response) {
                dismissDialog();
                if (response != null) {
                    if (response.code == 0) {
                        if (response.data != null) {
                            lifeDetail = response.data;
                        }
                        showEmptyView(false, "");
                        bindLifeDetail(lifeDetail);
                        // On success, loadComments(true) ends the pull-to-refresh from its own
                        // callback, so no onRefreshComplete call is made here.
                        loadComments(true);
                    } else if (!TextUtils.isEmpty(response.message)) {
                        commentListView.onRefreshComplete();
                        showEmptyView(true, response.message);
                    } else {
                        commentListView.onRefreshComplete();
                        showEmptyView(true, "");
                    }
                }
            }
        });
    }


    /**
     * Loads one page of 30 comments. A refresh restarts at page 1 and replaces the list, and
     * load-more appends the next page.
     */
    private void loadComments(final boolean refresh) {

        if (refresh) {
            pageIndex = 1;
        } else {
            // For example, after page 1 a load-more requests p=2. If it fails, the decrement below
            // puts pageIndex back to 1, so the next attempt asks for page 2 again.
            pageIndex++;
        }

        List<NameValuePair> params = new ArrayList();
        params.add(new BasicNameValuePair("relation_id", lifeId));
        params.add(new BasicNameValuePair("size", "30"));
        params.add(new BasicNameValuePair("p", "" + pageIndex));

        RequestHelper.getWithLogin(this, params, ApiEndpoints.lifeDetailCommentListPath, new ApiCallback<CommentListResponse>() {
            @Override
            public void onException(ApiException e) {
                e.printStackTrace();
                if (!refresh) {
                    pageIndex--;
                    commentListView.onLoadComplete();
                } else {
                    commentListView.onRefreshComplete();
                }
            }

            @Override
            public void onComplete(CommentListResponse data) {
                handleComments(data);
            }

            public void handleComments(CommentListResponse response) {
                if (response != null) {
                    if (response.code == 0) {
                        if (refresh) {
                            // On a refresh the list is replaced as it is, even with null. getCount
                            // then returns 0.
                            commentAdapter.setComments(response.data == null ? null : response.data.comments);
                        } else {
                            commentAdapter.appendComments(response.data == null ? null : response.data.comments);
                        }
                        // The count takes the server total only when the returned page has
                        // comments; otherwise it is set to 0.
                        if ((response.data != null) && (response.data.comments != null) && (response.data.comments.size() != 0)) {
                            commentCount = response.data.total;

                        } else {
                            commentCount = 0;
                        }
                        updateCommentCount();
                        commentAdapter.notifyDataSetChanged();
                    }
                    if (response.data != null) {
                        // Gives the total, the page size and the current page to LoadMoreHelper,
                        // which sets the list's load-more state. It is called only when the
                        // response has data.
                        LoadMoreHelper.updateCanLoadMore(response.data.total, 30, pageIndex, commentListView);
                    }
                }

                // The indicator that matches the request type is always ended, whatever the
                // response code.
                if (refresh) {
                    commentListView.onRefreshComplete();
                } else {
                    commentListView.onLoadComplete();
                }

                // Runs at most once, after the first completed comment response, because the flag
                // is cleared right after.
                if (showKeyboardOnLoad) {
                    commentInput.requestFocus();
                    DensityUtils.showSoftInput(ActivityLifeDetail.this, commentInput);
                    showKeyboardOnLoad = false;
                }
            }
        });
    }

    /**
     * Sends the comment's id to the delete-comment endpoint. handleCommentClick calls it after the
     * comment has already been removed from the list and the count.
     */
    private void likeComment(LifeComment model) {
        if (model != null) {
            List<NameValuePair> params = new ArrayList();

            params.add(new BasicNameValuePair("comment_id", "" + model.commentId));
            RequestHelper.getWithLogin(this, params, ApiEndpoints.deleteLifeCommentPath, new ApiCallback<String>() {
                @Override
                public void onException(ApiException e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete(String data) {
                    handleLikeResult(data);
                }

                public void handleLikeResult(String data) {
                }
            });
        }
    }

    /**
     * Reports a comment with the type code picked in showReplyTargets. A null comment is only
     * logged.
     */
    private void reportComment(LifeComment model, String reason) {
        if (model == null) {
            Logger.logInfoTagged("YTL", "reportComment mCommentModel is null");
            return;
        }
        List<NameValuePair> params = new ArrayList();

        params.add(new BasicNameValuePair("comment_id", "" + model.commentId));
        params.add(new BasicNameValuePair("type", reason));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.reportLifeCommentPath, new ApiCallback<String>() {
            @Override
            public void onException(ApiException e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete(String data) {
                handleReportResult(data);
            }

            public void handleReportResult(String response) {
                // The success toast is shown on any completed call, without looking at the
                // response body.
                AppToast.showShortToast("举报成功");
            }
        });
    }

    /**
     * Posts the typed comment. The list already shows it, because buildCommentFromInput added it,
     * so nothing on screen changes from this response.
     */
    private void sendComment(final LifeComment model) {

        if (model == null) {
            Logger.logInfoTagged("YTL", "sendComment mCommentModel is null");
            return;
        }
        if (TextUtils.isEmpty(lifeId)) {
            Logger.logInfoTagged("YTL", "sendComment life_id is null");
            return;
        }

        List<NameValuePair> params = new ArrayList();
        // A top-level comment has no reply target and is sent with to_account_id "0".
        if (!TextUtils.isEmpty(replyToAccountId)) {
            params.add(new BasicNameValuePair("to_account_id", replyToAccountId));
        } else {
            params.add(new BasicNameValuePair("to_account_id", "0"));
        }
        params.add(new BasicNameValuePair("content", model.content));
        params.add(new BasicNameValuePair("relation_id", lifeId));
        // Reads lifeDetail, which the send_btn branch of onClick checks for null before calling
        // here.
        params.add(new BasicNameValuePair("shop_id", lifeDetail.shopId));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.addLifeCommentPath, new ApiCallback<BooleanResponse>() {
            @Override
            public void onException(ApiException e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete(BooleanResponse data) {
                handleBooleanResponse(data);
            }

            public void handleBooleanResponse(BooleanResponse response) {
                if ((response != null) && (response.code == 0)) {
                    if (response.data) {}
                }
            }
        });
    }


    /**
     * The empty text and the empty layout are toggled together. Passing "" shows the layout with a
     * blank message.
     */
    private void showEmptyView(boolean show, String text) {
        if (show) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(text);
        } else {
            emptyLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the detail screen. Passing true for isComment makes it show the keyboard after the
     * first comments load.
     */
    static public void launch(Context context, String lifeId, boolean isComment) {
        Intent intent = new Intent(context, ActivityLifeDetail.class);
        intent.putExtra("life_id", lifeId);
        intent.putExtra("is_comment", isComment);
        context.startActivity(intent);
    }

    static public void launch(Context context, String lifeId) {
        launch(context, lifeId, false);
    }

    @Override
    public void onRefresh() {
        loadLifeDetail();
    }

    @Override
    public void onLoadMore() {
        loadComments(false);
    }

    @Override
    protected void onDestroy() {
        // The share bitmap is recycled only if it was fetched and has not been recycled yet, then
        // the field is cleared.
        if ((headerBitmap != null) && (!headerBitmap.isRecycled())) {
            headerBitmap.recycle();
            headerBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_img:
                // The comment icon opens a top-level comment, so no reply target is set.
                commentListView.setShowPosition(0);
                handleCommentClick(null);
                break;
            case R.id.send_btn:
                // Does nothing when the post has not loaded or the input is empty.
                if ((lifeDetail != null) && !TextUtils.isEmpty(commentInput.getText().toString())) {
                    LifeComment model = buildCommentFromInput();
                    sendComment(model);
                    // This order is needed: buildCommentFromInput and sendComment read the input
                    // text, replyToName and replyToAccountId, and fillReplyTarget(null) clears all
                    // three. Clearing first would send every reply as a top-level comment.
                    fillReplyTarget(null);
                    DensityUtils.hideSoftInput(this, commentInput);
                }
                break;
        }
    }

    /**
     * Holds one comment row's views. It is stored in the row's tag so recycled rows skip the
     * findViewById calls.
     */
    class CommentViewHolder {
        private ImageView avatarImage;
        private TextView userNameText;
        private TextView sendTimeText;
        private TextView contentText;
        private TextView replyText;
        private View vipIcon;
    }

    /**
     * Adapter over the comments shown below the header. The list may be null, which counts as zero
     * rows.
     */
    public class CommentAdapter
            extends BaseAdapter {
        private LayoutInflater inflater;

        public List<LifeComment> comments;

        @Override
        public Object getItem(int position) {
            return getComment(position);
        }

        private Context context;

        public CommentAdapter(Context mContext) {
            this.context = mContext;
            inflater = LayoutInflater.from(context);

        }

        /**
         * Inserts at index 0, so a comment added locally shows as the first row, above the loaded
         * pages.
         */
        public void addComment(LifeComment comment) {
            if (this.comments == null) {
                this.comments = new ArrayList<LifeComment>();
            }
            this.comments.add(0, comment);
        }

        public void removeComment(LifeComment comment) {
            if (this.comments != null) {
                // Removes the first element that List.remove(Object) finds equal to the given
                // comment.
                this.comments.remove(comment);
            }
        }

        public void setComments(List<LifeComment> data) {
            // Replaces the list reference as it is. A null argument empties the adapter.
            this.comments = data;
        }

        /**
         * A null page is ignored. The list is created on the first append if it is still null.
         */
        public void appendComments(List<LifeComment> data) {
            if (data != null) {
                if (this.comments == null) {
                    this.comments = new ArrayList<LifeComment>();
                }
                this.comments.addAll(data);
            }
        }


        @Override
        public int getCount() {
            return this.comments == null ? 0 : this.comments.size();
        }

        public LifeComment getComment(int pos) {
            return this.comments == null ? null : this.comments.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no view to recycle. Otherwise it reuses the holder
            // saved in the view's tag.
            CommentViewHolder commentViewHolder;
            if (convertView == null) {
                commentViewHolder = new CommentViewHolder();
                convertView = inflater.inflate(R.layout.life_comment_item, null);
                commentViewHolder.avatarImage = ((ImageView) convertView.findViewById(R.id.avatar));
                commentViewHolder.userNameText = ((TextView) convertView.findViewById(R.id.user_name));
                commentViewHolder.sendTimeText = ((TextView) convertView.findViewById(R.id.send_time));
                commentViewHolder.contentText = ((TextView) convertView.findViewById(R.id.comment_content));
                commentViewHolder.replyText = (TextView) convertView.findViewById(R.id.comment_click);
                commentViewHolder.vipIcon = convertView.findViewById(R.id.vip_icon);
                convertView.setTag(commentViewHolder);
            } else {
                commentViewHolder = (CommentViewHolder) convertView.getTag();
            }
            LifeComment model = comments.get(position);
            String to = "";
            String locationName = "";

            if (model != null) {
                ImageWrapper.with(HiGirl.getInstance())
                        .load(model.accountAvatar)
                        .transform(BitmapUtil.createRoundTransformation())
                        .placeholder(ImageWrapper.getTransparentDrawable())
                        .into(commentViewHolder.avatarImage);
            }
            commentViewHolder.userNameText.setText(model.accountNickName);
            // A reply is a comment whose toAccountId is neither empty nor "0". For example, with
            // target nickname N and content "hi", contentText gets the reply prefix, then N in
            // black font, then "hi". replyText gets the same prefix as plain text.
            if ((!TextUtils.isEmpty(model.toAccountId)) && (!"0".equals(model.toAccountId))) {
                to = "回复 <font color='#000000'>" + model.toAccountNickName + "</font> ";
                locationName = "回复 " + model.toAccountNickName + " ";
            }

            commentViewHolder.replyText.setText(locationName);
            String contentSpane = to + model.content;
            // The reply prefix and the content are joined and parsed together as HTML, so the font
            // tag gives the target nickname its colour.
            commentViewHolder.contentText.setText(Html.fromHtml(contentSpane));
            commentViewHolder.sendTimeText.setText(CommonUtils.formatTimeAgo(model.createTime));
            // The VIP icon shows for any level above 0 and is hidden again on recycled rows.
            if (model.accountVipLevel > 0) {
                commentViewHolder.vipIcon.setVisibility(View.VISIBLE);
            } else {
                commentViewHolder.vipIcon.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


    /**
     * The hint names the reply target when there is one and otherwise shows the plain comment
     * prompt. fillReplyTarget calls this after changing the target.
     */
    private void updateReplyHint() {
        if (!TextUtils.isEmpty(replyToName)) {
            commentInput.setHint("回复 " + replyToName + ":");
        } else {
            commentInput.setHint("评论点什么");
        }
    }

    private void showCommentMenu(final LifeComment commentModel) {
        // header rows carry no comment
        if ((commentModel != null) && NetworkUtil.isNetworkAvailable(this)) {
            String currentUser = commentModel.accountId;
            String loginUser = HiGirl.getInstance().getUserInfo().account_id;

            // The report menu is offered for comments that are not the logged-in user's, and for
            // comments with no account id.
            if ((commentModel.accountId == null) || (!currentUser.equals(loginUser))) {
                final BottomActionDialog dialog = new BottomActionDialog(this);


                dialog.setActionText("举报");

                dialog.setOnActionListener(new BottomActionDialog.OnActionClickListener() {

                    @Override
                    public void onActionClick(View view) {
                        showReplyTargets(commentModel);
                    }
                });
                dialog.show();
            }
        }
    }

    /**
     * Shows the report type picker for a comment. Despite the names, the fields used here hold
     * report types.
     */
    private void showReplyTargets(final LifeComment commentModel) {
        // Parses the cached JSON under "key_base_info" when no labels are cached yet, and tries
        // again on later calls while the label list is still empty.
        if (((replyTargetInfo == null) || (replyTargetNames == null) || (replyTargetNames.size() == 0))) {
            String mBaseJson = AppPrefs.getString2("key_base_info", "");
            replyTargetInfo = GsonConfig.getGson().fromJson(mBaseJson, CommentReportResponse.class);
            replyTargetNames = new ArrayList<String>();
            if ((replyTargetInfo != null) && (replyTargetInfo.data != null) && (replyTargetInfo.data.reportTypes != null)) {
                for (CommentReportResponse.ReportData.ReportType item : replyTargetInfo.data.reportTypes) {
                    replyTargetNames.add(item.text);
                }
            }
        }
        // With no report types available, no dialog is shown.
        if ((replyTargetInfo != null) && (replyTargetNames != null) && (replyTargetNames.size() != 0)) {
            ReportSelectDialog dialog = new ReportSelectDialog(this, replyTargetNames);

            dialog.setOnSelectListener(new ReportSelectDialog.OnReportSelectListener() {

                @Override
                public void onReportSelected(int pos) {
                    // The picked index points into reportTypes, which works because the labels
                    // were added in that same order.
                    CommentReportResponse.ReportData.ReportType item = replyTargetInfo.data.reportTypes.get(pos);
                    reportComment(commentModel, item.reportType);
                }
            });
            dialog.show();
        }
    }

    /**
     * Handles a tap on a comment row, or on the comment icon when the comment is null. Without a
     * network connection it only shows a toast.
     */
    private void handleCommentClick(final LifeComment commentModel) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            AppToast.showShortToast("网络异常，请检查网络设置");
            return;
        }

        // A null comment means a top-level comment: the reply target is cleared, then the input is
        // focused and the keyboard shown.
        if (commentModel == null) {
            fillReplyTarget(commentModel);
            commentInput.requestFocus();
            DensityUtils.showSoftInput(this, commentInput);
            return;
        }

        String currentUser = commentModel.accountId;
        String loginUser = HiGirl.getInstance().getUserInfo().account_id;

        // Tapping your own comment offers to delete it. Tapping someone else's comment makes them
        // the reply target.
        if ((commentModel.accountId != null) && (currentUser.equals(loginUser))) {
            final BottomActionDialog dialog = new BottomActionDialog(this);


            dialog.setActionText("删除我的评论");

            dialog.setOnActionListener(new BottomActionDialog.OnActionClickListener() {

                @Override
                public void onActionClick(View view) {
                    // The row and the count are updated before the server request, and the list is
                    // redrawn after the request is sent.
                    commentAdapter.removeComment(commentModel);
                    commentCount = (commentCount - 1);
                    updateCommentCount();
                    likeComment(commentModel);
                    commentAdapter.notifyDataSetChanged();
                }
            });
            dialog.show();
        } else {
            fillReplyTarget(commentModel);
            commentInput.requestFocus();
            DensityUtils.showSoftInput(this, commentInput);
        }
    }

    /**
     * Builds the new comment from the input and the current reply target, and adds it to the list
     * at once. Id 0 marks a comment that exists only on this device.
     */
    private LifeComment buildCommentFromInput() {
        LifeComment commentModel = new LifeComment();
        commentModel.commentId = 0;
        commentModel.relationId = lifeId;
        if (!TextUtils.isEmpty(commentInput.getText().toString())) {
            commentModel.content = commentInput.getText().toString();
        }

        if (HiGirl.getInstance().getUserInfo() != null) {
            commentModel.accountId = HiGirl.getInstance().getUserInfo().account_id;
            commentModel.accountNickName = HiGirl.getInstance().getUserInfo().nickname;
            commentModel.accountAvatar = HiGirl.getInstance().getUserInfo().avatar;
        }

        commentModel.toAccountId = replyToAccountId;
        // Stores whole seconds, for example 5,432 ms becomes 5 s, the same unit that formatTimeAgo
        // gets from server comments.
        commentModel.createTime = (System.currentTimeMillis() / 1000L);
        commentModel.toAccountNickName = replyToName;
        commentModel.toAccountAvatar = "";
        commentAdapter.addComment(commentModel);
        commentCount = (commentCount + 1);
        updateCommentCount();
        commentAdapter.notifyDataSetChanged();
        return commentModel;
    }

    /**
     * Shows the count label and the divider only when the count is positive. For example, deleting
     * the last comment takes the count from 1 to 0 and hides both.
     */
    private void updateCommentCount() {
        if (commentCount > 0) {
            lifeCountText.setText("所有" + commentCount + "条评论");
            lifeCountText.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            commentCount = 0;
            lifeCountText.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a down touch outside the send button and the focused input, while the list reports
        // the keyboard as showing, the keyboard is hidden and the touch is consumed. All other
        // down touches go through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if ((isTouchOnInput(v, ev)) && (commentListView.keyboardShowing)) {
                commentListView.keyboardShowing = false;
                DensityUtils.hideSoftInput(this, commentInput);
                return true;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } else if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Despite its name, it returns true when the touch is outside the send button and, if the
     * focused view is an EditText, also outside that view. A tap on the send button or on the
     * focused input gives false, so the keyboard stays up.
     */
    public boolean isTouchOnInput(View focused, MotionEvent ev) {
        boolean isT = false;
        if (sendButton != null) {
            isT = isTouchOutside(sendButton, ev);
        }
        if ((!isT) || (focused == null)) {
            return isT;
        }

        if ((focused instanceof EditText)) {
            return isTouchOutside(focused, ev);
        }
        return isT;
    }

    /**
     * The bounds are strict. For a view at left 100 with width 50, x = 120 is inside, while x =
     * 100 or x = 150 counts as outside.
     */
    private boolean isTouchOutside(View v, MotionEvent ev) {
        int[] location = {0, 0};
        v.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        if ((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < bottom)) {
            return false;
        }
        return true;
    }

    /**
     * Sets the reply target from a comment's author, or clears it when the comment is null. Either
     * way the input text is cleared and the hint refreshed.
     */
    private void fillReplyTarget(LifeComment commentModel) {
        if (commentModel != null) {
            replyToAccountId = commentModel.accountId;
            replyToName = commentModel.accountNickName;
        } else {
            replyToAccountId = "";
            replyToName = "";
        }
        commentInput.setText("");
        updateReplyHint();
    }
}
