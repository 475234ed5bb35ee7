/*
 * Drives the seller's life-circle screens end to end under Robolectric with a paused looper, and
 * checks each step both on screen and against the server's records through serverGet and the
 * shared store. Every test moves between screens the way a user does: a click records a started
 * intent, and next() pulls that intent and builds the target activity, so each next() must follow
 * the click that queued its intent. setUp resets the static foreground state and takes the seller
 * account, which the helpers use to tell the seller's own comments from other people's. The
 * asserted counts assume the shop starts with one life post carrying one comment by someone else.
 */
package com.valnorix.higirl.life;

import static com.valnorix.higirl.testing.AppTestSupport.serverGet;
import static com.valnorix.higirl.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.im.activity.PostLifeActivity;
import com.valnorix.higirl.im.widget.MultiImageUploadView;
import com.valnorix.higirl.life.model.LifeComment;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.photo.PhotoChooseImplActivity;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityDefault;
import com.valnorix.higirl.utils.BaseInfoReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import server.Store;

/**
 * The life circle, reached as the seller meets it: main screen › shop header › shop page › 生活圈.
 * Posting a life update with photos from the picker; reading a post, commenting,
 * reporting and deleting a comment, sharing and deleting the post.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LifePostsTest extends AreaTestBase {

	/**
	 * The seller account from the store; its shopId, mlsId and id key every server query and
	 * ownership check below.
	 */
	private Store.Account seller;

	@Before
	public void setUp() throws Exception {
		// The app's foreground hook (HiGirl's activity counter, BaseInfoReporter's last time) is
		// static: clear it as a fresh process has it, so that this test's first screen reports
		// basic/info as the app's start does.
		setStatic(HiGirl.class, "startedActivityCount", 0);
		setStatic(BaseInfoReporter.class, "lastReportTime", -1L);
		seller = store.accountByMobile(Store.SELLER_MOBILE);
	}

	/**
	 * 生活圈 › + › text and two photos from the picker (no place picked) › 发布: the post
	 * heads the list.
	 */
	@Test
	public void postALifeUpdateWithPhotos() throws Exception {
		// Opening the list through the shop page also asserts the shop_id extra that the page
		// passes on.
		ActivityLifeList list = openLifeList();
		ListView rows = list.findViewById(R.id.listView);
		// The list fills asynchronously, so the test waits for the one existing post first;
		// otherwise a late first load could be mistaken for the new post.
		waitUntil(() -> dataCount(rows) == 1);
		list.findViewById(R.id.right_image).performClick();
		// next() consumes the intent that the + click queued, so it must come directly after that
		// click.
		PostLifeActivity post = next(list, PostLifeActivity.class);
		assertEquals(post.getString(R.string.im_post_life), ((TextView) post.findViewById(R.id.tv_head_title)).getText().toString());

		String text = "新到的面膜，周末直播开箱～";
		((EditText) post.findViewById(R.id.et_life_content)).setText(text);
		// With two picked files the grid shows three tiles, the two photos plus the add tile, so
		// the count asserted next is 3.
		pickPhotos(post, photo("a.png", 0xFF0000), photo("b.png", 0x00FF00));
		MultiImageUploadView grid = post.findViewById(R.id.pic_choose);
		assertEquals(3, grid.getAdapter().getCount());
		// tv_head_right is the header's 发布 action; the test waits until the screen finishes
		// itself, then reads the toast.
		post.findViewById(R.id.tv_head_right).performClick();
		waitUntil(post::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		// The server lists the newest post first, so index 0 is the post just made, and a size of
		// 2 counts it together with the existing one.
		JsonArray lives = serverGet("life/shop_life_list", "shop_id=" + seller.shopId).getAsJsonObject("data")
				.getAsJsonArray("list");
		assertEquals(2, lives.size());
		JsonObject newest = lives.get(0).getAsJsonObject();
		assertEquals(text, newest.get("text").getAsString());
		assertEquals(2, newest.getAsJsonArray("images").size());
		// No place was picked, so the stored position is an empty string.
		assertEquals("", newest.get("position").getAsString());

		// The list updates after the post screen finishes; the row's 2张 badge follows the image
		// count, and the title's (2) follows the total.
		waitUntil(() -> dataCount(rows) == 2);
		assertEquals(text, ((TextView) rowAt(rows, 0).findViewById(R.id.hi_content)).getText().toString());
		assertEquals("2张", ((TextView) rowAt(rows, 0).findViewById(R.id.image_count)).getText().toString());
		assertEquals("买手生活圈  (2)", ((TextView) list.findViewById(R.id.tv_head_title)).getText().toString());
	}

	/**
	 * Posting to the group: the group chat's menu 发生活圈 › a post with a photo: the life card of the
	 * new post goes to the group and shows in the chat.
	 */
	@Test
	public void postFromTheGroupChatGoesToTheGroup() throws Exception {
		// The group chat needs the IM connection; the finally block stops it even when an
		// assertion fails.
		AppTestSupport.startIm();
		try {
			Store.Group group = store.groupOfShop(seller.shopId);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupChat.class);
			// The chat is opened by the group's higoId, while the life card is matched later by
			// the group's imId.
			intent.putExtra("group_id", group.higoId);
			ActivityGroupChat chat = Robolectric.buildActivity(ActivityGroupChat.class, intent).setup().get();
			TextView title = chat.findViewById(R.id.tv_head_title);
			// The title only reads the group name once the chat has loaded, and only then is the
			// menu grid filled.
			waitUntil(() -> group.name.contentEquals(title.getText()));
			GridView menu = chat.findViewById(R.id.gvRich);
			// Each menu tile is built straight from the adapter and clicked; if no tile reads
			// 发生活圈, nothing is started and next() gets a null intent and fails.
			for (int i = 0; i < menu.getAdapter().getCount(); i++) {
				View item = menu.getAdapter().getView(i, null, menu);
				if ("发生活圈".contentEquals(((TextView) item.findViewById(R.id.name)).getText()))
					item.performClick();
			}
			PostLifeActivity post = next(chat, PostLifeActivity.class);
			((EditText) post.findViewById(R.id.et_life_content)).setText("群里的朋友看过来～");
			pickPhotos(post, photo("c.png", 0xFFCC00));
			post.findViewById(R.id.tv_head_right).performClick();
			waitUntil(post::isFinishing);

			// The newest post's id, read back from the server, is the key for finding the card
			// that the group receives.
			String lifeId = serverGet("life/shop_life_list", "shop_id=" + seller.shopId).getAsJsonObject("data")
					.getAsJsonArray("list").get(0).getAsJsonObject().get("life_id").getAsString();
			// The card reaches the store's messages asynchronously, so the test waits before
			// checking that its sender is the seller's mlsId.
			waitUntil(() -> lifeCard(group, lifeId) != null);
			assertEquals(seller.mlsId, lifeCard(group, lifeId).chatfrom);
		} finally {
			AppTestSupport.stopIm();
		}
	}

	/**
	 * The posting rules before anything is sent (no text, no photo, too long, with the app's messages),
	 * and the server's refusal (blank text) shown on the screen, which stays; nothing is posted.
	 */
	@Test
	public void postRulesAndTheServersRefusal() throws Exception {
		ActivityLifeList list = openLifeList();
		list.findViewById(R.id.right_image).performClick();
		PostLifeActivity post = next(list, PostLifeActivity.class);
		EditText content = post.findViewById(R.id.et_life_content);
		// The limit the screen took at its start, as its hint tells it.
		int maxLength = Integer.parseInt(content.getHint().toString().replaceAll("\\D", ""));
		View submit = post.findViewById(R.id.tv_head_right);

		// With no photo picked, an empty text gives the text toast and an over-long text gives the
		// length toast, so both checks run before the photo check.
		submit.performClick();
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		content.setText("只有文字");
		submit.performClick();
		assertEquals("请至少上传1张图片", ShadowToast.getTextOfLatestToast());
		StringBuilder longText = new StringBuilder();
		// The loop stops at maxLength + 1 characters, one over the limit; for a limit of 500 it
		// builds 501, and the over-count label shows -1.
		while (longText.length() <= maxLength)
			longText.append('字');
		content.setText(longText);
		assertEquals("-1", ((TextView) post.findViewById(R.id.tv_life_content_over_count)).getText().toString());
		submit.performClick();
		assertEquals("请减少内容字数", ShadowToast.getTextOfLatestToast());

		// Three spaces pass the screen's own empty check but the server refuses them with
		// 生活内容不能为空; the screen stays open and the total stays at the original 1.
		content.setText("   ");
		pickPhotos(post, photo("a.png", 0x0000FF));
		submit.performClick();
		waitUntil(() -> "生活内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!post.isFinishing());
		assertEquals(1, serverGet("life/shop_life_list", "shop_id=" + seller.shopId).getAsJsonObject("data")
				.get("total").getAsInt());
	}

	/**
	 * A post's comment button › detail: comment; the other's comment reported; the detail
	 * again: own comment deleted; shared to the shop's group; the post deleted, and the list drops it.
	 */
	@Test
	public void readCommentReportShareAndDelete() throws Exception {
		ActivityLifeList list = openLifeList();
		ListView rows = list.findViewById(R.id.listView);
		waitUntil(() -> dataCount(rows) == 1);
		String lifeId = serverGet("life/shop_life_list", "shop_id=" + seller.shopId).getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject().get("life_id").getAsString();
		// The row's comment icon opens the detail with is_comment set; the intent is only peeked,
		// so next() can still consume it.
		rowAt(rows, 0).findViewById(R.id.comment_img).performClick();
		Intent intent = shadowOf(list).peekNextStartedActivity();
		assertEquals(lifeId, intent.getStringExtra("life_id"));
		assertTrue(intent.getBooleanExtra("is_comment", false));
		ActivityLifeDetail detail = next(list, ActivityLifeDetail.class);
		ListView comments = detail.findViewById(R.id.life_detail_listView);
		waitUntil(() -> dataCount(comments) == 1);
		// headerOf gives the position of the post header, which holds the count label; a ListView
		// header view is the very view that was added, so this TextView later shows the updated
		// count.
		TextView count = (TextView) comments.getAdapter().getView(headerOf(comments), null, comments)
				.findViewById(R.id.life_count);
		assertEquals("所有1条评论", count.getText().toString());

		((EditText) detail.findViewById(R.id.comment_edittext)).setText("可以代购，私信我～");
		detail.findViewById(R.id.send_btn).performClick();
		// The new comment is in the list right after the click, before the server confirms it; the
		// wait that follows matches the server's total.
		assertEquals(2, dataCount(comments));
		waitUntil(() -> commentTotal(lifeId) == 2);
		assertEquals("所有2条评论", count.getText().toString());

		// The other person's comment is reported through a long press, and the seller's own
		// comment is deleted later through a plain tap.
		LifeComment fans = comment(comments, false);
		longClick(comments, fans);
		clickInDialog(R.id.action_btn, "举报");
		Dialog reasons = ShadowDialog.getLatestDialog();
		// The reason row at index 2 must read 人身攻击, and the report the server records for it
		// carries type "3".
		assertEquals("人身攻击", ((TextView) ((android.view.ViewGroup) reasons.findViewById(R.id.content_layout))
				.getChildAt(2).findViewById(R.id.text_name)).getText().toString());
		((android.view.ViewGroup) reasons.findViewById(R.id.content_layout)).getChildAt(2).performClick();
		reasons.findViewById(R.id.btn_confirm).performClick();
		// Reports reach the store asynchronously; reported() finds the one for this comment id.
		waitUntil(() -> reported(fans.commentId) != null);
		assertEquals("3", reported(fans.commentId).get("type"));

		// A fresh detail, opened this time from the row's text, has to load both comments from the
		// server rather than from the first screen's local list.
		detail.finish();
		rowAt(rows, 0).findViewById(R.id.hi_content).performClick();
		ActivityLifeDetail again = next(list, ActivityLifeDetail.class);
		ListView comments2 = again.findViewById(R.id.life_detail_listView);
		waitUntil(() -> dataCount(comments2) == 2);
		LifeComment mine = comment(comments2, true);
		// A plain tap on the seller's own comment offers 删除我的评论; the row goes away once the
		// server's total drops to 1.
		comments2.performItemClick(null, positionOf(comments2, mine), 0);
		clickInDialog(R.id.action_btn, "删除我的评论");
		waitUntil(() -> commentTotal(lifeId) == 1);
		assertEquals(1, dataCount(comments2));

		Store.Group group = store.groupOfShop(seller.shopId);
		// Sharing to the group sends the life card to the shop's group, where lifeCard finds it by
		// the post id.
		again.findViewById(R.id.share_img).performClick();
		again.findViewById(R.id.group).performClick();
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(lifeCard(group, lifeId));

		// Deleting asks for confirmation in a dialog with bnConfirm; afterwards the detail
		// finishes, the server lists no posts and the list shows no data rows.
		again.findViewById(R.id.delete_img).performClick();
		clickInDialog(R.id.bnConfirm, null);
		waitUntil(again::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, serverGet("life/shop_life_list", "shop_id=" + seller.shopId).getAsJsonObject("data")
				.get("total").getAsInt());
		assertEquals(0, dataCount(rows));
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** Main screen › shop header › shop page › 生活圈, once the shop page has loaded. */
	private ActivityLifeList openLifeList() {
		// Each wait on the group name makes sure a screen has its data before the click that
		// leaves it.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		Store.Group group = store.groupOfShop(seller.shopId);
		TextView name = main.findViewById(R.id.home_name);
		waitUntil(() -> group.name.contentEquals(name.getText()));
		main.findViewById(R.id.title_layout).performClick();
		ShopInfoActivityDefault page = next(main, ShopInfoActivityDefault.class);
		TextView shopName = page.findViewById(R.id.groupName);
		waitUntil(() -> group.name.contentEquals(shopName.getText()));
		page.findViewById(R.id.lifeLayout).performClick();
		// The intent is peeked so that next() still finds it to build the list.
		Intent intent = shadowOf(page).peekNextStartedActivity();
		assertEquals(seller.shopId, intent.getStringExtra("shop_id"));
		return next(page, ActivityLifeList.class);
	}

	/**
	 * The grid's add tile opens the app's photo picker (at most 6); the picker hands back the
	 * chosen files as it does ("paths").
	 */
	private static void pickPhotos(PostLifeActivity post, File... files) {
		MultiImageUploadView grid = post.findViewById(R.id.pic_choose);
		// The add tile is always the grid's last position, behind any photos already chosen.
		int addTile = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(addTile, null, grid), addTile, 0);
		// getNextStartedActivity removes the picker intent; no picker activity is built, and its
		// answer is delivered directly below.
		Intent picker = shadowOf(post).getNextStartedActivity();
		assertEquals(PhotoChooseImplActivity.class.getName(), picker.getComponent().getClassName());
		assertEquals(6, picker.getIntExtra("max", 0));
		String[] paths = new String[files.length];
		for (int i = 0; i < files.length; i++)
			paths[i] = files[i].getAbsolutePath();
		// The result goes back with the same intent that was started, RESULT_OK, and the absolute
		// file paths under "paths".
		shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("paths", paths));
	}

	/** A small PNG photo in the app's files. */
	private static File photo(String name, int rgb) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (OutputStream out = new FileOutputStream(f)) {
			// The channels are split out of rgb by shifts, so for example 0x123456 gives 0x12,
			// 0x34 and 0x56; Store.png's bytes become the file's content.
			out.write(Store.png(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF));
		}
		return f;
	}

	/**
	 * Pulls the intent the last click started, checks its target class, and builds that activity
	 * through setup with the intent; if nothing was started, the intent is null and the call
	 * fails.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The dialog on top: the button's label, then a click on it. */
	private static void clickInDialog(int id, String label) {
		// Works on the most recently shown dialog; a null label skips the label check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView button = dialog.findViewById(id);
		if (label != null)
			assertEquals(label, button.getText().toString());
		button.performClick();
	}

	private static int dataCount(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Counts data rows only, the adapter count minus headers and footers: 4 items with 1
		// header and 1 footer give 2, and a list with no adapter yet counts 0.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View rowAt(ListView list, int index) {
		// index counts data rows, so the header count is added; the view is built anew from the
		// adapter rather than taken from the screen.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	/** The detail's post, the comment list's last header. */
	private static int headerOf(ListView list) {
		return list.getHeaderViewsCount() - 1;
	}

	/** The shown comment by the seller (mine) or by someone else. */
	private LifeComment comment(ListView list, boolean mine) {
		// The first match wins: mine=true matches the seller's id, and false matches any other
		// author.
		for (int i = 0; i < dataCount(list); i++) {
			LifeComment c = (LifeComment) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
			if (seller.id.equals(c.accountId) == mine)
				return c;
		}
		throw new AssertionError("no such comment");
	}

	private static int positionOf(ListView list, LifeComment c) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == c)
				return i;
		throw new AssertionError("comment not shown");
	}

	/** A long press on the comment's row, as the list hands it to its listener. */
	private static void longClick(ListView list, LifeComment c) {
		int position = positionOf(list, c);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		// Calls the listener directly with a freshly built row view and the item's position,
		// passing 0 as the id.
		listener.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, 0);
	}

	private int commentTotal(String lifeId) {
		try {
			// The IOException is rethrown as an AssertionError, so the method can be called inside
			// a waitUntil condition.
			return serverGet("life/detail_comment_list", "relation_id=" + lifeId).getAsJsonObject("data").get("total")
					.getAsInt();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The group's life card (higo_life) of the post, once the stand-in has it. */
	private Store.Message lifeCard(Store.Group group, String lifeId) {
		// The scan holds store's lock; a card matches on type higo_life, the group's imId, and the
		// lifeId in its ext.
		synchronized (store) {
			for (Store.Message m : store.messages)
				if ("higo_life".equals(m.type) && group.imId.equals(m.groupId) && lifeId.equals(m.ext.get("lifeId")))
					return m;
		}
		return null;
	}

	private Map<String, String> reported(long commentId) {
		// Each report is a map of request fields; it matches on the path life/report_comment and
		// on the comment id as text.
		for (Object o : store.reports.toArray()) {
			@SuppressWarnings("unchecked")
			Map<String, String> r = (Map<String, String>) o;
			if ("life/report_comment".equals(r.get("path")) && String.valueOf(commentId).equals(r.get("comment_id")))
				return r;
		}
		return null;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
		// Reflection reaches the private static field, and null is the target because the field is
		// static.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
