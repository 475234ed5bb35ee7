package com.valnorix.higirl.im.quickreply;

import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.ImManager;
import com.valnorix.higirl.im.preference.ImPreferences;
import com.valnorix.higirl.im.convert.MessageConverter;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.model2.PrivateMessage;
import com.valnorix.higirl.im.event.ChatMessageEvent;
import com.valnorix.higirl.im.event.SessionUpdateEvent;
import com.valnorix.higirl.im.model.EmptyResponse;
import com.valnorix.higirl.im.model.GroupInfoResponse;
import com.valnorix.higirl.im.model.OperatingListResponse;
import com.valnorix.higirl.ui.my_message.message_center.CommentSummaryResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Cache of conversations keyed by sessionId. Every change re-sorts itemList and posts
 * SESSION_UPDATE.
 */
public class SessionManager extends KeyedCache<String, Conversation> {

	/**
	 * Id and sortKey of the life circle entry. Sessions given Long.MAX_VALUE - 1 as sortKey sit
	 * just below it.
	 */
	public static final String maxKey = "" + Long.MAX_VALUE;
	private static SessionManager instance;
	protected EventBus eventBus = EventBus.getDefault();
	/**
	 * Offset for the next page of sessions. refresh resets it to 0, so the next non-empty page
	 * clears the cache first.
	 */
	private int loadedCount = 0;
	private ImPreferences badgeManager = ImPreferences.getInstance();
	private Conversation lifeCircleSession;
	private Conversation latestSession;

	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public SessionManager() {
		EventBus.getDefault().register(this);
	}

	public void markRead(String sessionId) {
		Conversation session = get(sessionId);
		if (session == null) {
			return;
		}

		// An already-read session posts no update event.
		if (session.unreadCount == 0) {
			return;
		}

		session.unreadCount = 0;

		// The badge follows only latestSession's unread count.
		if (latestSession != null && session.sessionId.equals(latestSession.sessionId)) {
			badgeManager.setUnreadBadge(0);
		}

		notifySessionUpdate();
	}

	public void removeSession(String sessionId) {
		Conversation session = get(sessionId);
		if (session == null) {
			return;
		}

		// Removed from both the key map and the ordered list so the two stay consistent.
		items.remove(sessionId);
		itemList.remove(session);
		notifySessionUpdate();
		onEntryRemoved(session);
	}

	public void refresh(ResultCallback2<Boolean> callback) {
		loadedCount = 0;
		fetchLatestSession();
		fetchLifeCircleSession();
		fetchSessions(callback);
	}

	public void loadMore(ResultCallback2<Boolean> callback) {
		fetchSessions(callback);
	}

	public void onReply(String accountNickName, String content, long createTime) {
		Conversation session = get(maxKey);
		if (session == null) {
			// The entry created here starts at zero unread. Only later replies add one each.
			session = buildLifeCircleSession(0, 0, accountNickName, content, createTime);
			putSession(session);
		} else {
			session.lastMessage = accountNickName + "回复你: " + content;
			session.unreadCount++;
			session.lastTime = createTime;
		}
		notifySessionUpdate();
	}

	public void decreaseLifeCircleUnread() {
		if (lifeCircleSession == null) {
			return;
		}

		// extra holds the unread zan count and unreadCount is comments plus zans. This drops the
		// comment part: 5 unread with 2 zans becomes 2.
		int zan = (int) lifeCircleSession.extra;
		if (lifeCircleSession.unreadCount - zan > 0) {
			lifeCircleSession.unreadCount = zan;
			notifySessionUpdate();
		}
	}

	public void clearLifeCircleUnread() {
		if (lifeCircleSession == null) {
			return;
		}

		int zan = (int) lifeCircleSession.extra;
		// Drops the zan part instead: 5 unread with 2 zans becomes 3, and extra becomes 0.
		if (zan > 0) {
			lifeCircleSession.extra = 0;
			lifeCircleSession.unreadCount -= zan;
			notifySessionUpdate();
		}
	}

	public Conversation getLatestSession() {
		return latestSession;
	}

	private Conversation buildLifeCircleSession(int unreadComment, int unreadZan,
												String accountNickName, String content, long createTime) {
		Conversation session;
		session = new Conversation(maxKey);
		session.sortKey = session.sessionId;
		session.title = "生活圈";
		session.lastMessage = accountNickName + "回复你: " + content;
		session.lastTime = createTime;
		session.unreadCount = unreadComment + unreadZan;
		session.extra = unreadZan;
		return session;
	}

