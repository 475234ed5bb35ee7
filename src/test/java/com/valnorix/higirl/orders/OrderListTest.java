/*
 * Checks the order list screen against the seeded store. It covers the count marks on the tabs,
 * the fact that only the selected tab's page loads, the search that swaps the tabs for one result
 * list, clearing that search, and the header button that opens refunds. The test first splits the
 * store's orders by status "2" and "3" to get the expected counts, then reads the same numbers off
 * the tab strip. loadedPages and orders read what the pager's pages and a ListView's adapter hold
 * at that moment. CancelRequestTest uses orders to get the id of a cancel-tab row.
 */
package com.valnorix.higirl.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.valnorix.higirl.ui.my_order.ViewOrderList;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.my_order.activity.RefundListActivity;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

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
		// The expected counts come from the store before the screen opens, so they do not depend
		// on what the screen fetches.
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
		// The strip's first child is the row of tab views; children 1 and 3 are the tabs whose
		// mark TextViews carry counts.
		ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
		TextView paidMark = tabRow.getChildAt(1).findViewById(R.id.mark);
		TextView cancelMark = tabRow.getChildAt(3).findViewById(R.id.mark);
		TextView badge = screen.findViewById(R.id.tv_head_right_tip);
		// The counts are read only once the paid mark and the refund badge are both visible.
		AppTestSupport.waitUntil(() -> paidMark.getVisibility() == View.VISIBLE && badge.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(paid.size()), paidMark.getText().toString());
		assertEquals(String.valueOf(cancelAsked.size()), cancelMark.getText().toString());
		assertEquals("2", badge.getText().toString()); // the seeded refund and return, both open

		// Only the open tab loads its list: the paid orders.
		ViewPager pager = screen.findViewById(R.id.viewPager);
		// The screen opens on page 1, the tab whose rows all carry order_status "2".
		assertEquals(1, pager.getCurrentItem());
		// Exactly one page may hold rows, so a second tab loading its list also keeps this wait
		// from succeeding.
		AppTestSupport.waitUntil(() -> loadedPages(pager).size() == 1
				&& orders(loadedPages(pager).get(0)).size() == paid.size());
		for (OrderDataNewModel o : orders(loadedPages(pager).get(0)))
			assertEquals("2", o.order_status);

		// Search by the order number's tail: the tabs give way to one result list.
		Store.Order wanted = paid.get(0);
		EditText search = screen.findViewById(R.id.searchView);
		// Types the last six characters of the sn: for a twelve-character sn, substring(6) gives
		// characters 7 to 12.
		search.setText(wanted.sn.substring(wanted.sn.length() - 6));
		// onEditorAction with IME_ACTION_SEARCH runs the search as the keyboard's search key
		// would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ViewGroup page = (ViewGroup) pager.getParent();
		// The result list is taken as the last child of the pager's parent.
		ListView results = (ListView) page.getChildAt(page.getChildCount() - 1); // the search results, not a tab's list
		assertEquals(View.VISIBLE, results.getVisibility());
		AppTestSupport.waitUntil(() -> orders(results).size() == 1);
		assertEquals(wanted.id, orders(results).get(0).order_id);
		assertEquals(View.GONE, pager.getVisibility());
		assertEquals(View.GONE, tabs.getVisibility());
		View row = results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
		// The row shows wanted.id after "订单号：", not the sn that was searched.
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

	/** The lists of the tab pages that have loaded rows. */
	static List<ListView> loadedPages(ViewPager pager) {
		List<ListView> pages = new ArrayList<>();
		// The pager must hold all seven tab pages as children at once, or the loop below would
		// miss tabs.
		assertEquals(7, pager.getChildCount());
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page is a ViewOrderList whose refreshListView holds that tab's rows.
			ListView list = ((ViewOrderList) pager.getChildAt(i)).findViewById(R.id.refreshListView);
			// A page counts only if its adapter holds at least one order model, so a tab that
			// loaded zero orders is left out.
			if (!orders(list).isEmpty())
				pages.add(list);
		}
		return pages;
	}

	/**
	 * Collects the adapter's OrderDataNewModel items in adapter order and skips items of any other
	 * type; a list with no adapter yields an empty list, so callers can poll before loading.
	 */
	static List<OrderDataNewModel> orders(ListView list) {
		List<OrderDataNewModel> result = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		if (adapter == null)
			return result;
		// getItem is called twice for each matching position, once for the type test and once for
		// the cast.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof OrderDataNewModel)
				result.add((OrderDataNewModel) adapter.getItem(i));
		return result;
	}
}
