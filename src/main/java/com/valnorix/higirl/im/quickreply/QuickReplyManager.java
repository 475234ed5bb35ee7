/*
 * Keeps the user's quick reply texts as an in-memory list that is mirrored to a local ORMLite
 * table and synced with the server's reply endpoints. reload queries the table on a background
 * task and swaps in the sorted result when it arrives, while fetchFromServer merges the server's
 * list into memory and then rewrites the table. add, update and delete change the list and the
 * stored row first and then send the change to the server; add later replaces its local UUID with
 * the id the server returns. The list reference and the idCounter are the state shared by all of
 * these calls.
 */
package com.valnorix.higirl.im.quickreply;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.task.DelayedTask;
import com.valnorix.higirl.background.task.TaskExecutor;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.model.ReplyListResponse;
import com.valnorix.higirl.im.model.ReplyResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QuickReplyManager {
	private List<QuickReply> quickReplies = new ArrayList<>();

	private static QuickReplyManager instance;

	/**
	 * The instance is created on the first call, and later calls return that same object.
	 */
	public static QuickReplyManager getInstance() {
		if (instance == null) {
			instance = new QuickReplyManager();
		}
		return instance;
	}

	public void reload() {
		loadFromDb();
	}

	/**
	 * Returns the live list, not a copy; reload, merging and replaceAll swap in a new list, so a
	 * reference held by a caller stops seeing later changes.
	 */
	public List<QuickReply> getQuickReplies() {
		return quickReplies;
	}

	/**
	 * Renumbers sortOrder from 1 in the caller's order, so three replies get 1, 2 and 3. The
	 * replies passed in are the ones kept and persisted.
	 */
	public void replaceAll(List<QuickReply> replies) {
		for (int i = 0; i < replies.size(); i++) {
			replies.get(i).sortOrder = i + 1;
		}
		quickReplies = new ArrayList<>(replies);
		saveToDb(replies);
	}

	/**
	 * Supplies updateTime values for replies created by add and by merging; clear resets it to 0,
	 * so the next value handed out is 1.
	 */
	private AtomicInteger idCounter = new AtomicInteger(0);

	/**
	 * Only memory is reset here; the stored rows stay in the table.
	 */
	public void clear() {
		quickReplies.clear();
		idCounter.set(0);
	}

	/**
	 * Server errors are ignored, and a missing or empty list returns early, so an empty server
	 * answer never wipes the local replies.
	 */
	public void fetchFromServer() {
		String url = "im/udr_get";

		RequestHelper.get(null, null, url, new ApiCallback<ReplyListResponse>() {
			@Override
			public void onException(ApiException e) {

			}

			@Override
			public void onComplete(ReplyListResponse obj) {
				ReplyListResponse resp = obj;
				handleReplyList(resp);
			}

			public void handleReplyList(ReplyListResponse resp) {
				if (resp == null || resp.data == null
						|| resp.data.datas == null
						|| resp.data.datas.size() <= 0) {
					return;
				}
				mergeFromServer(resp.data.datas);
			}
		});
	}

	/**
	 * The server list decides which replies survive: local replies whose replyId the server does
	 * not return are dropped. Matching replies keep their sortOrder and take the server's content,
	 * and unknown ones are numbered after the last local reply.
	 */
	private void mergeFromServer(List<ReplyListResponse.ReplyListData.ReplyItem> replies) {
		List<QuickReply> newList = new ArrayList<>();
		ArrayMap<String, QuickReply> replyMap = new ArrayMap<>(
				quickReplies.size());

		int maxOrder = 0;

		if (quickReplies != null && quickReplies.size() > 0) {
			for (QuickReply item : quickReplies) {
				// Reassigned on every pass, so maxOrder ends as the sortOrder of the last element
				// of the local list.
				maxOrder = quickReplies.get(quickReplies.size() - 1).sortOrder;
				replyMap.put(item.replyId, item);
			}
		}

		for (int i = 0; i < replies.size(); i++) {
			ReplyListResponse.ReplyListData.ReplyItem item = replies.get(i);
			QuickReply exist = replyMap.get(item.replyId);
			if (exist == null) {
				QuickReply reply = new QuickReply();
				// Example: the last local sortOrder is 3 and a new item sits at server index 1, so
				// it gets 3 + 1 + 1 = 5; i counts every server item, matched ones included, so
				// numbers can skip.
				reply.sortOrder = maxOrder + i + 1;
				reply.content = item.content;
				reply.replyId = item.replyId;
				reply.updateTime = idCounter.incrementAndGet();
				newList.add(reply);
			} else {
				// Only changed content is written here, though the saveToDb call below rewrites
				// every row anyway.
				if (!exist.content.equals(item.content)) {
					exist.content = item.content;
					try {
						getDao2().update(exist);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				newList.add(exist);
			}
		}

		// The final order comes from QuickReply's own comparison, not from the server's order.
		Collections.sort(newList);
		quickReplies = newList;

		saveToDb(quickReplies);
	}

	/**
	 * The list is replaced only when onResult runs, so getQuickReplies called right after reload
	 * still returns the previous list.
	 */
	private void loadFromDb() {
		TaskExecutor.submit(new DelayedTask<List<QuickReply>>() {
			@Override
			public List<QuickReply> compute() throws Exception {
				return queryAll();
			}

			@Override
			public void onResult(List<QuickReply> result) {
				onLoaded(result);
			}

			public List<QuickReply> queryAll() throws Exception {
				return getDao2().queryForAll();

			}

			public void onLoaded(List<QuickReply> result) {
				quickReplies = result;
				Collections.sort(quickReplies);

				// After sorting, updateTime is renumbered from 1, so three rows get 1, 2 and 3.
				for (int i = 0; i < quickReplies.size(); i++) {
					quickReplies.get(i).updateTime = i + 1;

				}
			}
		});
	}

	private void saveToDb(final List<QuickReply> replies) {
		final List<QuickReply> snapshot = new ArrayList<>(replies);
		TaskExecutor.submit(new DelayedTask() {
			@Override
			public Object compute() throws Exception {
				// The table is emptied and rebuilt from the given list inside one task. The list
				// is copied when the task is submitted.
				getDao2().executeRaw("DELETE FROM quick_reply");
				for (QuickReply reply : snapshot) {
					getDao2().create(reply);
				}
				return null;
			}
		});
	}

	/**
	 * Linear scan that returns null when nothing matches; equals is called on each stored replyId.
	 */
	public QuickReply findById(String replyId) {
		for (QuickReply reply : quickReplies) {
			if (reply.replyId.equals(replyId)) {
				return reply;
			}
		}
		return null;
	}

	public void add(String content) {
		if (isValid(content)) {
			QuickReply reply = new QuickReply();
			reply.content = content;
			// Set to the count before the add, so with two replies the new one gets sortOrder 2.
			reply.sortOrder = quickReplies.size();
			reply.updateTime = idCounter.incrementAndGet();
			reply.replyId = UUID.randomUUID().toString();
			quickReplies.add(reply);

			try {
				// Stored under its random UUID first, because the server id is only known once
				// syncAddToServer gets an answer.
				getDao2().create(reply);
			} catch (Exception e) {
				e.printStackTrace();
			}

			syncAddToServer(reply);
		}
	}

	/**
	 * Only the content is sent; if no usable id comes back, or the request fails, the reply keeps
	 * its UUID.
	 */
	private void syncAddToServer(final QuickReply reply) {
		String url = "im/udr_add";
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("content", reply.content));

		RequestHelper.get(null, params, url, new ApiCallback<ReplyResponse>() {
			@Override
			public void onException(ApiException e) {

			}

			@Override
			public void onComplete(ReplyResponse obj) {
				ReplyResponse resp = obj;
				handleReply(resp);
			}

			public void handleReply(ReplyResponse resp) {
				if (resp == null || resp.data == null ||
						TextUtils.isEmpty(resp.data.replyId)) {
					return;
				}
				try {
					// swap the local UUID for the id assigned by the server
					getDao2().updateId(reply, resp.data.replyId);
					reply.replyId = resp.data.replyId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The list and row are removed before the request; the request has no callback, so its outcome
	 * is never seen here.
	 */
	public void delete(String replyId) {
		QuickReply reply = findById(replyId);
		quickReplies.remove(reply);
		try {
			getDao2().delete(reply);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = "im/udr_delete";
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("reply_id", replyId));

		RequestHelper.get(null, params, url, null);
	}

	/**
	 * Same order as delete: the object and row change first, then the server is told without a
	 * callback.
	 */
	public void update(String replyId, String newContent) {
		if (isValid(newContent)) {
			QuickReply reply = findById(replyId);
			reply.content = newContent;
			try {
				getDao2().update(reply);
			} catch (Exception e) {
				e.printStackTrace();
			}

			String url = "im/udr_update";
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("reply_id", replyId));
			params.add(new BasicNameValuePair("content", newContent));

			RequestHelper.get(null, params, url, null);
		}
	}

	private boolean isValid(String newValue) {
		return !TextUtils.isEmpty(newValue);
	}

	/**
	 * Throws if the database or DAO lookup fails; every caller in this class catches the exception
	 * and prints it.
	 */
	private Dao<QuickReply, String> getDao2() throws Exception {
		return IMManager.getInstance().getDatabase().getDao(QuickReply.class);
	}
}
