package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.OrderDataNewModel;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_order.ActivitySupplementExpress;
import com.valnorix.higirl.ui.my_order.ViewOrderList;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.my_order.activity.RefundListActivity;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** The order tabs with their counts, a tab's list, the search, the refund badge. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderListTest extends AreaTestBase {

	@Test
	public void tabsCountsListAndSearch() {
		Store store = AppTestSupport.server.store();
		List<Store.Order> paid = new ArrayList<>(), cancelAsked = new ArrayList<>();
		for (Store.Order o : store.orders.values()) {
			if ("2".equals(o.status))
				paid.add(o);
			if ("3".equals(o.status))
				cancelAsked.add(o);
		}

		// Main › 订单管理 starts the screen without extras; it opens on the paid tab.
		OrderListActivity screen = OrderWorkTest.openList();
		PagerSlidingTabStrip tabs = screen.findViewById(R.id.id_stickynavlayout_indicator);
		ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
		TextView paidMark = tabRow.getChildAt(1).findViewById(R.id.mark);
		TextView cancelMark = tabRow.getChildAt(3).findViewById(R.id.mark);
		TextView badge = screen.findViewById(R.id.tv_head_right_tip);
		AppTestSupport.waitUntil(() -> paidMark.getVisibility() == View.VISIBLE && badge.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(paid.size()), paidMark.getText().toString());
		assertEquals(String.valueOf(cancelAsked.size()), cancelMark.getText().toString());
		assertEquals("2", badge.getText().toString()); // the seeded refund and return, both open

		// Only the open tab loads its list: the paid orders.
		ViewPager pager = screen.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		AppTestSupport.waitUntil(() -> loadedPages(pager).size() == 1
				&& orders(loadedPages(pager).get(0)).size() == paid.size());
		for (OrderDataNewModel o : orders(loadedPages(pager).get(0)))
			assertEquals("2", o.order_status);

		// Search by the order number's tail: the tabs give way to one result list.
		Store.Order wanted = paid.get(0);
		EditText search = screen.findViewById(R.id.searchView);
		search.setText(wanted.sn.substring(wanted.sn.length() - 6));
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ViewGroup page = (ViewGroup) pager.getParent();
		ListView results = (ListView) page.getChildAt(page.getChildCount() - 1); // the search results, not a tab's list
		assertEquals(View.VISIBLE, results.getVisibility());
		AppTestSupport.waitUntil(() -> orders(results).size() == 1);
		assertEquals(wanted.id, orders(results).get(0).order_id);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.GONE, tabs.getVisibility());
		View row = results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
		assertEquals("订单号：" + wanted.id, ((TextView) row.findViewById(R.id.tv_order_number)).getText().toString());

		// Clearing the search brings the tabs back; the header's right button opens the refunds.
		screen.findViewById(R.id.btn_delete).performClick();
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals("", search.getText().toString());
		screen.findViewById(R.id.tv_head_right).performClick();
		assertEquals(RefundListActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * An order page's result reloads the tab of the order's own status: a closed order (已关闭)
	 * gets a second logistics segment, and back on the list 已关闭 shows the order that the server
	 * closed in the meantime.
	 */
	@Test
	public void detailResultReloadsItsOwnTab() throws Exception {
		Store.Order shipped = null, received = null;
		for (Store.Order o : store.orders.values()) {
			if ("5".equals(o.status))
				shipped = o;
			if ("6".equals(o.status))
				received = o;
		}
		String closedId = shipped.id, receivedId = received.id;
		synchronized (store) {
			shipped.status = "20"; // closed after shipping, so it keeps its package
		}
		OrderListActivity list = OrderWorkTest.openList();
		OrderDetailActivity detail = OrderWorkTest.openOrder(list, 5, o -> closedId.equals(o.order_id));
		ViewPager pager = list.findViewById(R.id.viewPager);
		ListView closedPage = null;
		for (ListView l : loadedPages(pager))
			if (orders(l).stream().anyMatch(o -> closedId.equals(o.order_id)))
				closedPage = l;

		// 补充物流信息 on the order page, as LogisticsTest does for a shipped order.
		detail.findViewById(R.id.supplement_express_info).performClick();
		Intent supplementIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		ActivitySupplementExpress form = Robolectric.buildActivity(ActivitySupplementExpress.class, supplementIntent).setup().get();
		((EditText) form.findViewById(R.id.express_western_number)).setText("YT9876543210");
		form.findViewById(R.id.choose_express_western).performClick();
		LogisticsTest.pickCompany(form, 1, "圆通速递");
		form.findViewById(R.id.tran_sure).performClick();
		shadowOf(detail).receiveResult(supplementIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		AppTestSupport.waitUntil(() -> "提交物流信息成功".equals(ShadowToast.getTextOfLatestToast()));

		// Meanwhile the received order is closed too; back hands the list type 20, and 已关闭 reloads.
		synchronized (store) {
			received.status = "20";
		}
		detail.findViewById(R.id.tv_head_left).performClick();
		assertEquals(20, shadowOf(detail).getResultIntent().getIntExtra("order_type", 0));
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		ListView page = closedPage;
		AppTestSupport.waitUntil(() -> orders(page).stream().anyMatch(o -> receivedId.equals(o.order_id)));
	}

	/** The lists of the tab pages that have loaded rows. */
	static List<ListView> loadedPages(ViewPager pager) {
		List<ListView> pages = new ArrayList<>();
		assertEquals(7, pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = ((ViewOrderList) pager.getChildAt(i)).findViewById(R.id.refreshListView);
			if (!orders(list).isEmpty())
				pages.add(list);
		}
		return pages;
	}

	static List<OrderDataNewModel> orders(ListView list) {
		List<OrderDataNewModel> result = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null)
			return result;
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof OrderDataNewModel)
				result.add((OrderDataNewModel) adapter.getItem(i));
		return result;
	}
}
