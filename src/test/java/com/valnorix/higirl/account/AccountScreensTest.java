/*
 * Opens each account, settings and web screen and the app's dialogs in Robolectric against the
 * test server. It draws them with writeScreen, writeDialog and writeWindow, and checks with
 * assertShown that the listed views are shown. Screens reached by a click are built from the
 * intent the clicked screen started, so the navigation itself is exercised; the rest start from an
 * empty intent. Data arrives on other threads while the looper is paused, so waits go through
 * waitUntil.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.account.ActivityForgetPassword;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.account.register.ActivityCompanyRegister;
import com.valnorix.higirl.ui.account.register.ActivityRegister;
import com.valnorix.higirl.ui.account.register.ActivityRegisterComplete;
import com.valnorix.higirl.ui.main.DebugActivity;
import com.valnorix.higirl.ui.main.HotWordDialog;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityNetworkSetting;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.ui.shop_setting.ActivityReturnAddress;
import com.valnorix.higirl.ui.shop_setting.ActivityShopSettingsNick;
import com.valnorix.higirl.ui.shop_setting.ActivityShopSettingsPassword;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntents;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.dialog.InputDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;


import server.Store;

/** The account, settings and web screens and the shared dialogs, drawn at 360×640dp: titles, entries and fields shown and reachable. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest extends AreaTestBase {

	/** Login with its 网络设置 entry, the register forms, the complete page and the hidden server switch. */
	@Test
	public void loginAndRegister() throws Exception {
		ActivityLogin login = show(ActivityLogin.class, new Intent()).get();
		writeScreen(login, "account-login");
		assertShown(login, R.id.phoneNumber, R.id.passWord, R.id.login, R.id.register, R.id.forgetPwd, R.id.change_host);

		login.findViewById(R.id.register).performClick();
		// Built from the intent login started on the click, not from a new one.
		ActivityRegister register = show(ActivityRegister.class, shadowOf(login).getNextStartedActivity()).get();
		writeScreen(register, "account-register");
		// Fields shared by the personal and company register forms; the company screen must show
		// all of them plus the invite-code fields.
		int[] form = {R.id.tv_head_left, R.id.tv_head_title, R.id.country_city, R.id.locate_repeat, R.id.phone_number_title,
				R.id.phone_number, R.id.verify_code, R.id.get_verify_code, R.id.weixin, R.id.password, R.id.password_twice,
				R.id.agreement_checkbox, R.id.agreement, R.id.next};
		assertShown(register, form);
		// The company form can only be reached if this entry is shown on the personal one.
		assertShown(register, R.id.company_register);

		register.findViewById(R.id.company_register).performClick();
		ActivityCompanyRegister company = show(ActivityCompanyRegister.class, shadowOf(register).getNextStartedActivity()).get();
		writeScreen(company, "account-register-company");
		assertShown(company, form);
		assertShown(company, R.id.et_InputInvateCode, R.id.tv_HowGetCode);

		// The complete page and the debug server switch are not reached by clicks here, so they
		// start from empty intents.
		ActivityRegisterComplete complete = show(ActivityRegisterComplete.class, new Intent()).get();
		writeScreen(complete, "account-register-complete");
		assertShown(complete, R.id.tv_head_left, R.id.tv_head_title, R.id.register_complete);

		DebugActivity debug = show(DebugActivity.class, new Intent()).get();
		writeScreen(debug, "account-debug");
		assertShown(debug, R.id.btn_online, R.id.btn_debug, R.id.btn_preview, R.id.tv_url, R.id.tv_channel);
	}

	/** 忘记密码 from login, 修改密码 from the settings, and the nick name edit. */
	@Test
	public void passwordsAndNickName() throws Exception {
		// The forget-password and change-password screens are both held to this same list of ids.
		int[] form = {R.id.tv_head_left, R.id.tv_head_title, R.id.phone, R.id.captcha, R.id.tv_get_captha, R.id.newpwd, R.id.reviewPwd, R.id.bn_next};
		// The forget screen gets the seeded seller's number under the "phone" extra.
		ActivityForgetPassword forget = show(ActivityForgetPassword.class, new Intent().putExtra("phone", Store.SELLER_MOBILE)).get();
		writeScreen(forget, "account-password-forget");
		assertShown(forget, form);

		ActivityShopSettingsPassword modify = show(ActivityShopSettingsPassword.class, new Intent()).get();
		writeScreen(modify, "account-password-modify");
		assertShown(modify, form);

		ActivityShopSettingsNick nick = show(ActivityShopSettingsNick.class, new Intent()).get();
		writeScreen(nick, "account-nick");
		assertShown(nick, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.name);
	}

	/** 店铺设置 with every entry, its 网络设置 page with the stand-in's host set, and the 退出登录 confirm. */
	@Test
	public void settingsAndNetwork() throws Exception {
		ActivityNewShopSetting settings = show(ActivityNewShopSetting.class, new Intent()).get();
		// Draws only once business_operation has gone, so the picture matches the layout the
		// checks below see.
		waitUntil(() -> settings.findViewById(R.id.business_operation).getVisibility() == View.GONE);
		writeScreen(settings, "account-settings");
		assertShown(settings, R.id.tv_head_left, R.id.tv_head_title, R.id.title_layout, R.id.shop_header, R.id.home_name,
				R.id.best_seller_btn, R.id.chaozan_layout, R.id.shenfen_layout, R.id.yonghu_layout, R.id.baozhang_layout,
				R.id.my_income, R.id.my_pretected_money, R.id.tran_model, R.id.official_tran, R.id.exchange_goods,
				R.id.shop_info, R.id.seller_identify, R.id.open_close_shop, R.id.modify_password, R.id.seller_service,
				R.id.help, R.id.notice_setting, R.id.autoreply_setting, R.id.change_network, R.id.logout, R.id.version_view);
		writeScreen(settings, "account-settings-lower");

		assertShown(settings, R.id.baozhang_layout);
		settings.findViewById(R.id.baozhang_layout).performClick();
		// The window added last is the popup the click just opened, so its root is taken from the
		// end of the list.
		String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
		View popup = WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
		writeWindow(settings, popup, "account-settings-popup", false, R.id.content);

		settings.findViewById(R.id.change_network).performClick();
		// Started from the settings screen's own intent for change_network.
		ActivityNetworkSetting network = show(ActivityNetworkSetting.class, shadowOf(settings).getNextStartedActivity()).get();
		LinearLayout rows = network.findViewById(R.id.layout_network);
		// Rows are filled in after the screen starts, so the picture waits for at least one.
		waitUntil(() -> rows.getChildCount() > 0);
		writeScreen(network, "account-network");
		assertShown(network, R.id.tv_head_left, R.id.tv_head_title, R.id.layout_network);

		// The click must open a confirm dialog, taken as the latest one shown.
		settings.findViewById(R.id.logout).performClick();
		writeDialog(settings, ShadowDialog.getLatestDialog(), "account-settings-logout", R.id.textMessage, R.id.bnCancel, R.id.bnConfirm);
	}

	/** A help page: its title and 返回 above the page. */
	@Test
	public void webPage() throws Exception {
		// A bare Activity serves only as the context that createIntent needs.
		Activity from = show(Activity.class, new Intent()).get();
		WebActivity web = show(WebActivity.class, WebIntents.createIntent(from, server.webUrl("help"), "新手引导")).get();
		writeScreen(web, "account-web");
		// Robolectric's WebView (no page engine) measures itself 0×0, so only the bar is checked.
		assertShown(web, R.id.tv_head_left, R.id.tv_head_title);
	}

	/** The main screen's dialogs: the update offer, the hot-word dialog, the settle-down guide; and the input and alert dialogs. */
	@Test
	public void dialogs() throws Exception {
		// Locks the store while changing it because the server handles requests on other threads;
		// the new release makes MainActivity offer the update checked next.
		synchronized (server.store()) {
			server.store().release.versionCode = 2;
			server.store().release.feature = "修复了若干问题";
		}
		MainActivity main = show(MainActivity.class, new Intent()).get();
		// Waits on the latest dialog's type, since the update offer is a ConfirmDialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		writeDialog(main, ShadowDialog.getLatestDialog(), "account-dialog-update", R.id.title, R.id.textMessage, R.id.bnCancel, R.id.bnConfirm);
		// The hot-word dialog is drawn only if MainActivity showed one.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof HotWordDialog)
				writeDialog(main, d, "account-dialog-hot-word", R.id.bnConfirm);

		// Built and shown directly rather than through a screen.
		InputDialog input = new InputDialog(main, 2, null);
		input.show();
		writeDialog(main, input, "account-dialog-input", R.id.et_email, R.id.tv_export);

		// Fully qualified because a different ConfirmDialog class is imported for the update
		// check.
		com.valnorix.higirl.widget.views.ConfirmDialog alert = new com.valnorix.higirl.widget.views.ConfirmDialog(main,
				"另一个设备正在登录此账号，请核对是否为本人操作。", "", "重新登录");
		alert.show();
		alert.setButtonsVisible(false);
		writeDialog(main, alert, "account-dialog-alert", R.id.textMessage, R.id.bnConfirm);

		// Signing in as the seeded buyer gives a MainActivity that shows the settle-down guide,
		// waited for by its view and its button.
		signIn(Store.BUYER_MOBILE, Store.BUYER_PASSWORD);
		MainActivity guided = show(MainActivity.class, new Intent()).get();
		waitUntil(() -> guided.findViewById(R.id.view_settle_dlg) != null && guided.findViewById(R.id.button).isShown());
		// The guide's lines share one slide-in animation, which this drawing (no frames between) never
		// ends for all of them: draw them as they stand once it has run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		for (int id : new int[] {R.id.title, R.id.content, R.id.content1, R.id.content2})
			guided.findViewById(id).clearAnimation();
		writeScreen(guided, "account-dialog-settle-down");
		assertShown(guided, R.id.image, R.id.title, R.id.content, R.id.button);
	}

	/** The return-address form's country and region pickers: bar with 取消 and 确定 above the wheels. */
	@Test
	public void pickers() throws Exception {
		// The click opens the country picker over this form.
		ActivityReturnAddress form = show(ActivityReturnAddress.class, new Intent()).get();
		form.findViewById(R.id.tv_country).performClick();
		writeScreen(form, "account-picker-country");
		assertShown(form, R.id.btn_cancel, R.id.btn_confirm, R.id.id_country);

		// A fresh form, so the region picker is drawn without the country picker still open over
		// it.
		ActivityReturnAddress other = show(ActivityReturnAddress.class, new Intent()).get();
		other.findViewById(R.id.jumpProvincialCity).performClick();
		writeScreen(other, "account-picker-region");
		assertShown(other, R.id.btn_cancel, R.id.btn_confirm, R.id.id_province, R.id.id_city, R.id.id_district);
	}
}
