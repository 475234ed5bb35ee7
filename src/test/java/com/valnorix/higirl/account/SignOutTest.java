/*
 * Covers the three ways the app loses its session: the user logs out, a request fails because the
 * token is gone, and a sign-in on another device pushes a kick over the IM socket. Each test
 * checks the server store, the app's cleared Account and the screen started next. nextStarted and
 * loginStartedOnANewTask consume the application's queue of started activities, so each intent can
 * be examined only once. dropTokens clears the store's token table under its lock, so the next
 * request the app makes fails authentication.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** Logging out from the shop settings and being signed out by the server when the token stops working. */
@RunWith(AppTestRunner.class)
public class SignOutTest extends AppTestSupport {

	/** 店铺设置 › 退出登录 › 确定: the server drops the token, the account is cleared and the login screen opens. */
	@Test
	public void logOutFromTheSettings() {
		// The token is kept so the test can show the server no longer maps it to an account.
		String token = signInSeller().token;
		ActivityNewShopSetting settings = Robolectric.buildActivity(ActivityNewShopSetting.class).setup().get();
		settings.findViewById(R.id.logout).performClick();
		// The logout click shows the confirm dialog, so it is the latest dialog recorded.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.textMessage)).getText().toString());
		confirm.findViewById(R.id.bnConfirm).performClick();

		waitUntil(settings::isFinishing);
		assertNull(server.store().accountByToken(token));
		Account account = HiGirl.getInstance().getAccount();
		assertEquals("", account.token);
		assertEquals("", account.account_id);
		// The saved account must no longer contain the old token, so a restart cannot reuse it.
		assertFalse(AppPrefs.getString2(Account.kSaveKey, "").contains(token));
		assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
	}

	/**
	 * A token the server no longer takes: a GET (main screen, code 40001) and a POST (shop settings,
	 * code 9004) each clear the account and open the login screen on a new task.
	 */
	@Test
	public void deadTokenSignsOut() {
		signInSeller();
		// With every token gone, the next request fails with an authentication code and the app
		// signs out.
		dropTokens();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil(SignOutTest::loginStartedOnANewTask);
		assertEquals("", HiGirl.getInstance().getAccount().token);
		assertEquals("", HiGirl.getInstance().getAccount().account_id);

		// Signs in again, because the first half left the account empty, so the POST path can be
		// tested with a fresh session.
		signInSeller();
		dropTokens();
		Robolectric.buildActivity(ActivityNewShopSetting.class).setup();
		waitUntil(SignOutTest::loginStartedOnANewTask);
		assertEquals("", HiGirl.getInstance().getAccount().token);
	}

	/**
	 * The seller signs in on another phone (another device id): the stand-in ends this app's
	 * session and kicks it out over its push socket; the app clears the account, says why and
	 * closes the socket.
	 */
	@Test
	public void loginOnAnotherPhoneKicksThisOneOut() throws Exception {
		String token = signInSeller().token;
		// The IM account id is used later to count the push connections the server holds for this
		// app.
		String imId = startIm().mls_account_id;
		Robolectric.buildActivity(MainActivity.class).setup(); // in the foreground
		// Signs in over HTTP as another device uuid; the reply must be successful before the app's
		// reaction is checked.
		String other = postAs(Store.SELLER_MOBILE, Store.SELLER_PASSWORD, "account/login", "mobile", Store.SELLER_MOBILE,
				"password", Store.SELLER_PASSWORD, "uuid", "ANOTHER-PHONE", "cver", "3.1", "device_version", "9");
		assertTrue(other, other.contains("\"code\":0"));
		// The kick arrives over the push socket in the background, so the test waits for the token
		// to be cleared.
		waitUntil(() -> HiGirl.getInstance().isTokenEmpty());
		assertNull(server.store().accountByToken(token));
		waitUntil(() -> server.push().connectionCount(imId) == 0);
		Dialog kicked = ShadowDialog.getLatestDialog();
		assertEquals("另一个设备正在登录此账号，请核对是否为本人操作。",
				((TextView) kicked.findViewById(R.id.textMessage)).getText().toString());
		// Stops the IM started for this test.
		stopIm();
	}

	private void dropTokens() {
		synchronized (server.store()) {
			server.store().tokens.clear();
		}
	}

	private static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Whether the screens started since the last call include the login screen on a new, cleared task (HiGirl.startLoginActivity). */
	private static boolean loginStartedOnANewTask() {
		// Both flags must be set; the mask comparison fails if only one of them is present.
		int newTask = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
		boolean found = false;
		Intent i;
		// Drains the whole queue and ORs the results, so a match anywhere counts and every intent
		// read is consumed.
		while ((i = nextStarted()) != null)
			found |= i.getComponent() != null && ActivityLogin.class.getName().equals(i.getComponent().getClassName())
					&& (i.getFlags() & newTask) == newTask;
		return found;
	}
}
