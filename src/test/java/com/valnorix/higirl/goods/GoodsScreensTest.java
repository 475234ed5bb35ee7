/*
 * Drives the goods screens through their real activities under Robolectric at one fixed screen
 * size. Each test starts an activity, waits for loaded data to fill its views, writes named
 * screenshots and asserts that the listed views are shown. A screen opened by a click is reached
 * by taking the next started intent from the launching activity's shadow and showing it. Each
 * started intent is consumed once, so every click must come before its matching get call. The main
 * looper is paused, so posted and delayed work runs only when idleFor or a polling waitUntil
 * advances it. The helpers find views by text, by clickable ancestor or through a list adapter.
 */
package com.valnorix.higirl.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsSelecteType;
import com.valnorix.higirl.ui.my_goods.BrowsePictureActivity;
import com.valnorix.higirl.ui.my_goods.GoodsDetailActivity;
import com.valnorix.higirl.ui.my_goods.GoodsNewestActivity;
import com.valnorix.higirl.ui.my_goods.GoodsRecommendActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchResultActivity;
import com.valnorix.higirl.ui.my_goods.PreviewPicActivity;
import com.valnorix.higirl.ui.photo.PhotoAlbumActivity;
import com.valnorix.higirl.ui.hot_word.HotWordActivity;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyListMain;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyPurchase;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyTest;
import com.valnorix.higirl.ui.my_goods.choose_view.ActivityGoodGuiGe;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityBrand;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityCategory;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.AcitvityBaoWare;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsEditNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.time.Duration;

