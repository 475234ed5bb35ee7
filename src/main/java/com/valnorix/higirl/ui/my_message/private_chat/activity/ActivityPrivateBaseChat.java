/*
 * Runs a one-to-one chat screen. It works out the partner's two account ids, loads paged history
 * into a pull-to-refresh list, and sends text, photo, goods-card and coupon messages. Control
 * starts in onCreate, which chains ensureMlsAccountId, loadPartnerByFriendId and
 * onPartnerResolved; the last of these fills friendProfile, fetches the partner's chat info and
 * requests the first history page. Message state follows one pattern: callers rebuild allMessages,
 * and refreshMessageList copies it into messageList, the list the adapter renders. Network results
 * arrive through ApiCallback objects and reach the list through messageHandler or runOnUiThread,
 * while IM pushes arrive through the IMListener methods and are deduplicated by msgId.
 */
package com.valnorix.higirl.ui.my_message.private_chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.BitmapUtil;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.EncounterDbConstants;
import com.valnorix.higirl.background.chat.ImEventHandler;
import com.valnorix.higirl.background.chat.MessageConverter;
import com.valnorix.higirl.background.chat.PrivateChatMessageContract;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.chat.Profile;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.ImManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.activity.QuickReplyManageActivity;
import com.valnorix.higirl.im.adapter.QuickReplyAdapter;
import com.valnorix.higirl.im.client.ImClient;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.listener.IMListener;
import com.valnorix.higirl.im.model.ChatHistoryResponse;
import com.valnorix.higirl.im.model.ChatMessageListResponse;
import com.valnorix.higirl.im.model.ChatSyncResponse;
import com.valnorix.higirl.im.model.CouponResponse;
import com.valnorix.higirl.im.model.GoodsListResponse;
import com.valnorix.higirl.im.model.ImageListResponse;
import com.valnorix.higirl.im.model.KickerResponse;
import com.valnorix.higirl.im.model.MessageListResponse;
import com.valnorix.higirl.im.model.MessagePageResponse;
import com.valnorix.higirl.im.model.OrderResponse;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.im.quickreply.LocalMessageStore;
import com.valnorix.higirl.im.quickreply.NotificationHelper;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.im.util.VipLevelConverter;
import com.valnorix.higirl.life.ReportSelectDialog;
import com.valnorix.higirl.ui.buy_record.ActivityUserBuyRecord;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.model.MessageInfo;
import com.valnorix.higirl.ui.my_message.chat_coupon.ActivityChooseCoupon;
import com.valnorix.higirl.ui.my_message.chat_coupon.CouponInfoResponse;
import com.valnorix.higirl.ui.my_message.chat_coupon.CouponListResponse;
import com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list.GoodItem;
import com.valnorix.higirl.ui.my_message.group_chat.simple_goods.ImageInfoResponse;
import com.valnorix.higirl.ui.my_message.group_chat.simple_goods.ViewBuySimpleGoodsDialog;
import com.valnorix.higirl.ui.my_message.message_center.EncounterManager;
import com.valnorix.higirl.ui.my_message.private_chat.ActivityShopGoodList;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessageAdapter;
import com.valnorix.higirl.ui.my_message.private_chat.ChatResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.BitmapCache;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.FileUtils;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.utils.NetworkUtil;
import com.valnorix.higirl.widget.autolistview.XListViewForChat;
import com.valnorix.higirl.widget.photoview.PhotoView;
import com.valnorix.higirl.widget.photoview.PhotoViewAttacher;
import com.valnorix.higirl.widget.views.ActionSheetDialog;
import com.squareup.picasso.ImageWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Chat Page
 * Message display
 * send message...
 */
