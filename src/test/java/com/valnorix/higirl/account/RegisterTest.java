/*
 * Drives seller registration from the login screen through ActivityRegister and the company
 * variant, ActivityCompanyRegister. A location fix is pushed into each screen as a BDLocation
 * subclass, after which the screen asks the server for the country and fills the dial prefix and
 * country text; every later step depends on that reply having arrived. The tests then send the SMS
 * code, read it back from the server store and submit. They verify the created store account, the
 * app's account and the settle-down stage, and the refusal test shows each check leaves no account
 * behind.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.account.register.ActivityCompanyRegister;
import com.valnorix.higirl.ui.account.register.ActivityRegister;
import com.valnorix.higirl.ui.account.register.ActivityRegisterComplete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.AccountApi;
import server.Store;

/** A seller registers from the login screen (location, SMS code, agreement) and gets the "complete" page. */
@RunWith(AppTestRunner.class)
public class RegisterTest extends AppTestSupport {

	/**
	 * Not registered in the store at the start, so registering it creates a new account;
	 * refusedInputsShowTheMessage checks it stays absent.
	 */
	private static final String MOBILE = "13700000009";

	@Test
	public void registerFromTheLoginScreen() {
		ActivityRegister register = openRegister();
		// Longitude comes before latitude in locate's arguments, so 139.69 is the longitude and
		// 35.69 the latitude.
		locate(register, 139.69, 35.69, "Tokyo");
		assertEquals("+81", text(register, R.id.phone_number_title));
		assertEquals("日本 东京", text(register, R.id.country_city));

		setText(register, R.id.phone_number, MOBILE);
		register.findViewById(R.id.get_verify_code).performClick();
		waitUntil(() -> AccountApi.sentCode(server.store(), MOBILE) != null);
		setText(register, R.id.verify_code, AccountApi.sentCode(server.store(), MOBILE));
		setText(register, R.id.password, "secret99");
		setText(register, R.id.password_twice, "secret99");
		setText(register, R.id.weixin, "wx-tokyo");
		register.findViewById(R.id.agreement_checkbox).performClick();
		register.findViewById(R.id.next).performClick();

		waitUntil(() -> register.isFinishing());
		// nextStarted skips any other screens started before and returns the intent for the
		// complete page, or null.
		Intent complete = nextStarted(register, ActivityRegisterComplete.class);
		assertNotNull("the complete page did not open", complete);
		Store.Account created = server.store().accountByMobile(MOBILE);
		assertNotNull(created);
		assertEquals("secret99", created.password);
		assertEquals("日本", created.countryName);
		assertEquals(created.id, HiGirl.getInstance().getAccount().account_id);
		// A finished registration sets the settle-down stage to 1.
		assertEquals(1, AppPrefs.getSettleDown());
		// Built from the captured intent, so whatever extras the register screen put on it reach
		// the page.
		ActivityRegisterComplete page = Robolectric.buildActivity(ActivityRegisterComplete.class, complete).setup().get();
		assertEquals("完成入驻", text(page, R.id.tv_head_title));
		page.findViewById(R.id.register_complete).performClick();
		assertTrue(page.isFinishing());
	}

	/** Register is refused, with the app's message, without a location, on a mismatch, without the agreement and on a wrong code. */
	@Test
	public void refusedInputsShowTheMessage() {
		ActivityRegister register = openRegister();
		// Nothing is filled in yet; the missing location is the first thing reported.
		register.findViewById(R.id.next).performClick();
		assertEquals("您还没有定位海外位置，无法进行下一步注册", ShadowToast.getTextOfLatestToast());

		locate(register, 2.35, 48.86, "Paris");
		setText(register, R.id.phone_number, Store.SELLER_MOBILE);
		register.findViewById(R.id.get_verify_code).performClick();
		// The existing seller's number is refused only once the code request reaches the server,
		// so the test waits for the toast.
		waitUntil(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));

