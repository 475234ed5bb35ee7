/*
 * Runs one group chat screen. The group detail request comes first: from its reply the screen
 * takes the chat id, builds the list adapter, registers for IM pushes, loads history pages, reads
 * the mute state and starts the notice ticker. Outgoing content (typed text, picked or captured
 * images, goods cards, coupons, life posts) passes through deliverMessage or the image upload path
 * to sendToServer, which marks each message sent or failed. allMessages is the working list that
 * loads, merges and appends change. refreshMessageList sorts it by time and copies it into
 * messages, the list the adapter displays. Most actions need chatId, so they do nothing useful
 * until the detail reply has set it.
 */
package com.valnorix.higirl.ui.my_message.group_chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.ImEventHandler;
import com.valnorix.higirl.background.chat.MessageConverter;
import com.valnorix.higirl.background.file.AreaFileLocator;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.GoodsDetailModel;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.ImManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.activity.PostLifeActivity;
import com.valnorix.higirl.im.activity.QuickReplyManageActivity;
import com.valnorix.higirl.im.adapter.QuickReplyAdapter;
import com.valnorix.higirl.im.event.MessageEvent;
import com.valnorix.higirl.im.event.PostLifeEvent;
import com.valnorix.higirl.im.listener.IMListener;
import com.valnorix.higirl.im.model.ChatHistoryResponse;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.ChatMessageListResponse;
import com.valnorix.higirl.im.model.ChatSyncResponse;
import com.valnorix.higirl.im.model.CouponResponse;
import com.valnorix.higirl.im.model.GoodsListResponse;
import com.valnorix.higirl.im.model.GroupListResponse;
import com.valnorix.higirl.im.model.ImageListResponse;
import com.valnorix.higirl.im.model.KickerResponse;
import com.valnorix.higirl.im.model.MessageListResponse;
import com.valnorix.higirl.im.model.MessagePageResponse;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.im.model.ShareGoodsResponse;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.im.model.richtext.RichTextResponse;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.quickreply.LocalMessageStore;
import com.valnorix.higirl.im.quickreply.NotificationHelper;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.im.client.ImClient;
import com.valnorix.higirl.life.ReportSelectDialog;
import com.valnorix.higirl.ui.main.ActivityArgs;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_goods.GoodsNewestActivity;
import com.valnorix.higirl.ui.my_message.chat_coupon.ActivityChooseCoupon;
import com.valnorix.higirl.ui.my_message.chat_coupon.CouponListResponse;
import com.valnorix.higirl.ui.my_message.group_chat.gift.ActivityPublishGift;
import com.valnorix.higirl.ui.my_message.group_chat.group_notice.ActivityGroupNotice;
import com.valnorix.higirl.ui.my_message.group_chat.group_notice.NoticeResponse;
import com.valnorix.higirl.ui.my_message.group_chat.setting.ActivityGroupSetting;
import com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list.ActivityMineGoodList;
import com.valnorix.higirl.ui.my_message.group_chat.shop_goods_list.GoodItem;
import com.valnorix.higirl.ui.my_message.group_chat.simple_goods.ImageInfoResponse;
import com.valnorix.higirl.ui.my_message.group_chat.simple_goods.ViewShowOrderDialog;
import com.valnorix.higirl.ui.my_message.message_center.EncounterManager;
import com.valnorix.higirl.ui.my_message.model.MessageInfo;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.FileUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.utils.NetworkUtil;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.widget.autolistview.XListViewForChat;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.photoview.PhotoView;
import com.valnorix.higirl.widget.photoview.PhotoViewAttacher;
import com.valnorix.higirl.widget.views.ChatDialogHelper;
import com.valnorix.higirl.widget.wheelview.DensityUtils;
import com.squareup.picasso.ImageWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is also the listener for its own clicks, long clicks, touches, size changes,
 * pull-to-refresh and photo taps, all wired in setListeners. It is added as an IM listener only
 * after the group detail loads, and is removed again in onDestroy.
 */
public class ActivityGroupChat extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, IMListener, SizeChangedView.SizeChangedListener, XListViewForChat.XListViewListener, PhotoViewAttacher.PhotoTapListener {

    /**
     * Menu labels for showMessageMenu. Its click handler picks the action by comparing the tapped
     * label with these literals, so the label text and the comparison must stay identical.
     */
    static final String[] reportOnlyOptions = new String[] { "举报" };
    static final String[] copyOnlyOptions = new String[] { "复制" };
    static final String[] copyReportOptions = new String[] { "复制", "举报" };
    /**
     * Report reasons in display order. The chosen index plus one is sent as the reason code, so
     * the first entry is sent as "1".
     */
    static final String[] reportReasons = new String[] { "色情，暴力违法内容", "广告，垃圾无用内容", "攻击不友善内容" };

    private SizeChangedView sizeChangedView;
    private PhotoView photoView;
    private String imagePath = "";
    private ImageInfoResponse goodsInfo;
    private GroupChatResponse groupDetail;
    private ViewShowOrderDialog orderDialog;
    private NoticeResponse groupNotice;
    /**
     * Mute flag. refreshMuteState overwrites it from the cached group state, and toggleMute sends
     * the opposite value and updates the flag only when the server accepts the change.
     */
    private boolean doNotDisturb = true;
    /**
     * IM chat id taken from the group detail reply. It stays empty until that reply arrives, and
     * sending, drafts, encounters and active-chat marking all check it first.
     */
    private String chatId = "";
    /**
     * Starts as the group id from the intent and is replaced by the groupId in the detail reply
     * once that loads.
     */
    private String higoGroupId = "";
    /**
     * Paging cursor for the history requests. "0" asks for the first page, and each reply replaces
     * it with its nextId, so the next request continues from where the last one ended.
     */
    private String cursor = "0";
    /**
     * isLast value from the latest history page. When it is 1, onRefresh stops pulling older pages
     * and shows the no-more toast.
     */
    private int historyEnd = 0;
    /**
     * True when the intent carried the push marker. Leaving the screen then opens MainActivity so
     * the user does not drop out of the app.
     */
    private boolean fromPush = false;
    private boolean readyFlag = true;
    /**
     * Set by the scroll listener whenever the list rests away from its last row. While it is true,
     * addMessage does not jump to the bottom, so reading older messages is not interrupted.
     */
    private boolean userScrolledUp = false;

    /**
     * Both animations scale around the view centre. The show animation grows the preview from 0 to
     * 1 and the hide animation shrinks it from 1 to 0; the hide listener makes the preview
     * invisible when it ends.
     */
    private ScaleAnimation showAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    private ScaleAnimation hideAnim = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    /**
     * The list handed to the chat adapter. Only refreshMessageList rewrites it, in place, by
     * copying the sorted allMessages, so the adapter keeps the same list instance.
     */
    public List<GroupChatMessage> messages = new ArrayList<GroupChatMessage>();
    /**
     * Working list for loads, merges and sends. Changes show on screen only after
     * refreshMessageList copies it into messages.
     */
    public List<GroupChatMessage> allMessages = new ArrayList<GroupChatMessage>();
    /**
     * Keeps loadMessages from starting a second history request while one is pending. Both request
     * callbacks reset it.
     */
    public boolean loadingMessages = false;

    /**
     * Content of type "1" group notices, shown one at a time in the notice bar by the
     * NoticeCycleTask.
     */
    private ArrayList<String> noticeTexts = new ArrayList<String>();
    /**
     * Runs the notice ticker; onDestroy removes its pending callback.
     */
    private Handler handler = new Handler();
    private View goodsUpdateView;
    private TextView goodsUpdateNumber;
    private Runnable noticeTask;
    private ImageView gotoGoodsListIcon, headLeftIcon, rightImage, headerBg, timeIcon;
    private TextView headTitle, locationText, timeText;
    private XListViewForChat listView;
    private GridView richGrid;
    private RichMenuAdapter richAdapter;
    private GroupChatAdapter chatAdapter;
    private Context appContext;

    private View inputContainer, windowView, moreRichView;
    private EditText inputContent;
    private TextView sendButton;
    private View richContainer, quickReplyContainer;
    private ImageView quickReplyIcon;
    private RecyclerView recyclerView;
    private QuickReplyAdapter quickReplyAdapter;
    private boolean richPanelShown = false, quickReplyShown = false;

    ImManager imManager = ImManager.getInstance();

    /**
     * what codes for messageHandler. Only the fact that they are distinct matters, since
     * handleMessage compares against each in turn.
     */
    private int msgLoadMoreDone = 1000;
    private int msgSortAndShow = 1003;
    private int msgError = 1004;
    private int msgNoMore = 1005;
    private int msgRefresh = 1006;

    /**
     * Starts the screen for one group. onCreate reads the id back from the "group_id" extra.
     */
    public static void launch(Context context, String higoGroupId) {
        Intent intent = new Intent(context, ActivityGroupChat.class);
        intent.putExtra("group_id", higoGroupId);
        context.startActivity(intent);
    }

