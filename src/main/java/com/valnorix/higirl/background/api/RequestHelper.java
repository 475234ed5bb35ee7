/*
 * Routes API calls through the HttpApi singleton. Each entry point takes the caller's pairs and
 * appends an access token when the endpoint needs one and the account holds one. It then appends
 * common client and device pairs from DeviceInfo, picks a host with buildUrl and hands HttpApi an
 * anonymous callback. For text replies that callback parses the response into the caller's
 * callback type, and in get, post and the login variants it first clears the account on certain
 * error codes. Every event is reposted to the main handler. init must run first so HttpApi has a
 * context, and DeviceInfo should already be filled.
 */
package com.valnorix.higirl.background.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.api.HttpApi;
import com.valnorix.util.GsonConfig;
import com.valnorix.util.Logger;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.utils.tracking.EventTracker;
import com.valnorix.json.JsonParser;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**调用规则
 *  1. 所有接口中的参数不需要加上公共参数, 公共参数由本类统一添加
 * 2. 返回值按回调的泛型类型解析
 */
public class RequestHelper {
    /**
     * Gson-based parser used only by parseResponse; the error-code check goes through HiGirl's own
     * helper instead.
     */
    private static JsonParser httpClient;

    static {
        httpClient = GsonConfig.getGson();
    }

    /**
     * Must run before any request so that HttpApi has a Context.
     */
    public static void init(Context context) {
        //配置上下文
        HttpApi.getInstance().setContext(context);
    }

    /**
     * 下载文件到本地
     */
    public static void downloadFile(Activity ctx, String methodName, List<? extends NameValuePair> pairs, String savePath, final ApiCallback<File> callback) {
        //加入公共参数
        List<NameValuePair> params = RequestHelper.addCommonParams(pairs(pairs));
        // Only common pairs are added here, never an access token. The URL uses the non-POST host
        // unless the name is a full URL or an IM endpoint.
        String api = buildUrl(methodName, false);
        HttpApi.getInstance().download(ctx, api, params, savePath, new ApiCallback<File>() {
            @Override
            public void onComplete(File o) {
                // The File reaches the caller untouched; downloads get no JSON parsing and no
                // error-code check.
                onDownloadComplete(o);
            }

            public void onDownloadComplete(final File file) {
                // Each event of this wrapper is reposted through the main handler, so the caller's
                // callback runs on that handler's thread, in posting order.
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onComplete(file);
                    }
                });
            }

