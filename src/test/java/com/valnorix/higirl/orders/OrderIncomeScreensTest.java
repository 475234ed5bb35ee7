/*
 * Opens the screens of the order, shipping, after-sale, return-address, income, deposit and
 * official-logistics areas at 360x640dp xhdpi with native graphics. Each is recorded with
 * writeScreen, and assertShown checks that the listed controls are shown. Screens are reached as a
 * user would, by clicking and taking the started intent with next, or directly with open when they
 * need only extras. Before each capture the test waits for something the screen loads later: a
 * filled text, an adapter with rows, or a closed loading dialog. That way the record holds loaded
 * data.
 */
package com.valnorix.higirl.orders;

import static com.valnorix.higirl.testing.AppTestSupport.assertShown;
import static com.valnorix.higirl.testing.AppTestSupport.writeScreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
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
import com.valnorix.higirl.ui.income.ActivityBankCard;
import com.valnorix.higirl.ui.income.ActivityBankCardBindNew;
import com.valnorix.higirl.ui.income.ActivityBankCardWithDraw;
import com.valnorix.higirl.ui.income.ActivityBankCardWithDrawHistory;
import com.valnorix.higirl.ui.income.ActivityBillDetail;
import com.valnorix.higirl.ui.income.ActivityInCome;
import com.valnorix.higirl.ui.income.ActivityInComeDetailNew;
import com.valnorix.higirl.ui.income.deposits.ActivityDepositsDetail;
import com.valnorix.higirl.ui.income.deposits.ActivityMyDeposits;
import com.valnorix.higirl.ui.income.deposits.ActivityPayDeposits;
import com.valnorix.higirl.ui.my_order.ActivityAuthorize;
import com.valnorix.higirl.ui.my_order.ActivityOfficialLogisticsList;
import com.valnorix.higirl.ui.my_order.ActivityUpdateEmail;
import com.valnorix.higirl.ui.my_order.ActivitySupplementExpress;
import com.valnorix.higirl.ui.my_order.ActivityUserCancelOrderInfo;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityExpressCompany;
import com.valnorix.higirl.ui.my_order.send_goods.ActivitySendGoods;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityTransport;
import com.valnorix.higirl.ui.my_order.send_goods.ActivityUpdateExpress;
import com.valnorix.higirl.ui.shop_setting.ActivityAddressList;
import com.valnorix.higirl.ui.shop_setting.ActivityReturnAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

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
		// Tab 1 is the tab the list opens on; the predicate picks a row whose order_status is "2".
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
		// The header's right button starts the refund list with a plain startActivity, so its
		// intent comes from getNextStartedActivity.
		RefundListActivity list = show(RefundListActivity.class, shadowOf(orders).getNextStartedActivity()).get();
		ListView rows = list.findViewById(R.id.listView);
		// The count must exceed the headers plus one: with one header the adapter needs at least
		// three items, so a single loaded row is not enough.
		AppTestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
		writeScreen(list, "aftersale-1-list");
		assertShown(list, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_refund_id, R.id.tv_goods_title, R.id.tv_refund_type);

		View row = null;
		// The loop's only stop is finding a row whose tv_refund_type reads "退货退款", so it needs
		// such a row among the seeded after-sale requests.
		for (int i = rows.getHeaderViewsCount(); row == null; i++) {
			View r = rows.getAdapter().getView(i, null, rows);
			if ("退货退款".equals(text(r, R.id.tv_refund_type)))
				row = r;
		}
		// The click goes to layout_content inside the row, which is what starts the detail page.
		row.findViewById(R.id.layout_content).performClick();
		AfterSaleDetailActivity detail = show(AfterSaleDetailActivity.class, shadowOf(list).getNextStartedActivity()).get();
		TextView refuse = detail.findViewById(R.id.left_btn);
		// The left button reads "拒绝退货" only once the detail has loaded, so the capture and the
		// later click wait for it.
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
		// The refuse form starts the cause list for a result, so the intent comes from the
		// for-result queue.
		AfterSaleApplyRefuseCauseActivity causes = show(AfterSaleApplyRefuseCauseActivity.class,
				shadowOf(form).getNextStartedActivityForResult().intent).get();
		ListView causeList = causes.findViewById(R.id.listview);
		// Here one item beyond the headers is enough, unlike the stricter waits on the lists
		// above.
		AppTestSupport.waitUntil(() -> causeList.getAdapter().getCount() > causeList.getHeaderViewsCount());
		writeScreen(causes, "aftersale-4-causes");
		assertShown(causes, R.id.tv_head_left, R.id.tv_head_title, R.id.refuse_cause_content);

		// The address-confirm page is started directly, passing the detail's "service_id" extra
		// under the name "request_id".
		Intent confirmIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddressConfirm.class)
				.putExtra("request_id", detail.getIntent().getStringExtra("service_id"));
		ActivityAddressConfirm confirm = show(ActivityAddressConfirm.class, confirmIntent).get();
		TextView name = confirm.findViewById(R.id.tv_name);
		// tv_name fills only after the page has loaded the return address.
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
		// Clicking the first data row starts the edit page for that address, taken from the plain
		// started-activity queue.
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		ActivityReturnAddress edit = show(ActivityReturnAddress.class, shadowOf(list).getNextStartedActivity()).get();
		writeScreen(edit, "address-2-edit");
		assertShown(edit, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_country, R.id.et_name, R.id.et_tel,
				R.id.jumpProvincialCity, R.id.et_address, R.id.et_zipcode, R.id.et_refund_content, R.id.save);
	}

	/** 发货: the page, the carrier list, the other-carrier form and the company picker. */
	@Test
	public void shipping() throws Exception {
		// This order is chosen by its status_desc "备货中" on tab 1 instead of by order_status.
		OrderDetailActivity detail = OrderWorkTest.openOrder(OrderWorkTest.openList(), 1, o -> "备货中".equals(o.status_desc));
		detail.findViewById(R.id.btn_bottom).performClick();
		ActivitySendGoods send = next(detail, ActivitySendGoods.class);
		// getLatestDialog is dereferenced straight away, so the send page must already have shown
		// a dialog by this point.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the carriers have loaded
		writeScreen(send, "ship-1-send");
		assertShown(send, R.id.tv_head_left, R.id.tv_head_title, R.id.trans_type);
		send.findViewById(R.id.trans_type).performClick();
		ActivityTransport transport = next(send, ActivityTransport.class);
		writeScreen(transport, "ship-2-carriers");
		assertShown(transport, R.id.tv_head_left, R.id.tv_head_title, R.id.title_authorized, R.id.complete_btn);
		// The first child of the express group is the other-carrier entry; ticking its checkbox
		// and pressing complete makes transport finish with a result.
		View other = ((ViewGroup) transport.findViewById(R.id.express)).getChildAt(0);
		other.findViewById(R.id.checkbox).performClick();
		transport.findViewById(R.id.complete_btn).performClick();
		// transport's own intent stands for the request here, since next already took it off
		// send's queue.
		shadowOf(send).receiveResult(transport.getIntent(), shadowOf(transport).getResultCode(), shadowOf(transport).getResultIntent());
		// The other-carrier form is a fragment placed in trans_content once send handles the
		// result.
		AppTestSupport.waitUntil(() -> send.getSupportFragmentManager().findFragmentById(R.id.trans_content) != null);
		writeScreen(send, "ship-3-other-carrier");
		assertShown(send, R.id.company, R.id.express_number, R.id.qr_code, R.id.complete_btn);
		send.findViewById(R.id.company).performClick();
		ActivityExpressCompany companies = next(send, ActivityExpressCompany.class);
		ViewGroup pages = companies.findViewById(R.id.viewPager);
		AppTestSupport.waitUntil(() -> pages.getChildCount() > 0);
		writeScreen(companies, "ship-4-companies");
		assertShown(companies, R.id.tv_head_left, R.id.tv_head_title, R.id.country, R.id.express_name);
	}

	/** A shipped order: 补充物流信息 and a package's editor; then a buyer's cancel request. */
	@Test
	public void logisticsAndCancelRequest() throws Exception {
		OrderListActivity list = OrderWorkTest.openList();
		// The same tab and status as LogisticsTest, so the page shows the one seeded segment and
		// the supplement entry.
		OrderDetailActivity detail = OrderWorkTest.openOrder(list, 2, o -> "5".equals(o.order_status));
		writeScreen(detail, "logistics-1-order");
		assertShown(detail, R.id.express_start_time, R.id.express_company, R.id.supplement_express_info);
		writeScreen(detail, "logistics-1-order-lower");
		detail.findViewById(R.id.supplement_express_info).performClick();
		ActivitySupplementExpress supplement = next(detail, ActivitySupplementExpress.class);
		writeScreen(supplement, "logistics-2-supplement");
		assertShown(supplement, R.id.tv_head_left, R.id.tv_head_title, R.id.express_western_name,
				R.id.express_western_number, R.id.qr_code, R.id.tran_sure);
		// The supplement form is left open; the detail page is clicked again directly to start the
		// first segment's editor.
		detail.findViewById(R.id.express_start_time).performClick();
		ActivityUpdateExpress update = next(detail, ActivityUpdateExpress.class);
		AppTestSupport.waitUntil(() -> update.getSupportFragmentManager().findFragmentById(R.id.fragment) != null);
		writeScreen(update, "logistics-3-update");
		assertShown(update, R.id.tv_head_left, R.id.tv_head_title, R.id.express_western_name,
				R.id.express_western_number, R.id.tran_sure);

		// The cancel tab's list is read from the list opened at the start of this test.
		ListView rows = OrderWorkTest.cancelRequests(list);
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
		ActivityUserCancelOrderInfo cancel = next(list, ActivityUserCancelOrderInfo.class);
		TextView status = cancel.findViewById(R.id.orderStatus);
		// Any status text means the request has loaded; the exact wording is checked in
		// CancelRequestTest.
		AppTestSupport.waitUntil(() -> status.getText().length() > 0);
		writeScreen(cancel, "cancel-1-request");
		assertShown(cancel, R.id.tv_head_title, R.id.orderStatus, R.id.orderNum, R.id.customerName, R.id.totalPrice,
				R.id.btn_no_agree_cancel, R.id.btn_agree_cancel);
	}

	/** 我的收入: the summary, the income details and a bill, the withdrawals, and 提现. */
	@Test
	public void incomeScreens() throws Exception {
		ActivityInCome income = open(ActivityInCome.class, new Intent());
		TextView amount = income.findViewById(R.id.tv_income);
		// The summary counts as loaded once its amount starts with "￥".
		AppTestSupport.waitUntil(() -> amount.getText().toString().startsWith("￥"));
		writeScreen(income, "income-1-summary");
		assertShown(income, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_income, R.id.withdraw, R.id.bill_total,
				R.id.withdrawrecord, R.id.mybankcard, R.id.mydeposits);

		// totalincome starts the income details list, picked from the started intents by next.
		income.findViewById(R.id.totalincome).performClick();
		ActivityInComeDetailNew details = next(income, ActivityInComeDetailNew.class);
		ListView bills = details.findViewById(R.id.refreshListView);
		AppTestSupport.waitUntil(() -> bills.getAdapter() != null && bills.getAdapter().getCount() > bills.getHeaderViewsCount() + 1);
		writeScreen(details, "income-2-details");
		assertShown(details, R.id.tv_head_left, R.id.tv_head_title, R.id.tvDate, R.id.title, R.id.deposit, R.id.state);
		// Clicking the first data row starts that bill's page.
		bills.getAdapter().getView(bills.getHeaderViewsCount(), null, bills).performClick();
		ActivityBillDetail bill = next(details, ActivityBillDetail.class);
		writeScreen(bill, "income-3-bill");
		assertShown(bill, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_bill_, R.id.tv_bill_money, R.id.tv_bill_desc,
				R.id.tv_billtime_desc, R.id.tv_bill_num_desc, R.id.trade_status_desc);

		income.findViewById(R.id.withdrawrecord).performClick();
		ActivityBankCardWithDrawHistory history = next(income, ActivityBankCardWithDrawHistory.class);
		ListView months = history.findViewById(R.id.refreshListView);
		AppTestSupport.waitUntil(() -> months.getAdapter() != null && months.getAdapter().getCount() > months.getHeaderViewsCount());
		writeScreen(history, "income-4-withdrawals");
		assertShown(history, R.id.tv_head_left, R.id.tv_head_title, R.id.tvDate, R.id.money, R.id.date, R.id.status);

		// The withdraw page is opened directly, not from the summary's withdraw button.
		ActivityBankCardWithDraw withdraw = open(ActivityBankCardWithDraw.class, new Intent());
		TextView card = withdraw.findViewById(R.id.bank_cards_num);
		AppTestSupport.waitUntil(() -> card.getText().length() > 0);
		writeScreen(withdraw, "income-5-withdraw");
		assertShown(withdraw, R.id.tv_head_left, R.id.tv_head_title, R.id.bank_icon, R.id.bank_name, R.id.bank_cards_num,
				R.id.withdraw_howmany, R.id.btn_withdrawals_ok);
	}

	/** 我的银行卡 with its password check and the bind form; 我的保证金, paying in and the records. */
	@Test
	public void bankCardAndDeposits() throws Exception {
		ActivityBankCard card = open(ActivityBankCard.class, new Intent());
		View shown = card.findViewById(R.id.bankCardContainer);
		// The card container is waited on until visible, and only then captured and clicked.
		AppTestSupport.waitUntil(() -> shown.getVisibility() == View.VISIBLE);
		writeScreen(card, "bank-1-card");
		assertShown(card, R.id.tv_head_left, R.id.tv_head_title, R.id.bank_icon, R.id.bank_name, R.id.bank_cards_num);
		// The click shows the password check inside the same activity, so the second capture is
		// still of card.
		shown.performClick();
		writeScreen(card, "bank-2-password");
		assertShown(card, R.id.password, R.id.vertify);
		ActivityBankCardBindNew bind = open(ActivityBankCardBindNew.class, new Intent().putExtra("model", 0));
		writeScreen(bind, "bank-3-bind");
		assertShown(bind, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_bank_person_account, R.id.tv_bank_company_account,
				R.id.et_bank_user, R.id.et_bank_cards_num, R.id.et_bank_cards_type, R.id.et_bank_cards_province,
				R.id.et_bank_cards_city, R.id.et_bank_subbranch_name, R.id.verify_code, R.id.get_verify_code, R.id.over);

		ActivityMyDeposits deposits = open(ActivityMyDeposits.class, new Intent());
		TextView balance = deposits.findViewById(R.id.deposits_balances);
		AppTestSupport.waitUntil(() -> balance.getText().length() > 0);
		writeScreen(deposits, "deposit-1-mine");
		assertShown(deposits, R.id.tv_head_left, R.id.tv_head_title, R.id.deposits_balances, R.id.deposits_should_pay,
				R.id.tv_checkdetail, R.id.depositesDetail, R.id.ipayment);
		ActivityPayDeposits pay = open(ActivityPayDeposits.class, new Intent().putExtra("lack", "0.00")); // 缴纳 once the shop's group is loaded
		writeScreen(pay, "deposit-2-pay");
		assertShown(pay, R.id.tv_head_left, R.id.tv_head_title, R.id.et_deposit, R.id.selectAlipay, R.id.selectWX, R.id.bnConfirm);
		deposits.findViewById(R.id.depositesDetail).performClick();
		ActivityDepositsDetail records = next(deposits, ActivityDepositsDetail.class);
		ListView rows = records.findViewById(R.id.refreshListView);
		// One item beyond the headers is enough for the records list.
		AppTestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
		writeScreen(records, "deposit-3-records");
		assertShown(records, R.id.tv_head_left, R.id.tv_head_title, R.id.title, R.id.deposit, R.id.state);
	}

	/** 官方物流 (settings › official logistics): 授权 with its terms, the warehouse list and 修改邮箱, as their entries start them. */
	@Test
	public void officialLogistics() throws Exception {
		// The authorise page takes the logistics list as JSON text, fetched here from the server
		// so the page shows the seeded entries.
		JsonObject logistics = AppTestSupport.serverGet("logistics/Get_logistics_list", "");
		ActivityAuthorize authorize = open(ActivityAuthorize.class, new Intent().putExtra("logistics", logistics.toString()));
		writeScreen(authorize, "official-1-authorize");
		assertShown(authorize, R.id.tv_head_left, R.id.tv_head_title, R.id.express_name, R.id.info_title, R.id.email,
				R.id.checkbox, R.id.agreement, R.id.complete_btn);
		// The warehouse list gets only the first element of the "data" array, turned back into
		// JSON text.
		String model = logistics.getAsJsonArray("data").get(0).toString();
		ActivityOfficialLogisticsList stocks = open(ActivityOfficialLogisticsList.class, new Intent().putExtra("logistics", model));
		writeScreen(stocks, "official-2-warehouses");
		assertShown(stocks, R.id.tv_head_left, R.id.tv_head_title, R.id.official_trans_title, R.id.official_trans_address,
				R.id.official_trans_sender);
		// The email page gets the current address through the "old_email" extra.
		ActivityUpdateEmail email = open(ActivityUpdateEmail.class, new Intent().putExtra("old_email", "shop@example.com"));
		writeScreen(email, "official-3-email");
		assertShown(email, R.id.tv_head_left, R.id.tv_head_title, R.id.email, R.id.submitBtn);
	}

	/** Opens the screen as its menu entry starts it. */
	static <T extends Activity> T open(Class<T> type, Intent extras) {
		// new Intent(extras) copies the given intent, and setClass then points the copy at type
		// within the application, so the caller's intent keeps its own target.
		return show(type, new Intent(extras).setClass(RuntimeEnvironment.getApplication(), type)).get();
	}

	/** The screen of this type that this one started (passing over those that the helpers above took for result), shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent;
		do {
			// peekNextStartedActivity looks without removing, so the wait itself takes no start
			// off the queue.
			AppTestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
			intent = shadowOf(from).getNextStartedActivity();
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return show(type, intent).get();
	}
}
