/*
 * Runs the account-change steps around the IM layer as a lazily created singleton. logout clears
 * free groups, reloads them for the current activity, switches the IM account and requests server
 * config. resumeSession clears free groups and destroys the IM manager. Both update the crash
 * reporter's user id only when Logger is disabled.
 */
package com.valnorix.higirl.background.chat;

import com.valnorix.util.Logger;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.im.FreeGroupManager;
import com.valnorix.higirl.im.quickreply.IMManager;
import com.tencent.bugly.crashreport.CrashReport;

public class SessionManager {
    private static SessionManager instance;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    public void logout() {
        FreeGroupManager.clear();
        FreeGroupManager.loadFreeGroups(HiGirl.getInstance().getCurrentActivity());
        IMManager.getInstance().onSwitchAccount();
        //更新bugly记录的用户标识
        if (!Logger.enabled) {
            CrashReport.setUserId(HiGirl.getInstance().getAccount().getAccountDes());
        }
        HiGirl.getInstance().requestServerConfig();
    }

    public void resumeSession() {
        FreeGroupManager.clear();
        IMManager.getInstance().onDestroy();
        if (!Logger.enabled) {
            CrashReport.setUserId(HiGirl.getInstance().getAccount().getAccountDes());
        }
    }
}