	@Override
	public void clear() {
		super.clear();
		notifySessionUpdate();
	}

	protected void onEntryRemoved(Conversation conversation) {
		// Pinned sessions stay subscribed when removed.
		if (!conversation.pinned) {
			markSessionRead(conversation.sessionId);
		}
	}

	protected void mergeSessions(List<Conversation> conversations) {
		List<Conversation> updatedSession = new ArrayList<>();

		for (Conversation session : conversations) {
			Conversation local = items.get(session.sessionId);
			if (local == null) {
				putSession(session);
				updatedSession.add(session);
			} else if (local.lastTime != session.lastTime
					|| local.lastMessage != session.lastMessage) {
				updatedSession.add(session);
				update(session.sessionId, session);
			}
		}

		if (updatedSession.size() > 0) {
			notifySessionUpdate();
		}
	}

	@Subscribe
	public void onMessageEvent(ChatMessageEvent event) {
		switch (event.kind) {
			case SYNC_RECEIVE_PRIVATE_MESSAGE:
				markRead(event.message.body);
				break;
			case SYNC_SEND_PRIVATE_MESSAGE:
				updateFromSentMessage(event.message);
				break;
			case RECEIVE_PRIVATE_MESSAGE:
			case RECEIVE_GROUP_MESSAGE:
				onPrivateMessage(event.message);
				break;
			case SEND_PRIVATE_MESSAGE_SUCCESS:
			case SEND_GROUP_MESSAGE_SUCCESS:
				updateFromSentMessage(event.message);
				break;
		}
	}

	public void onPrivateMessage(PrivateMessage message) {
		String sessionId;

		// Messages marked pendingRetry update latestSession instead of looking a session up by
		// body.
		if (!message.pendingRetry) {
			sessionId = message.body;

			Conversation session = get(sessionId);
			if (session == null) {
				return;
			}

			// A session id equal to the current user's id does not raise unread.
			if (!sessionId.equals(ImManager.getInstance().getUserId())) {
				session.unreadCount += 1;
			}

			if (session.lastTime != message.createTime) {
				session.lastTime = message.createTime;
				// sortKey mirrors lastTime as a string, so re-sorting moves the session by its
				// latest message.
				session.sortKey = String.valueOf(session.lastTime);
			}

			session.lastMessage = MessageConverter.toPreviewText(message);
			notifySessionUpdate();
		} else {
			if (latestSession != null) {
				String myId = ImManager.getInstance().getUserId();
				if (!message.localFilePath.equals(myId)) {
					latestSession.unreadCount += 1;
				}

				if (latestSession.lastTime != message.createTime) {
					latestSession.lastTime = message.createTime;
					latestSession.sortKey = String.valueOf(latestSession.lastTime);
				}

				latestSession.lastMessage = MessageConverter.toPreviewText(message);
				notifySessionUpdate();
			}
		}
	}

	public void updateFromSentMessage(PrivateMessage message) {
		Conversation session = get(message.targetId);
		if (session != null) {
			session.lastTime = message.createTime;
			session.sortKey = String.valueOf(session.lastTime);
			session.lastMessage = MessageConverter.toPreviewText(message);
			notifySessionUpdate();
		}
	}

	protected void notifySessionUpdate() {
		// itemList is sorted in place before the event, so listeners read the new order.
		Collections.sort(itemList);
		eventBus.post(SessionUpdateEvent.SESSION_UPDATE);
	}

	public void putSession(Conversation session) {
		put(session.sessionId, session);
	}

	public int getTotalUnread() {
		int total = 0;
		for (Conversation session : itemList) {
			total += session.unreadCount;
		}
		return total;
	}

