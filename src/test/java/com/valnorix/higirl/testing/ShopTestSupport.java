/*
 * Gives shop-page tests the seeded seller, the seller's shop and that shop's group, looked up
 * again before every test, plus helpers that drive screens under Robolectric. mainScreen builds
 * the main activity and hands waitUntil the condition that its header text equals the group's
 * name. openSettings starts from that screen, clicks the settings button and repeats the same wait
 * on the screen the click started. pickPhoto answers a picture dialog's album request with a
 * freshly written PNG, and rowTexts and cellWithText walk every row view an adapter builds,
 * skipping views that are not visible.
 */
package com.valnorix.higirl.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.photo.PhotoAlbumActivity;
import com.valnorix.higirl.ui.shop_setting.ActivityNewShopSetting;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * What the shop pages' tests share: the seeded seller with the shop and its group as the stand-in
 * holds them, the main screen and the shop settings reached as the seller reaches them, picking
 * a photo and reading the rows of a list.
 */
public abstract class ShopTestSupport extends AppTestSupport {

	/**
	 * Filled by findTheShop before every test; group.name is what both header waits compare
	 * against.
	 */
	protected Store.Account seller;
	protected Store.Shop shop;
	protected Store.Group group;

	@Before
	public void findTheShop() {
		// Order matters: shop needs seller.shopId and group needs shop.id, so a null at either
		// step ends setup with a NullPointerException.
		seller = store.accountByMobile(Store.SELLER_MOBILE);
		shop = store.shops.get(seller.shopId);
		group = store.groupOfShop(shop.id);
	}

	/**
	 * setup() runs create, start and resume and makes the activity visible; unlike mainScreen,
	 * nothing here waits for the header.
	 */
	protected static MainActivity buildMain() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
	}

	/** The main screen, once its header shows the shop. */
	protected MainActivity mainScreen() {
		MainActivity main = buildMain();
		TextView name = main.findViewById(R.id.home_name);
		// contentEquals compares characters with the CharSequence the view holds, so a styled text
		// with the same characters also counts.
		waitUntil(() -> group.name.contentEquals(name.getText()));
		return main;
	}

	/** Main screen → its settings button → the settings screen, once it shows the shop. */
	protected ActivityNewShopSetting openSettings() {
		MainActivity main = mainScreen();
		// The click must come before openStarted, which is given main and the class that the click
		// should have started.
		main.findViewById(R.id.setting_btn).performClick();
		ActivityNewShopSetting settings = openStarted(main, ActivityNewShopSetting.class);
		TextView name = settings.findViewById(R.id.home_name);
		waitUntil(() -> group.name.contentEquals(name.getText()));
		return settings;
	}

	/**
	 * In a picture dialog (camera / album), chooses the album and answers the album screen with a
	 * new PNG file of one colour. Returns the file's path.
	 */
	protected static String pickPhoto(Activity activity, Dialog dialog, int colour) throws Exception {
		assertNotNull("no picture dialog", dialog);
		// If this click starts nothing for a result, album is null and the test fails on
		// album.intent.
		dialog.findViewById(R.id.jubao).performClick();
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PhotoAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		File file = new File(activity.getCacheDir(), "picked-" + colour + ".png");
		Files.write(file.toPath(), Store.png(colour, 0x80, 0xFF - colour));
		// receiveResult matches album.intent to the request code it was started with and calls
		// onActivityResult with RESULT_OK and a one-path select_paths array; the file already
		// exists by then.
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("select_paths", new String[] { file.getPath() }));
		return file.getPath();
	}

	/** The texts of the visible text views of every row the list's adapter makes. */
	protected static List<String> rowTexts(ListView list) {
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// With no adapter the loop never runs and the result is empty; passing null as convertView
		// builds a fresh row for every position, even rows the ListView has not laid out.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null)
				collectTexts(row, texts);
		}
		return texts;
	}

	private static void collectTexts(View v, List<String> texts) {
		// A view that is not VISIBLE cuts off its whole subtree; otherwise texts are gathered
		// depth-first in child order.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
	}

	/** The grid cell (the innermost clickable view) that shows this text. */
	protected static View cellWithText(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			List<View> path = new ArrayList<>();
			// After a match, path runs from the row down to the text view, so scanning it from the
			// end yields the nearest clickable view. A row without a clickable view on that chain
			// lets the search go on to the next row.
			if (row != null && pathTo(row, text, path))
				for (int j = path.size() - 1; j >= 0; j--)
					if (path.get(j).isClickable())
						return path.get(j);
		}
		throw new AssertionError("no cell shows " + text);
	}

	/** Fills path with the views from v down to a visible text view showing text. */
	private static boolean pathTo(View v, String text, List<View> path) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		// The view is added before its children are tried and removed when none matches, so on
		// true path holds exactly the matching chain.
		path.add(v);
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (pathTo(((ViewGroup) v).getChildAt(i), text, path))
					return true;
		path.remove(path.size() - 1);
		return false;
	}
}
