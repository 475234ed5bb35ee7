/*
 * Ships a prepared order end to end across four screens. The order detail page starts
 * ActivitySendGoods for a result, which in turn starts ActivityTransport to choose a shipping
 * mode. Each child activity is built by the test from the intent its parent started, and its
 * result is fed back with receiveResult, so the chain advances only as the test drives it. After
 * the form is confirmed, the test checks the server's stored logistics. It then passes results up
 * from the send page to the detail page to the list, and waits for the paid tab's count to drop by
 * one and for the order to move tabs. It reuses OrderWorkTest's list and server helpers and
 * LogisticsTest's company picker.
 */
package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.my_order.send_goods.ActivitySendGoods;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityTransport;
import com.valnorix.higirl.ui.my_order.send_goods.FragmentOtherTrans;
import com.valnorix.higirl.widget.views.JumpVIew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Shipping a prepared order with another express company; the lists and counts follow. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShipOrderTest extends AreaTestBase {

	@Test
	public void shipWithAnExpressCompany() throws Exception {
		OrderListActivity list = OrderWorkTest.openList();
		TextView paidMark = OrderWorkTest.tab(list, 1).findViewById(R.id.mark);
		AppTestSupport.waitUntil(() -> paidMark.getVisibility() == View.VISIBLE);
		// The paid tab's count is read before shipping so the final wait can expect exactly one
		// fewer. The mark must be visible first, or the parse could see no number.
		int paidBefore = Integer.parseInt(paidMark.getText().toString());

		// An order with status_desc "备货中" has been prepared, so its bottom button offers to send
		// the goods.
		OrderDetailActivity detail = OrderWorkTest.openOrder(list, 1, o -> "备货中".equals(o.status_desc));
		String orderId = detail.getIntent().getStringExtra("key_order_id");
		TextView bottom = detail.findViewById(R.id.btn_bottom);
		assertEquals(detail.getString(R.string.order_send_goods), bottom.getText().toString());
		bottom.performClick();
		// The send page is started for a result and gets the order id under "orderId", not under
		// the detail page's key_order_id.
		Intent sendIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ActivitySendGoods.class.getName(), sendIntent.getComponent().getClassName());
		assertEquals(orderId, sendIntent.getStringExtra("orderId"));
		ActivitySendGoods send = Robolectric.buildActivity(ActivitySendGoods.class, sendIntent).setup().get();
		// A progress dialog covers the carrier load, and its closing signals that the page is
		// ready. This relies on a dialog having been shown.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the carriers have loaded

		// 发货方式 › 其他物流公司
		send.findViewById(R.id.trans_type).performClick();
		// Choosing the shipping mode is a separate activity started for a result. The test builds
		// it from that intent.
		Intent transportIntent = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(ActivityTransport.class.getName(), transportIntent.getComponent().getClassName());
		ActivityTransport transport = Robolectric.buildActivity(ActivityTransport.class, transportIntent).setup().get();
		// The first option in the express container must be titled "其他物流公司" before its checkbox is
		// ticked and the choice completed.
		View other = ((ViewGroup) transport.findViewById(R.id.express)).getChildAt(0);
		assertEquals("其他物流公司", ((TextView) other.findViewById(R.id.title_authorized)).getText().toString());
		other.findViewById(R.id.checkbox).performClick();
		transport.findViewById(R.id.complete_btn).performClick();
		assertTrue(transport.isFinishing());
		// Feeding the transport result to the send page is what puts the form fragment into
		// trans_content. The wait covers the fragment transaction, which runs on the paused
		// looper.
		shadowOf(send).receiveResult(transportIntent, shadowOf(transport).getResultCode(), shadowOf(transport).getResultIntent());
		AppTestSupport.waitUntil(() -> send.getSupportFragmentManager().findFragmentById(R.id.trans_content) != null);
		Fragment form = send.getSupportFragmentManager().findFragmentById(R.id.trans_content);
		assertTrue(form instanceof FragmentOtherTrans);

		// 物流公司 › 顺丰速运, the number, 完成 and confirm.
		JumpVIew company = form.getView().findViewById(R.id.company);
		// Tapping the company row opens a picker. pickCompany selects index 0 and checks its name,
		// and the row's rightText then shows the chosen company.
		company.performClick();
		LogisticsTest.pickCompany(send, 0, "顺丰速运");
		assertEquals("顺丰速运", company.rightText.getText().toString());
		((EditText) form.getView().findViewById(R.id.express_number)).setText("SF1234567890");
		form.getView().findViewById(R.id.complete_btn).performClick();
		// Completing the form asks for confirmation, and only the confirm button sends the
		// shipment. The send page finishes once the reply arrives.
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// The chosen mode is stored as the last express used.
		assertEquals("其他物流公司", AppPrefs.getLastExpress());

		JsonObject shipped = OrderWorkTest.detail(orderId);
		// On the server, order_query_status 5 corresponds to the shipped rows (order_status "5")
		// that the list is checked for below.
		assertEquals(5, shipped.get("order_query_status").getAsInt());
		// The first logistics segment must hold the company and number exactly as they were
		// entered.
		JsonObject segment = shipped.getAsJsonObject("express").getAsJsonArray("logistics").get(0).getAsJsonObject();
		assertEquals("顺丰速运", segment.get("logistics_company").getAsString());
		assertEquals("SF1234567890", segment.get("logistics_number").getAsString());

		// The order page closes with its result; the list refreshes the paid and shipped tabs and the counts.
		shadowOf(detail).receiveResult(sendIntent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		assertTrue(detail.isFinishing());
		Intent detailIntent = detail.getIntent();
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The count is compared as text. For example, paidBefore 4 waits for the mark to read "3".
		AppTestSupport.waitUntil(() -> String.valueOf(paidBefore - 1).equals(paidMark.getText().toString()));
		ViewPager pager = list.findViewById(R.id.viewPager);
		// Both tabs reload asynchronously. The wait ends only when some loaded page shows the
		// order with status "5" and no page still shows it with status "2".
		AppTestSupport.waitUntil(() -> {
			boolean inShipped = false, inPaid = false;
			for (int i = 0; i < pager.getChildCount(); i++)
				for (OrderDataNewModel o : OrderListTest.orders(pager.getChildAt(i).findViewById(R.id.refreshListView))) {
					inShipped |= o.order_id.equals(orderId) && "5".equals(o.order_status);
					inPaid |= o.order_id.equals(orderId) && "2".equals(o.order_status);
				}
			return inShipped && !inPaid;
		});
	}
}
