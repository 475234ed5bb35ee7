/*
 * Drives the push receiver by hand instead of through the push SDK. A registration result and
 * pass-through message intents are passed straight to a new XGPushReceiver. The effects are then
 * read from two places: the shadowed NotificationManager, and the server store, which holds the
 * seller's token and the push/report entries. The seller is signed in before each test, so token
 * uploads and reports can be matched to that account. Receipt and click reports go out
 * asynchronously, so they are polled for, while posted notifications can be counted at once.
 */
package com.valnorix.higirl.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_message.push.XGPushReceiver;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import server.Store;

/** The XG push receiver uploads the device token and turns a pass-through message into a notification. */
@RunWith(AppTestRunner.class)
public class PushTest extends AppTestSupport {

	/**
	 * The system notification service; its Robolectric shadow lists every notification posted
	 * during the test.
	 */
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		signInSeller();
		notifications = (NotificationManager) HiGirl.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The token of a successful registration reaches push/update_device_token. */
	@Test
	public void registrationUploadsTheToken() {
		// Error code 0 together with a token is the success case the receiver uploads.
		new XGPushReceiver().onRegisterResult(HiGirl.getInstance(), 0, new XGPushRegisterResult("xg-token-1"));
		// The upload is asynchronous; it is done once the seller's account on the server holds the
		// token.
		waitUntil(() -> "xg-token-1".equals(seller().xingeToken));
	}

	/**
	 * A new-order message (mtype 5) posts a notification that opens the order list on its first
	 * tab and reports push/report type 1; a web message (mtype 41) opens its page, which reports
	 * the click (type 2); custom content that is not JSON posts nothing.
	 */
	@Test
	public void messagesBecomeNotifications() {
		// mtype 5 with an empty value is the new-order message, which needs no target.
		receive("新订单", "您有一笔新订单待发货", "{\"mtype\":5,\"push_id\":\"P100\",\"value\":\"\"}");
		// One posted notification and no other, so the message was turned into exactly one.
		assertEquals(1, shadowOf(notifications).size());
		Notification order = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("新订单", shadowOf(order).getContentTitle().toString());
		assertEquals("您有一笔新订单待发货", shadowOf(order).getContentText().toString());
		// The intent the notification's PendingIntent would launch, read back from its shadow.
		Intent opens = shadowOf(order.contentIntent).getSavedIntent();
		assertEquals(OrderListActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("new_order", opens.getStringExtra("from"));
		// -1 as the default makes a missing which_tab extra fail the check instead of passing as
		// 0.
		assertEquals(0, opens.getIntExtra("which_tab", -1));
		// Type 1 marks receipt, reported when the notification is posted.
		waitUntil(() -> reported("P100", "1"));

		// mtype 41 carries the page's URL in value, which becomes the web screen's target.
		receive("活动", "报名开始了", "{\"mtype\":41,\"push_id\":\"P101\",\"value\":\"http://m.web.example/event\"}");
		// The count rises to 2, so the second notification did not replace the first.
		assertEquals(2, shadowOf(notifications).size());
		Intent page = shadowOf(shadowOf(notifications).getAllNotifications().get(1).contentIntent).getSavedIntent();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.web.example/event", WebIntents.getModel(page).getUrl());
		// Starting the web screen with the notification's intent is what sends the click report,
		// type 2.
		Robolectric.buildActivity(WebActivity.class, page).setup();
		waitUntil(() -> reported("P101", "2"));

		// Custom content that is not JSON posts nothing; the count stays at 2.
		receive("坏消息", "无法解析", "not json");
		assertEquals(2, shadowOf(notifications).size());
	}

	/** The SDK's broadcast of a pass-through message. */
	private static void receive(String title, String content, String custom) {
		// Builds the intent as the SDK would broadcast it, but delivers it with a direct onReceive
		// call, so it runs at once on this thread.
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		intent.putExtra(XGPushBaseReceiver.EXTRA_TITLE, title);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content);
		intent.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, custom);
		new XGPushReceiver().onReceive(HiGirl.getInstance(), intent);
	}

	private Store.Account seller() {
		synchronized (server.store()) {
			// Looks the seller up by mobile number while holding the store's monitor, like every
			// other read of the store here.
			return server.store().accountByMobile(Store.SELLER_MOBILE);
		}
	}

	/** Whether the stand-in got push/report for this push id with this type (1 received, 2 clicked). */
	private boolean reported(String pushId, String type) {
		synchronized (server.store()) {
			List<Map<String, String>> reports = server.store().reports;
			// True on the first report matching path, push id and type; reports for other push ids
			// or other types are ignored.
			for (Map<String, String> r : reports)
				if ("push/report".equals(r.get("path")) && pushId.equals(r.get("push_id")) && type.equals(r.get("type")))
					return true;
		}
		return false;
	}
}