            @Override
            public void onDownload(final float p, final float fileLength, final float speed) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onDownload(p, fileLength, speed);
                    }
                });
            }

            @Override
            public void onStart(final long length) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(length);
                        }
                    }
                });
            }

            @Override
            public void onUpload(final float p) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onUpload(p);
                    }
                });
            }

            @Override
            public void onSyncServerTime(final long requestTime) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSyncServerTime(requestTime);
                    }
                });
            }

            @Override
            public void onException(final ApiException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onException(e);
                    }
                });
            }

            @Override
            public String getUserAgent() {
                return HiGirl.getInstance().getUserAgent();
            }


            @Override
            public boolean onNeedLogin() {
                // Login handling is keyed on the method name, not on the full URL built above.
                return ensureLogin(methodName, callback);
            }

            @Override
            public boolean isAccessLogin() {
                // True only when the endpoint is outside the whitelist and the account has no
                // token.
                return isLoginRequired(methodName);
            }
        });
    }

    /**
     * 异步上传
     */
    public static void request(Activity ctx, List<? extends NameValuePair> params, String fileName, String api, final ApiCallback callback) {
        // Same as send with the progress display always on.
        send(ctx, params, fileName, api, true, callback);
    }

    /**
     * 上传文件
     *
     * @param ctx
     * @param params
     * @param fileName
     * @param api
     * @param showProgress
     * @param callback
     */
    public static void send(Activity ctx, List<? extends NameValuePair> pairs, String fileName, String api, boolean showProgress, final ApiCallback callback) {
        // Common parameters go in before auth parameters here. The other send adds them in the
        // opposite order, so the pair order differs between the two paths.
        List<NameValuePair> params = RequestHelper.addCommonParams(pairs(pairs));
        params = RequestHelper.addAuthParams(api, params);
        // Uploads always use the non-POST host, except for full URLs and IM endpoints.
        String url = buildUrl(api, false);

        // The file goes to ApiEndpoints.imageUploadPath. Unlike get and post, no error-code
        // handling runs on the reply.
        HttpApi.getInstance().upload(ctx, params, fileName, url, ApiEndpoints.imageUploadPath, showProgress, new ApiCallback<String>() {

            @Override
            public void onComplete(String o) {
                onResponse(o);
            }

            public void onResponse(String result) {
                // Parsing happens before the hop to the main thread, on whichever thread delivered
                // onComplete; only the finished object is posted.
                final Object receiptData = parseResponse(result, callback);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(receiptData);
                        }
                    }
                });
            }

            @Override
            public void onDownload(final float p, final float fileLength, final float speed) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onDownload(p, fileLength, speed);
                    }
                });
            }

            @Override
            public void onStart(final long length) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(length);
                        }
                    }
                });
            }

            @Override
            public void onUpload(final float p) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onUpload(p);
                    }
                });
            }

            @Override
            public void onSyncServerTime(final long requestTime) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSyncServerTime(requestTime);
                    }
                });
            }

            @Override
            public void onException(final ApiException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onException(e);
                    }
                });
            }

            @Override
            public boolean onNeedLogin() {
                return ensureLogin(api, callback);
            }

            @Override
            public boolean isAccessLogin() {
                return isLoginRequired(api);
            }

            @Override
            public String getUserAgent() {
                return HiGirl.getInstance().getUserAgent();
            }


        });
    }

    /**
     * get请求
     *
     * @param params
     * @param api
     * @param callback
     */
    public static void get(Activity ctx, List<? extends NameValuePair> params, String api, final ApiCallback callback) {
        // GET and POST share the private send. isPost only selects the host in buildUrl and which
        // error codes handleErrorCode acts on.
        send(ctx, pairs(params), api, callback, false);
    }

    /**
     * 通过post提交
     *
     * @param params
     * @param api
     * @param callback
     */
    public static void post(Activity ctx, List<? extends NameValuePair> params, String api, final ApiCallback callback) {
        // With isPost true the reply is checked for codes 9004 and 9407 instead of 40001, 60003
        // and 61001.
        send(ctx, pairs(params), api, callback, true);
    }

    /**
     * get请求或post请求
     *
     * @param ctx
     * @param params
     * @param methodName
     * @param callback
     * @param isPost
     */
    private static void send(final Activity ctx, List<NameValuePair> params, final String methodName, final ApiCallback callback, final boolean isPost) {
        // Auth pairs go in before the common ones, so the token pairs follow directly after the
        // caller's own pairs.
        params = addAuthParams(methodName, params);
        params = addCommonParams(params);
        final String api = buildUrl(methodName, isPost);
        // GET and POST both travel through HttpApi.post; no query string is built here.
        HttpApi.getInstance().post(ctx, params, api, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                onResponse(o);
            }

            public void onResponse(final String result) {
                // Runs before parsing and before the caller is notified, so by the time onComplete
                // fires an account that had to be cleared already is.
                handleErrorCode(ctx, result, api, isPost);
                final Object receiptData = parseResponse(result, callback);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onComplete(receiptData);
                        }
                    }
                });
            }

            @Override
            public void onDownload(final float p, final float fileLength, final float speed) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onDownload(p, fileLength, speed);
                    }
                });
            }

            @Override
            public void onStart(final long length) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onStart(length);
                        }
                    }
                });
            }

            @Override
            public void onUpload(final float p) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onUpload(p);
                    }
                });
            }

            @Override
            public void onSyncServerTime(final long requestTime) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onSyncServerTime(requestTime);
                    }
                });
            }

            @Override
            public void onException(final ApiException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onException(e);
                        }
                    }
                });
            }

            @Override
            public boolean onNeedLogin() {
                return ensureLogin(methodName, callback);
            }

            @Override
            public boolean isAccessLogin() {
                return isLoginRequired(methodName);
            }

            @Override
            public String getUserAgent() {
                return HiGirl.getInstance().getUserAgent();
            }

        });
    }


    /**
     * 检查登录状态的get请求
     *
     * @param params
     * @param api
     * @param callback
     */
    public static void getWithLogin(Activity ctx, List<? extends NameValuePair> params, String api, final ApiCallback callback) {
        // Passes cache true to HttpApi.request. Both login variants do this, and only the public
        // sendWithLogin lets callers choose.
        sendWithLogin(ctx, api, params, true, callback, false);
    }

    /**
     * 检查登录状态的post请求
     *
     * @param params
     * @param api
     * @param callback
     */
    public static void postWithLogin(Activity ctx, List<? extends NameValuePair> params, String api, final ApiCallback callback) {
        sendWithLogin(ctx, api, params, true, callback, true);
    }


    /**
     * 带登录状态的请求
     */
    public static void sendWithLogin(Activity context, String methodName, List<? extends NameValuePair> pairs, boolean cache, final ApiCallback callback, boolean isPost) {
        // Same order as the private send: auth pairs, then common pairs, both appended to the
        // caller's list.
        List<NameValuePair> params = addCommonParams(addAuthParams(methodName, pairs(pairs)));
        final String api = buildUrl(methodName, isPost);
        HttpApi.getInstance().request(context, api, params,
                cache, new ApiCallback<String>() {
                    @Override
                    public void onComplete(String o) {
                        onResponse(o);
                    }

                    public void onResponse(final String result) {
                        // Same error-code pass as in the private send, chosen by isPost.
                        handleErrorCode(context, result, api, isPost);
                        final Object receiptData = parseResponse(result, callback);
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onComplete(receiptData);
                                }
                            }
                        });
                    }

                    @Override
                    public void onDownload(final float p, final float fileLength, final float speed) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDownload(p, fileLength, speed);
                                }
                            }
                        });
                    }

                    @Override
                    public void onStart(final long length) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onStart(length);
                                }
                            }
                        });
                    }

                    @Override
                    public void onUpload(final float length) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onUpload(length);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSyncServerTime(final long requestTime) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSyncServerTime(requestTime);
                                }
                            }
                        });
                    }

                    @Override
                    public void onException(final ApiException e) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onException(e);
                                }
                            }
                        });
                    }

                    @Override
                    public boolean onNeedLogin() {
                        return ensureLogin(methodName, callback);
                    }

                    @Override
                    public boolean isAccessLogin() {
                        return isLoginRequired(methodName);
                    }

                    @Override
                    public String getUserAgent() {
                        return HiGirl.getInstance().getUserAgent();
                    }

                });
    }

    /**
     * 确保用户已登录
     *
     * @param api
     * @param callback
     * @return
     */
    private static boolean ensureLogin(String api, ApiCallback<?> callback) {
        // Returns true when the login need was handled here and false to let HttpApi go on. Trace:
        // callback non-null and its own onNeedLogin false, endpoint outside the whitelist, empty
        // token, not already on the login page. In that case ActivityLogin starts, onException
        // receives the message and true is returned.
        boolean handled = true;
        // A callback whose own onNeedLogin returns true takes over, and a null callback also skips
        // this branch; both make the method return false.
        if (callback != null && !callback.onNeedLogin()) {
            if (ApiEndpoints.isOutsideWhitelist(api) && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
                // Returns true at once without notifying the callback, so no second login screen
                // is launched.
                if (HiGirl.getInstance().isOnLoginPage()) {
                    return handled;
                }
                //跳转至登录页
                Intent intent = new Intent(HiGirl.getInstance().getApplicationContext(), ActivityLogin.class);
                // NEW_TASK is required because the start comes from the application context rather
                // than an Activity; SINGLE_TOP reuses a login screen that is already on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                HiGirl.getInstance().startActivity(intent);
            }
            if (callback != null) {
                // Also reached when the endpoint is whitelisted or a token exists, so the caller
                // then gets this exception while true is still returned.
                callback.onException(new ApiException("请先登录"));
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * The callers' other names for the helpers above: requestWithParams is getWithLogin (the group
     * notice and order endpoints are on the base host), and request without a file is get (a form
     * POST to the base host).
     */
    public static void requestWithParams(Activity ctx, List<? extends NameValuePair> params, String api, final ApiCallback callback) {
        getWithLogin(ctx, params, api, callback);
    }

    public static void request(Activity ctx, List<? extends NameValuePair> params, String api, final ApiCallback callback) {
        get(ctx, params, api, callback);
    }

    /**
     * The caller's list as a list of NameValuePair. The helpers append plain BasicNameValuePairs
     * to it, which any list of NameValuePair subtypes that callers pass (List<BasicNameValuePair>)
     * can hold. A null list stays null (addAuthParams and addCommonParams replace it).
     */
    @SuppressWarnings("unchecked")
    private static List<NameValuePair> pairs(List<? extends NameValuePair> params) {
        // No copy is made, so the caller's own list ends up holding the auth and common pairs;
        // reusing that list for a second request sends those pairs twice.
        return (List<NameValuePair>) params;
    }

    /**
     * 设置超时
     *
     * @param timeoutInMilliseconds
     */
    public static void setTimeout(long timeoutInMilliseconds) {
        // Forwards the value straight to HttpApi.cancelRequest; nothing is stored here.
        HttpApi.getInstance().cancelRequest(timeoutInMilliseconds);
    }


    private static List<NameValuePair> addAuthParams(String api, List<NameValuePair> params) {
        // A null list is replaced by a new one, so callers may pass null.
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        // Whitelisted endpoints never carry a token, even when the user is logged in.
        if (ApiEndpoints.isOutsideWhitelist(api)) {
            Account account = HiGirl.getInstance().getAccount();

            if (!TextUtils.isEmpty(HiGirl.getInstance().getAccount().token)) {
                // The same token is sent under two names.
                params.add(new BasicNameValuePair("access_token", account.token));
                params.add(new BasicNameValuePair("app_access_token", account.token));
            }


        }
        return params;
    }

    private static Object parseResponse(String result, ApiCallback callback) {
        // Returns the raw string when the callback is null or its type argument is String.
        // Otherwise the callback's class must have a parameterized generic superclass whose first
        // argument is a plain Class, or the casts below throw. Example: an anonymous new
        // ApiCallback<Account>() {...} leads to fromJson(result, Account.class).
        Object receiptData = result;
        if (callback != null) {
            Class targetType = (Class) ((ParameterizedType) callback.getClass()
                    .getGenericSuperclass()).getActualTypeArguments()[0];
            String classNameName = targetType.getName();
            // Compared by name, so only java.lang.String itself skips JSON parsing.
            if (!"java.lang.String".equals(classNameName)) {
                receiptData = httpClient.fromJson(result, targetType);
            }
        }

        return receiptData;
    }


    /**
     * 检查登录状态
     *
     * @param method
     */
    private static boolean isLoginRequired(String method) {
        // The same test ensureLogin makes, but with no side effects.
        return ApiEndpoints.isOutsideWhitelist(method) && TextUtils.isEmpty(HiGirl.getInstance().getAccount().token);
    }

    private static List<NameValuePair> addCommonParams(List<NameValuePair> params) {

        // The pairs below are added even when a DeviceInfo field is null, for example before
        // initDeviceInfo has run.
        if (params == null)
            params = new ArrayList<NameValuePair>();


        params.add(new BasicNameValuePair("client_id", DeviceInfo.clientId + ""));
        params.add(new BasicNameValuePair("cver", DeviceInfo.clientVersion));
        params.add(new BasicNameValuePair("qudaoid", DeviceInfo.channel));
        params.add(new BasicNameValuePair("via", "android"));
        params.add(new BasicNameValuePair("app", "higirl"));
        params.add(new BasicNameValuePair("uuid", DeviceInfo.uuid));
        params.add(new BasicNameValuePair("imei", DeviceInfo.imei));
        params.add(new BasicNameValuePair("mac", DeviceInfo.mac));
        params.add(new BasicNameValuePair("ver", DeviceInfo.ver));


        // device_id and device_token are added only when non-empty; every other common pair is
        // always present.
        if (!TextUtils.isEmpty(AppPrefs.getDeviceId())) {
            params.add(new BasicNameValuePair("device_id", AppPrefs.getDeviceId()));
        }

        // Push token read from the XG push config for this application.
        String deviceToken = XGPushConfig.getToken(HiGirl.getInstance());
        if (!TextUtils.isEmpty(deviceToken)) {
            params.add(new BasicNameValuePair("device_token", deviceToken));
        }
        params.add(new BasicNameValuePair("device_version", DeviceInfo.deviceVersion));
        // Current page path from EventTracker, read at the moment the request is built.
        params.add(new BasicNameValuePair("h", EventTracker.getInstance().getPagePath()));
        return params;
    }

    private static void runOnMainThread(final Runnable item) {
        // If the main handler is null the item is dropped, and the caller's callback never fires.
        Handler handler = HiGirl.getInstance().getMainHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (item != null)
                            item.run();
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // Throwables from the caller's callback are caught so the main thread
                        // keeps running. They go to crash reporting only when Logger is disabled.
                        if (!Logger.enabled) {
                            CrashReport.postCatchedException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * 错误码处理
     *
     * @param result
     * @param api
     * @param isPost
     */
    private static void handleErrorCode(Activity ctx, String result, String api, boolean isPost) {
        // Parsed into CommonModel with HiGirl's helper; a null result skips all checks. The codes
        // below clear the account, and the login screen opens only for 9004 on POST and 40001 on
        // GET.
        CommonModel pojo = HiGirl.getInstance().getHelper().fromJson(result, CommonModel.class);
        if (pojo != null) {
            if (isPost) {
                if (pojo.code == 9004) {
                    //需要登录异常 清除用户信息
                    HiGirl.getInstance().getAccount().clear();
                    HiGirl.getInstance().startLoginActivity(ctx);
                } else if (pojo.code == 9407) {
                    //清除用户信息
                    HiGirl.getInstance().getAccount().clear();
                }
            } else {
                if (pojo.code == 40001) {
                    //清除数据  踢出当前用户
                    HiGirl.getInstance().getAccount().clear();
                    HiGirl.getInstance().startLoginActivity(ctx);
                    Logger.logInfo("checkKickOut:" + api + ":" + result);
                }

                // These codes clear the account without opening the login screen, and they are
                // checked independently of 40001.
                if (pojo.code == 60003 || pojo.code == 61001) {
                    //清除数据
                    HiGirl.getInstance().getAccount().clear();
                }

            }
        }
    }

    /**
     * 构造url
     *
     * @param method
     * @param isPost
     * @return
     */
    public static String buildUrl(String method, boolean isPost) {
        String api;
        // Anything starting with "http", https included, is taken as a complete URL. Example:
        // "user/info" with isPost false becomes currentBaseUrl + "user/info", while a name on the
        // IM list uses currentImUrl whatever isPost is.
        if (method.startsWith("http")) {
            api = method;
        } else {
            if (ApiEndpoints.imApiList.contains(method)) {
                api = ApiEndpoints.currentImUrl + method;
            } else if (isPost) {
                api = ApiEndpoints.currentBizBaseUrl + method;
            } else {
                api = ApiEndpoints.currentBaseUrl + method;
            }
        }
        return api;
    }

    /**
     * 不为空则添加
     */
    public static void addParam(List<NameValuePair> params, String key, String value) {
        // TextUtils.isEmpty is true for both null and "", so neither is added; e.g. addParam(list,
        // "q", "") leaves the list unchanged.
        if (!TextUtils.isEmpty(value)) {
            params.add(new BasicNameValuePair(key, value));
        }

    }
}
