package com.valnorix.higirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.account.ActivityLogin;
import com.valnorix.higirl.ui.main.ActivityIndex;
import com.valnorix.higirl.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.StandInServer;
import server.Store;

/**
 * The app's start, as a person meets it, against the stand-in server: HiGirl (the manifest's
 * Application), the launcher ActivityIndex (splash), ActivityLogin, then MainActivity with the
 * shop header and counters. The app is pointed at the stand-in through its own host settings
 * (the keys ActivityNetworkSetting saves). Each screen reached is drawn to target/screens/ (the
 * build folder's screens/).
 */
@RunWith(AppTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartFlowTest extends AppTestSupport {

	/** Longest wait for the stand-in's replies to reach the screen. */
	private static final long WAIT_MS = 15000;

	/** Splash, login with the seeded seller, main screen with the shop header and counters. */
	@Test
	public void startLogInAndShowTheShop() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof HiGirl);

		ActivityLogin login = openLoginFromSplash("start");

		List<String> loginMethods = recordMethods("account/login");
		setText(login, R.id.phoneNumber, Store.SELLER_MOBILE);
		setText(login, R.id.passWord, Store.SELLER_PASSWORD);
		login.findViewById(R.id.login).performClick();
		final Activity loginScreen = login;
		assertTrue("the login screen did not open the main screen",
				waitFor(() -> shadowOf(loginScreen).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// The password went in a POST body, not in the address.
		assertEquals(Collections.singletonList("POST"), loginMethods);
		Account account = HiGirl.getInstance().getAccount();
		assertFalse(account.token.isEmpty());
		assertFalse(account.mls_account_id.isEmpty());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		JsonObject shop = data("home/IndexShopBase");
		JsonObject counters = data("home/IndexMerchantData");
		final String shopName = shop.get("group_name").getAsString();
		final String views = counters.get("yesterday_goods_see_number").getAsString();
		final String orders = counters.get("yesterday_order_number").getAsString();
		final TextView name = main.findViewById(R.id.home_name);
		final TextView viewsText = main.findViewById(R.id.yesterday_goods_see_number);
		final TextView ordersText = main.findViewById(R.id.yesterday_order_number);
		waitFor(() -> shopName.equals(name.getText().toString()) && views.equals(viewsText.getText().toString())
				&& orders.equals(ordersText.getText().toString()));
		// Let the remaining replies (notices, help block, images) land before the picture.
		waitFor(() -> false, 1000);
		writeScreen(main, "start-3-main");

		assertEquals(shopName, name.getText().toString());
		assertEquals(shop.get("city_name").getAsString(),
				((TextView) main.findViewById(R.id.home_city)).getText().toString());
		assertEquals(views, viewsText.getText().toString());
		assertEquals(orders, ordersText.getText().toString());
		TextView toShip = main.findViewById(R.id.orderCount);
		String toShipCount = counters.get("my_order_number").getAsString();
		if ("0".equals(toShipCount)) {
			assertEquals(View.GONE, toShip.getVisibility());
		} else {
			assertEquals(View.VISIBLE, toShip.getVisibility());
			assertEquals(toShipCount, toShip.getText().toString());
		}
		assertFalse(main.isFinishing());
	}

	/** A wrong password keeps the login screen and shows the app's message for the server's refusal. */
	@Test
	public void wrongPasswordKeepsTheLoginScreen() throws Exception {
		ActivityLogin login = openLoginFromSplash("wrong-password");

		setText(login, R.id.phoneNumber, Store.SELLER_MOBILE);
		setText(login, R.id.passWord, Store.SELLER_PASSWORD + "x");
		login.findViewById(R.id.login).performClick();
		assertTrue("no message after the refused login", waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		waitFor(() -> false, 500);
		writeScreen(login, "wrong-password-3-refused", ShadowToast.getTextOfLatestToast());

		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(HiGirl.getInstance().getAccount().token == null || HiGirl.getInstance().getAccount().token.isEmpty());
	}

	/** A summary refused without data for a saved session: the session ends and the splash opens the login screen. */
	@Test
	public void refusedSummaryOpensTheLoginScreen() throws Exception {
		signInSeller();
		server.route("account/summary", r -> StandInServer.fail(1, "账号异常"));

		openLoginFromSplash("summary-refused");
		assertEquals("", HiGirl.getInstance().getAccount().token);
	}

	/**
	 * The summary reply reaching the app as the splash's 3 s wait falls due, the main thread still
	 * busy: the wait opens the main screen, and the reply, handled after it, no second one.
	 */
	@Test
	public void lateSummaryOpensOneScreen() throws Exception {
		signInSeller();
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch answered = new CountDownLatch(1);
		final StandInServer.Handler summary = server.handler("account/summary");
		server.route("account/summary", r -> {
			release.await(WAIT_MS, TimeUnit.MILLISECONDS);
			answered.countDown();
			return summary.handle(r);
		});
		ActivityController<ActivityIndex> splashController = Robolectric.buildActivity(ActivityIndex.class).setup();
		ActivityIndex splash = splashController.get();
		// The summary is asked for after 2 s; 3 s later the wait falls due, not yet run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowSystemClock.advanceBy(Duration.ofMillis(3000));
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// The reply comes now and is queued behind the wait; then the main thread runs both.
		release.countDown();
		assertTrue("the summary was not answered", answered.await(WAIT_MS, TimeUnit.MILLISECONDS));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash opened no screen", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertNull("the splash opened a second screen", shadowOf(splash).getNextStartedActivity());
		splashController.pause().stop().destroy();
	}

	/**
	 * Starts the launcher activity as the system does, draws it, lets its 2 s wait pass and opens
	 * the screen it starts, which must be the login screen (no session yet).
	 */
	private ActivityLogin openLoginFromSplash(String test) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(launch);
		assertEquals(ActivityIndex.class.getName(), launch.getComponent().getClassName());
		ActivityController<ActivityIndex> splashController = Robolectric.buildActivity(ActivityIndex.class, launch)
				.setup();
		ActivityIndex splash = splashController.get();
		writeScreen(splash, test + "-1-splash");
		assertNull(shadowOf(splash).peekNextStartedActivity());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		final Activity splashScreen = splash;
		assertTrue("the splash opened no screen", waitFor(() -> shadowOf(splashScreen).peekNextStartedActivity() != null));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		splashController.pause().stop().destroy();

		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, next).setup().get();
		writeScreen(login, test + "-2-login");
		assertEquals(View.VISIBLE, login.findViewById(R.id.phoneNumber).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.passWord).getVisibility());
		return login;
	}

	private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		return waitFor(done, WAIT_MS);
	}

	/**
	 * The app's HTTP and image loads run on real threads and post their results to the main
	 * looper: runs the main looper, its clock going along with the real one (fades, timeouts),
	 * until done or the time is up.
	 */
	private static boolean waitFor(BooleanSupplier done, long ms) throws InterruptedException {
		long start = System.currentTimeMillis(), end = start + ms, clock = start;
		while (true) {
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
			clock = now;
			if (done.getAsBoolean())
				return true;
			if (now >= end)
				return false;
			Thread.sleep(50);
		}
	}

	/** One reply's data from the stand-in, as the app's session sees it. */
	private static JsonObject data(String path) throws IOException {
		JsonObject reply = serverGet(path, "");
		assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
		return reply.getAsJsonObject("data");
	}
}
