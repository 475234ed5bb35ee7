/*
 * Chat screens and the screens they lead to are opened in turn; each is drawn with writeScreen and
 * checked for its controls with assertShown. The fixtures come from ImTestSupport: the seller, the
 * buyer and the server's store. open records every ActivityController in a static list, and the
 * @After method pauses, stops and destroys each one, then empties the list. A tap that starts a
 * screen is followed by openStarted, which builds the activity named by the started intent. Some
 * tests also change server data, such as goods, posted messages and muted groups, while a screen
 * is open, and then wait for the screen to show the change.
 */
package com.valnorix.higirl.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.activity.AutoReplyManagerActivity;
import com.valnorix.higirl.im.activity.NotifySettingActivity;
import com.valnorix.higirl.im.activity.QuickReplyManageActivity;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.testing.ImTestSupport;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.private_chat.ActivityShopGoodList;
import com.valnorix.higirl.ui.my_message.group_chat.gift.ActivityPublishGift;
import com.valnorix.higirl.ui.my_message.group_chat.setting.ActivityGroupSetting;
import com.valnorix.higirl.ui.my_message.group_chat.setting.ActivityModifyGroupLocation;
import com.valnorix.higirl.ui.my_message.group_chat.setting.ActivityShowGroupInfo;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.widget.refreshable.PullToRefreshListView;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** The chat screens and the screens reached from them show their controls at 360x640dp. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatScreensTest extends ImTestSupport {

	/**
	 * The list is static because the static helpers add to it. Controllers are torn down in the
	 * order they were opened and the list is cleared after every test.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		opened.clear();
	}

	/** A private chat: title, messages, the input bar and both panels; its menu's goods, orders and coupons. */
	@Test
	public void privateChatAndItsMenu() throws Exception {
		// The test waits until the quick reply manager holds as many replies as the seller
		// fixture, so the quick reply panel has rows when it opens.
		AppTestSupport.waitUntil(() -> QuickReplyManager.getInstance().getQuickReplies().size() == seller.quickReplies.size());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChatFromList.class);
		intent.putExtra("friend_id", buyer.mlsId);
		intent.putExtra("enter_style", "enter_with_mls_user_id");
		Activity chat = open(ActivityChatFromList.class, intent).get();
		ListView list = chat.findViewById(R.id.refreshListView);
		// Polls until a message row shows the seeded reply and the header shows the buyer's
		// nickname, both of which arrive from server replies.
		AppTestSupport.waitUntil(() -> texts(list, R.id.chat_text).contains("有的，今天下单明天发货。")
				&& buyer.nickName.equals(AppTestSupport.text(chat, R.id.tv_head_title)));
		writeScreen(chat, "chat-private");
		assertShown(chat, R.id.tv_head_left, R.id.tv_head_title, R.id.chat_text, R.id.iv_quick_reply, R.id.input_content,
				R.id.moreRich);
		assertTrue(list.getChildCount() > 1);
		chat.findViewById(R.id.moreRich).performClick();
		writeScreen(chat, "chat-private-menu");
		assertShown(chat, R.id.gvRich, R.id.input_content);
		chat.findViewById(R.id.iv_quick_reply).performClick();
		writeScreen(chat, "chat-private-quick-replies");
		assertShown(chat, R.id.quick_reply_setting, R.id.tv_quick_reply_content);

		// The menu's 单品列表 needs the buyer's group type, which a buyer without a shop lacks: opened as it would.
		ActivityShopGoodList.start(chat, "1", 104);
		// openStarted takes the next intent the chat started and builds that activity.
		Activity goods = openStarted(chat);
		AppTestSupport.waitUntil(() -> shownRow(goods, R.id.sku_name));
		writeScreen(goods, "chat-goods-picker");
		assertShown(goods, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.searchView, R.id.sku_name,
				R.id.selectImage);
		Activity orders = openFromMenu(chat, "TA的订单");
		AppTestSupport.waitUntil(() -> shownRow(orders, R.id.tv_order_number));
		writeScreen(orders, "chat-buyer-orders");
		assertShown(orders, R.id.tv_head_left, R.id.tv_head_title, R.id.order_list, R.id.tv_order_number);
		Activity coupons = openFromMenu(chat, "发优惠券");
		writeScreen(coupons, "chat-coupon-picker");
		assertShown(coupons, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right);
	}

	/** The group chat: title, group line, notice, messages, input bar and menu; its goods picker and notices. */
	@Test
	public void groupChatAndItsMenu() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupChat.class);
		// The group chat is opened with the group's higoId, while messages are published below to
		// the same group's imId.
		intent.putExtra("group_id", store.groupOfShop(seller.shopId).higoId);
		Activity chat = open(ActivityGroupChat.class, intent).get();
		ListView list = chat.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> texts(list, R.id.chat_text).contains("群里有人试过红腰子精华吗？"));
		writeScreen(chat, "chat-group");
		assertShown(chat, R.id.tv_head_left, R.id.tv_head_title, R.id.right_image, R.id.location, R.id.chat_text,
				R.id.iv_quick_reply, R.id.input_content, R.id.moreRich);
		// A member's goods card: its row shows the goods.
		Store.Goods card = store.goods.values().iterator().next();
		// The buyer publishes a goods card through the server. The chat must then show a row whose
		// goods name matches the card.
		AppTestSupport.postAs(Store.BUYER_MOBILE, Store.BUYER_PASSWORD, "im/publish", "group_id",
				store.groupOfShop(seller.shopId).imId, "type", "higo_goods", "goodsId", card.id, "messageId", "buyer-3",
				"channel_id", "2", "source", "mobbiz");
		AppTestSupport.waitUntil(() -> texts(list, R.id.goodName).contains(card.name));
		writeScreen(chat, "chat-group-card");
		chat.findViewById(R.id.moreRich).performClick();
		writeScreen(chat, "chat-group-menu");
		assertShown(chat, R.id.gvRich, R.id.input_content);

		Activity goods = openFromMenu(chat, "单品列表");
		AppTestSupport.waitUntil(() -> shownRow(goods, R.id.sku_name));
		writeScreen(goods, "chat-group-goods-picker");
		assertShown(goods, R.id.tv_head_title, R.id.tv_head_right, R.id.searchView, R.id.sku_name);
		// With more than a page of goods on sale, a search shows its matches alone, and a pull-up
		// under it adds none of the others.
		Store.Goods sample = store.goods.values().iterator().next();
		// Eight more goods are added to the seller's shop with the sample's image and time, so
		// there is more than a page of goods. None of them matches the search text.
		for (int i = 0; i < 8; i++) {
			Store.Goods more = new Store.Goods();
			more.id = "more-" + i;
			more.shopId = seller.shopId;
			more.name = "面膜 " + i;
			more.brandName = "KOSE";
			more.priceCny = "10.00";
			more.mainImageId = sample.mainImageId;
			more.ctime = sample.ctime;
			store.goods.put(more.id, more);
		}
		PullToRefreshListView pull = goods.findViewById(R.id.refreshListView);
		ListView rows = (ListView) pull.getRefreshableView();
		AppTestSupport.setText(goods, R.id.searchView, "雪肌精");
		// The list must hold exactly the one matching row, not the first page of all goods.
		AppTestSupport.waitUntil(() -> texts(rows, R.id.sku_name).equals(List.of("雪肌精化妆水 200ml")));
		pullUp(pull);
		// The pull-up must finish refreshing before the rows are compared again.
		AppTestSupport.waitUntil(() -> !pull.isRefreshing());
		assertEquals(List.of("雪肌精化妆水 200ml"), texts(rows, R.id.sku_name));
		Activity notices = openFromMenu(chat, "发布公告");
		AppTestSupport.waitUntil(() -> shownRow(notices, R.id.tvnotice));
		writeScreen(notices, "chat-group-notices");
		assertShown(notices, R.id.tv_head_left, R.id.tv_head_title, R.id.et_notice_content, R.id.et_begintime,
				R.id.et_endtime, R.id.tvaddnotice, R.id.tvnotice);
		// Confirming the begin-time picker without moving its wheels keeps the first time it
		// offers.
		notices.findViewById(R.id.et_begintime).performClick();
		writeScreen(notices, "chat-group-notice-time");
		assertShown(notices, R.id.wheelview_year, R.id.wheelview_mins, R.id.yes);
		// A notice from the start the picker offers (1 January) to the last day its wheels reach.
		AppTestSupport.setText(notices, R.id.et_notice_content, "周末店休，周一发货");
		notices.findViewById(R.id.yes).performClick();
		notices.findViewById(R.id.et_endtime).performClick();
		WheelView year = notices.findViewById(R.id.wheelview_year);
		// The last year item is chosen, then items 11 and 30, which are the twelfth and
		// thirty-first entries of the month and day wheels.
		year.setCurrentItem(year.getAdapter().getItemsCount() - 1);
		((WheelView) notices.findViewById(R.id.wheelview_month)).setCurrentItem(11);
		((WheelView) notices.findViewById(R.id.wheelview_days)).setCurrentItem(30);
		notices.findViewById(R.id.yes).performClick();
		notices.findViewById(R.id.tvaddnotice).performClick();
		AppTestSupport.waitUntil(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// The next one, its times not picked again, is refused before anything is sent.
		AppTestSupport.setText(notices, R.id.et_notice_content, "下周满减活动");
		notices.findViewById(R.id.tvaddnotice).performClick();
		// The toast is checked with no wait: the missing start time is caught before any request
		// is sent.
		assertEquals("请选择公告开始时间", ShadowToast.getTextOfLatestToast());
	}

	/** Quick replies, auto-replies with the time picker, and the notification settings. */
	@Test
	public void replyAndNotificationSettings() throws Exception {
		AppTestSupport.waitUntil(() -> QuickReplyManager.getInstance().getQuickReplies().size() == seller.quickReplies.size());
		Activity quick = show(QuickReplyManageActivity.class);
		writeScreen(quick, "chat-quick-replies");
		assertShown(quick, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_add_quick_reply, R.id.tv_quick_reply_content);
		quick.findViewById(R.id.tv_add_quick_reply).performClick();
		Activity quickEdit = openStarted(quick);
		writeScreen(quickEdit, "chat-quick-reply-edit");
		assertShown(quickEdit, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.et_quick_reply);

		Activity auto = show(AutoReplyManagerActivity.class);
		AppTestSupport.waitUntil(() -> shownRow(auto, R.id.tv_content));
		writeScreen(auto, "chat-auto-replies");
		assertShown(auto, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_content, R.id.tv_time_range, R.id.tv_type,
				R.id.tv_add_auto_reply);
		auto.findViewById(R.id.tv_add_auto_reply).performClick();
		Activity autoEdit = openStarted(auto);
		writeScreen(autoEdit, "chat-auto-reply-edit");
		assertShown(autoEdit, R.id.tv_head_title, R.id.et_content, R.id.tv_time, R.id.tv_tip, R.id.ws_activate, R.id.tv_over);
		autoEdit.findViewById(R.id.tv_time).performClick();
		// The time picker is a dialog, so it is taken as the latest dialog shown.
		Dialog picker = ShadowDialog.getLatestDialog();
		writeDialog(autoEdit, picker, "chat-auto-reply-time", R.id.time_start_hour, R.id.time_end_minute, R.id.btn_cancel, R.id.btn_confirm);

		Activity notify = show(NotifySettingActivity.class);
		writeScreen(notify, "chat-notify-settings");
		assertShown(notify, R.id.tv_head_left, R.id.tv_head_title, R.id.switch_notice, R.id.switch_sound, R.id.switch_vibrate,
				R.id.switch_night_model);
	}

	/** The group's settings, info, location and gift screens, which no menu entry opens: opened directly. */
	@Test
	public void groupSettingScreens() throws Exception {
		String groupId = store.groupOfShop(seller.shopId).higoId;
		// The group detail is fetched once as a JSON string and passed as model_string to both the
		// info screen and the location screen.
		String detail = AppTestSupport.serverGet("shop/Get_group_detail", "group_id=" + groupId).toString();
		// The group is marked muted in the seller fixture before the setting screen loads, so the
		// screen starts in the muted state.
		seller.mutedGroups.put(store.groupOfShop(seller.shopId).imId, "1");
		Intent setting = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupSetting.class).putExtra("group_id", groupId);
		Activity screen = open(ActivityGroupSetting.class, setting).get();
		writeScreen(screen, "chat-group-setting");
		assertShown(screen, R.id.tv_head_left, R.id.tv_head_title, R.id.circleName, R.id.location, R.id.introduction,
				R.id.check_box);
		// The switch's label is the first child of the row that holds check_box.
		TextView mute = (TextView) ((ViewGroup) screen.findViewById(R.id.check_box).getParent()).getChildAt(0);
		assertTrue(mute.isShown());
		assertEquals("消息免打扰", mute.getText().toString());
		// The group is muted; tapped twice before a reply, both taps unmute it, and so does the screen.
		ImageView box = screen.findViewById(R.id.check_box);
		// The off icon shows the group as muted once the screen's reply has arrived.
		AppTestSupport.waitUntil(() -> shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.icon_group_chat_off);
		// The toast count is taken first so the test can wait for exactly one toast per tap.
		int toasts = ShadowToast.shownToastCount();
		box.performClick();
		box.performClick();
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		// Both taps unmute the group, so the fixture must no longer hold it as muted and the icon
		// must be back to on.
		assertFalse(seller.mutedGroups.containsKey(store.groupOfShop(seller.shopId).imId));
		assertEquals(R.drawable.icon_group_chat_on, shadowOf(box.getDrawable()).getCreatedFromResId());
		Intent info = new Intent(RuntimeEnvironment.getApplication(), ActivityShowGroupInfo.class).putExtra("model_string", detail);
		screen = open(ActivityShowGroupInfo.class, info).get();
		writeScreen(screen, "chat-group-info");
		assertShown(screen, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.main_image, R.id.group_name);
		screen.findViewById(R.id.tv_head_right).performClick();
		Activity edit = openStarted(screen);
		writeScreen(edit, "chat-group-info-edit");
		assertShown(edit, R.id.tv_head_left, R.id.tv_head_title, R.id.image_add, R.id.layout_desc, R.id.layout_tags, R.id.save_btn);
		Intent where = new Intent(RuntimeEnvironment.getApplication(), ActivityModifyGroupLocation.class).putExtra("model_string", detail);
		screen = open(ActivityModifyGroupLocation.class, where).get();
		writeScreen(screen, "chat-group-location");
		assertShown(screen, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.etCountry, R.id.etCity, R.id.etStore);
		screen = show(ActivityPublishGift.class);
		writeScreen(screen, "chat-group-gift");
		assertShown(screen, R.id.tv_head_left, R.id.tv_head_title, R.id.pic_choose, R.id.desc, R.id.theme, R.id.num,
				R.id.wheelview, R.id.wheel_day, R.id.publish_btn);
	}

	/** Drags from low in the view up by half its height and lets go: a pull from its end. */
	private static void pullUp(View view) {
		// The drag starts at the horizontal centre, 80% of the way down. Ten moves of 5% of the
		// height each end at 30%; for a 1000 px view that is from y 800 to y 300.
		float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
		// Every event carries the same down time, so the view treats them as one gesture.
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
					y - view.getHeight() * 0.05f * step, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x,
				y - view.getHeight() * 0.5f, 0));
	}

	private static <T extends Activity> T show(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume, and adding the controller to
		// the list lets the @After method tear it down.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c;
	}

	/** Taps the chat menu's entry with this label and opens the screen it starts. */
	private static Activity openFromMenu(Activity chat, String label) throws Exception {
		// Each menu entry's view is built with the adapter's getView and a null convertView, and
		// the entry whose name text matches the label is clicked. If no label matches, no intent
		// is started and openStarted fails.
		GridView menu = chat.findViewById(R.id.gvRich);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			if (label.equals(((TextView) item.findViewById(R.id.name)).getText().toString()))
				item.performClick();
		}
		return openStarted(chat);
	}

	@SuppressWarnings("unchecked")
	private static Activity openStarted(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The activity class is loaded from the intent's component name, so any screen that was
		// started can be built.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return open(type, next).get();
	}

	/** Whether a row's text view of this id is laid out on the screen. */
	private static boolean shownRow(Activity screen, int id) {
		// The decor is measured and laid out at the display size, so rows that adapters added
		// after server replies have positions before isShown is checked.
		View decor = screen.getWindow().getDecorView();
		DisplayMetrics dm = screen.getResources().getDisplayMetrics();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		View v = screen.findViewById(id);
		// The check is true only for a shown TextView with at least one character.
		return v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0;
	}
}
