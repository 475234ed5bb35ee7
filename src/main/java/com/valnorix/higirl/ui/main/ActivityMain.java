/*
 * Seller home screen that loads the shop's profile and merchant statistics from two
 * login-protected endpoints, binds them into a pull-to-zoom header and content layout, and routes
 * taps to the goods, order, report, notice, data and settings screens. onCreate fires several
 * independent requests, each of which updates only the views and fields it owns when its callback
 * arrives: shop base, merchant data, common type tables with an optional area-file download, an
 * app version check and an account prefetch. The shop-base reply is also cached, turned into an
 * Encounter stored on the shared Account, and can open a settle-down dialog. Returning screens
 * trigger reloads through onActivityResult, onNewIntent reloads both home requests, and
 * onStart/onResume refresh the notice dot and the IM unread badge.
 */
package com.valnorix.higirl.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonTypesModel;
import com.valnorix.higirl.background.model.ReleaseInfo;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.main.HomeIndexMerchantDataModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.im.widget.BadgeView;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_message.chat_notice.ActivityChatNoticeNew;
import com.valnorix.higirl.ui.my_message.chat_notice.ChatNoticeData;
import com.valnorix.higirl.ui.my_message.chat_notice.ChatNoticeHelper;
import com.valnorix.higirl.ui.my_message.message_center.ActivityMessageCenter;
import com.valnorix.higirl.ui.my_message.message_center.EncounterManager;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.report_system.ActivityReportEventList;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivity;
import com.valnorix.higirl.ui.shop_setting.shop_data.ActivityShopData;
import com.valnorix.higirl.utils.ApkUpdater;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.PreferenceUtil;
import com.valnorix.higirl.utils.tracking.EventTracker;
import com.valnorix.higirl.web.UrlRouter;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.dialog.SettleDownDialog;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.higirl.widget.views.PullToZoomScrollView;
import com.squareup.picasso.ImageWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Home page
 */
@Deprecated
public class ActivityMain extends BaseActivity implements View.OnClickListener, HiGirl.StateListener {
    /**
     * Badge attached to the message-center entry in getViews; refreshMessageBadge shows it with
     * the IM unread count or hides it when the count is zero or below.
     */
    private BadgeView messageBadge;
    /**
     * Time of the last back press that only showed the quit hint; onBackPressed compares the next
     * press against it.
     */
    private long lastBackPressTime;
    /**
     * Window in milliseconds within which a second back press exits instead of showing the quit
     * hint again.
     */
    private static int backPressIntervalMs = 3000;
    /**
     * Holds the latest parsed unread-notice reply from loadChatNoticeData; it is replaced on every
     * successful load.
     */
    private ChatNoticeData chatNoticeData;
    private TextView chatNoticeText;
    /**
     * Last parsed shop-base reply, kept so the title tap can read group_id; it stays null until
     * the first reply parses.
     */
    private HomeIndexShopBaseModel shopBaseData;
    /**
     * Last parsed merchant-data reply, read again by the notice tap to decide whether to open the
     * unread notice URL or the notice list.
     */
    private HomeIndexMerchantDataModel merchantData;

    private PullToZoomScrollView scrollView;//主布局
    private View headerView;//头部
    private View zoomView;//背景
    private View contentView;//内容

    private ImageView rightImage;
    private ImageView leftImage;
    private ImageView unreadNoticeDot;
    private FrameLayout chatNoticeLayout;
    private TextView homeNameText;
    private TextView homeCountryText;
    private TextView homeCityText;
    private ImageView bestSellerImage;
    private TextView bestSellerText;
    private ImageView protectedSellerImage;
    private TextView protectedSellerText;
    private ImageView idSellerImage;
    private TextView idSellerText;
    private ImageView buyerIdentityImage;
    private TextView buyerIdentityText;

    private View msgCenterView;
    private View myGoodsView;
    private View orderManageView;
    private View eventReportView;
    private View shopDataView;
    private View guideView;

    private TextView orderCountText;
    private TextView reportCountText;
    private TextView yesterdayGoodsSeeText;
    private TextView yesterdayOrderText;
    private ImageView homeImage;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * which home data to reload.
     */
    private final int chatNoticeRequestCode = 1000;
    private final int webRequestCode = 1002;
    private final int shopSettingRequestCode = 1003;

    /**
     * Tap counter and window start for the hidden debug toggle on the more icon, used only while
     * logging is off.
     */
    private int debugTapCount = 0;
    private long debugTapStartTime = 0;

    /**
     * Account captured once in onCreate from the shared HiGirl instance; later requests read its
     * token, shop_id and account_id from this reference.
     */
    private Account account;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so views in this layout already exist for
        // whatever the base class does during its own onCreate; updateGuideRedDot below
        // dereferences guideView, so getViews must have run before that call.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        setupStatusBar();
        addActivity(this);