		setText(register, R.id.phone_number, MOBILE);
		// No code was ever requested for MOBILE, so once the local checks pass the server asks for
		// a code first.
		setText(register, R.id.verify_code, "000000");
		setText(register, R.id.password, "secret99");
		// "secret99" against "secret98" trips the local mismatch check before the agreement is
		// looked at.
		setText(register, R.id.password_twice, "secret98");
		register.findViewById(R.id.next).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		setText(register, R.id.password_twice, "secret99");
		register.findViewById(R.id.next).performClick();
		assertEquals("请签署协议", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.agreement_checkbox).performClick();
		register.findViewById(R.id.next).performClick();
		waitUntil(() -> "请先获取验证码".equals(ShadowToast.getTextOfLatestToast()));

		assertNull(server.store().accountByMobile(MOBILE));
		assertFalse(register.isFinishing());
	}

	/**
	 * 企业入驻 from the register screen: a wrong invite code is refused with the stand-in's message
	 * and makes no account; with a code the stand-in holds the account is made as a company, with
	 * its code and WeChat id.
	 */
	@Test
	public void companyRegisterNeedsAHeldInviteCode() {
		ActivityRegister register = openRegister();
		register.findViewById(R.id.company_register).performClick();
		ActivityCompanyRegister company = openStarted(register, ActivityCompanyRegister.class);
		// The company screen receives its fix directly; only latitude, longitude and city are
		// overridden, and the values match Tokyo in the first test.
		company.onReceiveLocation(new BDLocation() {
			@Override
			public double getLatitude() {
				return 35.69;
			}

			@Override
			public double getLongitude() {
				return 139.69;
			}

			@Override
			public String getCity() {
				return "Tokyo";
			}
		});
		// The "+81" prefix appears only after the server's country reply, which the submit needs.
		waitUntil(() -> "+81".equals(text(company, R.id.phone_number_title)));
		setText(company, R.id.phone_number, MOBILE);
		company.findViewById(R.id.get_verify_code).performClick();
		waitUntil(() -> AccountApi.sentCode(server.store(), MOBILE) != null);
		setText(company, R.id.verify_code, AccountApi.sentCode(server.store(), MOBILE));
		setText(company, R.id.password, "secret99");
		setText(company, R.id.password_twice, "secret99");
		setText(company, R.id.weixin, "wx-company");
		company.findViewById(R.id.agreement_checkbox).performClick();
		// An invite code the server does not hold; the refusal must create no account.
		setText(company, R.id.et_InputInvateCode, "NOSUCH");
		company.findViewById(R.id.next).performClick();
		waitUntil(() -> "邀请码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.store().accountByMobile(MOBILE));

		setText(company, R.id.et_InputInvateCode, "HG2024");
		company.findViewById(R.id.next).performClick();
		waitUntil(company::isFinishing);
		Store.Account created = server.store().accountByMobile(MOBILE);
		// businessFlag "1" marks the account as a company, and the invite code and WeChat id are
		// stored alongside it.
		assertEquals("1", created.businessFlag);
		assertEquals("HG2024", created.inviteCode);
		assertEquals("wx-company", created.weixin);
		assertEquals(created.id, HiGirl.getInstance().getAccount().account_id);
		assertEquals("wx-company", HiGirl.getInstance().getAccount().shop_weixin);
	}

	/** Login › 注册, as the seller taps it. */
	private static ActivityRegister openRegister() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.register).performClick();
		return openStarted(login, ActivityRegister.class);
	}

	/** The Baidu SDK hands the screen a fix; the screen asks the server for the country and shows it. */
	private static void locate(ActivityRegister register, final double lng, final double lat, final String city) {
		// An anonymous BDLocation whose three getters return the given values; every other getter
		// keeps the SDK's default.
		register.onReceiveLocation(new BDLocation() {
			@Override
			public double getLatitude() {
				return lat;
			}

			@Override
			public double getLongitude() {
				return lng;
			}

			@Override
			public String getCity() {
				return city;
			}
		});
		// The country text stays empty until the server answers, so a non-empty value means the
		// location step is complete.
		waitUntil(() -> !text(register, R.id.country_city).isEmpty());
	}

	/**
	 * Drains the started intents in order and discards those for other screens; returns null once
	 * the queue is empty without a match.
	 */
	private static Intent nextStarted(android.app.Activity activity, Class<?> type) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
			if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}
}
