package com.valnorix.higirl.shop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.shop_setting.ActivityBuyerIdentify;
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

import server.Store;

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

	/** The shop's sub-settings: freight templates, official logistics, operating status, certification. */
	@Test
	public void shopSubSettings() throws Exception {
		ActivityTransFeeModelSetting fees = show(ActivityTransFeeModelSetting.class, to(ActivityTransFeeModelSetting.class)).get();
		ListView rows = fees.findViewById(R.id.list_view);
		waitUntil(() -> rows.getChildCount() > 0);
		writeScreen(fees, "shop-settings-1-freight");
		assertShown(fees, R.id.tv_head_left, R.id.tv_head_title, R.id.model_name, R.id.model_trans_desc, R.id.first_num_text,
				R.id.first_fee, R.id.other_num_text, R.id.other_fee);

		ActivityOfficialTransSetting official = show(ActivityOfficialTransSetting.class, to(ActivityOfficialTransSetting.class)).get();
		waitUntil(() -> official.findViewById(R.id.to_express_authorize) != null);
		writeScreen(official, "shop-settings-2-official");
		assertShown(official, R.id.tv_head_title, R.id.official_authorize_icon, R.id.to_express_info, R.id.to_express_authorize);

		ActivityOperatingStatus status = show(ActivityOperatingStatus.class, to(ActivityOperatingStatus.class)).get();
		TextView desc = status.findViewById(R.id.desc);
		waitUntil(() -> desc.length() > 0);
		writeScreen(status, "shop-settings-3-status");
		assertShown(status, R.id.tv_head_title, R.id.image, R.id.desc, R.id.button);

		String groupId = store.groupOfShop(store.accountByMobile(Store.SELLER_MOBILE).shopId).higoId;
		ActivityBuyerIdentify identify = show(ActivityBuyerIdentify.class,
				to(ActivityBuyerIdentify.class).putExtra("key_group_id", groupId)).get();
		waitUntil(() -> !identify.findViewById(R.id.typeBtn).isClickable()
				|| identify.findViewById(R.id.finish).getVisibility() == android.view.View.VISIBLE);
		writeScreen(identify, "shop-settings-4-identify");
		assertShown(identify, R.id.tv_head_left, R.id.tv_head_title, R.id.typeBtn, R.id.llOne, R.id.llTwo, R.id.llThree);

		ActivityBuyerIndentifySuccess success = show(ActivityBuyerIndentifySuccess.class,
				to(ActivityBuyerIndentifySuccess.class).putExtra("value", groupId)).get();
		writeScreen(success, "shop-settings-5-identify-success");
		assertShown(success, R.id.tv_head_title, R.id.cancel, R.id.toIndentify);
	}
}
