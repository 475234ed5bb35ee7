/*
 * Walks the seller's after-sale flow from the order list to the refund list: a refund-only request
 * is approved, and a return is refused with a cause and a remark. Screens are built from clicked
 * intents through start(), which checks the target class first, and each step is checked on
 * screen, in the server's refund detail and in the bill summary. The list starts with exactly two
 * requests, one 仅退款 and one 退货退款, which openRow finds by their type label.
 */
package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_order.activity.AfterSaleApplyRefuseActivity;
import com.valnorix.higirl.ui.my_order.activity.AfterSaleApplyRefuseCauseActivity;
import com.valnorix.higirl.ui.my_order.activity.AfterSaleDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.my_order.activity.RefundListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The after-sale list; a refund approved, a return refused with a cause and a remark. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AfterSaleTest extends AreaTestBase {

	@Test
	public void approveARefundAndRefuseAReturn() throws Exception {
		// The order list's header action on the right leads to the refund list.
		OrderListActivity orders = OrderWorkTest.openList();
		orders.findViewById(R.id.tv_head_right).performClick();
		Intent listIntent = shadowOf(orders).getNextStartedActivity();
		RefundListActivity list = start(RefundListActivity.class, listIntent);
		ListView rows = list.findViewById(R.id.listView);
		// The wait needs an adapter and exactly two data rows, leaving headers and footers out.
		AppTestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount()
				- rows.getFooterViewsCount() == 2);

		// The refund: 同意退款, confirmed; the page reloads as done.
		AfterSaleDetailActivity refund = openRow(list, rows, "仅退款");
		TextView title = refund.findViewById(R.id.tv_head_title);
		TextView allow = refund.findViewById(R.id.right_btn);
		AppTestSupport.waitUntil(() -> "同意退款".equals(allow.getText().toString()));
		assertEquals("待审核", title.getText().toString());
		assertEquals(View.VISIBLE, refund.findViewById(R.id.layout_bottom_btn).getVisibility());
		// The service_id in the detail's intent is the request id that the server queries use.
		String refundId = refund.getIntent().getStringExtra("service_id");
		String orderId = refundInfo(refundId).get("order_id").getAsString();
		// The bill summary and the order amount are read before approval, so the drop in pending
		// income can be checked afterwards.
		JsonObject before = AppTestSupport.serverGet("bill/summary", "").getAsJsonObject("data");
		double amount = Double.parseDouble(OrderWorkTest.detail(orderId).get("order_amount").getAsString());
		allow.performClick();
		// Approval asks for confirmation in a dialog with bnConfirm; the page then reloads with
		// the title 已完成 and no bottom buttons.
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(() -> "已完成".equals(title.getText().toString()));
		assertEquals("已同意退款", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, refund.findViewById(R.id.layout_bottom_btn).getVisibility());
		// The server records the approved refund as state 6.
		assertEquals(6, refundInfo(refundId).get("state").getAsInt());

		// The order closes as refunded: its page shows 已退款, its amount no longer waits as pending income.
		Intent open = new Intent(list, OrderDetailActivity.class).putExtra("key_order_id", orderId);
		TextView status = start(OrderDetailActivity.class, open).findViewById(R.id.orderStatus);
		AppTestSupport.waitUntil(() -> "已退款".equals(status.getText().toString()));
		// Order status "20" goes with the 已退款 shown on the order page.
		assertEquals("20", OrderWorkTest.detail(orderId).get("order_status").getAsString());
		JsonObject after = AppTestSupport.serverGet("bill/summary", "").getAsJsonObject("data");
		// Pending income falls by exactly the order amount, so 300.00 pending with an order of
		// 120.50 leaves 179.50; the comparison allows 0.001 for double rounding.
		assertEquals(before.get("bill_processing").getAsDouble() - amount, after.get("bill_processing").getAsDouble(), 0.001);

		// The return: 拒绝退货 needs a cause and a remark.
		AfterSaleDetailActivity ret = openRow(list, rows, "退货退款");
		TextView refuse = ret.findViewById(R.id.left_btn);
		AppTestSupport.waitUntil(() -> "拒绝退货".equals(refuse.getText().toString()));
		String returnId = ret.getIntent().getStringExtra("service_id");
		refuse.performClick();
		// 拒绝退货 starts the refusal form as a plain activity, while the cause list below is started
		// for a result.
		Intent refuseIntent = shadowOf(ret).getNextStartedActivity();
		assertEquals(AfterSaleApplyRefuseActivity.class.getName(), refuseIntent.getComponent().getClassName());
		AfterSaleApplyRefuseActivity form = start(AfterSaleApplyRefuseActivity.class, refuseIntent);
		// Submitting with no cause, and then with no remark, gives these two toasts in that order.
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals("请选择拒绝原因", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.refuse_cause_info).performClick();
		Intent causeIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(AfterSaleApplyRefuseCauseActivity.class.getName(), causeIntent.getComponent().getClassName());
		AfterSaleApplyRefuseCauseActivity causes = start(AfterSaleApplyRefuseCauseActivity.class, causeIntent);
		ListView causeList = causes.findViewById(R.id.listview);
		// The cause list may have headers, so it only counts as filled once it holds more items
		// than headers.
		AppTestSupport.waitUntil(() -> causeList.getAdapter().getCount() > causeList.getHeaderViewsCount());
		int first = causeList.getHeaderViewsCount();
		View firstCause = causeList.getAdapter().getView(first, null, causeList);
		String cause = ((TextView) firstCause.findViewById(R.id.refuse_cause_content)).getText().toString();
		// Tapping a cause finishes the cause screen with a result; that result code and intent are
		// handed to the form together with the intent that started the cause screen.
		causeList.performItemClick(firstCause, first, first);
		assertTrue(causes.isFinishing());
		shadowOf(form).receiveResult(causeIntent, shadowOf(causes).getResultCode(), shadowOf(causes).getResultIntent());
		form.findViewById(R.id.submit_btn).performClick();
		assertEquals("请填写拒绝说明", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.refuse_remark)).setText("商品已拆封使用");
		form.findViewById(R.id.submit_btn).performClick();
		// After the submit the form finishes and the detail's title turns to 已拒绝; state 7 and a
		// progress text holding both the cause and the remark confirm it on the server.
		AppTestSupport.waitUntil(form::isFinishing);
		assertEquals("已拒绝该申请", ShadowToast.getTextOfLatestToast());
		TextView retTitle = ret.findViewById(R.id.tv_head_title);
		AppTestSupport.waitUntil(() -> "已拒绝".equals(retTitle.getText().toString()));
		JsonObject refused = AppTestSupport.serverGet("refund_biz/refundDetail", "request_id=" + returnId);
		assertEquals(7, refused.getAsJsonObject("data").getAsJsonObject("refund_info").get("state").getAsInt());
		String said = refused.getAsJsonObject("data").getAsJsonArray("progress").toString();
		assertTrue(said, said.contains(cause) && said.contains("商品已拆封使用"));
		// The seller's answer, on the right: its white lines on a bubble that is not white.
		ViewGroup answer = ret.findViewById(R.id.right_detail_layout);
		int bubble = ((ColorDrawable) ((View) answer.getParent()).getBackground()).getColor();
		assertNotEquals(bubble, ((TextView) answer.getChildAt(0)).getCurrentTextColor());
	}

	/**
	 * Fails unless the intent targets type, then builds and shows the activity.
	 */
	private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return show(type, intent).get(); // the detail page listens on the event bus until destroyed
	}

	/** Taps the row of this refund type; the detail page it starts. */
	private AfterSaleDetailActivity openRow(RefundListActivity list, ListView rows, String type) {
		// Only data rows are scanned; each row is built from the adapter, and a click on its
		// content area makes the list start the detail.
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			if (type.equals(((TextView) row.findViewById(R.id.tv_refund_type)).getText().toString())) {
				row.findViewById(R.id.layout_content).performClick();
				return start(AfterSaleDetailActivity.class, shadowOf(list).getNextStartedActivity());
			}
		}
		throw new AssertionError("no " + type + " row");
	}

	/**
	 * The refund_info part of the server's refund detail for one request id.
	 */
	private static JsonObject refundInfo(String id) throws Exception {
		return AppTestSupport.serverGet("refund_biz/refundDetail", "request_id=" + id).getAsJsonObject("data")
				.getAsJsonObject("refund_info");
	}
}
