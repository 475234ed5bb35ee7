/*
 * Checks the settle-down guide overlay, view_settle_dlg, which a screen shows according to the
 * stage held in AppPrefs. A buyer account with no shop is guided to stage 1, whose button hides
 * the overlay and opens the new-shop screen. A seller at stage 2 who backs out of a mode-2 web
 * page moves to stage 6, whose overlay traps back presses. guideShowing and guideText read the
 * overlay from whichever activity hosts it.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.shop_setting.shop.ShopInfoActivityNew;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** The settle-down guide leads a seller without a shop through the set-up stages. */
@RunWith(AppTestRunner.class)
public class SettleGuideTest extends AppTestSupport {

	/** The main screen of an account without a shop (home/IndexShopBase 50400) shows stage 1, whose button opens the new-shop screen. */
	@Test
	public void accountWithoutAShopIsGuidedToCreateIt() {
		// The buyer account has no shop, so the main screen's shop request leads to the guide.
		signIn(Store.BUYER_MOBILE, Store.BUYER_PASSWORD);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> guideShowing(main));
		// The button becomes visible separately from the overlay, so it gets its own wait.
		waitUntil(() -> main.findViewById(R.id.button).getVisibility() == View.VISIBLE);
		assertEquals("欢迎入驻HIGO！", guideText(main, R.id.title));
		assertEquals("去设置", guideText(main, R.id.button));

		main.findViewById(R.id.button).performClick();
		// The tap hides the overlay at once, before the started ShopInfoActivityNew is checked.
		assertFalse(guideShowing(main));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopInfoActivityNew.class.getName(), next.getComponent().getClassName());
	}

	/** Back from the newbie guide page (mode 2) at stage 2 moves the seller on to stage 6, certification. */
	@Test
	public void leavingTheNewbieGuideAsksForCertification() {
		signInSeller();
		// Stage 2 is set directly, so the test does not have to walk through the earlier stages.
		AppPrefs.setSettleDown(2);
		// A bare activity serves only as the Context for building the intent; mode 2 is the
		// newbie-guide mode this test needs.
		Intent intent = WebIntents.createIntent(Robolectric.buildActivity(Activity.class).get(), "http://web.example/guide", "新手指导", 2);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

		web.onBackPressed();
		// The stage changes as part of the back press itself, so it is checked with no wait.
		assertEquals(6, AppPrefs.getSettleDown());
		waitUntil(() -> guideShowing(web));
		assertEquals("请完成商家认证", guideText(web, R.id.title));
		// At stage 6 the overlay consumes the back press, and the page must stay open.
		web.onBackPressed();
		assertFalse("back must not leave the guide stage", web.isFinishing());

		web.findViewById(R.id.button).performClick();
		// The stage-6 button answers with a toast here instead of moving on, because the seller
		// has no group.
		assertEquals("请先创建群~", ShadowToast.getTextOfLatestToast());
	}

	private static boolean guideShowing(Activity activity) {
		// Returns null if the activity's layout lacks the overlay, which guideShowing treats as
		// not showing.
		View dialog = activity.findViewById(R.id.view_settle_dlg);
		return dialog != null && dialog.getVisibility() == View.VISIBLE;
	}

	private static String guideText(Activity activity, int id) {
		return ((TextView) activity.findViewById(R.id.view_settle_dlg).findViewById(id)).getText().toString();
	}
}
