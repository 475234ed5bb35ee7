/*
 * Runs network diagnosis against each host in NetDiagHosts at most once per day and uploads the
 * results. runDailyCheck first resends saved reports, then compares the stored last-check time
 * with now. If a day has passed, it records the new time and starts one diagnosis service per
 * host. Each result is uploaded with NetDiagReporter, and a report that throws or is not accepted
 * is saved to a file located for that host.
 */
package com.valnorix.higirl.utils.netdiag;

import android.content.Context;
import android.text.format.DateUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.utils.FileUtils;
import com.netease.LDNetDiagnoService.b;
import com.netease.LDNetDiagnoService.c;
import com.netease.LDNetDiagnoService.e;

/**
 * 网络诊断工具
 */
public class NetDiagChecker {

    /**
     * 每日1次网络检测
     */
    public static void runDailyCheck(Context context) {
        // 先重发之前哪些诊断出来不佳的检测结果
        DiagReportResender.resendSavedReports();
        // 判断上次检测时间
        long lastCheckTime = AppPrefs.getLong2("net_status_check_time", 0L);
        // With no stored time the default 0 makes the check run.
        long currTime = System.currentTimeMillis();

        boolean bDailyCheck = false;
        // The time is saved before any diagnosis runs, so a day counts as checked even if every
        // upload later fails.
        if(currTime - lastCheckTime >= DateUtils.DAY_IN_MILLIS){ // 一天检测一次
            bDailyCheck = true;
            AppPrefs.saveLong("net_status_check_time",currTime);
        }

        if (bDailyCheck) {
            for (final String host : NetDiagHosts.hosts){
                com.netease.b.a info = new com.netease.b.a();
                info.e = HiGirl.getInstance().getAccount().account_id;
                info.d = "higirl";
                info.c = DeviceInfo.clientVersion;
                info.b = DeviceInfo.clientId;

                c mNetDiagnoService = new c(context, host, info,
                        new b() {
                            @Override
                            public void a(final String s) {
                                // The diagnosis text s is uploaded; host and s are captured so the
                                // callbacks can save the report when the upload does not succeed.
                                NetDiagReporter.report(context, s, new ApiCallback<RequestModel>() {
                                    @Override
                                    public void onComplete(RequestModel result) {
                                        RequestModel model = result;
                                        handleResult(model);
                                    }

                                    @Override
                                    public void onException(ApiException e) {
                                        FileUtils.saveToFile(AreaFileLocator.locate(host), s);
                                    }

                                    // A null model, or one whose isSuccess is false, is handled
                                    // like an exception: the report is saved for a later resend.
                                    private void handleResult(RequestModel model) {
                                        if (model != null) {
                                            if (!model.isSuccess()) {
                                                FileUtils.saveToFile(AreaFileLocator.locate(host), s);
                                            }
                                        } else {
                                            FileUtils.saveToFile(AreaFileLocator.locate(host), s);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void b(String s) {
                            }
                        });
                mNetDiagnoService.b(true);
                e.a().a(mNetDiagnoService);
            }
        }
    }
}
