/*
 * Drives the seller's private chat screens under Robolectric against the server's Store (`store`).
 * Each test builds an activity from an Intent, waits with `AppTestSupport.waitUntil` for the data
 * to show, taps views, and then checks two things: the rows the list draws and the message the
 * server recorded. The main looper is paused, so nothing loaded after setup appears until the
 * waits let it. The superclass supplies the buyer and seller accounts, `lastMessage`, `dataCount`
 * and the two-argument `texts`. `openChatWithBuyer`, `tapMenu` and `title` are shared by the
 * tests.
 */
package com.valnorix.higirl.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.quickreply.LocalMessageStore;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.ImTestSupport;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_message.private_chat.ActivityShopGoodList;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromHigoSpirit;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.widget.refreshable.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import server.Store;

/** Private chat with a buyer, chat with platform staff. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PrivateChatTest extends ImTestSupport {

	/**
	 * The chat opened from the message center shows the buyer's name and the history; a text
	 * typed and sent reaches the stand-in addressed to the buyer and stays in the list; the buyer's
	 * answer, published by the buyer's own client, arrives over the push socket and shows. A text
	 * over 500 characters is refused with the app's message.
	 */
	@Test
	public void chatWithABuyerBothWays() throws Exception {
		// Opens the chat keyed by the buyer's `mlsId`, with the extras the message center uses;
		// `openChatWithBuyer` repeats the same two extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChatFromList.class);
		intent.putExtra("friend_id", buyer.mlsId);
		intent.putExtra("enter_style", "enter_with_mls_user_id");
		ActivityChatFromList screen = Robolectric.buildActivity(ActivityChatFromList.class, intent).setup().get();
		ListView chat = screen.findViewById(R.id.refreshListView);
		// Waits for both the last history message and the buyer's nickname in the header, so the
		// history checks that follow see the whole loaded list.
		AppTestSupport.waitUntil(() -> texts(chat).contains("那我再买一瓶眼药水，可以一起发吗？")
				&& buyer.nickName.equals(title(screen)));
		assertTrue(texts(chat).contains("你好，雪肌精化妆水还有货吗？"));
		assertTrue(texts(chat).contains("有的，今天下单明天发货。"));

		EditText input = screen.findViewById(R.id.input_content);
		input.setText("可以一起发，明天从东京寄出");
		// Typing alone already keeps the text as a draft in `LocalMessageStore` under the buyer's
		// `mlsId`, before any send.
		assertEquals("可以一起发，明天从东京寄出", LocalMessageStore.getInstance().getMessageText(buyer.mlsId)); // draft
		View send = screen.findViewById(R.id.sendButton);
		// The visibility is checked separately because `performClick` calls the listener even on a
		// hidden view.
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		// The input is cleared and the text drawn at once, before the server has it; the next wait
		// is for the server's copy.
		assertEquals("", input.getText().toString());
		assertEquals("可以一起发，明天从东京寄出", last(texts(chat)));
		AppTestSupport.waitUntil(() -> lastMessage() != null && "可以一起发，明天从东京寄出".equals(lastMessage().msg));
		Store.Message sent = lastMessage();
		// The server copy goes from the seller to the buyer with group id "0", as a private
		// message.
		assertEquals(seller.mlsId, sent.chatfrom);
		assertEquals(buyer.mlsId, sent.chatto);
		assertEquals("0", sent.groupId);
		input.setText("发货后告诉你单号");
		send.performClick();
		// No null check is needed here, since the first send is already stored.
		AppTestSupport.waitUntil(() -> "发货后告诉你单号".equals(lastMessage().msg));

		// The buyer answers from the buyer's own client: the push brings it into the open chat.
		AppTestSupport.postAs(Store.BUYER_MOBILE, Store.BUYER_PASSWORD, "im/publish", "to", seller.mlsId, "type", "text",
				"text", "好的，谢谢！", "messageId", "buyer-2", "channel_id", "2", "source", "mobbiz");
		// Waits on the last drawn row, because the answer reaches the open chat only through the
		// push.
		AppTestSupport.waitUntil(() -> "好的，谢谢！".equals(last(texts(chat))));
		List<String> shown = texts(chat);
		// The answer lands after the second sent text, so that text is second to last.
		assertEquals("发货后告诉你单号", shown.get(shown.size() - 2));
		// Each sent text is listed once: the send's sync push goes only to the account's other devices.
		assertEquals(1, Collections.frequency(shown, "可以一起发，明天从东京寄出"));
		assertEquals(1, Collections.frequency(shown, "发货后告诉你单号"));
		// The open chat reads it at once.
		AppTestSupport.waitUntil(() -> lastMessage().readBy.contains(seller.mlsId));

		// Too long: refused before anything is sent.
		StringBuilder tooLong = new StringBuilder();
		// Appends while the length is at most 500, which stops at 501 characters, one over the
		// limit.
		while (tooLong.length() <= 500)
			tooLong.append("字");
		// The count taken before the send shows the refused text never reached the server.
		int stored = store.messages.size();
		input.setText(tooLong);
		send.performClick();
		assertEquals("最多输入500个字", ShadowToast.getTextOfLatestToast());
		assertEquals(stored, store.messages.size());
		assertEquals("好的，谢谢！", last(texts(chat)));
	}

	/**
	 * In the shop settings, 商务运营 opens the chat with the shop's business operator and 客服中心
	 * the one with its customer service, platform staff both; the operator's name is shown and a
	 * text is sent to the operator.
	 */
	@Test
	public void chatWithPlatformStaff() throws Exception {
		// Builds the shop settings screen, whose two staff entries start the chats tested here.
		ActivityNewShopSetting settings = Robolectric.buildActivity(ActivityNewShopSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityNewShopSetting.class)).setup().get();
		// The settings screen asks for the shop (home/IndexShopBase) and keeps the answer.
		AppTestSupport.waitUntil(() -> GroupInfoCache.loadGroupInfo() != null);
		settings.findViewById(R.id.business_operation).performClick();
		// `getNextStartedActivity` consumes the intent, so the call after the second click returns
		// the customer service intent and not the operator's again.
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityChatFromHigoSpirit.class.getName(), open.getComponent().getClassName());
		// The shop's operator, as home/IndexShopBase names it (admin_account_id): staff, not the seller.
		Store.Account staff = store.accounts.get(open.getStringExtra("friend_id"));
		assertNotNull(staff);
		assertNotEquals(seller.id, staff.id);
		// Its customer service (service_id).
		settings.findViewById(R.id.seller_service).performClick();
		Intent service = shadowOf(settings).getNextStartedActivity();
		assertEquals(ActivityChatFromHigoSpirit.class.getName(), service.getComponent().getClassName());
		// The customer service chat is addressed to the shop's `serviceAccountId`, which also
		// differs from the seller.
		assertEquals(store.shopOf(seller).serviceAccountId, service.getStringExtra("friend_id"));
		assertNotEquals(seller.id, service.getStringExtra("friend_id"));

		// Built from `open`, the operator's intent, so the text below must reach the operator's
		// `mlsId`.
		ActivityChatFromHigoSpirit screen = Robolectric.buildActivity(ActivityChatFromHigoSpirit.class, open).setup().get();
		ListView chat = screen.findViewById(R.id.refreshListView);
		// The title takes the name from chat/privateChatInfo, after which sending is possible.
		AppTestSupport.waitUntil(() -> staff.nickName.equals(title(screen)));
		((EditText) screen.findViewById(R.id.input_content)).setText("请问活动报名什么时候截止？");
		screen.findViewById(R.id.sendButton).performClick();
		// The row shows as soon as it is sent; the server copy is awaited next.
		assertEquals("请问活动报名什么时候截止？", last(texts(chat)));
		AppTestSupport.waitUntil(() -> lastMessage() != null && "请问活动报名什么时候截止？".equals(lastMessage().msg));
		assertEquals(staff.mlsId, lastMessage().chatto);
	}

	/**
	 * 单品列表 in the chat with the buyer opens the shop's goods (the stand-in names the seller's
	 * group for this chat); a word searched there filters them, and the picker opened again lists
	 * them all; the goods chosen goes to the buyer as a goods card.
	 */
	@Test
	public void sendAGoodsCard() throws Exception {
		ActivityChatFromList screen = openChatWithBuyer();
		tapMenu(screen, "单品列表");
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertNotNull("群信息不完整~ instead of the goods list", request);
		ActivityShopGoodList searched = Robolectric.buildActivity(ActivityShopGoodList.class, request.intent).setup().get();
		// `getRefreshableView` gives the inner `ListView` that holds the goods rows.
		ListView found = (ListView) ((PullToRefreshListView) searched.findViewById(R.id.refreshListView)).getRefreshableView();
		AppTestSupport.setText(searched, R.id.searchView, "雪肌精");
		// Exactly one `sku_name` must remain for the word searched.
		AppTestSupport.waitUntil(() -> texts(found, R.id.sku_name).equals(Collections.singletonList("雪肌精化妆水 200ml")));
		// `tv_head_left` leaves the picker, so that the next open starts from an empty box.
		searched.findViewById(R.id.layout_header).findViewById(R.id.tv_head_left).performClick();
		// Opened again, its box empty: the first page of all the goods on sale (4, under the page's 10), not the old word's.
		tapMenu(screen, "单品列表");
		request = shadowOf(screen).getNextStartedActivityForResult();
		ActivityShopGoodList goods = Robolectric.buildActivity(ActivityShopGoodList.class, request.intent).setup().get();
		ListView rows = (ListView) ((PullToRefreshListView) goods.findViewById(R.id.refreshListView)).getRefreshableView();
		AppTestSupport.waitUntil(() -> dataCount(rows) > 0);
		assertEquals("", AppTestSupport.text(goods, R.id.searchView));
		// Goods with status "1" are the ones on sale, so their count must equal the data rows
		// drawn, headers excluded.
		assertEquals(store.goods.values().stream().filter(g -> "1".equals(g.status)).count(), dataCount(rows));
		// Position `getHeaderViewsCount()` is the first goods row; its name is kept to match the
		// card sent.
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		String name = ((TextView) row.findViewById(R.id.sku_name)).getText().toString();
		row.findViewById(R.id.selectImage).performClick();
		// `tv_head_right` confirms the choice and sets the picker's result.
		goods.findViewById(R.id.layout_header).findViewById(R.id.tv_head_right).performClick();
		// The picker was built on its own, so its result is handed back to the chat by hand to
		// trigger the send.
		shadowOf(screen).receiveResult(request.intent, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
		AppTestSupport.waitUntil(() -> lastMessage() != null && "higo_goods".equals(lastMessage().type));
		assertEquals(buyer.mlsId, lastMessage().chatto);
		// The card's `goodsId` ext must name the same goods as the row chosen.
		assertEquals(name, store.goods.get(lastMessage().ext.get("goodsId")).name);
		assertTrue(texts(screen.findViewById(R.id.refreshListView), R.id.goodName).contains(name));
	}

	/** 发优惠券 in the chat with the buyer offers the coupons meant for that buyer; the one chosen is sent as a card. */
	@Test
	public void sendACouponCard() throws Exception {
		ActivityChatFromList screen = openChatWithBuyer();
		tapMenu(screen, "发优惠券");
		// The coupon picking is shared with the group chat tests; only the coupon meant for this
		// buyer is expected.
		String name = GroupChatTest.chooseCoupon(screen);
		assertEquals("老客专享券", name);
		AppTestSupport.waitUntil(() -> lastMessage() != null && "higo_coupon".equals(lastMessage().type));
		assertEquals(buyer.mlsId, lastMessage().chatto);
		AppTestSupport.waitUntil(() -> texts(screen.findViewById(R.id.refreshListView), R.id.title).contains(name));
	}

	/**
	 * Waits only for the title, not the history, since the card tests check nothing in the
	 * history.
	 */
	private ActivityChatFromList openChatWithBuyer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChatFromList.class);
		intent.putExtra("friend_id", buyer.mlsId);
		intent.putExtra("enter_style", "enter_with_mls_user_id");
		ActivityChatFromList screen = Robolectric.buildActivity(ActivityChatFromList.class, intent).setup().get();
		AppTestSupport.waitUntil(() -> buyer.nickName.equals(title(screen)));
		return screen;
	}

	/** Taps the entry of the chat's menu grid with this label. */
	private static void tapMenu(Activity screen, String label) {
		// Item views come from the adapter, not from the grid's laid-out children, so no layout is
		// needed. A click reaches the app only through a listener on the item view itself.
		GridView menu = screen.findViewById(R.id.gvRich);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			if (label.equals(((TextView) item.findViewById(R.id.name)).getText().toString())) {
				item.performClick();
				return;
			}
		}
		// A missing label fails the test instead of doing nothing.
		throw new AssertionError("no menu entry " + label);
	}

	/**
	 * The header title; the waits use it to see that the peer's name has loaded.
	 */
	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString();
	}

	/** The texts of the chat's message rows, top to bottom, as the list draws them. */
	private static List<String> texts(ListView chat) {
		return texts(chat, R.id.chat_text);
	}
}
