package com.valnorix.higirl.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.shop_setting.shop_data.ActivityShopData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The shop's pages and sub-settings drawn at 360x640dp: titles, entries and fields shown and reachable. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopScreensTest extends AreaTestBase {

	private static Intent to(Class<?> type) {
		return new Intent(HiGirl.getInstance(), type);
	}

	/** 店铺数据: four tabs over the chart pager; the chart and its rows show; 物流 opens its page. */
	@Test
	public void shopData() throws Exception {
		ActivityShopData data = show(ActivityShopData.class, to(ActivityShopData.class)).get();
		ViewPager pager = data.findViewById(R.id.viewPager);
		waitUntil(() -> ((LinearLayout) pager.getChildAt(0).findViewById(R.id.attribute_layout)).getChildCount() > 0);
		writeScreen(data, "shop-data-1");
		assertShown(data, R.id.tv_head_left, R.id.title_liuliang, R.id.title_xiaoshou, R.id.title_shouhou,
				R.id.title_logistics, R.id.right_image, R.id.lineChart, R.id.attribute_layout);
		data.findViewById(R.id.title_logistics).performClick();
		assertEquals(3, pager.getCurrentItem());
		ExpandableListView express = data.findViewById(R.id.listView);
		waitUntil(() -> express.getExpandableListAdapter().getGroupCount() > 0);
		writeScreen(data, "shop-data-2-logistics");
		assertShown(data, R.id.listView, R.id.tv_left);
	}
}
