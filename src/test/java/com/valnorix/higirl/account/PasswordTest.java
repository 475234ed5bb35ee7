/*
 * Covers both ways of setting a new password: the reset screen reached from the login screen and
 * the change screen reached from the shop settings. fillAndSubmit is shared by the two successful
 * tests: it asks for the SMS code, reads the code the server recorded for SELLER_MOBILE, and
 * submits the form, so the phone field must already hold that number. Success is checked in the
 * server store as well as in the app's account and started screens. The refusal test shows that
 * local checks answer with a toast at once, while the wrong-code refusal arrives later and must be
 * waited for.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.account.ActivityForgetPassword;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.ui.shop_setting.ActivityShopSettingsPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import server.Store;

/** Forgotten password (from the login screen) and change password (from the shop settings). */
@RunWith(AppTestRunner.class)
public class PasswordTest extends AppTestSupport {

	/** Login › 忘记密码 with the typed phone: SMS code, new password; signed in, default address kept, main screen. */
	@Test
	public void resetAForgottenPassword() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// The phone typed on the login screen is passed on to the reset screen, as the next
		// assertion checks.
		setText(login, R.id.phoneNumber, Store.SELLER_MOBILE);
		login.findViewById(R.id.forgetPwd).performClick();
		ActivityForgetPassword reset = openStarted(login, ActivityForgetPassword.class);
		assertEquals(Store.SELLER_MOBILE, text(reset, R.id.phone));

		fillAndSubmit(reset, "newpass1");

		// The screen finishes only after the server reply, so the test waits instead of asserting
		// at once.
		waitUntil(reset::isFinishing);
		Intent main = shadowOf(reset).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("home", main.getStringExtra("type"));
		Store.Account seller = server.store().accountByMobile(Store.SELLER_MOBILE);
		assertEquals("newpass1", seller.password);
		Account account = HiGirl.getInstance().getAccount();
		// assertSame shows that the app's token resolves to the very store record whose password
		// was just changed.
		assertSame(seller, server.store().accountByToken(account.token));
		// The saved default address must contain an address_id, showing the sign-in that followed
		// the reset loaded it.
		assertTrue(AppPrefs.getString2(Account.kDefaultAddress, "").contains("address_id"));
	}

	/** Main › 店铺设置 › 修改密码 while signed in: the new password is set and the screen ends with RESULT_OK. */
	@Test
	public void changePasswordFromTheSettings() {
		signInSeller();
		ActivityNewShopSetting settings = Robolectric.buildActivity(ActivityNewShopSetting.class).setup().get();
		settings.findViewById(R.id.modify_password).performClick();
		ActivityShopSettingsPassword change = openStarted(settings, ActivityShopSettingsPassword.class);
		assertEquals("设置密码", text(change, R.id.tv_head_title));
		// Unlike the reset screen, this one is not prefilled, so the phone is typed before
		// fillAndSubmit reads the code sent to it.
		setText(change, R.id.phone, Store.SELLER_MOBILE);

		fillAndSubmit(change, "changed22");

		waitUntil(change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertEquals(MainActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertEquals("changed22", server.store().accountByMobile(Store.SELLER_MOBILE).password);
	}

	/** The screen's own checks (short, mismatched) and the server's refusal of a wrong code keep the password. */
	@Test
	public void refusedResetKeepsThePassword() {
		ActivityForgetPassword reset = Robolectric.buildActivity(ActivityForgetPassword.class).setup().get();
		// These first two attempts fail the screen's own checks before any request, so the toast
		// can be read right after the click.
		setText(reset, R.id.phone, Store.SELLER_MOBILE);
		setText(reset, R.id.captcha, "123456");
		setText(reset, R.id.newpwd, "abc");
		setText(reset, R.id.reviewPwd, "abc");
		reset.findViewById(R.id.bn_next).performClick();
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		// Both values are seven characters, so the length rule passes and only the mismatch of
		// "abcdefg" and "abcdefh" is left to report.
		setText(reset, R.id.reviewPwd, "abcdefg");
		setText(reset, R.id.newpwd, "abcdefh");
		reset.findViewById(R.id.bn_next).performClick();
		assertEquals("两次输入的不一致", ShadowToast.getTextOfLatestToast());

		reset.findViewById(R.id.tv_get_captha).performClick();
		waitUntil(() -> AccountApi.sentCode(server.store(), Store.SELLER_MOBILE) != null);
		// Picks a code sure to differ from the one sent: "111111" if the server sent "000000",
		// otherwise "000000".
		String wrong = AccountApi.sentCode(server.store(), Store.SELLER_MOBILE).equals("000000") ? "111111" : "000000";
		setText(reset, R.id.captcha, wrong);
		setText(reset, R.id.newpwd, "abcdefg");
		reset.findViewById(R.id.bn_next).performClick();
		// The server's refusal comes back asynchronously, so the test polls for the toast.
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(Store.SELLER_PASSWORD, server.store().accountByMobile(Store.SELLER_MOBILE).password);
		assertFalse(reset.isFinishing());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	/** Asks for the SMS code, types it and the new password twice, and submits. */
	private void fillAndSubmit(Activity screen, String password) {
		screen.findViewById(R.id.tv_get_captha).performClick();
		waitUntil(() -> AccountApi.sentCode(server.store(), Store.SELLER_MOBILE) != null);
		// Once the code is requested, the get-code button is disabled.
		assertFalse(screen.findViewById(R.id.tv_get_captha).isEnabled());
		String code = AccountApi.sentCode(server.store(), Store.SELLER_MOBILE);
		assertNotNull(code);
		setText(screen, R.id.captcha, code);
		setText(screen, R.id.newpwd, password);
		setText(screen, R.id.reviewPwd, password);
		screen.findViewById(R.id.bn_next).performClick();
	}
}
