/*
 * Drives the seller's goods list end to end under Robolectric with the main looper paused. Each
 * test opens MainActivity, taps its goods entry and builds the started ActivityGoodsList from the
 * captured intent. It then waits with waitUntil for asynchronous loads before reading rows or
 * toasts. The private helpers share no state: they find rows by inflating each adapter view and
 * matching the goods-name text, open a row's action bar, and confirm the latest dialog. Results
 * are checked both on screen and in the server's Store, whose seeded goods fix every name, count
 * and order asserted.
 */
package com.valnorix.higirl.goods;

import static com.valnorix.higirl.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsList;
import com.valnorix.higirl.ui.my_goods.BrowsePictureActivity;
import com.valnorix.higirl.ui.my_goods.choose_view.ActivityGoodGuiGe;
import com.valnorix.higirl.ui.my_goods.choose_view.GoodSkuItemView;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.widget.dialog.ShareView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

/**
 * My goods (ActivityGoodsList) as the seller reaches it from the main screen's "我的原创": the tabs
 * and the search, a row's menu for off/on shelf and delete and for sharing, and
 * one item's page, against the stand-in server's seeded shop.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GoodsListTest extends AreaTestBase {

	/** The four tabs load their own order from the shop's goods; the search box finds by name. */
	@Test
	public void listTabsAndSearch() {
		ActivityGoodsList list = openGoodsList();
		ListView newest = tabList(list, 0);
		// Loading is asynchronous with the looper paused, so the test waits for all four rows;
		// comparing at once would see an empty or partial adapter.
		waitUntil(() -> names(newest).size() == 4);
		assertEquals(Arrays.asList("小林制药 眼药水", "CPB 遮瑕膏", "资生堂红腰子精华 50ml", "雪肌精化妆水 200ml"), names(newest));
		// Tapping the selected tab again turns its order round.
		list.findViewById(R.id.title_time).performClick();
		// Only the first name is awaited; once it changes, the whole list must be the exact
		// reverse of the order above.
		waitUntil(() -> names(newest).get(0).startsWith("雪肌精"));
		assertEquals(Arrays.asList("雪肌精化妆水 200ml", "资生堂红腰子精华 50ml", "CPB 遮瑕膏", "小林制药 眼药水"), names(newest));

		list.findViewById(R.id.title_sales).performClick();
		// Each tab's ListView is fetched and awaited only after its title is clicked, since each
		// tab loads its own order.
		ListView sales = tabList(list, 1);
		waitUntil(() -> names(sales).size() == 4);
		assertEquals(Arrays.asList("小林制药 眼药水", "资生堂红腰子精华 50ml", "CPB 遮瑕膏", "雪肌精化妆水 200ml"), names(sales));
		list.findViewById(R.id.title_store).performClick();
		ListView stock = tabList(list, 2);
		waitUntil(() -> names(stock).size() == 4);
		assertEquals(Arrays.asList("小林制药 眼药水", "雪肌精化妆水 200ml", "资生堂红腰子精华 50ml", "CPB 遮瑕膏"), names(stock));
		list.findViewById(R.id.title_off).performClick();
		ListView off = tabList(list, 3);
		// Only one seeded item is off the shelf, while the three sorted tabs each hold the same
		// four on-sale items.
		waitUntil(() -> names(off).size() == 1);
		assertEquals(Arrays.asList("KATE 眉粉"), names(off));

		list.findViewById(R.id.searchLLForClick).performClick();
		// Opening search swaps the pager out for the input area: the pager becomes GONE rather
		// than merely covered.
		assertEquals(View.VISIBLE, list.findViewById(R.id.searchLLForInput).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.viewPager).getVisibility());
		search(list, "眼药水");
		ListView results = list.findViewById(R.id.searchResultList);
		waitUntil(() -> names(results).size() == 1);
		assertEquals(Arrays.asList("小林制药 眼药水"), names(results));
		assertEquals(View.VISIBLE, results.getVisibility());
		// Back closes the search first and shows the tabs again.
		list.onBackPressed();
		assertEquals(View.VISIBLE, list.findViewById(R.id.viewPager).getVisibility());
		// The activity stays open because this back press is used up by closing the search.
		assertFalse(list.isFinishing());
	}

	/** An empty search only asks for a word; a word that matches nothing says so. */
	@Test
	public void searchWithoutWordOrHits() {
		ActivityGoodsList list = openGoodsList();
		list.findViewById(R.id.searchLLForClick).performClick();
		// Whitespace-only input counts as empty, and its prompt is asserted without waiting, so it
		// must appear before any request is made.
		search(list, "   ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(list, "不存在的商品");
		// The no-hit message arrives only after the request returns, hence the wait; the result
		// list stays empty.
		waitUntil(() -> "没有找到您搜索的商品".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(names(list.findViewById(R.id.searchResultList)).isEmpty());
	}

	/**
	 * A row's menu takes an item off the shelf (it leaves the on-sale tab for the off-shelf
	 * tab), puts it back from the off-shelf tab, and deletes it (gone from the shop).
	 */
	@Test
	public void offShelfOnShelfAndDelete() {
		ActivityGoodsList list = openGoodsList();
		ListView newest = tabList(list, 0);
		waitUntil(() -> names(newest).size() == 4);
		// The id is read while the item exists so the store can still be checked after its row is
		// gone.
		String id = goodsId("CPB 遮瑕膏");

		openMenu(list, newest, "CPB 遮瑕膏");
		// The same menu button reads 下架 for an on-sale row and 上架 for an off-shelf row, as the
		// second menu check shows.
		assertEquals("下架", ((TextView) list.findViewById(R.id.second_text)).getText().toString());
		list.findViewById(R.id.pulloff_btn).performClick();
		confirm("确定要下架此商品吗？");
		// The count dropping from four to three signals that the request finished and the tab
		// reloaded.
		waitUntil(() -> names(newest).size() == 3);
		assertFalse(names(newest).contains("CPB 遮瑕膏"));
		assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", server.store().goods.get(id).status);

		list.findViewById(R.id.title_off).performClick();
		ListView off = tabList(list, 3);
		// Two rows now: the seeded off-shelf item plus the one just taken off.
		waitUntil(() -> names(off).size() == 2);
		openMenu(list, off, "CPB 遮瑕膏");
		assertEquals("上架", ((TextView) list.findViewById(R.id.second_text)).getText().toString());
		list.findViewById(R.id.pulloff_btn).performClick();
		confirm("确定要上架此商品吗？");
		waitUntil(() -> names(off).size() == 1);
		assertEquals("上架成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", server.store().goods.get(id).status);

		list.findViewById(R.id.title_time).performClick();
		// Back on the first tab the item is on sale again, so all four rows return before the
		// delete.
		waitUntil(() -> names(newest).size() == 4);
		openMenu(list, newest, "CPB 遮瑕膏");
		list.findViewById(R.id.delete_btn).performClick();
		confirm("是否确认下架并且删除商品？");
		waitUntil(() -> names(newest).size() == 3);
		// Deleting removes the key from the store outright instead of changing its status.
		assertFalse(server.store().goods.containsKey(id));
		assertFalse(names(newest).contains("CPB 遮瑕膏"));
	}

	/** An item without stock cannot go back on the shelf: the server's reason shows, it stays off. */
	@Test
	public void onShelfRefusedWithoutStock() {
		ActivityGoodsList list = openGoodsList();
		list.findViewById(R.id.title_off).performClick();
		ListView off = tabList(list, 3);
		waitUntil(() -> names(off).size() == 1);
		openMenu(list, off, "KATE 眉粉");
		list.findViewById(R.id.pulloff_btn).performClick();
		confirm("确定要上架此商品吗？");
		waitUntil(() -> "库存为0，不能上架".equals(ShadowToast.getTextOfLatestToast()));
		// After the server's refusal the status stays "2" and the tab still shows its single row,
		// so a refused request changes nothing.
		assertEquals("2", server.store().goods.get(goodsId("KATE 眉粉")).status);
		assertEquals(Arrays.asList("KATE 眉粉"), names(off));
	}

	/**
	 * Tapping a row opens the item's page with its name, prices, description, attributes and
	 * notices from goods/detail; its main picture opens the picture browser.
	 */
	@Test
	public void viewOneOfMyGoods() {
		ActivityGoodsList list = openGoodsList();
		ListView newest = tabList(list, 0);
		waitUntil(() -> names(newest).size() == 4);
		Store.Goods goods = server.store().goods.get(goodsId("资生堂红腰子精华 50ml"));
		row(newest, goods.name).performClick();
		// Clicking the row only records a started intent; the test builds the item page itself
		// from that intent.
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityGoodsItemInfo.class.getName(), next.getComponent().getClassName());

		ActivityGoodsItemInfo item = Robolectric.buildActivity(ActivityGoodsItemInfo.class, next).setup().get();
		TextView name = item.findViewById(R.id.good_item_name);
		// The page fills after goods/detail returns, so the name is awaited before the other
		// fields are read directly.
		waitUntil(() -> goods.name.equals(name.getText().toString()));
		assertEquals("¥" + goods.priceCny, text(item, R.id.good_item_final_price));
		assertEquals(goods.desc, text(item, R.id.good_item_desc));
		List<String> attributes = new ArrayList<>();
		ViewGroup rows = item.findViewById(R.id.good_item_attributes);
		// Each attribute row is flattened to name=value so brand and stock match regardless of row
		// order; the whole list is printed on failure.
		for (int i = 0; i < rows.getChildCount(); i++)
			attributes.add(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText() + "="
					+ ((TextView) rows.getChildAt(i).findViewById(R.id.value)).getText());
		assertTrue(attributes.toString(), attributes.contains("品牌=" + goods.brandName));
		assertTrue(attributes.toString(), attributes.contains("库存=" + goods.stock));
		View notes = item.findViewById(R.id.buyer_notes);
		assertEquals(View.VISIBLE, notes.getVisibility());
		assertEquals("购买须知", ((TextView) notes.findViewById(R.id.title)).getText().toString());
		assertFalse(((TextView) notes.findViewById(R.id.content)).getText().toString().isEmpty());
		assertEquals(View.GONE, item.findViewById(R.id.how_to_use).getVisibility());

		item.findViewById(R.id.mainImage).performClick();
		Intent browse = shadowOf(item).getNextStartedActivity();
		assertEquals(BrowsePictureActivity.class.getName(), browse.getComponent().getClassName());
		// The browser gets its pictures in the "arraylist" extra; with one main image, both the
		// list and the pager adapter hold exactly one entry.
		List<?> pictures = (List<?>) browse.getSerializableExtra("arraylist");
		assertEquals(1, pictures.size());
		assertTrue(String.valueOf(pictures.get(0)).contains(goods.mainImageId));
		BrowsePictureActivity browser = Robolectric.buildActivity(BrowsePictureActivity.class, browse).setup().get();
		assertEquals(1, ((ViewPager) browser.findViewById(R.id.pager)).getAdapter().getCount());

		// an off-shelf item's page opened after it leaves this page's 下架 taking its own item off sale
		list.findViewById(R.id.title_off).performClick();
		// A second page is built for the KATE row and awaited by name; the off-shelf button is
		// then clicked on the first page, which finishes once confirmed.
		ListView off = tabList(list, 3);
		waitUntil(() -> names(off).size() == 1);
		row(off, "KATE 眉粉").performClick();
		ActivityGoodsItemInfo other = Robolectric.buildActivity(ActivityGoodsItemInfo.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		waitUntil(() -> "KATE 眉粉".equals(text(other, R.id.good_item_name)));
		item.findViewById(R.id.goods_detail_updownload).performClick();
		confirm("确定要下架商品吗？");
		waitUntil(item::isFinishing);
		assertEquals("2", goods.status);
	}

	/**
	 * A row's share menu: WeChat (not on this device) says it is missing; the group entry
	 * publishes the goods card into the shop's group chat.
	 */
	@Test
	public void shareGoodsIntoTheGroupChat() {
		ActivityGoodsList list = openGoodsList();
		ListView newest = tabList(list, 0);
		waitUntil(() -> names(newest).size() == 4);
		String id = goodsId("雪肌精化妆水 200ml");
		// The message count before sharing is the index where the new card must land.
		int before = server.store().messages.size();

		openMenu(list, newest, "雪肌精化妆水 200ml");
		list.findViewById(R.id.share_btn).performClick();
		// This dialog reference is reused for the second share below rather than looked up again.
		ShareView share = ShareView.getShareView(list);
		assertTrue(share.isShowing());
		share.findViewById(R.id.weChat).performClick();
		// WeChat is not installed on the test device, so the toast shows at once; the later count
		// check confirms no message was stored here.
		assertEquals("你还没有安装微信哦", ShadowToast.getTextOfLatestToast());

		openMenu(list, newest, "雪肌精化妆水 200ml");
		list.findViewById(R.id.share_btn).performClick();
		share.findViewById(R.id.group).performClick();
		// Group sharing is asynchronous, so the success toast is awaited before checking for
		// exactly one new group message of type higo_goods carrying this goods id in ext.
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, server.store().messages.size());
		Store.Message card = server.store().messages.get(before);
		assertEquals("higo_goods", card.type);
		assertEquals(id, card.ext.get("goodsId"));
		assertTrue(card.isGroup());
	}

	/**
	 * Editing a seeded item (its row's menu › 编辑) and opening 规格 shows its SKU in the editor:
	 * one value of each property of the category's SKU tree, with its prices and stock.
	 */
	@Test
	public void seededItemsSkusShowInTheEditor() {
		ActivityGoodsList list = openGoodsList();
		ListView newest = tabList(list, 0);
		waitUntil(() -> names(newest).contains("资生堂红腰子精华 50ml"));
		Store.Goods goods = server.store().goods.get(goodsId("资生堂红腰子精华 50ml"));
		openMenu(list, newest, goods.name);
		list.findViewById(R.id.edit_btn).performClick();
		ActivityGoodsAddNew form = Robolectric.buildActivity(ActivityGoodsAddNew.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		// The edit form loads the item after it starts, so its name field is awaited before 规格 is
		// opened.
		waitUntil(() -> goods.name.equals(((EditText) form.findViewById(R.id.et_name)).getText().toString()));
		form.findViewById(R.id.specification).performClick();
		// 规格 starts the SKU editor for a result, so its intent comes from the for-result queue,
		// not the plain started-activity queue.
		Intent editor = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ActivityGoodGuiGe.class.getName(), editor.getComponent().getClassName());
		ActivityGoodGuiGe skus = Robolectric.buildActivity(ActivityGoodGuiGe.class, editor).setup().get();
		ViewGroup rows = skus.findViewById(R.id.goodSkuContainer);
		// The seeded item has one SKU, so exactly one row; the picker container's two children
		// match the two SKU properties the test expects.
		waitUntil(() -> rows.getChildCount() == 1);
		GoodSkuItemView row = (GoodSkuItemView) rows.getChildAt(0);
		assertEquals(goods.priceCny, row.nowPriceEdit.getText().toString());
		assertEquals(String.valueOf(goods.stock), row.stockEdit.getText().toString());
		assertEquals(2, ((ViewGroup) skus.findViewById(R.id.chosePickerContainer)).getChildCount());
	}

	/** Opens the action menu of the row that shows this goods name. */
	private static void openMenu(ActivityGoodsList list, ListView listView, String name) {
		row(listView, name).findViewById(R.id.action_btn).performClick();
		// The action bar is looked up on the activity, not the row, so later button clicks through
		// list.findViewById act on the menu opened here.
		assertEquals(View.VISIBLE, list.findViewById(R.id.action_bar).getVisibility());
	}

	/** The row that shows this goods name. */
	private static View row(ListView listView, String name) {
		ListAdapter adapter = listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView inflates a fresh row for index i, so matching never
			// depends on which rows are on screen; null rows and rows without the name view are
			// skipped.
			View row = adapter.getView(i, null, listView);
			TextView text = row == null ? null : row.findViewById(R.id.tv_goods_name);
			if (text != null && name.equals(text.getText().toString()))
				return row;
		}
		// The failure lists every name found, which shows whether the tab had finished loading.
		throw new AssertionError("no row " + name + " in " + names(listView));
	}

	/** Checks the open confirmation's question and confirms it. */
	private static void confirm(String question) {
		// The confirmation is taken to be the most recently shown dialog; any dialog opened after
		// it would be checked instead.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(question, ((TextView) dialog.findViewById(R.id.textMessage)).getText().toString());
		dialog.findViewById(R.id.bnConfirm).performClick();
	}

	private String goodsId(String name) {
		// Linear scan of the store's goods: the first exact name match wins, and an unknown name
		// fails the test instead of returning null.
		for (Store.Goods g : server.store().goods.values())
			if (g.name.equals(name))
				return g.id;
		throw new AssertionError("no goods " + name);
	}

	private static void search(ActivityGoodsList list, String word) {
		EditText box = list.findViewById(R.id.searchView);
		box.setText(word);
		// Setting the text alone does nothing; firing IME_ACTION_SEARCH on the box triggers the
		// search as the keyboard's search key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private ActivityGoodsList openGoodsList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		// The tap only records the next activity under Robolectric; nothing starts until the test
		// builds it from that intent.
		main.findViewById(R.id.myGoods).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityGoodsList.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent passes along any extras MainActivity put in it.
		return Robolectric.buildActivity(ActivityGoodsList.class, next).setup().get();
	}

	private static ListView tabList(ActivityGoodsList list, int tab) {
		// Tab indexes follow the order the tests click: 0 newest, 1 sales, 2 stock, 3 off shelf.
		return list.goodsViews.get(tab).getRootView().findViewById(R.id.refreshListView);
	}

	/** The goods names the list's rows show. */
	private static List<String> names(ListView listView) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = listView.getAdapter();
		// A missing adapter yields an empty list instead of throwing, so waitUntil can poll before
		// a tab has loaded.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			TextView name = row == null ? null : row.findViewById(R.id.tv_goods_name);
			if (name != null)
				names.add(name.getText().toString());
		}
		return names;
	}
}