public abstract class ActivityPrivateBaseChat extends BaseActivity
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, IMListener,
        XListViewForChat.XListViewListener, PhotoViewAttacher.OnPhotoTapListener {

    /**
     * Labels for the long-press message menu. showMessageMenu compares the tapped label with the
     * literal strings "复制" and "举报", so these entries must stay identical to those literals.
     */
    static final String[] reportOption = new String[]{"举报"};
    static final String[] copyOption = new String[]{"复制"};
    static final String[] copyAndReportOptions = new String[]{"复制", "举报"};

    /**
     * Reasons listed by ReportSelectDialog. The selected index plus one is sent to
     * ImApi.reportMessage, so choosing the first entry reports "1" and the third reports "3".
     */
    static final String[] reportReasons = new String[]{
            "色情，暴力违法内容",
            "广告，垃圾无用内容",
            "攻击不友善内容"};

    private RecyclerView recyclerView;  // 快捷回复列表
    private QuickReplyAdapter contactAdapter;   // 适配器

    protected XListViewForChat chatListView;
    protected ChatMessageAdapter chatListAdapter;
    /**
     * Read once in onCreate. saveEncounter passes this captured account to EncounterDbConstants,
     * while uploadMessageImage, fillSenderInfo and recordEncounter read the account again from
     * HiGirl.
     */
    protected Account accountInfo;
    /**
     * Stays null until loadPartnerProfile's response parses. sendTextMessage ignores the send tap,
     * with no toast, while this or its data is null.
     */
    protected ChatResponse partnerInfo;
    /**
     * Partner id from the launching intent. enterStyle decides whether it is an mls user id or a
     * HIGO account id; applyPartnerInfo shows which field each one fills.
     */
    protected String friendId;

    /**
     * Intent extra key for the partner id, read by both onCreate and onNewIntent.
     */
    public static String friendIdKey = "friend_id";

    private View windowView;
    private View richContainer;
    private View quickReplyContainer;   // 快捷回复容器

    /**
     * Holds the most recent image-upload response. It is assigned and read only inside
     * uploadMessageImage's callback.
     */
    private ImageInfoResponse goodsResult;

    protected ImageView backButton;
    protected TextView titleView;
    private View inputContainer;
    private EditText inputEdit;
    private View moreRichButton;
    private GridView richGridView;
    private TextView sendButton;
    private PhotoView photoView;
    /**
     * Created lazily by showGoodsDialog and attached to the rootView frame. onBackPressed and
     * onTouch both test its visibility before acting.
     */
    private ViewBuySimpleGoodsDialog goodsDialog;

    private ImageView quickReplyButton;     // 弹出快捷回复按钮
    private boolean quickReplyShown = false;    // 快捷回复是否弹出


    /**
     * Paging cursor for history requests. "0" asks for the newest page, and each history response
     * replaces it with data.nextId.
     */
    private String lastMessageId = "0";
    /**
     * Copied from a history response's isLast. A value of 1 makes loadHistory return early and
     * makes loadMoreMessages show the no-more toast instead of requesting.
     */
    private int chatStatus = 0;

    /**
     * Open state of the attachment grid. The two toggle methods and the input's focus listener
     * keep it and quickReplyShown from both being true.
     */
    private boolean richPanelShown = false;

    /**
     * Partner profile, filled in stages. applyPartnerInfo sets ids, name, avatar and VIP level;
     * loadPartnerProfile later overwrites name and avatar from the chat-info endpoint. The same
     * instance is passed to ChatMessageAdapter, so changes here show up on the next adapter
     * notify.
     */
    protected Profile friendProfile = new Profile();
    /**
     * Shared path slot. Camera results and processAndSendPhoto set it, and buildPhotoMessage reads
     * it, so it must be assigned immediately before buildPhotoMessage runs.
     */
    private String photoPath = "";

    /**
     * Grows the photo preview from zero to full size around its centre. initViews sets the
     * duration.
     */
    private ScaleAnimation showAnimation = new ScaleAnimation(0, 1, 0, 1,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f);

    /**
     * Shrinks the preview back to zero. Its end listener, set in initViews, hides photoView, so
     * the view disappears only once the shrink has finished.
     */
    private ScaleAnimation hideAnimation = new ScaleAnimation(1, 0, 1, 0,
            ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
            0.5f);

    protected String partnerId = "";
    protected String partnerType = "";

    /**
     * Updated by the scroll listener whenever the list comes to rest. While it is true, addMessage
     * does not auto-scroll, so a user reading older messages keeps their place.
     */
    private boolean userScrolledUp = false;

    /**
     * Values "enter_with_mls_user_id" and "enter_with_mls_user_id_sptire" mean friendId is an mls
     * id. Any other value means friendId is a HIGO account id.
     */
    private String enterStyle = "";
    private boolean fromPush = false;   // 是否由push跳转

    /**
     * 所有的消息
     */
    public List<ChatMessage> messageList = new ArrayList<ChatMessage>();

    /**
     * add to this list
     */
    public List<ChatMessage> allMessages = new ArrayList<ChatMessage>();

    /**
     * 待发送的消息
     */
    public List<ChatMessage> pendingMessages = new ArrayList<ChatMessage>();
    /**
     * Keeps loadHistory from starting overlapping requests. It is set before a request and cleared
     * in both callback paths; loadMoreMessages also clears it when its own request ends.
     */
    public boolean loadingHistory = false;
    private boolean sendingFlag = false;
    /**
     * 是否以加载聊天历史
     */
    private boolean historyLoaded = false;

    /**
     * Shared IM manager. The activity registers as its listener in onCreate and unregisters in
     * onDestroy, and setActiveChatId tells it which private chat is open.
     */
    private ImManager chatManager = ImManager.getInstance();

    /**
     * Used only to post and cancel scrollToBottomTask.
     */
    private Handler uiHandler = new Handler();
    /**
     * Selects the last row the list's adapter reports. Both null checks make a late-posted run do
     * nothing once the list or its adapter is gone.
     */
    private Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (chatListView != null) {
                if (chatListView.getAdapter() != null) {
                    chatListView.setSelection(chatListView
                            .getAdapter().getCount() - 1);
                }
            }
        }
    };

    /**
     * Message codes for messageHandler; each branch of handleMessage tests one of them against
     * msg.what.
     */
    private int MSG_REFRESH_HISTORY = 1000;
    private int MSG_RESERVED = 1002;
    private int MSG_SORT_MESSAGES = 1003;
    private int MSG_SHOW_ERROR = 1004;
    private int MSG_NO_MORE = 1005;
    private int MSG_NOTIFY_CHANGED = 1006;

    /**
     * Handler created with the activity. History callbacks prepare allMessages and then post a
     * message here, so messageList is copied and the list repositioned inside handleMessage rather
     * than in the callback.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Runs after older messages have been prepended and keeps the view anchored. arg1 is
            // the number of new rows, so the row that was first before the load now sits at
            // headerCount + arg1. Example: with one header and 20 older messages, the old top row
            // moves to position 21 and is put back at its previous pixel offset.
            if (msg.what == MSG_REFRESH_HISTORY) {
                if (chatListView != null) {
                    chatListView.stopRefresh();
                    int currentIndex = chatListView.getFirstVisiblePosition();
                    int pos = chatListView.getHeaderViewsCount() + msg.arg1;
                    int top = 0;
                    // When position 0, the header, is the first visible row, the first real row is
                    // child 1, so that child's top offset is kept instead of the header's.
                    if (currentIndex == 0 && chatListView.getChildCount() > 1) {
                        top = chatListView.getChildAt(1).getTop();
                    } else if (chatListView.getChildCount() > 0) {
                        top = chatListView.getChildAt(0).getTop();
                    }
                    // The data must be refreshed before setSelectionFromTop; otherwise the anchor
                    // position would index the old, shorter list.
                    refreshMessageList();
                    chatListView.setSelectionFromTop(pos, top);
                }
            }

            // Runs after a first-page merge. It sorts allMessages by createTime ascending so the
            // newest message ends up last, then displays the list, records the recent contact,
            // flushes queued messages and scrolls to the end.
            if (msg.what == MSG_SORT_MESSAGES) {
                Collections.sort(allMessages, new Comparator<ChatMessage>() {
                    public int compare(ChatMessage item1, ChatMessage item2) {
                        return item1.createTime > item2.createTime ? 1
                                : item1.createTime < item2.createTime ? -1 : 0;
                    }
                });

                refreshMessageList();

                // The newest displayed message becomes the recent-contact entry. An empty history
                // records nothing.
                if (messageList.size() >= 1) {
                    ChatMessage lastEncounterMessage = messageList.get(messageList.size() - 1);
                    recordEncounter(lastEncounterMessage);
                }

                // Queued messages are sent only after the history is on screen, so their items are
                // appended after the loaded messages.
                if (pendingMessages != null && pendingMessages.size() > 0) {
                    sendPendingMessages();
                }

                // Passes the message count as the target position, which points at the end of the
                // list.
                scrollToPosition(messageList.size());
            }

            // Refreshes the displayed list from allMessages and scrolls to its end.
            if (msg.what == MSG_NOTIFY_CHANGED) {
                refreshMessageList();
                scrollToPosition(messageList.size());
            }

            // Shows the text carried in obj and stops the refresh spinner. Both history loaders
            // post this when a request fails or a page is missing.
            if (msg.what == MSG_SHOW_ERROR) {
                AppToast.showLongToast(msg.obj.toString());
                chatListView.stopRefresh();
            }

            // Posted by loadMoreMessages when it finds no older page to load.
            if (msg.what == MSG_NO_MORE) {
                AppToast.showShortToast("没有更多消息了~");
            }

        }

    };

    /**
     * guards the handling of pushed unread messages
     */
    private Object messageLock = new Object();

    /**
     * Appends by rebuilding allMessages from the displayed list plus the new item, then copying it
     * back for display. Any entries in allMessages that had not yet been copied to messageList are
     * replaced by messageList's contents. Auto-scroll runs only when the user has not scrolled
     * away from the bottom.
     */
    public void addMessage(ChatMessage message) {
        allMessages.clear();
        allMessages.addAll(this.messageList);
        allMessages.add(message);
        refreshMessageList();
        if (!userScrolledUp) {
            scheduleScrollToBottom();
        }

    }

    /**
     * copies allMessages into the displayed list and refreshes the adapter
     */
    private void refreshMessageList() {
        // Locks messageList so the clear, the copy and the adapter notify form one step for any
        // code that synchronizes on the same list.
        synchronized (this.messageList) {
            this.messageList.clear();
            this.messageList.addAll(allMessages);
            if (this.chatListAdapter != null) {
                this.chatListAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_chat);

        // ADJUST_RESIZE shrinks the layout around the keyboard so the input bar stays visible. The
        // panel toggles switch to ADJUST_PAN and back again.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        accountInfo = HiGirl.getInstance().getAccount();

        super.onCreate(savedInstanceState);

        // Reads the partner id, entry style and push flag; the flag depends only on whether the
        // extra is present, not on its value.
        if (getIntent() != null) {
            Intent intent = getIntent();
            this.friendId = intent.getStringExtra(friendIdKey);
            this.enterStyle = intent.getStringExtra("enter_style");
            this.fromPush = intent.hasExtra("from_push_intent");
        }

        // Starts the asynchronous chain ensureMlsAccountId, loadPartnerByFriendId,
        // onPartnerResolved, which fills friendProfile and loads the history.
        ensureMlsAccountId();
        // Registers for IM callbacks such as onUnreadMessages, onSendSync and onChangeUser.
        // onDestroy removes the registration.
        chatManager.addListener(this);
    }

    /**
     * When the activity is reused for another partner, all state tied to the old partner is
     * cleared and the resolution chain starts again. A new intent for the same partner leaves the
     * screen as it is, apart from a new enterStyle.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newFriendId = "";
        if (intent != null) {
            newFriendId = intent.getStringExtra(friendIdKey);
            this.enterStyle = intent.getStringExtra("enter_style");
        }

        // 第一次启动Intent和第二次启动新Intent,需要全新初始化聊天界面
        if (!newFriendId.equals(friendId)) {
            friendId = newFriendId;
            // Clears messages, the paging cursor and the partner's group info before the new
            // partner is resolved.
            resetChat();
            ensureMlsAccountId();
        }
    }

    /**
     * Returns paging and message state to the values a fresh screen starts with: cursor "0",
     * chatStatus 0, empty lists, loadingHistory and historyLoaded false, and blank partner group
     * info. Because of this, the next loadHistory requests the newest page again and calls
     * onMessagePrepared once more.
     */
    public void resetChat() {
        if (messageList != null && messageList.size() > 0) {
            messageList.clear();
            if (this.chatListAdapter != null) {
                this.chatListAdapter.notifyDataSetChanged();
            }
        }

        allMessages.clear();
        pendingMessages.clear();
        loadingHistory = false;
        historyLoaded = false;

        partnerId = "";
        partnerType = "";

        lastMessageId = "0";
        chatStatus = 0;
    }

    /**
     * initRecyclerView 初始化组件
     */
    private void initRecyclerView() {
        // Lookup the recyclerview in activity layout
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Set layout manager to position the items
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Create the quick reply adapter
        contactAdapter = new QuickReplyAdapter(ActivityPrivateBaseChat.this, false, new QuickReplyAdapter.QuickReplyListener() {
            // Tapping a reply replaces the whole input text instead of sending it. The text
            // watcher then shows the send button and saves the draft.
            @Override
            public void onQuickReplyClick(QuickReply reply) {
                // 设置文本到输入框中
                ActivityPrivateBaseChat.this.inputEdit.setText(reply.content);
            }

            // Long presses on a quick reply are left unconsumed.
            @Override
            public boolean onQuickReplyLongClick(QuickReply reply) {
                return false;
            }
        });
        // Attach the adapter to the recyclerview to populate items
        contactAdapter.setItems(QuickReplyManager.getInstance().getQuickReplies());
        // The adapter is filled from QuickReplyManager here and filled again in every onResume.
        recyclerView.setAdapter(contactAdapter);
    }

    /**
     * Most important, he must have a mls id
     */
    private void ensureMlsAccountId() {
        // Our own mls id is required before chatting. If the stored account lacks it, it is looked
        // up by account_id and saved to preferences, so a later call finds it filled. After
        // success, a null result or a failure, the chain continues to partner resolution.
        final Account account = HiGirl.getInstance().getAccount();
        if (TextUtils.isEmpty(account.mls_account_id)) {
            UserInfoLoader.getUserInfoByHigoId(this, account.account_id, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
                    if (data != null) {
                        account.mls_account_id = data.mlsUserId;
                        account.saveToPreference();
                    } else {
                        AppToast.showShortToast("查询HIGOid失败");
                    }
                    // Partner lookup runs even when our own id could not be found, so the screen
                    // still loads the partner.
                    loadPartnerByFriendId();
                }

                @Override
                public void onFailure(ApiException e) {
                    loadPartnerByFriendId();
                    AppToast.showError(e, "查询HIGOid失败");
                }
            });
        } else {
            loadPartnerByFriendId();
        }
    }

    /**
     * Chooses the lookup by enterStyle: the two mls styles look up by mls id, every other value by
     * HIGO id. An empty friendId or a null result stops the chain without a toast, leaving the
     * screen with no partner and no history.
     */
    private void loadPartnerByFriendId() {
        if (enterStyle.equals("enter_with_mls_user_id") ||
                enterStyle.equals("enter_with_mls_user_id_sptire")) {
            if (!TextUtils.isEmpty(friendId)) {
                UserInfoLoader.getUserInfoByMlsId(this, friendId, new UserInfoLoader.UserInfoCallback() {
                    @Override
                    public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
                        if (data != null) {
                            onPartnerResolved(data);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        AppToast.showError(e, "查询higo的id失败");
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(friendId)) {
                UserInfoLoader.getUserInfoByHigoId(this, friendId, new UserInfoLoader.UserInfoCallback() {
                    @Override
                    public void onSuccess(UserMapResponse.UserMapData.UserMapItem data) {
                        if (data != null) {
                            onPartnerResolved(data);
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        AppToast.showError(e, "查询HIGOid失败");
                    }
                });
            }
        }
    }

    /**
     * Fetches chat info for the partner's HIGO account id (fid). On success it stores the
     * partner's group id and type and refreshes name, avatar and title. In every outcome it builds
     * the attachment grid, whose goods entry depends on partnerType.
     */
    public void loadPartnerProfile() {
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new BasicNameValuePair("fid", friendProfile.account_id));
        RequestHelper.get(this, requestParams, ApiEndpoints.privateChatInfoPath, new ApiCallback<String>() {
            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取用户信息失败");
                // The grid is filled on failure too, so the attachment panel is never empty.
                // partnerType stays blank here, so the grid shows the rich_sku_list goods label.
                richGridView.setAdapter(new RichMenuAdapter(ActivityPrivateBaseChat.this, buildRichMenuItems()));
            }

            @Override
            public void onComplete(String data) {
                String string = data;
                handleProfile(string);
            }

            private void handleProfile(String result) {
                partnerInfo = HiGirl.getInstance().getHelper().fromJson(result, ChatResponse.class);
                if (partnerInfo != null) {
                    // A code of 0 means success. Any other code shows the server's message and
                    // keeps the earlier name, avatar and group fields.
                    if (partnerInfo.code == 0) {
                        partnerId = partnerInfo.data.groupId;
                        partnerType = partnerInfo.data.groupType;
                        friendProfile.nickname = partnerInfo.data.nickName;
                        friendProfile.avatar_url = partnerInfo.data.avatar;
                        // The adapter holds the same friendProfile object, so a notify redraws the
                        // partner's rows with the new name and avatar.
                        chatListAdapter.notifyDataSetChanged();
                        refreshTitle();
                    } else {
                        AppToast.showShortToast(partnerInfo.message);
                    }
                }
                richGridView.setAdapter(new RichMenuAdapter(ActivityPrivateBaseChat.this, buildRichMenuItems()));
            }
        });
    }

    /**
     * Order matters: applyPartnerInfo sets friendProfile.mls_account_id and account_id, and
     * loadPartnerProfile, loadInitialMessages and setActiveChatId all read those fields.
     */
    private void onPartnerResolved(UserMapResponse.UserMapData.UserMapItem data) {
        if (data != null) {
            applyPartnerInfo(data);
            loadPartnerProfile();
            loadInitialMessages();
            setActiveChatId(friendProfile.mls_account_id);

            // 设置设备登录状态 （IM）
            ImEventHandler.getInstance().setLoginDevice(friendProfile.mls_account_id);
        } else {
            AppToast.showShortToast("查询HIGOid失败");
        }
    }

    /**
     * Clears the active chat using the sentinel "0", which setActiveChatId treats as leaving the
     * chat.
     */
    @Override
    protected void onPause() {
        // 设置设备登录状态 （IM）
        setActiveChatId("0");
        super.onPause();
    }

    /**
     * Restores the active chat only once an mls id is known, because on first launch onResume can
     * run before the asynchronous resolution finishes. The quick-reply list is reloaded each time
     * the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        // 设置设备登录状态 （IM）
        if (friendProfile != null && !TextUtils.isEmpty(friendProfile.mls_account_id)) {
            setActiveChatId(friendProfile.mls_account_id);
        }
        // 恢复快捷回复列表数据
        contactAdapter.setItems(QuickReplyManager.getInstance().getQuickReplies());
        super.onResume();
    }

    /**
     * Tells the IM manager and the notification helper which private chat is open. A real id is
     * also marked read in SessionManager, while "0" only switches the notification flag off.
     */
    private void setActiveChatId(String activeChat) {
        chatManager.setActiveChat(ImClient.ChatTargetType.PRIVATE, activeChat);
        if ("0".equals(activeChat)) {
            NotificationHelper.getInstance().setActivePrivateChat(activeChat, false);
        } else {
            NotificationHelper.getInstance().setActivePrivateChat(activeChat, true);
            // 消除 未读消息
            SessionManager.getInstance().markRead(activeChat);
        }
    }

    /**
     * Copies the lookup result into friendProfile. Which id came from the intent depends on
     * enterStyle: for the mls styles friendId is the mls id and the HIGO id comes from the result,
     * otherwise the reverse.
     */
    protected void applyPartnerInfo(UserMapResponse.UserMapData.UserMapItem userInfo) {
        friendProfile.nickname = userInfo.nickName;
        friendProfile.avatar_url = userInfo.avatar;
        friendProfile.vipLevel = VipLevelConverter.convert(userInfo.vipLevel);

        if (enterStyle.equals("enter_with_mls_user_id")
                || enterStyle.equals("enter_with_mls_user_id_sptire")) {
            friendProfile.mls_account_id = friendId;
            friendProfile.account_id = userInfo.higoAccountId;
        } else {
            friendProfile.account_id = friendId;
            friendProfile.mls_account_id = userInfo.mlsUserId;
        }

        // Restores this partner's saved draft, but only into an empty input, so text the user has
        // already typed is kept.
        if (inputEdit != null) {
            if (!TextUtils.isEmpty(friendProfile.mls_account_id) && TextUtils.isEmpty(inputEdit.getText())) {
                inputEdit.setText(LocalMessageStore.getInstance().getMessageText(friendProfile.mls_account_id));
            }
        }
    }


    @Override
    protected void getViews() {

        windowView = findViewById(R.id.window);
        backButton = (ImageView) findViewById(R.id.tv_head_left);

        titleView = (TextView) findViewById(R.id.tv_head_title);

        // Auto refresh starts enabled; loadMoreMessages turns it off once no older page remains.
        chatListView = (XListViewForChat) findViewById(R.id.refreshListView);
        chatListView.setAutoRefreshEnable(true);
        chatListView.setXListViewListener(this);

        // Lifting a finger on the list hides the keyboard and both panels. Returning false lets
        // the list still scroll and handle taps. loadInitialMessages later replaces this listener
        // with one that only hides the keyboard.
        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    hidePanels();
                }
                return false;
            }
        });

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Recomputed only when scrolling stops. userScrolledUp is true unless the
                // adapter's last row is visible. Example: with 30 rows and row 25 as the last
                // visible one it becomes true, so new messages no longer pull the view down.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view != null
                        && chatListView != null && chatListView.getAdapter() != null) {
                    if (view.getLastVisiblePosition() != chatListView.getAdapter().getCount() - 1) {
                        userScrolledUp = true;
                    } else {
                        userScrolledUp = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        sendButton = (TextView) findViewById(R.id.sendButton);
        inputContainer = findViewById(R.id.inputContainer);
        moreRichButton = findViewById(R.id.moreRich);
        quickReplyButton = (ImageView) findViewById(R.id.iv_quick_reply);

        inputEdit = (EditText) findViewById(R.id.input_content);
        // Focusing the input closes whichever panel is open and restores the keyboard icon state,
        // so the keyboard and a panel are never shown together.
        inputEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (richPanelShown) {
                        richContainer.setVisibility(View.GONE);
                        richPanelShown = false;
                    }
                    if (quickReplyShown) {
                        quickReplyContainer.setVisibility(View.GONE);
                        quickReplyButton.setImageResource(R.drawable.ic_keyboard);
                        quickReplyShown = false;
                    }
                    // KEEP INPUT SHOWN
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
        richGridView = (GridView) findViewById(R.id.gvRich);

        photoView = (PhotoView) findViewById(R.id.zoomImageView);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit switches between the send and attach buttons and saves the draft
                // under the partner's mls id, once that id is known.
                String content = s.toString();
                toggleSendButton(content);
                if (friendProfile != null && !TextUtils.isEmpty(friendProfile.mls_account_id)) {
                    LocalMessageStore.getInstance().saveLocalMessage(friendProfile.mls_account_id, content);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Empty input shows the attach button; any text shows the send button instead, so exactly one
     * of the two is visible.
     */
    private void toggleSendButton(String content) {
        if (TextUtils.isEmpty(content)) {
            moreRichButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            moreRichButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hidePanels hides both containers but leaves the flags alone, so richPanelShown decides the
     * direction. When closed, the grid opens in ADJUST_PAN with focus taken from the input. When
     * open, focus returns to the input and the keyboard is toggled; through the input's focus
     * listener this also clears richPanelShown.
     */
    private void toggleRichPanel() {
        hidePanels();

        if (!richPanelShown) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            inputEdit.clearFocus();
            richContainer.setVisibility(View.VISIBLE);
            quickReplyContainer.setVisibility(View.GONE);
            richPanelShown = true;
            quickReplyShown = false;
        } else {
            // 设置输入框可以获取焦点
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            // 获取输入框焦点
            inputEdit.requestFocus();
            CommonUtils.toggleKeyboard(ActivityPrivateBaseChat.this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            richContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏面板
     */
    private void hidePanels() {
        // Hides the keyboard and both containers without changing richPanelShown or
        // quickReplyShown; each caller updates those flags itself.
        CommonUtils.hideKeyboard(ActivityPrivateBaseChat.this, inputEdit);
        richContainer.setVisibility(View.GONE);
        quickReplyContainer.setVisibility(View.GONE);
    }

    /**
     * 切换快捷回复面板
     */
    private void toggleQuickReplyPanel() {
        // Follows the same pattern as toggleRichPanel. The button shows the keyboard icon while
        // the quick-reply panel is open and returns to the quick-reply icon when it closes.
        hidePanels();
        if (!quickReplyShown) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            inputEdit.clearFocus();
            richContainer.setVisibility(View.GONE);
            quickReplyContainer.setVisibility(View.VISIBLE);
            quickReplyButton.setImageResource(R.drawable.ic_keyboard);
            quickReplyShown = true;
            richPanelShown = false;
        } else {
            // 设置输入框可以获取焦点
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            // 获取输入框焦点
            inputEdit.requestFocus();
            CommonUtils.toggleKeyboard(ActivityPrivateBaseChat.this);
            quickReplyButton.setImageResource(R.drawable.ic_quick_reply);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            quickReplyContainer.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initViews() {
        // init the rich panel
        richContainer = findViewById(R.id.richContainer);
        // Both panel containers are looked up here, and hidePanels, the toggles and onBackPressed
        // use them.
        quickReplyContainer = findViewById(R.id.quickReplyContainer);
        // init recyclerView, used to show quick reply
        initRecyclerView();
        // Both scale animations last 300 ms.
        showAnimation.setDuration(300);
        hideAnimation.setDuration(300);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                photoView.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Falls back to a placeholder title while no nickname is known. Called after
     * loadPartnerProfile succeeds.
     */
    protected void refreshTitle() {
        if (friendProfile != null && !TextUtils.isEmpty(friendProfile.nickname)) {
            titleView.setText(friendProfile.nickname);
        } else {
            titleView.setText("暂没有昵称");
        }
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        moreRichButton.setOnClickListener(this);
        quickReplyButton.setOnClickListener(this);
        photoView.setOnPhotoTapListener(this);
        photoView.setOnLongClickListener(this);
        // Opens quick-reply management; the list picks up any changes in the next onResume.
        findViewById(R.id.quick_reply_setting).setOnClickListener(this);   // 快捷回复设置
    }

    /**
     * Makes the preview visible even for an empty url, but only loads an image and plays the grow
     * animation when a url is given.
     */
    public void showPhotoPreview(final String imageUrl) {
        CommonUtils.hideKeyboard(this, inputEdit);

        photoView.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(imageUrl)) {
            ImageWrapper.with(this).load(imageUrl).into(photoView);
            photoView.clearAnimation();
            photoView.startAnimation(showAnimation);
        }

    }

    /**
     * Only starts the shrink; hideAnimation's end listener is what sets the view to GONE.
     */
    private void hidePhotoPreview() {
        photoView.clearAnimation();
        photoView.startAnimation(hideAnimation);
    }


    /**
     * Hides the keyboard when the chat list is touched,
     * sets the adapter for chatListview
     * and loads the chat history
     */
    protected void loadInitialMessages() {


        // Replaces the touch listener set in getViews. From here on, a tap on the list only hides
        // the keyboard and no longer closes the panels.
        chatListView.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    CommonUtils.hideKeyboard(ActivityPrivateBaseChat.this, inputContainer);
                }

                return false;
            }
        });

        // Creates a new adapter bound to messageList, clearing anything left from a previous
        // partner first.
        setupMessageAdapter();

        // lastMessageId is "0" at this point, after construction or resetChat, so the newest page
        // is requested.
        loadHistory(this.friendProfile.mls_account_id, this.lastMessageId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 is the photo picker started from the attachment grid. Each selected path is
        // rescaled and uploaded as its own message, in the order returned.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            String[] results = data.getStringArrayExtra("select_paths");

            if (results != null && results.length > 0) {
                // 这里处理多张选择的图片

                for (int i = 0; i < results.length; i++) {
                    processAndSendPhoto(results[i]);
                }

            }

        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {

            // Request 102 is the camera. The captured file is sent as it is, without the rescaling
            // that picked photos get.
            photoPath = data.getStringExtra("photo_path");
            ChatMessage photoMessage = buildPhotoMessage();
            uploadMessageImage(photoMessage);

        } else if (requestCode == 104 && resultCode == Activity.RESULT_OK) {
            // 显示商品列表 处理选中的商品
            ArrayList<String> goodItems = data.getStringArrayListExtra("list");

            // Request 104 returns goods from ActivityShopGoodList as JSON strings. Each one
            // becomes a type 11 card message that is shown, cached and sent on its own.
            for (int i = 0; i < goodItems.size(); i++) {
                GoodItem item = HiGirl.getInstance().getHelper().fromJson(goodItems.get(i), GoodItem.class);

                ChatMessage message = new ChatMessage();
                message.type = 11;
                message.cardGoodsId = item.goodsId;
                message.cardName = item.goodsName;
                // The price is prefixed with the yuan sign; for example a finalPrice of 99 becomes
                // "￥99".
                message.cardPrice = "￥" + item.finalPrice;
                message.cardDesc = item.goodsDesc;
                message.cardImage = item.mainImage.image_original;

                sendMessage(message, true);
            }
        } else if (requestCode == 106 && resultCode == Activity.RESULT_OK) {
            // Request 106 comes from ActivityChooseCoupon. The JSON in the extra depends on
            // kPrivateCouponBatchFromWhere: 2 means a bare coupon item, 1 means a wrapped
            // CouponInfoResponse. Both become type 18 messages.
            String data1 = data.getStringExtra("private_coupon_batch_id");
            int wherefrom = data.getIntExtra("kPrivateCouponBatchFromWhere", 0);
            if (2 == wherefrom) {
                CouponListResponse.CouponItem item = HiGirl.getInstance().getHelper()
                        .fromJson(data1, CouponListResponse.CouponItem.class);
                ChatMessage message = new ChatMessage();
                message.type = 18;
                message.couponBatchId = item.batchId;
                message.couponEndTime = item.endDate;
                message.couponName = item.couponName;
                message.couponDesc = item.couponDesc;
                message.couponAmount = item.faceValue;

                // chatTo is set again by fillSenderInfo inside sendMessage, with the same partner
                // mls id.
                message.chatTo = friendProfile.mls_account_id;
                message.localId = message.buildLocalId();
                sendMessage(message, true);
            } else if (1 == wherefrom) {
                CouponInfoResponse response = HiGirl.getInstance().getHelper().fromJson(data1, CouponInfoResponse.class);
                // A wrapper without data is dropped, and no message is created.
                if (response != null && response.data != null) {
                    ChatMessage message = new ChatMessage();
                    message.type = 18;
                    message.couponBatchId = response.data.batchId;
                    message.couponEndTime = response.data.endDate;
                    message.couponName = response.data.couponName;
                    message.couponDesc = response.data.couponDesc;
                    message.couponAmount = response.data.faceValue;

                    message.chatTo = friendProfile.mls_account_id;
                    message.localId = message.buildLocalId();
                    sendMessage(message, true);
                }

            }

        }

    }

    /**
     * Decodes the image capped at 1600, tries to rescale it to 750 pixels wide, writes the result
     * to a new file and uploads it as a photo message.
     */
    private void processAndSendPhoto(String path) {
        photoPath = path;
        int maxSize = 1600;
        Bitmap bitmap = BitmapUtil.decodeWithMaxSize(photoPath, maxSize);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The scale uses the width read from the file header. Example: a 1500-pixel-wide file
            // gives a scale of 0.5, so the copy is 750 pixels wide.
            float scale = 750f
                    / (options.outWidth * 1.0f);
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            Bitmap result = Bitmap
                    .createBitmap(bitmap, 0, 0, options.outWidth,
                            options.outHeight, matrix, true);
            // The source bitmap is recycled only when createBitmap returned a different object,
            // because createBitmap can hand back its source unchanged.
            if (result != null && result != bitmap) {
                bitmap.recycle();
                bitmap = result;
            }


        } catch (Exception e) {
        }

        // Whether or not scaling succeeded, the current bitmap is written at quality 100 to a new
        // file from AreaFileLocator, and photoPath is switched to that file before the message is
        // built.
        photoPath = AreaFileLocator.getFile().getAbsolutePath();
        FileUtils.saveBitmap(bitmap, photoPath, 100);
        ChatMessage photoMessage = buildPhotoMessage();
        uploadMessageImage(photoMessage);

    }

    /**
     * Builds a local type 2 message from photoPath, shows it at once with sendStatus 0 and caches
     * it before the upload starts, so the picture is visible while it uploads.
     */
    private ChatMessage buildPhotoMessage() {
        ChatMessage photoMessage = new ChatMessage();
        photoMessage.imagePath = photoPath;
        photoMessage.type = 2;
        this.fillSenderInfo(photoMessage);
        addMessage(photoMessage);
        PrivateChatMessageContract.actionFor(photoMessage);
        return photoMessage;
    }

    private void uploadMessageImage(final ChatMessage message) {

        // A missing path and a deleted file both stop with the same toast. The message stays in
        // the list with the status it already had.
        if (TextUtils.isEmpty(message.imagePath)) {
            AppToast.showShortToast("图片已经被删除");
            return;
        }
        if (!TextUtils.isEmpty(message.imagePath) && !new File(message.imagePath).exists()) {
            AppToast.showShortToast("图片已经被删除");
            return;

        }

        // 需要登陆才能发送图片
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.imageUploadPath)
                && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            // When the upload endpoint is outside the whitelist and no token is stored, the login
            // screen opens and nothing is uploaded.
            HiGirl.getInstance().startLoginActivity(this);
            return;
        }

        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        Account account = HiGirl.getInstance().getAccount();
        requestParams.add(new BasicNameValuePair("access_token",
                account.token));
        // Uploads the file along with the access token. Success stores imageId and the middle-size
        // url and then publishes the message; every failure sets sendStatus to -1 and updates the
        // cached copy.
        RequestHelper.request(ActivityPrivateBaseChat.this, requestParams, message.imagePath,
                ApiEndpoints.imageUploadPath, new ApiCallback<String>() {
                    @Override
                    public void onException(ApiException e) {
                        message.sendStatus = -1;
                        PrivateChatMessageContract.applyAction(message);
                        // The list refresh is posted with runOnUiThread, so it touches the adapter
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessageList();
                            }
                        });
                    }

                    @Override
                    public void onComplete(String data) {
                        String result = data;
                        handleUploadResult(result);
                    }

                    public void handleUploadResult(String result) {
                        goodsResult = HiGirl.getInstance().getHelper().fromJson(result,
                                ImageInfoResponse.class);
                        if (goodsResult != null && goodsResult.code == 0 && goodsResult.data != null) {
                            message.imageId = goodsResult.data.image_id;
                            message.imageUrl = goodsResult.data.image_middle;
                            sendToServer(message);
                        } else {
                            message.sendStatus = -1;
                            PrivateChatMessageContract.applyAction(message);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshMessageList();
                                }
                            });

                            AppToast.showShortToast("图片发送失败");
                        }

                    }
                });

    }

    /**
     * Pull-to-refresh handler for older pages. When chatStatus is 1 or nothing is shown yet, it
     * stops the spinner, turns off auto refresh and shows the no-more toast. Otherwise it requests
     * the page before lastMessageId and prepends it.
     */
    @Override
    public void loadMoreMessages() {
        if (chatStatus == 1) {
            // 全部聊天记录已经加载完毕
            chatListView.stopRefresh();
            chatListView.setAutoRefreshEnable(false);
            Message message = Message.obtain();
            message.what = MSG_NO_MORE;
            messageHandler.sendMessage(message);
            return;
        } else {
            if (messageList != null && messageList.size() > 0) {
                if (TextUtils.isEmpty(String.valueOf(messageList.get(0).msgId))) {
                    chatListView.stopRefresh();
                    chatListView.setAutoRefreshEnable(false);
                    Message message = Message.obtain();
                    message.what = MSG_NO_MORE;
                    messageHandler.sendMessage(message);
                    return;
                } else {
                    chatListView.setAutoRefreshEnable(true);
                    // Requests older history from lastMessageId, the cursor left by the previous
                    // page.
                    ImApi.getPrivateHistory(this, this.friendProfile.mls_account_id, lastMessageId,
                            new ApiCallback<MessagePageResponse>() {
                                @Override
                                public void onException(ApiException e) {
                                    loadingHistory = false;
                                    Logger.logInfo("RequestException:"
                                            + e.getDetail());
                                    showServerBusy();
                                }

                                private void showServerBusy() {
                                    Message message = Message.obtain();
                                    message.what = MSG_SHOW_ERROR;
                                    message.obj = HiGirl.getInstance().getApplicationContext()
                                            .getResources().getString(R.string.serverbusy);
                                    messageHandler.sendMessage(message);
                                }

                                @Override
                                public void onComplete(MessagePageResponse data) {
                                    MessagePageResponse response = data;
                                    handleHistory(response);
                                }

                                public void handleHistory(MessagePageResponse response) {
                                    loadingHistory = false;
                                    // A missing reply or page is reported like a failed request,
                                    // which also stops the pull-to-refresh spinner.
                                    if (response == null || response.data == null) {
                                        showServerBusy();
                                        return;
                                    }
                                    // The cursor and last-page flag move forward before the rows
                                    // are processed, so the next pull asks for the page after this
                                    // one.
                                    lastMessageId = response.data.nextId;
                                    chatStatus = response.data.isLast;
                                    List<com.valnorix.higirl.im.model.ChatMessage> items = response.data.datas;
                                    List<ChatMessage> msglist = new ArrayList<ChatMessage>();
                                    for (int i = 0; i < items.size(); i++) {
                                        com.valnorix.higirl.im.model.ChatMessage resp = items.get(i);
                                        ChatMessage privateChatMessage = MessageConverter
                                                .toPrivateChatMessage(resp);
                                        privateChatMessage.senderName = friendProfile.nickname;
                                        privateChatMessage.senderAvatar = friendProfile.avatar_url;
                                        PrivateChatMessageContract.actionFor(privateChatMessage);
                                        // Each older message is cached, and rich types have their
                                        // details fetched asynchronously; those callbacks refresh
                                        // the list again when they return.
                                        fillPendingMessage(privateChatMessage);
                                        msglist.add(privateChatMessage);
                                    }
                                    // The page is sorted oldest first before being prepended, so
                                    // the combined list stays in time order when the page is older
                                    // than everything shown.
                                    Collections.sort(msglist, new Comparator<ChatMessage>() {
                                        public int compare(ChatMessage item1, ChatMessage item2) {
                                            return item1.createTime > item2.createTime ? 1 : -1;
                                        }
                                    });
                                    // allMessages is rebuilt as this page followed by the
                                    // displayed messages; MSG_REFRESH_HISTORY then copies it into
                                    // messageList on the handler.
                                    allMessages.clear();
                                    allMessages.addAll(messageList);
                                    allMessages.addAll(0, msglist);

                                    Message message = Message.obtain();
                                    message.what = MSG_REFRESH_HISTORY;
                                    // arg1 carries the raw page size used for the scroll anchor,
                                    // and it is read before items is cleared.
                                    message.arg1 = items.size();
                                    messageHandler.sendMessage(message);
                                    // Clearing empties the response's list and the local list.
                                    // allMessages already holds its own references to the
                                    // converted messages, so they stay shown.
                                    items.clear();
                                    msglist.clear();
                                }
                            });
                }
            } else {
                chatListView.stopRefresh();
                chatListView.setAutoRefreshEnable(false);
                Message message = Message.obtain();
                message.what = MSG_NO_MORE;
                messageHandler.sendMessage(message);
                return;
            }
        }

    }

    // buttons click listener
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_head_left:
                // The keyboard is hidden before finishing.
                CommonUtils.hideKeyboard(this, inputContainer);
                finish();
                break;

            case R.id.iv_quick_reply:
                toggleQuickReplyPanel();
                break;

            case R.id.moreRich:
                toggleRichPanel();
                break;

            case R.id.sendButton:
                sendTextMessage();
                break;

            case R.id.quick_reply_setting:
                QuickReplyManageActivity.start(this);
                break;

            default:
                break;
        }

    }

    /**
     * Stamps a message as outgoing from the current account: sender id, name and avatar,
     * createTime in seconds, the partner's mls id as chatTo, and sendStatus 0. Example: a clock of
     * 1,700,000,000,123 ms gives createTime 1700000000.
     */
    protected void fillSenderInfo(ChatMessage message) {
        Account account = HiGirl.getInstance().getAccount();
        message.senderId = account.mls_account_id;
        message.senderAvatar = account.avatar;
        message.senderName = account.nickname;
        message.buildLocalId();
        message.createTime = System.currentTimeMillis() / 1000;
        message.chatTo = friendProfile.mls_account_id;
        message.sendStatus = 0;
    }

    /**
     * Checks run in order: network, partner info loaded, length, then emptiness. Without partner
     * info the tap is ignored with no feedback.
     */
    private void sendTextMessage() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            AppToast.showShortToast("当前没有网络~");
            return;
        }

        if (partnerInfo == null || partnerInfo.data == null) {
            return;
        }

        String messageContent = inputEdit.getText().toString();
        // Texts longer than 500 characters are refused; a text of exactly 500 is sent.
        if (!TextUtils.isEmpty(messageContent) && messageContent.length() > 500) {
            AppToast.showShortToast("最多输入500个字");
            return;
        }
        if (!TextUtils.isEmpty(messageContent)) {

            ChatMessage message = new ChatMessage();
            message.content = messageContent;
            message.type = 1;
            sendMessage(message, true);
            // Clearing the input fires the text watcher, which shows the attach button again; the
            // stored draft is also reset explicitly.
            inputEdit.setText("");
            if (friendProfile != null && !TextUtils.isEmpty(friendProfile.mls_account_id)) {
                LocalMessageStore.getInstance().saveLocalMessage(friendProfile.mls_account_id, "");
            }
        } else {
            AppToast.showShortToastRes(R.string.chat_send_empty);
        }

    }

    /**
     * Stamps a new time and status 0, then publishes again. A photo that already has a url skips
     * the upload, and one without a url is uploaded again. Moving the message to the end of
     * allMessages places it after everything else, matching its new createTime.
     */
    public void resendMessage(ChatMessage failedMessage) {
        failedMessage.createTime = System.currentTimeMillis() / 1000;
        failedMessage.sendStatus = 0;
        if (failedMessage.type == 2) {
            if (!TextUtils.isEmpty(failedMessage.imageUrl)) {
                sendToServer(failedMessage);
            } else {
                uploadMessageImage(failedMessage);
            }
        } else {
            sendToServer(failedMessage);
        }
        allMessages.remove(failedMessage);
        allMessages.add(failedMessage);

        refreshMessageList();
    }

    /**
     * @param message
     * @param shouldAdd 部分消息状态保存哦，保存的消息需要缓存起来，代表着新的消息，否则读取的历史消息没有必要缓存起来
     */
    protected void sendMessage(final ChatMessage message, boolean shouldAdd) {
        if (message != null) {
            fillSenderInfo(message);
            if (shouldAdd) {
                // The scroll is posted with a 500 ms delay, so it runs after addMessage has
                // refreshed the list.
                scheduleScrollToBottom();
                addMessage(message);
                //缓存数据
                PrivateChatMessageContract.actionFor(message);
                //最近联系人
                saveEncounter(message);
            } else {
                //缓存数据,不过需要区分性处理
                PrivateChatMessageContract.applyAction(message);
            }
            sendToServer(message);
        }
    }

    /**
     * Writes the recent-contact row for an outgoing message. Text and unknown types keep their
     * text as the preview, other known types use a bracketed label, and msg_type is "2". Unlike
     * recordEncounter, type is the raw message type and create_at is not set.
     */
    private void saveEncounter(ChatMessage message) {

        if (friendProfile != null && !TextUtils.isEmpty(friendProfile.mls_account_id)) {

            Encounter encounter = new Encounter();
            encounter.chat_id = friendProfile.mls_account_id;
            encounter.from_id = accountInfo.account_id;
            encounter.chat_avatar = friendProfile.avatar_url;
            encounter.chat_name = friendProfile.nickname;
            encounter.msg_type = "2";

            switch (message.type) {
                case 1:
                    encounter.content = message.content;
                    break;
                case 2:
                    encounter.content = "[图片]";
                    break;
                case 8:
                    encounter.content = "[商品]";
                    break;
                case 9:
                    encounter.content = "[订单]";
                    break;
                case 11:
                    encounter.content = "[卡片]";
                    break;
                case 18:
                    encounter.content = "[优惠券]";
                    break;
                default:
                    encounter.content = message.content;
                    break;
            }

            encounter.type = "" + message.type;
            EncounterManager.addEncounter(encounter, false);
            EncounterDbConstants.updateEncounter(encounter, accountInfo);
        }

    }

    /**
     * Publishes the message. A response sendStatus of 0 means accepted: the local status becomes
     * 1, and each returned server message is merged into the local one and re-cached. Any other
     * status shows the server's text and marks -1. A null response changes nothing, so the message
     * keeps status 0.
     */
    private void sendToServer(final ChatMessage message) {

        ImApi.publishPrivateMessage(this, message, new ApiCallback<SendMessageResponse>() {
            @Override
            public void onException(ApiException e) {
                AppToast.showShortToast("发送失败");
                message.sendStatus = -1;
                PrivateChatMessageContract.applyAction(message);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessageList();
                    }
                });
            }

            @Override
            public void onComplete(SendMessageResponse data) {
                SendMessageResponse response = data;
                handleSendResult(response);
            }

            public void handleSendResult(SendMessageResponse response) {
                if (response != null) {
                    if (response.sendStatus != 0) {
                        AppToast.showShortToast(response.msg);
                        message.sendStatus = -1;
                        PrivateChatMessageContract.applyAction(message);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessageList();
                            }
                        });
                    } else {
                        message.sendStatus = 1;
                        // Every returned item is merged into the same local message in turn, and
                        // each merge updates the cache.
                        for (com.valnorix.higirl.im.model.ChatMessage msg : response.data) {
                            MessageConverter.updatePrivateChatMessage(message, msg);
                            PrivateChatMessageContract.applyAction(message);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessageList();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Debounced: removing the pending task first means a burst of calls produces a single scroll,
     * 500 ms after the last call.
     */
    private void scheduleScrollToBottom() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(scrollToBottomTask);
            uiHandler.postDelayed(scrollToBottomTask, 500);
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Tapping a visible preview starts the shrink; taps on a hidden preview are ignored.
        if (photoView.getVisibility() == View.VISIBLE) {
            hidePhotoPreview();
        }
    }

    /**
     * Only long presses on a PhotoView that shows a BitmapDrawable open the save menu. The event
     * is consumed in every case.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof PhotoView) {
            PhotoView temp = (PhotoView) v;
            if (temp.getDrawable() instanceof BitmapDrawable) {
                final Bitmap bitmap = ((BitmapDrawable) temp.getDrawable())
                        .getBitmap();
                if (bitmap != null) {
                    showImageMenu(bitmap);
                }
            }
        }
        return true;
    }

    /**
     * Opens an action sheet whose single entry saves this bitmap to the gallery when the result is
     * positive.
     */
    public void showImageMenu(final Bitmap bitmap) {
        ActionSheetDialog.create("", "图片",
                this, new ActionSheetDialog.OnActionListener() {
                    @Override
                    public void onResult(boolean action) {
                        if (action) {
                            CommonUtils.saveImageToGallery(
                                    ActivityPrivateBaseChat.this, bitmap);
                        }
                    }
                }, false).setCopyText("保存图片到手机");
    }

    /**
     * Back closes one layer at a time in a fixed order: action sheet, attachment panel,
     * quick-reply panel, photo preview, goods dialog, and only then the activity.
     */
    @Override
    public void onBackPressed() {

        if (ActionSheetDialog.isShowing(this)) {
            ActionSheetDialog.dismiss(this);
        } else if (richPanelShown) {
            richContainer.setVisibility(View.GONE);
            richPanelShown = false;
        } else if (quickReplyShown) {
            quickReplyContainer.setVisibility(View.GONE);
            quickReplyShown = false;
        } else if (photoView.getVisibility() == View.VISIBLE) {
            hidePhotoPreview();
        } else if (goodsDialog != null
                && goodsDialog.getVisibility() == View.VISIBLE) {
            goodsDialog.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStop() {
        // Records the newest displayed message as the recent contact each time the screen stops.
        submitLastEncounter();
        super.onStop();
    }

    /**
     * 计算插入的最后消息
     */
    private void submitLastEncounter() {
        // The loop acts only at the last index, so it records just the newest message; an empty
        // list records nothing.
        for (int i = messageList.size() - 1; i >= 0; i--) {
            ChatMessage message = messageList.get(i);
            if (i == messageList.size() - 1) {
                recordEncounter(message);
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Unregistering first stops push callbacks from reaching a destroyed screen.
        chatManager.removeListener(this);
        // 停止设置设备登录状态 （IM）
        ImEventHandler.getInstance().setLoginDevice(null);
        // Hands the partner's mls id to PrivateChatMessageContract.handleAction.
        clearFriendCache();
        BitmapCache.recycleAll();
        super.onDestroy();
    }

    private void clearFriendCache() {
        if (friendProfile != null) {
            PrivateChatMessageContract.handleAction(friendProfile.mls_account_id);
        }
    }

    private void setupMessageAdapter() {
        if (!messageList.isEmpty()) {
            messageList.clear();
        }
        // The adapter keeps references to messageList and friendProfile. This is why
        // refreshMessageList changes messageList in place instead of assigning a new list.
        chatListAdapter = new ChatMessageAdapter(this, messageList, friendProfile);
        chatListView.setAdapter(chatListAdapter);
    }

    /**
     * Registered on the goods dialog. Returning true while the dialog is visible consumes touches
     * so they do not reach the views underneath.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (goodsDialog != null && goodsDialog.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hook for subclasses, called once per partner after the first history page. It receives the
     * last converted message of that page's list, or null when the page is empty.
     */
    public abstract void onMessagePrepared(ChatMessage message);

    /**
     * Adds a full-screen dialog view to rootView on first use, and later calls reuse it. A dialog
     * that is already visible is not loaded again with the new id.
     */
    public void showGoodsDialog(String goodsId) {
        if (TextUtils.isEmpty(goodsId)) {
            AppToast.showShortToast("商品ID为空");
            return;
        } else {
            CommonUtils.hideKeyboard(this, inputEdit);
            if (goodsDialog == null) {
                goodsDialog = new ViewBuySimpleGoodsDialog(this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                FrameLayout rootLayout = (FrameLayout) findViewById(R.id.rootView);
                rootLayout.addView(goodsDialog, params);
                goodsDialog.setOnTouchListener(this);
                goodsDialog.setVisibility(View.GONE);
            }

            if (goodsDialog.getVisibility() != View.VISIBLE) {
                goodsDialog.setVisibility(View.VISIBLE);
                goodsDialog.setData(goodsId);
            }

        }

    }

    /**
     * Grid adapter for the attachment panel. Each cell's click handler dispatches on the label
     * text, so the labels also serve as action keys.
     */
    private class RichMenuAdapter extends BaseAdapter {

        private List<MessageInfo> menuItems;
        private Context context;

        @Override
        public Object getItem(int arg0) {
            return getMenuItem(arg0);
        }

        public RichMenuAdapter(Context context, List<MessageInfo> menuList) {
            this.menuItems = menuList;
            this.context = context;
        }

        public MessageInfo getMenuItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MessageInfo richMessage = getMenuItem(position);

            RichMenuHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_chat_rich, null);
                holder = new RichMenuHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RichMenuHolder) convertView.getTag();
            }

            holder.labelView.setText(richMessage.content);
            // In this list, MessageInfo.type holds a drawable resource id rather than a message
            // type.
            holder.iconView.setImageResource(richMessage.type);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The literals "图片" and "拍照" are compared against the labels built from
                    // R.string.rich_pic and R.string.rich_camera. The picker result returns as
                    // request 101 and the camera result as request 102.
                    if (richMessage.content.equals("图片")) {
                        ArrayList<String> checkedPaths = new ArrayList<String>();
                        Intent intent = IntentFactory
                                .createPhotoPickerIntent(checkedPaths,
                                        5, ActivityPrivateBaseChat.this);
                        startActivityForResult(intent, 101);
                    }
                    if (richMessage.content.equals("拍照")) {
                        Intent intent = IntentFactory.createCaptureIntent(
                                ActivityPrivateBaseChat.this,
                                750, 750);
                        startActivityForResult(intent,
                                102);
                    }

                    if (getString(R.string.rich_sku_list).equals(richMessage.content)
                            || getString(R.string.rich_chat_all_goods).equals(richMessage.content)) {

                        // Choosing goods needs both our shop id and the partner's group type. The
                        // selection returns as request 104.
                        if (TextUtils.isEmpty(HiGirl.getInstance().getAccount().shop_id)
                                || TextUtils.isEmpty(partnerType)) {
                            AppToast.showShortToast("群信息不完整~");
                            return;
                        }

                        ActivityShopGoodList.start(ActivityPrivateBaseChat.this, partnerType, 104);
                    }

                    if (getString(R.string.rich_chat_user_order).equals(richMessage.content)) {
                        // Opens our shop's purchase records for this partner; does nothing until
                        // the partner's HIGO id is known.
                        if (friendProfile == null || TextUtils.isEmpty(friendProfile.account_id)) {
                            return;
                        }
                        ActivityUserBuyRecord.open(ActivityPrivateBaseChat.this,
                                accountInfo.shop_id,
                                friendProfile.nickname,
                                friendProfile.account_id);
                    }

                    // The chosen coupon returns as request 106 and is handled in onActivityResult.
                    if (getString(R.string.rich_send_coupon).equals(richMessage.content)) {
                        if (friendProfile != null) {
                            ActivityChooseCoupon.start(ActivityPrivateBaseChat.this,
                                    friendProfile.account_id, ActivityChooseCoupon.FromType.PRIVATECHAT, 106);
                        }
                    }
                }

            });

            return convertView;
        }

        @Override
        public int getCount() {
            return menuItems.isEmpty() ? 0 : menuItems.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private class RichMenuHolder {

            public ImageView iconView;
            public TextView labelView;

            /**
             * Looks up the icon and label once per inflated cell; recycled cells reuse them
             * through the view tag.
             */
            RichMenuHolder(View convertView) {
                iconView = (ImageView) convertView.findViewById(R.id.image);
                labelView = (TextView) convertView.findViewById(R.id.name);
            }
        }

    }

    /**
     * Builds five entries in order: picture, camera, goods, user order, coupon. The goods label is
     * rich_chat_all_goods when partnerType is "2" and rich_sku_list otherwise, and both labels
     * open the same goods list.
     */
    private ArrayList<MessageInfo> buildRichMenuItems() {
        ArrayList<MessageInfo> richMessageList = new ArrayList<MessageInfo>();

        richMessageList.add(new MessageInfo(R.drawable.icon_pic, getString(R.string.rich_pic)));
        richMessageList.add(new MessageInfo(R.drawable.icon_capture, getString(R.string.rich_camera)));

        if (!TextUtils.isEmpty(partnerType) && "2".equals(partnerType)) {
            richMessageList.add(new MessageInfo(R.drawable.skulist, getResources().getString(R.string.rich_chat_all_goods)));
        } else {
            richMessageList.add(new MessageInfo(R.drawable.skulist, getResources().getString(R.string.rich_sku_list)));
        }

        richMessageList.add(new MessageInfo(R.drawable.historylist, getString(R.string.rich_chat_user_order)));
        richMessageList.add(new MessageInfo(R.drawable.chat_coupon, getString(R.string.rich_send_coupon)));

        return richMessageList;
    }

    //==================================长按消息弹窗==================================================

    /**
     * 显示长按消息菜单
     *
     * @param message
     * @param showReport 是否显示举报
     */
    public void showMessageMenu(final ChatMessage message, boolean showReport) {

        final String[] items;

        // Text messages get copy, plus report when allowed. Images get only report, and no menu at
        // all when reporting is off. Every other type shows no menu.
        if (message.type == 1) {
            if (showReport) {
                items = copyAndReportOptions;
            } else {
                items = copyOption;
            }
        } else if (message.type == 2) {
            if (showReport) {
                items = reportOption;
            } else {
                return;
            }
        } else {
            return;
        }

        final AlertDialog dlg = new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("复制")) {
                    CommonUtils.copyToClipboard(ActivityPrivateBaseChat.this, message.content);
                    AppToast.showShortToast("已复制");
                } else if (items[item].equals("举报")) {
                    ReportSelectDialog dlg = new ReportSelectDialog(ActivityPrivateBaseChat.this,
                            Arrays.asList(reportReasons));
                    dlg.setOnSelectListener(new ReportSelectDialog.OnSelectListener() {
                        @Override
                        public void onSelect(int index) {
                            // Sends the reason index plus one, the sender id and the message id as
                            // strings. Example: choosing the second reason sends "2".
                            ImApi.reportMessage(String.valueOf(index + 1), message.senderId, String.valueOf(message.msgId));
                        }
                    });
                    dlg.show();
                }

            }
        }).create();
        dlg.show();

        Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp1 = dlg.getWindow().getAttributes(); // 获取对话框当前的参数值
        // The dialog width is 80% of the display width; a 1080-pixel display gives 864.
        lp1.width = (int) (display.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        lp1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dlg.getWindow().setAttributes(lp1);

    }

    @Override
    public void onConnectFail(String errorCode) {

    }

    /**
     * Merges a pushed message list into the chat. The first item's msgId becomes the paging
     * cursor, and items with msgId 0 are skipped. Known ids are merged into existing entries, new
     * ones are appended, and everything is re-sorted by time. An empty or missing list resets the
     * cursor to "0".
     */
    @Override
    public void onChangeUser(MessageListResponse msgListResp, String groupId) {
        List<com.valnorix.higirl.im.model.ChatMessage> items = null;
        if (msgListResp.messageList != null && msgListResp.messageList.data != null) {
            items = msgListResp.messageList.data;
        }
        if (items != null && items.size() > 0) {
            lastMessageId = String.valueOf(items.get(0).msgId);
            HashMap<Long, ChatMessage> map = new HashMap<Long, ChatMessage>();

            for (int i = 0; i < items.size(); i++) {
                Logger.logInfo(items.get(i).msg);
                com.valnorix.higirl.im.model.ChatMessage resp = items.get(i);
                ChatMessage item = MessageConverter.toPrivateChatMessage(resp);
                item.senderName = friendProfile.nickname;
                item.senderAvatar = friendProfile.avatar_url;
                if (item != null && item.msgId != 0) {
                    PrivateChatMessageContract.actionFor(item);
                    map.put(resp.msgId, item);
                    fillPendingMessage(item);
                }
            }
            mergeMessages(map);
            Collections.sort(allMessages, new Comparator<ChatMessage>() {
                public int compare(ChatMessage item1, ChatMessage item2) {
                    return item1.createTime > item2.createTime ? 1 : -1;
                }
            });
            refreshMessageList();
            scheduleScrollToBottom();

        } else {
            lastMessageId = "0";
        }
    }

    @Override
    public void onUnreadMessages(ChatHistoryResponse rsp, String groupId) {
        // Handles pushes only when HiGirl.isLoginRequired() returns true and the batch has at
        // least one item.
        if (HiGirl.getInstance().isLoginRequired()
                && rsp.data != null
                && rsp.data.size() > 0) {
            // Adds unread pushes that are private (groupId "0"), come from the current partner,
            // and are not already shown. The lock keeps concurrent batches from interleaving their
            // duplicate checks and adds.
            synchronized (messageLock) {
                for (int i = 0; i < rsp.data.size(); i++) {
                    com.valnorix.higirl.im.model.ChatMessage resp = rsp.data.get(i);
                    if (resp.groupId.equals("0")) {
                        ChatMessage item = MessageConverter.toPrivateChatMessage(resp);
                        item.senderName = friendProfile.nickname;
                        item.senderAvatar = friendProfile.avatar_url;
                        if (!TextUtils.isEmpty(friendProfile.mls_account_id)
                                && friendProfile.mls_account_id.equals(resp.chatfrom)
                                && !hasMessage(item.msgId)) {
                            addMessage(item);
                            fillPendingMessage(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans the displayed list by msgId. An id that is in allMessages but not yet copied into
     * messageList is not found.
     */
    private boolean hasMessage(long id) {
        for (ChatMessage item : messageList) {
            if (id == item.msgId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceiveSync(ChatMessageListResponse resp, String groupId) {

    }

    @Override
    public void onSendSync(ChatSyncResponse syncRsp, String groupId) {

        // Uses the same filter as onUnreadMessages, but matches the partner against chatto, so it
        // picks up private messages addressed to the partner.
        if (syncRsp != null && syncRsp.data != null && syncRsp.data.size() > 0) {
            for (int i = 0; i < syncRsp.data.size(); i++) {
                com.valnorix.higirl.im.model.ChatMessage resp = syncRsp.data.get(i);
                if (resp.groupId.equals("0")) {
                    ChatMessage item = MessageConverter.toPrivateChatMessage(resp);
                    item.senderName = friendProfile.nickname;
                    item.senderAvatar = friendProfile.avatar_url;
                    if (!TextUtils.isEmpty(friendProfile.mls_account_id)
                            && friendProfile.mls_account_id.equals(resp.chatto)
                            && !hasMessage(item.msgId)) {
                        addMessage(item);
                        fillPendingMessage(item);
                    }
                }
            }
        }
    }

    @Override
    public void onKickout(KickerResponse rsp, String groupId) {

    }

    @Override
    public void onSysMessage(String sysMessage, String groupId) {

    }

    @Override
    public void onRawPush(String raw) {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Does nothing while a load is running. On success it moves the cursor forward, converts and
     * caches the messages, calls onMessagePrepared once per partner, and merges by msgId into
     * allMessages. It then posts MSG_SORT_MESSAGES so sorting and display happen on the handler.
     */
    private void loadHistory(final String mls_account_id, String lastMessageId) {
        if (loadingHistory == false) {
            loadingHistory = true;
            if (chatStatus == 1) {
                return;
            }

            ImApi.getPrivateHistory(this, mls_account_id, lastMessageId, new ApiCallback<MessagePageResponse>() {
                @Override
                public void onException(ApiException e) {
                    loadingHistory = false;
                    Logger.logInfo("RequestException:" + e.getDetail());
                    Message errorMessage = Message.obtain();
                    errorMessage.what = MSG_SHOW_ERROR;
                    errorMessage.obj = HiGirl.getInstance().getApplicationContext()
                            .getResources().getString(R.string.serverbusy);
                    messageHandler.sendMessage(errorMessage);

                }

                @Override
                public void onComplete(MessagePageResponse data) {
                    MessagePageResponse response = data;
                    handleHistory(response);
                }

                public void handleHistory(MessagePageResponse response) {
                    loadingHistory = false;
                    if (response != null && response.data != null) {
                        ActivityPrivateBaseChat.this.lastMessageId = response.data.nextId;
                        chatStatus = response.data.isLast;
                        List<com.valnorix.higirl.im.model.ChatMessage> items = response.data.datas;
                        HashMap<Long, ChatMessage> map = new HashMap<Long, ChatMessage>();
                        // encounter information
                        ChatMessage lastEncounterMessage = null;
                        for (int i = 0; i < items.size(); i++) {
                            com.valnorix.higirl.im.model.ChatMessage resp = items.get(i);
                            lastEncounterMessage = MessageConverter.toPrivateChatMessage(resp);
                            lastEncounterMessage.senderName = friendProfile.nickname;
                            lastEncounterMessage.senderAvatar = friendProfile.avatar_url;
                            // Entries with msgId 0 are converted but neither cached nor shown.
                            if (lastEncounterMessage != null && lastEncounterMessage.msgId != 0) {
                                PrivateChatMessageContract.actionFor(lastEncounterMessage);
                                map.put(resp.msgId, lastEncounterMessage);
                                fillPendingMessage(lastEncounterMessage);
                            }

                        }

                        // historyLoaded makes onMessagePrepared fire only for the first successful
                        // page; resetChat clears the flag for the next partner.
                        if (!historyLoaded) {
                            if (items != null && items.size() > 0) {
                                onMessagePrepared(lastEncounterMessage);
                            } else {
                                onMessagePrepared(null);
                            }
                            historyLoaded = true;
                        }

                        mergeMessages(map);
                        Message message = Message.obtain();
                        message.what = MSG_SORT_MESSAGES;
                        message.arg1 = items.size();
                        messageHandler.sendMessage(message);
                        items.clear();
                    } else {
                        // A null response or page shows a data-error toast and leaves the list
                        // unchanged.
                        AppToast.showShortToast("数据错误");
                    }
                }


            });
        }

    }

    /**
     * Works in two passes. Entries already in allMessages absorb the incoming copy with the same
     * msgId, and the match is removed from the map; whatever is left is then appended. Example:
     * allMessages ids {5,7} and map {7,9} give 7 merged in place and 9 appended. The map is
     * changed, and appended entries follow HashMap order, so callers sort afterwards.
     */
    private void mergeMessages(HashMap<Long, ChatMessage> map) {
        for (ChatMessage item : allMessages) {
            if (map.containsKey(item.msgId)) {
                item.mergeFrom(map.get(item.msgId));
                map.remove(item.msgId);
            }
        }

        for (Long key : map.keySet()) {
            allMessages.add(map.get(key));
        }
    }

    /**
     * Shows offline messages and sends the others
     */
    private void sendPendingMessages() {
        // Offline-flagged messages are only displayed; all others go through sendMessage as new
        // messages. The list is cleared after the loop, so each queued message is handled once.
        if (pendingMessages != null && pendingMessages.size() > 0) {
            for (ChatMessage msg : pendingMessages) {
                if (msg.offline) {
                    addMessage(msg);
                    scheduleScrollToBottom();
                } else {
                    sendMessage(msg, true);
                }
            }
            pendingMessages.clear();
        }
    }

    /**
     * Positions the list at pos, keeping child pos's top offset when that many children exist and
     * using 0 otherwise.
     */
    private void scrollToPosition(int pos) {
        int realPos = chatListView.getHeaderViewsCount() + pos;
        int top = chatListView.getChildCount() > pos ? chatListView.getChildAt(pos).getTop() : 0;
        chatListView.setSelectionFromTop(pos, top);
    }


    /**
     * Loads the details of image, goods, order, card and coupon messages
     *
     * @param privateChatMessage
     */
    public void fillPendingMessage(final ChatMessage privateChatMessage) {
        // Each rich type fetches its details asynchronously and then, whatever the result,
        // re-caches the message and refreshes the list; failures leave the message as it was
        // converted. Type 2 uses imageId, 8 goodsId, 9 orderId, 11 cardGoodsId and 18
        // couponBatchId.
        switch (privateChatMessage.type) {
            case 2:
                ImApi.getImageDetail(this, privateChatMessage.imageId, new ApiCallback<ImageListResponse>() {
                    @Override
                    public void onException(ApiException e) {
                        Logger.logInfo(e.getDetail());
                    }

                    @Override
                    public void onComplete(ImageListResponse data) {
                        ImageListResponse imgResponse = data;
                        handleImageDetail(imgResponse);
                    }

                    public void handleImageDetail(ImageListResponse imgResponse) {
                        if (imgResponse != null && imgResponse.code == 0 && imgResponse.data != null
                                && imgResponse.data.size() > 0) {
                            // Only the first image's middle-size url is used.
                            privateChatMessage.imageUrl = imgResponse.data.get(0).imageMiddle;

                        }

                        PrivateChatMessageContract.actionFor(privateChatMessage);
                        refreshMessageList();
                    }
                });
                break;

            case 8:

                ImApi.getGoodsSimpleDetail(this, privateChatMessage.goodsId, new ApiCallback<GoodsListResponse>() {
                    @Override
                    public void onException(ApiException e) {

                    }

                    @Override
                    public void onComplete(GoodsListResponse data) {
                        GoodsListResponse response = data;
                        handleGoodsDetail(response);
                    }

                    public void handleGoodsDetail(GoodsListResponse response) {
                        if (response != null && response.code == 0 && response.data != null
                                && response.data.size() > 0) {
                            // goodsDetailId is copied from goodsId only after details have
                            // arrived.
                            privateChatMessage.goodsDetailId = privateChatMessage.goodsId;
                            privateChatMessage.goodsName = response.data.get(0).goodsName;
                            privateChatMessage.goodsPrice = response.data.get(0).goodsPrice;
                            privateChatMessage.goodsStock = response.data.get(0).goodsRepertory;
                            privateChatMessage.goodsImage = response.data.get(0).goodsImage;
                        }

                        PrivateChatMessageContract.actionFor(privateChatMessage);
                        refreshMessageList();
                    }

                });
                break;

            case 9:

                ImApi.getOrderDetail(this, privateChatMessage.orderId, new ApiCallback<OrderResponse>() {
                    @Override
                    public void onException(ApiException e) {

                    }

                    @Override
                    public void onComplete(OrderResponse data) {
                        OrderResponse response = data;
                        handleOrderDetail(response);
                    }

                    public void handleOrderDetail(OrderResponse response) {
                        if (response != null && response.code == 0 && response.data != null) {
                            // Copies the order's quantity, status, time and image; on any other
                            // response these fields keep their converted values.
                            privateChatMessage.quantity = response.data.orderNum;
                            privateChatMessage.orderStatus = response.data.orderStatus;
                            privateChatMessage.orderTime = response.data.orderCtime;
                            privateChatMessage.orderImageUrl = response.data.avatar;
                        }

                        PrivateChatMessageContract.actionFor(privateChatMessage);
                        refreshMessageList();
                    }
                });

                break;

            case 11:

                ImApi.getGoodsSimpleDetail(this, privateChatMessage.cardGoodsId, new ApiCallback<GoodsListResponse>() {
                    @Override
                    public void onException(ApiException e) {

                    }

                    @Override
                    public void onComplete(GoodsListResponse data) {
                        GoodsListResponse response = data;
                        handleGoodsDetail(response);
                    }

                    public void handleGoodsDetail(GoodsListResponse response) {
                        if (response != null && response.code == 0 && response.data != null
                                && response.data.size() > 0) {
                            // The card's price, name, image and description are replaced by the
                            // goods list data, with the description taken from goodsRecommend.
                            privateChatMessage.cardPrice = response.data.get(0).goodsPrice;
                            privateChatMessage.cardName = response.data.get(0).goodsName;
                            privateChatMessage.cardImage = response.data.get(0).goodsImage;
                            privateChatMessage.cardDesc = response.data.get(0).goodsRecommend;
                        }
                        PrivateChatMessageContract.actionFor(privateChatMessage);
                        refreshMessageList();
                    }
                });
                break;

            case 18:

                ImApi.getShopCouponInfo(this, privateChatMessage.couponBatchId, new ApiCallback<CouponResponse>() {
                    @Override
                    public void onException(ApiException e) {

                    }

                    @Override
                    public void onComplete(CouponResponse data) {
                        CouponResponse response = data;
                        handleCouponDetail(response);
                    }

                    public void handleCouponDetail(CouponResponse response) {
                        if (response != null && response.code == 0 && response.data != null) {
                            privateChatMessage.couponBatchId = response.data.batchId;
                            // The face value is turned into a string; for example 10 becomes "10".
                            privateChatMessage.couponAmount = "" + response.data.faceValue;
                            privateChatMessage.couponName = response.data.couponName;
                            privateChatMessage.couponShowDesc = response.data.showDesc;
                            privateChatMessage.couponDesc = response.data.couponDesc;
                            privateChatMessage.couponEndTime = response.data.endDate;
                        }
                        PrivateChatMessageContract.actionFor(privateChatMessage);
                        refreshMessageList();
                    }

                });

                break;
            default:
                break;
        }
    }

    /**
     * Works like saveEncounter, but also stores create_at from the message, reads the account
     * fresh, and maps unknown types to type "1" with their text as the content.
     */
    private void recordEncounter(ChatMessage message) {

        if (!TextUtils.isEmpty(friendProfile.mls_account_id)) {
            Account account = HiGirl.getInstance().getAccount();

            Encounter encounter = new Encounter();
            encounter.chat_id = friendProfile.mls_account_id;
            encounter.from_id = account.account_id;
            encounter.create_at = message.createTime;
            encounter.chat_avatar = friendProfile.avatar_url;
            encounter.chat_name = friendProfile.nickname;
            encounter.msg_type = "2";

            switch (message.type) {
                case 1:
                    encounter.type = "1";
                    encounter.content = message.content;
                    break;
                case 2:
                    encounter.type = "2";
                    encounter.content = "[图片]";
                    break;
                case 8:
                    encounter.type = "8";
                    encounter.content = "[商品]";
                    break;
                case 9:
                    encounter.type = "9";
                    encounter.content = "[订单]";
                    break;
                case 11:
                    encounter.type = "11";
                    encounter.content = "[卡片]";
                    break;
                case 18:
                    encounter.type = "18";
                    encounter.content = "[优惠券]";
                    break;
                default:
                    encounter.type = "1";
                    encounter.content = message.content;
                    break;
            }

            EncounterManager.addEncounter(encounter, false);
            EncounterDbConstants.updateEncounter(encounter, account);
        }

    }

}
