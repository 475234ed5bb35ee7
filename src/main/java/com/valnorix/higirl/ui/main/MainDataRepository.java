/*
 * Supplies the main screen's data by turning each request into a list of name/value parameters and
 * an endpoint path, which it hands to RequestHelper; an ApiCallback reports the result. The shop
 * and merchant loads parse their JSON with the HiGirl helper and keep the models in fields, so
 * getShopModel and getMerchantModel return whatever the last finished load left there.
 * checkGroupStatus turns a parsed shop model into an Encounter stored on the account.
 * registerImReady fills in a missing IM account id before it signals readiness. The account field
 * is read from the HiGirl singleton once, at construction.
 */
package com.valnorix.higirl.ui.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.main.HomeIndexMerchantDataModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.ui.account.GroupInfoCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads home page data through RequestHelper and keeps the last parsed shop and merchant models.
 * getShopModel and getMerchantModel return null until the matching load has completed.
 */
public class MainDataRepository implements MainDataSource {

    /**
     * Passed to every RequestHelper and UserInfoLoader call, and used to read this app's own
     * package info.
     */
    private Activity activity;
    /**
     * Snapshot taken in the constructor and used by init, checkGroupStatus, loadChatNotice and
     * getAccount; registerImReady reads the account from HiGirl again instead.
     */
    private Account account;
    /**
     * Replaced by every completed shop load with whatever fromJson returns, null included.
     */
    private HomeIndexShopBaseModel shopBaseModel;
    /**
     * Replaced only when a merchant response is non-empty; an empty response keeps the previous
     * model.
     */
    private HomeIndexMerchantDataModel merchantDataModel;

    public MainDataRepository(Activity activity) {
        this.activity = activity;
        account = HiGirl.getInstance().getAccount();
    }

