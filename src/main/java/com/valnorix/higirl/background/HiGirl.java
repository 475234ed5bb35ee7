/*
 * Sets up the app's process-wide services when the process starts, and holds shared state that the
 * rest of the app reaches through getInstance(). onCreate runs a fixed order: the main-thread
 * handler and the static instance come first, then device info, the user agent, the network helper
 * and the debug-dependent server environment, the WeChat, push, QQ, crash and map SDKs, and last
 * the work kept for the main process. ActivityTracker counts started activities so it can tell
 * when the app comes back to the foreground. requestServerConfig fetches the server settings and
 * decides whether to run the network diagnostic.
 */
package com.valnorix.higirl.background;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.mapapi.SDKInitializer;
import com.valnorix.core.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.ConfigModel;
import com.valnorix.higirl.background.task.TaskExecutor;
import com.valnorix.higirl.im.quickreply.IMManager;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.main.model.ConfigResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.BaseInfoReporter;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.higirl.utils.PatchUpdater;
import com.valnorix.higirl.utils.PreferenceUtil;
import com.valnorix.higirl.utils.buycircle.ShareHelper;
import com.valnorix.higirl.utils.netdiag.NetDiagChecker;
import com.valnorix.higirl.utils.tracking.EventTracker;
import com.valnorix.higirl.widget.dialog.DialogManager;
import com.partner.sdk.PartnerSdk;
import com.squareup.picasso.ImageWrapperUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HiGirl extends Application {
    /**
     * Assigned in onCreate, so getInstance() returns null until the framework has created the
     * application object.
     */
    private static HiGirl instance;
    public static boolean debugMode = false;
    private static String deviceInfo = "";
    private Tencent tencent;
    private IWXAPI wxApi;
    private static Handler mainHandler;
    private String userAgent;
    /**
     * All three start true, and resetFlags() puts them back to true; nothing in this class sets
     * them to false.
     */
    public boolean flagD = true,flagE=true,flagF=true;
    public static ConfigModel serverConfig;
    public ConfigResponse serverSettings;
    private boolean flagN = false;
    private String qqAppId = "YOUR_QQ_APP_ID";
    private JsonParser helper;
    private ShareHelper utilsHolder;
    private Activity currentActivity = null;
    /**
     * Goes up in onActivityStarted and down in onActivityStopped, so it holds the number of
     * activities that are started but not yet stopped.
     */
    private static int startedActivityCount;
    public boolean flagG = false;
    /** Set while an activity of the app is in the foreground (BaseActivity keeps it). */
    public boolean inForeground = false;
    public StateListener stateListener;
    public static HiGirl getInstance() {
        return instance;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public boolean isLoginRequired() {
        return loginRequired;
    }

    private boolean loginRequired = false;

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first because registerPush() and initMainProcess() post to it; built on the
        // thread running onCreate, which is the main thread.
        mainHandler = new Handler();
        // Must be set before the CrashReport.setUserId call below, which goes through
        // getInstance().
        instance = this;
        DeviceInfo.initDeviceInfo(this);
        // The user agent embeds DeviceInfo.clientVersion as read at this point, so it is built
        // after initDeviceInfo.
        userAgent = buildUserAgent();
        DeviceInfo.reservedString = getPackageName();
        RequestHelper.init(this);
        // 初始化第三方SDK
        PartnerSdk.testMode = true;
        PartnerSdk.init(getApplicationContext());
        PartnerSdk.setDebugMode(true);

        // When the key_debug preference is true, the server environment comes from url_type_key
        // (default 0). Otherwise environment 0 is always used, whatever url_type_key holds.
        Logger.enabled = PreferenceUtil.getBoolean2("key_debug", false);
        if (Logger.enabled) {
            PreferenceUtil.putBoolean2("key_debug", Logger.enabled);
            ApiEndpoints.switchServerEnvironment(AppPrefs.getInt2("url_type_key",0));
        }else{
            ApiEndpoints.switchServerEnvironment(0);
        }
        // Creates wxApi at startup; getWxApi() only rebuilds it if it is still null.
        initWeixin();
        registerPush();
        // Called for its side effect, so that the ShareHelper exists before any caller asks for
        // it.
        getUtilsHolder();
        // This runs before the push registration, which is posted with a delay, so the token
        // logged here comes from earlier stored state.
        Logger.logInfo("token = [" + XGPushConfig.getToken(this));
        // The bundled common_types.json is written to AppPrefs only while the account_md5
        // preference is empty.
        if(TextUtils.isEmpty(AppPrefs.getString2("account_md5",""))){
            String jsonString = readCommonTypesJson();
            AppPrefs.saveCommonTypes(jsonString);
        }
        tencent = Tencent.createInstance(qqAppId, this);
        EventTracker.getInstance().init();
        //初始化应用的前后台状态跟踪
        registerActivityLifecycleCallbacks(new ActivityTracker());
        CrashReport.initCrashReport(this.getApplicationContext(),"YOUR_BUGLY_APP_ID",false);
        CrashReport.setUserId(HiGirl.getInstance().getAccount().getAccountDes());
        SDKInitializer.initialize(getApplicationContext());
        // getCurrentProcessName() may return null; calling equals on the literal handles that
        // without a NullPointerException.
        String processName = getCurrentProcessName();
        // onCreate runs once in every process of the app, so the task executor and IM setup are
        // limited to the process whose name matches this literal.
        if("com.valnorix.higirl".equals(processName)){
            initMainProcess();
        }
    }

    protected void initMainProcess(){
        // Hands the main-thread handler to TaskExecutor, which is why mainHandler must already
        // exist.
        TaskExecutor.instance.start(mainHandler);
        IMManager.getInstance().init(this);

    }

    /*
      通过当前进程的pid来获得进程的名字
     */
    public String getCurrentProcessName() {
        // Finds this process's name by matching its pid against the running app processes, and
        // returns null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this cleanup runs only in
        // emulated processes.
        super.onTerminate();
        com.netease.LDNetDiagnoService.e.a().b();
    }

    public Handler getMainHandler(){
        return  mainHandler;
    }

    public Tencent getTencent() {
        return tencent;
    }

    public int getImUnreadCount(){
        // The total is read from SessionManager on each call and is not cached here.
        int all = SessionManager.getInstance().getTotalUnread();
        return all;
    }

    public boolean isOnLoginPage() {
        return currentActivity != null && currentActivity instanceof ActivityLogin;
    }

    private void registerPush() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                XGPushManager.registerPush(HiGirl.this, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Logger.logInfoTagged("TPush", "注册成功，设备token为：" + data);
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Logger.logInfoTagged("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
            }
        };
        // Registration runs 2000 ms after onCreate on the main handler, not during startup itself.
        mainHandler.postDelayed(task, 2000);
    }

    public Account getAccount(){
        return Account.getAccount();
    }

    /** The same as {@link #getAccount()}. */
    public Account getUserInfo(){
        return getAccount();
    }

    public String getUserAgent(){
        return userAgent;
    }

    /**
     * Gives "HIGO_GIRL/<clientVersion>(android;<release>;<width>*<height>;<model>)". For example,
     * a 1080x1920 screen adds "1080*1920". If any part throws, the shorter
     * "HIGO_GIRL/<clientVersion> (android)" is used.
     */
    private String buildUserAgent() {
        String ua;
		try {
			StringBuilder sb = new StringBuilder();
			DisplayMetrics dm = getResources().getDisplayMetrics();

			sb.append("HIGO_GIRL").append("/").append(DeviceInfo.clientVersion)
					.append("(").append("android").append(';')
					.append(Build.VERSION.RELEASE).append(';').append(dm.widthPixels)
					.append('*').append(dm.heightPixels).append(';')
					.append(Build.MODEL).append(")");
			ua = sb.toString();
		} catch (Exception e) {
			ua = "HIGO_GIRL/" + DeviceInfo.clientVersion + " (android)";
		}
        return ua;
    }

    public JsonParser getHelper(){
        if(helper == null){
            helper = new JsonParser();
        }
        return  helper;
    }

    /**
     * Double-checked locking on ShareHelper.class, so concurrent first calls share a single
     * instance.
     */
    public ShareHelper getUtilsHolder(){
        if(utilsHolder == null){
            synchronized (ShareHelper.class){
                if(utilsHolder == null){
                    utilsHolder = new ShareHelper();
                }
            }
        }
        return utilsHolder;
    }

    /** The same as {@link #getUtilsHolder()}. */
    public ShareHelper getShareManager(){
        return getUtilsHolder();
    }

    public void startLoginActivity(Context context) {
        // Does nothing when the login page is already current or context is null, so repeated
        // calls do not stack login screens.
        if(!isOnLoginPage() && context != null){
            Intent intent = new Intent(context,ActivityLogin.class);
            //清空原有任务栈，在新任务中打开登录页
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public boolean isTokenEmpty() {
         // True for a token that is null or empty.
         return TextUtils.isEmpty(getAccount().token);
    }

    public void resetFlags(){
        this.flagD = true;
        this.flagE = true;
        this.flagF = true;
    }

    /**
     * Returns null after showing a toast when WeChat is not installed, so callers must check the
     * result.
     */
    public IWXAPI getWxApi(){
        if(wxApi == null){
            initWeixin();
        }
        if(wxApi.isWXAppInstalled()){
            return wxApi;
        }else{
            AppToast.showShortToast("你还没有安装微信哦");
        }
        return null;
    }

    private void initWeixin(){
        // Creates the API and registers it under the same app id; the final true asks the SDK to
        // check signatures.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private String readCommonTypesJson(){
        // Returns the asset's text, or whatever was read before an I/O error. If the asset cannot
        // be opened, the result is an empty string.
        StringBuffer buffer = new StringBuffer();
        // Reads are serialized on assetLock. That field is set by its initializer when the object
        // is constructed, so it is ready before onCreate even though it is declared below.
        synchronized (assetLock){
            InputStream is = null;
            try {
                if(buffer.length() == 0){
                    is = this.getAssets().open("common_types.json");
                    buffer = FormatUtils.readStream(is,buffer);
                }
                return buffer.toString();
            } catch (FileNotFoundException e) {
                // 读取失败时返回已有内容
            } catch (IOException e) {
                // 读取失败时返回已有内容
            }finally {
                if(is != null){
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Reached only when one of the catches above ran.
            return buffer.toString();
        }
    }
    private String assetLock = "";

    public ImageWrapperUtils getImageWrapper(){
       return ImageWrapperUtils.getInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        MultiDex.install(base);
    }

    public class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivityCount++;
            // When switching between activities, the new one starts before the old one stops. The
            // count stays at 1 or more, so it returns to 1 only after a full stop. For example: A
            // starts (1), B starts (2), A stops (1), Home stops B (0), and reopening starts B (1),
            // which triggers the check.
            if(startedActivityCount == 1){//第一个活动被启动，判断当前应用时候进入前台
                PatchUpdater.checkPatch();
                BaseInfoReporter.reportBaseInfo();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivityCount--;
            if(startedActivityCount == 0){//所有的活动都停止了
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Runs for every destroyed activity, so dialogs tied to it are released even when the
            // app stays in the foreground.
            DialogManager.release(activity);
        }
    }

    public interface StateListener{

    }

    public void requestServerConfig() {
        // currentActivity is passed as the request context and stays null until setCurrentActivity
        // has been called.
        RequestHelper.getWithLogin(currentActivity, null, "server/biz_config", new ApiCallback<ConfigResponse>() {
            @Override
            public void onComplete(ConfigResponse data) {
                applyConfig(data);
            }

            @Override
            public void onException(ApiException exception) {
                NetDiagChecker.runDailyCheck(instance);
            }

            public void applyConfig(ConfigResponse sets) {
                // A non-null response replaces serverSettings, and the diagnostic runs only when
                // data.flowMonitoring (flow_monitoring) is above 0. A null response, like a request failure, always runs
                // the daily diagnostic.
                if (sets != null) {
                    HiGirl.getInstance().serverSettings = sets;
                    if (sets != null && sets.data != null) {
                        if (sets.data.flowMonitoring > 0) {
                            NetDiagChecker.runDailyCheck(instance);
                        }
                    }
                }else{
                    NetDiagChecker.runDailyCheck(instance);
                }
            }
        });

    }

}
