package com.valnorix.higirl.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.ImTestSupport;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_message.chat_coupon.ActivityChooseCoupon;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * The shop's group chat (its group-setting and gift entries are not in the chat's
 * menu, so only the menu is checked for them).
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupChatTest extends ImTestSupport {

	private Store.Group group;

	@Before
	public void setUp() {
		group = store.groupOfShop(seller.shopId);
	}

	/**
	 * The group opened from the message center shows its name and history; a text sent
	 * reaches the group on the stand-in and stays in the list; a goods card a member posts arrives
	 * over the push socket and shows the goods; 免打扰 mutes the group on the server. The menu has
	 * no 群设置 or 发福利 entry.
	 */
	@Test
	public void groupChatTextCardsAndMute() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupChat.class);
		intent.putExtra("group_id", group.higoId);
		ActivityGroupChat screen = Robolectric.buildActivity(ActivityGroupChat.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		TextView title = screen.findViewById(R.id.tv_head_title);
		AppTestSupport.waitUntil(() -> group.name.equals(title.getText().toString())
				&& texts(list, R.id.chat_text).contains("群里有人试过红腰子精华吗？"));

		((EditText) screen.findViewById(R.id.input_content)).setText("  试过，效果很好  ");
		screen.findViewById(R.id.sendButton).performClick();
		assertEquals("试过，效果很好", last(texts(list, R.id.chat_text)));
		AppTestSupport.waitUntil(() -> lastMessage() != null && "试过，效果很好".equals(lastMessage().msg));
		assertEquals(group.imId, lastMessage().groupId);
		assertEquals(seller.mlsId, lastMessage().chatfrom);

		// An empty text is refused with the app's message.
		((EditText) screen.findViewById(R.id.input_content)).setText("   ");
		int stored = store.messages.size();
		screen.findViewById(R.id.sendButton).performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_send_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(stored, store.messages.size());

		// A member posts a goods card: it comes over the push and the card shows the goods.
		Store.Goods goods = store.goods.values().iterator().next();
		AppTestSupport.postAs(Store.BUYER_MOBILE, Store.BUYER_PASSWORD, "im/publish", "group_id", group.imId, "type",
				"higo_goods", "goodsId", goods.id, "messageId", "buyer-3", "channel_id", "2", "source", "mobbiz");
		AppTestSupport.waitUntil(() -> texts(list, R.id.goodName).contains(goods.name));

		// The menu: 免打扰 mutes the group on the server; no group-setting or gift entries.
		GridView menu = screen.findViewById(R.id.gvRich);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			labels.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.name)).getText().toString());
		assertEquals(Arrays.asList("图片", "拍照", "单品列表", "发布商品", "发优惠券", "发布公告", "发生活圈", "免打扰"), labels);
		assertFalse(labels.contains("群设置"));
		assertFalse(labels.contains("发福利"));
		// Tapped twice before a reply: both taps ask to mute, and the chat shows it muted.
		View mute = menu.getAdapter().getView(labels.indexOf("免打扰"), null, menu);
		int toasts = ShadowToast.shownToastCount();
		mute.performClick();
		mute.performClick();
		AppTestSupport.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
		assertEquals("开启消息免打扰", ShadowToast.getTextOfLatestToast());
		assertTrue(seller.mutedGroups.containsKey(group.imId));
	}

	/**
	 * 发优惠券 opens the picker with the shop's public coupons; the one chosen goes out as a coupon
	 * card, which the stand-in keeps and the chat shows with the coupon's name.
	 */
	@Test
	public void sendACouponCard() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupChat.class);
		intent.putExtra("group_id", group.higoId);
		ActivityGroupChat screen = Robolectric.buildActivity(ActivityGroupChat.class, intent).setup().get();
		AppTestSupport.waitUntil(() -> group.name.equals(((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString()));
		GridView menu = screen.findViewById(R.id.gvRich);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			android.view.View item = menu.getAdapter().getView(i, null, menu);
			if ("发优惠券".equals(((TextView) item.findViewById(R.id.name)).getText().toString()))
				item.performClick();
		}
		String name = chooseCoupon(screen);
		assertEquals("新客立减券", name);
		AppTestSupport.waitUntil(() -> lastMessage() != null && "higo_coupon".equals(lastMessage().type));
		assertEquals(group.imId, lastMessage().groupId);
		ListView list = screen.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> texts(list, R.id.title).contains(name));
		// the card, sent, shows no sending spinner
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			TextView title = row.findViewById(R.id.title);
			if (title != null && name.equals(title.getText().toString()))
				assertEquals(android.view.View.GONE, row.findViewById(R.id.chat_sending).getVisibility());
		}
	}

	/**
	 * The coupon picker the chat started: waits for its coupons, chooses the first and sends it
	 * back (发送) to the chat. Returns the coupon's name; the stand-in has sent no message yet.
	 */
	static String chooseCoupon(android.app.Activity chat) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(chat)
				.getNextStartedActivityForResult();
		assertEquals(ActivityChooseCoupon.class.getName(), request.intent.getComponent().getClassName());
		ActivityChooseCoupon picker = Robolectric.buildActivity(ActivityChooseCoupon.class, request.intent).setup().get();
		ListView coupons = picker.findViewById(R.id.listView);
		AppTestSupport.waitUntil(() -> coupons.getAdapter().getCount() > 0);
		android.view.View row = coupons.getAdapter().getView(0, null, coupons);
		String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		row.performClick();
		picker.findViewById(R.id.tv_head_right).performClick();
		assertTrue(picker.isFinishing());
		org.robolectric.Shadows.shadowOf(chat).receiveResult(request.intent, org.robolectric.Shadows.shadowOf(picker).getResultCode(),
				org.robolectric.Shadows.shadowOf(picker).getResultIntent());
		return name;
	}
}
