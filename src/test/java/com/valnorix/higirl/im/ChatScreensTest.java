package com.valnorix.higirl.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.testing.ImTestSupport;
import com.valnorix.higirl.ui.my_message.group_chat.ActivityGroupChat;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The chat screens and the screens reached from them show their controls at 360x640dp. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatScreensTest extends ImTestSupport {

	/** A private chat: title, the buyer's and the seller's messages, the input bar and both panels. */
	@Test
	public void privateChatShowsMessagesInputAndPanels() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChatFromList.class);
		intent.putExtra("friend_id", buyer.mlsId);
		intent.putExtra("enter_style", "enter_with_mls_user_id");
		Activity screen = Robolectric.buildActivity(ActivityChatFromList.class, intent).setup().get();
		ListView chat = screen.findViewById(R.id.refreshListView);
		AppTestSupport.waitUntil(() -> texts(chat, R.id.chat_text).contains("有的，今天下单明天发货。")
				&& buyer.nickName.equals(AppTestSupport.text(screen, R.id.tv_head_title)));
		writeScreen(screen, "chat-private");
		assertShown(screen, R.id.tv_head_left, R.id.tv_head_title, R.id.refreshListView, R.id.chat_text,
				R.id.iv_quick_reply, R.id.input_content, R.id.moreRich);
		assertTrue(chat.getChildCount() > 1);
		screen.findViewById(R.id.moreRich).performClick();
		writeScreen(screen, "chat-private-rich");
		assertShown(screen, R.id.gvRich, R.id.input_content);
		screen.findViewById(R.id.iv_quick_reply).performClick();
		writeScreen(screen, "chat-private-quick-reply");
		assertShown(screen, R.id.quick_reply_setting, R.id.recycler_view);
	}

	/** The group chat: title, group line, messages, the input bar and the menu panel. */
	@Test
	public void groupChatShowsMessagesInputAndMenu() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGroupChat.class);
		intent.putExtra("group_id", store.groupOfShop(seller.shopId).higoId);
		Activity screen = Robolectric.buildActivity(ActivityGroupChat.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> texts(list, R.id.chat_text).contains("群里有人试过红腰子精华吗？"));
		writeScreen(screen, "chat-group");
		assertShown(screen, R.id.tv_head_left, R.id.tv_head_title, R.id.right_image, R.id.location, R.id.listview,
				R.id.iv_quick_reply, R.id.input_content, R.id.moreRich);
		assertTrue(list.getChildCount() > 1);
		screen.findViewById(R.id.moreRich).performClick();
		writeScreen(screen, "chat-group-menu");
		assertShown(screen, R.id.gvRich, R.id.input_content);
	}
}
