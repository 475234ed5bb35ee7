/*
 * Fetches the server configuration at most once per interval and passes the patch URL it contains
 * to PatchLoader. The throttle state is kept in static fields for the whole process.
 */
package com.valnorix.higirl.utils;

import android.os.SystemClock;

import com.beldavio.patch.PatchLoader;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.ServerConfModel;

/**
 * 根据网络进行补丁的定时检查更新
 */
public class PatchUpdater {


	/**
	 * The value -1 marks that no check has happened yet.
	 */
	private static long lastCheckTime = -1 ;
	private static long checkIntervalMs = 3 * 60 * 1000l;

	public static void checkPatch() {
		/*
		 * 只有时间间隔超过 3 分钟时才检查
		 */

		if (lastCheckTime == -1 ) {
			// The first call only records the time and always goes on to fetch.
			lastCheckTime = SystemClock.elapsedRealtime();
		}else if(SystemClock.elapsedRealtime() - lastCheckTime < checkIntervalMs ) {
			return;
		}else {
			// The time is recorded before the request, so a failed request still waits a full
			// interval before the next try.
			lastCheckTime = SystemClock.elapsedRealtime();
		}

		//拉取补丁更新信息
		RequestHelper.getWithLogin(null, null, "server/server_conf",
				new ApiCallback<ServerConfModel>() {

					@Override
					public void onException(ApiException exception) {

					}

					@Override
					public void onComplete(ServerConfModel result) {
						handleConfig(result);
					}

					public void handleConfig(ServerConfModel serverConf) {
						if (serverConf != null && serverConf.data != null) {
							if (serverConf.data.patch != null) {
								PatchLoader.updatePatch(HiGirl.getInstance(), serverConf.data.patch.patch_url);
							} else {
								// When the configuration has no patch entry, an empty URL is
								// passed on to PatchLoader.
								PatchLoader.updatePatch(HiGirl.getInstance(), "");
							}
						}
					}

				});
	}
}
