/*
 * Checks what happens at start-up and on return to the foreground against the test server, with a
 * seller signed in. The first test calls EventTracker.init with no device id saved. It expects the
 * id the server hands out to be saved, and expects the startapp event to be reported under that
 * id. The second test plants patch files and moves the clock on. It then runs the patch check and
 * the basic-info report, and expects both patch files to be gone and the server's reply to be
 * kept. The server's store is read only while its monitor is held.
 */
package com.valnorix.higirl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.utils.BaseInfoReporter;
import com.valnorix.higirl.utils.PatchUpdater;
import com.valnorix.higirl.utils.tracking.EventTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Map;

/**
 * What the app does at start and on coming to the foreground: the device id and channel on every
 * request, the device id from push/get_device_id (then the startapp event; basic/info kept) and
 * the patch check (no patch on the server removes the one installed).
 */
@RunWith(AppTestRunner.class)
public class AppStartTest extends AppTestSupport {

	/** EventTracker.init (HiGirl.onCreate) without a saved id: the server's id is kept and the start is reported with it. */
	@Test
	public void startIsTrackedUnderTheDeviceId() {
		// The returned account is needed later, because the startapp report must carry its
		// account_id.
		Account account = signInSeller();
		// Precondition: no device id is saved yet, so init has to get one from the server rather
		// than reuse one.
		assertEquals("", AppPrefs.getDeviceId());
		EventTracker.getInstance().init();
		// init returns before the id arrives, so the test polls until the saved id stops being
		// empty.
		waitUntil(() -> !AppPrefs.getDeviceId().isEmpty());
		String deviceId = AppPrefs.getDeviceId();
		Map<String, String> sent;
		synchronized (server.store()) {
			// The parameters the server recorded when it issued this id; a null here means the
			// saved id is not one the server gave out.
			sent = server.store().devices.get(deviceId);
		}
		assertNotNull("the id is not the server's", sent);
		// The device's own identifier kept in the default shared preferences must be 32 characters
		// and must match the uuid the request carried.
		String uuid = PreferenceManager.getDefaultSharedPreferences(HiGirl.getInstance()).getString("Device_ID", "");
		assertEquals(32, uuid.length());
		assertEquals(uuid, sent.get("uuid"));
		assertEquals(DeviceInfo.channel, sent.get("qudaoid"));
		assertEquals("10000", DeviceInfo.channel);
		assertEquals("higirl", sent.get("app"));

		// The startapp event goes out separately from the id request, so it gets its own wait
		// before its fields are read.
		waitUntil(() -> startReport(deviceId) != null);
		Map<String, String> start = startReport(deviceId);
		assertEquals(account.account_id, start.get("account_id"));
	}

	/** Coming to the foreground 3+ minutes after the last time: basic/info is kept, and with no patch on the server the installed one is removed. */
	@Test
	public void foregroundChecksPatchAndBaseInfo() throws Exception {
		signInSeller();
		// Two empty files named like an installed patch and its dex in the files directory, which
		// the check should delete.
		File patch = new File(HiGirl.getInstance().getFilesDir(), "1.0.apk");
		File dex = new File(HiGirl.getInstance().getFilesDir(), "1.0.dex");
		assertTrue(patch.createNewFile() && dex.createNewFile());
		// Moves the shadowed clock 30 minutes ahead, well past the foreground interval, so neither
		// check is skipped for being too soon.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(30));

		PatchUpdater.checkPatch();
		BaseInfoReporter.reportBaseInfo();
		// Both files disappear only because the server offers no patch; the check runs
		// asynchronously, hence the wait.
		waitUntil(() -> !patch.exists() && !dex.exists());
		waitUntil(() -> !AppPrefs.getString2("key_base_info", "").isEmpty());
		// The kept basic-info value is the server's JSON reply, which must hold code 0.
		assertTrue(AppPrefs.getString2("key_base_info", "").contains("\"code\":0"));
	}

	/** The startapp event sent under this device id, or null. */
	private Map<String, String> startReport(String deviceId) {
		synchronized (server.store()) {
			// Linear scan for the first report whose path, action and device_id all match; the
			// order of the tests in the condition does not matter.
			for (Map<String, String> r : server.store().reports)
				if ("statistics/higo_bussiness".equals(r.get("path")) && "startapp".equals(r.get("action"))
						&& deviceId.equals(r.get("device_id")))
					return r;
		}
		// Returning null rather than failing lets the caller's waitUntil keep polling until the
		// report lands.
		return null;
	}
}
