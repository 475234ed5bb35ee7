package com.valnorix.higirl.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.life.ActivityLifeList;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.ShopTestSupport;
import com.valnorix.higirl.ui.account.ActivitySaleCategory;
import com.valnorix.higirl.ui.group_detail.detailnew.ActivityBoardList;
import com.valnorix.higirl.ui.group_detail.detailnew.ActivityBuyerCircle;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityDefault;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityEdit;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityNew;
import com.valnorix.higirl.ui.shop_setting.shop_data.ActivityShopData;
import com.valnorix.higirl.ui.shop_setting.shop_data.ViewDataItem;
import com.valnorix.higirl.ui.shop_setting.shop_data.ViewLineChart;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import server.Store;

/**
 * The shop's own pages, reached from the main screen as a seller meets them: creating the shop
 * from the settle guide, the shop page with its boards and goods and its share,
 * editing the shop from the settings, the buyer circle and a board's goods and the
 * shop data charts.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShopPagesTest extends ShopTestSupport {

	/** Main screen header → shop page with name, boards and goods; share to QQ carries the shop's link. */
	@Test
	public void shopPageShowsBoardsAndGoodsAndShares() {
		signInSeller();
		ShopInfoActivityDefault page = openShopPage();
		TextView name = page.findViewById(R.id.groupName);
		ListView list = find(page.getWindow().getDecorView(), ListView.class);
		List<String> onSale = onSaleGoodsNames();
		waitUntil(() -> group.name.contentEquals(name.getText()) && rowTexts(list).containsAll(onSale));

		List<String> texts = rowTexts(list);
		for (Store.Category c : store.categories.values())
			assertTrue(c.name + " in " + texts, texts.contains(c.name));
		assertTrue(texts.containsAll(onSale));
		assertTrue(texts.contains(group.desc));

		installShareTarget("com.tencent.mobileqq");
		page.findViewById(R.id.btn_share).performClick();
		page.findViewById(R.id.qFriend).performClick();
		Intent share = shadowOf(page).getNextStartedActivity();
		assertNotNull("no share screen started", share);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.tencent.mobileqq", share.getPackage());
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains(group.name) && text.contains(server.webUrl("shop/" + group.shopId)));
	}

	/**
	 * Shop page → its life posts → a post's circle header opens the buyer circle page with the
	 * group's boards and goods; a goods heart toggles the wish list; a board opens its goods page.
	 */
	@Test
	public void buyerCircleAndBoardPages() throws Exception {
		signInSeller();
		ShopInfoActivityDefault page = openShopPage();
		TextView name = page.findViewById(R.id.groupName);
		waitUntil(() -> group.name.contentEquals(name.getText()));
		page.findViewById(R.id.lifeLayout).performClick();
		Intent toLife = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityLifeList.class.getName(), toLife.getComponent().getClassName());
		assertEquals(group.shopId, toLife.getStringExtra("shop_id"));
		ActivityLifeList lifeList = Robolectric.buildActivity(ActivityLifeList.class, toLife).setup().get();
		ListView posts = find(lifeList.getWindow().getDecorView(), ListView.class);
		waitUntil(() -> row(posts, R.id.root_view) != null);
		row(posts, R.id.root_view).findViewById(R.id.root_view).performClick();
		Intent next = shadowOf(lifeList).getNextStartedActivity();
		assertEquals(ActivityBuyerCircle.class.getName(), next.getComponent().getClassName());
		assertEquals(group.higoId, next.getStringExtra("key_group_id"));

		ActivityBuyerCircle circle = Robolectric.buildActivity(ActivityBuyerCircle.class, next).setup().get();
		TextView title = circle.findViewById(R.id.tv_head_title);
		ListView grid = circle.findViewById(R.id.goodsList);
		List<String> onSale = onSaleGoodsNames();
		waitUntil(() -> group.name.contentEquals(title.getText()) && rowTexts(grid).containsAll(onSale));
		assertEquals(group.country + group.city, ((TextView) circle.findViewById(R.id.location)).getText().toString());
		Store.Category board = store.categories.values().iterator().next();
		assertTrue(rowTexts(grid).contains(board.name));

		// a goods cell's heart adds it to the wish list, and a second tap takes it out
		String liked = store.goods.values().stream().filter(g -> g.categoryIds.contains(board.id) && "1".equals(g.status))
				.findFirst().get().name;
		View heart = cellWithText(grid, liked).findViewById(R.id.priseImage);
		heart.performClick();
		waitUntil(() -> "已加入心愿单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, praised(board, liked));
		heart.performClick();
		waitUntil(() -> praisedQuietly(board, liked) == 0);

		View boardCell = cellWithText(grid, board.name);
		boardCell.performClick();
		next = shadowOf(circle).getNextStartedActivity();
		assertEquals(ActivityBoardList.class.getName(), next.getComponent().getClassName());
		assertEquals(board.id, next.getStringExtra("board_id"));
		assertEquals(board.name, next.getStringExtra("board_name"));
		assertEquals(group.shopId, next.getStringExtra("shop_id"));

		ActivityBoardList boardPage = Robolectric.buildActivity(ActivityBoardList.class, next).setup().get();
		ListView boardGoods = boardPage.findViewById(R.id.goodsList);
		List<String> inBoard = new ArrayList<>();
		for (Store.Goods g : store.goods.values())
			if (g.categoryIds.contains(board.id) && "1".equals(g.status))
				inBoard.add(g.name);
		waitUntil(() -> rowTexts(boardGoods).containsAll(inBoard));
		assertEquals(board.name, ((TextView) boardPage.findViewById(R.id.tv_head_title)).getText().toString());
		for (Store.Goods g : store.goods.values())
			if (!g.categoryIds.contains(board.id))
				assertTrue(g.name, !rowTexts(boardGoods).contains(g.name));
	}

	/** The "pro" (wish-listed) flag of a goods item in a board's list, as the server has it. */
	private int praised(Store.Category board, String goodsName) throws Exception {
		JsonArray goods = serverGet("board/get_board_list", "board_id=" + board.id + "&shop_id=" + board.shopId)
				.getAsJsonObject("data").getAsJsonArray("goods_list");
		for (JsonElement g : goods)
			if (goodsName.equals(g.getAsJsonObject().get("goods_name").getAsString()))
				return g.getAsJsonObject().get("pro").getAsInt();
		throw new AssertionError(goodsName + " not in board " + board.name);
	}

	private int praisedQuietly(Store.Category board, String goodsName) {
		try {
			return praised(board, goodsName);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A seller without a shop gets the settle guide on the main screen; its button opens the
	 * new-shop form, whose two pictures are picked, cropped and uploaded; saving creates the shop.
	 */
	@Test
	public void createTheShop() throws Exception {
		MainActivity main = mainScreenWithoutAShop();
		View guide = main.findViewById(R.id.view_settle_dlg);
		assertEquals("欢迎入驻HIGO！", ((TextView) guide.findViewById(R.id.title)).getText().toString());
		guide.findViewById(R.id.button).performClick();
		ShopInfoActivityNew form = openStarted(main, ShopInfoActivityNew.class);
		assertFalse(form.getIntent().hasExtra("shop_id"));

		form.findViewById(R.id.avatar_layout).performClick();
		pickAndCrop(form, 0x21);
		form.findViewById(R.id.info_add_bg).performClick();
		pickAndCrop(form, 0x42);
		setText(form, R.id.shop_name, "大阪小店");
		assertEquals("大阪小店", ((TextView) form.findViewById(R.id.groupName)).getText().toString());
		setText(form, R.id.wx_account, "osaka_shop");
		setText(form, R.id.shop_desc, "大阪直邮");
		form.findViewById(R.id.main_sale).performClick();
		ShadowActivity.IntentForResult category = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ActivitySaleCategory.class.getName(), category.intent.getComponent().getClassName());
		shadowOf(form).receiveResult(category.intent, Activity.RESULT_OK, new Intent().putExtra("category", "美妆个护"));
		form.findViewById(R.id.save_btn).performClick();
		waitUntil(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));

		Store.Shop shop = store.shopOf(seller);
		assertNotNull(shop);
		Store.Group group = store.groupOfShop(shop.id);
		assertEquals("大阪小店", group.name);
		assertEquals("大阪直邮", group.desc);
		assertEquals("osaka_shop", shop.weixin);
		assertEquals("美妆个护", shop.mainCategoryName);
		// the uploads are the app's JPEGs of the picked pictures
		assertColour(0x21, store.images.get(group.headerImageId).bytes);
		JsonObject detail = serverGet("shop/bullsCircleDetailNew", "group_id=" + group.higoId).getAsJsonObject("data");
		String bgUrl = detail.get("group_bg").getAsString();
		assertColour(0x42, store.images.get(bgUrl.substring(bgUrl.lastIndexOf('/') + 1, bgUrl.lastIndexOf('.'))).bytes);
		assertEquals(2, AppPrefs.getSettleDown());
		Account account = HiGirl.getInstance().getAccount();
		assertEquals("大阪小店", account.nickname);
		assertTrue(account.encounters.stream().anyMatch(e -> group.higoId.equals(e.higoGroupId)));
	}

	/**
	 * Settings → shop info opens the edit form filled from the server; an open shop keeps its
	 * name locked; a new description is saved and the form closes with RESULT_OK.
	 */
	@Test
	public void editShopProfile() throws Exception {
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		settings.findViewById(R.id.shop_info).performClick();
		ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(ShopInfoActivityEdit.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1003, started.requestCode);

		ShopInfoActivityEdit form = Robolectric.buildActivity(ShopInfoActivityEdit.class, started.intent).setup().get();
		EditText name = form.findViewById(R.id.shop_name);
		EditText desc = form.findViewById(R.id.shop_desc);
		waitUntil(() -> group.name.contentEquals(name.getText()));
		assertEquals(group.desc, desc.getText().toString());
		// The count of the buyers' shows (晒单) of the shop's goods: the stand-in holds one.
		assertEquals("1", ((TextView) form.findViewById(R.id.showNum)).getText().toString());
		assertEquals(shop.weixin, ((EditText) form.findViewById(R.id.wx_account)).getText().toString());
		assertFalse(name.isEnabled());
		assertFalse(form.findViewById(R.id.wx_account).isEnabled());
		assertTrue(desc.isEnabled());

		desc.setText("东京药妆，每周二、五发货。");
		form.findViewById(R.id.save_btn).performClick();
		waitUntil(form::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertEquals("东京药妆，每周二、五发货。", group.desc);
		assertEquals("东京药妆，每周二、五发货。", shop.desc);
		assertEquals(group.name, shop.name);
	}

	/**
	 * Main screen → shop data; the first tab's line chart is drawn from the server's series of
	 * the first indicator: one point per day with its value, labelled with the day.
	 */
	@Test
	public void shopDataChartDrawsTheSeries() throws Exception {
		signInSeller();
		MainActivity main = mainScreen();
		main.findViewById(R.id.shopData).performClick();
		ActivityShopData data = openStarted(main, ActivityShopData.class);

		JsonArray tabs = serverGet("bi_shop/get_config", "").getAsJsonObject("data").getAsJsonArray("list");
		JsonObject first = tabs.get(0).getAsJsonObject();
		StringBuilder ids = new StringBuilder();
		for (JsonElement z : first.getAsJsonArray("zhibiao"))
			ids.append(ids.length() == 0 ? "" : ",").append(z.getAsJsonObject().get("key").getAsString());
		JsonObject series = serverGet("bi_shop/get_list", "ids=" + ids + "&start=0&end=30").getAsJsonArray("data").get(0)
				.getAsJsonObject().getAsJsonArray("zhibiao").get(0).getAsJsonObject();
		JsonArray days = series.getAsJsonArray("detail");

		String indicator = series.get("name").getAsString();
		ViewLineChart[] found = new ViewLineChart[1];
		waitUntil(() -> (found[0] = chartTitled(data.getWindow().getDecorView(), indicator)) != null
				&& found[0].getData() != null);
		ViewLineChart chart = found[0];
		assertEquals(first.get("name").getAsString(), ((TextView) data.findViewById(R.id.title_liuliang)).getText().toString());
		p drawn = chart.getData();
		assertEquals(days.size(), drawn.getXValCount());
		SimpleDateFormat label = new SimpleDateFormat("MM.dd");
		label.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		List<o> points = drawn.getDataSets().get(0).getEntries();
		for (int i = 0; i < days.size(); i++) {
			JsonObject day = days.get(i).getAsJsonObject();
			assertEquals(label.format(new Date(day.get("dat").getAsLong() * 1000)), drawn.getXVals().get(i));
			assertEquals(day.get("val").getAsFloat(), points.get(i).b(), 0.001f);
			assertEquals(i, points.get(i).f());
		}
		assertFalse(drawn.getXVals().get(days.size() - 1).isEmpty());
		assertEquals(days.size() - 1, chart.getHighlighted().getXIndex());
	}

	/**
	 * A tab whose first indicator has no points draws no chart; choosing its second indicator,
	 * which has points, draws that one's series.
	 */
	@Test
	public void shopDataChartOfTheSecondIndicatorWhenTheFirstHasNone() throws Exception {
		signInSeller();
		// The stand-in's series of each tab, but none for the first tab's first indicator.
		Map<String, JsonObject> replies = new HashMap<>();
		JsonObject first = null, second = null;
		for (JsonElement tab : serverGet("bi_shop/get_config", "").getAsJsonObject("data").getAsJsonArray("list")) {
			List<String> keys = new ArrayList<>();
			for (JsonElement z : tab.getAsJsonObject().getAsJsonArray("zhibiao"))
				keys.add(z.getAsJsonObject().get("key").getAsString());
			JsonObject reply = serverGet("bi_shop/get_list", "ids=" + String.join(",", keys) + "&start=0&end=30");
			JsonArray series = reply.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("zhibiao");
			if (first == null) {
				first = series.get(0).getAsJsonObject();
				first.add("detail", new JsonArray());
				second = series.get(1).getAsJsonObject();
			}
			replies.put(String.join(",", keys), reply);
		}
		server.route("bi_shop/get_list", r -> replies.get(r.param("ids")));
		MainActivity main = mainScreen();
		main.findViewById(R.id.shopData).performClick();
		ActivityShopData data = openStarted(main, ActivityShopData.class);

		// the first tab's page: its indicators listed, the first chosen, no chart yet
		View page = ((ViewPager) data.findViewById(R.id.viewPager)).getChildAt(0);
		ViewGroup indicators = page.findViewById(R.id.attribute_layout);
		waitUntil(() -> indicators.getChildCount() == 2);
		assertEquals(first.get("name").getAsString(), ((TextView) page.findViewById(R.id.title)).getText().toString());
		ViewLineChart chart = page.findViewById(R.id.lineChart);
		assertNull(chart.getData());
		indicators.getChildAt(1).performClick();
		assertEquals(second.get("name").getAsString(), ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertNotNull(chart.getData());
		assertEquals(second.getAsJsonArray("detail").size(), chart.getData().getXValCount());
	}

	/** The new-shop form names the first missing field and sends nothing until all are there. */
	@Test
	public void newShopFormChecksEachField() throws Exception {
		MainActivity main = mainScreenWithoutAShop();
		main.findViewById(R.id.view_settle_dlg).findViewById(R.id.button).performClick();
		ShopInfoActivityNew form = Robolectric.buildActivity(ShopInfoActivityNew.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		int groups = store.groups.size();

		form.findViewById(R.id.save_btn).performClick();
		assertEquals("添加完店铺形象图才可以提交哦～", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.info_add_bg).performClick();
		pickAndCrop(form, 0x63);
		form.findViewById(R.id.save_btn).performClick();
		assertEquals("添加完店铺头像才可以提交哦～", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.avatar_layout).performClick();
		pickAndCrop(form, 0x64);
		form.findViewById(R.id.save_btn).performClick();
		assertEquals("添加店铺名称才可以提交哦～", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.shop_name, "大阪小店");
		form.findViewById(R.id.save_btn).performClick();
		assertEquals("添加微信号码才可以提交哦～", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.wx_account, "osaka_shop");
		form.findViewById(R.id.save_btn).performClick();
		assertEquals("添加店铺介绍才可以提交哦～", ShadowToast.getTextOfLatestToast());
		setText(form, R.id.shop_desc, "大阪直邮");
		form.findViewById(R.id.save_btn).performClick();
		assertEquals("添加主营类目才可以提交哦～", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(groups, store.groups.size());
		assertNull(store.shopOf(seller));
	}

	/** A paused shop's profile opens read-only, with the reason, and cannot be saved. */
	@Test
	public void pausedShopProfileIsReadOnly() throws Exception {
		synchronized (store) {
			shop.status = "-6";
		}
		signInSeller();
		ActivityNewShopSetting settings = openSettings();
		settings.findViewById(R.id.shop_info).performClick();
		ShopInfoActivityEdit form = Robolectric.buildActivity(ShopInfoActivityEdit.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		EditText name = form.findViewById(R.id.shop_name);
		waitUntil(() -> group.name.contentEquals(name.getText()));

		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("店铺已暂停营业，暂时不能修改资料",
				((TextView) alert.findViewById(R.id.textMessage)).getText().toString());
		assertEquals(View.GONE, form.findViewById(R.id.save_btn).getVisibility());
		for (int id : new int[] { R.id.shop_name, R.id.wx_account, R.id.shop_desc, R.id.main_sale })
			assertFalse(form.findViewById(id).isEnabled());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** The main screen, once its shop header has loaded; the header opens the shop page. */
	private ShopInfoActivityDefault openShopPage() {
		MainActivity main = mainScreen();
		main.findViewById(R.id.title_layout).performClick();
		ShopInfoActivityDefault page = openStarted(main, ShopInfoActivityDefault.class);
		assertEquals(group.higoId, page.getIntent().getStringExtra("shop_id"));
		return page;
	}

	/** The seller's shop and its group taken off the stand-in: signed in, the main screen shows the settle guide. */
	private MainActivity mainScreenWithoutAShop() {
		synchronized (store) {
			store.groups.remove(group.imId);
			store.shops.remove(seller.shopId);
			seller.shopId = "";
		}
		signInSeller();
		MainActivity main = buildMain();
		waitUntil(() -> main.findViewById(R.id.view_settle_dlg) != null);
		return main;
	}

	/**
	 * In the open picture dialog, picks a picture from the album (the album screen's result is a
	 * PNG file of one colour), then answers the crop screen the form starts with it. Waits for
	 * the form's upload.
	 */
	private static void pickAndCrop(Activity form, int colour) throws Exception {
		String path = pickPhoto(form, ShadowDialog.getLatestDialog(), colour);
		ShadowActivity.IntentForResult crop = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(ActivityCropImage.class.getName(), crop.intent.getComponent().getClassName());
		shadowOf(form).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra(ActivityCropImage.EXTRA_RESULT_PATH, path));
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	/** The picture (any format the JDK reads) is of the colour pickPhoto gave this value. */
	private static void assertColour(int colour, byte[] picture) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		assertNotNull(image);
		int rgb = image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
		int[] expected = { colour, 0x80, 0xFF - colour };
		for (int i = 0; i < 3; i++)
			assertEquals(Integer.toHexString(rgb), expected[i], rgb >> (16 - 8 * i) & 0xFF, 8);
	}

	/** The line chart of the data page whose title shows this indicator. */
	private static ViewLineChart chartTitled(View root, String indicator) {
		if (root instanceof ViewDataItem) {
			TextView title = root.findViewById(R.id.title);
			return indicator.contentEquals(title.getText()) ? (ViewLineChart) root.findViewById(R.id.lineChart) : null;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ViewLineChart chart = chartTitled(((ViewGroup) root).getChildAt(i), indicator);
				if (chart != null)
					return chart;
			}
		return null;
	}

	private List<String> onSaleGoodsNames() {
		List<String> names = new ArrayList<>();
		for (Store.Goods g : store.goods.values())
			if ("1".equals(g.status))
				names.add(g.name);
		return names;
	}

	/** Makes an app that takes text shares installed (the share screens check for one). */
	private static void installShareTarget(String packageName) {
		ComponentName component = new ComponentName(packageName, packageName + ".ShareActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first row of the list that holds a view with this id. */
	static View row(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && row.findViewById(id) != null)
				return row;
		}
		return null;
	}

}
