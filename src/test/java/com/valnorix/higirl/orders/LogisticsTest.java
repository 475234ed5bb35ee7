/*
 * Robolectric tests that take an order's detail page through its logistics screens: adding a
 * segment, correcting the first segment's courier, and changing a flight package. Each screen the
 * page starts is read from the shadow's record of started activities and built from that same
 * intent. The screen is then driven by clicks, and its result is handed back with receiveResult.
 * The looper is paused, so work that waits on the test server is awaited with waitUntil. Checks
 * cover both the page's views and the server's order detail. pickCompany is the shared step for
 * the courier picker that both forms start.
 */
package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_order.ActivitySupplementExpress;
import com.valnorix.higirl.ui.my_order.ViewExpressInfo;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityExpressCompany;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityUpdateExpress;
import com.valnorix.higirl.ui.my_order.send_goods.FragmentUpdateExpress;
import com.valnorix.higirl.ui.my_order.send_goods.FragmentUpdateFlight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** On a shipped order, add a logistics segment and correct the first one; change a flight package. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogisticsTest extends AreaTestBase {

	@Test
	public void addASegmentAndCorrectTheFirst() throws Exception {
		OrderDetailActivity detail = OrderWorkTest.openOrder(OrderWorkTest.openList(), 2, o -> "5".equals(o.order_status));
		String orderId = detail.getIntent().getStringExtra("key_order_id");
		ViewGroup segments = detail.findViewById(R.id.express_layout);
		// One segment before the supplement, so the count of two later shows that exactly one
		// segment was added.
		assertEquals(1, segments.getChildCount());

		// 补充物流信息: the company is required, then the segment is added under the order's package.
		View supplement = detail.findViewById(R.id.supplement_express_info);
		assertEquals(View.VISIBLE, supplement.getVisibility());
		supplement.performClick();
		// Taking the intent from the shadow also consumes it; the same intent is passed to
		// receiveResult so the page's result handler gets the request it started.
		Intent supplementIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ActivitySupplementExpress.class.getName(), supplementIntent.getComponent().getClassName());
		ActivitySupplementExpress form = Robolectric.buildActivity(ActivitySupplementExpress.class, supplementIntent).setup().get();
		((EditText) form.findViewById(R.id.express_western_number)).setText("YT9876543210");
		// Submitting with a number but no courier must be refused with a toast while the form
		// stays open.
		form.findViewById(R.id.tran_sure).performClick();
		assertEquals("请选择快递公司", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		form.findViewById(R.id.choose_express_western).performClick();
		pickCompany(form, 1, "圆通速递");
		form.findViewById(R.id.tran_sure).performClick();
		assertTrue(form.isFinishing());
		// A separately built activity's result does not reach the page on its own; this hands the
		// form's result code and intent to the detail page.
		shadowOf(detail).receiveResult(supplementIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The new segment view appears only after the page's server call completes, which needs
		// the paused looper to run.
		AppTestSupport.waitUntil(() -> segments.getChildCount() == 2);
		assertEquals("提交物流信息成功", ShadowToast.getTextOfLatestToast());
		assertEquals("快递公司：圆通速递", ((TextView) segments.getChildAt(1).findViewById(R.id.express_company)).getText().toString());
		// The server side must also hold both segments, the new one second, with the typed number.
		JsonArray logistics = OrderWorkTest.detail(orderId).getAsJsonObject("express").getAsJsonArray("logistics");
		assertEquals(2, logistics.size());
		assertEquals("YT9876543210", logistics.get(1).getAsJsonObject().get("logistics_number").getAsString());

		// The first segment's package info opens its editor; the corrected company and number come back to the page.
		ViewExpressInfo first = (ViewExpressInfo) segments.getChildAt(0);
		// This view on the first segment opens its editor, which carries the order id.
		first.findViewById(R.id.express_start_time).performClick();
		Intent updateIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ActivityUpdateExpress.class.getName(), updateIntent.getComponent().getClassName());
		assertEquals(orderId, updateIntent.getStringExtra("orderId"));
		ActivityUpdateExpress update = Robolectric.buildActivity(ActivityUpdateExpress.class, updateIntent).setup().get();
		// The editor fragment is attached after setup, so it is awaited before being looked up.
		AppTestSupport.waitUntil(() -> update.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
		Fragment editor = update.getSupportFragmentManager().findFragmentById(R.id.fragment);
		assertTrue(editor instanceof FragmentUpdateExpress);
		editor.getView().findViewById(R.id.choose_express_western).performClick();
		pickCompany(update, 3, "EMS");
		((EditText) editor.getView().findViewById(R.id.express_western_number)).setText("EE123456789CN");
		editor.getView().findViewById(R.id.tran_sure).performClick();
		// Saving first asks for confirmation; the request is sent only after the dialog's confirm
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(update::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		shadowOf(detail).receiveResult(updateIntent, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		// The existing segment view shows the corrected values after the result, with no rebuild
		// of the list.
		assertEquals("快递公司：EMS", ((TextView) first.findViewById(R.id.express_company)).getText().toString());
		assertEquals("物流单号：EE123456789CN", ((TextView) first.findViewById(R.id.express_num)).getText().toString());
		JsonObject corrected = OrderWorkTest.detail(orderId).getAsJsonObject("express").getAsJsonArray("logistics").get(0)
				.getAsJsonObject();
		assertEquals("EMS", corrected.get("logistics_company").getAsString());
		assertEquals("EE123456789CN", corrected.get("logistics_number").getAsString());
	}

	/** A package sent by flight: its editor is the flight form; an empty reply to the change still closes the progress dialog. */
	@Test
	public void flightChangeWithAnEmptyReply() throws Exception {
		// Leaves the id of the last order with status "2" in iteration order, since each match
		// overwrites the previous one.
		String orderId = null;
		for (Store.Order o : store.orders.values())
			if ("2".equals(o.status))
				orderId = o.id;
		// The seller ships the order by flight from another device.
		AppTestSupport.postAs(Store.SELLER_MOBILE, Store.SELLER_PASSWORD, "order/sendNew", "order_id", orderId,
				"express_type", "103", "flight_no", "CA929", "flight_dep_date", "1767225600");
		// The lambda below needs an effectively final copy of the id.
		String shippedId = orderId;
		OrderDetailActivity detail = OrderWorkTest.openOrder(OrderWorkTest.openList(), 2, o -> shippedId.equals(o.order_id));
		ViewGroup segments = detail.findViewById(R.id.express_layout);
		segments.getChildAt(0).findViewById(R.id.express_start_time).performClick();
		Intent updateIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		ActivityUpdateExpress update = Robolectric.buildActivity(ActivityUpdateExpress.class, updateIntent).setup().get();
		AppTestSupport.waitUntil(() -> update.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
		Fragment editor = update.getSupportFragmentManager().findFragmentById(R.id.fragment);
		// For a package sent this way the same editor screen hosts the flight form instead of the
		// courier form.
		assertTrue(editor instanceof FragmentUpdateFlight);

		// The server takes the change but answers with an empty body.
		AppTestSupport.server.route("order_express/updateLogistics", r -> JsonNull.INSTANCE);
		((EditText) editor.getView().findViewById(R.id.flight_num)).setText("MU5101");
		editor.getView().findViewById(R.id.start_time).performClick();
		// The time wheel is part of the activity's layout, not the fragment, so its confirm button
		// is found through the activity.
		update.findViewById(R.id.timeWheel).findViewById(R.id.yes).performClick();
		editor.getView().findViewById(R.id.complete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		// The latest dialog after confirming is the progress dialog of the request.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		AppTestSupport.waitUntil(() -> !progress.isShowing());
		// An empty reply dismisses the progress dialog but does not finish the editor.
		assertFalse(update.isFinishing());
	}

	/** In the company picker that the screen started, taps the company at this row of the first country. */
	static void pickCompany(Activity from, int row, String name) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(ActivityExpressCompany.class.getName(), intent.getComponent().getClassName());
		ActivityExpressCompany companies = Robolectric.buildActivity(ActivityExpressCompany.class, intent).setup().get();
		ViewPager pages = companies.findViewById(R.id.viewPager);
		AppTestSupport.waitUntil(() -> pages.getChildCount() > 0);
		// The first pager child is taken as the first country's list.
		ListView list = (ListView) pages.getChildAt(0);
		// With no convertView the adapter builds a fresh row for this position, so clicking it
		// runs the row's own listener.
		View item = list.getAdapter().getView(row, null, list);
		// Guards that the row index still names the expected courier before it is chosen.
		assertEquals(name, ((TextView) item.findViewById(R.id.express_name)).getText().toString());
		item.performClick();
		// Choosing a courier finishes the picker at once.
		assertTrue(companies.isFinishing());
		// Delivers the picker's result to the screen that started it, so the caller's form shows
		// the chosen courier.
		shadowOf(from).receiveResult(intent, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
	}
}
