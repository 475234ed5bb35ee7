/*
 * Exercises the IM quick reply, auto-reply and notification settings screens under Robolectric.
 * Each test turns the Intent a screen started into a new activity and acts on its views and
 * dialogs. It then waits for the seller's record on the server's Store and, for quick replies, for
 * the local ORMLite table. The constructor passes false to `ImTestSupport`, and the tests that
 * need IM running call `AppTestSupport.startIm` themselves. `layout`, `rows`, `drag` and
 * `chooseFromLongPressMenu` give the `RecyclerView` a fixed 720×1280 layout, so its children have
 * positions for touch events and for reading the order.
 */
package com.valnorix.higirl.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.valnorix.higirl.R;
import com.valnorix.higirl.im.activity.AutoReplyEditActivity;
import com.valnorix.higirl.im.activity.AutoReplyManagerActivity;
import com.valnorix.higirl.im.activity.NotifySettingActivity;
import com.valnorix.higirl.im.activity.QuickReplyEditActivity;
import com.valnorix.higirl.im.activity.QuickReplyManageActivity;
import com.valnorix.higirl.im.model2.QuickReply;
import com.valnorix.higirl.im.preference.ImPreferences;
import com.valnorix.higirl.im.quickreply.IMManager;
import com.valnorix.higirl.im.quickreply.QuickReplyManager;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.ImTestSupport;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.Store;