/** The goods screens drawn at 360x640dp: each shows its title, rows with labels and buttons. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsScreensTest extends AreaTestBase {

	/** The add form (发布商品): labelled fields scroll down to the publish buttons. */
	@Test
	public void addForm() throws IOException {
		// The form is made visible so its window is attached and laid out at the configured
		// 360x640dp size before the first screenshot.
		Activity form = show(ActivityGoodsAddNew.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsAddNew.class)).visible().get();
		// With the looper paused, this 50ms idle lets work posted during startup run before the
		// form is captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		writeScreen(form, "goods-add-1-top");
		assertShown(form, R.id.tv_head_title, R.id.tv_head_left, R.id.showChoosPicMain, R.id.et_name, R.id.category,
				R.id.brand, R.id.specification, R.id.delivery_place, R.id.purchase_prove, R.id.ll_notice,
				R.id.addStore, R.id.layout);
		// The scroll targets come from the height of the ScrollView's only child, so they follow
		// the form's real content length.
		ScrollView scroll = form.findViewById(R.id.scroll_view);
		// For content 2000px tall this scrolls to y=1000; ScrollView clamps the value to its
		// scroll range.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() / 2);
		writeScreen(form, "goods-add-2-middle");
		// Scrolling to the full content height is clamped to the largest valid offset, so the
		// bottom of the form is shown.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		writeScreen(form, "goods-add-3-bottom");

		// Takes the first key of the store's goods map; an empty map throws NoSuchElementException
		// here.
		String id = store.goods.keySet().iterator().next();
		// The edit screen receives the chosen goods through the "goods_id" extra, with the form as
		// the launching context.
		Activity edit = show(ActivityGoodsEditNew.class, new Intent(form, ActivityGoodsEditNew.class).putExtra("goods_id", id)).visible().get();
		// A non-empty name field shows that the goods' data has reached the edit form.
		waitUntil(() -> text(edit, R.id.et_name).length() > 0);
		writeScreen(edit, "goods-add-4-older-edit");
		assertShown(edit, R.id.tv_head_title, R.id.showChoosPicMain, R.id.et_name, R.id.category, R.id.addStore, R.id.layout);
		// The type screen gets the same "goods_id" extra as the edit screen.
		Activity types = show(ActivityGoodsSelecteType.class, new Intent(form, ActivityGoodsSelecteType.class).putExtra("goods_id", id)).visible().get();
		ListView rows = types.findViewById(R.id.list_view);
		// The test waits until at least two list children exist before capturing.
		waitUntil(() -> rows.getChildCount() > 1);
		writeScreen(types, "goods-add-5-shop-category");
		assertShown(types, R.id.tv_head_title, R.id.tv_title);
	}

	/** My goods: the rows, a row's menu (编辑 / 下架 / 分享 / 删除) and the share panel. */
	@Test
	public void goodsListMenuAndShare() throws IOException {
		// The list is typed as ActivityGoodsList so the test can read its goodsViews field.
		ActivityGoodsList list = show(ActivityGoodsList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsList.class)).visible().get();
		// The ListView is looked up from the root of the first goodsViews entry, so goodsViews
		// must hold at least one view.
		ListView rows = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		// firstRow builds rows from the adapter, so this passes once the adapter supplies a row
		// with a non-empty goods name.
		waitUntil(() -> firstRow(rows) != null);
		writeScreen(list, "goods-list-1");
		assertShown(list, R.id.tv_head_title, R.id.tv_head_left, R.id.right_image, R.id.searchLLForClick,
				R.id.title_time, R.id.title_sales, R.id.title_store, R.id.title_off, R.id.tv_goods_name, R.id.action_btn);
		// findViewById returns the first action_btn in depth-first order, which is the first row's
		// button.
		list.findViewById(R.id.action_btn).performClick();
		writeScreen(list, "goods-list-2-menu");
		assertShown(list, R.id.edit_btn, R.id.pulloff_btn, R.id.share_btn, R.id.delete_btn);
		// The share button belongs to the menu the previous click opened, so the two clicks must
		// stay in this order.
		list.findViewById(R.id.share_btn).performClick();
		writeScreen(list, "goods-list-3-share");
		assertShown(list, R.id.weChat, R.id.wexin, R.id.qzone, R.id.qFriend, R.id.group, R.id.cancel);
		// labels and options are parallel arrays; an option added without a label throws
		// ArrayIndexOutOfBoundsException in the loop.
		String[] labels = { "微信好友", "朋友圈", "QQ空间", "QQ好友", "群" };
		int[] options = { R.id.weChat, R.id.wexin, R.id.qzone, R.id.qFriend, R.id.group };
		// Each share option is a ViewGroup whose first child must be the TextView that holds its
		// label.
		for (int i = 0; i < options.length; i++)
			assertEquals(labels[i], ((TextView) ((ViewGroup) list.findViewById(options[i])).getChildAt(0)).getText().toString());
	}

	/** One item's page (单品详情) with its picture, then the picture browser. */
	@Test
	public void itemPageAndPicture() throws IOException {
		// The list is not made visible, because the row that is clicked is built straight from the
		// adapter.
		ActivityGoodsList list = show(ActivityGoodsList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsList.class)).get();
		ListView rows = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		waitUntil(() -> firstRow(rows) != null);
		// performClick on a detached adapter row runs only a listener set on the row view itself;
		// the ListView's item-click listener is not involved.
		firstRow(rows).performClick();
		// getNextStartedActivity removes the intent from the queue, so each later lookup sees only
		// the starts that come after it.
		Activity item = show(ActivityGoodsItemInfo.class, shadowOf(list).getNextStartedActivity()).visible().get();
		waitUntil(() -> text(item, R.id.good_item_name).length() > 0);
		// This 500ms idle lets delayed work finish before the capture; the same pattern recurs
		// before most screenshots.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(item, "goods-item-1");
		assertShown(item, R.id.tv_head_title, R.id.mainImage, R.id.good_item_name, R.id.good_item_final_price,
				R.id.good_item_attributes, R.id.goods_detail_edit, R.id.goods_detail_updownload,
				R.id.goods_detail_share, R.id.goods_detail_delete);
		// Clicking the main image starts the picture browser from the item screen.
		item.findViewById(R.id.mainImage).performClick();
		Activity browser = show(BrowsePictureActivity.class, shadowOf(item).getNextStartedActivity()).visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(browser, "goods-item-2-picture");
		assertShown(browser, R.id.pager, R.id.image);
		// The browser's intent was already consumed, so the next start recorded on the item screen
		// is the one from this banner click.
		ViewGroup banner = item.findViewById(R.id.bannerImages);
		banner.getChildAt(0).performClick();
		Activity preview = show(PreviewPicActivity.class, shadowOf(item).getNextStartedActivity()).visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(preview, "goods-item-3-preview");
		assertShown(preview, R.id.view_pager, R.id.danbao_big_img);
	}

	/** The add sheet, platform goods (推荐 / 品牌 / 分类), their search, results and one SPU's page. */
	@Test
	public void platformGoods() throws IOException {
		// The sheet is idled for 1500ms before capture, the longest wait in this class.
		Activity sheet = show(GoodsNewestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsNewestActivity.class)).visible().get();
		// Without this idle, delayed work on the sheet would not have run before the screenshot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		writeScreen(sheet, "goods-spu-1-sheet");
		assertShown(sheet, R.id.layout_goods_add_customize, R.id.layout_goods_newest, R.id.layout_hotword);
		sheet.findViewById(R.id.layout_goods_newest).performClick();
		Activity recommend = show(GoodsRecommendActivity.class, shadowOf(sheet).getNextStartedActivity()).visible().get();
		GridView tiles = recommend.findViewById(R.id.gv_recommend);
		// The test waits on the adapter count, because the GridView may not have created its
		// children yet.
		waitUntil(() -> tiles.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(recommend, "goods-spu-2-recommend");
		assertShown(recommend, R.id.tv_head_left, R.id.tv_search_text, R.id.strip, R.id.gv_hot, R.id.tv_recommend_more,
				R.id.gv_recommend, R.id.tv_price);
		// getLineCount stays 0 until the TextView has a layout, so this checks that the first
		// tile's name was laid out.
		assertTrue(((TextView) tiles.getChildAt(0).findViewById(R.id.tv_name)).getLineCount() > 0);

		// Search and results are both started from the recommend screen and consumed in click
		// order.
		recommend.findViewById(R.id.tv_search_text).performClick();
		Activity search = show(GoodsSearchActivity.class, shadowOf(recommend).getNextStartedActivity()).visible().get();
		writeScreen(search, "goods-spu-3-search");
		assertShown(search, R.id.tv_head_left, R.id.edit_text, R.id.tv_sure);

		recommend.findViewById(R.id.tv_recommend_more).performClick();
		Activity results = show(GoodsSearchResultActivity.class, shadowOf(recommend).getNextStartedActivity()).visible().get();
		// Each poll idles 20ms so delayed loads can progress, and succeeds once some view with id
		// image exists inside the recycler.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return results.findViewById(R.id.recycleview).findViewById(R.id.image) != null;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(results, "goods-spu-4-results");
		assertShown(results, R.id.tv_name, R.id.tv_sort, R.id.tv_brand, R.id.tv_type, R.id.tv_filter, R.id.recycleview);
		// The filter panel opens inside the results activity, so no new screen is consumed.
		results.findViewById(R.id.tv_filter).performClick();
		writeScreen(results, "goods-spu-5-filter");
		assertShown(results, R.id.et_filter_start, R.id.et_filter_end, R.id.btn_cancel, R.id.btn_confirm);

		// getView with a null convertView builds a fresh tile, and its click is recorded on the
		// recommend screen's shadow.
		tiles.getAdapter().getView(0, null, tiles).performClick();
		Activity spu = show(GoodsDetailActivity.class, shadowOf(recommend).getNextStartedActivity()).visible().get();
		waitUntil(() -> text(spu, R.id.tv_spu_name).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(spu, "goods-spu-6-detail");
		assertShown(spu, R.id.tv_head_left, R.id.view_pager, R.id.tv_spu_name, R.id.tv_price, R.id.tv_create_goods);

		// The sheet stays alive after the recommend screen, so its hot-word entry can still be
		// clicked.
		sheet.findViewById(R.id.layout_hotword).performClick();
		Activity words = show(HotWordActivity.class, shadowOf(sheet).getNextStartedActivity()).visible().get();
		// findText matches the exact full text, so the tab label must equal the string with no
		// extra characters.
		waitUntil(() -> findText(words.findViewById(R.id.view_pager), "可报价商品") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(words, "goods-spu-7-hotword");
		assertShown(words, R.id.tv_head_title, R.id.tab_view, R.id.iv_image, R.id.tv_remark, R.id.tv_right);
	}

	/** The add form's pickers: category, brand, SKU editor with its batch dialog, options, warehouse, properties. */
	@Test
	public void formPickers() throws IOException {
		Activity form = show(ActivityGoodsAddNew.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsAddNew.class)).get();
		// picker clicks the category field and shows the activity it starts for a result.
		Activity cats = picker(form, R.id.category, ActivityCategory.class);
		ListView levels = cats.findViewById(R.id.list_view);
		waitUntil(() -> levels.getChildCount() > 0);
		writeScreen(cats, "goods-pick-1-category");
		assertShown(cats, R.id.tv_head_title, R.id.tv_head_left, R.id.category_item_text);

		Activity brands = picker(form, R.id.brand, ActivityBrand.class);
		// The search text is typed into the brand screen, and the test waits for the exact result
		// label to appear in the word list.
		setText(brands, R.id.et_brand_search, "肌肤之钥");
		waitUntil(() -> findText(brands.findViewById(R.id.brand_word_list), "肌肤之钥 CPB") != null);
		writeScreen(brands, "goods-pick-2-brand");
		assertShown(brands, R.id.tv_head_title, R.id.et_brand_search, R.id.brand_word_list);

		// The SKU editor is opened directly with a "cid" extra instead of through a form field.
		Activity skus = show(ActivityGoodGuiGe.class, new Intent(form, ActivityGoodGuiGe.class).putExtra("cid", "112")).visible().get();
		ViewGroup pickers = skus.findViewById(R.id.chosePickerContainer);
		// The picker container must hold exactly two groups before their values are clicked.
		waitUntil(() -> pickers.getChildCount() == 2);
		// click climbs from the matched text to the nearest ancestor with a listener, since the
		// label itself may not handle clicks.
		click(findText(pickers, "红色"));
		click(findText(pickers, "50ml"));
		writeScreen(skus, "goods-pick-3-sku");
		assertShown(skus, R.id.tv_head_title, R.id.desc, R.id.originPrice, R.id.nowPrice, R.id.kuCun, R.id.piLiangSet,
				R.id.publish);
		// The batch button opens its dialog inside the SKU screen, so its fields are asserted
		// against the same activity.
		skus.findViewById(R.id.piLiangSet).performClick();
		writeScreen(skus, "goods-pick-4-sku-batch");
		assertShown(skus, R.id.originPriceEditText, R.id.kuCunEditText, R.id.cancelBn, R.id.sureBn);

		Activity options = picker(form, R.id.purchase_prove, ActivityPropertyPurchase.class);
		writeScreen(options, "goods-pick-5-option");
		assertShown(options, R.id.tv_head_title, R.id.tv_name);
		// Each picker consumes its own start-for-result intent, so a leftover one would make the
		// next picker skip its click.
		Activity warehouses = picker(form, R.id.delivery_place_bondwarehouse, AcitvityBaoWare.class);
		waitUntil(() -> ((ListView) warehouses.findViewById(R.id.listView)).getChildCount() > 0);
		writeScreen(warehouses, "goods-pick-6-warehouse");
		assertShown(warehouses, R.id.tv_head_title, R.id.category_item_text);

		// The property test screen is opened directly; its multi-value choice starts the property
		// list.
		Activity test = show(ActivityPropertyTest.class, new Intent(form, ActivityPropertyTest.class)).visible().get();
		assertShown(test, R.id.child_single_mode, R.id.input_mode);
		test.findViewById(R.id.child_more_mode).performClick();
		Activity values = show(ActivityPropertyListMain.class, shadowOf(test).getNextStartedActivity()).visible().get();
		writeScreen(values, "goods-pick-7-property");
		assertShown(values, R.id.tv_head_title, R.id.activity_property_list_main_search,
				R.id.fragment_property_list_item_name);

		// The picture field shows an AlertDialog; getLatestAlertDialog returns the most recent
		// one, so no other dialog may open in between.
		form.findViewById(R.id.showChoosPicMain).performClick();
		View chooser = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		// If either option text is missing, findText returns null and this line throws
		// NullPointerException.
		assertTrue(findText(chooser, "拍照").isShown() && findText(chooser, "从相册选择").isShown());
		// The album is started for a result, so its intent is read from the for-result queue and
		// unwrapped through .intent.
		chooser.findViewById(R.id.jubao).performClick();
		Activity album = show(PhotoAlbumActivity.class, shadowOf(form).getNextStartedActivityForResult().intent).visible().get();
		writeScreen(album, "goods-pick-8-album");
		assertShown(album, R.id.tv_head_left, R.id.tv_head_title);
	}

	/** Taps the form's field and shows the screen it opens. */
	private static Activity picker(Activity form, int field, Class<? extends Activity> type) {
		// The field is clicked only while no for-result start is pending, so repeated polls never
		// queue extra starts; peek leaves the intent in place.
		waitUntil(() -> {
			if (shadowOf(form).peekNextStartedActivityForResult() == null)
				form.findViewById(field).performClick();
			return shadowOf(form).peekNextStartedActivityForResult() != null;
		});
		// This get removes the pending intent, so a picker call leaves no for-result start behind.
		return show(type, shadowOf(form).getNextStartedActivityForResult().intent).visible().get();
	}

	/**
	 * Depth-first pre-order search that returns the first view whose whole text equals text, or
	 * null.
	 */
	private static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		// A view that is not a ViewGroup skips the loop and yields null when it does not match
		// itself.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View hit = findText(((ViewGroup) root).getChildAt(i), text);
			if (hit != null)
				return hit;
		}
		return null;
	}

	/** Clicks the view or the nearest parent that listens for clicks. */
	private static void click(View view) {
		// The walk stops once a parent is not a View, as at the window root or a detached subtree.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		// A null view, such as a failed findText, also ends here because the loop never runs.
		throw new AssertionError("nothing to click");
	}

	/** The list's first goods row once loaded, or null. */
	private static View firstRow(ListView rows) {
		// A null adapter or an empty adapter yields null, which makes callers keep waiting.
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each call builds a fresh row with no convertView, so the returned view is not the
			// one on screen.
			View row = adapter.getView(i, null, rows);
			// Rows without a tv_goods_name view or with an empty name are skipped, so only filled
			// goods rows count.
			if (row != null && row.findViewById(R.id.tv_goods_name) != null
					&& ((TextView) row.findViewById(R.id.tv_goods_name)).length() > 0)
				return row;
		}
		return null;
	}
}
