package com.valnorix.higirl.orders;

import static com.valnorix.higirl.testing.AppTestSupport.assertShown;
import static com.valnorix.higirl.testing.AppTestSupport.writeScreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.my_order.activity.ActivityAddressConfirm;
import com.valnorix.higirl.ui.my_order.activity.AfterSaleApplyRefuseActivity;
import com.valnorix.higirl.ui.my_order.activity.AfterSaleApplyRefuseCauseActivity;
import com.valnorix.higirl.ui.my_order.activity.AfterSaleDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderDetailActivity;
import com.valnorix.higirl.ui.my_order.activity.OrderListActivity;
import com.valnorix.higirl.ui.my_order.activity.RefundListActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityAddressList;
import com.valnorix.higirl.ui.shop_setting.ActivityReturnAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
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

	/** 售后申请: the list, a return's page with its goods row, 拒绝退货 with its causes, and the return address to confirm. */
	@Test
	public void afterSaleAndReturnAddress() throws Exception {
		OrderListActivity orders = OrderWorkTest.openList();
		orders.findViewById(R.id.tv_head_right).performClick();
		RefundListActivity list = show(RefundListActivity.class, shadowOf(orders).getNextStartedActivity()).get();
		ListView rows = list.findViewById(R.id.listView);
		AppTestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
		writeScreen(list, "aftersale-1-list");
		assertShown(list, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_refund_id, R.id.tv_goods_title, R.id.tv_refund_type);

		View row = null;
		for (int i = rows.getHeaderViewsCount(); row == null; i++) {
			View r = rows.getAdapter().getView(i, null, rows);
			if ("退货退款".equals(text(r, R.id.tv_refund_type)))
				row = r;
		}
		row.findViewById(R.id.layout_content).performClick();
		AfterSaleDetailActivity detail = show(AfterSaleDetailActivity.class, shadowOf(list).getNextStartedActivity()).get();
		TextView refuse = detail.findViewById(R.id.left_btn);
		AppTestSupport.waitUntil(() -> "拒绝退货".equals(refuse.getText().toString()));
		writeScreen(detail, "aftersale-2-detail");
		assertShown(detail, R.id.tv_head_left, R.id.tv_head_title, R.id.goods_info_name, R.id.goods_info_price,
				R.id.left_btn, R.id.right_btn);

		refuse.performClick();
		AfterSaleApplyRefuseActivity form = show(AfterSaleApplyRefuseActivity.class, shadowOf(detail).getNextStartedActivity()).get();
		writeScreen(form, "aftersale-3-refuse");
		assertShown(form, R.id.tv_head_left, R.id.tv_head_title, R.id.refuse_cause_info, R.id.refuse_remark_label,
				R.id.refuse_remark, R.id.submit_btn);
		form.findViewById(R.id.refuse_cause_info).performClick();
		AfterSaleApplyRefuseCauseActivity causes = show(AfterSaleApplyRefuseCauseActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).get();
		ListView causeList = causes.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> causeList.getAdapter().getCount() > causeList.getHeaderViewsCount());
		writeScreen(causes, "aftersale-4-causes");
		assertShown(causes, R.id.tv_head_left, R.id.tv_head_title, R.id.refuse_cause_content);

		Intent confirmIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddressConfirm.class)
				.putExtra("request_id", detail.getIntent().getStringExtra("service_id"));
		ActivityAddressConfirm confirm = show(ActivityAddressConfirm.class, confirmIntent).get();
		TextView name = confirm.findViewById(R.id.tv_name);
		AppTestSupport.waitUntil(() -> name.getText().length() > 0);
		writeScreen(confirm, "aftersale-5-address-confirm");
		assertShown(confirm, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_name, R.id.tv_phone, R.id.tv_address,
				R.id.address_layout, R.id.et_content, R.id.tv_over);
	}

	/** 设置 › 退货地址: the list with its add entry, then a row's edit page. */
	@Test
	public void returnAddresses() throws Exception {
		ActivityAddressList list = show(ActivityAddressList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityAddressList.class)).get();
		ListView rows = list.findViewById(R.id.listview);
		AppTestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
		writeScreen(list, "address-1-list");
		assertShown(list, R.id.tv_head_left, R.id.tv_head_title, R.id.cb_select, R.id.tv_name, R.id.tv_address);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		ActivityReturnAddress edit = show(ActivityReturnAddress.class, shadowOf(list).getNextStartedActivity()).get();
		writeScreen(edit, "address-2-edit");
		assertShown(edit, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_country, R.id.et_name, R.id.et_tel,
				R.id.jumpProvincialCity, R.id.et_address, R.id.et_zipcode, R.id.et_refund_content, R.id.save);
	}
}