/** Quick replies, auto-replies, notification settings. */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RepliesAndSettingsTest extends ImTestSupport {

	public RepliesAndSettingsTest() {
		super(false);
	}

	/**
	 * The manage screen lists the replies fetched at login; one is added, one edited and one
	 * deleted through the app's screens, each reaching the server; dragging a reply by its handle
	 * moves it, and the new order is kept in the quick_reply table, also after a second IM start.
	 * A drag started off the handle moves nothing.
	 */
	@Test
	public void quickRepliesAddEditDeleteReorder() throws Exception {
		// The wait ends once the replies fetched at login number as many as the seller has on the
		// server.
		AppTestSupport.startIm();
		List<String> seeded = new ArrayList<>(seller.quickReplies.values());
		AppTestSupport.waitUntil(() -> QuickReplyManager.getInstance().getQuickReplies().size() == seeded.size());

		// A chat screen › 快捷回复设置.
		Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ActivityChatFromList.class);
		// The chat needs a peer; the buyer's `mlsId` opens it the way the message center does.
		chatIntent.putExtra("friend_id", store.accountByMobile(Store.BUYER_MOBILE).mlsId);
		chatIntent.putExtra("enter_style", "enter_with_mls_user_id");
		Activity chat = Robolectric.buildActivity(ActivityChatFromList.class, chatIntent).setup().get();
		chat.findViewById(R.id.quick_reply_setting).performClick();
		// The controller is kept so that `pause().resume()` can later make the screen reload its
		// rows.
		ActivityController<QuickReplyManageActivity> controller = Robolectric.buildActivity(QuickReplyManageActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup();
		QuickReplyManageActivity manage = controller.get();
		RecyclerView list = manage.findViewById(R.id.recycler_view);
		assertEquals(seeded, rows(list));

		// Add.
		manage.findViewById(R.id.tv_add_quick_reply).performClick();
		Intent add = shadowOf(manage).getNextStartedActivity();
		assertEquals(QuickReplyEditActivity.class.getName(), add.getComponent().getClassName());
		QuickReplyEditActivity editor = Robolectric.buildActivity(QuickReplyEditActivity.class, add).setup().get();
		((EditText) editor.findViewById(R.id.et_quick_reply)).setText("欢迎常来看看～");
		editor.findViewById(R.id.tv_head_right).performClick();
		assertTrue(editor.isFinishing());
		// Waits for two things. The text must be on the server, and the new local entry, appended
		// at index `seeded.size()`, must carry an id the server uses as a key.
		AppTestSupport.waitUntil(() -> seller.quickReplies.containsValue("欢迎常来看看～")
				&& seller.quickReplies.containsKey(QuickReplyManager.getInstance().getQuickReplies().get(seeded.size()).replyId));
		// Pause and resume let the screen reload from `QuickReplyManager` before its rows are
		// read.
		controller.pause().resume();
		assertEquals("欢迎常来看看～", rows(list).get(seeded.size()));

		// Edit the first: long press, 编辑.
		String firstId = QuickReplyManager.getInstance().getQuickReplies().get(0).replyId;
		// Row 0, item 0 (编辑); the editor must receive the first reply's id in its "id" extra.
		chooseFromLongPressMenu(list, 0, 0);
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(firstId, edit.getStringExtra("id"));
		editor = Robolectric.buildActivity(QuickReplyEditActivity.class, edit).setup().get();
		EditText field = editor.findViewById(R.id.et_quick_reply);
		assertEquals(seeded.get(0), field.getText().toString());
		field.setText("亲，在的～");
		editor.findViewById(R.id.tv_head_right).performClick();
		AppTestSupport.waitUntil(() -> "亲，在的～".equals(seller.quickReplies.get(firstId)));
		controller.pause().resume();
		assertEquals("亲，在的～", rows(list).get(0));

		// Delete the second: long press, 删除.
		String secondId = QuickReplyManager.getInstance().getQuickReplies().get(1).replyId;
		// Row 1, item 1 (删除). The list drops the row at once: the seeded count plus the added one,
		// minus this one, leaves 2 before the server confirms.
		chooseFromLongPressMenu(list, 1, 1);
		assertEquals(2, rows(list).size());
		AppTestSupport.waitUntil(() -> !seller.quickReplies.containsKey(secondId));
		assertEquals(List.of("亲，在的～", "欢迎常来看看～"), rows(list));

		// A drag started on the text moves nothing; one started on the handle moves the reply down.
		drag(list, 0, false);
		assertEquals(List.of("亲，在的～", "欢迎常来看看～"), rows(list));
		drag(list, 0, true);
		assertEquals(List.of("欢迎常来看看～", "亲，在的～"), rows(list));
		List<QuickReply> kept = QuickReplyManager.getInstance().getQuickReplies();
		assertEquals("欢迎常来看看～", kept.get(0).content);
		// Reads the quick_reply table straight through ORMLite, ordered by the "order" column
		// ascending.
		Dao<QuickReply, String> dao = IMManager.getInstance().getDatabase().getDao(QuickReply.class);
		BooleanSupplier storedInNewOrder = () -> {
			try {
				List<QuickReply> stored = dao.queryBuilder().orderBy("order", true).query();
				return stored.size() == 2 && "欢迎常来看看～".equals(stored.get(0).content) && "亲，在的～".equals(stored.get(1).content);
			} catch (Exception e) {
				return false;
			}
		};
		AppTestSupport.waitUntil(storedInNewOrder);

		// A second IM start, with the table filled: the server's unchanged replies are merged in
		// (the list is replaced), and the screen and the table still hold both in the new order.
		AppTestSupport.startIm();
		// The contents stay equal, so the wait is on a new list instance, which shows the merge
		// ran.
		AppTestSupport.waitUntil(() -> QuickReplyManager.getInstance().getQuickReplies() != kept);
		controller.pause().resume();
		assertEquals(List.of("欢迎常来看看～", "亲，在的～"), rows(list));
		AppTestSupport.waitUntil(storedInNewOrder);
	}

	/**
	 * The auto-reply list shows the server's rule; a new rule needs a text and is saved with
	 * the times picked, the editor closes with RESULT_OK and the list reloads with it; deleting a
	 * rule removes it on the server and from the list, and deleting the last one empties the list.
	 */
	@Test
	public void autoRepliesAddAndDelete() throws Exception {
		// Settings › 自动回复.
		Activity settings = settings();
		// Opens 自动回复 from the shop settings.
		settings.findViewById(R.id.autoreply_setting).performClick();
		ActivityController<AutoReplyManagerActivity> controller = Robolectric.buildActivity(AutoReplyManagerActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		AutoReplyManagerActivity manager = controller.get();
		ListView list = manager.findViewById(R.id.listView);
		// The server starts with one rule, shown as enabled for 22:00-08:00.
		AppTestSupport.waitUntil(() -> dataCount(list) == 1);
		View row = dataRow(list, 0);
		assertEquals("22:00-08:00", ((TextView) row.findViewById(R.id.tv_time_range)).getText().toString());
		assertEquals("已启用", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());

		manager.findViewById(R.id.tv_add_auto_reply).performClick();
		Intent add = shadowOf(manager).getNextStartedActivityForResult().intent;
		AutoReplyEditActivity editor = Robolectric.buildActivity(AutoReplyEditActivity.class, add).setup().get();
		assertEquals("添加自动回复", ((TextView) editor.findViewById(R.id.tv_head_title)).getText().toString());
		// Saving with no text is refused with a toast, and the editor stays open.
		editor.findViewById(R.id.tv_over).performClick();
		assertEquals("回复内容不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) editor.findViewById(R.id.et_content)).setText("午休中，稍后回复您");
		// Opens the wheel time picker. Hour items 12 and 13 and end-minute item 30, with the start
		// minute untouched at 00, give "12:00-13:30".
		editor.findViewById(R.id.tv_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((com.valnorix.higirl.widget.wheel.WheelView) picker.findViewById(R.id.time_start_hour)).setCurrentItem(12);
		((com.valnorix.higirl.widget.wheel.WheelView) picker.findViewById(R.id.time_end_hour)).setCurrentItem(13);
		((com.valnorix.higirl.widget.wheel.WheelView) picker.findViewById(R.id.time_end_minute)).setCurrentItem(30);
		picker.findViewById(R.id.btn_confirm).performClick();
		assertEquals("12:00-13:30", ((TextView) editor.findViewById(R.id.tv_time)).getText().toString());
		editor.findViewById(R.id.tv_over).performClick();
		// The editor finishes only after the save returns, hence the wait.
		AppTestSupport.waitUntil(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

		// The editor was built on its own, so RESULT_OK is handed back to the manager by hand to
		// make it reload.
		shadowOf(manager).receiveResult(add, Activity.RESULT_OK, null);
		AppTestSupport.waitUntil(() -> dataCount(list) == 2);
		View added = dataRow(list, 1);
		assertEquals("午休中，稍后回复您", ((TextView) added.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("12:00-13:30", ((TextView) added.findViewById(R.id.tv_time_range)).getText().toString());

		// Delete the first rule: long press, 删除.
		dataRow(list, 0).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 1, 1);
		AppTestSupport.waitUntil(() -> dataCount(list) == 1);
		assertEquals("午休中，稍后回复您", ((TextView) dataRow(list, 0).findViewById(R.id.tv_content)).getText().toString());

		// Deleting the only rule left empties the list.
		dataRow(list, 0).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		AppTestSupport.waitUntil(() -> dataCount(list) == 0);
	}

	/**
	 * The settings synced from the server at login show on the screen; switching sound off,
	 * night mode on and picking its start time are uploaded when the screen closes.
	 */
	@Test
	public void notificationSettings() throws Exception {
		// The server values are set before `startIm`, so the login sync brings them into
		// `ImPreferences`. The wait checks two of them, the vibrate flag and the end time, before
		// the screen opens.
		seller.tipVibrate = 0;
		seller.noDisturbBegin = "22:00";
		seller.noDisturbEnd = "07:00";
		AppTestSupport.startIm();
		AppTestSupport.waitUntil(() -> !ImPreferences.getInstance().isMessageNoticeVibrateEnabled()
				&& "07:00".equals(ImPreferences.getInstance().getNightModeEndTime()));

		// Settings › 新消息通知 (only with a session).
		Activity settings = settings();
		settings.findViewById(R.id.notice_setting).performClick();
		ActivityController<NotifySettingActivity> controller = Robolectric.buildActivity(NotifySettingActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup();
		NotifySettingActivity screen = controller.get();
		SwitchCompat notice = screen.findViewById(R.id.switch_notice);
		SwitchCompat sound = screen.findViewById(R.id.switch_sound);
		SwitchCompat vibrate = screen.findViewById(R.id.switch_vibrate);
		SwitchCompat night = screen.findViewById(R.id.switch_night_model);
		assertTrue(notice.isChecked());
		assertTrue(sound.isChecked());
		assertFalse(vibrate.isChecked());
		// Night mode is off and its time area hidden until the switch is turned on.
		assertFalse(night.isChecked());
		assertEquals(View.GONE, screen.findViewById(R.id.night_model_setting_area).getVisibility());

		// Each click toggles its switch: sound turns off and night mode on, which shows the time
		// area prefilled with the synced 22:00.
		sound.performClick();
		night.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.night_model_setting_area).getVisibility());
		assertEquals("22:00", ((TextView) screen.findViewById(R.id.tv_quiet_start_time)).getText().toString());
		screen.findViewById(R.id.start_time_wrap).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets 23:05 on the picker and confirms it with the positive button.
		picker.updateTime(23, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("23:05", ((TextView) screen.findViewById(R.id.tv_quiet_start_time)).getText().toString());

		// The settings upload only as the screen closes, so the whole lifecycle is run down before
		// the server is checked.
		controller.pause().stop().destroy();
		AppTestSupport.waitUntil(() -> seller.tipSound == 0 && seller.noDisturb == 1);
		// Values the screen did not change, switch on, vibrate off and end 07:00, come back
		// unchanged.
		assertEquals(1, seller.tipSwitch);
		assertEquals(0, seller.tipVibrate);
		assertEquals("23:05", seller.noDisturbBegin);
		assertEquals("07:00", seller.noDisturbEnd);
	}

	/** The shop settings screen (Main › 店铺设置), where the IM settings are entered. */
	private static Activity settings() {
		return Robolectric.buildActivity(ActivityNewShopSetting.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityNewShopSetting.class)).setup().get();
	}

	/** Long-presses the row and picks the menu item (0 编辑, 1 删除). */
	private static void chooseFromLongPressMenu(RecyclerView list, int row, int item) {
		// Layout first, so that `getChildAt(row)` exists; the idle runs the work the menu click
		// posts.
		layout(list);
		list.getChildAt(row).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the row down by one and a half rows, starting on its handle or on its text. */
	private static void drag(RecyclerView list, int row, boolean onHandle) {
		layout(list);
		View item = list.getChildAt(row);
		// The start point is the centre of the handle or the text, in list coordinates: the item's
		// offset plus the view's offset within the item.
		View start = item.findViewById(onHandle ? R.id.iv_quick_reply_drag : R.id.tv_quick_reply_content);
		float x = item.getLeft() + start.getLeft() + start.getWidth() / 2f;
		float y = item.getTop() + start.getTop() + start.getHeight() / 2f;
		// Every event carries the same down time, which marks them as one gesture.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moving 1.5 row heights carries the row's centre past the next row. The move takes ten
		// steps of 0.15 rows each, with 20 ms idles between them; the 500 ms idle after ACTION_UP
		// lets the drop settle.
		float distance = item.getHeight() * 1.5f;
		for (int step = 1; step <= 10; step++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
					y + distance * step / 10, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void layout(View view) {
		// The idle runs pending posts before measuring. 720×1280 pixels is the 360dp×640dp
		// configuration at xhdpi's density of 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	/** The texts of the quick reply rows, top to bottom. */
	private static List<String> rows(RecyclerView list) {
		layout(list);
		List<View> children = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			children.add(list.getChildAt(i));
		// Children are sorted by their top, since child index order need not follow screen order
		// after a drag.
		children.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
		List<String> texts = new ArrayList<>();
		for (View child : children)
			texts.add(((TextView) child.findViewById(R.id.tv_quick_reply_content)).getText().toString());
		return texts;
	}

	private static View dataRow(ListView list, int index) {
		// The index is offset by the header count, and a fresh row view is built from the adapter
		// instead of the visible child.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}
}
