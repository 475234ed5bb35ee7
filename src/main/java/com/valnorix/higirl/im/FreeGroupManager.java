/*
 * Keeps a process-wide cache of groups and their message mode, where msgMode "1" marks a group as
 * free and "0" as charged. loadFreeGroups fills the cache page by page from the server.
 * setGroupFree asks the server to change a group's mode and touches the cache only on success.
 * isFree and isCached answer from the cache alone. Every method is static and shares the one
 * Hashtable, which clear empties.
 */
package com.valnorix.higirl.im;

import android.app.Activity;
import android.text.TextUtils;

import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.model.GroupListResponse;
import com.valnorix.higirl.im.model.GroupListResponse.GroupListData.GroupListItem;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 免费群管理器
 *
 */
public class FreeGroupManager {
    /**
     * Keyed by higoGroupId. Hashtable synchronizes each call and throws NullPointerException on a
     * null key.
     */
    private static Hashtable<String, GroupListItem> freeGroupCache = new Hashtable<String, GroupListItem>();

    /**
     * The emptiness check runs first, so a null or empty id returns false without reaching the
     * Hashtable.
     */
    public static boolean isCached(String higoGroupId) {
        return !TextUtils.isEmpty(higoGroupId) && freeGroupCache.containsKey(higoGroupId);
    }

    /**
     * Updates an existing entry in place. Otherwise it stores a new stub holding only the two ids
     * and the mode, which then counts as cached like any loaded item.
     */
    public static void setFreeStatus(String groupId, String higoGroupId, boolean isFree) {
        if (freeGroupCache.containsKey(higoGroupId)) {
            GroupListItem item = freeGroupCache.get(higoGroupId);
            if (isFree) {
                item.msgMode = "1";
            } else {
                item.msgMode = "0";
            }
        } else {
            GroupListItem item = new GroupListItem();
            item.higoGroupId = higoGroupId;
            item.groupId = groupId;
            if (isFree) {
                item.msgMode = "1";
            } else {
                item.msgMode = "0";
            }
            freeGroupCache.put(higoGroupId, item);
        }
    }

    /**
     * A group missing from the cache counts as not free, and only the exact string "1" counts as
     * free.
     */
    public static boolean isFree(String higoGroupId) {
        return freeGroupCache.containsKey(higoGroupId) && "1".equals(freeGroupCache.get(higoGroupId).msgMode);
    }

    /**
     * 加载免费群状态
     */
    public static void loadFreeGroups(final Activity activity) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("size", "500"));
        params.add(new BasicNameValuePair("page", "1"));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));

        RequestHelper.get(activity, params, "im/open_group_get_allfree", new ApiCallback<GroupListResponse>() {
            // The page counter lives in this one callback object, which is passed again for every
            // follow-up request, so it keeps counting across pages.
            private int page = 1;

            @Override
            public void onComplete(GroupListResponse obj) {
                handleResponse(obj);
            }

            // Errors are ignored: loading simply stops, and the pages already cached stay.
            @Override
            public void onException(ApiException e) {

            }

            // Only a non-null response with errorCode 0 and data is used. Each item overwrites any
            // cached entry with the same higoGroupId, and nothing is removed here.
            public void handleResponse(GroupListResponse respone) {
                if (respone != null && respone.errorCode == 0
                        && respone.data != null) {
                    if (respone.data.datas != null) {
                        for (GroupListItem item : respone.data.datas) {
                            freeGroupCache.put(item.higoGroupId, item);
                        }
                    }
                    // type 1 triggers a request for the next page. For example, after page 1
                    // returns type 1, page becomes 2 and this same callback is passed again; the
                    // chain ends when a response has another type, fails, or has a non-zero
                    // errorCode.
                    if (respone.data.type == 1) {
                        List<NameValuePair> params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("size", "500"));
                        params.add(new BasicNameValuePair("page", (++page) + ""));
                        params.add(new BasicNameValuePair("channel_id", "2"));
                        params.add(new BasicNameValuePair("source", "mobbiz"));

                        RequestHelper.get(activity, params, "im/open_group_get_allfree", this);
                    }
                }
            }
        });
    }

    /**
     * 将指定群设置为免费或者收费模式
     *
     * @param activity 页面
     * @param higoGroupId 群id
     * @param groupId 群的另一id
     * @param msgMode 消息模式 0:收费 其他:免费
     * @param callback 回调
     */
    public static void setGroupFree(Activity activity, final String higoGroupId, final String groupId, final String msgMode, final ApiCallback<GroupListResponse> callback) {

        ApiCallback wrapper = new ApiCallback<GroupListResponse>() {
            @Override
            public void onComplete(GroupListResponse obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException e) {
                if (callback != null) {
                    callback.onException(e);
                }
            }

            public void handleResponse(GroupListResponse respone) {
                // The cache changes only on errorCode 0. msgMode "0" marks the group as charged;
                // any other value, null included, marks it free.
                if (respone != null && respone.errorCode == 0) {
                    if ("0".equals(msgMode)) {
                        // 变为收费
                        FreeGroupManager.setFreeStatus(groupId, higoGroupId, false);
                    } else {
                        FreeGroupManager.setFreeStatus(groupId, higoGroupId, true);
                    }
                }
                // The caller's onComplete runs for every response, including null and failed ones,
                // so the caller must check errorCode itself.
                if (callback != null) {
                    callback.onComplete(respone);
                }
            }
        };

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The server is addressed by higoGroupId alone; groupId is used only to fill a new cache
        // stub.
        params.add(new BasicNameValuePair("group_id", higoGroupId));
        params.add(new BasicNameValuePair("msg_mode", msgMode));
        params.add(new BasicNameValuePair("channel_id", "2"));
        params.add(new BasicNameValuePair("source", "mobbiz"));


        RequestHelper.get(activity, params, "im/open_group_set_free", wrapper);
    }

    /**
     * Afterwards isFree and isCached return false for every group until loadFreeGroups or
     * setFreeStatus adds entries again.
     */
    public static void clear() {
        freeGroupCache.clear();
    }
}
