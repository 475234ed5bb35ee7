/*
 * Shows a seller's goods in four swipeable pages, each a GoodsListView2 subclass, under a row of
 * four title tabs with a sliding cursor. Tab clicks and page swipes both end in selectTab, which
 * recolors the old and new titles and moves the pager, while onPageSelected animates the cursor
 * using widths and offsets measured once in initCursor and then records currentTab. Pages are
 * reset through refreshPages and then reloaded with loadIfNeeded after an add-goods result or a
 * GOODS_LIST_UPDATE event. Group details requested at creation are kept for the share-to-group
 * path, which builds a GroupChatMessage, publishes it and reports the outcome through a static
 * Handler; the other share targets go through ShareHelper with the goods' first thumbnail. A
 * GoodsFunctionView that the pages can open is closed first by clicks, back presses and page
 * scroll state changes.
 */
package com.valnorix.higirl.ui.my_goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.MessageConverter;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.ui.main.ActivityArgs;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.BaseViewPagerAdapter;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_goods.views.GoodsFunctionView;
import com.valnorix.higirl.ui.my_goods.views.GoodsListView;
import com.valnorix.higirl.ui.my_goods.views.GoodsListView2;
import com.valnorix.higirl.ui.my_goods.views.GoodsSearchView;
import com.valnorix.higirl.ui.my_goods.views.OffShelfGoodsView;
import com.valnorix.higirl.ui.my_goods.views.SalesGoodsView;
import com.valnorix.higirl.ui.my_goods.views.SellingGoodsView;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.utils.buycircle.ShareHelper;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.valnorix.higirl.widget.views.MyViewPager;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for the header and title tabs, as the GoodsCallback given to every
 * page, and as the receiver of ShareView's share-target clicks.
 */
public class ActivityGoodsList extends BaseActivity implements View.OnClickListener, GoodsCallback, ShareView.ShareClickListener {

    private TextView titleView; //标题
    private ImageView leftButton; //后退
    private ImageView addButton;
    /**
     * Index i here matches pager page i and title child i, and selectTab, highlightTab and
     * onEventGoodsEdit all index into it directly.
     */
    public List<GoodsListView2> goodsViews; //商品视图们
    private MyViewPager viewPager; // 横向滑动tab，商品列表根节点
    private List<View> pageViews;
    private BaseViewPagerAdapter pagerAdapter;
    private ImageView cursor;
    private LinearLayout titleLayout; //标题栏


    private ShareHelper shareHelper;
    /**
     * Its refresh is the target of a GOODS_LIST_UPDATE event whose order_type is 5, and
     * onBackPressed closes its search input before leaving the screen.
     */
    public GoodsSearchView goodsListController;

    private GoodsFunctionView functionView;
    private ArrayList<Float> tabWidths = new ArrayList<>(); //每个tab应该的长度
    private ArrayList<Integer> tabOffsets = new ArrayList<>(); //每个tab的起点
    /**
     * Index of the highlighted tab. It is assigned only in onPageSelected, after selectTab has
     * used the old value to gray out the previous tab.
     */
    private int currentTab = 0;
    /**
     * True when the launch intent carries a non-empty "from" extra. In that case onCreate
     * preselects the tab given by "which_tab", and leaving the screen starts MainActivity first.
     */
    private boolean fromIntent = false;
    /**
     * Stays null until the loadGroupInfo request returns and is parsed, so group sharing does
     * nothing before then.
     */
    private GroupChatResponse groupChatInfo; //群信息

