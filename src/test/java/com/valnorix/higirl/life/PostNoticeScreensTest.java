/*
 * Renders the message-center, inbox, life-circle, notice and event screens at a fixed 360×640dp
 * xhdpi size with native graphics, saves each one as an image through writeScreen, and checks that
 * the key views are shown. Each test builds a screen with show() from an explicit or a clicked
 * intent, waits for its list to fill from the server, then captures and asserts. A click between
 * screens queues an intent, which the next show() takes from getNextStartedActivity. Tests that
 * need instant messaging wrap their work in startIm and stopIm.
 */
package com.valnorix.higirl.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.activity.PostLifeActivity;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.my_message.chat_notice.ActivityChatNotice;
import com.valnorix.higirl.ui.my_message.chat_notice.ActivityChatNoticeNew;
import com.valnorix.higirl.ui.my_message.message_center.ActivityMessageCenter;
import com.valnorix.higirl.ui.my_message.message_center.CommentListActivity;
import com.valnorix.higirl.ui.report_system.ActivityReportEventDetail;
import com.valnorix.higirl.ui.report_system.ActivityReportEventList;
import com.valnorix.higirl.ui.report_system.report_goods_list.ActivityEditReportGoodList;
import com.valnorix.higirl.ui.report_system.report_goods_list.ActivityReportGoodList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;

import server.Store;

