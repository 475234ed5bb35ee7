/*
 * Tests the server-config sync done at start-up and the network diagnosis it can trigger. Opening
 * MainActivity must store the common types, download a newer area file and take the biz config's
 * report URL. With flow monitoring on, a config reply starts the diagnosis. It sends a report left
 * from before, deletes that file, and uploads one report per host in NetDiagHosts. Once the server
 * is stopped and a day has passed, each host's report must be written to its file instead. Reports
 * are matched by the upload path, under the store's monitor.
 */
package com.valnorix.higirl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateUtils;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.higirl.testing.AppTestSupport;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.netdiag.NetDiagHosts;
import com.valnorix.higirl.web.WebActivity;
import com.valnorix.higirl.web.WebIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Server config sync at the main screen, and network diagnosis after the config, with resending. */
@RunWith(AppTestRunner.class)
public class ServerConfigTest extends AppTestSupport {

	/**
	 * The upload path that separates diagnosis reports from the other reports the store records.
	 */
	private static final String DIAG = "server/upload_network_diagnostics_report";

	@Before
	public void setUp() throws Exception {
		signInSeller();
	}

	/**
	 * The main screen keeps server/common_types (md5, newbie guide) and downloads the newer area
	 * file; server/biz_config's report URL makes 活动报名 open that page.
	 */
	@Test
	public void mainScreenSyncsTheServerConfig() {
		// An area version newer than the saved one (default 0), so the main screen must download
		// the area file.
		server.store().areaVersion = 3;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for both the saved area version and the loaded server settings, since the
		// assertions below depend on each.
		waitUntil(() -> AppPrefs.getInt2(AppPrefs.addressVersion, 0) == 3 && HiGirl.getInstance().serverSettings != null);

		// A non-empty account_md5 shows the common_types reply was stored.
		assertFalse(AppPrefs.getString2("account_md5", "").isEmpty());
		assertEquals("点击这里发布你的第一件商品", AppPrefs.getNewbieGuideStep1());
		File area = AreaFileLocator.getAreaJsonFile();
		assertTrue(area.exists() && area.length() > 0);
		// After the download no separate download file remains; only the area JSON file exists.
		assertFalse(AreaFileLocator.getAreaDownloadFile().exists());

		main.findViewById(R.id.eventReport).performClick();
		// The click starts WebActivity, and its intent is taken from the shadow's queue.
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(server.webUrl("report_event"), WebIntents.getModel(report).getUrl());
	}

	/**
	 * With flow monitoring on, the config reply starts the daily diagnosis: the report kept from
	 * before is sent again and removed, and each host's new report is uploaded. A day later
	 * without the server, the config request fails, and each new report is kept for next time.
	 */
	@Test
	public void diagnosisReportsAreSentOrKept() throws Exception {
		// Turns flow monitoring on in the config reply; without it the diagnosis does not start.
		server.store().flowMonitoring = 1;
		// A report file left from an earlier run, in the directory the diagnosis sends from.
		File kept = new File(AreaFileLocator.getReportDir(), "old.txt");
		try (FileOutputStream out = new FileOutputStream(kept)) {
			out.write("上次的诊断报告".getBytes(StandardCharsets.UTF_8));
		}
		HiGirl.getInstance().requestServerConfig();
		// One old report plus one new one per host; with two hosts, for example, it waits for
		// three uploads.
		waitUntil(() -> diagnoses().size() == 1 + NetDiagHosts.hosts.size());
		// The old file is deleted only after it was sent, so this is checked separately.
		waitUntil(() -> !kept.exists());
		List<String> sent = diagnoses();
		assertTrue(sent.contains("上次的诊断报告"));
		for (String host : NetDiagHosts.hosts)
			assertTrue(host, sent.stream().anyMatch(r -> r.contains("诊断域名 " + host)));
		// A check time saved after the run is what spaces the diagnosis a day apart.
		assertTrue(AppPrefs.getLong2("net_status_check_time", 0) > 0);

		// With the server down, the config request fails.
		stopServer();
		// Sets the last check just over a day back, by one second, so the daily diagnosis is due
		// again.
		AppPrefs.saveLong("net_status_check_time", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS - 1000);
		HiGirl.getInstance().requestServerConfig();
		for (String host : NetDiagHosts.hosts)
			waitUntil(() -> AreaFileLocator.locate(host).exists());
	}

	/** The texts of the diagnosis reports the stand-in received. */
	private List<String> diagnoses() {
		// Collects the report texts in the order the store recorded them.
		List<String> texts = new ArrayList<>();
		synchronized (server.store()) {
			for (Map<String, String> r : server.store().reports)
				if (DIAG.equals(r.get("path")))
					texts.add(r.get("report"));
		}
		return texts;
	}
}
