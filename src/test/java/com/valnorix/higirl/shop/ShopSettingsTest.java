/*
 * Drives the seller's shop-settings screen and each screen it opens, and checks the outcome both
 * on screen and in the test server's state. Each step taps an entry, reads the intent the tap
 * started from the Robolectric shadow, builds the next activity from that intent, acts on it, then
 * hands the child's result back with receiveResult. That last step is what makes the parent
 * refresh. Tests that need a different starting shop change the store's shop record while holding
 * the store's monitor, before signing in. serverGet reads the server's view of the data after each
 * action.
 */
package com.valnorix.higirl.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.ShopTestSupport;
import com.valnorix.higirl.ui.my_order.ActivityAuthorize;
import com.valnorix.higirl.ui.my_order.ActivityUpdateEmail;
import com.valnorix.higirl.ui.shop_setting.ActivityAddressList;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIdentify;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.ui.shop_setting.ActivityOfficialTransSetting;
import com.valnorix.higirl.ui.shop_setting.ActivityOperatingStatus;
import com.valnorix.higirl.ui.shop_setting.ActivityReturnAddress;
import com.valnorix.higirl.ui.shop_setting.ActivityTransFeeModelSetting;
import com.valnorix.higirl.ui.shop_setting.JumpViewInSetting;
import com.valnorix.higirl.ui.shop_setting.superstar_shop.ActivitySuperStarShop;
import com.valnorix.higirl.widget.views.JumpVIew;
import com.valnorix.higirl.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The shop settings screen (reached from the main screen's settings button) and what it opens:
 * certification, closing and reopening the shop, the super-star rules, return
 * addresses, official logistics and freight templates.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShopSettingsTest extends ShopTestSupport {

	/**
	 * An uncertified shop opens the certification form (overseas person); three photos are
	 * picked, uploaded and sent; the server has them under review and the settings row says so.
	 */
	@Test
	public void sellerCertification() throws Exception {
		// The store's monitor is held while the record is changed, so the change cannot interleave
		// with other code that synchronizes on the same store.
		synchronized (store) {
			shop.certified = false;
		}
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		// The certification screen is started for a result with request code 1001. The settings
		// screen later receives that result in order to refresh its row.
		ActivityBuyerIdentify identify = open(settings, R.id.seller_identify, ActivityBuyerIdentify.class, 1001);
		assertEquals(group.higoId, identify.getIntent().getStringExtra("key_group_id"));
		TextView finish = identify.findViewById(R.id.finish);
		JumpVIew type = identify.findViewById(R.id.typeBtn);
		// The type label only shows this value once the uncertified state has loaded. After that
		// the finish button can be checked.
		waitUntil(() -> "海外个人".contentEquals(type.rightText.getText()));
		assertEquals(View.VISIBLE, finish.getVisibility());

		// The image count is taken before picking, so the uploads can be counted afterwards.
		int images = store.images.size();
		// Each picked photo gets its own colour value: 0x40 and 0x41 for the first two slots, and
		// 0x42 for the third.
		int colour = 0x40;
		for (int slot : new int[] { R.id.llOne, R.id.llTwo }) {
			identify.findViewById(slot).performClick();
			pickPhoto(identify, ShadowDialog.getLatestDialog(), colour++);
		}
		// With only two of the three slots filled, finishing must show the missing-picture toast
		// and leave the screen open.
		finish.performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		assertFalse(identify.isFinishing());
		identify.findViewById(R.id.llThree).performClick();
		pickPhoto(identify, ShadowDialog.getLatestDialog(), colour);
		finish.performClick();
		waitUntil(identify::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
		// Three more stored images means each photo was uploaded once.
		assertEquals(images + 3, store.images.size());
		JsonObject cert = serverGet("group_chat/check_Certification", "group_id=" + group.higoId).getAsJsonObject("data");
		// Certification flag 1 means the submission is under review. Type "1" and three list
		// entries match the form as it was sent.
		assertEquals(1, cert.get("certification_flag").getAsInt());
		assertEquals("1", cert.get("certification_type").getAsString());
		assertEquals(3, cert.getAsJsonArray("certificationList").size());

		// Delivering RESULT_OK to the settings screen makes it reload the certification row, which
		// then carries the under-review label.
		shadowOf(settings).receiveResult(new Intent(settings, ActivityBuyerIdentify.class), Activity.RESULT_OK, null);
		JumpViewInSetting row = settings.findViewById(R.id.seller_identify);
		assertTrue(texts(row).contains("待审核"));
	}

	/** An open shop is paused after the confirm dialog, then reopened; the server's status follows. */
	@Test
	public void closeAndReopenTheShop() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		// The operating-status screen is started with request code 1002.
		ActivityOperatingStatus status = open(settings, R.id.open_close_shop, ActivityOperatingStatus.class, 1002);
		TextView button = status.findViewById(R.id.button);
		TextView desc = status.findViewById(R.id.desc);
		// The button shows the pause label only once an open shop's status has loaded.
		waitUntil(() -> "暂停营业".contentEquals(button.getText()));

		button.performClick();
		// The first tap only opens a confirm dialog. The status changes on the server only after
		// confirming.
		confirm();
		waitUntil(() -> "恢复营业".contentEquals(button.getText()));
		// After pausing, the store keeps the shop's status as "-6", and after reopening it keeps
		// "1". The button label swaps between the two actions.
		assertEquals("-6", shop.status);
		assertTrue(desc.getText().toString(), desc.getText().toString().contains("暂停营业"));

		button.performClick();
		confirm();
		waitUntil(() -> "暂停营业".contentEquals(button.getText()));
		assertEquals("1", shop.status);
		assertEquals(View.VISIBLE, button.getVisibility());
	}

	/** The settings' super-star button opens the rules page. */
	@Test
	public void superStarRulesPage() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		// Request code -1 means the page was opened with a plain start, not for a result.
		ActivitySuperStarShop page = open(settings, R.id.best_seller_btn, ActivitySuperStarShop.class, -1);
		assertEquals("超赞买手评估进度", ((TextView) page.findViewById(R.id.tv_head_title)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.right_image).getVisibility());
		page.findViewById(R.id.tv_head_left).performClick();
		assertTrue(page.isFinishing());
	}

	/**
	 * The return-address list shows the server's address; a new one is added (region from the
	 * picker), the seeded one edited, then deleted; the list and the server follow each step.
	 */
	@Test
	public void returnAddresses() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityAddressList list = open(settings, R.id.exchange_goods, ActivityAddressList.class, -1);
		ListView rows = list.findViewById(R.id.listview);
		// The seeded address is read from the server first, so the list can be compared to it.
		JsonObject seeded = addresses().get(0).getAsJsonObject();
		waitUntil(() -> rowTexts(rows).contains(seeded.get("name").getAsString()));
		assertTrue(rowTexts(rows).contains(seeded.get("address").getAsString()));

		// add: the footer row
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
		// Type 12 opens the form for a new address, and type 11 opens it for an existing one. The
		// delete button (tv_head_right) shows only for existing addresses.
		assertEquals(12, add.intent.getIntExtra("type", 0));
		ActivityReturnAddress form = Robolectric.buildActivity(ActivityReturnAddress.class, add.intent).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.tv_head_right).getVisibility());
		setText(form, R.id.et_name, "王仓库");
		setText(form, R.id.et_tel, "13700000003");
		setText(form, R.id.et_address, "漕溪北路 100 号");
		setText(form, R.id.et_zipcode, "200030");
		// Opens the region picker and confirms it straight away, so the region comes from whatever
		// the picker shows first.
		form.findViewById(R.id.jumpProvincialCity).performClick();
		// This lookup takes the first btn_confirm in the form, which belongs to the region picker.
		// The country picker's own button is looked up inside hg_country_picker below.
		form.findViewById(R.id.btn_confirm).performClick();
		JumpVIew region = form.findViewById(R.id.jumpProvincialCity);
		assertFalse(region.rightText.getText().toString().isEmpty());
		// the country picker confirmed without turning its wheel gives the country it shows
		form.findViewById(R.id.tv_country).performClick();
		form.findViewById(R.id.hg_country_picker).findViewById(R.id.btn_confirm).performClick();
		assertEquals("中国", text(form, R.id.tv_country));
		form.findViewById(R.id.save).performClick();
		waitUntil(form::isFinishing);
		assertEquals(2, addresses().size());
		JsonObject added = addresses().get(1).getAsJsonObject();
		assertEquals("王仓库", added.get("name").getAsString());
		assertEquals("中国", added.get("country").getAsString());
		// The region row shows province, city and district joined by a full-width comma, so
		// joining the saved fields the same way must give the same text.
		assertEquals(region.rightText.getText().toString(), added.get("province").getAsString() + "，"
				+ added.get("city").getAsString() + "，" + added.get("district").getAsString());
		// The form's result intent goes back to the list, and the list then reloads and shows the
		// new row.
		shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitUntil(() -> rowTexts(rows).contains("王仓库"));

		// edit the seeded one: its row
		cellWithText(rows, seeded.get("name").getAsString()).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(11, edit.intent.getIntExtra("type", 0));
		form = Robolectric.buildActivity(ActivityReturnAddress.class, edit.intent).setup().get();
		assertEquals(seeded.get("name").getAsString(), ((EditText) form.findViewById(R.id.et_name)).getText().toString());
		setText(form, R.id.et_tel, "13700000009");
		form.findViewById(R.id.save).performClick();
		ActivityReturnAddress edited = form;
		waitUntil(edited::isFinishing);
		// The edited address stays at index 0, so the change to the seeded record is checked
		// there.
		assertEquals("13700000009", addresses().get(0).getAsJsonObject().get("mobile").getAsString());
		shadowOf(list).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		waitUntil(() -> rowTexts(rows).contains("13700000009"));

		// delete it again from its form
		cellWithText(rows, seeded.get("name").getAsString()).performClick();
		ShadowActivity.IntentForResult del = shadowOf(list).getNextStartedActivityForResult();
		form = Robolectric.buildActivity(ActivityReturnAddress.class, del.intent).setup().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_head_right).getVisibility());
		form.findViewById(R.id.tv_head_right).performClick();
		ActivityReturnAddress deleted = form;
		waitUntil(deleted::isFinishing);
		// Only the added address remains on the server.
		assertEquals(1, addresses().size());
		shadowOf(list).receiveResult(del.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
		assertFalse(rowTexts(rows).contains(seeded.get("name").getAsString()));
		assertTrue(rowTexts(rows).contains("王仓库"));
	}

	/**
	 * Before authorizing, the official-logistics screen offers it; the authorize screen sends
	 * the e-mail; the screen then shows the warehouse and the e-mail, which is changed in turn.
	 */
	@Test
	public void officialLogisticsAuthorizationAndEmail() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityOfficialTransSetting logistics = open(settings, R.id.official_tran, ActivityOfficialTransSetting.class, -1);
		waitUntil(() -> logistics.findViewById(R.id.to_express_authorize) != null);

		logistics.findViewById(R.id.to_express_authorize).performClick();
		ShadowActivity.IntentForResult toAuthorize = shadowOf(logistics).getNextStartedActivityForResult();
		assertEquals(ActivityAuthorize.class.getName(), toAuthorize.intent.getComponent().getClassName());
		// The authorize screen is started for a result with request code 1002.
		assertEquals(1002, toAuthorize.requestCode);
		ActivityAuthorize authorize = Robolectric.buildActivity(ActivityAuthorize.class, toAuthorize.intent).setup().get();
		assertEquals("斑马物流", ((TextView) authorize.findViewById(R.id.express_name)).getText().toString());
		setText(authorize, R.id.email, "lin@shop.example");
		// The checkbox ticks the agreement. Without it, completing stops at the agreement toast
		// (see the test that follows below).
		authorize.findViewById(R.id.checkbox).performClick();
		// 取消 in the confirm dialog leaves the logistics unauthorized
		authorize.findViewById(R.id.complete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bnCancel).performClick();
		// The pause, followed by one pass of waitUntil, gives any request the cancel might have
		// started time to arrive before checking that nothing changed.
		Thread.sleep(300);
		waitUntil(() -> true);
		assertFalse(authorize.isFinishing());
		// An empty e-mail on the server is how an unauthorized logistics entry appears here.
		assertEquals("", officialLogistics().get("email").getAsString());
		authorize.findViewById(R.id.complete_btn).performClick();
		confirm();
		waitUntil(authorize::isFinishing);
		// The result intent carries authorize=true, and the logistics screen uses that result to
		// reload.
		assertTrue(shadowOf(authorize).getResultIntent().getBooleanExtra("authorize", false));
		assertEquals("lin@shop.example", officialLogistics().get("email").getAsString());

		shadowOf(logistics).receiveResult(toAuthorize.intent, Activity.RESULT_OK, shadowOf(authorize).getResultIntent());
		// After the result, the screen swaps to its authorized layout, whose title names the
		// warehouse.
		waitUntil(() -> logistics.findViewById(R.id.official_trans_title) != null);
		assertEquals("仓库：东京仓", ((TextView) logistics.findViewById(R.id.official_trans_title)).getText().toString());

		// the e-mail row of a screen opened afresh carries the authorized address
		ActivityOfficialTransSetting again = Robolectric.buildActivity(ActivityOfficialTransSetting.class,
				new Intent(settings, ActivityOfficialTransSetting.class)).setup().get();
		waitUntil(() -> again.findViewById(R.id.email_view) != null);
		JumpVIew emailRow = again.findViewById(R.id.email_view);
		assertEquals("lin@shop.example", emailRow.rightText.getText().toString());
		emailRow.performClick();
		ShadowActivity.IntentForResult toEmail = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(ActivityUpdateEmail.class.getName(), toEmail.intent.getComponent().getClassName());
		// The update screen receives the current address as old_email.
		assertEquals("lin@shop.example", toEmail.intent.getStringExtra("old_email"));
		ActivityUpdateEmail update = Robolectric.buildActivity(ActivityUpdateEmail.class, toEmail.intent).setup().get();
		setText(update, R.id.email, "orders@shop.example");
		update.findViewById(R.id.submitBtn).performClick();
		confirm();
		waitUntil(update::isFinishing);
		assertEquals("orders@shop.example", officialLogistics().get("email").getAsString());
		shadowOf(again).receiveResult(toEmail.intent, Activity.RESULT_OK, shadowOf(update).getResultIntent());
		// Delivering the update's result changes the row's text on the screen that is already
		// open.
		assertEquals("orders@shop.example", emailRow.rightText.getText().toString());
	}

	/** The freight templates screen lists the server's templates with their delivery times and first fees. */
	@Test
	public void freightTemplates() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityTransFeeModelSetting page = open(settings, R.id.tran_model, ActivityTransFeeModelSetting.class, -1);
		ListView rows = page.findViewById(R.id.list_view);
		// The templates are read from the server, so the check holds whatever the server seeds.
		JsonArray templates = serverGet("transport/TransportList", "").getAsJsonObject("data").getAsJsonArray("list");
		String first = templates.get(0).getAsJsonObject().get("transport_title").getAsString();
		waitUntil(() -> rowTexts(rows).contains(first));
		List<String> texts = rowTexts(rows);
		for (int i = 0; i < templates.size(); i++) {
			JsonObject t = templates.get(i).getAsJsonObject();
			assertTrue(texts.contains(t.get("transport_title").getAsString()));
			// Each row's delivery-time text is built from post_data and arrive_date, placed in a
			// fixed Chinese template.
			assertTrue(texts.contains("配送时效: " + t.get("post_data").getAsString() + "发货/" + t.get("arrive_date").getAsString() + "收货"));
			// without trailing decimal zeros: "10.00" shows "10", a whole "30" stays "30"
			TextView fee = rows.getAdapter().getView(i, null, rows).findViewById(R.id.first_fee);
			// The expected fee is the server price with trailing zeros removed. "12.50" becomes
			// "12.5", and toPlainString keeps "30" as "30" instead of "3E+1".
			assertEquals(new BigDecimal(t.get("sprice").getAsString()).stripTrailingZeros().toPlainString(), fee.getText().toString());
		}
		// One row per template and a hidden empty_text mean the adapter has no extra rows.
		assertEquals(templates.size(), rows.getAdapter().getCount());
		assertEquals(View.GONE, page.findViewById(R.id.empty_text).getVisibility());
	}

	/** An approved certification is shown with its type and cannot be changed or sent again. */
	@Test
	public void certificationRules() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityBuyerIdentify locked = open(settings, R.id.seller_identify, ActivityBuyerIdentify.class, 1001);
		TextView finish = locked.findViewById(R.id.finish);
		// The default seeded shop is certified. The hidden finish button marks the locked state,
		// and the type and photo slots stop taking taps.
		waitUntil(() -> finish.getVisibility() == View.GONE);
		assertFalse(locked.findViewById(R.id.typeBtn).isClickable());
		assertFalse(locked.findViewById(R.id.llOne).isClickable());
		assertEquals("海外个人商家", ((JumpVIew) locked.findViewById(R.id.typeBtn)).rightText.getText().toString());

	}

	/**
	 * A rejected certification shows its photos; finishing without picking new ones sends
	 * the same photos again, with nothing uploaded, and it goes back under review.
	 */
	@Test
	public void resubmitRejectedCertification() throws Exception {
		synchronized (store) {
			shop.certified = false;
			// Setting a rejection reason while the shop is uncertified makes the server report
			// certification flag 2, the rejected state.
			shop.certificationRejectReason = "护照照片不清晰";
		}
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityBuyerIdentify identify = open(settings, R.id.seller_identify, ActivityBuyerIdentify.class, 1001);
		JumpVIew type = identify.findViewById(R.id.typeBtn);
		// The rejected form shows the full type label sent before, not the default shown to a shop
		// that was never certified.
		waitUntil(() -> "海外个人商家".contentEquals(type.rightText.getText()));
		JsonObject rejected = serverGet("group_chat/check_Certification", "group_id=" + group.higoId).getAsJsonObject("data");
		assertEquals(2, rejected.get("certification_flag").getAsInt());
		int images = store.images.size();

		identify.findViewById(R.id.finish).performClick();
		waitUntil(identify::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(identify).getResultCode());
		// An unchanged image count and an identical certification list show that the old photos
		// were sent again and nothing was uploaded.
		assertEquals(images, store.images.size());
		JsonObject cert = serverGet("group_chat/check_Certification", "group_id=" + group.higoId).getAsJsonObject("data");
		assertEquals(1, cert.get("certification_flag").getAsInt());
		assertEquals(rejected.get("certificationList"), cert.get("certificationList"));
	}

	/**
	 * A shop in another state (under review) cannot open the screen; a shop the platform
	 * paused shows why and offers no restart.
	 */
	@Test
	public void operatingStatusRules() throws Exception {
		synchronized (store) {
			// Status "0" is neither open nor paused, so the settings entry refuses to open the
			// status screen.
			shop.status = "0";
		}
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		settings.findViewById(R.id.open_close_shop).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("您的店铺状态为"));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("，无法操作"));
		// Only a toast follows the tap. No activity is started.
		assertNull(shadowOf(settings).getNextStartedActivity());

		synchronized (store) {
			// Status "-7" is the platform-paused state. The settings screen must be rebuilt so it
			// fetches the changed shop.
			shop.status = "-7";
		}
		ActivityNewShopSetting reloaded = Robolectric.buildActivity(ActivityNewShopSetting.class, settings.getIntent()).setup().get();
		// taps answer from the cached shop until the reload has the new status
		waitUntil(() -> {
			reloaded.findViewById(R.id.open_close_shop).performClick();
			ShadowActivity.IntentForResult started = shadowOf(reloaded).peekNextStartedActivityForResult();
			return started != null && ActivityOperatingStatus.class.getName().equals(started.intent.getComponent().getClassName());
		});
		ActivityOperatingStatus status = open(reloaded, R.id.open_close_shop, ActivityOperatingStatus.class, 1002);
		TextView desc = status.findViewById(R.id.desc);
		// A platform pause shows its explanation prefix in desc and hides the button, so the shop
		// cannot be restarted from here.
		waitUntil(() -> desc.getText().toString().startsWith("停业说明:"));
		assertEquals(View.GONE, status.findViewById(R.id.button).getVisibility());
	}

	/**
	 * The new-address form names the first missing field; an address outside China
	 * needs no region and is saved with the country the picker gave.
	 */
	@Test
	public void returnAddressFormChecks() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityAddressList list = open(settings, R.id.exchange_goods, ActivityAddressList.class, -1);
		ListView rows = list.findViewById(R.id.listview);
		// More than one adapter row means the seeded address has loaded in front of the footer
		// row.
		waitUntil(() -> rows.getAdapter().getCount() > 1);
		rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows).performClick();
		ActivityReturnAddress form = Robolectric.buildActivity(ActivityReturnAddress.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		int before = addresses().size();

		// Each save checks fields in a fixed order (name, phone, region, street) and toasts only
		// the first one that is missing.
		form.findViewById(R.id.save).performClick();
		assertEquals("请输入收件人姓名", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.et_name, "Kobayashi");
		form.findViewById(R.id.save).performClick();
		assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.et_tel, "+81 90 1234 5678");
		form.findViewById(R.id.save).performClick();
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.tv_country).performClick();
		View picker = form.findViewById(R.id.hg_country_picker);
		((WheelView) picker.findViewById(R.id.id_country)).setCurrentItem(1);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals("其他国家", ((TextView) form.findViewById(R.id.tv_country)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.jumpProvincialCity).getVisibility());
		form.findViewById(R.id.save).performClick();
		assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
		assertEquals(before, addresses().size());

		setText(form, R.id.et_address, "大阪府大阪市北区梅田 1-1");
		form.findViewById(R.id.save).performClick();
		waitUntil(form::isFinishing);
		JsonObject added = addresses().get(before).getAsJsonObject();
		assertEquals("其他国家", added.get("country").getAsString());
		// An address outside China is saved with an empty province.
		assertEquals("", added.get("province").getAsString());
		assertEquals("大阪府大阪市北区梅田 1-1", added.get("street").getAsString());
	}

	/**
	 * Authorizing needs the agreement ticked and an e-mail; an address the server
	 * refuses keeps the screen open with the server's message, and nothing is authorized.
	 */
	@Test
	public void authorizeNeedsAgreementAndAValidEmail() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		ActivityOfficialTransSetting logistics = open(settings, R.id.official_tran, ActivityOfficialTransSetting.class, -1);
		waitUntil(() -> logistics.findViewById(R.id.to_express_authorize) != null);
		logistics.findViewById(R.id.to_express_authorize).performClick();
		ActivityAuthorize authorize = Robolectric.buildActivity(ActivityAuthorize.class,
				shadowOf(logistics).getNextStartedActivityForResult().intent).setup().get();

		// The agreement is checked before the e-mail. With both missing, only the agreement toast
		// appears.
		authorize.findViewById(R.id.complete_btn).performClick();
		assertEquals("请签订授权协议", ShadowToast.getTextOfLatestToast());
		authorize.findViewById(R.id.checkbox).performClick();
		authorize.findViewById(R.id.complete_btn).performClick();
		assertEquals("请填写邮箱", ShadowToast.getTextOfLatestToast());
		// This click unticks the agreement again, so the bad address is stopped by the agreement
		// check before any e-mail check.
		authorize.findViewById(R.id.checkbox).performClick();
		setText(authorize, R.id.email, "lin-at-shop");
		authorize.findViewById(R.id.complete_btn).performClick();
		assertEquals("请签订授权协议", ShadowToast.getTextOfLatestToast());

		authorize.findViewById(R.id.checkbox).performClick();
		authorize.findViewById(R.id.complete_btn).performClick();
		// A non-empty but malformed address passes the screen's own checks and reaches the server,
		// which answers with the toast being awaited.
		confirm();
		waitUntil(() -> "请输入正确的邮箱".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(authorize.isFinishing());
		JsonObject official = officialLogistics();
		assertEquals("", official.get("email").getAsString());
		// The entry keeps an empty e-mail and display_switch "1", as it had before authorizing.
		assertEquals("1", official.get("display_switch").getAsString());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** Clicks a settings entry and opens the screen it starts (requestCode -1: started without a result). */
	private static <T extends Activity> T open(Activity from, int entry, Class<T> type, int requestCode) {
		// After a click, peek returns the first queued start without removing it, then checks its
		// class and request code. Robolectric records a plain start with request code -1.
		from.findViewById(entry).performClick();
		ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		assertNotNull("nothing started", started);
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Presses the confirm button of the dialog now showing. */
	private static void confirm() {
		// Fails when no dialog has been shown. Otherwise it presses the bnConfirm button of the
		// latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(R.id.bnConfirm).performClick();
	}

	/**
	 * Walks the tree depth-first in child order and collects the text of every TextView. A plain
	 * leaf view adds nothing.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				texts.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return texts;
	}

	private static JsonArray addresses() throws Exception {
		// Returns the server's return-address list in stored order, with the seeded address first.
		return serverGet("refund_biz/addressList", "").getAsJsonObject("data").getAsJsonArray("list");
	}

	private static JsonObject officialLogistics() throws Exception {
		// Returns only the first entry of the server's logistics list, which is the entry these
		// tests authorize and update.
		return serverGet("logistics/Get_logistics_list", "").getAsJsonArray("data").get(0).getAsJsonObject();
	}
}
