/*
 * Caches user profiles by uid at three levels: the in-memory KeyedCache, a local ORMLite table,
 * and the server's account lookup. getUserInfo answers from memory when it can, otherwise queries
 * the table on a background task and falls back to the server when that query fails. A stored row
 * older than the cutoff is returned at once and then refreshed, so one request can reach the
 * callback twice. Server results are written to the table and to memory before the callback gets
 * them.
 */
package com.valnorix.higirl.im.quickreply;

import android.app.Activity;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.task.DelayedTask;
import com.valnorix.higirl.background.task.TaskExecutor;
import com.valnorix.higirl.im.convert.TimeUtils;
import com.valnorix.higirl.im.model2.UserInfo;
import com.valnorix.higirl.im.model.AccountMapResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoCache extends KeyedCache<String, UserInfo> {

	private static UserInfoCache instance;

	public static UserInfoCache getInstance() {
		if (instance == null) {
			instance = new UserInfoCache();
		}
		return instance;
	}

	/**
	 * After the insert, once the cache holds 200 or more entries, the uid at index 0 of itemList
	 * is evicted.
	 */
	@Override
	public void put(String key, UserInfo value) {
		super.put(key, value);
		if (items.size() >= 200) {
			remove(itemList.get(0).uid);
		}
	}

	/**
	 * A memory hit calls back synchronously; a miss calls back later, from the task or from the
	 * request.
	 */
	public void getUserInfo(final Activity activity, final String uid,
							final ResultCallback2<UserInfo> callback) {
		final UserInfo info = get(uid);
		if (info == null) {
			TaskExecutor.submit(new DelayedTask<UserInfo>("query_user") {

				@Override
				public UserInfo compute() throws Exception {
					return queryUser();
				}

				@Override
				public void onResult(UserInfo info) {
					handleResult(info);
				}

				@Override
				public void onError(Exception e) {
					fetchUserInfo(activity, uid, callback);
				}

				// An empty result makes get(0) throw, and the onError override above answers any
				// failed query with a server fetch.
				public UserInfo queryUser() throws Exception {
					List<UserInfo> userList = getDao3()
							.queryForEq("uid", uid);
					return userList.get(0);
				}

				// The stored copy is delivered first; when it is stale, fetchUserInfo later
				// delivers a second onSuccess with server data, or an onFailure.
				public void handleResult(UserInfo info) {
					callback.onSuccess(info);

					// the stored copy is refreshed from the server once it is older than this
					if (System.currentTimeMillis() - info.cachedTime > 10080000L) {
						fetchUserInfo(activity, uid, callback);
					}
				}
			});
		} else {
			callback.onSuccess(info);
		}
	}

	public void fetchUserInfo(Activity activity, String uid,
							  ResultCallback2<UserInfo> callback) {
		// No accountId is passed, so this path always looks the user up by uid.
		requestUserInfos(activity, null, uid, callback);
	}

	private void requestUserInfos(final Activity activity, String accountId, String uid,
								  final ResultCallback2<UserInfo> callback) {

		List<NameValuePair> params = new ArrayList<>();
		// accountId takes precedence; uid is sent only when accountId is null or empty.
		if (!TextUtils.isEmpty(accountId)) {
			params.add(new BasicNameValuePair("account_ids", accountId));
		} else {
			params.add(new BasicNameValuePair("mls_user_ids", uid));
		}

		RequestHelper.get(activity, params, "account/getHigoUserInfoByIds", new ApiCallback<AccountMapResponse>() {
			@Override
			public void onException(ApiException e) {
				if (callback != null) {
					callback.onFailure(e.getErrorCode(), e.getDetail());
				}
			}

			@Override
			public void onComplete(AccountMapResponse obj) {
				AccountMapResponse resp = obj;
				handleUserInfos(resp);
			}

			@Override
			public void onStart(long timeout) {
				super.onStart(timeout);
				RequestHelper.setTimeout(timeout);
			}

			public void handleUserInfos(AccountMapResponse resp) {
				// A non-zero errorCode or an empty map is reported to the callback as code -1.
				if (resp == null || resp.errorCode != 0
						|| resp.data == null || resp.data.map == null
						|| resp.data.map.size() <= 0) {
					if (callback != null) {
						callback.onFailure(-1, "data invalid");
					}
					return;
				}

				// Only the entry at index 0 is used, even if more are returned.
				AccountMapResponse.AccountMapData.AccountMapItem item = resp.data.map.get(0);

				UserInfo cacheItem = new UserInfo();
				cacheItem.nickName = item.nickName;
				cacheItem.accountId = item.accountId;
				cacheItem.avatarUrl = item.avatar;
				cacheItem.shopId = item.shopId;
				cacheItem.vipLevel = TimeUtils.parseInt(item.vipLevel);
				cacheItem.higoGroupId = item.higoGroupId;
				cacheItem.uid = item.mlsUserId;
				cacheItem.imGroupId = item.groupId;
				// Stamps the fetch time that getUserInfo compares against to decide whether a
				// stored row is stale.
				cacheItem.cachedTime = System.currentTimeMillis();

				try {
					getDao3().createOrUpdate(cacheItem);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// New uids go through put so that the size cap applies; known ones go through
				// update.
				if (get(cacheItem.uid) == null) {
					put(cacheItem.uid, cacheItem);
				} else {
					update(cacheItem.uid, cacheItem);
				}

				if (callback != null) {
					callback.onSuccess(cacheItem);
				}
			}
		});
	}

	/**
	 * Returns null when the lookup throws; the exception is only printed.
	 */
	private Dao<UserInfo, Void> getDao3() {
		Dao<UserInfo, Void> dao = null;
		try {
			dao = IMManager.getInstance().getDatabase().getDao(UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dao;
	}
}
