/*
 * Drives the seller's goods screens the way a seller would, clicking real views under
 * Robolectric's paused main looper. Every screen is built from the intent the previous screen
 * started. For pickers started for a result, the test takes the request, builds the picker and
 * works it, then returns the picker's result with receiveResult. The form therefore gets its
 * answers through the normal onActivityResult path. The server store both seeds data (goods, SPUs,
 * templates) and records the outcome (goods, images, messages). Checks after an action mostly poll
 * with waitUntil, because uploads and loads finish on other threads. The helpers find views by
 * exact text, tap list rows, write PNG files for the gallery to hand back, and pair each started
 * request with its answer.
 */
package com.valnorix.higirl.goods;

import static com.valnorix.higirl.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.GoodsDetailActivity;
import com.valnorix.higirl.ui.my_goods.GoodsNewestActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchResultActivity;
import com.valnorix.higirl.ui.hot_word.HotWordActivity;
import com.valnorix.higirl.ui.my_goods.GoodsRecommendActivity;
import com.valnorix.higirl.ui.my_goods.share_goods.ActivityShareList;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.AcitvityShippingModle;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsEditNew;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyExpress;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyListMain;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyPurchase;
import com.valnorix.higirl.ui.my_goods.choose_view.ActivityGoodGuiGe;
import com.valnorix.higirl.ui.my_goods.choose_view.GoodSkuItemView;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityBrand;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityCategory;
import com.valnorix.higirl.ui.photo.PhotoAlbumActivity;
import com.valnorix.higirl.web.WebIntentModel;
import com.valnorix.higirl.widget.views.JumpVIew;
import com.valnorix.higirl.ui.photo.PhotoChooseImplActivity;
import com.valnorix.higirl.ui.photo.PhotoChooseView4addGoods;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;
import com.bigkoo.pickerview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * The goods form (ActivityGoodsAddNew) as the seller meets it from the main screen: adding an
 * item by hand, listing one from a platform SPU and editing one. The form's
 * pickers are the app's own screens, started by the form and answered back into it; the phone's
 * photo gallery is the only stand-in (it hands back the paths of pictures on the device).
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GoodsFormTest extends AreaTestBase {

	/**
	 * Main sheet "自定义" opens the empty form; pictures (gallery, crop, upload), slogan, name,
	 * description, category, brand, one SKU, the required property and the purchase notes make a
	 * valid item: it is created on sale, its card goes to the shop's group, the share page opens,
	 * and it heads my goods list.
	 */
	@Test
	public void addNewGoodsByHand() throws Exception {
		// The sheet of the three ways to add goods, opened from the main screen.
		GoodsNewestActivity sheet = openAddSheet();
		sheet.findViewById(R.id.layout_goods_add_customize).performClick();
		// The customize cell started the form; its intent is taken off the sheet's shadow queue.
		ActivityGoodsAddNew form = openForm(shadowOf(sheet).getNextStartedActivity());
		// The number of stored images before any picture is picked; later uploads are counted from
		// here.
		int images = server.store().images.size();
		mainPicture(form);
		pictures(form, 2, 1);
		// One main picture, two banners and one detail picture make four uploads.
		waitUntil(() -> server.store().images.size() == images + 4);
		// an uploaded picture shows no upload circle
		waitUntil(() -> uploadCircles(form, R.id.pic_banner_image) + uploadCircles(form, R.id.pic_choose) == 0);
		// After two banners the banner grid has three child cells.
		assertEquals(3, ((ViewGroup) form.findViewById(R.id.pic_banner_image)).getChildCount());
		setText(form, R.id.et_dianjing, "日本专柜直采");
		setText(form, R.id.et_name, "肌肤之钥 光采精华 30ml");
		setText(form, R.id.et_description, "东京银座专柜购入，附小票。");
		category(form, "美妆个护", "护肤", "精华");
		// The category field shows the picked path with its levels joined by '>'.
		assertEquals("美妆个护>护肤>精华", right(form, R.id.category));

		form.findViewById(R.id.brand).performClick();
		// Takes the brand picker's request off the queue, so the answer below returns under its
		// request code.
		ShadowActivity.IntentForResult request = started(form, ActivityBrand.class);
		ActivityBrand brands = Robolectric.buildActivity(ActivityBrand.class, request.intent).setup().get();
		// The brand list sits inside the brand_word_list container, under that container's
		// listView id.
		ListView brandList = brands.findViewById(R.id.brand_word_list).findViewById(R.id.listView);
		// a broad word first, with a second page loaded; the next word's search starts again at its first page
		setText(brands, R.id.et_brand_search, "药妆店");
		// A row shows the brand name, a space and its English name, as in "药妆店 1 DRUGSTORE 1".
		waitUntil(() -> hasRow(brandList, "药妆店 1 DRUGSTORE 1"));
		tapRow(brandList, "加载更多");
		// Row 120 appears only once the second page has been added to the list.
		waitUntil(() -> hasRow(brandList, "药妆店 120 DRUGSTORE 120"));
		setText(brands, R.id.et_brand_search, "肌肤之钥");
		waitUntil(() -> hasRow(brandList, "肌肤之钥 CPB"));
		tapRow(brandList, "肌肤之钥 CPB");
		// answer also asserts that the brand picker finished after the row was tapped.
		answer(form, request, brands);
		// The field shows the brand's English name.
		assertEquals("CPB", right(form, R.id.brand));

		// List price 980, sale price 860 and stock 6; the stored price is the sale price with two
		// decimals.
		skus(form, "红色", "50ml", "980", "860", "6");
		property(form, "产地", "日本");
		notes(form);
		// a freight template and the place of shipment
		freight(form, "EMS 按重量");
		form.findViewById(R.id.delivery_place).performClick();
		// The shipment-place picker is a dialog, so its list is found in the latest dialog's
		// window.
		tapRow(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.listView), "国内现货");
		assertEquals("国内现货", right(form, R.id.delivery_place));
		// 上新预告: a year ahead on the picker's year wheel
		form.findViewById(R.id.ll_notice).performClick();
		ViewGroup content = form.findViewById(android.R.id.content);
		// The date picker is added as the last child of the activity's content view.
		ViewGroup picker = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		// The year wheel sits at a fixed place in the picker's layout: the first child of the
		// third child of the picker's first child. A change to that layout breaks this path.
		WheelView year = (WheelView) ((ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(2)).getChildAt(0);
		// Moves the year wheel one step on, to next year.
		year.setCurrentItem(year.getCurrentItem() + 1);
		click(findText(picker, "确定"));
		String notice = ((TextView) form.findViewById(R.id.tv_notice_time)).getText().toString();
		// The shown date must start with next year's number.
		assertTrue(notice, notice.startsWith(String.valueOf(java.time.Year.now().getValue() + 1)));
		// The number of group messages before publishing, so the goods card is the next one.
		int messages = server.store().messages.size();
		publish(form);
		// The form finishes only after the item is saved.
		waitUntil(form::isFinishing);
		Store.Goods added = goodsNamed("肌肤之钥 光采精华 30ml");
		// The item as the server returns it, to check the fields the store class does not expose.
		JsonObject sent = serverGet("goods_service/goods/detail", "goods_id=" + added.id).getAsJsonObject("data");
		// use_transport holds the freight template chosen above; the custom-fee case expects 0.
		assertEquals("603", sent.get("use_transport").getAsString());
		assertEquals("1", sent.get("store_type").getAsString());
		assertEquals("CPB", added.brandName);
		assertEquals("860.00", added.priceCny);
		assertEquals(6, added.stock);
		assertEquals("1", added.status);
		// The main image id must be one of the uploaded pictures.
		assertTrue(server.store().images.containsKey(added.mainImageId));

		// the share page opens, and the goods card goes to the shop's group chat
		Intent share = shadowOf(form).getNextStartedActivity();
		assertEquals(ActivityShareList.class.getName(), share.getComponent().getClassName());
		ActivityShareList sharePage = Robolectric.buildActivity(ActivityShareList.class, share).setup().get();
		assertEquals(added.name, ((TextView) sharePage.findViewById(R.id.tv_share_goods_name)).getText().toString());
		// The card is sent asynchronously; exactly one message more than before.
		waitUntil(() -> server.store().messages.size() == messages + 1);
		// The message at the old count is the new one, and its ext carries the new goods id.
		assertEquals(added.id, server.store().messages.get(messages).ext.get("goodsId"));

		// and the item heads my goods list, labelled with its pre-sale date; an item without one has no label
		ListView newest = openGoodsList().goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		waitUntil(() -> hasRow(newest, added.name));
		// The brand-name view of that row doubles as the pre-sale label.
		TextView label = rowOf(newest, added.name).findViewById(R.id.tv_brand_name);
		assertEquals(View.VISIBLE, label.getVisibility());
		// The label is the chosen date followed by " 上新".
		assertEquals(notice + " 上新", label.getText().toString());
		// The seeded item has no pre-sale date, so its label is hidden.
		assertEquals(View.GONE, rowOf(newest, "CPB 遮瑕膏").findViewById(R.id.tv_brand_name).getVisibility());
	}

	/**
	 * The form names what is missing, one thing at a time, and sends nothing; the SKU editor
	 * refuses a sale price above the list price, and takes the prices once mended.
	 */
	@Test
	public void addFormRefusesAnIncompleteItem() throws Exception {
		GoodsNewestActivity sheet = openAddSheet();
		sheet.findViewById(R.id.layout_goods_add_customize).performClick();
		ActivityGoodsAddNew form = openForm(shadowOf(sheet).getNextStartedActivity());
		// The goods count before; nothing should be added.
		int goods = server.store().goods.size();
		// Publishing the empty form names the main picture first.
		publish(form);
		assertEquals("主图必须上传", ShadowToast.getTextOfLatestToast());
		// The SKU editor will not open before a category is picked.
		form.findViewById(R.id.specification).performClick();
		assertEquals("请选择类目", ShadowToast.getTextOfLatestToast());
		mainPicture(form);
		// Waits for the main upload to finish, so the next publish names the banners instead of
		// the main picture.
		waitUntil(() -> mainUploaded(form));
		publish(form);
		// At least two banner pictures are required.
		assertEquals("请至少选择2张轮播图", ShadowToast.getTextOfLatestToast());

		category(form, "美妆个护", "护肤", "精华");
		form.findViewById(R.id.specification).performClick();
		ActivityGoodGuiGe skus = Robolectric.buildActivity(ActivityGoodGuiGe.class,
				started(form, ActivityGoodGuiGe.class).intent).setup().get();
		GoodSkuItemView row = skuRow(skus, "白色", "30ml");
		// A list price of 100 below a sale price of 120 breaks the rule the editor enforces.
		row.originPriceEdit.setText("100");
		row.nowPriceEdit.setText("120");
		row.stockEdit.setText("3");
		skus.findViewById(R.id.publish).performClick();
		assertEquals("库存大于0的商品,必须填写价格,HIGO价必须小于等于专柜价", ShadowToast.getTextOfLatestToast());
		// The editor stays open after refusing, so the seller can mend the prices.
		assertFalse(skus.isFinishing());
		// Nothing reached the server.
		assertEquals(goods, server.store().goods.size());

		// the seller mends the prices by typing a digit into their whole part, in the batch dialog and in the row
		skus.findViewById(R.id.piLiangSet).performClick();
		// The batch dialog's list-price field.
		EditText batchPrice = skus.findViewById(R.id.originPriceEditText);
		batchPrice.setText("12.34");
		// Inserting 9 at index 2 of "12.34" gives "129.34", so the field accepts a digit typed
		// into its whole part.
		batchPrice.getText().insert(2, "9");
		assertEquals("129.34", batchPrice.getText().toString());
		// Confirming the batch dialog copies the price into the row.
		skus.findViewById(R.id.sureBn).performClick();
		assertEquals("129.34", row.originPriceEdit.getText().toString());
		row.nowPriceEdit.setText("12.34");
		// Inserting 0 at index 2 of "12.34" gives "120.34".
		row.nowPriceEdit.getText().insert(2, "0");
		assertEquals("120.34", row.nowPriceEdit.getText().toString());
		skus.findViewById(R.id.publish).performClick();
		// A sale price of 120.34 is at most the list price of 129.34, so the editor finishes.
		assertTrue(skus.isFinishing());
	}

	/** When the platform stops the shop adding goods, the form says why and closes. */
	@Test
	public void addBlockedWhenTheShopMayNotAddGoods() {
		// Both the flag and its message are set before the main screen asks for the settings.
		server.store().disableCreateGoods = true;
		server.store().disableCreateGoodsMessage = "店铺保证金不足，暂不能发布商品";
		GoodsNewestActivity sheet = openAddSheet();
		// the main screen asks for the platform's settings as it opens; the form reads them
		waitUntil(() -> HiGirl.getInstance().serverSettings != null && HiGirl.getInstance().serverSettings.data != null
				&& HiGirl.getInstance().serverSettings.data.disableCreateGoods);
		sheet.findViewById(R.id.layout_goods_add_customize).performClick();
		ActivityGoodsAddNew form = openForm(shadowOf(sheet).getNextStartedActivity());
		// The form shows the server's reason in a dialog, and confirming it closes the form.
		confirm("店铺保证金不足，暂不能发布商品");
		assertTrue(form.isFinishing());
	}

	/**
	 * Main sheet "最新" lists the platform's SPUs; one SPU's page lists it as a new item: the
	 * form comes filled from the SPU (name, description, brand, main picture), the seller adds the
	 * rest, with a freight fee of its own, and the item is created from the SPU's picture and name;
	 * the edit form shows that fee again.
	 */
	@Test
	public void quickListFromPlatformSpu() throws Exception {
		GoodsNewestActivity sheet = openAddSheet();
		// The "最新" cell starts the recommended-SPU list.
		sheet.findViewById(R.id.layout_goods_newest).performClick();
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertEquals(GoodsRecommendActivity.class.getName(), next.getComponent().getClassName());
		GoodsRecommendActivity recommend = Robolectric.buildActivity(GoodsRecommendActivity.class, next).setup().visible().get();
		// The grid may not exist yet while the page loads, so it is checked for null before its
		// adapter is searched.
		waitUntil(() -> recommend.findViewById(R.id.gv_recommend) != null
				&& findInAdapter(recommend.findViewById(R.id.gv_recommend), "SK-II 神仙水 230ml") != null);
		// click climbs from the name text to the nearest parent with a click listener, which is
		// the SPU tile.
		click(findInAdapter(recommend.findViewById(R.id.gv_recommend), "SK-II 神仙水 230ml"));
		next = shadowOf(recommend).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		GoodsDetailActivity spu = Robolectric.buildActivity(GoodsDetailActivity.class, next).setup().get();
		TextView spuName = spu.findViewById(R.id.tv_spu_name);
		// The SPU page fills its name asynchronously; the create button is used only after that.
		waitUntil(() -> "SK-II 神仙水 230ml".equals(spuName.getText().toString()));
		spu.findViewById(R.id.tv_create_goods).performClick();

		// The form opened from the SPU page's create button.
		ActivityGoodsAddNew form = openForm(shadowOf(spu).getNextStartedActivity());
		EditText name = form.findViewById(R.id.et_name);
		// The form is filled from the SPU asynchronously; the name arriving marks the end of that
		// fill.
		waitUntil(() -> "SK-II 神仙水 230ml".equals(name.getText().toString()));
		assertEquals("SK-II", right(form, R.id.brand));
		assertTrue(((EditText) form.findViewById(R.id.et_description)).getText().toString().contains("神仙水"));
		form.findViewById(R.id.brand).performClick();
		// An SPU's brand is fixed; tapping the field only shows a toast.
		assertEquals("商品品牌不可编辑", ShadowToast.getTextOfLatestToast());

		int images = server.store().images.size();
		pictures(form, 2, 1);
		// Two banners and one detail picture make three uploads; the main picture is the SPU's
		// own, so nothing is uploaded for it.
		waitUntil(() -> server.store().images.size() == images + 3);
		setText(form, R.id.et_dianjing, "专柜同款");
		// With no levels given, the helper taps nothing and only waits for the picker to finish by
		// itself, opened at the SPU's own category.
		category(form);
		assertEquals("化妆水", right(form, R.id.category));
		skus(form, "自然色", "200ml", "1290", "1180", "4");
		property(form, "产地", "日本");
		notes(form);
		// 自定义运费 from the freight picker, with the fee typed in
		freight(form, "自定义运费");
		// The fee is typed after the custom choice has been answered back.
		setText(form, R.id.et_shipping_fee, "15");
		publish(form);
		waitUntil(form::isFinishing);
		Store.Goods added = goodsNamed("SK-II 神仙水 230ml");
		assertEquals("SK-II", added.brandName);
		assertEquals("1180.00", added.priceCny);
		// The item's main image is the SPU's picture, stored as spu.png.
		assertEquals("spu.png", server.store().images.get(added.mainImageId).fileName);
		JsonObject sent = serverGet("goods_service/goods/detail", "goods_id=" + added.id).getAsJsonObject("data");
		// A custom fee sends use_transport 0 and the typed fee.
		assertEquals("0", sent.get("use_transport").getAsString());
		assertEquals("15", sent.get("shipping_fee").getAsString());

		// the edit form shows the fee again
		ActivityGoodsList list = openGoodsList();
		ListView newest = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		waitUntil(() -> hasRow(newest, added.name));
		// The row's action button, then the list's edit button, opens the edit form.
		rowOf(newest, added.name).findViewById(R.id.action_btn).performClick();
		list.findViewById(R.id.edit_btn).performClick();
		ActivityGoodsAddNew edit = openForm(shadowOf(list).getNextStartedActivity());
		EditText fee = edit.findViewById(R.id.et_shipping_fee);
		// The edit form shows the fee in its field and hides the template row.
		waitUntil(() -> "15".equals(fee.getText().toString())
				&& edit.findViewById(R.id.shipping_fee_use_model).getVisibility() == View.GONE);
	}

	/**
	 * Listing from a platform SPU, the hot-word way: main sheet "热词" shows each hot word with its
	 * platform SPUs; "可报价商品" lists them, and one of them opens its SPU page (where the listing
	 * goes on as above).
	 */
	@Test
	public void quickListStartsFromAHotWord() {
		GoodsNewestActivity sheet = openAddSheet();
		sheet.findViewById(R.id.layout_hotword).performClick();
		Intent next = shadowOf(sheet).getNextStartedActivity();
		assertEquals(HotWordActivity.class.getName(), next.getComponent().getClassName());
		HotWordActivity hotWords = Robolectric.buildActivity(HotWordActivity.class, next).setup().visible().get();
		View page = hotWords.findViewById(R.id.view_pager);
		// The pager's page is filled once the hot words load.
		waitUntil(() -> findText(page, "可报价商品") != null);
		assertNotNull(findText(page, "美白化妆水：SK-II 神仙水 230ml"));
		// a hot word's article opens its page
		page.findViewById(R.id.tv_left).performClick();
		Intent article = shadowOf(hotWords).getNextStartedActivity();
		// The web screen's model travels in the "bundle" extra under the key "intent_model".
		WebIntentModel model = article.getBundleExtra("bundle").getParcelable("intent_model");
		assertTrue(model.getUrl(), model.getUrl().startsWith(server.baseUrl() + "web/hotword/"));
		assertTrue(model.getTitle(), model.getTitle().endsWith("选购指南"));
		// "可报价商品" opens the search results for the hot word's SPUs.
		click(findText(page, "可报价商品"));

		next = shadowOf(hotWords).getNextStartedActivity();
		assertEquals(GoodsSearchResultActivity.class.getName(), next.getComponent().getClassName());
		GoodsSearchResultActivity results = Robolectric.buildActivity(GoodsSearchResultActivity.class, next).setup().visible().get();
		View tiles = results.findViewById(R.id.recycleview);
		waitUntil(() -> {
			// Each poll runs the paused main looper 20 ms on, so work posted by the list, such as
			// its layout, can happen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return findText(tiles, "SK-II 神仙水 230ml") != null;
		});
		click(findText(tiles, "SK-II 神仙水 230ml"));
		next = shadowOf(results).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		// The tile opens the SPU page for the seeded SPU id.
		assertEquals("801", next.getStringExtra("spu_id"));
	}

	/**
	 * A row's menu opens the form filled from goods_service/goods/detail, its banners and
	 * detail pictures each in their grid; the changed name and description are saved with
	 * update_goods and the list shows the new name. Detail pictures picked in the album upload and
	 * are saved after the item's own, and no upload circle stays on any picture.
	 */
	@Test
	public void editExistingGoods() throws Exception {
		ActivityGoodsList list = openGoodsList();
		ListView newest = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		Store.Goods goods = goodsNamed("资生堂红腰子精华 50ml");
		// Returns once the form's name, its three property rows and its pictures are in.
		ActivityGoodsAddNew form = openEditForm(list, newest, goods);
		assertEquals("编辑商品", ((TextView) form.findViewById(R.id.tv_head_title)).getText().toString());
		assertEquals("精华", right(form, R.id.category));
		assertEquals(goods.desc, ((EditText) form.findViewById(R.id.et_description)).getText().toString());
		// The property value appears in the property rows.
		assertNotNull(findText(form.findViewById(R.id.skuContainer), "日本"));
		// its pictures, on the server already, show no upload circle: 2 banners and 1 detail picture
		assertEquals(2, pictureCount(form, R.id.pic_banner_image));
		assertEquals(1, pictureCount(form, R.id.pic_choose));
		assertEquals(0, uploadCircles(form, R.id.pic_banner_image));
		// The detail image ids before the edit, as the server keeps them.
		String details = detailImageIds(goods);
		// One detail picture picked in the album; the helper returns its new image id.
		String added = addDetailPictures(form, "more0");

		setText(form, R.id.et_name, "资生堂红腰子精华 75ml");
		setText(form, R.id.et_description, "新版 75ml 大瓶装。");
		publish(form);
		waitUntil(form::isFinishing);
		assertEquals("资生堂红腰子精华 75ml", goods.name);
		assertEquals("新版 75ml 大瓶装。", goods.desc);
		// The new id is saved after the item's own ids, joined with a comma.
		assertEquals(details + "," + added, detailImageIds(goods));

		// opened again with its 2 detail pictures, two more picked at once follow them
		form = openEditForm(list, newest, goods);
		assertEquals(2, pictureCount(form, R.id.pic_banner_image));
		assertEquals(2, pictureCount(form, R.id.pic_choose));
		details += "," + added;
		// Two pictures picked together; their two ids come back joined with a comma.
		added = addDetailPictures(form, "more1", "more2");
		publish(form);
		waitUntil(form::isFinishing);
		// Both new ids follow the earlier ones, in pick order.
		assertEquals(details + "," + added, detailImageIds(goods));
	}

	/**
	 * The older edit form (ActivityGoodsEditNew.open): a detail picture picked in the album
	 * uploads; the album confirmed again with nothing new uploads nothing (and nothing crashes);
	 * one more picture then uploads alone. Saved: the item's own detail pictures, then the two new
	 * ones, each once.
	 */
	@Test
	public void olderEditFormUploadsOnlyNewPictures() throws Exception {
		Store.Goods goods = goodsNamed("资生堂红腰子精华 50ml");
		String details = detailImageIds(goods);
		ActivityGoodsList list = openGoodsList();
		// a freight template first, in the edit form (the older form's picker answers to another request code)
		ActivityGoodsAddNew edit = openEditForm(list, list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView), goods);
		// the edit form shows its template row from the start: the picker has the templates once the form has them
		waitUntil(() -> ReflectionHelpers.getField(edit, "transFeeModel") != null);
		freight(edit, "EMS 按重量");
		publish(edit);
		waitUntil(edit::isFinishing);
		// Starts the older form from the list with the item's id.
		ActivityGoodsEditNew.open(list, goods.id, 1);
		ActivityGoodsEditNew form = Robolectric.buildActivity(ActivityGoodsEditNew.class,
				shadowOf(list).getNextStartedActivity()).setup().visible().get();
		// The older form shows the item's one detail picture with no upload circle.
		waitUntil(() -> pictureCount(form, R.id.pic_choose) == 1 && uploadCircles(form, R.id.pic_choose) == 0);
		// an AsyncTask's failure ends its thread (the app, on a phone)
		List<Throwable> crashes = new ArrayList<>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Records each uncaught throwable in the test instead of crashing. It keeps the cause when
		// there is one, since a background task's failure arrives wrapped.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e.getCause() == null ? e : e.getCause()));
		try {
			String added = addDetailPictures(form, "older0");
			// The image count after the first pick; only one more upload may follow.
			int images = server.store().images.size();
			// Confirming with nothing new uploads nothing; the helper then joins an empty list, so
			// it returns "".
			assertEquals("", addDetailPictures(form));
			added += "," + addDetailPictures(form, "older1");
			// Across the empty pick and the next one, exactly one image was added.
			assertEquals(images + 1, server.store().images.size());
			// The item's one picture plus the two new ones make three.
			assertEquals(3, pictureCount(form, R.id.pic_choose));
			publish(form);
			waitUntil(form::isFinishing);
			assertEquals(details + "," + added, detailImageIds(goods));
		} finally {
			// Puts the previous handler back even when an assertion fails, so it does not carry
			// into later tests.
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// Checked after the handler is back: no throwable was recorded.
		assertEquals("[]", crashes.toString());
	}

	/** An item deleted meanwhile (on another device) cannot be saved: the server's reason shows. */
	@Test
	public void editRefusedForAGoneItem() throws Exception {
		ActivityGoodsList list = openGoodsList();
		ListView newest = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		Store.Goods goods = goodsNamed("CPB 遮瑕膏");
		ActivityGoodsAddNew form = openEditForm(list, newest, goods);
		synchronized (server.store()) {
			// The item is removed after the form has loaded, so only the save finds it gone.
			server.store().goods.remove(goods.id);
		}
		publish(form);
		// The toast shows the server's reason for the refusal.
		waitUntil(() -> "商品不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		// A refused save leaves the form open.
		assertFalse(form.isFinishing());
	}

	// ---- the way in -------------------------------------------------------------------------------

	private MainActivity openMain() {
		// An explicit intent for MainActivity, as the launcher would send.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/** Main screen "添加新品": the sheet of the three ways to add goods. */
	private GoodsNewestActivity openAddSheet() {
		MainActivity main = openMain();
		main.findViewById(R.id.add_goods).performClick();
		// The add button must start the sheet; any other screen fails the check.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsNewestActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GoodsNewestActivity.class, next).setup().get();
	}

	private ActivityGoodsList openGoodsList() {
		MainActivity main = openMain();
		main.findViewById(R.id.myGoods).performClick();
		// The goods list, built from the intent the myGoods button started.
		return Robolectric.buildActivity(ActivityGoodsList.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** My goods › a row's ⋯ › 编辑: the form, once the item's fields, properties and pictures are in. */
	private static ActivityGoodsAddNew openEditForm(ActivityGoodsList list, ListView newest, Store.Goods goods) {
		// The item must be in the list before its row can be found.
		waitUntil(() -> hasRow(newest, goods.name));
		rowOf(newest, goods.name).findViewById(R.id.action_btn).performClick();
		// The menu opened by the row's button lives on the list screen, so the edit button is
		// found there.
		list.findViewById(R.id.edit_btn).performClick();
		ActivityGoodsAddNew form = openForm(shadowOf(list).getNextStartedActivity());
		EditText name = form.findViewById(R.id.et_name);
		// The form loads the item asynchronously; the name arriving is the first sign.
		waitUntil(() -> goods.name.equals(name.getText().toString()));
		ViewGroup properties = form.findViewById(R.id.skuContainer);
		// The item's three property rows mark that its properties are in.
		waitUntil(() -> properties.getChildCount() == 3);
		// More than one child in the banner grid marks that the item's pictures are in.
		waitUntil(() -> ((ViewGroup) form.findViewById(R.id.pic_banner_image)).getChildCount() > 1);
		return form;
	}

	private static ActivityGoodsAddNew openForm(Intent intent) {
		assertEquals(ActivityGoodsAddNew.class.getName(), intent.getComponent().getClassName());
		ActivityGoodsAddNew form = Robolectric.buildActivity(ActivityGoodsAddNew.class, intent).setup().visible().get();
		// the picture grids get their adapters a moment later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return form;
	}

	// ---- the form's fields ------------------------------------------------------------------

	/** Main picture: album, then the crop screen. */
	private static void mainPicture(ActivityGoodsAddNew form) throws IOException {
		form.findViewById(R.id.showChoosPicMain).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The jubao button on the chooser dialog is the album choice.
		chooser.getWindow().getDecorView().findViewById(R.id.jubao).performClick();
		// The gallery hands back the path of a freshly written picture file.
		galleryAnswers(form, started(form, PhotoAlbumActivity.class), picture("main", 0xE0, 0x60, 0x80));
		crop(form);
	}

	private static boolean mainUploaded(ActivityGoodsAddNew form) {
		// The main picture's circle is hidden once its upload has finished.
		return form.findViewById(R.id.mainImageCircleBar).getVisibility() == View.GONE;
	}

	/** Banner pictures (each cropped) and detail pictures through the grids' add cells. */
	private static void pictures(ActivityGoodsAddNew form, int banners, int details) throws IOException {
		for (int i = 0; i < banners; i++) {
			addCell(form, R.id.pic_banner_image);
			// The colour changes with i (red 0x00, then 0x40), so each banner is a different
			// picture.
			chooseFromGallery(form, started(form, PhotoChooseImplActivity.class), picture("banner" + i, 0x40 * i, 0x90, 0xC0));
			crop(form);
		}
		// Detail pictures are not cropped, so there is no crop step here.
		for (int i = 0; i < details; i++) {
			addCell(form, R.id.pic_choose);
			chooseFromGallery(form, started(form, PhotoChooseImplActivity.class), picture("detail" + i, 0x30, 0xB0, 0x50 * i));
		}
	}

	/** The freight picker, once the shop's templates (order/GetTransportAll) have loaded: one template, or 自定义运费. */
	private static void freight(Activity form, String template) {
		// The template row is shown only once the templates have loaded; tapping it earlier would
		// open an empty picker.
		waitUntil(() -> form.findViewById(R.id.shipping_fee_use_model).getVisibility() == View.VISIBLE);
		form.findViewById(R.id.shipping_fee_choose_btn).performClick();
		ShadowActivity.IntentForResult pick = started(form, AcitvityShippingModle.class);
		AcitvityShippingModle templates = Robolectric.buildActivity(AcitvityShippingModle.class, pick.intent).setup().get();
		// Taps the template by its shown name, which finishes the picker.
		tapRow(templates.findViewById(R.id.listView), template);
		answer(form, pick, templates);
	}

	/** The category picker, one level after another (none: it starts at the item's own category). */
	private static void category(ActivityGoodsAddNew form, String... path) {
		form.findViewById(R.id.category).performClick();
		ShadowActivity.IntentForResult request = started(form, ActivityCategory.class);
		ActivityCategory categories = Robolectric.buildActivity(ActivityCategory.class, request.intent).setup().get();
		ListView levels = categories.findViewById(R.id.list_view);
		for (String level : path) {
			// Each level loads after the tap before it, so every row is waited for.
			waitUntil(() -> hasRow(levels, level));
			tapRow(levels, level);
		}
		// The picker finishes itself after the last level.
		waitUntil(categories::isFinishing);
		answer(form, request, categories);
	}

	/** The SKU editor: one colour and one size make one row with its prices and stock. */
	private static void skus(ActivityGoodsAddNew form, String colour, String size, String list, String sale, String stock) {
		form.findViewById(R.id.specification).performClick();
		ShadowActivity.IntentForResult request = started(form, ActivityGoodGuiGe.class);
		ActivityGoodGuiGe skus = Robolectric.buildActivity(ActivityGoodGuiGe.class, request.intent).setup().get();
		// Picking the colour and the size makes the one row whose fields are filled below.
		GoodSkuItemView row = skuRow(skus, colour, size);
		row.originPriceEdit.setText(list);
		row.nowPriceEdit.setText(sale);
		row.stockEdit.setText(stock);
		skus.findViewById(R.id.publish).performClick();
		answer(form, request, skus);
		// The field reads 已设置, and the stock field shows the SKU's stock.
		assertEquals("已设置", right(form, R.id.specification));
		assertEquals(stock, right(form, R.id.repertory));
	}

	/** When 立即上架 was last tapped (wall clock, as CommonUtils.isFastDoubleClick reads it). */
	private static long lastPublish;

	/** 立即上架; the form ignores a tap within a second of the one before, so a later one waits. */
	private static void publish(Activity form) throws InterruptedException {
		// With the last tap at 10 000 ms and now at 10 400 ms, for example, wait is 601 ms; a
		// negative wait means a second has already passed.
		long wait = lastPublish + 1001 - System.currentTimeMillis();
		if (wait > 0)
			Thread.sleep(wait);
		// R.id.layout is the 立即上架 button.
		form.findViewById(R.id.layout).performClick();
		// taken after the click, so never before the app's own time of it (CommonUtils.isFastDoubleClick)
		lastPublish = System.currentTimeMillis();
	}

	/** Picks one value in each of the SKU editor's two pickers: the one row they make. */
	private static GoodSkuItemView skuRow(ActivityGoodGuiGe skus, String colour, String size) {
		ViewGroup pickers = skus.findViewById(R.id.chosePickerContainer);
		// The editor has two pickers, colour and size, once its values have loaded.
		waitUntil(() -> pickers.getChildCount() == 2);
		click(findText(pickers, colour));
		click(findText(pickers, size));
		ViewGroup rows = skus.findViewById(R.id.goodSkuContainer);
		// One colour times one size makes exactly one row.
		assertEquals(1, rows.getChildCount());
		return (GoodSkuItemView) rows.getChildAt(0);
	}

	/** One of the category's property rows: its value list, one value. */
	private static void property(ActivityGoodsAddNew form, String property, String value) {
		ViewGroup properties = form.findViewById(R.id.skuContainer);
		waitUntil(() -> findText(properties, property) != null);
		// Tapping the property's name opens its value list.
		click(findText(properties, property));
		ShadowActivity.IntentForResult request = started(form, ActivityPropertyListMain.class);
		ActivityPropertyListMain values = Robolectric.buildActivity(ActivityPropertyListMain.class, request.intent).setup().get();
		tapRow(values.findViewById(R.id.base_list_fragment_main_list), value);
		answer(form, request, values);
		// The chosen value then shows among the property rows.
		assertNotNull(findText(properties, value));
	}

	/** The express path and the purchase notes the form requires. */
	private static void notes(ActivityGoodsAddNew form) {
		// Each note is picked in its own list screen and checked on its field.
		pickOption(form, R.id.dhl_express, ActivityPropertyExpress.class, "日本直邮（EMS）");
		pickOption(form, R.id.purchase_prove, ActivityPropertyPurchase.class, "购物小票");
		pickOption(form, R.id.packing, ActivityPropertyPurchase.class, "原厂包装");
		pickOption(form, R.id.safety_sign, ActivityPropertyPurchase.class, "有官方防伪标");
		pickOption(form, R.id.goods_source, ActivityPropertyPurchase.class, "专柜");
		pickOption(form, R.id.source_type, ActivityPropertyPurchase.class, "现货");
		pickOption(form, R.id.aftersales_description_list, ActivityPropertyPurchase.class, "质量问题7天包退");
	}

	private static String right(Activity form, int field) {
		// JumpVIew's right-hand text is the value the field shows.
		return ((JumpVIew) form.findViewById(field)).rightText.getText().toString();
	}

	/** Checks the open confirmation's text and confirms it. */
	private static void confirm(String message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must be showing before its text is checked.
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
		dialog.findViewById(R.id.bnConfirm).performClick();
	}

	private Store.Goods goodsNamed(String name) {
		// Reads the store's goods without taking its monitor; the first item with that exact name
		// wins.
		for (Store.Goods g : server.store().goods.values())
			if (g.name.equals(name))
				return g;
		// Fails the test at once instead of returning null.
		throw new AssertionError("no goods " + name);
	}

	/** Opens an option list of the form, taps one option (and confirms a multiple choice). */
	private static void pickOption(Activity form, int field, Class<? extends Activity> screen, String option) {
		form.findViewById(field).performClick();
		ShadowActivity.IntentForResult request = started(form, screen);
		Activity options = Robolectric.buildActivity(screen, request.intent).setup().get();
		tapRow(options.findViewById(R.id.listView), option);
		// A single-choice list finishes when tapped; a multiple-choice one stays open until
		// btn_sure is pressed.
		if (!options.isFinishing())
			options.findViewById(R.id.btn_sure).performClick();
		answer(form, request, options);
		// The field then shows the chosen option.
		assertEquals(option, ((JumpVIew) form.findViewById(field)).rightText.getText().toString());
	}

	// ---- views --------------------------------------------------------------------------------

	/** The first view under root whose text is exactly text. */
	private static View findText(View root, String text) {
		// Depth-first in child order; the first TextView, or subclass, whose whole text equals
		// text is returned.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View hit = findText(((ViewGroup) root).getChildAt(i), text);
				if (hit != null)
					return hit;
			}
		// Null when nothing matches, so callers can poll or assert on it.
		return null;
	}

	/** Clicks the view or the nearest parent that listens for clicks. */
	private static boolean click(View view) {
		assertNotNull(view);
		// Climbs the parents while they are Views; the walk ends at the view root, which is not a
		// View.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.hasOnClickListeners())
				return v.performClick();
		// False when neither the view nor any parent listens for clicks.
		return false;
	}

	private static boolean hasRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// A null adapter, one not set yet, reads as "no row", so waitUntil keeps polling instead
		// of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (findText(adapter.getView(i, null, list), text) != null)
				return true;
		return false;
	}

	/** The list row that shows text. */
	private static View rowOf(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// getView with no convertView builds a fresh row with the adapter's own listeners.
			View row = adapter.getView(i, null, list);
			if (findText(row, text) != null)
				return row;
		}
		// Unlike hasRow, a missing row fails the test.
		throw new AssertionError("no row " + text);
	}

	/** The view showing text in one of an adapter view's items (made by its adapter). */
	private static View findInAdapter(AdapterView<?> view, String text) {
		// The adapter is read again on each pass, and a null adapter ends the search with null.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			View hit = findText(view.getAdapter().getView(i, null, view), text);
			if (hit != null)
				return hit;
		}
		return null;
	}

	/** Taps the list row that shows text: its own click listener, else the list's item click. */
	private static void tapRow(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			View hit = findText(row, text);
			if (hit == null)
				continue;
			// Climbs from the text up to the row itself, no further, looking for a click listener.
			for (View v = hit; v != null; v = v == row ? null : (View) v.getParent())
				if (v.hasOnClickListeners()) {
					v.performClick();
					return;
				}
			// With no listener on the way, the tap goes to the list's item click with the row's
			// position and id.
			list.performItemClick(row, i, adapter.getItemId(i));
			return;
		}
		throw new AssertionError("no row " + text);
	}

	// ---- the form's pictures ------------------------------------------------------------------

	/** A picture on the device (a PNG file in the app's cache), as the gallery lists it. */
	private static String picture(String name, int r, int g, int b) throws IOException {
		// A file in the cache directory named after the picture; writing again with the same name
		// replaces its content.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Store.png gives the bytes of a PNG in the given colour.
			out.write(Store.png(r, g, b));
		}
		return file.getAbsolutePath();
	}

	/** The phone's gallery (PhotoAlbumActivity over MediaStore) hands back the picked paths. */
	private static void galleryAnswers(Activity from, ShadowActivity.IntentForResult request, String... paths) {
		// Answers the gallery request under its own request code, with the paths in select_paths.
		shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("select_paths", paths));
	}

	/** PhotoChooseImplActivity: its camera/album chooser, the album's answer, and its own answer back. */
	private static void chooseFromGallery(Activity form, ShadowActivity.IntentForResult request, String path) {
		PhotoChooseImplActivity chooser = chooserOnAlbum(request);
		// The album is started by the chooser, so its answer goes to the chooser, not the form.
		galleryAnswers(chooser, started(chooser, PhotoAlbumActivity.class), path);
		// The chooser finishes with its answer, which is then returned to the form.
		answer(form, request, chooser);
	}

	/** PhotoChooseImplActivity with the album picked on its camera/album chooser. */
	private static PhotoChooseImplActivity chooserOnAlbum(ShadowActivity.IntentForResult request) {
		PhotoChooseImplActivity chooser = Robolectric.buildActivity(PhotoChooseImplActivity.class, request.intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The jubao button in the chooser's dialog picks the album.
		dialog.getWindow().getDecorView().findViewById(R.id.jubao).performClick();
		return chooser;
	}

	/** Confirms the crop screen the form opened, as it shows the picture. */
	private static void crop(Activity form) {
		ShadowActivity.IntentForResult request = started(form, ActivityCropImage.class);
		ActivityCropImage crop = Robolectric.buildActivity(ActivityCropImage.class, request.intent).setup().visible().get();
		// Confirming the crop finishes the crop screen with its result.
		crop.findViewById(R.id.crop_confirm).performClick();
		answer(form, request, crop);
	}

	/**
	 * The detail grid's add cell, then the album: PhotoAlbumActivity, given the grid's pictures,
	 * and its photo page (PhotoActivity over MediaStore) handing back the picked files. Waits until
	 * they have uploaded and no cell shows a circle; returns their image ids.
	 */
	private static String addDetailPictures(Activity form, String... names) throws IOException {
		String[] picked = new String[names.length];
		for (int i = 0; i < names.length; i++)
			picked[i] = picture(names[i], 0x90, names[i].hashCode() & 0xFF, 0x30);
		// The image count before these uploads; the new ids are counted from here.
		int images = server.store().images.size();
		addCell(form, R.id.pic_choose);
		ShadowActivity.IntentForResult request = started(form, PhotoChooseImplActivity.class);
		PhotoChooseImplActivity chooser = chooserOnAlbum(request);
		ShadowActivity.IntentForResult pick = started(chooser, PhotoAlbumActivity.class);
		// The album gets a parcelled copy of its intent, so changes to its own extras do not reach
		// the grid's list of paths.
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, delivered(pick.intent)).setup().get();
		// Gives the album the picked paths directly, as its photo page's answer.
		shadowOf(album).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("select_paths", picked));
		answer(chooser, pick, album);
		// Answers are returned in the order of the requests: the album to the chooser, then the
		// chooser to the form.
		answer(form, request, chooser);
		// One upload per picked name; none when no names are given.
		waitUntil(() -> server.store().images.size() == images + names.length);
		waitUntil(() -> uploadCircles(form, R.id.pic_choose) == 0);
		synchronized (server.store()) {
			// Takes the keys after the baseline count as the new ids, which relies on the store
			// keeping images in insertion order. With 5 images before and 2 names, for example,
			// that is subList(5, 7).
			return String.join(",", new ArrayList<>(server.store().images.keySet()).subList(images, images + names.length));
		}
	}

	private static int pictureCount(Activity form, int gridId) {
		// Counts the adapter's paths, which are the pictures, not the grid's child cells.
		return ((PhotoChooseView4addGoods) form.findViewById(gridId)).getAdapter().getPaths().size();
	}

	/** The item's detail pictures as the stand-in keeps them (the edit form's detail_image_ids). */
	private static String detailImageIds(Store.Goods goods) throws IOException {
		// The comma-joined ids from the server's detail reply.
		return serverGet("goods_service/goods/detail", "goods_id=" + goods.id).getAsJsonObject("data")
				.get("detail_image_ids").getAsString();
	}

	/** The cells of a picture grid that show the upload circle. */
	private static int uploadCircles(Activity form, int gridId) {
		ViewGroup grid = form.findViewById(gridId);
		int shown = 0;
		for (int i = 0; i < grid.getChildCount(); i++)
			if (grid.getChildAt(i).findViewById(R.id.circleBar).getVisibility() == View.VISIBLE)
				shown++;
		return shown;
	}

	/** Taps the "add" cell of one of the form's picture grids. */
	private static void addCell(Activity form, int gridId) {
		AdapterView<?> grid = form.findViewById(gridId);
		// The add cell is the adapter's last position: with 2 pictures, count 3, it is position 2.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, 0);
	}

	// ---- screens started for a result ---------------------------------------------------------

	private static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
		// The usual case takes the request off the queue, so each request is answered once.
		return started(from, screen, true);
	}

	/** The screen last started for a result (taken off the queue, or only looked at). */
	private static ShadowActivity.IntentForResult started(Activity from, Class<?> screen, boolean take) {
		// get removes the request from the shadow's queue; peek leaves it there.
		ShadowActivity.IntentForResult request = take ? shadowOf(from).getNextStartedActivityForResult()
				: shadowOf(from).peekNextStartedActivityForResult();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), request);
		// Fails when the last screen started for a result is not the one expected.
		assertEquals(screen.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	/** The intent as the system delivers it: a copy, not the caller's own extras (the grid's list of paths). */
	private static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel before reading, so the copy is read from the first byte.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		// Recycled once the copy is made.
		parcel.recycle();
		return copy;
	}

	/** Hands a finished screen's result back to the one that started it. */
	private static void answer(Activity from, ShadowActivity.IntentForResult request, Activity screen) {
		// The screen must have finished; otherwise it set no result to return.
		assertTrue(screen.getClass().getSimpleName() + " did not finish", screen.isFinishing());
		// Returns the screen's result code and intent under the request's intent, so the caller's
		// onActivityResult sees its own request code.
		shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

}
