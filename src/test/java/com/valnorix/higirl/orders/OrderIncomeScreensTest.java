package com.valnorix.higirl.orders;

import static com.valnorix.higirl.testing.AppTestSupport.assertShown;
import static com.valnorix.higirl.testing.AppTestSupport.writeScreen;

import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Issue 21: the order, shipping, after-sale, address, income and deposit screens show their controls at 360x640dp. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderIncomeScreensTest extends AreaTestBase {

	/** 订单管理: the tabs and a paid order's row, then that order's page. */
	@Test
	public void ordersAndOrderPage() throws Exception {
		OrderListActivity list = OrderWorkTest.openList();
		OrderDetailActivity order = OrderWorkTest.openOrder(list, 1, o -> "2".equals(o.order_status));
		writeScreen(list, "orders-1-list");
		assertShown(list, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.searchView,
				R.id.id_stickynavlayout_indicator, R.id.viewPager);
		writeScreen(order, "orders-2-order");
		assertShown(order, R.id.tv_head_title, R.id.orderNum);
	}
}
