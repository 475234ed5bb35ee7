/*
 * Drives the order list and order detail screens under a paused looper by tapping real views, then
 * checks both what the screens show and the order as the server's order/get_detail endpoint
 * returns it. openList waits for the header badge. openOrder clicks a tab, polls every page the
 * pager holds until a row matches the predicate, clicks that row and builds the detail activity
 * from the intent the list started. The helpers are package-visible so the other order tests reuse
 * them. detail(orderId) is the single read of server state, and it fails unless the reply code is
 * 0.
 */
package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_order.ViewOrderListItemInclude;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Predicate;

/** Working an order from its page (prepare, ID request, SKU remark, freight, delay receipt). */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderWorkTest extends AreaTestBase {

	/** A paid order: prepare the goods, ask the buyer for the ID card, write a remark on the SKU, back to the list. */
	@Test
	public void prepareAskForIdAndRemarkAPaidOrder() throws Exception {
		OrderListActivity list = openList();
		// Tab 1 with status_desc "待发货" selects a paid order that has not been prepared yet. If no
		// such row appears, openOrder's wait fails.
		OrderDetailActivity detail = openOrder(list, 1, o -> "待发货".equals(o.status_desc));
		// The id is taken from the intent the page was started with, so the later server reads
		// query exactly the order the page shows.
		String orderId = detail.getIntent().getStringExtra("key_order_id");

		TextView bottom = detail.findViewById(R.id.btn_bottom);
		assertEquals(detail.getString(R.string.order_prepare_goods), bottom.getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.trans_fee_edit_btn).getVisibility()); // paid: freight fixed
		// The prepare request is asynchronous, so the new button label and the server status are
		// checked only after its toast arrives.
		bottom.performClick();
		AppTestSupport.waitUntil(() -> "备货成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(detail.getString(R.string.order_send_goods), bottom.getText().toString());
		// Reading the server again shows that the request changed the stored order, not only the
		// button label.
		assertEquals("备货中", detail(orderId).get("status_desc").getAsString());

		TextView askId = detail.findViewById(R.id.id_should_identy);
		// Visibility is checked on the button's parent row, because that row is what the page
		// hides once the request is made.
		assertEquals(View.VISIBLE, ((View) askId.getParent()).getVisibility());
		askId.performClick();
		TextView idState = detail.findViewById(R.id.id_orderIndentyCardStatusText);
		AppTestSupport.waitUntil(() -> "已发起身份补录".equals(idState.getText().toString()));
		assertEquals(View.GONE, ((View) askId.getParent()).getVisibility());
		// Once the request is recorded, the server sets express.identity_card_update_flag to 1.
		assertEquals(1, detail(orderId).getAsJsonObject("express").get("identity_card_update_flag").getAsInt());

		ViewOrderListItemInclude sku = (ViewOrderListItemInclude) ((ViewGroup) detail.findViewById(R.id.goodsContainer)).getChildAt(0);
		TextView save = sku.findViewById(R.id.item_save);
		// The first click puts the SKU row into edit mode and relabels the button "保存". The second
		// click, after typing, saves. The label returning to "编辑" is the sign that the reply
		// arrived.
		save.performClick();
		assertEquals("保存", save.getText().toString());
		((EditText) sku.findViewById(R.id.solder_notes)).setText("周五前发顺丰");
		save.performClick();
		AppTestSupport.waitUntil(() -> "编辑".equals(save.getText().toString()));
		assertEquals("周五前发顺丰", ((TextView) sku.findViewById(R.id.solder_notes_text)).getText().toString());
		assertEquals("周五前发顺丰", detail(orderId).getAsJsonArray("skus").get(0).getAsJsonObject().get("shop_remark").getAsString());
		// getLatestDialog can be null when no dialog has been shown, hence the null check before
		// isShowing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse("a progress dialog is left up", dialog != null && dialog.isShowing());

		// Back hands the list the order's tab to refresh.
		detail.findViewById(R.id.tv_head_left).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The result must carry order_type 2 for this prepared order. A missing extra reads as the
		// default 0 and fails.
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("order_type", 0));
	}

	/**
	 * Freight can be edited while the order is unpaid (a non-number is refused by the screen, "0"
	 * is free shipping); a shipped order's receipt can be delayed once, after a confirmation.
	 */
	@Test
	public void freightWhileUnpaidAndDelayReceiptWhenShipped() throws Exception {
		OrderListActivity list = openList();
		// Tab 0 with order_status "1". For this order the fee edit button is available, unlike the
		// paid order above where it is GONE.
		OrderDetailActivity unpaid = openOrder(list, 0, o -> "1".equals(o.order_status));
		String unpaidId = unpaid.getIntent().getStringExtra("key_order_id");
		TextView edit = unpaid.findViewById(R.id.trans_fee_edit_btn);
		TextView fee = unpaid.findViewById(R.id.trans_fee);
		EditText feeInput = unpaid.findViewById(R.id.trans_fee_edit);
		// The first click opens the fee input and the second click submits what was typed.
		edit.performClick();
		assertEquals(View.VISIBLE, feeInput.getVisibility());
		// The screen refuses a non-numeric value locally with a toast and sends nothing. That is
		// why the server fee is asserted, with no wait, to still be "10.00".
		feeInput.setText("十元");
		edit.performClick();
		assertEquals("输入格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals("10.00", detail(unpaidId).getAsJsonObject("express_fee").get("express_fee").getAsString());
		// "0" passes the check. The fee text becomes "包邮" instead of an amount, and the shown
		// total must equal the server's recomputed order_amount prefixed with "￥".
		feeInput.setText("0");
		edit.performClick();
		AppTestSupport.waitUntil(() -> "包邮".equals(fee.getText().toString()));
		assertEquals("编辑", edit.getText().toString());
		JsonObject changed = detail(unpaidId);
		assertEquals("0.00", changed.getAsJsonObject("express_fee").get("express_fee").getAsString());
		assertEquals("￥" + changed.get("order_amount").getAsString(),
				((TextView) unpaid.findViewById(R.id.totalPrice)).getText().toString());
		close(unpaid); // closed and destroyed: the page lets go of its static order

		// Tab 2 with order_status "5" is a shipped order, whose bottom button offers to extend the
		// receipt time.
		OrderDetailActivity shipped = openOrder(list, 2, o -> "5".equals(o.order_status));
		String shippedId = shipped.getIntent().getStringExtra("key_order_id");
		TextView bottom = shipped.findViewById(R.id.btn_bottom);
		assertEquals(shipped.getString(R.string.order_add_time), bottom.getText().toString());
		bottom.performClick();
		// The delay asks for confirmation first; only tapping bnConfirm on the latest dialog sends
		// the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(() -> "延长收货时间成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, bottom.getVisibility());
		// After one successful delay, delay_able drops to 0 and the button is hidden, so the delay
		// cannot be repeated.
		assertEquals(0, detail(shippedId).get("delay_able").getAsInt());
	}

	// ---- shared with the other order tests -----------------------------------------------------

	/** The order screen as Main › 订单管理 starts it, its refund badge loaded. */
	static OrderListActivity openList() {
		// The screen is started with a plain intent, the same way the main screen starts it, and
		// get() returns the running activity.
		OrderListActivity screen = show(OrderListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class)).get();
		TextView badge = screen.findViewById(R.id.tv_head_right_tip);
		// Returning only after the badge is visible means the screen's first loads have come back
		// before callers start tapping tabs.
		AppTestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		return screen;
	}

	/** A tab of the order screen's strip (0 待付款 … 3 取消). */
	static View tab(OrderListActivity list, int position) {
		// The strip's first child holds one view per tab, in order, so position indexes straight
		// into it. An out-of-range position yields null, and the caller's click then throws.
		PagerSlidingTabStrip strip = list.findViewById(R.id.id_stickynavlayout_indicator);
		return ((ViewGroup) strip.getChildAt(0)).getChildAt(position);
	}

	/** Taps the 取消 tab and returns its loaded page, a buyer's cancel request (status 3) on top. */
	static ListView cancelRequests(OrderListActivity list) {
		tab(list, 3).performClick();
		ViewPager pager = list.findViewById(R.id.viewPager);
		// A one-element array lets the lambda record the found list, since a local captured by a
		// lambda must be effectively final.
		ListView[] rows = new ListView[1];
		AppTestSupport.waitUntil(() -> {
			// The pager keeps several pages as children, not only the current one, so every child
			// is scanned. When more than one matches, the last match wins.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView l = pager.getChildAt(i).findViewById(R.id.refreshListView);
				List<OrderDataNewModel> orders = OrderListTest.orders(l);
				if (!orders.isEmpty() && "3".equals(orders.get(0).order_status))
					rows[0] = l;
			}
			return rows[0] != null;
		});
		return rows[0];
	}

	/** Opens a tab (by its strip), taps the first row that matches and opens the order page that the row starts. */
	static OrderDetailActivity openOrder(OrderListActivity list, int tab, Predicate<OrderDataNewModel> which) {
		ViewPager pager = list.findViewById(R.id.viewPager);
		tab(list, tab).performClick();
		// The tab click must switch the pager at once. Only the page contents load asynchronously.
		assertEquals(tab, pager.getCurrentItem());
		ListView[] rows = new ListView[1];
		AppTestSupport.waitUntil(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView l = pager.getChildAt(i).findViewById(R.id.refreshListView);
				// OrderListTest.orders reads the models behind a list view. One matching order
				// anywhere in a page is enough to select that page.
				for (OrderDataNewModel o : OrderListTest.orders(l))
					if (which.test(o))
						rows[0] = l;
			}
			return rows[0] != null;
		});
		List<OrderDataNewModel> orders = OrderListTest.orders(rows[0]);
		// A second pass finds the first matching position in the chosen list. The loop stops as
		// soon as position is set.
		int position = -1;
		for (int i = 0; i < orders.size() && position < 0; i++)
			if (which.test(orders.get(i)))
				position = i;
		// Header views come before the data rows, so the header count is added. For example, with
		// one header and a match at index 2, adapter position 3 is built fresh without a recycled
		// view.
		View row = rows[0].getAdapter().getView(rows[0].getHeaderViewsCount() + position, null, rows[0]);
		row.performClick();
		// The list starts the detail page for a result, which is how the tab sent back on exit
		// reaches it. The intent's key_order_id must be the tapped row's id.
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(orders.get(position).order_id, next.getStringExtra("key_order_id"));
		OrderDetailActivity detail = show(OrderDetailActivity.class, next).get();
		TextView number = detail.findViewById(R.id.orderNum);
		// The page loads its order asynchronously. Waiting until the number field ends with the id
		// ensures the fields are filled before the caller reads them.
		AppTestSupport.waitUntil(() -> number.getText().toString().endsWith(next.getStringExtra("key_order_id")));
		return detail;
	}

	/** The order as the stand-in now has it. */
	static JsonObject detail(String orderId) throws Exception {
		// The read bypasses the UI, so assertions see what the server actually stored.
		JsonObject reply = AppTestSupport.serverGet("order/get_detail", "order_id=" + orderId);
		assertEquals(0, reply.get("code").getAsInt());
		return reply.getAsJsonObject("data");
	}
}
