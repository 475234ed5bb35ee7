/*
 * Runs the merchant home screen. onCreate builds a MainDataRepository and starts several
 * independent loads (common types, update check, shop info, merchant data, help info), whose
 * callbacks push results to the presenter view or show dialogs and toasts. Clicks go through the
 * presenter's onClick, which calls back into a MenuActionListener that starts the target
 * activities, reading shop, merchant and account models held by the data source with null checks.
 * AppPrefs keeps the settle-down stage, area file version and per-account help flag across
 * launches, and request codes make returning child activities trigger reloads.
 */
package com.valnorix.higirl.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonTypesModel;
import com.valnorix.higirl.background.model.ReleaseInfo;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.main.HomeIndexMerchantDataModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.event.UnreadEventType;
import com.valnorix.higirl.im.quickreply.IMManager;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.ui.PresenterBaseActivity;
import com.valnorix.higirl.ui.main.model.HelpInfoResponse;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.GoodsNewestActivity;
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
import com.valnorix.higirl.utils.NotificationHelper;
import com.valnorix.higirl.utils.PreferenceUtil;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.utils.tracking.EventTracker;
import com.valnorix.higirl.web.UrlRouter;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.higirl.widget.dialog.SettleDownDialog;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends PresenterBaseActivity<MainView> implements View.OnClickListener, HiGirl.StateListener {

    /**
     * Window for a second back press to exit; a press after this gap only shows the quit toast
     * again.
     */
    private static int quitIntervalMs = 3000; // 3 seconds

    private MainDataSource dataSource;
    private long lastBackPressTime;
    /**
     * The three request codes differ so onActivityResult can tell which child activity returned.
     */
    private final int requestChatNotice = 1000;
    private final int requestUnreadNotice = 1002;
    private final int requestShopSetting = 1003;

    /**
     * State for onDebugTap: taps counted inside the current window and the time the window opened.
     */
    private int debugTapCount = 0;
    private long debugTapStartTime = 0;

    /**
     * Finishes the caller after starting this activity, so the caller is not left under the home
     * screen.
     */
    public static void start2(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.overridePendingTransition(R.anim.anim_go_300, R.anim.anim_stay_300);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned first because initIm and every load below call into dataSource.
        dataSource = new MainDataRepository(this);
        useEventbus();
        super.onCreate(savedInstanceState);

        // Registers the IM-ready callback before IMManager.onLogin runs later in onCreate.
        initIm();

        setupStatusBar();
        getPresenter().setClickListener(this);
        // A single field on the HiGirl singleton, so this replaces any listener set earlier.
        HiGirl.getInstance().stateListener = this;
        loadCommonTypes();
        checkAppUpdate();
        dataSource.init();
        loadGroupInfo();
        loadMerchantData();
        updateHelpVisibility();
        clearCacheAsync();
        HiGirl.getInstance().requestServerConfig();
        loadHomeModel();

        handleIntent(getIntent());

        IMManager.getInstance().onLogin();

        // The dialog sets the shown flag when built, so it appears once per stored preference.
        if (!AppPrefs.isSpuNewestShown()) {
            new HotWordDialog(this).show();
        }

        NotificationHelper.registerPushToken(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadGroupInfo();
        loadMerchantData();
        handleIntent(intent);
    }

    /**
     * On IM ready, the free group list is cleared before loading so the load starts empty.
     */
    private void initIm() {
        dataSource.registerImReady(new MainDataSource.ImReadyCallback() {
            @Override
            public void onImReady() {
                FreeGroupManager.clear();
                FreeGroupManager.loadFreeGroups(MainActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the chat notice is refetched each time the screen becomes
        // visible; failures are ignored.
        dataSource.loadChatNotice(new ApiCallback<String>() {
            @Override
            public void onComplete(String responseObject) {
                handleChatNotice(responseObject);
            }

            @Override
            public void onException(ApiException exception) {

            }

            private void handleChatNotice(String responseObject) {
                ChatNoticeData data = HiGirl.getInstance().getHelper().fromJson(responseObject, ChatNoticeData.class);
                getPresenter().showChatNotice(data);
            }
        });
    }

    private void loadCommonTypes() {
        dataSource.loadCommonTypes(new ApiCallback<String>() {
            @Override
            public void onComplete(String responseObject) {
                handleCommonTypes(responseObject);
            }

            @Override
            public void onException(ApiException exception) {

            }

            private void handleCommonTypes(String responseObject) {
                CommonTypesModel model = HiGirl.getInstance().getHelper().fromJson(responseObject, CommonTypesModel.class);
                // Only code 0 counts as success; the md5 and the raw JSON are both stored for
                // later use.
                if (model != null && model.code == 0) {
                    AppPrefs.saveString("account_md5", model.data.md5);
                    AppPrefs.saveCommonTypes(responseObject);

                    //下载地区文件
                    int localVersion = AppPrefs.getInt2(AppPrefs.addressVersion, 0);
                    // Downloads only when the server version is higher than the stored one, which
                    // defaults to 0: local 3 and server 4 downloads, server 3 skips.
                    if (model.data.area_address != null && model.data.area_address.version > localVersion) {
                        downloadAreaFile(model.data.area_address.url, model.data.area_address.version);
                    }
                }
            }
        });
    }

    /**
     * Empty URLs are ignored; otherwise an old download file is removed, the new file is fetched,
     * then moved over the area JSON file and its version saved.
     */
    private void downloadAreaFile(String url, final int version) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File _file = AreaFileLocator.getAreaDownloadFile();
        // Deleting an earlier download means the new one does not start from an existing file.
        if (_file.exists()) {
            _file.delete();
        }
        dataSource.downloadFile(url, version, new ApiCallback<File>() {
            @Override
            public void onComplete(File file) {
                handleDownloaded(file);
            }

            @Override
            public void onException(ApiException exception) {

            }

            private void handleDownloaded(File saveFile) {
                if (saveFile != null) {
                    File JsonFile = AreaFileLocator.getAreaJsonFile();
                    // The target is removed first because File.renameTo's behaviour with an
                    // existing target depends on the platform.
                    if (JsonFile.exists()) {
                        JsonFile.delete();
                    }
                    if (saveFile.exists()) {
                        saveFile.renameTo(JsonFile);
                    }
                    // Saving the version means the next launch's check skips this same version.
                    AppPrefs.saveInt(AppPrefs.addressVersion, version);
                }
            }
        });
    }

    private void checkAppUpdate() {
        dataSource.loadUpdateInfo(new ApiCallback<String>() {
            @Override
            public void onComplete(String responseObject) {
                handleUpdateInfo(responseObject);
            }

            @Override
            public void onException(ApiException exception) {
            }

            private void handleUpdateInfo(String responseObject) {
                ReleaseInfo model = HiGirl.getInstance().getHelper().fromJson(responseObject, ReleaseInfo.class);
                if (model != null && model.data != null) {
                    // Flag "0": settle guide unless the stage is 0 or 11; "1": update dialog that
                    // can be dismissed; "2": one that cannot; any other value: settle guide.
                    // Example: flag "0" with stage 8 shows the guide, with stage 11 shows nothing.
                    if ("0".equals(model.data.update_flag)) {
                        if (!(AppPrefs.getSettleDown() == 0 || AppPrefs.getSettleDown() == 11)) {
                            showSettledDialog();
                        }
                    } else if ("1".equals(model.data.update_flag)) {
                        showUpdateDialog(model, true);
                    } else if ("2".equals(model.data.update_flag)) {
                        showUpdateDialog(model, false);
                    } else {
                        showSettledDialog();
                    }
                }

            }
        });
    }

    /**
     * A null model is ignored. Code 0 runs the approval check and shows shop info; 50400 with
     * settle stage 0 opens guide step 1; anything else toasts the server message or a default
     * text.
     */
    private void loadGroupInfo() {
        dataSource.loadShopInfo(new MainDataSource.ShopInfoCallback() {
            @Override
            public void onShopInfo(HomeIndexShopBaseModel data) {
                if (data == null) {
                    return;
                }
                if (data.code == 0) {
                    showGroupApproved(data);
                    getPresenter().showShopInfo(data);
                } else if (data.code == 50400 && AppPrefs.getSettleDown() == 0) {
                    ShopGuideDialogs.showGuide(1, MainActivity.this, new HashMap<String, Object>());
                } else {
                    if (!TextUtils.isEmpty(data.message)) {
                        AppToast.showShortToast(data.message);
                    } else {
                        AppToast.showShortToast("获取群详情失败");
                    }
                }


            }

            @Override
            public void onError(ApiException exception) {
                AppToast.showError(exception, "获取群详情失败");
            }
        });
    }

    /**
     * Unlike shop info, a null model counts as failure and shows the default toast, since this
     * callback has no error method.
     */
    private void loadMerchantData() {
        dataSource.loadMerchantData(new MainDataSource.MerchantDataCallback() {
            @Override
            public void onMerchantData(HomeIndexMerchantDataModel data) {
                if (data == null) {
                    AppToast.showShortToast("获取数据失败");
                } else if (data.code == 0) {
                    getPresenter().showMerchantData(data);
                } else if (!TextUtils.isEmpty(data.message)) {
                    AppToast.showShortToast(data.message);
                } else {
                    AppToast.showShortToast("获取数据失败");
                }
            }
        });
    }

    /**
     * Shows the approval dialog only when group_status is "1" and the settle stage is 8;
     * confirming moves the stage to 9, so the next load returns early.
     */
    private void showGroupApproved(final HomeIndexShopBaseModel data) {
        dataSource.checkGroupStatus(data, new MainDataSource.GroupStatusCallback() {
            @Override
            public void onGroupStatus(final Encounter encounter, final String city) {
                if (!"1".equals(encounter.group_status) || AppPrefs.getSettleDown() != 8) {
                    return;
                }
                SettleDownDialog.create(city, R.drawable.settledown_openshop_complete,
                        "群圈审核通过！",
                        "可以开始正式运营店铺。",
                        "请您注意：HIGO不允许任何方式展示您的私人联系方式（群、商品、图片、聊天沟通等）。为保证您的利益，所有沟通和交易要通过HIGO平台完成。违者将停业整顿。",
                        "感谢您的配合，祝生意兴隆！",
                        "好的",
                        MainActivity.this,
                        new SettleDownDialog.SettleConfirmListener() {
                            @Override
                            public void onConfirmClick(boolean isBtnClick) {
                                AppPrefs.setSettleDown(9);
                            }
                        });
            }
        });
    }

    /**
     * The help entry is shown unless the pref keyed by account id plus "help" is "no"; a missing
     * pref reads as "yes".
     */
    private void updateHelpVisibility() {
        final Account accout = dataSource.getAccount();
        final String optionValue = AppPrefs.getString2(accout.account_id + "help", "yes");
        getPresenter().setHelpVisible(!TextUtils.equals("no", optionValue));
    }

    /**
     * Deletes the cache root on a new thread so the file walk does not block the main thread.
     */
    private void clearCacheAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonUtils.deleteRecursively(AreaFileLocator.getCacheRoot());
            }
        }).start();
    }

    /**
     * Data strings are routed as URLs; a "from" extra marks the intent as coming from a push
     * click.
     */
    private void handleIntent(Intent intent) {
        final String data = intent.getDataString();
        if (!TextUtils.isEmpty(data)) {
            UrlRouter.openUrl(this, data, null);
        }

        if (intent.hasExtra("from")) {
            PushUtil.onPushClicked(intent);
        }
    }

    /**
     * Ignored while a settle dialog is showing. lastBackPressTime starts at 0, so the first press
     * always toasts. Example: press at 0 ms toasts, press at 2000 ms exits; a press at 3500 ms
     * would toast again.
     */
    @Override
    public void onBackPressed() {
        if (!SettleDownDialog.isShowing(this)) {
            final long now = System.currentTimeMillis();
            if (now - lastBackPressTime >= quitIntervalMs) {
                AppToast.showShortToastRes(R.string.quit_alert);
                lastBackPressTime = now;
            } else {
                finish();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The presenter works out which view was clicked and calls the matching listener method
        // below.
        getPresenter().onClick(v, new MainView.MenuActionListener() {
            @Override
            public void onChatNoticeClick() {
                // With have_unread_notice "1", the unread notice URL opens in a web page and is
                // marked read; otherwise the notice list opens. Both paths report a "words" click.
                if (dataSource.getMerchantModel() != null && dataSource.getMerchantModel().data != null
                        && !TextUtils.isEmpty(dataSource.getMerchantModel().data.have_unread_notice)
                        && "1".equals(dataSource.getMerchantModel().data.have_unread_notice)) {
                    // Started for a result so merchant data reloads on return, which refreshes the
                    // unread flag.
                    startActivityForResult(WebIntents.createIntent(MainActivity.this, dataSource.getMerchantModel().data.last_unread_notice_url)
                            , requestUnreadNotice);
                    ChatNoticeHelper.markAsRead(MainActivity.this, dataSource.getMerchantModel().data.last_unread_notice_id);
                    EventTracker.getInstance().reportNoticeClick("words");
                } else {
                    startActivity(new Intent(MainActivity.this, ActivityChatNoticeNew.class));
                    EventTracker.getInstance().reportNoticeClick("words");
                }
            }

            @Override
            public void onShopSettingClick() {
                // Group info reloads on return only when the result is RESULT_OK.
                startActivityForResult(new Intent(MainActivity.this, ActivityNewShopSetting.class), requestShopSetting);
            }

            @Override
            public void onShopInfoClick() {
                // Needs group_id, so the click does nothing until the shop model has loaded.
                if (dataSource.getShopModel() != null && dataSource.getShopModel().data != null) {
                    startActivity(ShopInfoActivity.createIntent(MainActivity.this, dataSource.getShopModel().data.group_id));
                }
            }

            @Override
            public void onPictureClick() {
                Intent intent = new Intent(MainActivity.this, ActivityChatNoticeNew.class);
                startActivityForResult(intent, requestChatNotice);
                EventTracker.getInstance().reportNoticeClick("picture");
            }

            @Override
            public void onShopDataClick() {
                startActivity(new Intent(MainActivity.this, ActivityShopData.class));
            }

            @Override
            public void onShopDataPageClick() {
                Intent intent = new Intent(MainActivity.this, ActivityShopData.class);
                // Opens the same activity as onShopDataClick, with the extra startPage set to 1.
                intent.putExtra("startPage", 1);
                startActivity(intent);
            }

            @Override
            public void onGoodsNewestClick() {
                GoodsNewestActivity.start(MainActivity.this);
            }

            @Override
            public void onMessageCenterClick() {
                startActivity(new Intent(MainActivity.this, ActivityMessageCenter.class));
            }

            @Override
            public void onGoodsListClick() {
                startActivity(new Intent(MainActivity.this, ActivityGoodsList.class));
            }

            @Override
            public void onOrderListClick() {
                startActivity(new Intent(MainActivity.this, OrderListActivity.class));
            }

            @Override
            public void onReportClick() {
                // Uses the server-provided report URL when settings include one, otherwise the
                // native report list.
                if (HiGirl.getInstance().serverSettings != null && HiGirl.getInstance().serverSettings.data != null
                        && HiGirl.getInstance().serverSettings.data.hasReportUrl()) {
                    startActivity(WebIntents.createIntent(MainActivity.this, HiGirl.getInstance().serverSettings.data.reportEventUrl));
                } else {
                    ActivityReportEventList.start(MainActivity.this);
                }
            }

            @Override
            public void onHelpClick(String url) {
                if (!TextUtils.isEmpty(url)) {
                    startActivity(WebIntents.createIntent(MainActivity.this, url, "", 2));
                    // After opening help once, the pref is set to "no" and visibility recomputed,
                    // hiding the entry for this account.
                    AppPrefs.saveString(dataSource.getAccount().account_id + "help", "no");
                    MainActivity.this.updateHelpVisibility();
                }
            }

            @Override
            public void onBannerClick(String url) {
                // An empty banner URL opens DebugActivity when logging is on; otherwise it counts
                // toward the hidden debug toggle.
                if (TextUtils.isEmpty(url)) {
                    if (Logger.enabled) {
                        startActivity(new Intent(MainActivity.this, DebugActivity.class));
                    } else {
                        onDebugTap();
                    }
                } else {
                    startActivity(WebIntents.createIntent(MainActivity.this, url, "", 2));
                }
            }
        });
    }

    /**
     * The first tap opens a 5000 ms window; taps inside it add one, and a tap after it resets the
     * count to 0 so the next tap opens a new window. The 16th tap inside one window makes the
     * count 16, which passes the check and flips Logger.enabled, stored under "key_debug".
     */
    private void onDebugTap() {
        if (debugTapCount == 0) {
            debugTapStartTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - debugTapStartTime < 5000) {
            debugTapCount++;
        } else {
            debugTapCount = 0;
        }
        if (debugTapCount > 15) {
            Logger.enabled = !Logger.enabled;
            PreferenceUtil.putBoolean2("key_debug", Logger.enabled);
            AppToast.showShortToast("Debug state is changed");
        }
    }

    /**
     * Delivered on the main thread because the handler touches the view; other event types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(final UnreadEventType type) {
        if (type == UnreadEventType.NEW_UNREAD_MESSAGE) {
            getPresenter().refreshUnread();
        }
    }

    @Override
    protected void onResume() {
        // Sessions are refreshed before unread counts are redrawn, so each resume shows current
        // counts.
        SessionManager.getInstance().refresh(null);
        getPresenter().refreshUnread();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate set up: global flags, cached encounters and the IM login.
        HiGirl.getInstance().resetFlags();
        EncounterManager.clear();
        IMManager.getInstance().onLogout();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both notice request codes reload merchant data whatever the result, so the unread state
        // updates after viewing.
        switch (requestCode) {
            case requestChatNotice:
                loadMerchantData();
                break;
            case requestUnreadNotice:
                loadMerchantData();
                break;
            case requestShopSetting:
                if (resultCode == RESULT_OK) {
                    loadGroupInfo();
                }
                break;
        }
    }

    @Override
    protected Class getRootView() {
        return MainPageView.class;
    }

    /**
     * From KitKat on, the status bar becomes translucent and top_layout is padded by its height so
     * content does not sit under it.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    , WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            StatusBarHelper helper = new StatusBarHelper(this);
            helper.setTintEnabled(true);
            helper.setTintColor(0);
            findViewById(R.id.top_layout).setPadding(0, helper.getStatusBarHeight(), 0, 0);
        }
    }

    /**
     * cancelable is true for flag "1" and false for "2". Confirming starts the APK download;
     * declining finishes the home screen.
     */
    private void showUpdateDialog(final ReleaseInfo info, boolean cancelable) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.showConfirmWithOptions(getResources().getString(R.string.update_app), info.data.version_feature
                , cancelable, true, new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean confirmed) {
                        if (confirmed) {
                            AppToast.showShortToast("开始下载最新版本APP，请稍后安装");
                            new ApkUpdater(MainActivity.this).startDownload(info.data.url);
                        } else {
                            MainActivity.this.finish();
                        }

                    }
                }
        ).show();
    }

    /**
     * Shows the guide for the current settle stage from AppPrefs.
     */
    private void showSettledDialog() {
        ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), MainActivity.this, new HashMap<String, Object>());
    }

    /**
     * Passes the help info response straight to the presenter; failures are ignored.
     */
    private void loadHomeModel() {
        dataSource.loadHomeModel(new ApiCallback<HelpInfoResponse>() {
            @Override
            public void onException(ApiException exception) {
            }

            @Override
            public void onComplete(HelpInfoResponse responseObject) {
                handleHomeModel(responseObject);
            }

            private void handleHomeModel(HelpInfoResponse responseObject) {
                getPresenter().showHomeModel(responseObject);
            }
        });
    }
}
