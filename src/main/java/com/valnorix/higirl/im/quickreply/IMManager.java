/*
 * Lazily created singleton that ties the IM pieces to the account lifecycle. init opens the
 * per-account database and, when a token is present, starts the IM service connection. onLogin,
 * onLogout, onSwitchAccount and onDestroy then reset or reload the quick-reply, notification,
 * session and service singletons in a fixed order. The database helper it holds is what
 * LocalMessageStore reads its draft DAO from, so getDatabase returns null until init runs with a
 * token, and again after onDestroy.
 */
package com.valnorix.higirl.im.quickreply;

import android.content.Context;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.ImManager;
import com.valnorix.higirl.im.IMService;
import com.valnorix.higirl.im.db.ImDatabaseHelper;
import com.valnorix.higirl.im.model.life.ApiResponse;
import com.valnorix.higirl.im.preference.ImPreferences;

public class IMManager {
    private static IMManager instance;

    private ImDatabaseHelper imDatabase;
    private Context context;

    public static IMManager getInstance() {
        if (instance == null) {
            instance = new IMManager();
        }
        return instance;
    }

    /**
     * 初始化时调用
     *
     * @param context context
     */
    public void init(Context context) {

        // The context is stored even when no user is logged in, so getContext works before login.
        this.context = context;

        // 如果用户已经登陆
        if (!HiGirl.getInstance().isTokenEmpty()) {
            // The database is keyed by account_id, so each account gets its own store; it is only
            // opened when a token exists.
            imDatabase = new ImDatabaseHelper(HiGirl.getInstance().getAccount().account_id);

            IMService.startConnect(context);

            // Sessions are fetched from the server only when the in-memory list is empty, which
            // avoids a second refresh if one already filled it.
            if (SessionManager.getInstance().getAll().size() == 0) {
                SessionManager.getInstance().refresh(null);
            }
        }
    }

    public void onLogin() {

        QuickReplyManager.getInstance().reload();

        if (!HiGirl.getInstance().isTokenEmpty()) {
            ImManager.getInstance().connect(true);
        }
    }

    public void onLogout() {
        QuickReplyManager.getInstance().clear();
        NotificationHelper.getInstance().resetState();
    }

    public void onSwitchAccount() {
        // A switch replaces the database helper with one for the new account, then reloads
        // settings and quick replies. It zeroes both unread counters before force-connecting, so
        // counts from the old account are never shown for the new one.
        imDatabase = new ImDatabaseHelper(HiGirl.getInstance().getAccount().account_id);
        NotificationHelper.getInstance().syncSettings();
        QuickReplyManager.getInstance().fetchFromServer();
        ImPreferences.getInstance().setUnreadCount(0);
        ImPreferences.getInstance().setUnreadBadge(0);
        IMService.startConnectForce(HiGirl.getInstance());
        SessionManager.getInstance().refresh(null);
    }

    public void onDestroy() {

        // The close is guarded because onDestroy can run when init never opened a database, for
        // example with no token.
        if (null != imDatabase) {
            imDatabase.close();
            imDatabase = null;
        }

        QuickReplyManager.getInstance().clear();
        IMService.sendShutdown(HiGirl.getInstance());
        SessionManager.getInstance().clear();
    }

    public Context getContext() {
        return context;
    }

    /**
     * 获取IM相关配置
     */
    public void loadBizConfig() {
        RequestHelper.get(null, null, "server/biz_config", new ApiCallback<ApiResponse>() {
            @Override
            public void onComplete(ApiResponse o) {
                applyBizConfig(o);
            }

            @Override
            public void onException(ApiException e) {

            }

            // Only a response with code 0 and non-null data updates the stored maximum life text
            // length. A null, failed or empty response, or any exception, leaves the previous
            // value in place.
            public void applyBizConfig(ApiResponse response) {
                if (response == null || response.code != 0 || response.data == null)
                    return;

                ImPreferences.getInstance().setLifeMaxWordCount(response.data.lifeTextMaxLength);
            }
        });
    }

    public ImDatabaseHelper getDatabase() {
        return imDatabase;
    }
}
