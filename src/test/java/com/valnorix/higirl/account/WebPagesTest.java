/*
 * Checks WebActivity pages: the session cookies and the bridge-ready script injected after a page
 * loads, the "higo" JavaScript interface that exists only in mode 1, and how
 * shouldOverrideUrlLoading routes the links a page follows. open builds a WebActivity from
 * WebIntents.createIntent, and follow simulates a tap on a link by calling the page's
 * WebViewClient directly. The upload test hands results along by hand: from the album to
 * UploadActivity, then from UploadActivity back to the page, which answers through a javascript:
 * callback.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.photo.UploadActivity;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Method;

/**
 * Web pages in WebActivity, with the JS bridge (scripts and apiList after each page,
 * the "higo" interface in mode 1) and the URL routing of links the page opens.
 */
@RunWith(AppTestRunner.class)
public class WebPagesTest extends AppTestSupport {

	/** Main › 卖家帮助 opens the help page of server_config/IndexBlock with the session cookies; the bridge follows the page. */
	@Test
	public void helpPageFromTheMainScreen() {
		Account account = signInSeller();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView helpTitle = main.findViewById(R.id.tv_help);
		// The help title is set only after the server's config reply, so the test waits for it.
		waitUntil(() -> "新手帮助".equals(helpTitle.getText().toString()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.red_dot).getVisibility());

		main.findViewById(R.id.guide).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		// Tapping the guide stores "no" under the account id followed by "help", which hides the
		// red dot.
		assertEquals("no", AppPrefs.getString2(account.account_id + "help", ""));
		assertEquals(View.GONE, main.findViewById(R.id.red_dot).getVisibility());

		WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
		WebView page = web.findViewById(R.id.webView);
		assertEquals(server.webUrl("help"), shadowOf(page).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(server.webUrl("help"));
		assertNotNull(cookies);
		// The access token and the app name must both be set as cookies for the page's URL before
		// it loads.
		assertTrue(cookies, cookies.contains("access_token=" + account.token));
		assertTrue(cookies, cookies.contains("app=higirl"));

		// onPageFinished is called by hand, since nothing loads pages here; the last load is then
		// the script that fires HigoJSBridgeReady.
		shadowOf(page).getWebViewClient().onPageFinished(page, server.webUrl("help"));
		assertEquals("javascript:window.document.dispatchEvent(new CustomEvent('HigoJSBridgeReady'));",
				shadowOf(page).getLastLoadedUrl());
		web.findViewById(R.id.tv_head_left).performClick();
		assertTrue(web.isFinishing());
	}

	/**
	 * Links a page follows: an app link carrying a page opens it in a new WebActivity, another
	 * scheme goes to the system, the deposit callback ends the page with its result; in mode 1
	 * the page's higo.guarantyMoney(type) does the same.
	 */
	@Test
	public void linksAndTheBridgeOfAPage() throws Exception {
		// Mode 0 gets no higo interface, which the next line checks.
		WebActivity web = open("http://m.web.example/pay", 0);
		WebView page = web.findViewById(R.id.webView);
		assertNull("only mode 1 pages get the interface", shadowOf(page).getJavascriptInterface("higo"));

		// The url and title parameters are URL-decoded into the new page's model, as the next
		// assertions show.
		assertTrue(follow(page, "higirl://web?url=http%3A%2F%2Fm.web.example%2Fshop&title=%E5%BA%97%E9%93%BA"));
		Intent opened = shadowOf(web).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://m.web.example/shop", WebIntents.getModel(opened).getUrl());
		assertEquals("店铺", WebIntents.getModel(opened).getTitle());

		// A scheme the app does not handle, such as tel:, is passed to the system as an
		// ACTION_VIEW intent.
		assertTrue(follow(page, "tel:4008001234"));
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// The deposit callback with status=success finishes the page with RESULT_OK and type "1".
		assertTrue(follow(page, "http://m.web.example/guaranty_pay/callback?status=success"));
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertEquals("1", shadowOf(web).getResultIntent().getStringExtra("type"));

		WebActivity bridged = open("http://m.web.example/pay", 1);
		Object higo = shadowOf((WebView) bridged.findViewById(R.id.webView)).getJavascriptInterface("higo");
		assertNotNull(higo);
		// Called by reflection with setAccessible, since the interface's class and method may not
		// be visible to the test.
		Method pay = higo.getClass().getDeclaredMethod("guarantyMoney", String.class);
		pay.setAccessible(true);
		// The argument passed to guarantyMoney comes back unchanged as the result's type extra.
		pay.invoke(higo, "0");
		assertTrue(bridged.isFinishing());
		assertEquals("0", shadowOf(bridged).getResultIntent().getStringExtra("type"));
	}

	/**
	 * A page's upload (HigoJSBridge.invoke('upload', ...) makes a higo://upload link) opens
	 * UploadActivity; the picture picked there is uploaded and handed back to the page's callback
	 * with the page's parameters.
	 */
	@Test
	public void aPageUploadsAPicture() throws Exception {
		signInSeller();
		WebActivity web = open(server.webUrl("help"), 0);
		WebView page = web.findViewById(R.id.webView);
		// jsonParam is URL-encoded JSON, {"id":"7"}, and must come back inside the callback as
		// json_params.
		assertTrue(follow(page, "higo://upload?max=1&source=photo&caller=avatar&jsonParam=%7B%22id%22%3A%227%22%7D"));
		ShadowActivity.IntentForResult upload = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(UploadActivity.class.getName(), upload.intent.getComponent().getClassName());
		// The page starts the upload screen with request code 10001.
		assertEquals(10001, upload.requestCode);
		UploadActivity picker = Robolectric.buildActivity(UploadActivity.class, upload.intent).setup().get();
		// UploadActivity opens its album as soon as it is set up; that request is answered below
		// with a picture.
		ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
		// An 8 by 8 PNG in the cache directory gives the picker a real file to upload.
		File photo = new File(web.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The image count taken before the upload shows that exactly one image was added.
		int images = server.store().images.size();
		shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putExtra("select_paths", new String[] { photo.getPath() }));
		waitUntil(picker::isFinishing);
		assertEquals(images + 1, server.store().images.size());

		// The picker's result is handed back to the page by hand, which makes the page load its
		// upload callback.
		shadowOf(web).receiveResult(upload.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		String callback = shadowOf(page).getLastLoadedUrl();
		assertTrue(callback, callback.startsWith("javascript:window.HigoJSBridge._invokeCallback('upload', "));
		assertTrue(callback, callback.contains("\"json_params\":{\"id\":\"7\"}"));
		assertTrue(callback, callback.contains("\"pictures\":[{"));

		// a page may give isNotCropAndFilter as a number: the upload screen still opens its album
		assertTrue(follow(page, "higo://upload?max=1&source=photo&caller=a&jsonParam=%7B%22isNotCropAndFilter%22%3A1%7D"));
		upload = shadowOf(web).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(UploadActivity.class, upload.intent).setup().get();
		assertNotNull(shadowOf(picker).getNextStartedActivityForResult());
	}

	/** A higirl: link from outside the app reaches the main screen (its intent filter), which opens the page it carries. */
	@Test
	public void aLinkFromOutsideOpensItsPage() {
		signInSeller();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("higirl://web?url=" + Uri.encode(server.webUrl("help"))
				+ "&title=" + Uri.encode("帮助")));
		// Resolving through the package manager shows that the manifest's intent filter routes
		// higirl: links to MainActivity.
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(MainActivity.class.getName(), target.activityInfo.name);
		link.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		Intent opened;
		// Skips other screens started by MainActivity; assertNotNull fails the test if the queue
		// empties without a WebActivity.
		do {
			opened = shadowOf(main).getNextStartedActivity();
			assertNotNull("the link opened no page", opened);
		} while (!WebActivity.class.getName().equals(opened.getComponent().getClassName()));
		assertEquals(server.webUrl("help"), WebIntents.getModel(opened).getUrl());
		assertEquals("帮助", WebIntents.getModel(opened).getTitle());
	}

	private static WebActivity open(String url, int mode) {
		// A bare activity serves only as the Context that createIntent requires; the page title is
		// left empty.
		Intent intent = WebIntents.createIntent(Robolectric.buildActivity(Activity.class).get(), url, "", mode);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/** The page asks to load url (a tap on a link): whether the app took it over. */
	@SuppressWarnings("deprecation")
	private static boolean follow(WebView page, String url) {
		// True means the app took the URL over, and the WebView does not load it.
		return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}
}