	private void fetchSessions(final ResultCallback2<Boolean> callback) {
		// Pages of 20 starting at loadedCount.
		ImApi.getRecentHiGo(null, String.valueOf(loadedCount),
				20, new ApiCallback<OperatingListResponse>() {

					@Override
					public void onComplete(OperatingListResponse obj) {
						OperatingListResponse resp = obj;
						handleSessions(resp);
					}

					@Override
					public void onException(ApiException e) {
						if (callback != null) {
							callback.onFailure(-1, e.getMessage());
						}
					}

					public void handleSessions(OperatingListResponse resp) {
						if (resp == null || resp.errorCode != 0 || resp.data == null ||
								resp.data.datas == null ||
								resp.data.datas.size() <= 0) {
							if (callback != null) {
								// An empty or failed page reports -2. Network errors report -1.
								callback.onFailure(-2, "");
							}
						} else {
							// The first page after refresh clears the cache, which also posts an
							// update. The pinned life circle and latest sessions are then put
							// back.
							if (loadedCount == 0) {
								clear();

								if (lifeCircleSession != null) {
									putSession(lifeCircleSession);
								}

								if (latestSession != null) {
									putSession(latestSession);
								}
							}

							// The offset grows by the items received, e.g. 20, then 40.
							loadedCount += resp.data.datas.size();

							List<Conversation> list = MessageConverter.fromPostList(resp.data.datas);

							// keeps this session just below the life circle entry
							for (Conversation session : list) {
								if (session.remark.equals(resp.data.operatingAccountId)) {
									session.muted = true;
									session.sortKey = String.valueOf(Long.MAX_VALUE - 1);
									break;
								}
							}

							mergeSessions(list);

							if (callback != null) {
								// Reports false once is_last is 1, meaning no further page should
								// be requested.
								callback.onSuccess(resp.data.isLast != 1);
							}
						}
					}
				});
	}

	private void fetchLatestSession() {
		ImApi.getGroupList(null, "0", "1", new ApiCallback<GroupInfoResponse>() {
			@Override
			public void onComplete(GroupInfoResponse data) {
				GroupInfoResponse resp = data;
				handleLatestSession(resp);
			}

			@Override
			public void onException(ApiException e) {

			}

			public void handleLatestSession(GroupInfoResponse resp) {
				if (resp == null || resp.errorCode != 0 || resp.data == null ||
						resp.data.datas == null ||
						resp.data.datas.size() <= 0) {
					return;
				}
				List<Conversation> groups = MessageConverter.fromReplyList(resp.data.datas);
				if (groups.size() > 0) {
					// Only the first group is used. It is pinned and sorted just below the life
					// circle entry.
					Conversation internalGroup = groups.get(0);
					internalGroup.sortKey = String.valueOf(Long.MAX_VALUE - 1);
					internalGroup.pinned = true;
					latestSession = internalGroup;

					if (get(latestSession.sessionId) == null) {
						putSession(latestSession);
					} else {
						if (latestSession.lastTime != internalGroup.lastTime) {
							latestSession.unreadCount = 1;
						}
						update(latestSession.sessionId, latestSession);
					}

					// The badge is reset from latestSession after every fetch.
					badgeManager.setUnreadBadge(latestSession.unreadCount);

					notifySessionUpdate();
				}
			}
		});
	}

	public void fetchLifeCircleSession() {
		List<NameValuePair> param = new ArrayList<>();
		param.add(new BasicNameValuePair("account_type", "2"));

		RequestHelper.get(null, param, "life/individual_message_count",
				new ApiCallback<CommentSummaryResponse>() {
					@Override
					public void onException(ApiException e) {

					}

					@Override
					public void onComplete(CommentSummaryResponse obj) {
						CommentSummaryResponse resp = obj;
						handleLifeCircle(resp);
					}

					public void handleLifeCircle(CommentSummaryResponse resp) {
						if (resp == null || resp.statusCode != 0
								|| resp.data == null) {
							return;
						}

						CommentSummaryResponse.CommentSummary.LastComment lastComment = resp.data.lastComment;

						// Skips the entry when there are no comments and no last comment id.
						if (resp.data.commentCount <= 0
								&& (lastComment == null ||
								TextUtils.isEmpty(lastComment.relationId))) {
							return;
						}

						lifeCircleSession = buildLifeCircleSession(resp.data.commentCount,
								resp.data.zanCount,
								lastComment.accountNickName,
								lastComment.content,
								lastComment.createTime * 1000L);

						if (get(maxKey) == null) {
							putSession(lifeCircleSession);
						} else {
							update(maxKey, lifeCircleSession);
						}

						notifySessionUpdate();
					}
				}
		);
	}

	private void markSessionRead(String sessionId) {
		ImApi.unsubscribe(null, sessionId, new ApiCallback<EmptyResponse>() {

			@Override
			public void onComplete(EmptyResponse data) {
				EmptyResponse resp = data;
				handleUnsubscribe(resp);
			}

			public void handleUnsubscribe(EmptyResponse resp) {
			}

			@Override
			public void onException(ApiException e) {
			}
		});
	}
}
