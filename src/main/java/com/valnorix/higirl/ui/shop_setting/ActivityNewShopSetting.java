/*
 * Settings screen for the signed-in group owner. It shows the cached group info at once, then
 * posts to "home/IndexShopBase" and rebinds the header, name, location, badge icons and row texts
 * from the reply. Each row or badge tap goes through onClick: some open other screens directly,
 * and some first check the loaded shopInfoModel or run a request. Results for request codes
 * 1001–1004 come back through onActivityResult, and an event-bus operating-status event triggers a
 * reload. Per-account "yes"/"no" preference flags decide whether three rows show a "new" marker,
 * and logout runs a confirm dialog, a server request, then a local state reset before opening
 * login.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.PrivateChatMessageContract;
import com.valnorix.higirl.background.chat.SessionManager;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.LoginGson;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.activity.AutoReplyManagerActivity;
import com.valnorix.higirl.im.activity.NotifySettingActivity;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.income.ActivityInCome;
import com.valnorix.higirl.ui.income.deposits.ActivityMyDeposits;
import com.valnorix.higirl.ui.income.deposits.DepositSummaryResponse;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromHigoSpirit;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivity;
import com.valnorix.higirl.ui.shop_setting.superstar_shop.ActivitySuperStarShop;
import com.valnorix.higirl.utils.CookieUtil;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.popup.VerticalPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityNewShopSetting extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private JumpViewInSetting myIncome;//我的收入
    private JumpViewInSetting myProtectedMoney;//我的担保金
    private JumpViewInSetting tranFeeModelSetting;
    private JumpViewInSetting officialTrans;//官方物流
    private JumpViewInSetting exchangeAddressSetting;//交换地址
    private JumpViewInSetting shopInfo; //店铺信息
    private JumpViewInSetting sellerIdentify;
    private JumpViewInSetting openCloseShop;
    private JumpViewInSetting modifyPassword;//修改密码
    private JumpViewInSetting businessOperation;//商务运营
    private JumpViewInSetting sellerService;//客服中心
    private JumpViewInSetting help;
    private TextView logout;//退出登录
    private TextView versionView;//版本号
    private ImageView shopHeaderView;
    private TextView homeNameView;
    private TextView homeCountryView;
    private TextView homeCityView;
    private TextView bestSellerButton;
    private ImageView superGreatIcon;
    private ImageView certificationIcon;
    private ImageView approveIcon;
    private ImageView cashFundIcon;
    private Account account;
    private HomeIndexShopBaseModel shopInfoModel;
    /**
     * Suffix added to account_id to build the preference key for the business-operation row's
     * "new" marker; for account_id "42" the key is "42guwen".
     */
    private final String guwenKey = "guwen";
    /**
     * Suffix for the customer-service row's marker key, built the same way as guwenKey, e.g.
     * "42kefu".
     */
    private final String kefuKey = "kefu";
    /**
     * Holds only the most recently created popup, so onPause can dismiss it; null until the first
     * badge tap.
     */
    private VerticalPopup tipPopup = null;

    /**
     * URL of the header image last passed to the image loader; it starts empty so the first bind
     * with a header URL always loads it.
     */
    private String lastHeaderUrl = "";

    /**
     * Plain launch with no extras, so onBackPressed finds no "from" extra and does not open
     * MainActivity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ActivityNewShopSetting.class);
        activity.startActivity(intent);
    }

    @Override
    protected void preCreate() {
        super.preCreate();
        useEventbus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Account is read before anything else because initViews and several click handlers build
        // preference keys from account.account_id.
        account = HiGirl.getInstance().getAccount();
        setContentView(R.layout.activity_new_shop_setting);
        // The cached group info is loaded first so the screen has content while the network
        // refresh below is pending; it may be null on a first run, which bindShopInfo ignores.
        shopInfoModel = GroupInfoCache.loadGroupInfo();
        super.onCreate(savedInstanceState);

        // Binding the cache and then calling loadShopInfo means a successful reply simply
        // overwrites these values with fresh ones.
        bindShopInfo(shopInfoModel);
        loadShopInfo();
    }

    @Override
    protected void getViews() {
        back = (ImageView) findViewById(R.id.tv_head_left);
        title = (TextView) findViewById(R.id.tv_head_title);
        myIncome = (JumpViewInSetting) findViewById(R.id.my_income);
        myProtectedMoney = (JumpViewInSetting) findViewById(R.id.my_pretected_money);
        tranFeeModelSetting = (JumpViewInSetting) findViewById(R.id.tran_model);
        officialTrans = (JumpViewInSetting) findViewById(R.id.official_tran);
        exchangeAddressSetting = (JumpViewInSetting) findViewById(R.id.exchange_goods);
        shopInfo = (JumpViewInSetting) findViewById(R.id.shop_info);
        sellerIdentify = (JumpViewInSetting) findViewById(R.id.seller_identify);
        openCloseShop = (JumpViewInSetting) findViewById(R.id.open_close_shop);
        modifyPassword = (JumpViewInSetting) findViewById(R.id.modify_password);
        businessOperation = (JumpViewInSetting) findViewById(R.id.business_operation);
        sellerService = (JumpViewInSetting) findViewById(R.id.seller_service);
        help = (JumpViewInSetting) findViewById(R.id.help);
        logout = (TextView) findViewById(R.id.logout);
        versionView = (TextView) findViewById(R.id.version_view);
        shopHeaderView = (ImageView) findViewById(R.id.shop_header);
        homeNameView = (TextView) findViewById(R.id.home_name);
        homeCountryView = (TextView) findViewById(R.id.home_country);
        homeCityView = (TextView) findViewById(R.id.home_city);
        superGreatIcon = (ImageView) this.findViewById(R.id.chaozan);
        certificationIcon = (ImageView) this.findViewById(R.id.shenfen);
        approveIcon = (ImageView) this.findViewById(R.id.yonghu);
        cashFundIcon = (ImageView) this.findViewById(R.id.baozhang);
        bestSellerButton = (TextView) findViewById(R.id.best_seller_btn);
    }

    @Override
    protected void initViews() {
        title.setText("群圈设置");

        // The flag defaults to "yes", so the marker shows until the row is tapped once, when
        // onClick saves "no" under the same key and the marker stays off on later visits.
        if ("yes".equals(AppPrefs.getString(account.account_id + guwenKey, "yes"))) {
            businessOperation.showNewRightText();
        }
        if ("yes".equals(AppPrefs.getString(account.account_id + kefuKey, "yes"))) {
            sellerService.showNewRightText();
        }
        // The help key uses the literal suffix "help", so account "42" reads "42help".
        if ("yes".equals(AppPrefs.getString(account.account_id + "help", "yes"))) {
            help.showNewRightText();
        }
        // The version label keeps its layout text when no client version string is known.
        if (!TextUtils.isEmpty(DeviceInfo.clientVersion)) {
            versionView.setText("当前版本:" + DeviceInfo.clientVersion);
        }
    }

    /**
     * Each call builds a new popup and overwrites tipPopup, so only the latest one is still
     * referenced for dismissal in onPause.
     */
    private void showPopup(View v, String str) {
        tipPopup = new VerticalPopup(this, 1);
        tipPopup.showWithText(v, str);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the popup so it is not left attached to a window that is going to the
        // background.
        if (tipPopup != null) {
            tipPopup.dismiss();
        }
    }

    /**
     * Does nothing when the model or its data is null. An empty text field leaves the view's
     * current text in place, so a sparse reply never blanks values that were bound earlier from
     * the cache.
     */
    private void bindShopInfo(HomeIndexShopBaseModel shopInfoModel) {
        if (shopInfoModel != null && shopInfoModel.data != null) {
            if (!TextUtils.isEmpty(shopInfoModel.data.group_name)) {
                homeNameView.setText(shopInfoModel.data.group_name);
            }
            if (!TextUtils.isEmpty(shopInfoModel.data.country_name)) {
                homeCountryView.setText(shopInfoModel.data.country_name);
            }
            if (!TextUtils.isEmpty(shopInfoModel.data.city_name)) {
                homeCityView.setText(shopInfoModel.data.city_name);
            }

            if (!TextUtils.isEmpty(shopInfoModel.data.group_header)) {
                // This reduces to "lastHeaderUrl is empty or differs from the new URL". With a
                // cached URL "a.jpg" and a refreshed reply also carrying "a.jpg", the image is not
                // reloaded; a reply with "b.jpg" loads it and stores "b.jpg".
                if ((TextUtils.isEmpty(this.lastHeaderUrl))
                        || (!TextUtils.isEmpty(this.lastHeaderUrl) && !this.lastHeaderUrl.equals(shopInfoModel.data.group_header))) {
                    HiGirl.getInstance().getImageWrapper().displayImage(shopInfoModel.data.group_header, this.shopHeaderView, ImageOptions.displayOptions);
                    this.lastHeaderUrl = shopInfoModel.data.group_header;
                }
            }

            // Each badge shows gray only when its flag is exactly 0, and any other value shows the
            // colored icon. All four badges are set on every bind, so a refresh can turn a badge
            // either way.
            if (shopInfoModel.data.is_super_great == 0) {
                this.superGreatIcon.setImageResource(R.drawable.set_good_buyer_gray);
            } else {
                this.superGreatIcon.setImageResource(R.drawable.set_good_buyer);
            }

            if (shopInfoModel.data.certification_flag_ok == 0) {
                this.certificationIcon.setImageResource(R.drawable.set_id_gray);
            } else {
                this.certificationIcon.setImageResource(R.drawable.set_id);
            }

            if (shopInfoModel.data.approve_num_ok == 0) {
                this.approveIcon.setImageResource(R.drawable.set_quality_gray);
            } else {
                this.approveIcon.setImageResource(R.drawable.set_quality);
            }

            if (shopInfoModel.data.cash_fund_ok == 0) {
                this.cashFundIcon.setImageResource(R.drawable.set_guarantee_gray);
            } else {
                this.cashFundIcon.setImageResource(R.drawable.set_guarantee);
            }

            if (!TextUtils.isEmpty(shopInfoModel.data.shop_status_txt)) {
                shopInfo.setRightText(shopInfoModel.data.shop_status_txt);
            }

            if (!TextUtils.isEmpty(shopInfoModel.data.certification_flag_txt)) {
                sellerIdentify.setRightText(shopInfoModel.data.certification_flag_txt);
            }

            // The business-operation row shows only when admin_id is positive and super_great_type
            // is 1. Both branches set visibility, so a later reply can hide a row that the cache
            // had shown.
            if (shopInfoModel.data.admin_id > 0 && shopInfoModel.data.super_great_type == 1) {
                businessOperation.setVisibility(View.VISIBLE);
            } else {
                businessOperation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every listener is this activity, so all taps are routed by view id in onClick. The *_layout
     * containers wrap the badge icons, so tapping anywhere on a badge opens its description popup.
     */
    @Override
    protected void setListeners() {
        back.setOnClickListener(this);
        myIncome.setOnClickListener(this);
        myProtectedMoney.setOnClickListener(this);
        tranFeeModelSetting.setOnClickListener(this);
        officialTrans.setOnClickListener(this);
        exchangeAddressSetting.setOnClickListener(this);
        shopInfo.setOnClickListener(this);
        sellerIdentify.setOnClickListener(this);
        openCloseShop.setOnClickListener(this);
        modifyPassword.setOnClickListener(this);
        businessOperation.setOnClickListener(this);
        sellerService.setOnClickListener(this);
        help.setOnClickListener(this);
        logout.setOnClickListener(this);
        bestSellerButton.setOnClickListener(this);

        findViewById(R.id.title_layout).setOnClickListener(this);
        findViewById(R.id.chaozan_layout).setOnClickListener(this);
        findViewById(R.id.shenfen_layout).setOnClickListener(this);
        findViewById(R.id.yonghu_layout).setOnClickListener(this);
        findViewById(R.id.baozhang_layout).setOnClickListener(this);
        findViewById(R.id.change_network).setOnClickListener(this);
        findViewById(R.id.notice_setting).setOnClickListener(this);
        findViewById(R.id.autoreply_setting).setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // A launch tagged "event_operating_status" opens MainActivity before this screen closes,
        // so back leads to the main screen.
        String tip = getIntent().getStringExtra("from");
        if (!TextUtils.isEmpty(tip) && "event_operating_status".equals(tip)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        // Reports RESULT_OK to the caller only if a shop-info edit returned OK during this visit
        // (see onActivityResult, code 1003).
        if (shopChanged) {
            setResult(RESULT_OK);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the buyer-identify screen; on success the row shows the pending-review text
        // without a refetch. 1002 (operating status) has no handler body here.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            this.sellerIdentify.setRightText("待审核");
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // 1003 is the shop-info screen: the info is reloaded and shopChanged is set so
            // onBackPressed reports a change.
            loadShopInfo();
            shopChanged = true;
        } else if (requestCode == 1004 && resultCode == Activity.RESULT_OK) {
            // 1004 is the network-setting screen: on OK this screen sends the user to login and
            // closes itself.
            Intent intent = new Intent(this, ActivityLogin.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // One local intent is reused by the cases that launch a screen directly; the other cases
        // start their screens through helper methods.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
            case R.id.title_layout:
                openShopInfo();
                break;
            case R.id.my_income:
                intent = new Intent(this, ActivityInCome.class);
                startActivity(intent);
                break;
            case R.id.my_pretected_money:
                openDeposits();
                break;
            case R.id.tran_model:
                intent = new Intent(this, ActivityTransFeeModelSetting.class);
                startActivity(intent);
                break;
            case R.id.official_tran:
                intent = new Intent(this, ActivityOfficialTransSetting.class);
                startActivity(intent);
                break;
            case R.id.exchange_goods:
                intent = new Intent(this, ActivityAddressList.class);
                startActivity(intent);
                break;
            case R.id.shop_info:
                openShopInfo();
                break;
            case R.id.seller_identify:
                openBuyerIdentify();
                break;
            case R.id.open_close_shop:
                // With no loaded model the tap is ignored. Only shop_status "1", "-6", "-7" or
                // "-8" opens the operating-status screen (request 1002); any other value shows a
                // toast naming shop_operating_status_txt.
                if (shopInfoModel != null && shopInfoModel.data != null) {
                    if ("1".equals(shopInfoModel.data.shop_status) || "-6".equals(shopInfoModel.data.shop_status) || "-7".equals(shopInfoModel.data.shop_status)
                            || "-8".equals(shopInfoModel.data.shop_status)) {
                        Intent operateStatus = new Intent(this, ActivityOperatingStatus.class);
                        startActivityForResult(operateStatus, 1002);
                    } else {
                        AppToast.showShortToast("您的店铺状态为" + shopInfoModel.data.shop_operating_status_txt + "，无法操作");
                    }
                }
                break;
            case R.id.modify_password:
                ActivityShopSettingsPassword.start(this);
                break;
            case R.id.notice_setting:
                NotifySettingActivity.start(this);
                break;
            case R.id.autoreply_setting:
                AutoReplyManagerActivity.start(this);
                break;
            case R.id.business_operation: //商务运营
                // Needs a non-empty admin_account_id to open the chat. Opening it clears the row's
                // marker text and saves "no", so the marker stays off; without an id the
                // review-pending toast shows instead.
                if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.admin_account_id)) {
                    ActivityChatFromHigoSpirit.start(this, shopInfoModel.data.admin_account_id);
                    businessOperation.setRightText("");
                    AppPrefs.saveString(account.account_id + guwenKey, "no");
                } else {
                    AppToast.showLongToast("群正在审核。");
                }
                break;
            case R.id.seller_service: //客服中心
                // Same pattern as the business-operation row, keyed on service_id and the kefu
                // preference.
                if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.service_id)) {
                    ActivityChatFromHigoSpirit.start(this, shopInfoModel.data.service_id);
                    sellerService.setRightText("");
                    AppPrefs.saveString(account.account_id + kefuKey, "no");
                } else {
                    AppToast.showLongToast("群正在审核。");
                }
                break;
            case R.id.change_network:
                // Uses request code 1004, which onActivityResult turns into a jump to the login
                // screen.
                ActivityNetworkSetting.start(this, 1004);
                break;
            case R.id.help:
                // Opens the newbie-guide page in the in-app web view, then clears and persists the
                // help marker just like the two chat rows.
                startActivity(WebIntents.createIntent(this, AppPrefs.getNewbieGuideStep1(), "新手引导", 2));
                help.setRightText("");
                AppPrefs.saveString(account.account_id + "help", "no");
                break;
            case R.id.logout:
                confirmLogout();
                break;
            case R.id.chaozan_layout://超赞买家说明
                // Each badge popup shows a server-supplied description and is skipped when the
                // model or that text is missing.
                if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.super_great))
                    showPopup(v, shopInfoModel.data.super_great);
                break;
            case R.id.shenfen_layout://实名认证说明
                if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.certification_flag_dec))
                    showPopup(v, shopInfoModel.data.certification_flag_dec);
                break;
            case R.id.yonghu_layout://用户好评说明
                if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.approve_num_dec))
                    showPopup(v, shopInfoModel.data.approve_num_dec);
                break;
            case R.id.baozhang_layout://保证金说明
                if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.cash_fund_desc))
                    showPopup(v, shopInfoModel.data.cash_fund_desc);
                break;
            case R.id.best_seller_btn:
                ActivitySuperStarShop.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Parses the raw JSON with the app's shared helper; callers check the result for null before
     * use.
     */
    private HomeIndexShopBaseModel getLoadGroupModel(String data) {
        HomeIndexShopBaseModel tmp = null;
        tmp = HiGirl.getInstance().getHelper().fromJson(data, HomeIndexShopBaseModel.class);
        return tmp;
    }

    /**
     * Set only by a successful return from the shop-info screen and read in onBackPressed.
     */
    private boolean shopChanged = false;

    /**
     * Posts with an empty parameter list and handles the reply in handleShopResponse. Only code 0
     * caches the raw JSON and rebinds. Code 50400 together with getSettleDown() == 0 only grays
     * the transport-fee row's right text. Any other code shows the server message, or a generic
     * failure toast when none is given.
     */
    private void loadShopInfo() {
        RequestHelper.postWithLogin(this, new ArrayList<>(), "home/IndexShopBase", new ApiCallback<String>() {
            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取群详情失败");
            }

            @Override
            public void onComplete(String cachedData) {
                handleShopResponse(cachedData);
            }

            public void handleShopResponse(String data) {
                if (!TextUtils.isEmpty(data)) {
                    // shopInfoModel is replaced even when the code is not 0, so later click
                    // handlers check the newest reply, not the cached one.
                    shopInfoModel = getLoadGroupModel(data);
                    if (shopInfoModel != null) {
                        if (shopInfoModel.code == 0) {
                            GroupInfoCache.saveGroupInfo(data);
                            bindShopInfo(shopInfoModel);
                        } else if (shopInfoModel.code == 50400 && AppPrefs.getSettleDown() == 0) {
                            tranFeeModelSetting.showGrayRightText();
                        } else if (!TextUtils.isEmpty(shopInfoModel.message)) {
                            AppToast.showShortToast(shopInfoModel.message);
                        } else {
                            AppToast.showShortToast("获取群详情失败");
                        }
                    } else {
                        AppToast.showShortToast("获取群详情失败");
                    }
                } else {
                    AppToast.showShortToast("获取群详情失败");
                }
            }
        });
    }

    /**
     * Every path opens the shop-info screen with request 1003. Only an account with encounters and
     * a model carrying a non-empty shop_status uses the createIntent(this, "", 1) form; all other
     * cases use the one-argument form.
     */
    private void openShopInfo() {
        List<Encounter> list = account.encounters;
        if (list != null && list.size() != 0) {
            if (shopInfoModel != null && shopInfoModel.data != null && !TextUtils.isEmpty(shopInfoModel.data.shop_status)) {
                Intent intent = ShopInfoActivity.createIntent(this, "", 1);
                startActivityForResult(intent, 1003);
            } else {
                Intent intent = ShopInfoActivity.createIntent(this);
                startActivityForResult(intent, 1003);
            }
        } else {
            Intent intent = ShopInfoActivity.createIntent(this);
            startActivityForResult(intent, 1003);
        }
    }

    /**
     * Needs at least one encounter, otherwise a toast asks the user to create a group first. The
     * group id comes from the cached group info when present, else from the first encounter's
     * higoGroupId, and the screen opens with request 1001.
     */
    private void openBuyerIdentify() {
        List<Encounter> list = account.encounters;
        if (list != null && list.size() != 0) {
            HomeIndexShopBaseModel groupInfoModel = GroupInfoCache.loadGroupInfo();
            String groupId = null;
            if (groupInfoModel != null && groupInfoModel.data != null) {
                groupId = groupInfoModel.data.group_id;
            } else {
                Encounter encounter = list.get(0);
                groupId = encounter.higoGroupId;
            }
            ActivityBuyerIdentify.startForResult(this, groupId, 1001);
        } else {
            AppToast.showShortToast("请先创建群~");
        }
    }

    /**
     * Logout starts only when the dialog reports a button click and the activity is not already
     * finishing.
     */
    private void confirmLogout() {
        AlertDialogs.showAlert("", getResources().getString(R.string.app_logout_message), this, new AlertDialogs.AlertClickListener() {

            @Override
            public void onAlertDlgClicked(boolean buttonClicked) {
                if (buttonClicked && !ActivityNewShopSetting.this.isFinishing()) {
                    logout();
                }
            }
        });
    }

    /**
     * Shows a progress dialog that both callbacks dismiss. In onException, error code -1 shows the
     * network hint. Other codes parse the detail JSON for a message and fall back to the
     * server-busy text, and they show no toast when the detail is empty.
     */
    private void logout() {
        showDialog(getString(R.string.register_verify));
        RequestHelper.getWithLogin(this, new ArrayList<>(), ApiEndpoints.logoutPath, new ApiCallback<String>() {

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                if (e.getErrorCode() != -1) {
                    if (!TextUtils.isEmpty(e.getDetail())) {
                        LoginGson msg = HiGirl.getInstance().getHelper().fromJson(e.getDetail(), LoginGson.class);
                        if (msg != null && !TextUtils.isEmpty(msg.message))
                            AppToast.makeToast(getApplicationContext(), msg.message, Toast.LENGTH_SHORT).show();
                        else
                            AppToast.makeToastFromResource(getApplicationContext(), R.string.serverbusy, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AppToast.makeToast(getApplicationContext(), getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete(String cachedData) {
                String data = cachedData;
                handleLogoutResponse(data);
            }

            public void handleLogoutResponse(String data) {
                dismissDialog();
                if (!TextUtils.isEmpty(data)) {
                    LoginGson msg = HiGirl.getInstance().getHelper().fromJson(data, LoginGson.class);
                    if (msg != null) {
                        // Codes 0 and 40001 both count as logged out. Chat stores, the free-group
                        // manager, the session and cookies are reset, other activities are killed
                        // and the account is cleared before the login screen opens. Any other code
                        // only shows the server message.
                        if (msg.code == 0 || msg.code == 40001) {
                            GroupChatMessageContract.reset();
                            PrivateChatMessageContract.reset();
                            FreeGroupManager.clear();
                            SessionManager.getInstance().resumeSession();
                            CookieUtil.clearCookies(ActivityNewShopSetting.this);
                            killActivity();
                            account.clear();
                            Intent intent = new Intent(ActivityNewShopSetting.this, ActivityLogin.class);
                            startActivity(intent);
                            finish();
                        } else {
                            AppToast.makeToast(getApplicationContext(), msg.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

        });

    }

    /**
     * Queries the guarantee account before opening anything. Code 0 with data opens the deposits
     * screen with balance, lack, showTips and showDetailUrl. Another code toasts the server
     * message, and an unparsable reply does nothing.
     */
    private void openDeposits() {
        RequestHelper.getWithLogin(this, new ArrayList<>(), ApiEndpoints.guarantyAccountQueryPath, new ApiCallback<String>() {

            @Override
            public void onException(ApiException e) {
                AppToast.makeToast(getApplicationContext(), getResources().getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(String cachedData) {
                String data = cachedData;
                handleDepositsResponse(data);
            }

            public void handleDepositsResponse(String data) {
                DepositSummaryResponse depositSummaryResponse = HiGirl.getInstance().getHelper().fromJson(data,
                        DepositSummaryResponse.class);
                if (depositSummaryResponse != null) {
                    if (depositSummaryResponse.code == 0) {
                        if (depositSummaryResponse != null && depositSummaryResponse.data != null) {
                            ActivityMyDeposits.start(ActivityNewShopSetting.this, depositSummaryResponse.data.balance, depositSummaryResponse.data.lack,
                                    depositSummaryResponse.data.showTips, depositSummaryResponse.data.showDetailUrl);
                        }
                    } else {
                        AppToast.showShortToast(depositSummaryResponse.message);
                    }
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so reloadShopInfo's UI updates run where views may be touched;
     * each operating-status event triggers a full refetch and rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityOperatingStatus.OperatingStatusEvent event) {
        loadShopInfo();
    }
}
