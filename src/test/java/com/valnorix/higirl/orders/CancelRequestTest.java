/*
 * Drives a seller's answer to a buyer's cancel request through the order list and the cancel page,
 * once agreeing and once refusing. Each test opens the list through OrderWorkTest and waits for
 * the cancel tab's count mark to read "1". It then reaches ActivityUserCancelOrderInfo, confirms
 * in the latest dialog and waits for the "已提交成功" toast. Finally it checks the order's status
 * through OrderWorkTest.detail and waits for the cancel mark to disappear. With the looper paused,
 * every change that follows a click is awaited with waitUntil rather than read at once.
 */
package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_order.ActivityUserCancelOrderInfo;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The buyer asked to cancel; the seller agrees from the cancel tab, the order is cancelled. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CancelRequestTest extends AreaTestBase {

	@Test
	public void agreeToTheBuyersCancelRequest() throws Exception {
		OrderListActivity list = OrderWorkTest.openList();
		// Tab index 3 holds the cancel requests; waiting for its mark to read "1" makes sure the
		// counts have arrived before the tab's list is read.
		TextView cancelMark = OrderWorkTest.tab(list, 3).findViewById(R.id.mark);
		AppTestSupport.waitUntil(() -> "1".equals(cancelMark.getText().toString()));

		// 取消 tab › the request row opens the cancel page.
		ListView rows = OrderWorkTest.cancelRequests(list);
		// The id is taken from the first order model in the adapter before the click, so the extra
		// of the started intent can be compared against it.
		String orderId = OrderListTest.orders(rows).get(0).order_id;
		// Starting at getHeaderViewsCount() skips the header rows, so the first data row is built
		// and clicked directly.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		// The list starts the cancel page for a result, so the intent is taken from the for-result
		// queue, not from the plain started-activity queue.
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ActivityUserCancelOrderInfo.class.getName(), next.getComponent().getClassName());
		assertEquals(orderId, next.getStringExtra("key_order_id"));
		ActivityUserCancelOrderInfo screen = show(ActivityUserCancelOrderInfo.class, next).get(); // keeps its order in a static field until destroyed
		TextView status = screen.findViewById(R.id.orderStatus);
		// The status text only reads "买家申请取消" after the page has loaded the order, so the buttons
		// are checked after this wait.
		AppTestSupport.waitUntil(() -> "买家申请取消".equals(status.getText().toString()));
		View agree = screen.findViewById(R.id.btn_agree_cancel);
		assertEquals(View.VISIBLE, agree.getVisibility());
		assertTrue(agree.isShown()); // the page around the buttons is not hidden with the ID-request row

		agree.performClick();
		// The agree click only opens a confirmation dialog; the request is sent by bnConfirm, and
		// without this click the toast wait would not succeed.
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(() -> "已提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Read from the detail the server returns, so it shows the stored status after the agree
		// call, not the page's text.
		assertEquals("21", OrderWorkTest.detail(orderId).get("order_status").getAsString());
		// The page tells the list to reload its counts: no open cancel request is left.
		AppTestSupport.waitUntil(() -> cancelMark.getVisibility() == View.GONE);
	}

	/**
	 * Refusing the request: the success carries no message, so the page shows its own words and
	 * tells the list to refresh; the order goes back to the to-ship tab and the cancel count clears.
	 */
	@Test
	public void refuseTheBuyersCancelRequest() throws Exception {
		OrderListActivity list = OrderWorkTest.openList();
		TextView cancelMark = OrderWorkTest.tab(list, 3).findViewById(R.id.mark);
		AppTestSupport.waitUntil(() -> "1".equals(cancelMark.getText().toString()));
		// If several orders have status "3" the last one met wins, and if none has it orderId
		// stays null; the earlier wait for a count of "1" expects a single one.
		String orderId = null;
		for (server.Store.Order o : store.orders.values())
			if ("3".equals(o.status))
				orderId = o.id;
		// Carries the same "key_order_id" extra that the row click supplies in the first test, so
		// the list row is skipped here.
		Intent open = new Intent(list, ActivityUserCancelOrderInfo.class).putExtra("key_order_id", orderId);
		ActivityUserCancelOrderInfo screen = show(ActivityUserCancelOrderInfo.class, open).get();
		TextView status = screen.findViewById(R.id.orderStatus);
		AppTestSupport.waitUntil(() -> "买家申请取消".equals(status.getText().toString()));

		screen.findViewById(R.id.btn_no_agree_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(() -> "已提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the order reads "2" again, the status that OrderListTest counts on the
		// paid tab.
		assertEquals("2", OrderWorkTest.detail(orderId).get("order_status").getAsString());
		AppTestSupport.waitUntil(() -> cancelMark.getVisibility() == View.GONE);
	}
}
