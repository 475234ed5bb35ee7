/*
 * Looks up a user's info item by either an mls user id or a higo account id, each with its own
 * process-wide cache. A cache hit answers at once; a miss queries the server and stores the result
 * under the requested id. Results go to a UserInfoCallback, which can be cancelled so that later
 * results are dropped. Cancelling does not stop a request that is already sent.
 */
package com.valnorix.higirl.im;

import android.app.Activity;
import android.text.TextUtils;

import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.model.UserMapResponse;
import com.valnorix.higirl.im.model.UserMapResponse.UserMapData;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户信息转换
 *
 */
public class UserInfoLoader {

    /**
     * Both caches are keyed by the id the caller asked for, not by any id inside the item. Nothing
     * in this class removes an entry, so a cached item stays for the life of the process.
     */
    private static Map<String, UserMapData.UserMapItem> mlsUserCache = new Hashtable<String, UserMapData.UserMapItem>();
    private static Map<String, UserMapData.UserMapItem> higoUserCache = new Hashtable<String, UserMapData.UserMapItem>();

    /**
     * Empty ids and cache hits call back synchronously, before this method returns. Only a cache
     * miss calls back later, from the request.
     */
    public static void getUserInfoByMlsId(final Activity activity, final String mlsUserId, final UserInfoCallback callback) {
        if (TextUtils.isEmpty(mlsUserId)) {
            if (callback != null && !callback.cancelled) {
                callback.onFailure(new ApiException("get userinfo failed"));
            }
        } else {
            if (mlsUserCache.containsKey(mlsUserId)) {
                UserMapData.UserMapItem item =  mlsUserCache.get(mlsUserId);
                if (callback != null && !callback.cancelled) {
                    callback.onSuccess(item);
                }
            } else {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("mls_user_ids", mlsUserId));

                RequestHelper.get(activity, params, "account/GetHigoUserInfoByMlsUserIds", new ApiCallback<UserMapResponse>() {
                    @Override
                    public void onComplete(UserMapResponse obj) {
                        handleResponse(obj);
                    }

                    @Override
                    public void onException(ApiException e) {
                        if (callback != null && !callback.cancelled) {
                            callback.onFailure(e);
                        }
                    }

                    public void handleResponse(UserMapResponse respone) {
                        // A null response, missing data, or an empty or null map list all end in
                        // onFailure; network errors reach onFailure through onException instead.
                        if (respone != null && respone.data != null && respone.data.map != null && !respone.data.map.isEmpty()) {
                            // Every item is put under the same key, so the last one wins. For
                            // example, a two-item map leaves only the second item cached and
                            // returned.
                            for (UserMapData.UserMapItem item : respone.data.map) {
                                mlsUserCache.put(mlsUserId, item);
                            }
                            if (callback != null && !callback.cancelled) {
                                callback.onSuccess(mlsUserCache.get(mlsUserId));
                            }
                        } else {
                            if (callback != null && !callback.cancelled) {
                                callback.onFailure(new ApiException("get userinfo failed"));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Follows the same flow as getUserInfoByMlsId, but with its own cache, endpoint and parameter
     * name.
     */
    public static void getUserInfoByHigoId(final Activity activity, final String higoAccountId, final UserInfoCallback callback) {
        if (TextUtils.isEmpty(higoAccountId)) {
            if (callback != null && !callback.cancelled) {
                callback.onFailure(new ApiException("get userinfo failed"));
            }
        } else {
            if (higoUserCache.containsKey(higoAccountId)) {
                UserMapData.UserMapItem item =  higoUserCache.get(higoAccountId);
                if (callback != null && !callback.cancelled) {
                    callback.onSuccess(item);
                }
            } else {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("higo_account_ids", higoAccountId));

                RequestHelper.get(activity, params, "account/GetHigoAccountId2MlsUserIdMap", new ApiCallback<UserMapResponse>() {
                    @Override
                    public void onComplete(UserMapResponse obj) {
                        handleResponse(obj);
                    }

                    @Override
                    public void onException(ApiException e) {
                        if (callback != null && !callback.cancelled) {
                            callback.onFailure(e);
                        }
                    }

                    public void handleResponse(UserMapResponse respone) {
                        // Same rules as the mls lookup: an empty result fails, and the last map
                        // item overwrites earlier ones under higoAccountId.
                        if (respone != null && respone.data != null && respone.data.map != null && !respone.data.map.isEmpty()) {
                            for (UserMapData.UserMapItem item : respone.data.map) {
                                higoUserCache.put(higoAccountId, item);
                            }
                            if (callback != null && !callback.cancelled) {
                                callback.onSuccess(higoUserCache.get(higoAccountId));
                            }
                        } else {
                            if (callback != null && !callback.cancelled) {
                                callback.onFailure(new ApiException("get userinfo failed"));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each delivery point checks cancelled immediately before calling back, so cancel suppresses
     * any result not yet delivered. The flag is package-private and is never reset, so a cancelled
     * callback cannot be reused.
     */
    public static abstract class UserInfoCallback {
        boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public abstract void onSuccess(UserMapResponse.UserMapData.UserMapItem item);

        public abstract void onFailure(ApiException e);
    }
}
