/*
 * Drives three screens under Robolectric against the server data shared through ImTestSupport's
 * store, seller and buyer fields: the message center's session list and its friend search, the
 * comments-and-likes inbox reached from the list's top row, and the notices pager. With the looper
 * paused, server replies land later, so each test builds an activity and then polls with
 * AppTestSupport.waitUntil until the lists hold data before asserting. Rows are found by session
 * id through rowOf and positionOf, which walk the adapter for Conversation items instead of
 * trusting fixed positions. Effects on the server are checked by reading the Store directly, under
 * its lock when its message list is scanned.
 */
package com.valnorix.higirl.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.ImTestSupport;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_message.chat_notice.ActivityChatNoticeNew;
import com.valnorix.higirl.ui.my_message.chat_notice.ChatNoticeEventItemNew;
import com.valnorix.higirl.ui.my_message.message_center.ActivityMessageCenter;
import com.valnorix.higirl.ui.my_message.message_center.CommentListActivity;
import com.valnorix.higirl.ui.my_message.message_center.MessageItemView;
import com.valnorix.higirl.ui.my_message.message_center.SearchFriendItemView;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromFriendSearch;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.ui.my_message.chat_notice.NoticeListResponse;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import server.Store;

/** Conversations and search, comments-and-likes inbox, platform notices. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConversationsTest extends ImTestSupport {

	/**
	 * The message center lists the pinned group and the buyer's chat with its unread badge; a
	 * new message from the buyer raises the badge; the search finds the buyer and opens the chat;
	 * a row opens the private chat; the trash removes the session on the server too.
	 */
	@Test
	public void conversationsAndSearch() throws Exception {
		// setup() runs create, start and resume, so loading begins here, but the list stays empty
		// until the wait below sees both rows.
		ActivityMessageCenter screen = Robolectric.buildActivity(ActivityMessageCenter.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMessageCenter.class)).setup().get();
		ListView list = screen.findViewById(R.id.listView);
		// Both rows arrive asynchronously, so asserting on either one before both are listed would
		// race.
		AppTestSupport.waitUntil(() -> rowOf(list, buyer.mlsId) != null && rowOf(list, groupImId()) != null);
		assertEquals("消息中心", ((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString());

		// rowOf inflates a new view for the row, so these checks read what the adapter would draw
		// now rather than a view the ListView still holds.
		MessageItemView chat = rowOf(list, buyer.mlsId);
		assertEquals(buyer.nickName, chat.nickNameView.getText().toString());
		assertEquals("那我再买一瓶眼药水，可以一起发吗？", chat.lastMessageView.getText().toString());
		assertEquals(View.VISIBLE, chat.badgeView.getVisibility());
		// The badge reflects the buyer's unread messages in the seeded data; the second message
		// sent below must raise it to "2".
		assertEquals("1", chat.badgeView.getText().toString());
		MessageItemView group = rowOf(list, groupImId());
		assertEquals(View.VISIBLE, group.groupIcon.getVisibility());
		// positionOf counts only Conversation items, so headers or other adapter entries do not
		// change the comparison.
		assertTrue(positionOf(list, groupImId()) < positionOf(list, buyer.mlsId)); // pinned above

		// The buyer writes again: the push raises the badge and shows the text.
		AppTestSupport.postAs(Store.BUYER_MOBILE, Store.BUYER_PASSWORD, "im/publish", "to", seller.mlsId, "type", "text",
				"text", "到货了告诉我", "messageId", "buyer-1", "channel_id", "2", "source", "mobbiz");
		// rowOf is evaluated again on every poll so fresh adapter data is read; the buyer's row
		// must still be listed here, because rowOf returns null when it is not.
		AppTestSupport.waitUntil(() -> "2".equals(rowOf(list, buyer.mlsId).badgeView.getText().toString()));
		assertEquals("到货了告诉我", rowOf(list, buyer.mlsId).lastMessageView.getText().toString());

		// A row opens the private chat by the peer's IM id.
		rowOf(list, buyer.mlsId).topView.performClick();
		// getNextStartedActivity takes the next recorded launch, so each launch is read once and
		// in order; the search click later reads the one after this.
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChatFromList.class.getName(), open.getComponent().getClassName());
		assertEquals(buyer.mlsId, open.getStringExtra("friend_id"));
		// With this enter_style, friend_id carries the buyer's IM id (mlsId); the search path
		// below passes the account id instead.
		assertEquals("enter_with_mls_user_id", open.getStringExtra("enter_style"));

		// The search header opens the search; a part of the buyer's name finds the chat.
		View searchPanel = screen.findViewById(R.id.searchFriend);
		// Adapter position 1 is clicked to open the search panel; the panel is shown only after
		// some delay, so the main looper is idled 450 ms before its visibility is checked.
		list.getAdapter().getView(1, null, list).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertEquals(View.VISIBLE, searchPanel.getVisibility());
		((EditText) searchPanel.findViewById(R.id.searchView)).setText("小王");
		// Setting the text starts the search; the result list is polled until it is visible and
		// holds at least one data row.
		ListView results = searchPanel.findViewById(R.id.searchResultList);
		AppTestSupport.waitUntil(() -> results.getVisibility() == View.VISIBLE && dataCount(results) > 0);
		// Starting at getHeaderViewsCount skips list headers, so this is the first data row.
		SearchFriendItemView found = (SearchFriendItemView) results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
		assertEquals(buyer.nickName, ((TextView) found.findViewById(R.id.nickName)).getText().toString());
		assertEquals("到货了告诉我", ((TextView) found.findViewById(R.id.lastMessage)).getText().toString());
		found.performClick();
		open = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivityChatFromFriendSearch.class.getName(), open.getComponent().getClassName());
		// Unlike the list row, the search result passes the buyer's account id, not the IM id.
		assertEquals(buyer.id, open.getStringExtra("friend_id"));
		// A name nobody has shows the empty state.
		((EditText) searchPanel.findViewById(R.id.searchView)).setText("没有这个人");
		// A name with no match hides the result list; only after that is the empty panel checked.
		AppTestSupport.waitUntil(() -> results.getVisibility() != View.VISIBLE);
		ViewGroup noFriends = searchPanel.findViewById(R.id.layout_noFriends);
		assertEquals(View.VISIBLE, noFriends.getVisibility());
		assertEquals("没有找到相关的人", ((TextView) noFriends.getChildAt(0)).getText().toString());
		// Back closes the search panel, and the 450 ms idle gives it time to hide before GONE is
		// asserted.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertEquals(View.GONE, searchPanel.getVisibility());

		// The trash removes the chat from the list and unsubscribes it on the server.
		rowOf(list, buyer.mlsId).trashView.performClick();
		// The row leaves the list at once on the click, before any server reply; only the server
		// side needs polling below.
		assertEquals(null, rowOf(list, buyer.mlsId));
		// Every message between seller and buyer must end up read by the seller; the store is
		// locked because the server may change the list during the scan.
		AppTestSupport.waitUntil(() -> {
			synchronized (store) {
				for (Store.Message m : store.messages)
					if (store.inConversation(m, seller.mlsId, buyer.mlsId, null) && !m.readBy.contains(seller.mlsId))
						return false;
				return true;
			}
		});
	}

	/**
	 * The life-circle row of the message center opens the comments-and-likes inbox with the
	 * like count on its tab; the buyer's comment is listed; opening the likes tab clears the
	 * badge, and leaving marks the likes seen on the server.
	 */
	@Test
	public void commentsAndLikesInbox() throws Exception {
		// The count is read before the screen opens and must be positive, otherwise the tab count
		// and the later drop to zero would prove nothing.
		int likes = seller.unreadLikes;
		assertTrue(likes > 0);
		ActivityMessageCenter center = Robolectric.buildActivity(ActivityMessageCenter.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityMessageCenter.class)).setup().get();
		ListView list = center.findViewById(R.id.listView);
		// SessionManager.maxKey is the session id the life-circle row uses; that row is expected
		// at position 0.
		AppTestSupport.waitUntil(() -> rowOf(list, SessionManager.maxKey) != null);
		MessageItemView life = rowOf(list, SessionManager.maxKey);
		assertEquals("生活圈", life.nickNameView.getText().toString());
		assertEquals(0, positionOf(list, SessionManager.maxKey)); // on top
		life.topView.performClick();
		Intent open = shadowOf(center).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), open.getComponent().getClassName());
		// The like count reaches CommentListActivity as the string extra "zan", and the comment
		// count as "comment".
		assertEquals(String.valueOf(likes), open.getStringExtra("zan"));

		// The controller is kept so pause, stop and destroy can be driven at the end.
		ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class, open).setup();
		CommentListActivity inbox = controller.get();
		// each tab shows its own count
		android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) inbox.findViewById(R.id.tab_view)).getChildAt(0);
		String commentCount = open.getStringExtra("comment");
		assertNotEquals("0", commentCount);
		assertEquals(commentCount, ((TextView) tabs.getChildAt(0).findViewById(R.id.mark)).getText().toString());
		assertEquals(String.valueOf(likes), ((TextView) tabs.getChildAt(1).findViewById(R.id.mark)).getText().toString());
		android.support.v4.view.ViewPager pager = inbox.findViewById(R.id.view_pager);
		// Each of the pager's first two children has its own refreshListView; both lists are
		// polled until they hold data.
		ListView comments = pager.getChildAt(0).findViewById(R.id.refreshListView);
		ListView likeList = pager.getChildAt(1).findViewById(R.id.refreshListView);
		AppTestSupport.waitUntil(() -> dataCount(comments) > 0 && dataCount(likeList) > 0);
		View row = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
		assertEquals(buyer.nickName, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("防晒霜是哪个牌子的？可以代购吗？", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
		View like = likeList.getAdapter().getView(likeList.getHeaderViewsCount(), null, likeList);
		assertEquals("赞了你的生活圈", ((TextView) like.findViewById(R.id.tv_comment)).getText().toString());

		// The likes tab is selected before the activity is torn down; after that the seller's
		// unreadLikes on the server is polled until it reaches 0.
		pager.setCurrentItem(1);
		controller.pause().stop().destroy();
		AppTestSupport.waitUntil(() -> seller.unreadLikes == 0);
	}

	/**
	 * The notices screen lists each kind on its tab; tapping the unread training notice opens
	 * its page, shows it read and marks it read on the server, so the unread count drops.
	 */
	@Test
	public void platformNotices() {
		// After the loop, unread holds the last unread notice of the seller's shop and
		// unreadBefore the number of unread notices.
		Store.Notice unread = null;
		int unreadBefore = 0;
		for (Store.Notice n : store.noticesOf(seller.shopId))
			if (!n.read) {
				unread = n;
				unreadBefore++;
			}
		assertNotNull(unread);
		assertEquals("3", unread.type); // a training notice

		ActivityChatNoticeNew screen = Robolectric.buildActivity(ActivityChatNoticeNew.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityChatNoticeNew.class)).setup().get();
		android.support.v4.view.ViewPager pager = screen.findViewById(R.id.id_page_vp);
		// The pager starts on tab 0; tab 1 is selected so its fragment shows and its list loads.
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1); // 培训通知
		ListView training = pagerList(pager, 1);
		AppTestSupport.waitUntil(() -> dataCount(training) > 0);
		ChatNoticeEventItemNew row = (ChatNoticeEventItemNew) training.getAdapter().getView(training.getHeaderViewsCount(), null, training);
		assertEquals(unread.title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// The row shows the time as it comes: a date, not the seconds.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(unread.ctime * 1000)),
				((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		ImageView mark = row.findViewById(R.id.red_gray_image);
		// circle_3x is the marker expected while unread; after the click the row must show
		// circle2_3x.
		assertEquals(R.drawable.circle_3x, shadowOf(mark.getDrawable()).getCreatedFromResId());

		row.performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		WebIntentModel model = page.getBundleExtra("bundle").getParcelable("intent_model");
		// The page URL is the server's web URL for "notice/" followed by the notice id.
		assertEquals(AppTestSupport.server.webUrl("notice/" + unread.id), model.getUrl());
		// Passing the row back as convertView rebinds the same view, so the changed marker is
		// visible at once, before the server confirms.
		row = (ChatNoticeEventItemNew) training.getAdapter().getView(training.getHeaderViewsCount(), row, training);
		assertEquals(R.drawable.circle2_3x, shadowOf(((ImageView) row.findViewById(R.id.red_gray_image)).getDrawable()).getCreatedFromResId());
		Store.Notice read = unread;
		// read is a final copy for the lambda; unread itself is reassigned in the loop and so
		// cannot be captured.
		AppTestSupport.waitUntil(() -> read.read);
		int unreadAfter = 0;
		for (Store.Notice n : store.noticesOf(seller.shopId))
			if (!n.read)
				unreadAfter++;
		// Exactly one notice leaves the unread set.
		assertEquals(unreadBefore - 1, unreadAfter);

		// The public tab lists only public notices.
		ListView pub = pagerList(pager, 0);
		AppTestSupport.waitUntil(() -> dataCount(pub) > 0);
		// Every item on the public tab is compared with the training notice's title; none may
		// match.
		for (int i = 0; i < dataCount(pub); i++) {
			Object item = pub.getAdapter().getItem(pub.getHeaderViewsCount() + i);
			assertFalse(item.toString(), unread.title.equals(((NoticeListResponse.NoticeItem) item).title));
		}
	}

	private String groupImId() {
		// The shop group's IM id, which is the session id of the group row in the message center.
		return store.groupOfShop(seller.shopId).imId;
	}

	/** The list of the notice tab at index (each tab is a fragment with its own list). */
	private static ListView pagerList(android.support.v4.view.ViewPager pager, int index) {
		// The activity is used only to name the screen in the failure message.
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) pager.getContext();
		android.support.v4.app.FragmentPagerAdapter adapter = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
		// The fragment returned by getItem must already have a view; null means the tab was never
		// shown, and the assert reports which tab.
		View view = adapter.getItem(index).getView();
		assertNotNull("tab " + index + " not shown in " + activity, view);
		return view.findViewById(R.id.refreshListView);
	}

	/**
	 * Returns the index among Conversation items only, or -1 when absent; items [header, chat A,
	 * chat B] give chat B position 1.
	 */
	private static int positionOf(ListView list, String sessionId) {
		ListAdapter adapter = list.getAdapter();
		int n = 0;
		// The null check lets it return -1 before the list has an adapter.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Conversation) {
				if (((Conversation) item).sessionId.equals(sessionId))
					return n;
				n++;
			}
		}
		return -1;
	}

	/** The message center's row of a session, as the list draws it; null when it is not listed. */
	private static MessageItemView rowOf(ListView list, String sessionId) {
		// Matches on sessionId and inflates a new row with no convertView; the row must be a
		// MessageItemView.
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Conversation && ((Conversation) item).sessionId.equals(sessionId))
				return (MessageItemView) adapter.getView(i, null, list);
		}
		return null;
	}
}