    @Override
    public void loadCommonTypes(ApiCallback callback) {
        // The value kept under account_md5 is sent as the md5 parameter of a GET to the common
        // types endpoint.
        String md5 = AppPrefs.getString("account_md5", "");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("md5", md5));
        RequestHelper.get(activity, params, ApiEndpoints.commonTypesPath, callback);
    }

    /**
     * Does nothing for an empty url. Otherwise it removes the old download file and downloads into
     * the download path. On completion it moves the result onto the address file and records the
     * given version; the inner anonymous callback handles that result itself.
     */
    @Override
    public void downloadFile(final String url, final int version, ApiCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            // The previous download file is removed before the new download starts, so the file at
            // that location comes from this request.
            File rawFile = AreaFileLocator.getDownloadFile();
            if (rawFile.exists()) {
                rawFile.delete();
            }
            RequestHelper.downloadFile(activity, url, null, AreaFileLocator.getDownloadPath(),
                    new ApiCallback<File>() {
                        @Override
                        public void onException(ApiException ex) {
                        }

                        @Override
                        public void onComplete(File response) {
                            saveFile(response);
                        }

                        public void saveFile(File response) {
                            if (response != null) {
                                // The old address file is deleted before the downloaded file is
                                // renamed onto its path.
                                File zipFile = AreaFileLocator.getAddressFile();
                                if (zipFile.exists()) {
                                    zipFile.delete();
                                }
                                if (response.exists()) {
                                    response.renameTo(zipFile);
                                }
                                // version is the final parameter of downloadFile, captured by this
                                // anonymous callback; it is saved whenever a non-null file comes
                                // back.
                                AppPrefs.saveInt(AppPrefs.addressVersion, version);
                            }
                        }
                    });
        }
    }

    /**
     * Reads this package's versionName and versionCode and posts them to the version check
     * endpoint. If the package lookup throws NameNotFoundException, the stack trace is printed and
     * the request is still posted with an empty parameter list.
     */
    @Override
    public void loadUpdateInfo(ApiCallback callback) {
        List<NameValuePair> params = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            // The same versionCode goes out under both the version and versioncode keys; for
            // versionCode 42 both carry "42".
            params.add(new BasicNameValuePair("version", "" + versionCode));
            params.add(new BasicNameValuePair("versioncode", "" + versionCode));
            params.add(new BasicNameValuePair("versionname", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestHelper.post(activity, params, ApiEndpoints.checkAppVersionPath, callback);
    }

    /**
     * Runs only when the account has a non-empty token. The token is sent as access_token through
     * the logged-in GET to the update cver endpoint, and the response string is handed to
     * onCverResponse.
     */
    @Override
    public void init() {
        if (!TextUtils.isEmpty(account.token)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("access_token", account.token));
            RequestHelper.getWithLogin(activity, params, ApiEndpoints.updateCverPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String response) {
                    onCverResponse(response);
                }

                public void onCverResponse(String response) {

                }

                @Override
                public void onException(ApiException ex) {

                }
            });
        }
    }

    /**
     * A null callback means no request is made. Every completed response is parsed and passed to
     * onShopInfo, but the raw JSON goes to GroupInfoCache only when parsing gives a model with
     * code 0; a model with code 1 still reaches the callback but is not cached. Request errors go
     * to onError.
     */
    @Override
    public void loadShopInfo(final ShopInfoCallback callback) {
        if (callback != null) {
            List<NameValuePair> params = new ArrayList<>();
            RequestHelper.postWithLogin(activity, params, "home/IndexShopBase", new ApiCallback<String>() {
                @Override
                public void onException(ApiException ex) {
                    callback.onError(ex);
                }

                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    shopBaseModel = HiGirl.getInstance().getHelper().fromJson(response, HomeIndexShopBaseModel.class);
                    // The callback runs before the cache write, so it receives the model whether
                    // or not the response gets cached.
                    callback.onShopInfo(shopBaseModel);
                    if (shopBaseModel != null && shopBaseModel.code == 0) {
                        GroupInfoCache.saveGroupInfo(response);
                    }
                }
            });
        }
    }

    /**
     * A null callback means no request is made, and onMerchantData is called only for a non-empty
     * response string.
     */
    @Override
    public void loadMerchantData(final MerchantDataCallback callback) {
        if (callback != null) {
            List<NameValuePair> params = new ArrayList<>();
            RequestHelper.postWithLogin(activity, params, "home/IndexMerchantData", new ApiCallback<String>() {
                @Override
                public void onException(ApiException ex) {
                }

                @Override
                public void onComplete(String response) {
                    handleResponse(response);
                }

                public void handleResponse(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        merchantDataModel = HiGirl.getInstance().getHelper()
                                .fromJson(response, HomeIndexMerchantDataModel.class);
                        callback.onMerchantData(merchantDataModel);
                    }
                }
            });
        }
    }

    /**
     * Builds a group Encounter with msg_type "1" from the shop model, turning an empty name or
     * avatar into "". The account is updated and the callback fired only when data, data.id and
     * data.group_id are all present. For example, a shop with id "12" and an empty group_id
     * produces no callback and leaves the account unchanged.
     */
    @Override
    public void checkGroupStatus(HomeIndexShopBaseModel shopInfo, GroupStatusCallback callback) {
        Encounter encounter = new Encounter();
        encounter.msg_type = "1";
        if (shopInfo != null && shopInfo.data != null) {
            if (!TextUtils.isEmpty(shopInfo.data.group_name)) {
                encounter.chat_name = shopInfo.data.group_name;
            } else {
                encounter.chat_name = "";
            }
            if (!TextUtils.isEmpty(shopInfo.data.group_header)) {
                encounter.chat_avatar = shopInfo.data.group_header;
            } else {
                encounter.chat_avatar = "";
            }
            if (shopInfo != null && shopInfo.data != null && !TextUtils.isEmpty(shopInfo.data.id)) {
                encounter.chat_id = shopInfo.data.id;
                if (shopInfo != null && shopInfo.data != null && !TextUtils.isEmpty(shopInfo.data.group_id)) {
                    encounter.higoGroupId = shopInfo.data.group_id;
                    // adminAccountId keeps its default when the shop has no admin id; the
                    // remaining group fields are copied as they are, empty or not.
                    if (!TextUtils.isEmpty(shopInfo.data.admin_account_id)) {
                        encounter.adminAccountId = shopInfo.data.admin_account_id;
                    }
                    encounter.weixin_uid = shopInfo.data.weixin_uid;
                    encounter.group_tags = shopInfo.data.group_tags;
                    encounter.group_desc = shopInfo.data.group_desc;
                    encounter.group_status = shopInfo.data.group_status;
                    // The encounter is added to the account before the callback receives it
                    // together with the account's avatar.
                    account.addEncounterAndUpdate(encounter);
                    callback.onGroupStatus(encounter, account.avatar);
                }
            }
        }
    }

    /**
     * Without an account or a shop_id, no request is sent and the callback is not called.
     */
    @Override
    public void loadChatNotice(ApiCallback<String> callback) {
        if (account != null && !TextUtils.isEmpty(account.shop_id)) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("shop_id", account.shop_id));
            RequestHelper.get(activity, params, ApiEndpoints.unreadNoticePath, callback);
        }
    }

    /**
     * Each branch leads to onImReady. With no account, or with an account that already has an
     * mls_account_id, it signals at once. Otherwise it looks up the id by account_id and signals
     * after success or failure alike.
     */
    @Override
    public void registerImReady(final ImReadyCallback callback) {
        // Read fresh from HiGirl rather than from the field, and final so the lookup callback can
        // update it.
        final Account account = HiGirl.getInstance().getAccount();
        if (account != null && TextUtils.isEmpty(account.mls_account_id)) {
            UserInfoLoader.getUserInfoByHigoId(activity, account.account_id, new UserInfoLoader.UserInfoCallback() {
                @Override
                public void onSuccess(UserMapResponse.UserMapData.UserMapItem userInfo) {
                    if (userInfo != null) {
                        // A found id is saved to preferences before readiness is signalled; a null
                        // result saves nothing.
                        account.mls_account_id = userInfo.mlsUserId;
                        account.saveToPreference();
                    }
                    callback.onImReady();
                }

                @Override
                public void onFailure(ApiException ex) {
                    callback.onImReady();
                }
            });
        } else {
            callback.onImReady();
        }
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public HomeIndexShopBaseModel getShopModel() {
        return shopBaseModel;
    }

    @Override
    public HomeIndexMerchantDataModel getMerchantModel() {
        return merchantDataModel;
    }

    /**
     * Posts to server_config/IndexBlock with no parameters through the logged-in path. The
     * caller's callback, typed for HelpInfoResponse, receives the outcome directly, and nothing is
     * stored here.
     */
    @Override
    public void loadHomeModel(ApiCallback<com.valnorix.higirl.ui.main.model.HelpInfoResponse> callback) {
        List<NameValuePair> params = new ArrayList<>();
        RequestHelper.postWithLogin(activity, params, "server_config/IndexBlock", callback);
    }
}
