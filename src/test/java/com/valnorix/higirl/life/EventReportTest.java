/*
 * Drives registration of shop goods into a platform event against the test server, from the main
 * screen's tile through the event list, the event detail, the goods pick list and the price
 * editor. next() takes the intent the previous screen started, checks its type and builds the new
 * screen, and list counts are awaited since the lists fill after their requests. Results are
 * checked both on screen and by reading event/get_reportevent_info from the server. Changing store
 * fields such as registrationEnd before a submit or before the detail opens sets up the refused
 * cases.
 */
package com.valnorix.higirl.life;

import static com.valnorix.higirl.testing.AppTestSupport.serverGet;
import static com.valnorix.higirl.testing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AreaTestBase;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.report_system.ActivityReportEventDetail;
import com.valnorix.higirl.ui.report_system.ActivityReportEventList;
import com.valnorix.higirl.ui.report_system.report_goods_list.ActivityEditReportGoodList;
import com.valnorix.higirl.ui.report_system.report_goods_list.ActivityReportGoodList;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Entering goods into a platform event, from the main screen's 活动报名 tile: the event
 * list, the event's detail, picking goods, pricing them and submitting; the goods then show
 * under the event and are flagged as registered in the pick list.
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EventReportTest extends AreaTestBase {

	/** Main › 活动报名 › event › 去提报 › pick one goods › price › submit: registered and flagged. */
	@Test
	public void registerGoodsIntoAnEvent() throws Exception {
		// The first event the store's map yields.
		Store.ReportEvent event = store.reportEvents.values().iterator().next();
		ActivityReportGoodList pick = openGoodsPicker(event);
		ListView goods = pick.findViewById(R.id.refreshListView);
		// The pick list loads after its request, so rows are awaited before the first is built.
		waitUntil(() -> dataCount(goods) > 0);
		View row = rowAt(goods, 0);
		String goodsName = ((TextView) row.findViewById(R.id.sku_name)).getText().toString();
		assertEquals(View.GONE, row.findViewById(R.id.hasBeen).getVisibility());
		row.findViewById(R.id.selectImage).performClick();
		// The finish button counts the picked goods: one pick gives 完成（1）.
		assertEquals("完成（1）", ((TextView) pick.findViewById(R.id.finishChoose)).getText().toString());
		pick.findViewById(R.id.finishChoose).performClick();

		ActivityEditReportGoodList edit = next(pick, ActivityEditReportGoodList.class);
		ListView skus = edit.findViewById(R.id.listView);
		View skuRow = rowAt(skus, 0);
		assertEquals(goodsName, ((TextView) skuRow.findViewById(R.id.sku_name)).getText().toString());
		((EditText) skuRow.findViewById(R.id.et_event_price)).setText("99.5");
		edit.findViewById(R.id.tv_publish).performClick();
		// The submit opens the next screen after the server replies; peek waits for it without
		// consuming it, leaving it for next().
		waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		assertEquals("提报成功，请等待审核", ShadowToast.getTextOfLatestToast());
		JsonArray entered = serverGet("event/get_reportevent_info", "report_event_id=" + event.id).getAsJsonObject("data")
				.getAsJsonArray("report_event_goods_list");
		// Exactly the one picked goods is registered, with the price typed as 99.5.
		assertEquals(1, entered.size());
		assertEquals(goodsName, entered.get(0).getAsJsonObject().get("goods_name").getAsString());
		assertEquals("99.5", entered.get(0).getAsJsonObject().get("report_event_goods_price").getAsString());

		ActivityReportEventDetail detail = next(edit, ActivityReportEventDetail.class);
		GridView grid = detail.findViewById(R.id.gridview);
		// The detail's grid lists the registered goods once reloaded; one cell is expected.
		waitUntil(() -> grid.getAdapter().getCount() == 1);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(goodsName, ((TextView) cell.findViewById(R.id.goodsName)).getText().toString());
		assertEquals("￥99.5", ((TextView) cell.findViewById(R.id.newPrice)).getText().toString());

		detail.findViewById(R.id.i_report).performClick();
		ActivityReportGoodList again = next(detail, ActivityReportGoodList.class);
		ListView goodsAgain = again.findViewById(R.id.refreshListView);
		waitUntil(() -> dataCount(goodsAgain) > 0);
		// Opened again from the detail, the same goods is found by its name, not its position.
		View flagged = rowNamed(goodsAgain, goodsName);
		assertEquals(View.VISIBLE, flagged.findViewById(R.id.hasBeen).getVisibility());
		// A registered row shows the flag and hides its select control, so it can't be picked a
		// second time.
		assertEquals(View.GONE, flagged.findViewById(R.id.selectImage).getVisibility());
	}

	/**
	 * The rules before anything is sent: no goods picked keeps the pick list with its message; a
	 * goods left without an event price is refused on the edit screen and nothing is registered; a
	 * submission the server refuses (registration closed meanwhile) is shown as failed and opens nothing.
	 */
	@Test
	public void nothingPickedOrNoPriceIsRefused() throws Exception {
		Store.ReportEvent event = store.reportEvents.values().iterator().next();
		ActivityReportGoodList pick = openGoodsPicker(event);
		ListView goods = pick.findViewById(R.id.refreshListView);
		waitUntil(() -> dataCount(goods) > 0);
		// Finishing with nothing picked shows a toast and starts nothing.
		pick.findViewById(R.id.finishChoose).performClick();
		assertEquals("请选择单品~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).getNextStartedActivity());

		rowAt(goods, 0).findViewById(R.id.selectImage).performClick();
		pick.findViewById(R.id.finishChoose).performClick();
		ActivityEditReportGoodList edit = next(pick, ActivityEditReportGoodList.class);
		edit.findViewById(R.id.tv_publish).performClick();
		// The toast counts rows left without a price; one picked row left blank gives the count 1.
		assertEquals("有1个活动价格未填，请输入价格~", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(edit).getNextStartedActivity());

		((EditText) rowAt(edit.findViewById(R.id.listView), 0).findViewById(R.id.et_event_price)).setText("99.5");
		// Moving registrationEnd a minute before Store.now() closes registration after the edit
		// screen opened, so the server refuses the submit.
		event.registrationEnd = Store.now() - 60;
		edit.findViewById(R.id.tv_publish).performClick();
		// Refused, the submit shows a failure toast, starts no screen and stores no goods.
		waitUntil(() -> "商品提报失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(edit).getNextStartedActivity());
		assertEquals(0, serverGet("event/get_reportevent_info", "report_event_id=" + event.id).getAsJsonObject("data")
				.getAsJsonArray("report_event_goods_list").size());
	}

	/**
	 * The event's detail gives the most goods a shop may enter (event_number): the pick list takes
	 * no more. Each goods picked is priced per its own SKU (its colour and size), and that SKU is
	 * what gets registered.
	 */
	@Test
	public void pickAtMostTheEventsNumberEachWithItsOwnSku() throws Exception {
		Store.ReportEvent event = store.reportEvents.values().iterator().next();
		// event_number, the most goods a shop may register, is read from the server's event detail
		// rather than fixed in the test.
		int most = serverGet("event/get_reportevent_info", "report_event_id=" + event.id).getAsJsonObject("data")
				.getAsJsonObject("reportEventInfo").get("event_number").getAsInt();
		ActivityReportGoodList pick = openGoodsPicker(event);
		ListView goods = pick.findViewById(R.id.refreshListView);
		// At least most + 1 rows are needed so one pick more than allowed can be tried.
		waitUntil(() -> dataCount(goods) > most);
		// i runs from 0 to most inclusive, so most + 1 rows are clicked: with most 3 there are
		// four clicks, the fourth refused with a toast and the label staying 完成（3）.
		for (int i = 0; i <= most; i++)
			rowAt(goods, i).findViewById(R.id.selectImage).performClick();
		assertEquals("已达到提报数量上限~", ShadowToast.getTextOfLatestToast());
		assertEquals("完成（" + most + "）", ((TextView) pick.findViewById(R.id.finishChoose)).getText().toString());
		pick.findViewById(R.id.finishChoose).performClick();

		ActivityEditReportGoodList edit = next(pick, ActivityEditReportGoodList.class);
		ListView rows = edit.findViewById(R.id.listView);
		// The editor gets one row per accepted pick, most in all.
		assertEquals(most, dataCount(rows));
		View first = rowAt(rows, 0);
		assertEquals("颜色：自然色", ((TextView) first.findViewById(R.id.sku_child_color)).getText().toString());
		assertEquals("尺寸：标准装", ((TextView) first.findViewById(R.id.sku_child_size)).getText().toString());
		for (int i = 0; i < most; i++)
			((EditText) rowAt(rows, i).findViewById(R.id.et_event_price)).setText("50");
		edit.findViewById(R.id.tv_publish).performClick();
		waitUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		JsonArray entered = serverGet("event/get_reportevent_info", "report_event_id=" + event.id).getAsJsonObject("data")
				.getAsJsonArray("report_event_goods_list");
		assertEquals(most, entered.size());
		// The first registered goods' id is used to read its detail, whose first SKU is expected
		// as the registered one.
		String goodsId = entered.get(0).getAsJsonObject().get("goods_id").getAsString();
		JsonObject sku = serverGet("goods_service/goods/detail", "goods_id=" + goodsId).getAsJsonObject("data")
				.getAsJsonArray("skus").get(0).getAsJsonObject();
		assertEquals(sku.get("sku_id").getAsString(), entered.get(0).getAsJsonObject().get("sku_id").getAsString());
		// The registered SKU's daily price is its own, not the goods' lowest (a cheaper SKU's).
		store.goods.get(goodsId).priceCny = "1.00";
		JsonObject registered = serverGet("event/get_reportevent_info", "report_event_id=" + event.id)
				.getAsJsonObject("data").getAsJsonArray("report_event_goods_list").get(0).getAsJsonObject();
		assertEquals(sku.get("sale_price").getAsString(), registered.get("sku_final_price").getAsString());
	}

	/** With the server's event page configured, the 活动报名 tile opens that page instead. */
	@Test
	public void eventsOpenTheServersPageWhenItHasOne() {
		// Unlike openEventDetail, this does not reset the store's event page, so the tile opens
		// the web page.
		MainActivity main = openMain();
		main.findViewById(R.id.eventReport).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// The web screen's model travels as a parcelable under intent_model inside the bundle
		// extra.
		WebIntentModel page = intent.getBundleExtra("bundle").getParcelable("intent_model");
		// The URL must be the server's address for report_event.
		assertEquals(server.webUrl("report_event"), page.getUrl());
	}

	// ---- helpers ----------------------------------------------------------------------------

	/** An event whose registration has closed: 去提报 shows the server's reason and opens nothing. */
	@Test
	public void closedEventRefusesRegistration() {
		Store.ReportEvent event = store.reportEvents.values().iterator().next();
		// Registration is closed a minute ago, before the detail loads, so the detail itself shows
		// the closed status.
		event.registrationEnd = Store.now() - 60;
		ActivityReportEventDetail detail = openEventDetail(event);
		TextView status = detail.findViewById(R.id.tv_status);
		assertEquals("报名已结束", status.getText().toString());
		detail.findViewById(R.id.i_report).performClick();
		// 去提报 gives the same text as a toast and starts nothing.
		assertEquals("报名已结束", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** Main screen › 活动报名 › the event's row › 去提报: the goods pick list for the event. */
	private ActivityReportGoodList openGoodsPicker(Store.ReportEvent event) {
		ActivityReportEventDetail detail = openEventDetail(event);
		detail.findViewById(R.id.i_report).performClick();
		// Unlike next(), this also checks that the intent carries the event's id.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityReportGoodList.class.getName(), intent.getComponent().getClassName());
		assertEquals(event.id, intent.getStringExtra("report_event_id"));
		// setup() takes the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(ActivityReportGoodList.class, intent).setup().get();
	}

	/** Main screen › 活动报名 › the event's row: the event's detail, once loaded. */
	private ActivityReportEventDetail openEventDetail(Store.ReportEvent event) {
		// Resets the store's event page before the main screen reads the server settings; the tile
		// is then expected to open the native list, which next() asserts.
		store.reportEventPage = "";
		MainActivity main = openMain();
		main.findViewById(R.id.eventReport).performClick();
		ActivityReportEventList list = next(main, ActivityReportEventList.class);
		ListView events = list.findViewById(R.id.refreshListView);
		// Waits until each event in the store is listed, so rowNamed can search them all.
		waitUntil(() -> dataCount(events) == store.reportEvents.size());
		View row = rowNamed(events, event.title);
		row.performClick();

		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityReportEventDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(event.id, intent.getStringExtra("report_event_id"));
		ActivityReportEventDetail detail = Robolectric.buildActivity(ActivityReportEventDetail.class, intent).setup().get();
		TextView title = detail.findViewById(R.id.tv_title);
		// contentEquals compares the title with the TextView's CharSequence without building a
		// String.
		waitUntil(() -> event.title.contentEquals(title.getText()));
		// The description is compared once the title has shown that the detail has loaded.
		assertEquals(event.desc, ((TextView) detail.findViewById(R.id.tv_event_introduce_detail)).getText().toString());
		return detail;
	}

	/** The main screen once the server's settings (server/biz_config) have come. */
	private static MainActivity openMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		// serverSettings on the app instance is non-null once the settings have come, and the
		// screen is returned only then.
		waitUntil(() -> HiGirl.getInstance().serverSettings != null);
		return main;
	}

	/** The screen that from started, built from its Intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes and removes the next started intent, checks its target class and builds that
		// screen with setup(); a missing start fails with a NullPointerException on getComponent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Rows of the list's own data (without the list's header and footer views). */
	private static int dataCount(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Header and footer views are subtracted and a missing adapter counts as 0: 1 header, 1
		// footer and 10 entries give 8.
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View rowAt(ListView list, int index) {
		// Data index 0 is adapter position header count; each call builds a new row view, passing
		// no convertView.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private static View rowNamed(ListView list, String text) {
		// Searches the data rows in order and returns the first showing the text anywhere in its
		// tree; with none, an AssertionError is thrown.
		for (int i = 0; i < dataCount(list); i++) {
			View row = rowAt(list, i);
			if (shows(row, text))
				return row;
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean shows(View v, String text) {
		// A TextView matches when its text equals the string exactly; groups are searched depth
		// first through their children.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		// A view that is neither a matching TextView nor a group holding a match gives false.
		return false;
	}

}
