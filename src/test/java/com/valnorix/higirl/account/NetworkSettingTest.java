/*
 * Checks the host-set picker that opens from the login screen. Each test waits for the list to
 * fill, because the rows appear only after a reply comes back, and rows() reads them from the
 * layout_network container while skipping the empty dividers. The first test starts from a base
 * URL other than the server's, so the pick can be seen to change ApiEndpoints and AppPrefs. The
 * second test stops the server and then empties the kept reply, so it reaches first the saved list
 * and then the bundled one.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.shop_setting.ActivityNetworkSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Login › 切换网络 lists the server host sets (server_config/NetworkHost); picking one switches the app to it. */
@RunWith(AppTestRunner.class)
public class NetworkSettingTest extends AppTestSupport {

	/**
	 * Differs from server.baseUrl(), so the switch made by picking a row shows up as a change.
	 */
	private static final String OTHER_BASE = "http://v.preview.mall.example/";

	/** The stand-in's host set is listed (grey: not the one in use); picking it saves its hosts and switches to them. */
	@Test
	public void pickTheServersHostSet() {
		AppPrefs.saveString("key_base_url", OTHER_BASE);
		// The assertion confirms that switchServerEnvironment(0) takes the saved key_base_url,
		// which puts the app on OTHER_BASE before the screen opens.
		ApiEndpoints.switchServerEnvironment(0);
		assertEquals(OTHER_BASE, ApiEndpoints.currentBaseUrl);

		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.change_host).performClick();
		ActivityNetworkSetting setting = openStarted(login, ActivityNetworkSetting.class);
		// The rows fill only after the host reply arrives, so reading them at once could find an
		// empty list.
		waitUntil(() -> !rows(setting).isEmpty());
		List<TextView> rows = rows(setting);
		assertEquals(1, rows.size());
		assertEquals("本机替身服务器", rows.get(0).getText().toString());
		assertEquals(setting.getResources().getColor(R.color.common_999999), rows.get(0).getCurrentTextColor());

		rows.get(0).performClick();
		// Picking a row saves its base URL in the preferences and also makes it current at once.
		assertEquals(server.baseUrl(), AppPrefs.getString2("key_base_url", ""));
		assertEquals(server.baseUrl(), ApiEndpoints.currentBaseUrl);
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
	}

	/** Without the server the list comes from the last reply kept, else from the bundled host.txt. */
	@Test
	public void withoutTheServerTheKeptOrBundledListIsUsed() {
		ActivityNetworkSetting first = open();
		waitUntil(() -> !rows(first).isEmpty());
		// Kept so the final pick can be shown to change the IM URL, not just to equal a value it
		// already had.
		String imBefore = ApiEndpoints.currentImUrl;
		// With the server down, the second screen can build its list only from the reply saved on
		// the first open.
		stopServer();

		ActivityNetworkSetting kept = open();
		waitUntil(() -> !rows(kept).isEmpty());
		assertEquals("本机替身服务器", rows(kept).get(0).getText().toString());
		// Here the kept row is drawn in common_red, whereas in pickTheServersHostSet, where
		// another base URL was in use, it was common_999999.
		assertEquals(kept.getResources().getColor(R.color.common_red), rows(kept).get(0).getCurrentTextColor());

		// Emptying the kept reply leaves only the bundled list, which the assertions expect to
		// hold three sets.
		AppPrefs.saveString("key_network_host", "");
		ActivityNetworkSetting bundled = open();
		waitUntil(() -> !rows(bundled).isEmpty());
		List<TextView> rows = rows(bundled);
		assertEquals(3, rows.size());
		assertEquals("测试环境", rows.get(2).getText().toString());
		rows.get(2).performClick();
		// The third bundled set switches the IM URL in ApiEndpoints and saves its push URL under
		// key_im_push_url.
		assertEquals("http://lab10.im.mall.example/", ApiEndpoints.currentImUrl);
		assertNotEquals(imBefore, ApiEndpoints.currentImUrl);
		assertEquals("http://lab10.push.mall.example:3090/", AppPrefs.getString2("key_im_push_url", ""));
	}

	private static ActivityNetworkSetting open() {
		return Robolectric.buildActivity(ActivityNetworkSetting.class).setup().get();
	}

	/** The host-set rows (the 1-pixel dividers between them have no text). */
	private static List<TextView> rows(Activity setting) {
		// Only children that are TextViews with non-empty text count as rows; anything else in the
		// container is skipped.
		LinearLayout list = setting.findViewById(R.id.layout_network);
		List<TextView> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof TextView && ((TextView) list.getChildAt(i)).getText().length() > 0)
				rows.add((TextView) list.getChildAt(i));
		return rows;
	}
}
