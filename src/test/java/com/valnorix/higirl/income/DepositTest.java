/*
 * Follows the security-deposit flow from shop settings: the deposit page shows the fixture
 * balance, and the pay page refuses a negative amount. A 500 payment by WeChat then fails because
 * WeChat is not installed, so nothing is paid. The server's balance is unchanged, and the deposit
 * records list the unpaid attempt above the earlier paid deposit. Screens are reached by clicking
 * and then building the started intent with the shared helpers from IncomeTest.
 */
package com.valnorix.higirl.income;

import static com.valnorix.higirl.income.IncomeTest.count;
import static com.valnorix.higirl.income.IncomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.income.deposits.ActivityDepositsDetail;
import com.valnorix.higirl.ui.income.deposits.ActivityMyDeposits;
import com.valnorix.higirl.ui.income.deposits.ActivityPayDeposits;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying the security deposit through WeChat (not installed here: nothing is paid) and the deposit records. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DepositTest extends AreaTestBase {

	@Test
	public void payByWechatIsNotDoneAndTheRecordsShowIt() throws Exception {
		ActivityNewShopSetting settings = IncomeTest.openSettings();
		settings.findViewById(R.id.my_pretected_money).performClick();
		// The deposit page is started after the click is handled, so the test waits until a
		// started intent exists before taking it.
		AppTestSupport.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent depositsIntent = started(settings, ActivityMyDeposits.class);
		ActivityMyDeposits deposits = show(ActivityMyDeposits.class, depositsIntent).get();
		assertEquals("2000.00", text(deposits, R.id.deposits_balances));
		assertEquals("0.00", text(deposits, R.id.deposits_should_pay));

		// 缴纳: 500 by WeChat (the default); WeChat is not there, so the app says so and nothing is paid.
		deposits.findViewById(R.id.ipayment).performClick();
		// The pay page is started for result, so it is taken with getNextStartedActivityForResult;
		// started() would not find it.
		Intent payIntent = shadowOf(deposits).getNextStartedActivityForResult().intent;
		assertEquals(ActivityPayDeposits.class.getName(), payIntent.getComponent().getClassName());
		ActivityPayDeposits pay = show(ActivityPayDeposits.class, payIntent).get();
		((EditText) pay.findViewById(R.id.et_deposit)).setText("-5");
		pay.findViewById(R.id.bnConfirm).performClick();
		// The negative amount is refused on the page itself, with no request made.
		assertEquals("不可输入负数", ShadowToast.getTextOfLatestToast());
		((EditText) pay.findViewById(R.id.et_deposit)).setText("500");
		pay.findViewById(R.id.bnConfirm).performClick();
		// The progress dialog closes when the payment attempt ends; only then is the install toast
		// due.
		AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		AppTestSupport.waitUntil(() -> "你还没有安装微信哦".equals(ShadowToast.getTextOfLatestToast()));
		// The pay page stays open after the failure, so the user can try again.
		assertFalse(pay.isFinishing());
		JsonObject account = AppTestSupport.serverGet("guaranty/accountQuery", "").getAsJsonObject("data");
		// The server's balance is still the fixture's 2000.00, confirming that the failed attempt
		// paid nothing.
		assertEquals("2000.00", account.get("balance").getAsString());

		// 保证金明细: the unpaid WeChat payment on top of the paid deposit.
		deposits.findViewById(R.id.depositesDetail).performClick();
		ActivityDepositsDetail records = show(ActivityDepositsDetail.class, started(deposits, ActivityDepositsDetail.class)).get();
		ListView rows = records.findViewById(R.id.refreshListView);
		AppTestSupport.waitUntil(() -> count(rows) == 2);
		// Adapter positions include the list's header views, so the first data row sits at
		// getHeaderViewsCount().
		View newest = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("缴纳保证金（微信）", text(newest, R.id.title));
		assertEquals("未支付", text(newest, R.id.state));
		// The second data row is the earlier paid deposit, under the newest unpaid one.
		View paid = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
		assertEquals("已到账", text(paid, R.id.state));
	}
}
