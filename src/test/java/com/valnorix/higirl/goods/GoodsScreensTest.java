package com.valnorix.higirl.goods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.valnorix.higirl.ui.my_goods.BrowsePictureActivity;
import com.valnorix.higirl.ui.my_goods.GoodsDetailActivity;
import com.valnorix.higirl.ui.my_goods.GoodsNewestActivity;
import com.valnorix.higirl.ui.my_goods.GoodsRecommendActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchActivity;
import com.valnorix.higirl.ui.my_goods.GoodsSearchResultActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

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
		Activity form = show(ActivityGoodsAddNew.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsAddNew.class)).visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		writeScreen(form, "goods-add-1-top");
		assertShown(form, R.id.tv_head_title, R.id.tv_head_left, R.id.showChoosPicMain, R.id.et_name, R.id.category,
				R.id.brand, R.id.specification, R.id.delivery_place, R.id.purchase_prove, R.id.ll_notice,
				R.id.addStore, R.id.layout);
		ScrollView scroll = form.findViewById(R.id.scroll_view);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight() / 2);
		writeScreen(form, "goods-add-2-middle");
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		writeScreen(form, "goods-add-3-bottom");
	}

	/** My goods: the rows, a row's menu (编辑 / 下架 / 分享 / 删除) and the share panel. */
	@Test
	public void goodsListMenuAndShare() throws IOException {
		ActivityGoodsList list = show(ActivityGoodsList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsList.class)).visible().get();
		ListView rows = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		waitUntil(() -> firstRow(rows) != null);
		writeScreen(list, "goods-list-1");
		assertShown(list, R.id.tv_head_title, R.id.tv_head_left, R.id.right_image, R.id.searchLLForClick,
				R.id.title_time, R.id.title_sales, R.id.title_store, R.id.title_off, R.id.tv_goods_name, R.id.action_btn);
		list.findViewById(R.id.action_btn).performClick();
		writeScreen(list, "goods-list-2-menu");
		assertShown(list, R.id.edit_btn, R.id.pulloff_btn, R.id.share_btn, R.id.delete_btn);
		list.findViewById(R.id.share_btn).performClick();
		writeScreen(list, "goods-list-3-share");
		assertShown(list, R.id.weChat, R.id.wexin, R.id.qzone, R.id.qFriend, R.id.group, R.id.cancel);
	}

	/** One item's page (单品详情) with its picture, then the picture browser. */
	@Test
	public void itemPageAndPicture() throws IOException {
		ActivityGoodsList list = show(ActivityGoodsList.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityGoodsList.class)).get();
		ListView rows = list.goodsViews.get(0).getRootView().findViewById(R.id.refreshListView);
		waitUntil(() -> firstRow(rows) != null);
		firstRow(rows).performClick();
		Activity item = show(ActivityGoodsItemInfo.class, shadowOf(list).getNextStartedActivity()).visible().get();
		waitUntil(() -> text(item, R.id.good_item_name).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(item, "goods-item-1");
		assertShown(item, R.id.tv_head_title, R.id.mainImage, R.id.good_item_name, R.id.good_item_final_price,
				R.id.good_item_attributes, R.id.goods_detail_edit, R.id.goods_detail_updownload,
				R.id.goods_detail_share, R.id.goods_detail_delete);
		item.findViewById(R.id.mainImage).performClick();
		Activity browser = show(BrowsePictureActivity.class, shadowOf(item).getNextStartedActivity()).visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(browser, "goods-item-2-picture");
		assertShown(browser, R.id.pager, R.id.image);
	}

	/** The add sheet, platform goods (推荐 / 品牌 / 分类), their search, results and one SPU's page. */
	@Test
	public void platformGoods() throws IOException {
		Activity sheet = show(GoodsNewestActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsNewestActivity.class)).visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		writeScreen(sheet, "goods-spu-1-sheet");
		assertShown(sheet, R.id.layout_goods_add_customize, R.id.layout_goods_newest, R.id.layout_hotword);
		sheet.findViewById(R.id.layout_goods_newest).performClick();
		Activity recommend = show(GoodsRecommendActivity.class, shadowOf(sheet).getNextStartedActivity()).visible().get();
		GridView tiles = recommend.findViewById(R.id.gv_recommend);
		waitUntil(() -> tiles.getAdapter().getCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(recommend, "goods-spu-2-recommend");
		assertShown(recommend, R.id.tv_head_left, R.id.tv_search_text, R.id.strip, R.id.gv_hot, R.id.tv_recommend_more,
				R.id.gv_recommend, R.id.tv_price);
		assertTrue(((TextView) tiles.getChildAt(0).findViewById(R.id.tv_name)).getLineCount() > 0);

		recommend.findViewById(R.id.tv_search_text).performClick();
		Activity search = show(GoodsSearchActivity.class, shadowOf(recommend).getNextStartedActivity()).visible().get();
		writeScreen(search, "goods-spu-3-search");
		assertShown(search, R.id.tv_head_left, R.id.edit_text, R.id.tv_sure);

		recommend.findViewById(R.id.tv_recommend_more).performClick();
		Activity results = show(GoodsSearchResultActivity.class, shadowOf(recommend).getNextStartedActivity()).visible().get();
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return results.findViewById(R.id.recycleview).findViewById(R.id.image) != null;
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(results, "goods-spu-4-results");
		assertShown(results, R.id.tv_name, R.id.tv_sort, R.id.tv_brand, R.id.tv_type, R.id.tv_filter, R.id.recycleview);
		results.findViewById(R.id.tv_filter).performClick();
		writeScreen(results, "goods-spu-5-filter");
		assertShown(results, R.id.et_filter_start, R.id.et_filter_end, R.id.btn_cancel, R.id.btn_confirm);

		tiles.getAdapter().getView(0, null, tiles).performClick();
		Activity spu = show(GoodsDetailActivity.class, shadowOf(recommend).getNextStartedActivity()).visible().get();
		waitUntil(() -> text(spu, R.id.tv_spu_name).length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		writeScreen(spu, "goods-spu-6-detail");
		assertShown(spu, R.id.tv_head_left, R.id.view_pager, R.id.tv_spu_name, R.id.tv_price, R.id.tv_create_goods);
	}

	/** The list's first goods row once loaded, or null. */
	private static View firstRow(ListView rows) {
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, rows);
			if (row != null && row.findViewById(R.id.tv_goods_name) != null
					&& ((TextView) row.findViewById(R.id.tv_goods_name)).length() > 0)
				return row;
		}
		return null;
	}
}