    /**
     * Created on the thread that builds the activity, so work posted here from request callbacks
     * runs there, which keeps list and adapter changes on one thread.
     */
    Handler messageHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            // After older messages are prepended, this keeps the row that was on top in place.
            // arg1 is the number of new rows, so the old first row now sits at header count plus
            // arg1; for example with 1 header and 20 new rows it becomes position 21.
            if (msg.what == msgLoadMoreDone) {
                if (listView != null) {
                    listView.stopRefreshing();
                    // The pixel offset of the first message row is read before the refresh. When
                    // position 0 (the header) is showing, child 1 is the first message; otherwise
                    // child 0 is.
                    int top = 0, count = listView.getFirstVisiblePosition();
                    int pos = listView.getHeaderViewsCount() + msg.arg1;
                    if (count == 0 && listView.getChildCount() > 1) {
                        top = listView.getChildAt(1).getTop();
                    } else if (listView.getChildCount() > 0) {
                        top = listView.getChildAt(0).getTop();
                    }
                    // The refresh has to happen before setSelectionFromTop so that the adapter
                    // already contains the new rows when the position is applied.
                    refreshMessageList();
                    listView.setSelectionFromTop(pos, top);
                }
            }

            // Posted after the first history page is merged. allMessages is sorted by time, shown,
            // and then scrolled to arg1, which the poster sets to the list size so the view lands
            // near the newest message.
            if (msg.what == msgSortAndShow) {
                // 排序
                Collections.sort(allMessages, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        GroupChatMessage itemA = (GroupChatMessage) o1;
                        GroupChatMessage itemB = (GroupChatMessage) o2;
                        return compareByTime(itemA, itemB);
                    }

                    public int compareByTime(GroupChatMessage a, GroupChatMessage b) {
                        return a.time > b.time ? 1 : a.time < b.time ? -1 : 0;
                    }
                });
                refreshMessageList();

                scrollToPosition(msg.arg1);

                // 获取用户信息
                if (messages.size() >= 1) {
                    final GroupChatMessage last = messages.get(messages.size() - 1);
                    UserInfoLoader.getUserInfoByMlsId(HiGirl.getInstance().getCurrentActivity(), last.senderId, new UserInfoLoader.UserInfoCallback() {
                        @Override
                        public void onSuccess(UserMapResponse.UserMapData.UserMapItem user) {
                            recordChatEncounter(last, user);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                        }
                    });
                }
            }
            if (msg.what == msgRefresh) {
                refreshMessageList();
                scrollToPosition(msg.arg1);
            }
            // obj carries the error text set by the request callback. The refresh spinner is
            // stopped so pull-to-refresh can be tried again.
            if (msg.what == msgError) {
                AppToast.showLongToast(msg.obj.toString());
                listView.stopRefreshing();
            }
            if (msg.what == msgNoMore) {
                AppToast.showShortToast("没有更多消息了~");
            }
        }
    };

    private Handler scrollHandler = new Handler();
    /**
     * Selects toward the end of the list. It runs only through scrollToBottomSoon's delay, by
     * which time the adapter has been notified of new rows.
     */
    private Runnable scrollToBottom = new Runnable() {
        @Override
        public void run() {
            if (listView != null && listView.getAdapter() != null) {
                listView.setSelection(listView.getBottom());
            }
        }
    };
    /**
     * Serializes onUnreadMessages batches, so two pushes cannot interleave their duplicate checks
     * and adds.
     */
    private Object listLock = new Object();

    @Override
    protected void preCreate() {
        super.preCreate();
        useEventbus();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        appContext = this.getApplicationContext();

        higoGroupId = getIntent().getStringExtra("group_id");
        setContentView(R.layout.activity_group_chat);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getIntent() != null) {
            final Intent intent = getIntent();
            // Push intents carry the "from_push_intent" marker, and their group id is read again
            // from the same intent.
            fromPush = intent.hasExtra("from_push_intent");
            if (fromPush) {
                higoGroupId = intent.getStringExtra("group_id");
            }
        }

        super.onCreate(bundle);
        loadGroupDetail(higoGroupId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(chatId)) {
            setActiveGroup(chatId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setActiveGroup("0");
    }

    /**
     * Rebuilds allMessages from messages, the last refreshed state, then appends the new message
     * and refreshes, which re-sorts by time. The list auto-scrolls only if the user was already at
     * the bottom.
     */
    public void addMessage(GroupChatMessage message) {
        allMessages.clear();
        allMessages.addAll(messages);
        allMessages.add(message);
        refreshMessageList();
        if (!userScrolledUp) {
            scrollToBottomSoon();
        }
    }

    @Override
    protected void getViews() {
        showAnim.setDuration(300);
        hideAnim.setDuration(300);

        showAnim.setAnimationListener(new Animation.AnimationListener() {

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

        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                photoView.setVisibility(View.INVISIBLE);
            }
        });

        orderDialog = (ViewShowOrderDialog) this.findViewById(R.id.showOrderDialog);
    }

    @Override
    protected void initViews() {
        initQuickReply();
        sizeChangedView = (SizeChangedView) findViewById(R.id.sizeChangedView);
        windowView = this.findViewById(R.id.window);

        photoView = (PhotoView) this.findViewById(R.id.zoomImageView);

        headLeftIcon = (ImageView) this.findViewById(R.id.tv_head_left);
        headTitle = (TextView) this.findViewById(R.id.tv_head_title);
        headerBg = (ImageView) this.findViewById(R.id.layout_header_bg);
        locationText = (TextView) this.findViewById(R.id.location);
        timeText = (TextView) this.findViewById(R.id.time);
        timeIcon = (ImageView) this.findViewById(R.id.iv_icon_time_tiny);
        rightImage = (ImageView) this.findViewById(R.id.right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.icon_lock);
        goodsUpdateView = findViewById(R.id.goodsUpdateView);
        goodsUpdateView.setVisibility(View.GONE);
        goodsUpdateNumber = (TextView) findViewById(R.id.goodsUpdateNumber);
        gotoGoodsListIcon = (ImageView) findViewById(R.id.gotoGoodsList);
        listView = (XListViewForChat) findViewById(R.id.listview);
        listView.setAutoRefreshEnable(true);
        listView.setXListViewListener(this);
        // Lifting a finger on the list hides the keyboard and both input panels. Returning false
        // lets the list still scroll and handle the touch.
        listView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        hideInputPanels();
                        break;
                }
                return false;
            }
        });

        // Once scrolling stops, the list counts as at the bottom only when the last visible index
        // equals count minus 1. With 30 rows, for example, a last visible position of 29 clears
        // userScrolledUp and 27 sets it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && listView.getAdapter() != null) {
                    if (view.getLastVisiblePosition() != listView.getAdapter().getCount() - 1) {
                        userScrolledUp = true;
                    } else {
                        userScrolledUp = false;
                    }
                }
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        moreRichView = this.findViewById(R.id.moreRich);
        quickReplyIcon = (ImageView) findViewById(R.id.iv_quick_reply);

        richGrid = (GridView) findViewById(R.id.gvRich);
        // Initial grid of input actions; refreshRichAdapter replaces it after the detail loads.
        richGrid.setAdapter(new RichMenuAdapter(this, buildRichItems()));

        inputContainer = this.findViewById(R.id.inputContainer);
        sendButton = (TextView) this.findViewById(R.id.sendButton);
        inputContent = (EditText) this.findViewById(R.id.input_content);
        // Giving the text field focus closes whichever panel is open, resets its flag and icon,
        // and restores resize mode, so the keyboard and a panel never show together.
        inputContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (richPanelShown) {
                        richContainer.setVisibility(View.GONE);
                        richPanelShown = false;
                    }
                    if (quickReplyShown) {
                        quickReplyContainer.setVisibility(View.GONE);
                        quickReplyIcon.setImageResource(R.drawable.ic_keyboard);
                        quickReplyShown = false;
                    }
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }
        });
        // Every edit toggles send versus more and, once chatId is known, saves the text as this
        // chat's draft; loadGroupDetail restores that draft.
        inputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String txt = s.toString();
                updateSendButton(txt);
                if (!TextUtils.isEmpty(chatId)) {
                    LocalMessageStore.getInstance().saveLocalMessage(chatId, txt);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Quick replies come from the shared manager. Tapping one replaces the whole input text, and
     * long taps are not consumed.
     */
    private void initQuickReply() {
        richContainer = findViewById(R.id.richContainer);
        quickReplyContainer = findViewById(R.id.quickReplyContainer);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        quickReplyAdapter = new QuickReplyAdapter(this, false, new QuickReplyAdapter.QuickReplyListener() {
            @Override
            public void onQuickReplyClick(QuickReply quickReply) {
                inputContent.setText(quickReply.content);
            }

            @Override
            public boolean onQuickReplyLongClick(QuickReply quickReply) {
                return false;
            }
        });
        quickReplyAdapter.setItems(QuickReplyManager.getInstance().getQuickReplies());
        recyclerView.setAdapter(quickReplyAdapter);
    }

    /**
     * Empty input shows the more button and hides send; any text does the reverse, so exactly one
     * of the two is visible.
     */
    private void updateSendButton(String txt) {
        if (TextUtils.isEmpty(txt)) {
            moreRichView.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            moreRichView.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hideInputPanels runs first, so both containers start hidden. Opening switches to pan mode
     * and drops focus so the panel is not resized away. Closing requests focus and shows the
     * keyboard; the focus listener then clears richPanelShown.
     */
    private void toggleRichPanel() {
        hideInputPanels();
        if (!richPanelShown) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            inputContent.clearFocus();
            richContainer.setVisibility(View.VISIBLE);
            quickReplyContainer.setVisibility(View.GONE);
            richPanelShown = true;
            quickReplyShown = false;
        } else {
            inputContent.setFocusable(true);
            inputContent.setFocusableInTouchMode(true);
            inputContent.requestFocus();
            CommonUtils.toggleKeyboard(this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            richContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the views and never touches the shown flags; callers and the focus listener keep
     * those in step.
     */
    private void hideInputPanels() {
        CommonUtils.hideKeyboard(this, inputContent);
        richContainer.setVisibility(View.GONE);
        quickReplyContainer.setVisibility(View.GONE);
    }

    /**
     * Works the same way as toggleRichPanel for the quick reply panel, and also swaps the toggle
     * icon between keyboard and quick reply so it shows what a tap will open.
     */
    private void toggleQuickReply() {
        hideInputPanels();
        if (!quickReplyShown) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            inputContent.clearFocus();
            richContainer.setVisibility(View.GONE);
            quickReplyContainer.setVisibility(View.VISIBLE);
            quickReplyIcon.setImageResource(R.drawable.ic_keyboard);
            quickReplyShown = true;
            richPanelShown = false;
        } else {
            inputContent.setFocusable(true);
            inputContent.setFocusableInTouchMode(true);
            inputContent.requestFocus();
            CommonUtils.toggleKeyboard(this);
            quickReplyIcon.setImageResource(R.drawable.ic_quick_reply);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            quickReplyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        rightImage.setOnClickListener(this);
        headLeftIcon.setOnClickListener(this);
        moreRichView.setOnClickListener(this);
        quickReplyIcon.setOnClickListener(this);

        sendButton.setOnClickListener(this);
        photoView.setOnPhotoTapListener(this);
        photoView.setOnLongClickListener(this);
        sizeChangedView.setSizeChangedListener(this);
        findViewById(R.id.quick_reply_setting).setOnClickListener(this);
    }

    /**
     * Shows a progress dialog that each reply path dismisses. A reply that does not parse just
     * returns; a non-zero code shows the server's message.
     */
    private void loadGroupDetail(String higoGroupId) {
        showDialog();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("group_id", higoGroupId));
        RequestHelper.getWithLogin(this, parameters, ApiEndpoints.groupDetailPath, new ApiCallback<String>() {

            @Override
            public void onComplete(String result) {
                handleGroupDetail(result);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showError(e, "获取群详情失败");
            }

            public void handleGroupDetail(String json) {
                dismissDialog();
                groupDetail = HiGirl.getInstance().getHelper().fromJson(json, GroupChatResponse.class);
                if (groupDetail == null) {
                    return;
                }
                // The order matters here. chatId must be set before the adapter, IM account,
                // listener and history load that use it. refreshRichAdapter must run before
                // refreshMuteState, because setMenuItemIcon edits richAdapter's items and a later
                // rebuild would reset the icon.
                if (groupDetail.code == 0) {
                    bindHeader();
                    ActivityGroupChat.this.higoGroupId = groupDetail.data.groupId;
                    chatId = groupDetail.data.groupChatId;
                    initChatAdapter(groupDetail);
                    ImEventHandler.getInstance().setAccount(chatId);
                    if (TextUtils.isEmpty(chatId)) {
                        AppToast.showShortToast("群HIGOid初始化失败，无法聊天");
                    }
                    imManager.addListener(ActivityGroupChat.this);
                    afterDetailLoaded();
                    setActiveGroup(chatId);
                    refreshRichAdapter();
                    loadMessages();
                    refreshRichAdapter();
                    refreshMuteState(chatId);
                    loadGroupNotice(ActivityGroupChat.this.higoGroupId);

                    // The saved draft is restored only into an empty field, so text typed before
                    // the reply arrived is kept.
                    if (inputContent != null && TextUtils.isEmpty(inputContent.getText()) && !TextUtils.isEmpty(chatId)) {
                        inputContent.setText(LocalMessageStore.getInstance().getMessageText(chatId));
                    }
                } else {
                    AppToast.showShortToast(groupDetail.message);
                }
            }
        });
    }

    /**
     * "0" means no active group: notifications are re-enabled for it. Any other id becomes the
     * active chat, its notifications are suppressed and its session is marked read.
     */
    private void setActiveGroup(String groupId) {
        imManager.setActiveChat(ImClient.ChatTargetType.GROUP, groupId);
        if ("0".equals(groupId)) {
            NotificationHelper.getInstance().setActiveGroupChat(groupId, false);
        } else {
            NotificationHelper.getInstance().setActiveGroupChat(groupId, true);
            SessionManager.getInstance().markRead(groupId);
        }
    }

    private void afterDetailLoaded() {
    }

    /**
     * Builds a new adapter from fresh items, which drops any icon that setMenuItemIcon set before.
     * This is why refreshMuteState runs after it.
     */
    private void refreshRichAdapter() {
        richAdapter = new RichMenuAdapter(this, buildRichItems());
        richGrid.setAdapter(richAdapter);
    }

    /**
     * Location is shown as country and city joined by a full-width comma. The clock icon is hidden
     * when the group has no local time.
     */
    private void bindHeader() {
        headTitle.setText(groupDetail.data.groupName);
        HiGirl.getInstance().getImageWrapper().displayImage(groupDetail.data.groupHeader, headerBg, ImageOptions.defaultOptions);
        locationText.setText(groupDetail.data.country + "，" + groupDetail.data.city);
        if (!TextUtils.isEmpty(groupDetail.data.localTime)) {
            timeIcon.setVisibility(View.VISIBLE);
            timeText.setText(groupDetail.data.localTime);
        } else {
            timeIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The grid shows these eight entries in this order. MessageInfo.type holds the drawable id and
     * content holds the label; the grid click handler acts by matching the label text.
     */
    private ArrayList<MessageInfo> buildRichItems() {
        ArrayList<MessageInfo> items = new ArrayList<MessageInfo>();
        items.add(new MessageInfo(R.drawable.icon_pic, getString(R.string.rich_pic)));
        items.add(new MessageInfo(R.drawable.icon_capture, getString(R.string.rich_camera)));
        items.add(new MessageInfo(R.drawable.orderlist, getString(R.string.rich_sku_list)));
        items.add(new MessageInfo(R.drawable.fast_upload, getString(R.string.rich_fast_create)));
        items.add(new MessageInfo(R.drawable.chat_coupon, getString(R.string.rich_send_coupon)));
        items.add(new MessageInfo(R.drawable.icon_notice, getString(R.string.rich_room_notice)));
        items.add(new MessageInfo(R.drawable.im_post_life, getString(R.string.im_post_life)));
        items.add(new MessageInfo(R.drawable.icon_group_talk_silent, getString(R.string.rich_room_silent)));
        return items;
    }

    /**
     * A screen opened from a push has no previous screen in the app, so MainActivity is started
     * before finishing.
     */
    private void exitPage() {
        if (!fromPush) {
            finish();
        } else { // 从push而来
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent() != null) {
            fromPush = intent.hasExtra("from_push_intent");
            if (fromPush) {
                higoGroupId = intent.getStringExtra("group_id");
                loadGroupDetail(higoGroupId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == RESULT_OK) {
            // Each picked path is resized, saved, shown and uploaded on its own, so picking three
            // images sends three messages.
            String[] arr = data.getStringArrayExtra("select_paths");
            if (arr != null && arr.length > 0) {
                for (int i = 0; i < arr.length; i++) {
                    sendImageFile(arr[i]);
                }
                hideInputPanels();
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // The capture path goes into the imagePath field first, because createImageMessage
            // reads it from there.
            this.imagePath = data.getStringExtra("photo_path");
            GroupChatMessage msg = createImageMessage();
            sendImageMessage(msg);
            hideInputPanels();
        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            // Each entry is a GoodItem as JSON and becomes a type 11 card. deliverMessage with
            // true shows it, stores it, records the encounter and sends it.
            ArrayList<String> result = data.getStringArrayListExtra("list");
            for (int i = 0; i < result.size(); i++) {
                String json = result.get(i);
                GoodItem item = HiGirl.getInstance().getHelper().fromJson(json, GoodItem.class);
                //构造单品列表
                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.type = 11;
                groupChatMessage.goodsId = item.goodsId;
                groupChatMessage.goodsName = item.goodsName;
                groupChatMessage.goodsPrice = item.finalPrice;
                groupChatMessage.goodsDesc = item.goodsDesc;
                groupChatMessage.goodsImage = item.mainImage.image_original;
                deliverMessage(groupChatMessage, true);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Result 1001 makes the input row visible again.
            if (inputContainer != null) {
                inputContainer.setVisibility(View.VISIBLE);
            }
        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("list");
            for (int i = 0; i < result.size(); i++) {
                String json = result.get(i);
                GoodItem item = HiGirl.getInstance().getHelper().fromJson(json, GoodItem.class);
                //构造单品列表
                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.type = 11;
                groupChatMessage.goodsId = item.goodsId;
                groupChatMessage.goodsName = item.goodsName;
                groupChatMessage.goodsPrice = "￥" + item.finalPrice;
                groupChatMessage.goodsDesc = item.goodsDesc;
                groupChatMessage.goodsImage = item.mainImage.image_original;
                deliverMessage(groupChatMessage, true);
            }
        } else if (requestCode == 105 && resultCode == RESULT_OK) {
            // The chosen coupon comes back as JSON and is sent as a type 18 message carrying the
            // coupon's batch id, name, face value, dates and description.
            String coupon = data.getStringExtra("coupon");
            if (!TextUtils.isEmpty(coupon)) {
                CouponListResponse.CouponItem couponItem = HiGirl.getInstance().getHelper().fromJson(coupon, CouponListResponse.CouponItem.class);
                GroupChatMessage couponMessage = new GroupChatMessage();
                couponMessage.type = 18;
                couponMessage.couponId = couponItem.batchId;
                couponMessage.couponName = couponItem.couponName;
                couponMessage.couponAmount = couponItem.faceValue;
                couponMessage.couponStartTime = couponItem.startDate;
                couponMessage.couponEndTime = couponItem.endDate;
                couponMessage.couponCondition = couponItem.couponDesc;
                deliverMessage(couponMessage, true);
            }
        }
    }

    /**
     * Takes the goods from the bundle's "fast_create_goods" JSON and turns it into a type 11 card,
     * using the first goods image as the card image.
     */
    private void addGoodsFromBundle(Bundle bundle) {
        String json = bundle.getString("fast_create_goods", "");
        if (!TextUtils.isEmpty(json)) {
            GoodsDetailModel goodsModel = HiGirl.getInstance().getHelper().fromJson(json, GoodsDetailModel.class);
            if (goodsModel != null && goodsModel.data != null) {
                GroupChatMessage groupChatMessage = new GroupChatMessage();
                groupChatMessage.type = 11;
                groupChatMessage.goodsId = goodsModel.data.goods_id;
                groupChatMessage.goodsName = goodsModel.data.goods_name;
                groupChatMessage.goodsPrice = goodsModel.data.goods_display_final_price;
                groupChatMessage.goodsDesc = goodsModel.data.goods_desc;
                groupChatMessage.goodsImage = goodsModel.data.goods_image.get(0).image_original;
                deliverMessage(groupChatMessage, true);
            }
        }
    }

    /**
     * Event bus delivery on the main thread. Only events whose owner is GOODS_LIST_UPDATE and that
     * carry a bundle add a goods card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void AddGoodsResult(ActivityArgs args) {
        if (RefreshEvent.GOODS_LIST_UPDATE.equals(args.getOwner())) {
            if (args.getArgs() != null) {
                addGoodsFromBundle(args.getArgs());
            }
        }
    }

    /**
     * Image selection arriving by event instead of an activity result goes through the same
     * per-path sending as result 101.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onImageSelectEvent(MessageEvent event) {
        if (MessageEvent.MessageEventKind.GROUP_CHAT_SEND_IMAGE.equals(event.type)) {
            if (event.ids != null && event.ids.size() > 0) {
                for (int i = 0; i < event.ids.size(); i++) {
                    sendImageFile(event.ids.get(i));
                }
                hideInputPanels();
            }
        }
    }

    /**
     * Acts only on a successful post. Without a postItem, a type 19 message is built from the
     * event's life info and also sent to the server. fillMessageSender runs before the type is
     * set, because it starts by resetting the message. A ready postItem is only shown and
     * recorded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onLifeEvent(PostLifeEvent event) {
        if (event.result == PostLifeEvent.PostLifeResult.POST_LIFE_SUCCESS) {
            if (event.postItem == null) {
                GroupChatMessage msg = new GroupChatMessage();
                fillMessageSender(msg);
                msg.type = 19;
                msg.lifeId = event.lifeInfo.title;
                msg.lifeTitle = event.lifeInfo.address;
                msg.lifeImage = event.lifeInfo.attachments.get(0).sourceUrl;
                addMessage(msg);
                recordEncounter(msg);
                sendToServer(msg);
            } else {
                addMessage(event.postItem);
                recordEncounter(event.postItem);
            }
        }
    }

    /**
     * Loads the image, reads its original size, scales it to 750 px wide and saves it as a new
     * file. For example, a 1500 px wide photo is scaled by 0.5 and a 375 px one by 2.0. If any of
     * this throws, the unscaled bitmap is kept.
     */
    private void sendImageFile(String imagePath) {
        this.imagePath = imagePath;
        Bitmap b = BitmapUtil.decodeFileSafely(imagePath);
        try {
            // 解析像素
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap mBitmap = null;

            // scale to a width of 750 px
            float scaleW = 750 / (options.outWidth * 1.0f);
            Matrix mtx = new Matrix();
            mtx.postScale(scaleW, scaleW);
            mBitmap = Bitmap.createBitmap(b, 0, 0, options.outWidth, options.outHeight, mtx, true);

            // The source is replaced only when a new bitmap was actually made; createBitmap may
            // return the same object, which must not be recycled.
            if (mBitmap != null && mBitmap != b) {
                b.recycle();
                b = mBitmap;
            }
        } catch (Exception e) {
        }
        // The result is always saved to a new image file at quality 100, and that path replaces
        // imagePath, so the uploaded file is the scaled copy.
        this.imagePath = AreaFileLocator.createImageFile().getAbsolutePath();
        FileUtils.saveBitmap(b, this.imagePath, 100);
        GroupChatMessage msg = createImageMessage();
        // Recycled after saving, because the file now holds the pixels and createImageMessage
        // needs only the path.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
        sendImageMessage(msg);
    }

    /**
     * Reads the path from the imagePath field, so callers set that first. The message is shown and
     * stored locally before any upload, which lets the user see it while the upload runs.
     */
    private GroupChatMessage createImageMessage() {
        GroupChatMessage message = new GroupChatMessage();
        message.imagePath = this.imagePath;
        message.type = 2;
        fillMessageSender(message);
        addMessage(message);
        GroupChatMessageContract.actionFor(message);
        return message;
    }

    /**
     * Refuses when the path is empty or the file is gone. Asks for login when the upload endpoint
     * is outside the whitelist and there is no token. Then uploads with the account token, and on
     * success records the image id and URL and publishes the message.
     */
    private void sendImageMessage(final GroupChatMessage message) {
        if (TextUtils.isEmpty(message.imagePath)) {
            AppToast.showShortToast("图片已经被删除");
            return;
        }
        if (!TextUtils.isEmpty(message.imagePath) && !new File(message.imagePath).exists()) {
            AppToast.showShortToast("图片已经被删除");
            return;
        }
        if (ApiEndpoints.isOutsideWhitelist(ApiEndpoints.imageUploadPath)) {
            if (TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
                HiGirl.getInstance().startLoginActivity(this);
                return;
            }
        }
        List<NameValuePair> loginParameters = new ArrayList<NameValuePair>();
        Account account = HiGirl.getInstance().getAccount();
        loginParameters.add(new BasicNameValuePair("access_token", account.token));
        RequestHelper.request(this, loginParameters, message.imagePath, ApiEndpoints.imageUploadPath, new ApiCallback<String>() {

            @Override
            public void onComplete(String result) {
                handleUploadResponse(result);
            }

            @Override
            public void onException(ApiException e) {
                // 上传失败
                message.status = -1;
                GroupChatMessageContract.applyAction(message);
                refreshMessageList();
            }

            public void handleUploadResponse(String jsonData) {
                goodsInfo = HiGirl.getInstance().getHelper().fromJson(jsonData, ImageInfoResponse.class);
                // A reply that does not parse, has a non-zero code or has no data marks the
                // message failed (status -1), stores that and refreshes, so the row can show the
                // failure.
                if (goodsInfo == null || goodsInfo.code != 0 || goodsInfo.data == null) {
                    message.status = -1;
                    GroupChatMessageContract.applyAction(message);
                    refreshMessageList();
                    AppToast.showShortToast("图片发送失败");
                    return;
                }
                message.imageId = goodsInfo.data.image_id;
                message.imageUrl = goodsInfo.data.image_middle;
                sendToServer(message);
                ActivityGroupChat.this.scrollToBottomSoon();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                if (headLeftIcon != null) {
                    CommonUtils.hideKeyboard(this, headLeftIcon);
                }
                exitPage();
                break;
            case R.id.iv_quick_reply:
                toggleQuickReply();
                break;
            case R.id.moreRich:
                toggleRichPanel();
                break;
            case R.id.sendButton:
                sendText();
                break;
            case R.id.right_image:
                // The shop page opens only when the detail has a group id. Before that the lock
                // icon does nothing.
                if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupId)) {
                    startActivity(ShopInfoActivity.createIntent(this, higoGroupId));
                }
                break;
            case R.id.quick_reply_setting:
                QuickReplyManageActivity.start(this);
                break;
        }
    }

    /**
     * Checks run in order: empty after trimming, more than 500 characters, no network, no group
     * detail, no login token. Each check stops with a toast. For example "  hi " is trimmed to
     * "hi" and passes the first two checks.
     */
    private void sendText() {
        String content = inputContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            AppToast.showShortToastRes(R.string.chat_send_empty);
            return;
        }
        if (!TextUtils.isEmpty(content) && content.length() > 500) {
            AppToast.showShortToast("最多输入500个字");
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            AppToast.showShortToast("当前没有网络~");
            return;
        }
        if (groupDetail == null || groupDetail.data == null) {
            AppToast.showShortToast("群圈参数异常，请返回重试");
            return;
        }
        if (TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
            HiGirl.getInstance().startLoginActivity(this);
            AppToast.showShortToast("登录状态异常，请返回重试");
            return;
        }
        // only login can send msg.
        inputContent.setText("");
        GroupChatMessage message = new GroupChatMessage();
        message.content = content;
        message.type = 1;
        if (!TextUtils.isEmpty(chatId)) {
            LocalMessageStore.getInstance().saveLocalMessage(chatId, "");
        }
        deliverMessage(message, true);
        scrollToBottomSoon();

    }

    /**
     * Expects comma-separated paths and shows only the first. Paths starting with "http" load as
     * URLs and anything else as a local file. The preview is made visible before loading, and the
     * show animation restarts on every call.
     */
    public void showImagePreview(String imagePaths) {
        DensityUtils.hideKeyboard(this, inputContent);
        photoView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imagePaths)) {
            String[] paths = imagePaths.split(",");
            if (paths.length > 0) {
                String firstImage = paths[0];
                if (firstImage.startsWith("http")) {
                    ImageWrapper.with(this).load(firstImage).into(photoView);
                } else {
                    ImageWrapper.with(this).load(new File(firstImage)).into(photoView);
                }
                photoView.clearAnimation();
                photoView.startAnimation(showAnim);
            }
        }
    }

    /**
     * Visibility is not changed here; the hide animation's end listener makes the preview
     * invisible.
     */
    private void hideImagePreview() {
        photoView.clearAnimation();
        photoView.startAnimation(hideAnim);
    }

    /**
     * Gives an existing message a new time in seconds and pending status (0), then resends it. An
     * image without an uploaded URL goes through the upload again. Removing the message before
     * adding it keeps it in the list once, and the refresh moves it to its new time.
     */
    public void sendMessage(GroupChatMessage message) {
        message.time = System.currentTimeMillis() / 1000;
        message.status = 0;

        if (message.type == 2) {
            if (!TextUtils.isEmpty(message.imageUrl)) {
                sendToServer(message);
            } else {
                sendImageMessage(message);
            }
        } else {
            sendToServer(message);
        }
        allMessages.remove(message);
        allMessages.add(message);
        refreshMessageList();
    }

    /**
     * With storeLocal true the message is shown, written locally and summarised in the
     * conversation list. With false only the stored copy is updated. The message is sent to the
     * server in both cases, and a null message is ignored.
     */
    private void deliverMessage(GroupChatMessage msg, boolean storeLocal) {
        if (msg != null) {
            fillMessageSender(msg);
            if (storeLocal) {
                addMessage(msg);
                GroupChatMessageContract.actionFor(msg);
                recordEncounter(msg);
            } else {
                GroupChatMessageContract.applyAction(msg);
            }
            sendToServer(msg);
        }
    }

    /**
     * Builds the conversation-list summary for a message the current user sent, as the user's
     * nickname followed by the text or a bracketed tag for cards, coupons and images. Other types
     * fall back to the text. Nothing is recorded before chatId is known.
     */
    private void recordEncounter(GroupChatMessage msg) {
        if (!TextUtils.isEmpty(chatId)) {
            Account mine = HiGirl.getInstance().getAccount();
            Encounter encounter = new Encounter();
            encounter.chat_id = chatId;
            if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupName)) {
                encounter.chat_name = groupDetail.data.groupName;
            }
            if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupHeader)) {
                encounter.chat_avatar = groupDetail.data.groupHeader;
            }

            encounter.msg_type = "1";
            // Time in seconds, the same unit as message times.
            encounter.create_at = System.currentTimeMillis() / 1000;
            switch (msg.type) {
                case 1:
                    encounter.type = "1";
                    encounter.content = mine.nickname + " : " + msg.content;
                    break;
                case 11:
                    encounter.type = "11";
                    encounter.content = mine.nickname + " : [卡片]";
                    break;
                case 18:
                    encounter.type = "18";
                    encounter.content = mine.nickname + " : [优惠券]";
                    break;
                case 2:
                    encounter.type = "2";
                    encounter.content = mine.nickname + " : [图片]";
                    break;
                default:
                    encounter.type = "1";
                    encounter.content = mine.nickname + " : " + msg.content;
                    break;
            }
            EncounterManager.addEncounter(encounter, false);
            EncounterDbConstants.updateEncounter(encounter, mine);
        }
    }

    /**
     * Publishes the message and updates its status from the reply: a non-zero sendStatus shows the
     * server text and marks it failed (-1); zero marks it sent (1) and merges the server copy. A
     * failed request marks it failed too. Refreshes go through runOnUiThread so the adapter is
     * notified on the main thread.
     */
    private void sendToServer(final GroupChatMessage msg) {
        ImApi.publishGroupMessage(this, msg, new ApiCallback<SendMessageResponse>() {
            @Override
            public void onComplete(SendMessageResponse result) {
                handleSendResult(result);
            }

            public void handleSendResult(SendMessageResponse result) {
                if (result != null) {
                    if (result.sendStatus != 0) {
                        AppToast.showShortToast(result.msg);

                        msg.status = -1;
                        GroupChatMessageContract.applyAction(msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshMessageList();
                            }
                        });
                    } else {
                        msg.status = 1;
                        // Every returned message is merged into the same local message and stored.
                        // When the reply holds several, later ones overwrite overlapping fields.
                        for (ChatMessage m : result.data) {
                            MessageConverter.updateGroupChatMessage(msg, m);
                            GroupChatMessageContract.applyAction(msg);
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

            @Override
            public void onException(ApiException e) {
                // 发送异常
                AppToast.showShortToast("发送失败");
                msg.status = -1;
                GroupChatMessageContract.applyAction(msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessageList();
                    }
                });
            }
        });
    }

    /**
     * Resets the message and stamps it with this chat, the group name, the current account and the
     * time in seconds. groupId is empty if this is called before the detail loads.
     */
    private void fillMessageSender(final GroupChatMessage message) {
        message.init();
        // 所属群圈HIGO ID
        message.groupId = chatId;
        if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupName)) {
            message.groupName = groupDetail.data.groupName;
        } else {
            message.groupName = "";
        }
        Account account = HiGirl.getInstance().getAccount();
        message.senderId = account.mls_account_id;
        message.senderName = account.nickname;
        message.senderAvatar = account.avatar;
        // Seconds since the epoch, the same unit sendMessage uses, so the time sort places new and
        // resent messages consistently.
        message.time = (int) (System.currentTimeMillis() / 1000);
        message.status = 0;
    }

    /**
     * Fetches one page of history at the current cursor. It does nothing while another load is
     * pending. Each converted message with a non-zero id is stored, its detail is requested, and
     * it is merged into allMessages; the sort-and-show step then runs on messageHandler.
     */
    public void loadMessages() {
        if (!loadingMessages) {
            loadingMessages = true;
            ImApi.getGroupHistory(this, chatId, cursor, new ApiCallback<MessagePageResponse>() {
                @Override
                public void onComplete(MessagePageResponse result) {
                    handleMessagePage(result);
                }

                public void handleMessagePage(MessagePageResponse pageResponse) {
                    loadingMessages = false;
                    if (pageResponse == null) {
                        AppToast.showLongToast("获取消息错误");
                        return;
                    }
                    if (pageResponse.data != null) {
                        historyEnd = pageResponse.data.isLast;
                        cursor = pageResponse.data.nextId;
                        List<ChatMessage> rawMessages = pageResponse.data.datas;
                        // Keyed by message id, so a message repeated within one page is kept once
                        // (the later copy).
                        HashMap<Long, GroupChatMessage> fetched = new HashMap<Long, GroupChatMessage>();
                        for (int i = 0; i < rawMessages.size(); i++) {
                            try {
                                GroupChatMessage message = MessageConverter.toGroupChatMessage(rawMessages.get(i));
                                if (message != null && message.messageId != 0) {
                                    GroupChatMessageContract.actionFor(message);
                                    fetched.put(message.messageId, message);
                                    loadMessageDetail(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ActivityGroupChat.this.mergeMessages(fetched);
                        Message msg = Message.obtain();
                        msg.what = msgSortAndShow;
                        // Passing the list size makes the sort-and-show step scroll to the end,
                        // where the newest messages are.
                        msg.arg1 = allMessages.size();
                        messageHandler.sendMessage(msg);
                        fetched.clear();
                    } else {
                        AppToast.showLongToast(pageResponse.message);
                    }
                }

                @Override
                public void onException(ApiException e) {
                    loadingMessages = false;
                    Message msg = Message.obtain();
                    msg.what = msgError;
                    msg.obj = HiGirl.getInstance().getApplicationContext().getResources().getString(R.string.serverbusy);
                    messageHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Messages already in allMessages take the fetched data in place, and their ids are removed
     * from the map; whatever is left is appended. For example, existing ids {5, 6} and fetched {6,
     * 7} update 6 and append 7. The map's contents are consumed.
     */
    private void mergeMessages(HashMap<Long, GroupChatMessage> fetchedMap) {
        for (GroupChatMessage m : allMessages) {
            if (fetchedMap.containsKey(m.messageId)) {
                GroupChatMessage fetched = fetchedMap.get(m.messageId);
                if (fetched != null) {
                    m.update(fetched);
                    fetchedMap.remove(m.messageId);
                }
            }
        }
        for (Long id : fetchedMap.keySet()) {
            allMessages.add(fetchedMap.get(id));
        }
    }

    @Override
    public void onRefresh() {
        if (historyEnd == 1) {
            listView.stopRefreshing();
            listView.setAutoRefreshEnable(false);
            Message msg = Message.obtain();
            msg.what = msgNoMore;
            messageHandler.sendMessage(msg);
        } else {
            if (messages == null || messages.size() <= 0) {
                listView.stopRefreshing();
                listView.setAutoRefreshEnable(false);
                Message msg = Message.obtain();
                msg.what = msgNoMore;
                messageHandler.sendMessage(msg);
                return;
            }
            if (TextUtils.isEmpty(String.valueOf(messages.get(0).messageId))) {
                listView.stopRefreshing();
                listView.setAutoRefreshEnable(false);
                Message msg = Message.obtain();
                msg.what = msgNoMore;
                messageHandler.sendMessage(msg);
                return;
            }
            listView.setAutoRefreshEnable(true);
            // The page comes back with the same cursor format as loadMessages and advances the
            // cursor in the same way, but its messages are prepended instead of merged.
            ImApi.getGroupHistory(this, chatId, cursor, new ApiCallback<MessagePageResponse>() {
                @Override
                public void onComplete(MessagePageResponse result) {
                    handlePreviousPage(result);
                }

                public void handlePreviousPage(MessagePageResponse pageResponse) {
                    loadingMessages = false;
                    if (pageResponse == null) {
                        AppToast.showShortToast("拉取消息错误");
                        return;
                    }
                    if (pageResponse.data == null) {
                        AppToast.showShortToast(pageResponse.message);
                        return;
                    }
                    historyEnd = pageResponse.data.isLast;
                    cursor = pageResponse.data.nextId;
                    List<ChatMessage> rawMessages = pageResponse.data.datas;
                    // Every message that converts is kept, even without an id, and its detail is
                    // requested.
                    List<GroupChatMessage> temp = new ArrayList<GroupChatMessage>();
                    for (int i = 0; i < rawMessages.size(); i++) {
                        try {
                            GroupChatMessage message = MessageConverter.toGroupChatMessage(rawMessages.get(i));
                            if (message != null) {
                                temp.add(message);
                                GroupChatMessageContract.actionFor(message);
                                loadMessageDetail(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 排序
                    Collections.sort(temp, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            GroupChatMessage itemA = (GroupChatMessage) o1;
                            GroupChatMessage itemB = (GroupChatMessage) o2;
                            return compareByTime(itemA, itemB);
                        }

                        public int compareByTime(GroupChatMessage a, GroupChatMessage b) {
                            return a.time > b.time ? 1 : -1;
                        }
                    });
                    // allMessages is rebuilt as the older page followed by what is currently
                    // displayed. arg1 is the raw page size, which the load-more handler adds to
                    // the header count to keep the old top row in place.
                    allMessages.clear();
                    allMessages.addAll(messages);
                    allMessages.addAll(0, temp);
                    Message msg = Message.obtain();
                    msg.what = msgLoadMoreDone;
                    msg.arg1 = rawMessages.size();
                    messageHandler.sendMessage(msg);
                    // The reply's list and the temporary list are emptied once the handler message
                    // has been posted.
                    rawMessages.clear();
                    temp.clear();
                }

                @Override
                public void onException(ApiException e) {
                    loadingMessages = false;
                    Message msg = Message.obtain();
                    msg.what = msgError;
                    msg.obj = HiGirl.getInstance().getApplicationContext().getResources().getString(R.string.serverbusy);
                    messageHandler.sendMessage(msg);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private void scrollToPosition(int top) {
        int pos = listView.getHeaderViewsCount() + top;
        int count = 0;
        if (listView.getChildCount() > top) {
            count = listView.getChildAt(top).getTop();
        }
        listView.setSelectionFromTop(top, count);
    }

    /**
     * Debounced to 500 ms: each call cancels the pending scroll, so a burst of new messages causes
     * a single scroll after the last one.
     */
    private void scrollToBottomSoon() {
        if (scrollHandler != null) {
            scrollHandler.removeCallbacks(scrollToBottom);
            scrollHandler.postDelayed(scrollToBottom, 500);
        }
    }

    @Override
    public void onRawPush(String data) {
    }

    @Override
    public void onConnectFail(String error) {
    }

    @Override
    public void onChangeUser(MessageListResponse response, String error) {
    }

    @Override
    public void onUnreadMessages(ChatHistoryResponse response, String error) {
        if (response.data != null && response.data.size() > 0) {
            synchronized (listLock) {
                for (int i = 0; i < response.data.size(); i++) {
                    ChatMessage msg = response.data.get(i);
                    if (msg.groupId.equals("0")) {
                        continue;
                    }
                    if (this.chatId.equals(msg.groupId)) {
                        GroupChatMessage message = MessageConverter.toGroupChatMessage(msg);
                        if (!TextUtils.isEmpty(chatId) && msg.groupId.equals(chatId) && !containsMessage(message.messageId)) {
                            addMessage(message);
                            loadMessageDetail(message);
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear search over the displayed list only, by message id; messages added to allMessages but
     * not yet refreshed are not found.
     */
    private boolean containsMessage(long id) {
        for (GroupChatMessage m : messages) {
            if (id == m.messageId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSysMessage(String info, String error) {
    }

    @Override
    public void onKickout(KickerResponse response, String error) {
    }

    @Override
    public void onReceiveSync(ChatMessageListResponse response, String error) {
    }

    @Override
    public void onSendSync(ChatSyncResponse response, String error) {
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Fills in the content of rich messages by type: image URL (2), goods card (11), life post
     * (19), show (15) and coupon (18). Each callback then stores the message and refreshes; other
     * types fetch nothing.
     */
    public void loadMessageDetail(final GroupChatMessage message) {
        switch (message.type) {
            case 2:
                ImApi.getImageDetail(this, message.imageId, new ApiCallback<ImageListResponse>() {
                    @Override
                    public void onComplete(ImageListResponse result) {
                        handleImageDetail(result);
                    }

                    @Override
                    public void onException(ApiException e) {
                        Logger.logInfo(e.getDetail());
                    }

                    public void handleImageDetail(ImageListResponse response) {
                        if (response != null && response.code == 0 && response.data != null) {
                            if (response.data.size() > 0) {
                                message.imageUrl = response.data.get(0).imageMiddle;
                            }
                        }
                        // Stored and refreshed even when the reply had no image, so the row stops
                        // waiting on it.
                        GroupChatMessageContract.actionFor(message);
                        refreshMessageList();
                    }
                });
                break;
            case 11:
                ImApi.getGoodsSimpleDetail(this, message.goodsId, new ApiCallback<GoodsListResponse>() {
                    @Override
                    public void onComplete(GoodsListResponse result) {
                        handleGoodsDetail(result);
                    }

                    public void handleGoodsDetail(GoodsListResponse response) {
                        if (response != null && response.code == 0 && response.data != null) {
                            if (response.data.size() > 0) {
                                message.goodsPrice = response.data.get(0).goodsPrice;
                                message.goodsName = response.data.get(0).goodsName;
                                message.goodsImage = response.data.get(0).goodsImage;
                                message.goodsDesc = response.data.get(0).goodsRecommend;
                            }
                        }
                        GroupChatMessageContract.actionFor(message);
                        refreshMessageList();
                    }

                    @Override
                    public void onException(ApiException e) {
                    }
                });
                break;
            case 19:
                // Life messages use status to show loading: 0 while fetching, 1 once the text
                // arrives, -1 when the request fails or the reply is empty.
                message.status = 0;
                refreshMessageList();
                List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                parameters.add(new BasicNameValuePair("ids", message.lifeId));
                RequestHelper.get(null, parameters, "life/get_detail", new ApiCallback<RichTextResponse>() {
                    @Override public void onComplete(RichTextResponse result) {
                        handleLifeDetail(result);
                    }

                    @Override public void onException(ApiException e) {
                        message.status = -1;
                        refreshMessageList();
                        Logger.logInfo(e.getDetail());
                        AppToast.showShortToast("Life信息加载失败");
                    }

                    public void handleLifeDetail(RichTextResponse response) {
                        if (response != null && response.data != null) {
                            message.lifeTitle = response.data.text;
                            if (response.data.images != null && response.data.images.size() > 0) {
                                message.lifeImage = response.data.images.get(0).imageMiddle;
                            }
                            message.status = 1;
                        } else {
                            message.status = -1;
                        }
                        GroupChatMessageContract.actionFor(message);
                        refreshMessageList();
                    }
                });
                break;
            case 15:
                ImApi.getShowDetail(this, message.showId, new ApiCallback<ShareGoodsResponse>() {

                    @Override
                    public void onComplete(ShareGoodsResponse result) {
                        handleShowDetail(result);
                    }

                    public void handleShowDetail(ShareGoodsResponse response) {
                        if (response != null && response.code == 0 && response.data != null && response.data.size() > 0) {
                            message.showId = response.data.get(0).shareId;
                            message.showImage = response.data.get(0).sharePic;
                            message.showContent = response.data.get(0).content;
                            message.showGoodsId = response.data.get(0).goodsId;
                            message.showGoodsName = response.data.get(0).goodsName;
                            message.showGoodsImage = response.data.get(0).goodsPic;
                        }
                        GroupChatMessageContract.actionFor(message);
                        refreshMessageList();
                    }

                    @Override public void onException(ApiException e) {
                    }
                });
                break;
            case 18:
                ImApi.getShopCouponInfo(this, message.couponId, new ApiCallback<CouponResponse>() {

                    @Override
                    public void onComplete(CouponResponse result) {
                        handleCouponDetail(result);
                    }

                    public void handleCouponDetail(CouponResponse response) {
                        if (response != null && response.code == 0 && response.data != null) {
                            message.couponAmount = response.data.faceValue + "";
                            message.couponCondition = response.data.couponDesc;
                            message.couponName = response.data.couponName;
                            message.couponEndTime = response.data.endDate;
                            message.couponStartTime = response.data.startDate;
                        }
                        GroupChatMessageContract.actionFor(message);
                        refreshMessageList();
                    }

                    @Override public void onException(ApiException e) {
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (headLeftIcon != null) {
            CommonUtils.hideKeyboard(this, headLeftIcon);
        }
        if (ChatDialogHelper.isShowing(this)) {
            ChatDialogHelper.dismiss(this);
        } else if (photoView.getVisibility() == View.VISIBLE) {
            hideImagePreview();
        } else if (richPanelShown) {
            windowView.findViewById(R.id.richContainer).setVisibility(View.GONE);
            richPanelShown = false;
        } else {
            if (fromPush) {
                startActivity(new Intent(this, MainActivity.class));
            }
            if (orderDialog != null && orderDialog.getVisibility() == View.VISIBLE) {
                orderDialog.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Only a PhotoView holding a bitmap drawable offers the save dialog. It always returns true,
     * so the long press never also counts as a tap.
     */
    public boolean onLongClick(View v) {
        if (v instanceof PhotoView) {
            PhotoView imageView = (PhotoView) v;
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap != null) {
                    showSaveImageDialog(bitmap);
                }
            }
        }
        return true;
    }

    /**
     * An empty goods id stops with a toast instead of opening the goods page.
     */
    public void openGoodsDetail(String goodsId) {
        if (TextUtils.isEmpty(goodsId)) {
            AppToast.showShortToast("商品ID为空");
            return;
        }
        ActivityGoodsItemInfo.start(this,1,goodsId);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return (orderDialog != null) && (orderDialog.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void gotoBottomWithInputMethod() {
    }

    @Override
    public void onSizeChanged2() {
    }

    @Override
    public void onPhotoTap(View v, float x, float y) {
        if (photoView.getVisibility() == View.VISIBLE) {
            hideImagePreview();
        }
    }

    /**
     * Asks the server whether a giveaway is already running. hasOrder "0" opens the publish page
     * for this group; any other value shows a notice that only one can run at a time. Errors
     * dismiss the progress dialog and show the error.
     */
    private void showGiftPublish() {
        showDialog("正在通讯...");
        RequestHelper.get(this, new ArrayList<NameValuePair>(), ApiEndpoints.checkWelfarePath, new ApiCallback<HasOrderResponse>() {

            @Override
            public void onComplete(HasOrderResponse result) {
                handleWelfareCheck(result);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                showErrorMessage(e);
            }

            public void handleWelfareCheck(HasOrderResponse response) {
                dismissDialog();
                if (response != null && response.code == 0 && response.data != null) {
                    if ("0".equals(response.data.hasOrder)) {
                        if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupId)) {
                            ActivityPublishGift.start(ActivityGroupChat.this, groupDetail.data.groupId);
                        }
                    } else {
                        AlertDialogs.showAlert("", "已经有正在进行的福利哦，同时只能进行一个福利", ActivityGroupChat.this, new AlertDialogs.AlertClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean flag) {
                            }
                        }, false).setButtonTexts("", "我知道了");
                    }
                }
            }
        });

    }

    /**
     * The only place that copies allMessages into messages. It sorts oldest first, replaces the
     * shared list's contents in place and notifies the adapter. Callers change allMessages first
     * and then call this.
     */
    private void refreshMessageList() {
        synchronized (messages) {
            Collections.sort(allMessages, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    GroupChatMessage itemA = (GroupChatMessage) o1;
                    GroupChatMessage itemB = (GroupChatMessage) o2;
                    return compareByTime(itemA, itemB);
                }

                public int compareByTime(GroupChatMessage a, GroupChatMessage b) {
                    return a.time > b.time ? 1 : a.time < b.time ? -1 : 0;
                }
            });
            messages.clear();
            messages.addAll(allMessages);
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The order dialog opens only for messages with a show goods id. It takes the message data and
     * blocks touches through onTouch.
     */
    public void showOrderDialog(final GroupChatMessage message) {
        if (TextUtils.isEmpty(message.showGoodsId)) {
            AppToast.showShortToast("商品ID为空");
            return;
        } else {
            orderDialog.setOnTouchListener(this);
            orderDialog.setData(message);
            orderDialog.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Text messages (type 1) get copy, plus report when allowed. Images (type 2) get report only
     * when allowed, and nothing otherwise. All other types get no menu.
     */
    public void showMessageMenu(final GroupChatMessage message, boolean canReport) {
        String[] options = null;
        if (message.type == 1) {
            if (canReport) {
                options = copyReportOptions;
            } else {
                options = copyOnlyOptions;
            }
        } else if (message.type == 2) {
            if (canReport) {
                options = reportOnlyOptions;
            } else {
                return;
            }
        } else {
            return;
        }

        final String[] labels = options;

        AlertDialog dialog = new AlertDialog.Builder(this).setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (labels[which].equals("复制")) {
                    CommonUtils.copyToClipboard(ActivityGroupChat.this, message.content);
                    AppToast.showShortToast("已复制");
                } else if (labels[which].equals("举报")) {
                    ReportSelectDialog dialog = new ReportSelectDialog(ActivityGroupChat.this, Arrays.asList(reportReasons));
                    dialog.setOnSelectListener(new ReportSelectDialog.OnReportSelectListener() {
                        @Override
                        public void onReportSelected(int index) {
                            // Sends the reason code (index plus one), the sender id and the
                            // message id.
                            ImApi.reportMessage(String.valueOf(index + 1), message.senderId, String.valueOf(message.messageId));
                        }
                    });
                    dialog.show();
                }
            }
        }).create();
        dialog.show();
        // The width is set after show because the dialog window takes its final attributes only
        // once shown. It is 80 percent of the display, so 1080 px gives 864 px.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    public void showSaveImageDialog(final Bitmap bitmap) {

        // The dialog title is the group name, or empty when the detail has not loaded. Only a
        // positive answer saves the bitmap to the gallery.
        ChatDialogHelper.show("", (groupDetail != null && groupDetail.data != null && (!TextUtils.isEmpty(groupDetail.data.groupName))) ? groupDetail.data.groupName : "",
                this, new ChatDialogHelper.ChatDialogCallback() {
                    @Override
                    public void onResult(boolean isPositive) {
                        if (isPositive) {
                            CommonUtils.saveImageToGallery(ActivityGroupChat.this, bitmap);
                        }
                    }
                }, false).setCopyText("保存图片到手机");

    }

    @Override
    protected void onStop() {
        markMessagesRead();
        super.onStop();
    }

    /**
     * Walks from the newest message backward, looks up the sender of the first message that is not
     * type 17, and records the summary from it. The lookup happens once even though the loop
     * visits every message.
     */
    private void markMessagesRead() {
        boolean userLoaded = false;
        long lastMsgId = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            final GroupChatMessage message = messages.get(i);
            if (!userLoaded && message.type != 17) {
                UserInfoLoader.getUserInfoByMlsId(ActivityGroupChat.this, message.senderId, new UserInfoLoader.UserInfoCallback() {
                    @Override
                    public void onSuccess(UserMapResponse.UserMapData.UserMapItem user) {
                        recordChatEncounter(message, user);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                    }
                });
                userLoaded = true;
            }
            lastMsgId = lastMsgId == 0 ? message.messageId : lastMsgId;
        }
    }

    /**
     * Records a summary using the sender's looked-up nickname. It only runs when a chat id exists,
     * the user is logged in and the group is in the free-group cache. groupDetail.data is non-null
     * whenever chatId is set, because chatId comes from the same reply. Type 5 uses the bare
     * content, type 14 the buy text, and type 13 has no separator.
     */
    private void recordChatEncounter(GroupChatMessage msg, UserMapResponse.UserMapData.UserMapItem sender) {
        if (!TextUtils.isEmpty(chatId)) {
            Account mine = HiGirl.getInstance().getAccount();
            if (!TextUtils.isEmpty(mine.token) && FreeGroupManager.isCached(chatId)) {
                Encounter encounter = new Encounter();
                if (sender != null) {
                    msg.senderName = sender.nickName;
                }
                encounter.chat_id = chatId;
                encounter.higoGroupId = higoGroupId;
                encounter.create_at = msg.time;
                encounter.chat_name = groupDetail.data.groupName;
                encounter.chat_avatar = groupDetail.data.groupHeader;
                encounter.msg_type = "1";
                switch (msg.type) {
                    case 1:
                        // 文本消息:
                        encounter.type = "1";
                        encounter.content = msg.senderName + " : " + msg.content;
                        break;
                    case 15:
                        encounter.type = "15";
                        encounter.content = msg.senderName + " : [晒单]";
                        break;
                    case 11:
                        // 卡片推荐消息:
                        encounter.type = "11";
                        encounter.content = msg.senderName + " : [卡片]";
                        break;
                    case 14:
                        encounter.type = "14";
                        encounter.content = msg.buy;
                        break;
                    case 2:
                        encounter.type = "2";
                        encounter.content = msg.senderName + " : [图片]";
                        break;
                    case 5:
                        encounter.type = "5";
                        encounter.content = msg.senderName + " : 欢迎加入群";
                        break;
                    case 18:
                        encounter.type = "18";
                        encounter.content = msg.senderName + " : [优惠券]";
                        break;
                    case 13:
                        encounter.type = "1";
                        encounter.content = msg.senderName + msg.content;
                        break;
                    default:
                        encounter.type = "1";
                        encounter.content = msg.senderName + " : " + msg.content;
                        break;
                }
                if (msg.type == 5) {
                    encounter.content = msg.content;
                }
                EncounterManager.addEncounter(encounter, false);
                EncounterDbConstants.updateEncounter(encounter, mine);
            }
        }
    }

    @Override
    protected void onDestroy() {
        DensityUtils.hideKeyboard(this, inputContent);
        clearGroupCache();
        imManager.removeListener(this);
        ImEventHandler.getInstance().setAccount(null);
        if (messages != null) {
            messages.clear();
        }
        if (handler != null && noticeTask != null) {
            handler.removeCallbacks(noticeTask);
        }
        super.onDestroy();
    }

    /**
     * Runs the per-chat cache handling only when a chat id was ever set.
     */
    private void clearGroupCache() {
        if (!TextUtils.isEmpty(chatId)) {
            GroupChatMessageContract.handleAction(chatId);
        }
    }

    /**
     * Requests the opposite of the current state. For example, while muted it sends "0", swaps to
     * the silent icon and clears doNotDisturb. The flag and icon change only when errorCode is 0;
     * failures are ignored.
     */
    private void toggleMute() {
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(higoGroupId)) {
            AppToast.showShortToast("群id为空");
            return;
        }
        String mute = doNotDisturb ? "0" : "1";
        FreeGroupManager.setGroupFree(this, chatId, higoGroupId, mute, new ApiCallback<GroupListResponse>() {
            @Override
            public void onComplete(GroupListResponse result) {
                handleMuteResult(result);
            }

            public void handleMuteResult(GroupListResponse response) {
                if (response.errorCode == 0) {
                    if ("0".equals(mute)) {
                        setMenuItemIcon("免打扰", R.drawable.icon_group_talk_silent);
                        AppToast.showShortToast("关闭消息免打扰");
                    } else {
                        setMenuItemIcon("免打扰", R.drawable.icon_on_notice);
                        AppToast.showShortToast("开启消息免打扰");
                    }
                    doNotDisturb = "1".equals(mute);
                }
            }

            @Override public void onException(ApiException e) {
            }
        });
    }

    /**
     * Reads the cached mute state only for logged-in users and sets the mute entry's icon to
     * match. The rich adapter must already exist.
     */
    private void refreshMuteState(String higoGroupId) {
        if (!HiGirl.getInstance().isTokenEmpty()) {
            doNotDisturb = FreeGroupManager.isFree(higoGroupId);
            if (doNotDisturb) {
                setMenuItemIcon("免打扰", R.drawable.icon_on_notice);
            } else {
                setMenuItemIcon("免打扰", R.drawable.icon_group_talk_silent);
            }
        }
    }

    /**
     * Changes the icon of the first grid item whose label equals name, then redraws the grid. An
     * empty item list leaves it unchanged.
     */
    private void setMenuItemIcon(String name, int drawable) {
        List<MessageInfo> items = richAdapter.getItems();
        if (items == null || items.size() == 0) return;
        for (MessageInfo item : items) {
            if (item.content.equals(name)) {
                item.type = drawable;
                break;
            }
        }
        richAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the non-empty content of type "1" notices. The ticker starts after every successful
     * reply, even with no notices, in which case showNextNotice does nothing.
     */
    private void loadGroupNotice(String higoGroupId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("group_id", higoGroupId));
        RequestHelper.get(this, parameters, ApiEndpoints.groupNoticePath, new ApiCallback<NoticeResponse>() {

            @Override
            public void onComplete(NoticeResponse result) {
                handleNoticeList(result);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取群详情失败");
            }

            public void handleNoticeList(NoticeResponse response) {
                groupNotice = response;
                if (groupNotice != null && groupNotice.code == 0) {
                    for (int i = 0; i < groupNotice.data.notices.size(); i++) {
                        NoticeResponse.NoticeItem item = groupNotice.data.notices.get(i);
                        if (item == null) continue;
                        if ("1".equals(item.type)) {
                            if (!TextUtils.isEmpty(groupNotice.data.notices.get(i).content) && noticeTexts != null) {
                                noticeTexts.add(groupNotice.data.notices.get(i).content);
                            }
                        }
                    }
                }
                noticeTask = new NoticeCycleTask(ActivityGroupChat.this);
                handler.post(noticeTask);
            }
        });
    }

    /**
     * The counter wraps with modulo, so with 3 notices a call with 4 shows entry 1. The horn icon
     * and tag are set for every entry except the first one when it contains "===".
     */
    private void showNextNotice(int i) {
        if (groupNotice != null && !noticeTexts.isEmpty()) {
            if (goodsUpdateView != null) {
                goodsUpdateView.setVisibility(View.VISIBLE);
            }
            i = i % noticeTexts.size();
            String v = noticeTexts.get(i);
            if (i != 0 || !v.contains("===")) {
                Drawable drawable = getResources().getDrawable(R.drawable.horn2);
                goodsUpdateNumber.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                goodsUpdateNumber.setCompoundDrawablePadding(CommonUtils.dpToPx(this, 15.0F));
                if (goodsUpdateView != null) {
                    goodsUpdateView.setTag(i);
                }
            }
            goodsUpdateNumber.setText(v);
        }
    }

    /**
     * Holds the activity only weakly, so the pending post does not keep a finished screen alive.
     * It reposts itself every 5000 ms and stops once the activity is collected.
     */
    private static class NoticeCycleTask implements Runnable {
        int i = 0;
        WeakReference<ActivityGroupChat> chatRef;

        public NoticeCycleTask(ActivityGroupChat chat) {
            chatRef = new WeakReference<ActivityGroupChat>(chat);

        }

        @Override
        public void run() {
            if (chatRef.get() != null) {
                chatRef.get().showNextNotice(i++);
                chatRef.get().handler.postDelayed(this, 5000);
            }
        }
    }

    /**
     * The adapter gets the same messages instance that refreshMessageList fills in place, so
     * replacing that field with a new list would leave the adapter showing stale data.
     */
    private void initChatAdapter(GroupChatResponse groupDetail) {
        if (messages != null) {
            if (!messages.isEmpty()) {
                messages.clear();
            }
            this.chatAdapter = new GroupChatAdapter(this, messages, groupDetail);
            listView.setAdapter(chatAdapter);
        }
    }

    /**
     * The items list is the one returned by getItems, so setMenuItemIcon's changes show after
     * notifyDataSetChanged.
     */
    private class RichMenuAdapter extends BaseAdapter {
        private List<MessageInfo> items;
        private Context context;

        public RichMenuAdapter(Context context, List<MessageInfo> items) {
            this.items = items;
            this.context = context;
        }

        public List<MessageInfo> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.isEmpty() ? 0 : items.size();
        }

        public MessageInfo getMenuItem(int arg0) {
            return items.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final MessageInfo item = getMenuItem(position);
            MenuViewHolder holder = null;
            if (view == null) {
                view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_chat_rich, null);
                holder = new MenuViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (MenuViewHolder) view.getTag();
            }
            holder.label.setText(item.content);
            holder.icon.setImageResource(item.type);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dispatches on the label text, so a label whose resource text matches no
                    // literal here does nothing when tapped. The codes passed to
                    // startActivityForResult are the ones onActivityResult handles.
                    if ("发生活圈".equals(item.content)) {
                        PostLifeActivity.start(context);
                    } else if (item.content.equals("图片")) {
                        Intent intent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 5, ActivityGroupChat.this);
                        intent.putExtra("right_bottom_name", getString(R.string.next));
                        intent.putExtra("syncToLife", true);
                        startActivityForResult(intent, 101);
                    } else if (item.content.equals("拍照")) {
                        startActivityForResult(IntentFactory.createCaptureIntent(ActivityGroupChat.this, 640, 640), 102);
                    } else if (item.content.equals("群设置")) {
                        if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupId)) {
                            ActivityGroupSetting.start(ActivityGroupChat.this, higoGroupId);
                        }
                    } else if (item.content.equals("单品列表")) {
                        Intent intent = new Intent(ActivityGroupChat.this, ActivityMineGoodList.class);
                        startActivityForResult(intent, 104);
                    } else if (item.content.equals("发布商品")) {
                        GoodsNewestActivity.start(ActivityGroupChat.this);
                    } else if (item.content.equals("订单管理")) {
                        startActivity(new Intent(ActivityGroupChat.this, OrderListActivity.class));
                    } else if (item.content.equals("发布公告")) {
                        if (groupDetail != null && groupDetail.data != null && !TextUtils.isEmpty(groupDetail.data.groupId)) {
                            ActivityGroupNotice.open(ActivityGroupChat.this, groupDetail.data.groupId);
                        }
                    } else if (item.content.equals("免打扰")) {
                        toggleMute();
                    } else if (item.content.equals("发福利")) {
                        showGiftPublish();
                    } else if (item.content.equals("发优惠券")) {
                        ActivityChooseCoupon.start(ActivityGroupChat.this, "", ActivityChooseCoupon.FromType.GROUPCHAT, 105);
                    }

                }
            });
            return view;
        }

        /**
         * Caches the row's icon and label views so reused rows skip the view lookups.
         */
        private class MenuViewHolder {
            public TextView label;
            public ImageView icon;

            MenuViewHolder(View view) {
                icon = (ImageView) view.findViewById(R.id.image);
                label = (TextView) view.findViewById(R.id.name);
            }
        }
    }
}
