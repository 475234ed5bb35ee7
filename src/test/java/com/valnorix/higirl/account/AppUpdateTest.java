/*
 * Before each test the seller is signed in. A test then publishes a release with a higher version
 * code into the server's store and builds MainActivity, whose version check brings up a
 * ConfirmDialog. The tests find that dialog by the release's feature text and press confirm or
 * cancel on it. The accepted download is traced through its toast, its progress notification and
 * the started install intent. A local socket that sends a cut-short reply covers the failed
 * download. Every change to the shared store is made while holding the store's monitor, because
 * the server's threads read it.
 */
package com.valnorix.higirl.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.widget.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import server.Store;

/** The app update: base/checkAppVersion offers a newer release; ApkUpdater downloads it and asks to install it. */
@RunWith(AppTestRunner.class)
public class AppUpdateTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		signInSeller();
	}

	/** A newer release (update_flag 1): the dialog shows its features; accepting downloads the APK and opens the installer. */
	@Test
	public void acceptTheUpdate() throws Exception {
		// The returned bytes are exactly what the server will serve, so the downloaded file can be
		// compared byte for byte at the end.
		byte[] apk = publishRelease(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The dialog is matched by its message text and not only by its type, so any other
		// ConfirmDialog the main screen shows is ignored.
		ConfirmDialog offer = waitForUpdateDialog();
		assertEquals("发现新版本", text(offer, R.id.title));
		// With force false the release is optional, so the cancel button stays visible.
		assertEquals(View.VISIBLE, offer.findViewById(R.id.bnCancel).getVisibility());

		offer.findViewById(R.id.bnConfirm).performClick();
		assertEquals("开始下载最新版本APP，请稍后安装", ShadowToast.getTextOfLatestToast());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Right after the confirm, exactly one notification exists: the download's progress. The
		// test checks again after the install intent, when the count must be zero.
		assertEquals(1, shadowOf(notifications).size());

		// The install intent is read from the application's started-activity queue, not from the
		// main activity's queue.
		Intent install = waitForInstall();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file path comes from the path part of the intent's data URI.
		File file = new File(Uri.parse(install.getDataString()).getPath());
		assertEquals("higirl.apk", file.getName());
		// The package is kept in the app's own external files folder.
		assertEquals(main.getExternalFilesDir(null).getCanonicalFile(), file.getParentFile().getCanonicalFile());
		// All 20000 published bytes must arrive unchanged.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertEquals("the progress notification is removed", 0, shadowOf(notifications).size());
		assertFalse(main.isFinishing());
	}

	/** The download dropped part way: the user is told, and neither the partial package nor the progress notification stays. */
	@Test
	public void droppedDownloadIsReported() throws Exception {
		publishRelease(false);
		// The socket listens on the same host as the test server. Port 0 takes any free port and
		// the backlog is 50. For each connection the thread reads request lines up to the blank
		// line. It then promises 20000 bytes but writes only 100 (fifty "PK" pairs) before
		// closing, so the client sees the body end early.
		try (ServerSocket dropping = new ServerSocket(0, 50, InetAddress.getByName(URI.create(server.baseUrl()).getHost()))) {
			Thread serving = new Thread(() -> {
				while (true)
					try (Socket c = dropping.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						}
						c.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n" + "PK".repeat(50))
								.getBytes(StandardCharsets.ISO_8859_1));
					} catch (IOException e) {
						// Closing the listening socket at the end of the try-with-resources makes
						// accept throw, which ends this thread. An I/O error on a client
						// connection also ends it.
						return;
					}
			});
			serving.start();
			synchronized (server.store()) {
				// Only the download address is replaced. The version check is still answered by
				// the main server, which keeps the feature text that waitForUpdateDialog looks
				// for.
				server.store().release.url = "http://" + URI.create(server.baseUrl()).getHost() + ":" + dropping.getLocalPort() + "/higirl.apk";
			}
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitForUpdateDialog().findViewById(R.id.bnConfirm).performClick();
			waitUntil(() -> "新版本下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
			// The partial package must have been deleted from the external files folder.
			assertFalse(new File(main.getExternalFilesDir(null), "higirl.apk").exists());
		}
	}

	/** Declining an optional update closes the main screen; a forced one (update_flag 2) offers no way to decline. */
	@Test
	public void declineOrForcedUpdate() {
		publishRelease(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Cancelling the optional update finishes the main screen.
		waitForUpdateDialog().findViewById(R.id.bnCancel).performClick();
		assertTrue(main.isFinishing());

		publishRelease(true);
		// This clears the list of shown dialogs, so the search below cannot pick up the first
		// activity's dialog, which has the same feature text.
		ShadowDialog.reset();
		MainActivity forced = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConfirmDialog offer = waitForUpdateDialog();
		assertEquals(View.GONE, offer.findViewById(R.id.bnCancel).getVisibility());
		// For a forced release the back key must not dismiss the dialog.
		offer.onBackPressed();
		assertTrue(offer.isShowing());
		assertFalse(forced.isFinishing());
	}

	/** Puts a release newer than the installed one (versionCode 1) on the stand-in; returns its APK bytes. */
	private byte[] publishRelease(boolean force) {
		// 20000 bytes, the same size the dropping server claims in its Content-Length header.
		byte[] apk = new byte[20000];
		Arrays.fill(apk, (byte) 7);
		apk[0] = 'P';
		apk[1] = 'K';
		apk[2] = 3;
		apk[3] = 4;
		synchronized (server.store()) {
			// The bytes are stored with their MIME type and name under a new id, and the download
			// URL is built from that id: baseUrl plus "img/", the id, and ".apk".
			Store.Image file = server.store().addImage(apk, "application/vnd.android.package-archive", "higirl.apk");
			Store.Release release = server.store().release;
			// Version code 2 is above the installed 1, so the check offers the update.
			release.versionCode = 2;
			release.versionName = "1.1";
			release.feature = "修复了若干问题";
			release.force = force;
			release.url = server.baseUrl() + "img/" + file.id + ".apk";
		}
		return apk;
	}

	/**
	 * The helper polls every shown dialog until one is a showing ConfirmDialog with the feature
	 * text; if several match, the last one in the list wins.
	 */
	private static ConfirmDialog waitForUpdateDialog() {
		final ConfirmDialog[] found = new ConfirmDialog[1];
		waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ConfirmDialog && d.isShowing() && "修复了若干问题".equals(text(d, R.id.textMessage)))
					found[0] = (ConfirmDialog) d;
			return found[0] != null;
		});
		return found[0];
	}

	private static Intent waitForInstall() {
		final Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent i;
			// The queue is drained until an ACTION_VIEW intent turns up; other started intents are
			// discarded. The null check comes first, so draining stops once a match is held.
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (Intent.ACTION_VIEW.equals(i.getAction()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * The helper casts the view with this id to TextView.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