    /**
     * onActivityResult refreshes the pages only for a result with this request code that is
     * RESULT_OK and has a true "addgoods" extra.
     */
    private final int addGoodsRequestCode = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        shareHelper = HiGirl.getInstance().getUtilsHolder();
        fromIntent = isFromIntent(getIntent());
        // The group-detail request is asynchronous, so it is started before any views exist and
        // its result fills groupChatInfo later.
        loadGroupInfo();
        setContentView(R.layout.activity_my_goods);
        useEventbus();
        super.onCreate(savedInstanceState);
        goodsListController = new GoodsSearchView(this);
        // selectTab reads goodsViews and titleLayout, which initViews fills, so this branch relies
        // on initViews having run by this point. A missing "which_tab" extra falls back to tab 0.
        if (fromIntent) {
            selectTab(getIntent().getIntExtra("which_tab", 0));
            if (fromIntent) {
                PushUtil.onPushClicked(getIntent());
            }
        }

    }

    private boolean isFromIntent(Intent intent) {
        // A null intent, a missing extra or an empty string all count as not being launched from
        // outside.
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra("from"));
    }

    @Override
    protected void getViews() {
        hideSoftInputOutsideEditText();
        titleView = (TextView) findViewById(R.id.tv_head_title);
        leftButton = (ImageView) findViewById(R.id.tv_head_left);
        addButton = (ImageView) findViewById(R.id.right_image);
        viewPager = (MyViewPager) findViewById(R.id.viewPager);
        functionView = (GoodsFunctionView) findViewById(R.id.action_bar);
    }

    @Override
    protected void initViews() {
        titleView.setText("我的商品");
        addButton.setImageResource(R.drawable.plus);
        addButton.setVisibility(View.VISIBLE);

        goodsViews = new ArrayList<>();
        // The second constructor argument counts from 1 to 4, one higher than the list index, and
        // onEventGoodsEdit's order_type follows the same 1-based numbering.
        goodsViews.add(new GoodsListView(this, 1, 0));
        goodsViews.add(new SalesGoodsView(this, 2, 0));
        goodsViews.add(new SellingGoodsView(this, 3, 0));
        goodsViews.add(new OffShelfGoodsView(this, 4, 0));
        pageViews = new ArrayList<>();
        for (GoodsListView2 goodsView : goodsViews) {
            goodsView.setListener(this);
            // Each page's root view is added in the same order as goodsViews, so the adapter's
            // page positions line up with the list indexes.
            pageViews.add(goodsView.getRootView());
        }
        pagerAdapter = new BaseViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        initCursor();
    }

    /**
     * Measures each title (text width plus arrow drawable width) and centres that width inside an
     * equal share of the screen, keeping both values for the cursor animations. The cursor's
     * layout width is set once, to the first tab's width.
     */
    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int displayWidth = dm.widthPixels;

        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        int childCount = titleLayout.getChildCount();
        // Holds four labels, so titleLayout must have no more than four children or tabTexts[i]
        // goes out of range.
        int[] tabTexts = {R.string.time_sell, R.string.sales, R.string.stock, R.string.pulloff_goods};
        for (int i = 0; i < childCount; ++i) {
            ((LinearLayout) titleLayout.getChildAt(i)).setOnClickListener(this);
            TextView text = (TextView) ((LinearLayout) titleLayout.getChildAt(i)).getChildAt(0);
            text.setText(tabTexts[i]);
            ImageView arrow = (ImageView) ((LinearLayout) titleLayout.getChildAt(i)).getChildAt(1);
            float titleLen = CommonUtils.measureTextWidth(text) + CommonUtils.getDrawableWidth(arrow);
            tabWidths.add(titleLen);
            // Worked example: a 1080 px screen with 4 tabs gives 270 px slots (integer division),
            // and a 100 px title gives (270 - 100) / 2 + 270 * i, which is 85 for tab 0 and 355
            // for tab 1.
            int cursorOffset = (int) ((displayWidth / childCount - titleLen) / 2 + displayWidth / childCount * i);
            tabOffsets.add(cursorOffset);
        }
        ViewGroup.LayoutParams layoutParams = cursor.getLayoutParams();
        layoutParams.width = tabWidths.get(0).intValue();
        cursor.setLayoutParams(layoutParams);
        // A short translate with fillAfter leaves the cursor resting under the first title,
        // because the cursor is positioned by animation rather than by layout.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, tabOffsets.get(0), 0, 0);
        translateAnimation.setDuration(50);
        translateAnimation.setFillAfter(true);
        cursor.startAnimation(translateAnimation);
    }

    @Override
    protected void setListeners() {
        leftButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While the function view is open, any click only closes it and is not passed on to the
        // header or tab actions.
        if (hideFunctionViewIfVisible()) {
            return;
        }

        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
            case R.id.right_image:
                GoodsNewestActivity.start(this);
                break;
            case R.id.title_time:
                selectTab(0);
                break;
            case R.id.title_sales:
                selectTab(1);
                break;
            case R.id.title_store:
                selectTab(2);
                break;
            case R.id.title_off:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (hideFunctionViewIfVisible()) { // first hide functionview
            return;
        }
        // Back is handled in layers. An open function view closes first, then a visible search
        // input is hidden, and only after that is the activity left.
        if (goodsListController != null && goodsListController.getSearchInputVisibility() == View.VISIBLE) { //if searchbox visible
            goodsListController.hideSearchInput();
        } else {
            if (fromIntent) {
                // When launched from outside, MainActivity is started before finishing so that
                // back lands on the main screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Runs when the already-active tab is chosen again. It flips that page's sort order with
     * toggleSortType and shows the red arrow upright for sort type 0 or rotated 180 degrees for
     * any other value.
     */
    private void highlightTab(int position) {
        int sortType = goodsViews.get(position).toggleSortType();
        LinearLayout titleBar = (LinearLayout) titleLayout.getChildAt(position);
        TextView titleText = (TextView) titleBar.getChildAt(0);
        ImageView titleArrow = (ImageView) titleBar.getChildAt(1);
        titleText.setTextColor(getResources().getColor(R.color.common_red));
        if (sortType == 0) {
            titleArrow.setImageResource(R.drawable.arrowred022x);
            titleArrow.setRotation(0);
        } else {
            titleArrow.setImageResource(R.drawable.arrowred022x);
            titleArrow.setRotation(180);
            titleArrow.setTag("1");
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Choosing the current tab again toggles its sort. Choosing any other tab grays out the tab at
     * currentTab, shows the chosen one in red, and turns each arrow according to its page's stored
     * sort type without changing it.
     */
    private void selectTab(int position) {
        if (currentTab == position) {
            highlightTab(position);
        } else {
            // gray out current tab
            int currentType = goodsViews.get(currentTab).getSortType();
            LinearLayout currentTitleBar = (LinearLayout) titleLayout.getChildAt(currentTab);
            TextView currentText = (TextView) currentTitleBar.getChildAt(0);
            ImageView currentArrow = (ImageView) currentTitleBar.getChildAt(1);
            currentText.setTextColor(getResources().getColor(R.color.text_gray_656074));
            if (currentType == 0) {
                currentArrow.setImageResource(R.drawable.arrowgray2x);
                currentArrow.setRotation(0);
            } else {
                currentArrow.setImageResource(R.drawable.arrowgray2x);
                currentArrow.setRotation(180);
            }
            // Moving the pager triggers onPageSelected, which calls selectTab again for the same
            // position and then animates the cursor, so tab clicks and swipes share one path.
            viewPager.setCurrentItem(position);

            // highlight tab position
            int type = goodsViews.get(position).getSortType();
            LinearLayout titleBar = (LinearLayout) titleLayout.getChildAt(position);
            TextView titleText = (TextView) titleBar.getChildAt(0);
            ImageView titleArrow = (ImageView) titleBar.getChildAt(1);
            titleText.setTextColor(getResources().getColor(R.color.common_red));
            if (type == 0) {
                titleArrow.setImageResource(R.drawable.arrowred022x);
                titleArrow.setRotation(0);
            } else {
                titleArrow.setImageResource(R.drawable.arrowred022x);
                titleArrow.setRotation(180);
            }
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Drives the cursor animation and first-time page loading whenever the visible page changes,
     * from either a swipe or setCurrentItem.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        private Animation translateAnimation;
        private Animation scaleAnimation;
        private AnimationSet animationSet;

        @Override
        public void onPageSelected(int position) {
            // Pages load lazily: the content of a page is only requested when that page becomes
            // visible.
            goodsViews.get(position).loadIfNeeded();
            // With four pages and four title children the modulo leaves the position unchanged,
            // but it keeps the index within the title count.
            int newTab = position % titleLayout.getChildCount();
            translateAnimation = new TranslateAnimation(tabOffsets.get(currentTab), tabOffsets.get(newTab), 0, 0);
            // The X scale starts at the old width over the new width and ends at 1, with the pivot
            // on the left edge. For example, going from a 120 px title to an 80 px one starts the
            // scale at 1.5.
            scaleAnimation = new ScaleAnimation(tabWidths.get(currentTab) / tabWidths.get(newTab), 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
            // Must run before currentTab is updated so that selectTab can still gray out the tab
            // being left.
            selectTab(newTab);
            currentTab = newTab;
            // The true argument makes the set's interpolator apply to both child animations. Fill
            // before and after keeps the cursor at its end position, since the animation is its
            // only means of moving.
            animationSet = new AnimationSet(true);
            animationSet.setFillAfter(true);
            animationSet.setFillBefore(true);
            translateAnimation.setFillBefore(true);
            translateAnimation.setFillAfter(true);
            scaleAnimation.setFillBefore(true);
            scaleAnimation.setFillAfter(true);
            translateAnimation.setDuration(200);
            scaleAnimation.setDuration(200);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            cursor.startAnimation(animationSet);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Any drag or settle of the pager closes an open function view.
            hideFunctionViewIfVisible();
        }
    };

    /**
     * Resets the loading state of every page. Only the page that the caller then loads is fetched
     * at once; the others are fetched when onPageSelected next shows them.
     */
    public void refreshPages() {
        for (GoodsListView2 goodsView : goodsViews) {
            goodsView.resetLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == addGoodsRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("addgoods", false)) {
                refreshPages();
                // A newly added item belongs on the first page, so that page is loaded right away.
                goodsViews.get(0).loadIfNeeded();
            }
        }
    }

    @Subscribe
    public void onEventGoodsEdit(ActivityArgs event) {
        if (event.getOwner() == RefreshEvent.GOODS_LIST_UPDATE) {
            // order_type uses 1-based page numbers and defaults to 1. Values 1 to 4 reload
            // goodsViews[order_type - 1], while 5 refreshes the search results instead.
            int fromTab = event.getArgs().getInt("order_type", 1);
            refreshPages();
            if (fromTab == 5) {
                goodsListController.refresh();
            } else {
                goodsViews.get(fromTab - 1).loadIfNeeded();
            }
        }
    }

    @Override
    public void onWeChatClick() {
        // The same model lookup and guards are used by all four share-target callbacks. Nothing is
        // shared when there is no model or no image, or, for the two bitmap shares, when no wx API
        // instance exists.
        final GoodsInfoModel model = ShareView.getShareView(this).getCurrModel();

        if (model != null && model.goods_image != null && model.goods_image.size() > 0 && HiGirl.getInstance().getWxApi() != null) {
            // The thumbnail is fetched asynchronously, and the share happens only in onSuccess,
            // with the downloaded bitmap.
            ImageWrapper.with(this).load(model.goods_image.get(0).image_thumbnail).
                    fetch(new ImageWrapper.CallBack() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            shareHelper.shareToSessionWithBitmap(model.shareTitle,
                                    model.goods_desc, bitmap, model.shareUrl);
                        }
                    });
        }
    }

    @Override
    public void onWeixinClick() {
        final GoodsInfoModel model = ShareView.getShareView(this).getCurrModel();

        if (model != null && model.goods_image != null && model.goods_image.size() > 0 && HiGirl.getInstance().getWxApi() != null) {
            ImageWrapper.with(this).load(model.goods_image.get(0).image_thumbnail)
                    .fetch(new ImageWrapper.CallBack() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            shareHelper.shareToTimelineWithBitmap(model.shareTitle,
                                    model.goods_desc, bitmap, model.shareUrl);
                        }
                    });
        }
    }

    @Override
    public void onQzoneClick() {
        GoodsInfoModel currModel = ShareView.getShareView(this).getCurrModel();
        if (currModel != null && currModel.goods_image != null && currModel.goods_image.size() > 0) {
            // Unlike the bitmap shares, this passes the thumbnail URL itself, so no image is
            // fetched here.
            shareHelper.shareToQzone2(this, currModel.shareTitle, currModel.goods_desc,
                    currModel.goods_image.get(0).image_thumbnail, currModel.shareUrl);
        }

    }

    @Override
    public void onQFriendClick() {
        GoodsInfoModel currModel = ShareView.getShareView(this).getCurrModel();
        if (currModel != null && currModel.goods_image != null && currModel.goods_image.size() > 0) {
            shareHelper.shareToQQ2(this, currModel.shareTitle, currModel.goods_desc, currModel.goods_image.get(0).image_thumbnail,
                    currModel.shareUrl);
        }
    }

    @Override
    public void onGroupClick() {
        GoodsInfoModel currModel = ShareView.getShareView(this).getCurrModel();
        // Without the current model or the loaded group details the tap has no effect and gives no
        // feedback.
        if (currModel != null && groupChatInfo != null) {
            GroupChatMessage groupMessage = new GroupChatMessage();
            groupMessage.type = 11;
            groupMessage.goodsId = currModel.goods_id;
            groupMessage.goodsName = currModel.goods_name;
            // The yuan sign is prepended to the display price, and the trailing "" only forces
            // string concatenation.
            groupMessage.goodsPrice = "￥" + currModel.goods_display_final_price + "";
            groupMessage.goodsDesc = currModel.goods_desc;
            // The group message uses main_image, while the other share targets use the first
            // goods_image thumbnail.
            groupMessage.goodsImage = currModel.main_image.image_original;
            // Group, sender and time come from groupChatInfo, so the share goes ahead only once
            // the group details have loaded.
            fillGoodsMessage(groupMessage);
            sendGoodsMessage(groupMessage);
        }
    }
    /**
     * Called by pages to open or close the function view for one goods item. A null function view
     * or a null anchor view is ignored.
     */
    public void showFunctionView(GoodsInfoModel aGood, View currentView, int buttonID) {
        if (functionView != null && currentView != null) {
            functionView.toggle(aGood, currentView, buttonID);
        }
    }

    /**
     * hide function view, when expanded
     */
    public boolean hideFunctionViewIfVisible() {
        if (functionView != null && functionView.getVisibility() == View.VISIBLE) {
            functionView.hide();
            return true;
        }
        return false;
    }

    /**
     * Adds group, sender and timestamp fields after prepare() has run on the message. The avatar
     * comes from the group header rather than the account, and the time is in epoch seconds.
     */
    private void fillGoodsMessage(GroupChatMessage groupMessage) {
        if (groupChatInfo != null) {
            groupMessage.prepare();
            groupMessage.groupId = groupChatInfo.data.groupChatId;
            groupMessage.groupName = groupChatInfo.data.groupName;
            Account account = HiGirl.getInstance().getAccount();
            groupMessage.senderId = account.account_id;
            groupMessage.senderName = account.nickname;
            groupMessage.senderAvatar = groupChatInfo.data.groupHeader;
            groupMessage.time = System.currentTimeMillis() / 1000;
            // Status 0 marks the message as pending. sendGoodsMessage later changes it to 1 on
            // success or -1 on failure.
            groupMessage.status = 0;
        }
    }

    private void sendGoodsMessage(final GroupChatMessage groupMessage) {
        // Publishes asynchronously. Both outcomes write the message through
        // GroupChatMessageContract and post a result code to shareResultHandler for the toast.
        ImApi.publishGroupMessage(this, groupMessage, new ApiCallback<SendMessageResponse>() {
            @Override
            public void onComplete(SendMessageResponse data) {
                handleSendResponse(data);
            }

            @Override
            public void onException(ApiException ex) {
                // On failure the message is still stored, with status -1, after the error detail
                // has been shown.
                AppToast.showLongToast(ex.getDetail());
                groupMessage.status = -1;
                GroupChatMessageContract.applyAction(groupMessage);
                shareResultHandler.sendEmptyMessage(1);

            }

            // Merges each returned ChatMessage into the same GroupChatMessage and stores it after
            // every merge. An empty list stores nothing but still reports success.
            public void handleSendResponse(SendMessageResponse data) {

                groupMessage.status = 1;
                List<ChatMessage> responseData = data.data;
                for (ChatMessage message : responseData) {
                    MessageConverter.updateGroupChatMessage(groupMessage, message);
                    GroupChatMessageContract.applyAction(groupMessage);
                }
                shareResultHandler.sendEmptyMessage(0);
            }
        });
    }

    private void loadGroupInfo() {

        final Account account = HiGirl.getInstance().getAccount();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The lookup is keyed by the current account's shop_id, so an account must be available
        // when the activity is created.
        params.add(new BasicNameValuePair("shop_id", account.shop_id));


        RequestHelper.getWithLogin(this, params, ApiEndpoints.groupDetailInfoPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String data) {
                String responseData = data;
                parseGroupInfo(responseData);
            }

            @Override
            public void onException(ApiException ex) {
                // On failure groupChatInfo stays null, which leaves group sharing inactive for the
                // rest of this screen.
                AppToast.showError(ex, "获取群详情失败");
            }

            public void parseGroupInfo(String responseData) {
                // The raw JSON response is parsed into a GroupChatResponse with the app's shared
                // helper, replacing any earlier value.
                groupChatInfo = HiGirl.getInstance().getHelper().fromJson(responseData, GroupChatResponse.class);
            }
        });

    }

    /**
     * Maps result codes to toasts: 0 from a successful publish shows the success text and 1 from a
     * failed publish shows the failure text. Any other code is ignored.
     */
    static Handler shareResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;

            if (what == 0) {
                AppToast.showLongToast("分享成功");
            }
            if(what == 1){
                AppToast.showLongToast("分享失败");
            }
        }
    };
}
