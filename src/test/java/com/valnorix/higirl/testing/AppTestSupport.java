package com.valnorix.higirl.testing;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ToastPresenter;
import android.widget.EditText;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.AccountInfoModel;
import com.valnorix.higirl.background.chat.SessionManager;
import com.valnorix.higirl.im.ImManager;
import com.valnorix.higirl.im.UserInfoLoader;
import com.valnorix.higirl.im.model.UserMapResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server, which the app is pointed at through its own
 * host settings (as ActivityNetworkSetting does), waiting for replies that come on real network
 * threads, and a seller signed in through the app's own login request. A test class that extends
 * it has the stand-in started before each test and, after it, the account cleared and the
 * stand-in stopped.
 */
public abstract class AppTestSupport {

	public static StandInServer server;

	/** The running stand-in's state (a test class that extends this one). */
	protected Store store;

	protected AppTestSupport() {
	}

	@Before
	public void startStandIn() throws IOException {
		store = startServer().store();
	}

	/** The app keeps its account in a static field: cleared as the app logs out, so the next test starts without a session. */
	@After
	public void stopStandIn() {
		Account.getAccount().clear();
		stopServer();
	}

	/** Starts the stand-in on free ports and points the app at it. */
	public static StandInServer startServer() throws IOException {
		server = StandInServer.start();
		SharedPreferences.Editor editor = HiGirl.getInstance().getSharedPreferences("common", Context.MODE_PRIVATE).edit();
		for (Map.Entry<String, String> e : server.appPrefs().entrySet())
			editor.putString(e.getKey(), e.getValue());
		editor.commit();
		ApiEndpoints.switchServerEnvironment(0);
		return server;
	}

	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text a text view of the screen shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the text into an edit field of the screen. */
	public static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The screen the activity started last, which must be of this type, created and shown. */
	public static <T extends Activity> T openStarted(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Signs the seeded seller in with the login request and Account that ActivityLogin uses. */
	public static Account signInSeller() {
		return signIn(Store.SELLER_MOBILE, Store.SELLER_PASSWORD);
	}

	/** Signs the stand-in's account of this mobile in, the same way. */
	public static Account signIn(String mobile, String password) {
		final Account account = HiGirl.getInstance().getAccount();
		final Object[] result = new Object[1];
		List<BasicNameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("mobile", mobile));
		RequestHelper.getWithLogin(null, params, ApiEndpoints.loginPath, new ApiCallback<AccountInfoModel>() {
			@Override
			public void onComplete(AccountInfoModel model) {
				account.setAccountInfo(model);
				account.saveToPreference();
				result[0] = model;
			}

			@Override
			public void onException(ApiException exception) {
				result[0] = exception;
			}
		});
		waitUntil(() -> result[0] != null);
		if (!(result[0] instanceof AccountInfoModel))
			throw new AssertionError("sign-in failed: " + result[0]);
		return account;
	}

