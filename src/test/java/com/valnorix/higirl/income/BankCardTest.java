/*
 * Walks the seller's bound bank card through a change against the test server: IncomeTest's
 * helpers reach the card page, the login password is checked wrong and then right, and the change
 * form is completed with a new number and the SMS code the server's store recorded. The server's
 * card record and the card page are then compared with the new number.
 */
package com.valnorix.higirl.income;

import static com.valnorix.higirl.income.IncomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.income.ActivityBankCard;
import com.valnorix.higirl.ui.income.ActivityBankCardBindNew;
import com.valnorix.higirl.ui.income.ActivityInCome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.IncomeApi;
import server.Store;

/** The bound card behind the password gate, changed with an SMS code. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BankCardTest extends AreaTestBase {

	@Test
	public void changeTheBoundCard() throws Exception {
		// The card's bank (ICBC) comes second in the bank list the app caches, so a change that
		// leaves the bank alone must keep the card's own bank, not the list's first.
		synchronized (store) {
			// Swaps the first two banks while holding the store's monitor, so the card's bank sits
			// second in the list the app caches.
			Collections.swap(store.banks, 0, 1);
		}
		ActivityController<ActivityInCome> income = IncomeTest.openIncome(IncomeTest.openSettings());
		income.get().findViewById(R.id.mybankcard).performClick();
		ActivityBankCard card = show(ActivityBankCard.class, started(income.get(), ActivityBankCard.class)).get();
		View shown = card.findViewById(R.id.bankCardContainer);
		// The card texts are read only once the container has turned visible, after the page has
		// loaded the card.
		AppTestSupport.waitUntil(() -> shown.getVisibility() == View.VISIBLE);
		assertEquals("尾号0188储蓄卡", text(card, R.id.bank_cards_num));
		assertEquals("中国工商银行", text(card, R.id.bank_name));

		// Records the HTTP method of each request to account/login from here on; it is read after
		// both password checks, expecting exactly two POSTs.
		List<String> loginMethods = AppTestSupport.recordMethods("account/login");

		// The card asks for the login password first; a wrong one is refused.
		shown.performClick();
		assertEquals(View.VISIBLE, card.findViewById(R.id.vertify_layout).getVisibility());
		EditText password = card.findViewById(R.id.password);
		password.setText(Store.SELLER_PASSWORD + "x");
		card.findViewById(R.id.vertify).performClick();
		AppTestSupport.waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(card).peekNextStartedActivity());
		password.setText(Store.SELLER_PASSWORD);
		card.findViewById(R.id.vertify).performClick();
		AppTestSupport.waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
		// Taking the start for result consumes it and keeps the intent, which receiveResult needs
		// later to hand the form's result back to this page.
		Intent bindIntent = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals(ActivityBankCardBindNew.class.getName(), bindIntent.getComponent().getClassName());
		// The form must carry model 1; a missing extra reads as the default 0 and fails.
		assertEquals(1, bindIntent.getIntExtra("model", 0));
		// Both checks send the password in a POST body, not in the address.
		assertEquals(Arrays.asList("POST", "POST"), loginMethods);

		// The change form comes filled with the card; a new number and the SMS code are needed.
		ActivityBankCardBindNew bind = show(ActivityBankCardBindNew.class, bindIntent).get();
		assertEquals("林小美", text(bind, R.id.et_bank_user));
		assertEquals("中国工商银行", text(bind, R.id.et_bank_cards_type));
		assertEquals("徐汇支行", text(bind, R.id.et_bank_subbranch_name));
		((EditText) bind.findViewById(R.id.et_bank_cards_num)).setText("6225880112345678");
		bind.findViewById(R.id.over).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		bind.findViewById(R.id.get_verify_code).performClick();
		// The code button stops being clickable while its countdown runs.
		assertFalse(bind.findViewById(R.id.get_verify_code).isClickable()); // counting down
		Store store = AppTestSupport.server.store();
		String accountId = sellerId(store);
		// sentCode looks up the code the server stored for this account under the purpose
		// update_bankcard; it stays null until the request reaches the server, hence the wait.
		AppTestSupport.waitUntil(() -> IncomeApi.sentCode(store, accountId, "update_bankcard") != null);
		((EditText) bind.findViewById(R.id.verify_code)).setText(IncomeApi.sentCode(store, accountId, "update_bankcard"));
		bind.findViewById(R.id.over).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bnConfirm).performClick();
		AppTestSupport.waitUntil(bind::isFinishing);
		assertEquals("银行卡修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
		// The bound card is read straight from the server, not from the app's screens.
		JsonObject bound = AppTestSupport.serverGet("bankcard/get_detail", "").getAsJsonObject("data");
		assertEquals("6225880112345678", bound.get("bankcard_no").getAsString());
		// The bank code is still the card's own, though the bank list now starts with another
		// bank.
		assertEquals("ICBC", bound.get("opening_bank_code").getAsString());

		// Back on the card page the new card is shown.
		shadowOf(card).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		// After the result is handed back, the page reloads and shows the last four digits of the
		// new number, 5678.
		AppTestSupport.waitUntil(() -> "尾号5678储蓄卡".equals(text(card, R.id.bank_cards_num)));
		assertTrue(shown.isShown());
	}

	/**
	 * Finds the seller's account by its mobile number among all accounts; with none, an
	 * AssertionError fails the test at once.
	 */
	private static String sellerId(Store store) {
		for (Store.Account a : store.accounts.values())
			if (Store.SELLER_MOBILE.equals(a.mobile))
				return a.id;
		throw new AssertionError("no seller");
	}
}
