/*
 * Checks the income pages against the test server: shared helpers open the main screen, settings
 * and income, waiting for each page's data, and the summary, income details, one bill, a
 * withdrawal and the withdrawal history are compared with what the server's endpoints return.
 * Expected values are read from the server rather than written into the test, so they follow
 * whatever the store holds. The bank-card test reuses openSettings, openIncome and started, and
 * each started() call consumes the start it checks.
 */
package com.valnorix.higirl.income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.income.ActivityBankCardWithDraw;
import com.valnorix.higirl.ui.income.ActivityBankCardWithDrawHistory;
import com.valnorix.higirl.ui.income.ActivityBillDetail;
import com.valnorix.higirl.ui.income.ActivityInCome;
import com.valnorix.higirl.ui.income.ActivityInComeDetailNew;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;


/** Income summary, details and a bill; withdraw; the withdrawal history. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IncomeTest extends AreaTestBase {

	/** The summary, the month-grouped income details (a type-140 bill ending the last page listed too) and one bill's page. */
	@Test
	public void summaryDetailsAndABill() throws Exception {
		ActivityController<ActivityInCome> controller = openIncome(openSettings());
		ActivityInCome income = controller.get();
		// The app prefixes each amount with ￥, so a bill_total of 1234.00 is expected as ￥1234.00.
		JsonObject summary = AppTestSupport.serverGet("bill/summary", "").getAsJsonObject("data");
		assertEquals("￥" + summary.get("bill_total").getAsString(), text(income, R.id.bill_total));
		assertEquals("￥" + summary.get("bill_extractable").getAsString(), text(income, R.id.tv_income));
		// The deposit value is the right-hand text of the JumpVIew row; it fills in after its own
		// request, so it is awaited before the exact amount is checked.
		TextView deposit = ((com.valnorix.higirl.widget.views.JumpVIew) income.findViewById(R.id.mydeposits)).rightText;
		AppTestSupport.waitUntil(() -> deposit.getText().length() > 0);
		assertEquals("￥2000.00", deposit.getText().toString());

		// Keeps the original handler and routes a wrapper that marks the last row of each reply as
		// busi_type 140; it is installed before the details page opens, so the page's first load
		// already includes such a row.
		StandInServer.Handler list = server.handler("bill/IncomeDetailList");
		server.route("bill/IncomeDetailList", r -> {
			JsonObject reply = list.handle(r).getAsJsonObject();
			JsonArray page = reply.getAsJsonObject("data").getAsJsonArray("list");
			page.get(page.size() - 1).getAsJsonObject().addProperty("busi_type", "140");
			return reply;
		});
		income.findViewById(R.id.totalincome).performClick();
		ActivityInComeDetailNew details = show(ActivityInComeDetailNew.class, started(income, ActivityInComeDetailNew.class)).get();
		ListView rows = details.findViewById(R.id.refreshListView);
		// The expected rows come from the same endpoint with page 1 and size 20 and are compared
		// by count with the list's data rows.
		JsonArray bills = AppTestSupport.serverGet("bill/IncomeDetailList", "p=1&size=20").getAsJsonObject("data")
				.getAsJsonArray("list");
		AppTestSupport.waitUntil(() -> count(rows) == bills.size());
		// The first data row sits after the header views, so its adapter position is the header
		// count.
		View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		JsonObject newest = bills.get(0).getAsJsonObject();
		assertEquals(View.VISIBLE, first.findViewById(R.id.tvDate).getVisibility()); // the month header
		assertEquals(newest.get("busi_type_desc").getAsString(), text(first, R.id.title));
		// A trade_dir of 1 is shown with a full-width minus and anything else with a plus:
		// trade_dir 1 and amount 25.00 give －25.00.
		assertEquals(("1".equals(newest.get("trade_dir").getAsString()) ? "－" : "＋") + newest.get("trade_amount").getAsString(),
				text(first, R.id.deposit));

		first.performClick();
		Intent billIntent = started(details, ActivityBillDetail.class);
		ActivityBillDetail bill = show(ActivityBillDetail.class, billIntent).get();
		assertEquals(text(first, R.id.deposit), text(bill, R.id.tv_bill_money));
		assertEquals(newest.get("trade_no").getAsString(), text(bill, R.id.tv_bill_num_desc));
		assertEquals(newest.get("trade_status_desc").getAsString(), text(bill, R.id.trade_status_desc));
	}

	/** Income › 提现 opens the card's withdraw page; the amount leaves the balance and is recorded. */
	@Test
	public void withdrawLowersTheBalance() throws Exception {
		ActivityController<ActivityInCome> controller = openIncome(openSettings());
		ActivityInCome income = controller.get();
		// substring(1) drops the leading ￥, so ￥500.00 parses as 500.0.
		double before = Double.parseDouble(text(income, R.id.tv_income).substring(1));

		ActivityBankCardWithDraw withdraw = openWithdraw(income);
		withdraw.findViewById(R.id.btn_withdrawals_ok).performClick();
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.withdraw_howmany)).setText("0.001");
		// 0.001 is below the 0.01 minimum and is refused with a toast.
		withdraw.findViewById(R.id.btn_withdrawals_ok).performClick();
		assertEquals("提现金额不能少于0.01", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.withdraw_howmany)).setText("100.50");
		withdraw.findViewById(R.id.btn_withdrawals_ok).performClick();
		AppTestSupport.waitUntil(withdraw::isFinishing);
		assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast());

		// Back on the income page the summary is read again.
		controller.pause().resume();
		// Pausing and resuming the income page makes it read the summary again, so the balance is
		// awaited rather than read at once.
		TextView balance = income.findViewById(R.id.tv_income);
		// The expected balance is rounded to two places: 500.00 before gives ￥399.50.
		String expected = "￥" + String.format("%.2f", before - 100.50);
		AppTestSupport.waitUntil(() -> expected.equals(balance.getText().toString()));
		// The withdrawal list groups records by month; the newest record is the first item of the
		// first group.
		JsonObject record = AppTestSupport.serverGet("bill/withdraw_list", "p=1&size=20").getAsJsonObject("data")
				.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals("100.50", record.get("amount").getAsString());
		assertEquals("处理中", record.get("status_text").getAsString());

		// More than the balance: the server refuses, the page shows why and closes.
		ActivityBankCardWithDraw again = openWithdraw(income);
		((EditText) again.findViewById(R.id.withdraw_howmany)).setText("99999");
		again.findViewById(R.id.btn_withdrawals_ok).performClick();
		AppTestSupport.waitUntil(again::isFinishing);
		// The toast text is passed as the failure message, so a different refusal shows its own
		// text.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("提现金额不能超过可提现金额"));
	}

	/** Income › 提现记录 lists the withdrawals by month. */
	@Test
	public void withdrawalHistoryByMonth() throws Exception {
		ActivityController<ActivityInCome> controller = openIncome(openSettings());
		ActivityInCome income = controller.get();
		income.findViewById(R.id.withdrawrecord).performClick();
		ActivityBankCardWithDrawHistory history = show(ActivityBankCardWithDrawHistory.class, started(income, ActivityBankCardWithDrawHistory.class)).get();
		ListView rows = history.findViewById(R.id.refreshListView);
		// A size of 100 asks for the months in one page, so they can be compared with the list in
		// one go.
		JsonArray months = AppTestSupport.serverGet("bill/withdraw_list", "p=1&size=100").getAsJsonObject("data")
				.getAsJsonArray("list");
		AppTestSupport.waitUntil(() -> count(rows) == months.size());
		assertEquals(View.GONE, history.findViewById(R.id.emptyText).getVisibility());
		// Each list row is a month: its title and its first withdrawal are read from the same row.
		ViewGroup month = (ViewGroup) rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		JsonObject first = months.get(0).getAsJsonObject();
		assertEquals(first.get("title").getAsString(), text(month, R.id.tvDate));
		JsonObject item = first.getAsJsonArray("items").get(0).getAsJsonObject();
		assertEquals("￥" + item.get("amount").getAsString(), text(month, R.id.money));
		assertEquals(item.get("w_date").getAsString(), text(month, R.id.date));
		assertEquals(item.get("status_text").getAsString(), text(month, R.id.status));
	}

	// ---- shared with the other income tests -----------------------------------------------------

	/** Main › 设置, as the seller reaches the shop settings (the main screen loads the common types and the shop first). */
	static ActivityNewShopSetting openSettings() {
		MainActivity main = show(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
		// The main screen is ready once the common types JSON is cached and the group_info
		// preference, keyed by the account id, holds a value; settings is opened only after that.
		AppTestSupport.waitUntil(() -> AppPrefs.getCommonTypesJson() != null
				&& !AppPrefs.getString(Account.getAccount().account_id + "group_info", "").isEmpty());
		main.findViewById(R.id.setting_btn).performClick();
		return show(ActivityNewShopSetting.class, started(main, ActivityNewShopSetting.class)).get();
	}

	/** 设置 › 我的收入, its summary loaded. */
	static ActivityController<ActivityInCome> openIncome(ActivityNewShopSetting settings) {
		settings.findViewById(R.id.my_income).performClick();
		ActivityController<ActivityInCome> controller = show(ActivityInCome.class, started(settings, ActivityInCome.class));
		TextView income = controller.get().findViewById(R.id.tv_income);
		// The balance text begins with ￥ once the summary has been set, so the page is returned
		// only then.
		AppTestSupport.waitUntil(() -> income.getText().toString().startsWith("￥"));
		return controller;
	}

	/** 提现: the agreement is checked, then the withdraw page opens with the bound card shown. */
	private static ActivityBankCardWithDraw openWithdraw(ActivityInCome income) {
		income.findViewById(R.id.withdraw).performClick();
		// The withdraw page starts only after the agreement check, so the start is awaited with
		// peek, which leaves it for started() to take.
		AppTestSupport.waitUntil(() -> shadowOf(income).peekNextStartedActivity() != null);
		ActivityBankCardWithDraw page = show(ActivityBankCardWithDraw.class, started(income, ActivityBankCardWithDraw.class)).get();
		TextView card = page.findViewById(R.id.bank_cards_num);
		AppTestSupport.waitUntil(() -> card.getText().length() > 0);
		// The withdraw page shows the same bound card as the card page: tail 0188, savings card.
		assertEquals("尾号0188储蓄卡", card.getText().toString());
		assertEquals("中国工商银行", text(page, R.id.bank_name));
		return page;
	}

	/** The next screen this one started, which must be of this type. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		// getNextStartedActivity removes the start from the queue, so each start can be checked by
		// one call only.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	static int count(ListView list) {
		// Counts only data rows: adapter count minus header and footer views, and 0 before an
		// adapter is set; with 1 header and 21 entries it gives 20.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