	/**
	 * Runs the services the app has asked to start (Context.startService), as the system would:
	 * each is created and handed its intent (onStartCommand). Returns how many were run.
	 */
	@SuppressWarnings("unchecked")
	public static int runStartedServices() throws ClassNotFoundException {
		int n = 0;
		Intent intent;
		while ((intent = shadowOf(HiGirl.getInstance()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, ++n);
		}
		return n;
	}

	/** From now on the stand-in notes the HTTP method of each call to this path, in order. */
	public static List<String> recordMethods(String path) {
		final List<String> methods = new CopyOnWriteArrayList<>();
		final StandInServer.Handler handler = server.handler(path);
		server.route(path, r -> {
			methods.add(r.method);
			return handler.handle(r);
		});
		return methods;
	}

	/**
	 * The stand-in's whole reply to one API call as the signed-in seller makes it (query
	 * "name=value&amp;..." not yet encoded): to check the server's state that the app's requests
	 * changed.
	 */
	public static JsonObject serverGet(String path, String query) throws IOException {
		StringBuilder url = new StringBuilder(server.baseUrl()).append(path).append("?access_token=")
				.append(URLEncoder.encode(HiGirl.getInstance().getAccount().token, "UTF-8"));
		for (String pair : query.isEmpty() ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			url.append('&').append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} finally {
			c.disconnect();
		}
	}

	/**
	 * After signInSeller: what ActivityLogin does next. SessionManager.logout (the account's IM
	 * database, quick replies, sessions, IMService), the account's IM (mls) id looked up, and the
	 * service run, which connects the IM push socket. Returns once the stand-in holds that socket.
	 */
	public static Account startIm() throws ClassNotFoundException {
		final Account account = HiGirl.getInstance().getAccount();
		SessionManager.getInstance().logout();
		final Object[] result = new Object[1];
		UserInfoLoader.getUserInfoByHigoId(null, account.account_id, new UserInfoLoader.UserInfoCallback() {
			@Override
			public void onSuccess(UserMapResponse.UserMapData.UserMapItem item) {
				account.mls_account_id = item.mlsUserId;
				account.saveToPreference();
				result[0] = item;
			}

			@Override
			public void onFailure(ApiException e) {
				result[0] = e;
			}
		});
		waitUntil(() -> result[0] != null);
		if (!(result[0] instanceof UserMapResponse.UserMapData.UserMapItem))
			throw new AssertionError("no IM id: " + result[0]);
		runStartedServices();
		waitUntil(() -> server.push().connectionCount(account.mls_account_id) > 0);
		return account;
	}

	/** The app's sign-out of IM (settings › log out): caches and database dropped, socket closed. */
	public static void stopIm() {
		SessionManager.getInstance().resumeSession();
		ImManager.getInstance().shutdown();
	}

	/**
	 * Another client of the stand-in (e.g. the seeded buyer's own app): signs in with the mobile
	 * and password, then posts the form (name, value, ...) to path with that token. Returns the
	 * reply body.
	 */
	public static String postAs(String mobile, String password, String path, String... nameValues) throws IOException {
		String login = post("account/login", "mobile", mobile, "password", password);
		int at = login.indexOf("\"token\":\"");
		if (at < 0)
			throw new AssertionError("sign-in failed: " + login);
		String token = login.substring(at + 9, login.indexOf('"', at + 9));
		String[] all = new String[nameValues.length + 2];
		all[0] = "access_token";
		all[1] = token;
		System.arraycopy(nameValues, 0, all, 2, nameValues.length);
		return post(path, all);
	}

	private static String post(String path, String... nameValues) throws IOException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		try {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} finally {
			c.disconnect();
		}
	}
	/** &lt;build folder&gt;/screens: beside test-classes (target/ unless -Dbuild.dir says otherwise). */
	private static File screensDir() throws IOException {
		URL props = ClassLoader.getSystemResource("robolectric.properties");
		try {
			if (props != null && "file".equals(props.getProtocol()))
				return new File(new File(props.toURI()).getParentFile().getParentFile(), "screens");
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		return new File(System.getProperty("basedir", "."), "target/screens");
	}

	public static void writeScreen(Activity activity, String name) throws IOException {
		writeScreen(activity, name, null);
	}

	/**
	 * Draws the activity's window as the screen shows it into screens/&lt;name&gt;.png, with
	 * the toast showing (toastText, if not null) drawn over it as the system draws a text toast,
	 * at the centre where AppToast puts it.
	 */
	public static void writeScreen(Activity activity, String name, String toastText) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = dm.widthPixels, height = dm.heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A fade (an image just loaded) starts at its first drawing: draw, let it end, draw again.
		decor.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		bitmap.eraseColor(0);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (toastText != null) {
			View toast = ToastPresenter.getTextToastView(activity, toastText);
			toast.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
			toast.layout(0, 0, toast.getMeasuredWidth(), toast.getMeasuredHeight());
			canvas.translate((width - toast.getMeasuredWidth()) / 2f, (height - toast.getMeasuredHeight()) / 2f);
			toast.draw(canvas);
		}
		File dir = screensDir();
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}

	/**
	 * Lays the window out at the screen's size and checks that each view is shown with a size,
	 * and that it can be brought on screen (scrolled to, where it lies lower).
	 */
	public static void assertShown(Activity activity, int... ids) {
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
		for (int id : ids) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(screen.width(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.height(), View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, screen.width(), screen.height());
			View v = activity.findViewById(id);
			String name = activity.getResources().getResourceEntryName(id);
			assertTrue(name + " is not shown", v != null && v.isShown());
			assertTrue(name + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
			v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
			decor.layout(0, 0, screen.width(), screen.height());
			Rect r = new Rect();
			assertTrue(name + " lies off screen", v.getGlobalVisibleRect(r) && r.intersect(screen) && r.height() > 0);
		}
	}

	public static void writeDialog(Activity under, Dialog dialog, String name, int... ids) throws IOException {
		writeWindow(under, dialog.getWindow().getDecorView(), name, true, ids);
	}

	/**
	 * Draws the screen (dimmed under a dialog) with the window's root view laid over it where the
	 * system places it (full screen, centred, at the bottom, or at a popup's x and y), into
	 * screens/&lt;name&gt;.png, and checks that each view is shown with a size inside the window.
	 */
	public static void writeWindow(Activity under, View decor, String name, boolean dim, int... ids) throws IOException {
		shadowOf(Looper.getMainLooper()).idle();
		DisplayMetrics dm = under.getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		View screen = under.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, w, h);
		screen.draw(canvas);
		if (dim)
			canvas.drawColor(0x80000000);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decor.getLayoutParams();
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(h, lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
		int dw = decor.getMeasuredWidth(), dh = decor.getMeasuredHeight();
		decor.layout(0, 0, dw, dh);
		int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
		if (lp.gravity == Gravity.NO_GRAVITY || vertical == Gravity.TOP)
			canvas.translate(lp.x, lp.y);
		else
			canvas.translate((w - dw) / 2f, vertical == Gravity.BOTTOM ? h - dh : (h - dh) / 2f);
		decor.draw(canvas);
		File dir = screensDir();
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		for (int id : ids) {
			View v = decor.findViewById(id);
			String label = under.getResources().getResourceEntryName(id);
			assertTrue(label + " is not shown", v != null && v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
			Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
			((ViewGroup) decor).offsetDescendantRectToMyCoords(v, r);
			assertTrue(label + " lies outside the window", r.top >= 0 && r.bottom <= dh && r.left >= 0 && r.right <= dw);
		}
	}
}
