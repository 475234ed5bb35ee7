/*
 * Exercises the IM layer beneath the screens: the push socket opened by startIm, its return after
 * the server drops it, the SessionManager and UserInfoCache filled through the IM API, and the
 * per-account ORMLite database. A shared recorder listener collects raw pushes into a concurrent
 * list so tests can wait for the first one. Every test signs in the seller, starts IM and then
 * polls with waitUntil. tearDown removes the listener and stops IM so each test starts without
 * either.
 */
package com.valnorix.higirl.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.j256.ormlite.dao.Dao;
import com.valnorix.higirl.im.db.ImDatabaseHelper;
import com.valnorix.higirl.im.listener.IMListenerAdapter;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.model2.UserInfo;
import com.valnorix.higirl.im.quickreply.LocalMessageStore;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.im.quickreply.ResultCallback2;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.im.quickreply.UserInfoCache;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.StandInServer;
import server.Store;

/** The IM push connection, the IM REST wrapper and its caches, the local IM database. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ImConnectionTest extends AppTestSupport {

	/**
	 * A CopyOnWriteArrayList, since pushes may be added off the test thread while the test reads
	 * the list.
	 */
	private final List<String> pushes = new CopyOnWriteArrayList<>();
	/**
	 * Keeps the raw JSON of every push, in order of arrival.
	 */
	private final IMListenerAdapter recorder = new IMListenerAdapter() {
		@Override
		public void onRawPush(String json) {
			pushes.add(json);
		}
	};

	@After
	public void tearDown() {
		ImManager.getInstance().removeListener(recorder);
		AppTestSupport.stopIm();
	}

	/**
	 * After the login the app starts IMService, which relays CONNECT_FORCE to IMReceiver and
	 * ImManager; the socket to the push server opens and connectPush arrives. A kick-out from
	 * another device signs the account out and the socket stays closed.
	 */
	@Test
	public void loginConnectsThePushSocket() throws Exception {
		AppTestSupport.signInSeller();
		ImManager.getInstance().addListener(recorder);
		StandInServer server = AppTestSupport.server;
		// The seller's IM id keys the push server's connections.
		String imId = server.store().accountByMobile(Store.SELLER_MOBILE).mlsId;

		// What ActivityLogin does once the login succeeds; IMService relays CONNECT_FORCE.
		AppTestSupport.startIm();
		AppTestSupport.waitUntil(() -> !pushes.isEmpty());
		// Exactly one socket is open for the seller, and the first push names the seller's IM id.
		assertEquals(1, server.push().connectionCount(imId));
		assertTrue(pushes.get(0), pushes.get(0).contains(imId));

		// A kickoutPush signs the account out, which shows as an empty token; the socket count
		// then falling to 0 shows the app does not reconnect.
		server.push().push(imId, "kickoutPush", "{\"kicker_ua\":\"HIGO_GIRL/3.1 (android;9;Pixel 3;blueline)\"}");
		AppTestSupport.waitUntil(() -> HiGirl.getInstance().isTokenEmpty());
		AppTestSupport.waitUntil(() -> server.push().connectionCount(imId) == 0);
	}

	/**
	 * The stand-in drops the push socket; the app notices, its own reconnect alarm (run as
	 * the system runs it) opens a new socket, and the buyer's next text reaches the session list
	 * with its unread count.
	 */
	@Test
	public void aDroppedSocketComesBack() throws Exception {
		AppTestSupport.signInSeller();
		StandInServer server = AppTestSupport.server;
		String imId = store.accountByMobile(Store.SELLER_MOBILE).mlsId;
		Store.Account buyer = store.accountByMobile(Store.BUYER_MOBILE);
		ImManager.getInstance().addListener(recorder);
		AppTestSupport.startIm();
		SessionManager sessions = SessionManager.getInstance();
		// Waits for the buyer's session too, so the unread baseline comes from a loaded session.
		AppTestSupport.waitUntil(() -> !pushes.isEmpty() && sessions.get(buyer.mlsId) != null);
		int unread = sessions.get(buyer.mlsId).unreadCount;

		// drop returns how many sockets it closed; 1 means the app's single connection.
		assertEquals(1, server.push().drop(imId));
		ShadowAlarmManager alarms = shadowOf(HiGirl.getInstance().getSystemService(AlarmManager.class));
		// Once the app notices the drop it schedules an alarm for IMService.ACTION_CONNECT; the
		// test fires it as the system would and then runs the services it started, since
		// Robolectric does not run them by itself.
		AppTestSupport.waitUntil(() -> alarm(alarms, IMService.ACTION_CONNECT) != null);
		alarms.fireAlarm(alarm(alarms, IMService.ACTION_CONNECT));
		AppTestSupport.runStartedServices();
		AppTestSupport.waitUntil(() -> server.push().connectionCount(imId) == 1);

		AppTestSupport.postAs(Store.BUYER_MOBILE, Store.BUYER_PASSWORD, "im/publish", "to", imId, "type", "text",
				"text", "还在吗", "messageId", "buyer-2", "channel_id", "2", "source", "mobbiz");
		// Exactly one more unread message, e.g. a baseline of 1 must become 2.
		AppTestSupport.waitUntil(() -> sessions.get(buyer.mlsId).unreadCount == unread + 1);
		assertEquals("还在吗", sessions.get(buyer.mlsId).lastMessage);
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent holds the action, or null when there
	 * is none yet.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/**
	 * The login's session refresh goes through ImApi (im/open_higo_recently, im/open_group_list)
	 * into the SessionManager cache: the buyer's chat with its unread count and last text, the
	 * shop's group pinned. UserInfoCache fetches a peer once and then answers from memory.
	 */
	@Test
	public void sessionsAndUserInfoComeThroughTheImApi() throws Exception {
		AppTestSupport.signInSeller();
		Store.Account seller = store.accountByMobile(Store.SELLER_MOBILE);
		Store.Account buyer = store.accountByMobile(Store.BUYER_MOBILE);
		Store.Group group = store.groupOfShop(seller.shopId);

		AppTestSupport.startIm();
		SessionManager sessions = SessionManager.getInstance();
		// getLatestSession must return the shop group here, so both it and the buyer's session are
		// awaited.
		AppTestSupport.waitUntil(() -> sessions.get(buyer.mlsId) != null && sessions.getLatestSession() != null);

		Conversation chat = sessions.get(buyer.mlsId);
		assertEquals(buyer.nickName, chat.title);
		// The expected count comes from the store: messages from buyer to seller that the seller
		// has not read.
		int unread = 0;
		for (Store.Message m : store.messages)
			if (buyer.mlsId.equals(m.chatfrom) && seller.mlsId.equals(m.chatto) && !m.readBy.contains(seller.mlsId))
				unread++;
		assertTrue(unread > 0);
		assertEquals(unread, chat.unreadCount);
		assertEquals("那我再买一瓶眼药水，可以一起发吗？", chat.lastMessage);
		Conversation groupChat = sessions.getLatestSession();
		assertTrue(groupChat.pinned);
		assertEquals(group.imId, groupChat.sessionId);
		// The group session's draft field holds the group's higoId, as this assertion requires.
		assertEquals(group.higoId, groupChat.draft);
		assertEquals(group.name, groupChat.title);

		UserInfoCache users = UserInfoCache.getInstance();
		// Removing the buyer first forces fetchUserInfo to ask the server rather than answer from
		// memory.
		users.remove(buyer.mlsId);
		UserInfo[] found = new UserInfo[1];
		users.fetchUserInfo(null, buyer.mlsId, new ResultCallback2<UserInfo>() {
			@Override
			public void onSuccess(UserInfo info) {
				found[0] = info;
			}
		});
		AppTestSupport.waitUntil(() -> found[0] != null);
		assertEquals(buyer.nickName, found[0].nickName);
		assertEquals(buyer.id, found[0].accountId);
		UserInfo[] again = new UserInfo[1];
		// getUserInfo answers at once from memory, so again[0] is filled before the next line and
		// holds the same object.
		users.getUserInfo(null, buyer.mlsId, new ResultCallback2<UserInfo>() {
			@Override
			public void onSuccess(UserInfo info) {
				again[0] = info;
			}
		});
		assertSame(found[0], again[0]); // from memory, at once
	}

	/**
	 * The login opens im_<account>.db; the server's quick replies are written to its
	 * quick_reply table, a fetched user to its user table and a draft to its draft table; a new
	 * helper on the same file reads them back.
	 */
	@Test
	public void imDatabaseKeepsRepliesUsersAndDrafts() throws Exception {
		Account account = AppTestSupport.signInSeller();
		Store.Account seller = store.accountByMobile(Store.SELLER_MOBILE);
		Store.Account buyer = store.accountByMobile(Store.BUYER_MOBILE);

		AppTestSupport.startIm();
		// The reply count matching the server's shows the quick replies have been loaded.
		AppTestSupport.waitUntil(() -> QuickReplyManager.getInstance().getQuickReplies().size() == seller.quickReplies.size());
		UserInfo[] found = new UserInfo[1];
		UserInfoCache.getInstance().fetchUserInfo(null, buyer.mlsId, new ResultCallback2<UserInfo>() {
			@Override
			public void onSuccess(UserInfo info) {
				found[0] = info;
			}
		});
		AppTestSupport.waitUntil(() -> found[0] != null);
		// Saves a draft for the buyer's chat; it is read back after the second helper closes.
		LocalMessageStore.getInstance().saveLocalMessage(buyer.mlsId, "明天发货可以吗");

		// A second helper on the same account's file reads back what the app wrote.
		ImDatabaseHelper reopened = new ImDatabaseHelper(account.account_id);
		try {
			Dao<QuickReply, String> replies = reopened.getDao(QuickReply.class);
			// Rows may still be written, so the count is polled rather than read once.
			AppTestSupport.waitUntil(() -> count(replies) == seller.quickReplies.size());
			List<String> contents = new ArrayList<>();
			// Ordered by the "order" column, the contents must equal the server's replies in its
			// map's order, and every replyId must be a server key.
			for (QuickReply r : replies.queryBuilder().orderBy("order", true).query())
				contents.add(r.content);
			assertEquals(new ArrayList<>(seller.quickReplies.values()), contents);
			for (QuickReply r : replies.queryForAll())
				assertTrue(seller.quickReplies.containsKey(r.replyId));

			Dao<UserInfo, Void> userDao = reopened.getDao(UserInfo.class);
			List<UserInfo> rows = userDao.queryForEq("uid", buyer.mlsId);
			assertEquals(1, rows.size());
			assertEquals(buyer.nickName, rows.get(0).nickName);
			assertTrue(HiGirl.getInstance().getDatabasePath("im_" + account.account_id + ".db").exists());
		} finally {
			// The second helper is closed even when an assertion fails.
			reopened.close();
		}
		assertEquals("明天发货可以吗", LocalMessageStore.getInstance().getMessageText(buyer.mlsId));
		// A chat without a draft gives an empty string.
		assertEquals("", LocalMessageStore.getInstance().getMessageText(seller.mlsId));
	}

	/**
	 * Returns -1 when the count fails, so the poll stays false instead of throwing.
	 */
	private static long count(Dao<QuickReply, String> dao) {
		try {
			return dao.countOf();
		} catch (Exception e) {
			return -1;
		}
	}
}