/**
 * The message center, the comments-and-likes inbox, life posts, notices and events, drawn at
 * 360×640dp: each shows its title, its rows with their texts, and its input or buttons.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostNoticeScreensTest extends AreaTestBase {

	/** 消息中心 with its 生活圈 and buyer rows, its search, then the inbox on both tabs. */
	@Test
	public void messageCenterAndInbox() throws Exception {
		// The message center needs the IM connection; the finally block stops it even when an
		// assertion fails.
		startIm();
		try {
			ActivityMessageCenter center = show(ActivityMessageCenter.class, intent(ActivityMessageCenter.class)).get();
			ListView list = center.findViewById(R.id.listView);
			// The test waits for at least two data rows, the 生活圈 row and the buyer rows, before
			// the capture.
			waitUntil(() -> dataCount(list) >= 2);
			writeScreen(center, "message-center-1");
			// The friend search stays hidden until a row opens it.
			assertEquals(View.GONE, center.findViewById(R.id.searchFriend).getVisibility());
			assertShown(center, R.id.tv_head_left, R.id.tv_head_title, R.id.listView, R.id.nickName, R.id.lastMessage);
			// Only rows that have a nickName view are checked, and each of those must be shown
			// along with all of its parents.
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.nickName) != null)
					assertTrue(list.getChildAt(i).findViewById(R.id.nickName).isShown());

			// The row at adapter position 1 opens the search; idling the paused main looper for
			// 450 ms lets the search settle before the capture.
			list.getAdapter().getView(1, null, list).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
			writeScreen(center, "message-center-2-search");
			assertShown(center, R.id.searchView, R.id.btn_delete, R.id.bnCancel);

			// The inbox is started with two string arguments; its queued intent is then pulled and
			// shown.
			CommentListActivity.start(center, "0", "1");
			CommentListActivity inbox = show(CommentListActivity.class, shadowOf(center).getNextStartedActivity()).get();
			ViewPager pager = inbox.findViewById(R.id.view_pager);
			// The pager's two children are the comments page and the likes page, each with its own
			// list, and both must hold rows before the capture.
			ListView comments = pager.getChildAt(0).findViewById(R.id.refreshListView);
			ListView likes = pager.getChildAt(1).findViewById(R.id.refreshListView);
			waitUntil(() -> dataCount(comments) > 0 && dataCount(likes) > 0);
			writeScreen(inbox, "inbox-1-comments");
			assertShown(inbox, R.id.tv_head_left, R.id.tab_view, R.id.iv_add_life, R.id.tv_name, R.id.tv_comment);
			// After the switch to the likes tab, the likes list must have a height, and so must
			// the comment text of its first data row.
			pager.setCurrentItem(1);
			writeScreen(inbox, "inbox-2-likes");
			assertTrue(likes.isShown() && likes.getHeight() > 0);
			// getChildAt at the header count reaches the first data row among the laid-out
			// children.
			assertTrue(likes.getChildAt(likes.getHeaderViewsCount()).findViewById(R.id.tv_comment).getHeight() > 0);
		} finally {
			stopIm();
		}
	}

	/** 买手生活圈: the list, a post's detail with its comment bar, and the 发生活圈 form with its add tile. */
	@Test
	public void lifeListDetailAndPostForm() throws Exception {
		// The seller's shop id opens the list directly, without going through the shop page.
		String shopId = store.accountByMobile(Store.SELLER_MOBILE).shopId;
		ActivityLifeList list = show(ActivityLifeList.class, intent(ActivityLifeList.class).putExtra("shop_id", shopId)).get();
		ListView rows = list.findViewById(R.id.listView);
		waitUntil(() -> dataCount(rows) > 0);
		writeScreen(list, "life-1-list");
		assertShown(list, R.id.tv_head_left, R.id.tv_head_title, R.id.right_image, R.id.nickName, R.id.hi_content,
				R.id.comment_img);

		// The children are the laid-out rows, so the first data row comes right after the headers.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.comment_img).performClick();
		ActivityLifeDetail detail = show(ActivityLifeDetail.class, shadowOf(list).getNextStartedActivity()).get();
		ListView comments = detail.findViewById(R.id.life_detail_listView);
		waitUntil(() -> dataCount(comments) > 0);
		writeScreen(detail, "life-2-detail");
		assertShown(detail, R.id.tv_head_title, R.id.hi_content, R.id.share_img, R.id.comment_edittext, R.id.send_btn);

		// The list's + opens the post form, which is shown with no photos picked.
		list.findViewById(R.id.right_image).performClick();
		PostLifeActivity post = show(PostLifeActivity.class, shadowOf(list).getNextStartedActivity()).get();
		writeScreen(post, "life-3-post");
		assertShown(post, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.et_life_content,
				R.id.tv_life_location, R.id.pic_choose, R.id.iv_upload_image);
		// a text of 500 characters leaves the counter, the location and the pictures' add tile in reach
		((EditText) post.findViewById(R.id.et_life_content)).setText(new String(new char[500]).replace('\0', '字'));
		writeScreen(post, "life-4-post-500");
		// The same views are checked again after the 500-character text has grown the input.
		assertShown(post, R.id.tv_life_content_over_count, R.id.tv_life_location, R.id.pic_choose, R.id.iv_upload_image);
	}

	/** 公告 tabs (ActivityChatNoticeNew) and the single notice list (ActivityChatNotice). */
	@Test
	public void notices() throws Exception {
		// The tabs screen counts as ready once its first notice title exists and is shown.
		ActivityChatNoticeNew tabs = show(ActivityChatNoticeNew.class, intent(ActivityChatNoticeNew.class)).get();
		waitUntil(() -> tabs.findViewById(R.id.tv_title) != null && tabs.findViewById(R.id.tv_title).isShown());
		writeScreen(tabs, "notices-1-tabs");
		assertShown(tabs, R.id.tv_head_left, R.id.id_stickynavlayout_indicator, R.id.tv_title, R.id.tv_time);

		ActivityChatNotice single = show(ActivityChatNotice.class, intent(ActivityChatNotice.class)).get();
		ListView list = single.findViewById(R.id.refreshListView);
		// The single list counts as loaded either with rows or with its no-data view shown.
		waitUntil(() -> dataCount(list) > 0 || single.findViewById(R.id.tv_nodata).isShown());
		writeScreen(single, "notices-2-list");
		assertShown(single, R.id.tv_head_left, R.id.tv_head_title);
	}

	/** 活动提报 › an event's 活动详情 › 去提报 › 选择单品 › 完成 › 编辑单品 › 提报: the detail with the goods entered. */
	@Test
	public void eventScreens() throws Exception {
		// The first event in the store; its id opens the detail, and its title marks the detail as
		// loaded.
		Store.ReportEvent event = store.reportEvents.values().iterator().next();
		ActivityReportEventList events = show(ActivityReportEventList.class, intent(ActivityReportEventList.class)).get();
		ListView list = events.findViewById(R.id.refreshListView);
		waitUntil(() -> dataCount(list) > 0);
		writeScreen(events, "events-1-list");
		assertShown(events, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_title, R.id.tv_time);

		// start() queues the detail's intent, and show() then builds it.
		ActivityReportEventDetail.start(events, event.id);
		ActivityReportEventDetail detail = show(ActivityReportEventDetail.class, shadowOf(events).getNextStartedActivity()).get();
		waitUntil(() -> event.title.contentEquals(text(detail, R.id.tv_title)));
		writeScreen(detail, "events-2-detail");
		assertShown(detail, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.tv_title,
				R.id.tv_event_introduce_detail, R.id.i_report);

		detail.findViewById(R.id.i_report).performClick();
		ActivityReportGoodList pick = show(ActivityReportGoodList.class, shadowOf(detail).getNextStartedActivity()).get();
		ListView goods = pick.findViewById(R.id.refreshListView);
		waitUntil(() -> dataCount(goods) > 0);
		writeScreen(pick, "events-3-pick");
		assertShown(pick, R.id.tv_head_left, R.id.tv_head_title, R.id.searchView, R.id.sku_name, R.id.selectImage,
				R.id.finishChoose);

		// Selecting the first goods row and pressing 完成 opens the editor for that item.
		goods.getChildAt(goods.getHeaderViewsCount()).findViewById(R.id.selectImage).performClick();
		pick.findViewById(R.id.finishChoose).performClick();
		ActivityEditReportGoodList edit = show(ActivityEditReportGoodList.class, shadowOf(pick).getNextStartedActivity()).get();
		writeScreen(edit, "events-4-edit");
		assertShown(edit, R.id.tv_head_left, R.id.tv_head_title, R.id.sku_name, R.id.sku_child_color,
				R.id.et_event_price, R.id.tv_publish);

		((android.widget.EditText) edit.findViewById(R.id.et_event_price)).setText("99.5");
		// After the price is entered and 提报 pressed, the wait peeks until the editor has started
		// the next screen, which is then taken and shown.
		edit.findViewById(R.id.tv_publish).performClick();
		waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		ActivityReportEventDetail entered = show(ActivityReportEventDetail.class, shadowOf(edit).getNextStartedActivity()).get();
		android.widget.GridView grid = entered.findViewById(R.id.gridview);
		// The new detail lists the entered item as the grid's only entry.
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		writeScreen(entered, "events-5-detail-goods");
		assertShown(entered, R.id.tv_event_detail, R.id.event_detail_more, R.id.goodsName, R.id.newPrice, R.id.i_report);
	}

	/**
	 * An explicit intent for the given type within the test application.
	 */
	private static Intent intent(Class<? extends Activity> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/**
	 * Counts data rows only, the adapter count minus header and footer views, and 0 before an
	 * adapter is set; 5 items with 1 header and 1 footer give 3.
	 */
	private static int dataCount(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
