package com.valnorix.higirl.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.account.ActivityBuyerGroupSetting;
import com.valnorix.higirl.ui.group_detail.detailnew.ActivityBoardList;
import com.valnorix.higirl.ui.group_detail.detailnew.ActivityBuyerCircle;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIdentify;
import com.valnorix.higirl.ui.shop_setting.ActivityShopDetailSetting;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityDefault;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityNew;
import com.valnorix.higirl.ui.shop_setting.superstar_shop.ActivitySuperStarShop;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIndentifySuccess;
import com.valnorix.higirl.ui.shop_setting.ActivityOfficialTransSetting;
import com.valnorix.higirl.ui.shop_setting.ActivityOperatingStatus;
import com.valnorix.higirl.ui.shop_setting.ActivityTransFeeModelSetting;
import com.valnorix.higirl.ui.shop_setting.shop_data.ActivityShopData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.StandInServer;
import server.Store;

/** The shop's pages and sub-settings drawn at 360x640dp: titles, entries and fields shown and reachable. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopScreensTest extends AreaTestBase {

	/**
	 * Uses the application instance as the intent's context, so a test can add extras before the
	 * screen is shown.
	 */
	private static Intent to(Class<?> type) {
		return new Intent(HiGirl.getInstance(), type);
	}

	/**
	 * The drawing into a bitmap does not move the window's drawing clock, so the tab cursor's
	 * move would be drawn at its start: let it end, as it does on a device within 200 ms.
	 */
	private static void settleCursor(ActivityShopData data) {
		android.view.animation.Animation move = data.findViewById(R.id.cursor).getAnimation();
		// With a start time far in the past, the next drawing finds the move's elapsed time beyond
		// its duration and draws the cursor at its end. The animation is null when no move has
		// been set on the cursor.
		if (move != null)
			move.setStartTime(-10_000);
	}

	/** 店铺数据: four tabs over the chart pager; the chart and its rows show; 物流 opens its page. */
	@Test
	public void shopData() throws Exception {
		ActivityShopData data = show(ActivityShopData.class, to(ActivityShopData.class)).get();
		ViewPager pager = data.findViewById(R.id.viewPager);
		// Attribute rows are added to the first page only after the chart data has arrived, so a
		// non-empty layout means the page has loaded.
		waitUntil(() -> ((LinearLayout) pager.getChildAt(0).findViewById(R.id.attribute_layout)).getChildCount() > 0);
		settleCursor(data);
		writeScreen(data, "shop-data-1");
		assertShown(data, R.id.tv_head_left, R.id.title_liuliang, R.id.title_xiaoshou, R.id.title_shouhou,
				R.id.title_logistics, R.id.right_image, R.id.lineChart, R.id.attribute_layout);
		data.findViewById(R.id.title_logistics).performClick();
		// Index 3 is the fourth tab, counting from zero: the logistics tab selects the last page
		// of the pager.
		assertEquals(3, pager.getCurrentItem());
		ExpandableListView express = data.findViewById(R.id.listView);
		// A group count above zero means the express data has reached the expandable list.
		waitUntil(() -> express.getExpandableListAdapter().getGroupCount() > 0);
		// The tab click starts a new cursor move, so it has to be settled again before drawing.
		settleCursor(data);
		writeScreen(data, "shop-data-2-logistics");
		assertShown(data, R.id.listView, R.id.tv_left);
	}

	/** The shop's sub-settings: freight templates, official logistics, operating status, certification. */
	@Test
	public void shopSubSettings() throws Exception {
		ActivityTransFeeModelSetting fees = show(ActivityTransFeeModelSetting.class, to(ActivityTransFeeModelSetting.class)).get();
		ListView rows = fees.findViewById(R.id.list_view);
		// The list view only has children once its adapter holds freight templates and the list
		// has been laid out.
		waitUntil(() -> rows.getChildCount() > 0);
		writeScreen(fees, "shop-settings-1-freight");
		assertShown(fees, R.id.tv_head_left, R.id.tv_head_title, R.id.model_name, R.id.model_trans_desc, R.id.first_num_text,
				R.id.first_fee, R.id.other_num_text, R.id.other_fee);

		ActivityOfficialTransSetting official = show(ActivityOfficialTransSetting.class, to(ActivityOfficialTransSetting.class)).get();
		// The authorize entry is looked up until it exists in the window, which marks the page's
		// content as added.
		waitUntil(() -> official.findViewById(R.id.to_express_authorize) != null);
		writeScreen(official, "shop-settings-2-official");
		assertShown(official, R.id.tv_head_title, R.id.official_authorize_icon, R.id.to_express_info, R.id.to_express_authorize);
		// Signs in as the seller through a separate HTTP client and posts the authorization, so
		// the server now reports third-party logistics as set up. The screen already open does not
		// refetch, which is why it is shown again below.
		postAs(Store.SELLER_MOBILE, Store.SELLER_PASSWORD, "account/authorize4third", "email", "lin@shop.example",
				"thirdPartyLogistics", "zebra");
		ActivityOfficialTransSetting authorized = show(ActivityOfficialTransSetting.class, to(ActivityOfficialTransSetting.class)).get();
		// Both parts must hold: the completion button marks the authorized layout, and the title
		// must have text, which `filled` reads after a layout pass.
		waitUntil(() -> authorized.findViewById(R.id.complete_btn) != null && filled(authorized, R.id.official_trans_title));
		writeScreen(authorized, "shop-settings-2-official-authorized");
		assertShown(authorized, R.id.official_trans_title, R.id.official_trans_address, R.id.official_trans_sender,
				R.id.email_view, R.id.to_express_info, R.id.to_express_website, R.id.complete_btn);

		ActivityOperatingStatus status = show(ActivityOperatingStatus.class, to(ActivityOperatingStatus.class)).get();
		TextView desc = status.findViewById(R.id.desc);
		// The status description is empty until the operating-status reply has been shown.
		waitUntil(() -> desc.length() > 0);
		writeScreen(status, "shop-settings-3-status");
		assertShown(status, R.id.tv_head_title, R.id.image, R.id.desc, R.id.button);

		// The group id used here is the higoId of the group belonging to the seller's shop. The
		// identification screen reads it as key_group_id, the success screen as value.
		String groupId = store.groupOfShop(store.accountByMobile(Store.SELLER_MOBILE).shopId).higoId;
		ActivityBuyerIdentify identify = show(ActivityBuyerIdentify.class,
				to(ActivityBuyerIdentify.class).putExtra("key_group_id", groupId)).get();
		// Either outcome counts as loaded: the type button turned unclickable, or the finish view
		// made visible.
		waitUntil(() -> !identify.findViewById(R.id.typeBtn).isClickable()
				|| identify.findViewById(R.id.finish).getVisibility() == android.view.View.VISIBLE);
		writeScreen(identify, "shop-settings-4-identify");
		assertShown(identify, R.id.tv_head_left, R.id.tv_head_title, R.id.typeBtn, R.id.llOne, R.id.llTwo, R.id.llThree);

		ActivityBuyerIndentifySuccess success = show(ActivityBuyerIndentifySuccess.class,
				to(ActivityBuyerIndentifySuccess.class).putExtra("value", groupId)).get();
		writeScreen(success, "shop-settings-5-identify-success");
		assertShown(success, R.id.tv_head_title, R.id.cancel, R.id.toIndentify);
	}

	/** Whether a text view of this id shows text once the window is laid out at the screen's size (list rows too). */
	private static boolean filled(android.app.Activity a, int id) {
		// Measures and lays out the whole window at the display's pixel size with exact specs.
		// List rows are only created during layout, so without this step a row's text view would
		// not yet exist.
		android.view.View decor = a.getWindow().getDecorView();
		android.util.DisplayMetrics dm = a.getResources().getDisplayMetrics();
		decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(dm.widthPixels, android.view.View.MeasureSpec.EXACTLY),
				android.view.View.MeasureSpec.makeMeasureSpec(dm.heightPixels, android.view.View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		TextView v = a.findViewById(id);
		// findViewById returns the first match in the hierarchy, so for list rows this checks the
		// first row. A missing view and an empty text both give false.
		return v != null && v.length() > 0;
	}

	/** The shop page, its buyer circle and one board's goods: header, rows with names and prices. */
	@Test
	public void shopPages() throws Exception {
		Store.Shop shop = store.shops.get(store.accountByMobile(Store.SELLER_MOBILE).shopId);
		Store.Group group = store.groupOfShop(shop.id);
		ShopInfoActivityDefault page = show(ShopInfoActivityDefault.class,
				to(ShopInfoActivityDefault.class).putExtra("shop_id", shop.id)).get();
		// contentEquals compares the shown CharSequence, which may be styled, with the store's
		// group name. The board row must also have text.
		waitUntil(() -> group.name.contentEquals(((TextView) page.findViewById(R.id.groupName)).getText())
				&& filled(page, R.id.boardName));
		writeScreen(page, "shop-page-1-default");
		assertShown(page, R.id.action_back, R.id.btn_share, R.id.groupName, R.id.avatarImage, R.id.lifeLayout,
				R.id.describe, R.id.boardName, R.id.boardNum);

		ActivityBuyerCircle circle = show(ActivityBuyerCircle.class,
				to(ActivityBuyerCircle.class).putExtra("key_group_id", group.higoId)).get();
		waitUntil(() -> filled(circle, R.id.boardName));
		writeScreen(circle, "shop-page-2-circle");
		assertShown(circle, R.id.tv_head_left, R.id.tv_head_title, R.id.rightBtn, R.id.backGround, R.id.jianJie,
				R.id.boardName);

		// Takes whichever category the store's map yields first and passes its id and name,
		// together with the shop id.
		Store.Category board = store.categories.values().iterator().next();
		ActivityBoardList boardPage = show(ActivityBoardList.class, to(ActivityBoardList.class)
				.putExtra("board_id", board.id).putExtra("board_name", board.name).putExtra("shop_id", shop.id)).get();
		waitUntil(() -> filled(boardPage, R.id.goodsName));
		writeScreen(boardPage, "shop-page-3-board");
		assertShown(boardPage, R.id.tv_head_left, R.id.tv_head_title, R.id.right_image, R.id.goodImage, R.id.goodsName,
				R.id.newPrice);
	}

	/** The shop's forms: new shop, old shop detail setting, old buyer group setting, super-star page. */
	@Test
	public void shopForms() throws Exception {
		ShopInfoActivityNew form = show(ShopInfoActivityNew.class, to(ShopInfoActivityNew.class)).get();
		writeScreen(form, "shop-form-1-new");
		assertShown(form, R.id.action_back, R.id.avatar_layout, R.id.info_add_bg, R.id.shop_name, R.id.wx_account,
				R.id.shop_desc, R.id.main_sale, R.id.save_btn);

		ActivityShopDetailSetting detail = show(ActivityShopDetailSetting.class, to(ActivityShopDetailSetting.class)).get();
		writeScreen(detail, "shop-form-2-detail");
		assertShown(detail, R.id.tv_head_left, R.id.tv_head_title, R.id.tv_head_right, R.id.tv_avatar, R.id.et_name,
				R.id.et_weixinhao, R.id.et_content);

		// A logo upload the server refuses is reported as failed; saving the form keeps the shop's logo.
		Store.Shop shop = store.shops.get(store.accountByMobile(Store.SELLER_MOBILE).shopId);
		// Keeps the current logo id, to compare with it after the form has been saved.
		String logo = shop.logoImageId;
		// Every upload is answered with a failure (code 1) until the route is replaced.
		server.route(ApiEndpoints.imageUploadPath, r -> StandInServer.fail(1, "上传失败"));
		// The avatar entry starts a picker for a result; the reply below is fed to that started
		// activity.
		detail.findViewById(R.id.tv_avatar).performClick();
		File picked = new File(detail.getCacheDir(), "logo.png");
		// Writes a PNG in one colour, which is checked again on the centre pixel of the logo
		// shown.
		Files.write(picked.toPath(), Store.png(0x21, 0x80, 0xDE));
		// Returns RESULT_OK with the picked file's path under both extras, path and photo_path.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", picked.getPath()).putExtra("photo_path", picked.getPath()));
		String failed = detail.getString(R.string.text_upload_photo_fail_server_busy);
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// An accepted upload shows the chosen picture as the logo.
		server.route(ApiEndpoints.imageUploadPath, r -> StandInServer.ok(StandInServer.obj("image_id", logo)));
		// A new click is needed: each result answers one started activity, and the earlier one was
		// consumed.
		detail.findViewById(R.id.tv_avatar).performClick();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", picked.getPath()).putExtra("photo_path", picked.getPath()));
		String uploaded = detail.getString(R.string.text_upload_photo_success);
		waitUntil(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
		Bitmap shown = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap();
		// A centre pixel in the written colour shows that the displayed bitmap comes from the
		// picked file.
		assertEquals(Color.rgb(0x21, 0x80, 0xDE), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		// Fills the name and WeChat fields with the shop's current values, so the logo is the only
		// thing the save could change.
		setText(detail, R.id.et_name, shop.name);
		setText(detail, R.id.et_weixinhao, shop.weixin);
		// The header's right entry saves the form, and the screen finishes once the save has been
		// handled.
		detail.findViewById(R.id.tv_head_right).performClick();
		waitUntil(detail::isFinishing);
		assertEquals(logo, shop.logoImageId);

		// The account outlives a test: start without an encounter of the group.
		Store.Group group = store.groupOfShop(shop.id);
		// Removes any encounter whose chat id is the group's IM id, so the check below can only
		// pass if this screen added it.
		HiGirl.getInstance().getAccount().encounters.removeIf(e -> group.imId.equals(e.chat_id));
		ActivityBuyerGroupSetting groupForm = show(ActivityBuyerGroupSetting.class, to(ActivityBuyerGroupSetting.class)).get();
		writeScreen(groupForm, "shop-form-3-group");
		assertShown(groupForm, R.id.tv_head_left, R.id.tv_head_title, R.id.image_logo, R.id.groupName, R.id.groupAdvantage,
				R.id.wxNumber, R.id.groupKeyword, R.id.groupDesc, R.id.main_sale_text, R.id.save_btn);
		// Once the group's detail has loaded, the group is stored on the account as an encounter with its IM id.
		waitUntil(() -> group.name.contentEquals(((TextView) groupForm.findViewById(R.id.groupName)).getText()));
		// The encounter must hold both ids: the group's IM id as chat_id and its higoId as
		// higoGroupId.
		assertTrue(HiGirl.getInstance().getAccount().encounters.stream()
				.anyMatch(e -> group.imId.equals(e.chat_id) && group.higoId.equals(e.higoGroupId)));

		ActivitySuperStarShop star = show(ActivitySuperStarShop.class, to(ActivitySuperStarShop.class)).get();
		writeScreen(star, "shop-form-4-superstar");
		assertShown(star, R.id.tv_head_left, R.id.tv_head_title, R.id.right_image, R.id.nextshowtitle);
	}
}