        account = HiGirl.getInstance().getAccount();
        // Registers this screen as the single state listener on the shared HiGirl instance,
        // replacing any earlier listener.
        HiGirl.getInstance().stateListener = this;
        // These calls only start requests; their callbacks arrive later in any order, and each one
        // touches only its own fields and views.
        loadCommonTypes();
        checkAppUpdate();
        prefetchAccountInfo();
        loadShopBase();
        loadMerchantData();
        updateGuideRedDot();
        preloadInBackground();
        HiGirl.getInstance().requestServerConfig();

        // A launch intent may carry a URL in its data, which is routed after the home requests
        // have been started.
        handleDataIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        loadShopBase();
        loadMerchantData();

        handleDataIntent(intent);
    }

    /**
     * Opens the intent's data string through UrlRouter; a null or empty data string is ignored, so
     * plain launches do nothing here.
     */
    private void handleDataIntent(Intent intent) {
        String dataString = intent.getDataString();
        if (!TextUtils.isEmpty(dataString)) {
            UrlRouter.openUrl(this, dataString, null);
        }
    }

    /**
     * On API 19 and above the status bar is made translucent with a tint of color 0, and
     * top_layout is padded down by the status bar height so its content does not sit underneath
     * the bar; older versions keep the default bar and no padding.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarHelper mTintManager = new StatusBarHelper(this);
            // enable status bar tint
            mTintManager.setTintEnabled(true);
            // set a custom tint color for status bar
            mTintManager.setTintColor(0);
            findViewById(R.id.top_layout).setPadding(0, mTintManager.getStatusBarHeight(), 0, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on create, so the notice dot and last notice title are
        // refreshed whenever the screen becomes visible again.
        loadChatNoticeData();
    }

    /**
     * Deletes the cache directory returned by AreaFileLocator on a separate thread so the
     * recursive file deletion does not block the UI thread during onCreate.
     */
    private void preloadInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.deleteRecursively(AreaFileLocator.getCacheDir());
            }
        }).start();
    }

    /**
     * The preference key is the account id followed by "help" and defaults to "yes", so each
     * account sees the guide dot until a guide tap stores "no"; any value other than "no" keeps it
     * visible.
     */
    private void updateGuideRedDot() {
        String select = AppPrefs.getString2(account.account_id + "help", "yes");
        if ("no".equals(select)) {
            guideView.findViewById(R.id.red_dot).setVisibility(View.GONE);
        } else {
            guideView.findViewById(R.id.red_dot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts with an empty parameter list, leaving identification to the login session that
     * postWithLogin adds.
     */
    private void loadShopBase() {
        List<BasicNameValuePair> postValues = new ArrayList<BasicNameValuePair>();
        RequestHelper.postWithLogin(this, postValues, "home/IndexShopBase", new ApiCallback<String>() {
            @Override
            public void onComplete(String respData) {
                String data = respData;
                handleShopBase(data);
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showError(ex, "获取群详情失败");
            }

            // Four outcomes: code 0 caches the raw JSON, stores the group encounter and binds the
            // header; code 50400 while the settle-down state is 0 opens guide dialog type 1; any
            // other code toasts the server message or a fixed fallback; an empty reply toasts the
            // fallback. A reply that fails to parse into a model does nothing.
            public void handleShopBase(String data) {
                if (!TextUtils.isEmpty(data)) {
                    shopBaseData = HiGirl.getInstance().getHelper().fromJson(data, HomeIndexShopBaseModel.class);
                    if (shopBaseData != null) {
                        if (shopBaseData.code == 0) {//成功

                            // The raw JSON string is cached rather than the parsed model, so the
                            // cache holds exactly what the server returned.
                            GroupInfoCache.saveGroupInfo(data);//群信息保存到本地了
                            saveGroupEncounter(shopBaseData);
                            bindShopBase(shopBaseData);//绑定数据到ui
                        } else if (shopBaseData.code == 50400 && AppPrefs.getSettleDown() == 0) {//查询到初次没有入住 弹入住的对话框
                            Activity activity = ActivityMain.this;
                            //弹入住的提示
                            ShopGuideDialogs.showGuide(1, activity,
                                    new HashMap<String, Object>());

                        } else {
                            if (!TextUtils.isEmpty(shopBaseData.message)) {
                                AppToast.showShortToast(shopBaseData.message);
                            } else {
                                AppToast.showShortToast("获取群详情失败");
                            }
                        }
                    }
                } else {
                    AppToast.showShortToast("获取群详情失败");
                }
            }
        });
    }


    /**
     * Fetches the merchant statistics shown in the content area; it is also re-run after the
     * notice screens or the notice web page return.
     */
    private void loadMerchantData() {
        List<BasicNameValuePair> postValues = new ArrayList<BasicNameValuePair>();
        RequestHelper.postWithLogin(this, postValues, "home/IndexMerchantData", new ApiCallback<String>() {
            @Override
            public void onComplete(String respData) {
                String data = respData;
                handleMerchantData(data);
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showError(ex, "获取数据失败");
            }

            // Unlike handleShopBase, an empty reply is silently ignored here; a reply that does
            // not parse, or a nonzero code, shows the server message or a fixed fallback toast.
            public void handleMerchantData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    merchantData = HiGirl.getInstance().getHelper().fromJson(data, HomeIndexMerchantDataModel.class);
                    if (merchantData != null) {
                        if (merchantData.code == 0) {
                            bindMerchantData(merchantData);
                        } else if (!TextUtils.isEmpty(merchantData.message)) {
                            AppToast.showShortToast(merchantData.message);
                        } else {
                            AppToast.showShortToast("获取数据失败");
                        }
                    } else {
                        AppToast.showShortToast("获取数据失败");
                    }
                }
            }
        });
    }

    /**
     * Turns the shop-base data into an Encounter with msg_type "1" and stores it on the account,
     * but only when both data.id and data.group_id are non-empty; otherwise the half-built
     * encounter is dropped and nothing is saved. Missing group name or avatar become empty strings
     * rather than null.
     */
    private void saveGroupEncounter(HomeIndexShopBaseModel shopBaseData) {
        Encounter encounter = new Encounter();
        encounter.msg_type = "1";
        if (shopBaseData != null && shopBaseData.data != null) {//获取群名称
            //保存到遭遇表显示在群聊首页
            if (!TextUtils.isEmpty(shopBaseData.data.group_name)) {
                encounter.chat_name = shopBaseData.data.group_name;
            } else {
                encounter.chat_name = "";
            }
            if (!TextUtils.isEmpty(shopBaseData.data.group_header)) {
                encounter.chat_avatar = shopBaseData.data.group_header;
            } else {
                encounter.chat_avatar = "";
            }
            if (shopBaseData != null && shopBaseData.data != null && !TextUtils.isEmpty(shopBaseData.data.id)) {
                encounter.chat_id = shopBaseData.data.id;

                if (shopBaseData != null && shopBaseData.data != null && !TextUtils.isEmpty(shopBaseData.data.group_id)) {
                    // admin_account_id is copied only when non-empty, while the remaining group
                    // fields are copied as they are, including null values.
                    encounter.higoGroupId = shopBaseData.data.group_id;
                    if (!TextUtils.isEmpty(shopBaseData.data.admin_account_id)) {
                        encounter.adminAccountId = shopBaseData.data.admin_account_id;
                    }

                    encounter.weixin_uid = shopBaseData.data.weixin_uid;
                    encounter.group_tags = shopBaseData.data.group_tags;
                    encounter.group_desc = shopBaseData.data.group_desc;
                    encounter.group_status = shopBaseData.data.group_status;

                    // addEncounterAndUpdate is called on every successful shop-base load, so each
                    // reload stores the group again with the latest name, avatar and status.
                    account.addEncounterAndUpdate(encounter);

                    /***   showdialog**/
                    AppPrefs.getSettleDown();
                    // The dialog appears only when the group status is "1" and the stored
                    // settle-down state is exactly 8; the confirm handler sets the state to 9, so
                    // this condition fails on later loads and the dialog is not shown again.
                    if ("1".equals(encounter.group_status) && AppPrefs.getSettleDown() == 8) {
                        SettleDownDialog.create(account.avatar, R.drawable.settledown_openshop_complete,
                                "群圈审核通过！", "可以开始正式运营店铺。",
                                "请您注意：HIGO不允许任何方式展示您的私人联系方式（群、商品、图片、聊天沟通等）。为保证您的利益，所有沟通和交易要通过HIGO平台完成。违者将停业整顿。",
                                "感谢您的配合，祝生意兴隆！",
                                "好的", this,new SettleDownDialog.SettleConfirmListener() {
                                    @Override
                                    public void onConfirmClick(boolean resultCheck) {
                                        AppPrefs.setSettleDown(9);
                                    }
                                });
                    }
                }
            }
        }
    }


    /**
     * Sends the account token to the updateCverPath endpoint, and only when the account has a
     * non-empty token.
     */
    private void prefetchAccountInfo() {
        String token = account.token;
        if (!TextUtils.isEmpty(token)) {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("access_token", account.token));
            RequestHelper.getWithLogin(this, nameValuePairs, ApiEndpoints.updateCverPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String respData) {
                    String response = respData;
                    handleResponse(response);
                }

                public void handleResponse(String response) {}

                @Override
                public void onException(ApiException ex) {
                }
            });
        }
    }

    /**
     * Looks up and stores every view this screen uses; the three pieces inflated here are handed
     * to the pull-to-zoom scroll view as header, zoom background and content, and all later
     * lookups must go through the view that holds the id, not the activity.
     */
    @Override
    protected void getViews() {
        scrollView = (PullToZoomScrollView) findViewById(R.id.main_parent_layout);
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_main_fragment_title, null);
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_main_fragment_content, null);
        zoomView = LayoutInflater.from(this).inflate(R.layout.activity_main_fragment_bg, null);
        //为ScrollView设置各种视图
        scrollView.setHeaderView(headerView);// 设置头部视图
        scrollView.setZoomView(zoomView);// 设置背景视图
        scrollView.setContent(contentView);//主要内容视图

        rightImage = (ImageView) headerView.findViewById(R.id.right_image);
        leftImage = (ImageView) headerView.findViewById(R.id.left_image);
        unreadNoticeDot = (ImageView) headerView.findViewById(R.id.red_image_left);

        homeNameText = (TextView) headerView.findViewById(R.id.home_name);
        homeCountryText = (TextView) headerView.findViewById(R.id.home_country);
        homeCityText = (TextView) headerView.findViewById(R.id.home_city);

        bestSellerImage = (ImageView) headerView.findViewById(R.id.best_seller);
        bestSellerText = (TextView) headerView.findViewById(R.id.best_seller_text);
        protectedSellerImage = (ImageView) headerView.findViewById(R.id.protected_seller);
        protectedSellerText = (TextView) headerView.findViewById(R.id.protected_seller_text);
        idSellerImage = (ImageView) headerView.findViewById(R.id.id_seller);
        idSellerText = (TextView) headerView.findViewById(R.id.id_seller_text);
        buyerIdentityImage = (ImageView) headerView.findViewById(R.id.buyer_identity);
        buyerIdentityText = (TextView) headerView.findViewById(R.id.buyer_identity_text);

        chatNoticeText = (TextView) contentView.findViewById(R.id.chat_notice_text);
        chatNoticeLayout = (FrameLayout) contentView.findViewById(R.id.layout_chat_notice);
        msgCenterView = contentView.findViewById(R.id.msgCenter);
        // The badge is created in code and attached to the message-center view rather than
        // declared in the layout.
        messageBadge = new BadgeView(ActivityMain.this);
        messageBadge.setTargetView(msgCenterView);
        myGoodsView = contentView.findViewById(R.id.myGoods);
        orderManageView = contentView.findViewById(R.id.orderManage);
        eventReportView = contentView.findViewById(R.id.eventReport);
        shopDataView = contentView.findViewById(R.id.shopData);
        guideView = contentView.findViewById(R.id.guide);
        orderCountText = (TextView) contentView.findViewById(R.id.orderCount);
        reportCountText = (TextView) contentView.findViewById(R.id.reportCount);
        yesterdayGoodsSeeText = (TextView) contentView.findViewById(R.id.yesterday_goods_see_number);
        yesterdayOrderText = (TextView) contentView.findViewById(R.id.yesterday_order_number);

        homeImage = (ImageView) zoomView.findViewById(R.id.home_image);
    }

    /**
     * Fills the content area from merchant data; the two yesterday numbers are only overwritten
     * when non-empty, so an empty field keeps the previous text. The order and report counts are
     * hidden when empty or exactly "0", e.g. "3" shows the badge with 3 and "0" hides it. The
     * unread dot is shown only for the value "1".
     */
    private void bindMerchantData(HomeIndexMerchantDataModel merchantData1) {
        if (merchantData1 != null && merchantData1.data != null) {//数据绑定

            if (!TextUtils.isEmpty(merchantData1.data.yesterday_goods_see_number))
                yesterdayGoodsSeeText.setText(merchantData1.data.yesterday_goods_see_number);
            if (!TextUtils.isEmpty(merchantData1.data.yesterday_order_number))
                yesterdayOrderText.setText(merchantData1.data.yesterday_order_number);

            if (!TextUtils.isEmpty(merchantData1.data.my_order_number)) {
                if ("0".equals(merchantData1.data.my_order_number)) {
                    orderCountText.setVisibility(View.GONE);
                } else {
                    orderCountText.setText(merchantData1.data.my_order_number);
                    orderCountText.setVisibility(View.VISIBLE);
                }
            } else {
                orderCountText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(merchantData1.data.report_event_number)) {
                if ("0".equals(merchantData1.data.report_event_number)) {
                    reportCountText.setVisibility(View.GONE);
                } else {
                    reportCountText.setText(merchantData1.data.report_event_number);
                    reportCountText.setVisibility(View.VISIBLE);
                }
            } else {
                reportCountText.setVisibility(View.GONE);
            }

            if ("1".equals(merchantData1.data.have_unread_notice)) {
                unreadNoticeDot.setVisibility(View.VISIBLE);
            } else {
                unreadNoticeDot.setVisibility(View.GONE);
            }

            // The notice text is replaced only by a non-empty value, so the title set by
            // loadChatNoticeData stays when this field is missing.
            if (!TextUtils.isEmpty(merchantData1.data.last_unread_notice)) {
                chatNoticeText.setText(merchantData1.data.last_unread_notice);
            }
        }
    }

    /**
     * Binds the header from shop base data; each of the four qualification flags selects an icon
     * pair, where 0 shows the gray icon with its label at 40% opacity and any other value shows
     * the colored icon at full opacity.
     */
    private void bindShopBase(HomeIndexShopBaseModel shopBaseData1) {
        if (shopBaseData1 != null && shopBaseData1.data != null) {//数据绑定
            if (!TextUtils.isEmpty(shopBaseData1.data.group_name))
                homeNameText.setText(shopBaseData1.data.group_name);
            if (!TextUtils.isEmpty(shopBaseData1.data.country_name))
                homeCountryText.setText(shopBaseData1.data.country_name);
            if (!TextUtils.isEmpty(shopBaseData1.data.city_name))
                homeCityText.setText(shopBaseData1.data.city_name);
            // The group header image is loaded through ImageWrapper only when a URL is present, so
            // an empty value keeps whatever the zoom image already shows.
            if (!TextUtils.isEmpty(shopBaseData1.data.group_header))
                ImageWrapper.with(this).load(shopBaseData1.data.group_header).into(homeImage);

            if (shopBaseData1.data.is_super_great == 0) {
                bestSellerImage.setImageResource(R.drawable.home_good_buyer_gray);
                bestSellerText.setAlpha(0.4f);
            } else {
                bestSellerImage.setImageResource(R.drawable.home_good_buyer);
                bestSellerText.setAlpha(1f);
            }

            if (shopBaseData1.data.cash_fund_ok == 0) {
                protectedSellerImage.setImageResource(R.drawable.home_guarantee_gray);
                protectedSellerText.setAlpha(0.4f);
            } else {
                protectedSellerImage.setImageResource(R.drawable.home_guarantee);
                protectedSellerText.setAlpha(1f);
            }

            if (shopBaseData1.data.certification_flag_ok == 0) {
                idSellerImage.setImageResource(R.drawable.home_id_gray);
                idSellerText.setAlpha(0.4f);
            } else {
                idSellerImage.setImageResource(R.drawable.home_id);
                idSellerText.setAlpha(1f);
            }

            if (shopBaseData1.data.approve_num_ok == 0) {
                buyerIdentityImage.setImageResource(R.drawable.home_quality_gray);
                buyerIdentityText.setAlpha(0.4f);
            } else {
                buyerIdentityImage.setImageResource(R.drawable.home_quality);
                buyerIdentityText.setAlpha(1f);

            }
        }
    }


    @Override
    protected void initViews() {
        initImAccount();
    }

    @Override
    protected void setListeners() {
        chatNoticeLayout.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        msgCenterView.setOnClickListener(this);
        myGoodsView.setOnClickListener(this);
        orderManageView.setOnClickListener(this);
        eventReportView.setOnClickListener(this);
        shopDataView.setOnClickListener(this);
        guideView.setOnClickListener(this);

        headerView.setOnClickListener(this);

        contentView.findViewById(R.id.setting_btn).setOnClickListener(this);
        contentView.findViewById(R.id.add_goods).setOnClickListener(this);
        contentView.findViewById(R.id.yesterday_goods_see_layout).setOnClickListener(this);
        contentView.findViewById(R.id.yesterday_order_number_layout).setOnClickListener(this);
        contentView.findViewById(R.id.iv_more).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When merchant data reports an unread notice ("1"), the tap opens that notice's web
            // page for result, marks it read and breaks early; in every other case, including no
            // merchant data yet, it falls through to the plain notice list. Both paths report the
            // same "words" click event.
            case R.id.layout_chat_notice:
                if (merchantData != null && merchantData.data != null
                        && !TextUtils.isEmpty(merchantData.data.have_unread_notice)) {
                    if ("1".equals(merchantData.data.have_unread_notice)) {
                        startActivityForResult(WebIntents.createIntent(this,
                                merchantData.data.last_unread_notice_url), webRequestCode);
                        ChatNoticeHelper.markAsRead(this, merchantData.data.last_unread_notice_id);
                        EventTracker.getInstance().reportNoticeClick("words");
                        break;
                    }
                }
                startActivity(new Intent(this, ActivityChatNoticeNew.class));
                EventTracker.getInstance().reportNoticeClick("words");
                break;
            case R.id.yesterday_goods_see_layout:
                startActivity(new Intent(this, ActivityShopData.class));
                break;
            case R.id.yesterday_order_number_layout:
                // Same shop data screen as the goods-views tap, but with startPage 1 passed as an
                // extra.
                Intent intent = new Intent(this, ActivityShopData.class);
                intent.putExtra("startPage", 1);
                startActivity(intent);
                break;
            case R.id.add_goods:
                Intent intent1 = new Intent(this, ActivityGoodsAddNew.class);
                intent1.putExtra("kIsFromGroupChat ", false);
                startActivity(intent1);
                break;
            case R.id.myGoods:
                startActivity(new Intent(this, ActivityGoodsList.class));
                break;
            case R.id.orderManage:
                // The order badge is hidden as soon as the order screen is opened; it reappears
                // only when a later merchant-data load reports a nonzero count.
                if (orderCountText != null) {
                    orderCountText.setVisibility(View.GONE);
                }
                startActivity(new Intent(this, OrderListActivity.class));
                break;
            case R.id.msgCenter:
                startActivity(new Intent(this, ActivityMessageCenter.class));
                break;
            case R.id.eventReport:
                if (reportCountText != null) {
                    reportCountText.setVisibility(View.GONE);
                }
                ActivityReportEventList.start(this);
                break;
            case R.id.shopData:
                startActivity(new Intent(this, ActivityShopData.class));
                break;
            case R.id.setting_btn:
                startActivityForResult(new Intent(ActivityMain.this, ActivityNewShopSetting.class), shopSettingRequestCode);
                break;
            case R.id.guide:
                // The guide opens only when a guide URL is stored in preferences; with no URL the
                // tap does nothing and the red dot stays. Opening it stores "no" under the
                // account's help key and refreshes the dot, hiding it for this account.
                String guideUrl = AppPrefs.getNewbieGuideStep1();
                if (!TextUtils.isEmpty(guideUrl)) {
                    startActivity(WebIntents.createIntent(this, guideUrl, "新手引导", 2));
                    AppPrefs.saveString(account.account_id + "help", "no");
                    updateGuideRedDot();
                }
                break;
            case R.id.iv_more:
                // With logging already on, the more icon opens the debug screen directly;
                // otherwise the tap feeds the hidden tap counter.
                if (Logger.enabled) {
                    Intent intent2 = new Intent(this, DebugActivity.class);
                    startActivity(intent2);
                } else {
                    handleDebugTap();
                }
                break;
            case R.id.title_layout:
                // Needs shopBaseData from a successful parse; before the shop base reply arrives
                // this tap does nothing.
                if (shopBaseData != null && shopBaseData.data != null) {
                    startActivity(ShopInfoActivity.createIntent(this, shopBaseData.data.group_id));
                }
                break;
            case R.id.left_image:
                startActivityForResult(new Intent(this, ActivityChatNoticeNew.class), chatNoticeRequestCode);
                EventTracker.getInstance().reportNoticeClick("picture");
                break;
            case R.id.right_image:
                startActivityForResult(new Intent(ActivityMain.this, ActivityNewShopSetting.class), shopSettingRequestCode);
                break;
        }
    }

    /**
     * Counts taps within 5000 ms of the first counted tap; e.g. 16 taps inside that window bring
     * the count to 16, which passes the greater-than-15 test, flips Logger.enabled, saves it under
     * key_debug and shows a toast. A tap arriving after the window resets the count to 0 without
     * counting, and the next tap starts a new window.
     */
    private void handleDebugTap() {
        if (debugTapCount == 0) {
            debugTapStartTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - debugTapStartTime < 5000) {
            debugTapCount += 1;
        } else {
            debugTapCount = 0;
        }

        if (debugTapCount > 15) {
            Logger.enabled = !Logger.enabled;
            PreferenceUtil.putBoolean2("key_debug", Logger.enabled);
            AppToast.showShortToast("Debug state is changed");
        }
    }

    @Override
    public void onBackPressed() {
        // While the settle-down dialog is showing, back presses are swallowed entirely so the
        // dialog cannot be bypassed by leaving the screen.
        if (SettleDownDialog.isShowing(ActivityMain.this)) {//如果入住的dialog存在 点击back键不正常退出

        } else {
            long currentTs = System.currentTimeMillis();
            // Double-press exit: with lastBackPressTime 0, a press at 10000 ms shows the quit hint
            // and records 10000; a press at 11500 ms is 1500 ms later, under 3000, so the screen
            // finishes, while a press at 14000 ms would only show the hint again.
            if (currentTs - lastBackPressTime >= backPressIntervalMs) {
                AppToast.showShortToastRes(R.string.quit_alert);
                lastBackPressTime = currentTs;
            } else {
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the notice list or the notice web page always reloads merchant data,
        // whatever the result code, so the unread dot and last notice text update; shop settings
        // reload the shop base only when they return RESULT_OK.
        switch (requestCode) {
            case chatNoticeRequestCode:
                loadMerchantData();
                break;
            case webRequestCode:
                loadMerchantData();
                break;
            case shopSettingRequestCode:
                if (resultCode == RESULT_OK) {
                    loadShopBase();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the shared HiGirl flags and clears the encounter manager before the base
        // teardown, so state built during this session does not carry into the next launch of this
        // screen.
        HiGirl.getInstance().resetFlags();
        EncounterManager.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the badge reflects IM messages received while another screen
        // was in front.
        refreshMessageBadge();
        super.onResume();
    }

    private void refreshMessageBadge() {
        int unreadMsgCount = HiGirl.getInstance().getImUnreadCount();
        if (unreadMsgCount <= 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display, e.g. 150 shows "99+" while 42 shows "42".
            String value = unreadMsgCount > 99 ? "99+" : String.valueOf(unreadMsgCount);
            messageBadge.setText(value);
        }
    }

    /**
     * Reports the installed version to the version-check endpoint, sending versionCode under both
     * "version" and "versioncode"; if the package info cannot be read, the request still goes out
     * with no parameters.
     */
    private void checkAppUpdate() {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            nameValuePairs.add(new BasicNameValuePair("version", "" + versionCode));
            nameValuePairs.add(new BasicNameValuePair("versioncode", "" + versionCode));
            nameValuePairs.add(new BasicNameValuePair("versionname", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        RequestHelper.post(this, nameValuePairs, ApiEndpoints.checkAppVersionPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String respData) {
                String response = respData;
                handleReleaseInfo(response);
            }

            @Override
            public void onException(ApiException ex) {
            }

            // update_flag "1" shows the update dialog with isUpskip true and "2" with isUpskip
            // false; "0" shows the guide dialog only when the settle-down state is neither 0 nor
            // 11, and any other value always shows it. A reply that does not parse or has no data
            // does nothing.
            public void handleReleaseInfo(String response) {
                ReleaseInfo releaseInfo = HiGirl.getInstance().getHelper().fromJson(response, ReleaseInfo.class);
                if (releaseInfo != null && releaseInfo.data != null) {
                    if ("0".equals(releaseInfo.data.update_flag)) {
                        if (AppPrefs.getSettleDown() != 0 && AppPrefs.getSettleDown() != 11) {
                            showRetryDialog();
                        }
                    } else if ("1".equals(releaseInfo.data.update_flag)) {
                        showUpdateDialog(releaseInfo, true);
                    } else if ("2".equals(releaseInfo.data.update_flag)) {
                        showUpdateDialog(releaseInfo, false);
                    } else {
                        showRetryDialog();
                    }
                }
            }
        });
    }

    /**
     * Confirming downloads the APK from the release URL through ApkUpdater; declining finishes
     * this screen.
     */
    private void showUpdateDialog(final ReleaseInfo releaseInfo, boolean isUpskip) {
        new ConfirmDialog(this)
                .showConfirm(getResources().getString(R.string.update_app), releaseInfo.data.version_feature, isUpskip, new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean isConfirm) {
                        if (isConfirm) {
                            final ApkUpdater apkUpdater = new ApkUpdater(ActivityMain.this);
                            apkUpdater.startDownload(releaseInfo.data.url);
                        } else {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Sends the stored md5 so the server can compare it with its own; on code 0 the new md5 and
     * the raw JSON are saved, and the area file is fetched only when the server's area_address
     * version is greater than the locally stored one, e.g. local 3 and server 5 triggers a
     * download while 5 and 5 does not.
     */
    private void loadCommonTypes() {
        String md5 = AppPrefs.getString2("account_md5", "");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("md5", md5));

        RequestHelper.get(this, nameValuePairs, ApiEndpoints.commonTypesPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String respData) {
                String response = respData;
                handleCommonTypes(response);
            }

            @Override
            public void onException(ApiException ex) {
            }

            public void handleCommonTypes(String response) {
                CommonTypesModel response1 = HiGirl.getInstance().getHelper().fromJson(response, CommonTypesModel.class);
                AppPrefs.getString2("account_md5", "");
                if (response1 != null && response1.code == 0) {
                    AppPrefs.saveString("account_md5", response1.data.md5);
                    AppPrefs.saveCommonTypes(response);
                    int localVersion = AppPrefs.getInt2(AppPrefs.addressVersion, 0);
                    if (response1.data.area_address != null && response1.data.area_address.version > localVersion) {
                        downloadAreaFile(response1.data.area_address.url, response1.data.area_address.version);
                    }
                }
            }
        });

    }

    /**
     * Returns at once for an empty URL; otherwise removes the old-format area file, downloads to
     * the download path, then replaces the current area file with the downloaded one and records
     * the new version.
     */
    public void downloadAreaFile(String area_address_url, final int version) {
        if (TextUtils.isEmpty(area_address_url)) return;
        File targetFile = AreaFileLocator.getOldAreaFile();
        if (targetFile.exists()) {
            targetFile.delete();
        }

        RequestHelper.downloadFile(this, area_address_url, null, AreaFileLocator.getDownloadPath(), new ApiCallback<File>() {
            @Override
            public void onComplete(File respData) {
                File file = respData;
                handleDownloadedFile(file);
            }

            @Override
            public void onException(ApiException ex) {
            }

            public void handleDownloadedFile(File tempFile) {
                if (tempFile != null) {
                    File targetFile = AreaFileLocator.getAreaFile();
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }
                    if (tempFile.exists()) {
                        tempFile.renameTo(targetFile);
                    }
                    // The version is saved only after a non-null file is handed back, so a failed
                    // download leaves the old version stored and the next common-types check
                    // triggers the download again.
                    AppPrefs.saveInt(AppPrefs.addressVersion, version);
                }
            }
        });
    }

    /**
     * Reuses the shop guide dialogs, passing the current settle-down state as the dialog type.
     */
    private void showRetryDialog() {
        ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), this, new HashMap<String, Object>());
    }

    /**
     * Requires a non-empty shop_id on the cached account; without one no request is made and the
     * notice dot keeps its current state.
     */
    private void loadChatNoticeData() {
        if (account != null && !TextUtils.isEmpty(account.shop_id)) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("shop_id", account.shop_id));
            RequestHelper.get(this, nameValuePairs, ApiEndpoints.unreadNoticePath, new ApiCallback<String>() {
                @Override
                public void onComplete(String respData) {
                    String response = respData;
                    handleChatNotice(response);
                }

                @Override
                public void onException(ApiException ex) {
                }

                public void handleChatNotice(String response) {
                    // The dot is driven by the unread field as an integer: greater than zero shows
                    // it, zero, negative or an empty field hides it. The last notice title
                    // replaces the text only when present, and the parsed reply is kept in
                    // chatNoticeData.
                    ChatNoticeData response1 = HiGirl.getInstance().getHelper().fromJson(response, ChatNoticeData.class);
                    if (response1 != null && response1.data != null) {
                        if (!TextUtils.isEmpty(response1.data.unread)) {
                            if (Integer.valueOf(response1.data.unread) > 0) {
                                unreadNoticeDot.setVisibility(View.VISIBLE);
                            } else {
                                unreadNoticeDot.setVisibility(View.GONE);
                            }
                        } else {
                            unreadNoticeDot.setVisibility(View.GONE);
                        }

                        if (response1.data.last != null && !TextUtils.isEmpty(response1.data.last.title)) {
                            chatNoticeText.setText(response1.data.last.title);
                        }
                        setChatNoticeData(response1);
                    }
                }
            });
        }
    }

    private void setChatNoticeData(ChatNoticeData response) {
        this.chatNoticeData = response;
    }

    /**
     * Reads the account again from HiGirl instead of the field; when it lacks an IM account id, it
     * looks one up by account id, saves it to preferences on success, and starts IM loading after
     * either outcome, so IM startup never waits on a successful lookup. An account that already
     * has the id, or a null account, starts IM loading immediately.
     */
    private void initImAccount() {
        final Account account = HiGirl.getInstance().getAccount();
        if (account != null && TextUtils.isEmpty(account.mls_account_id)) { // 获取 IM 账号 id
            UserInfoLoader.getUserInfoByHigoId(this, account.account_id, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserMapResponse.UserMapData.UserMapItem userMapItem) {
                    if (userMapItem != null) {
                        account.mls_account_id = userMapItem.mlsUserId;
                        account.saveToPreference();
                    }
                    startImService();
                }

                @Override
                public void onFailure(ApiException ex) {
                    startImService();
                }
            });
        } else {
            startImService();
        }
    }

    /**
     * Clears the free-group manager's state before loading again, so repeated calls start from an
     * empty set rather than adding to old groups.
     */
    public void startImService() {
        FreeGroupManager.clear();
        FreeGroupManager.loadFreeGroups(this);
    }
}
