/*
 * Wraps ImClient as a lazily made singleton bound to the application context, with a main-thread
 * handler and ImEventHandler as its first listener. connect refreshes the push URL, the current
 * account token and the user agent before every connection, so connecting must go through it.
 * checkTimeout, shutdown and setActiveChat act directly on the inherited ImClient state and calls.
 */
package com.valnorix.higirl.im;

import android.os.Handler;
import android.os.Looper;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.chat.ImEventHandler;
import com.valnorix.higirl.im.client.ImClient;

/**
 * The one IM push connection of the app. IMReceiver hands it the actions that IMService relays;
 * the chat screens add themselves as listeners and set the conversation they show.
 */
public class ImManager extends ImClient {

    /**
     * channel_id and source, the same values every ImApi request sends.
     */
    public static final String CHANNEL_ID = "2";
    public static final String SOURCE = "mobbiz";

    /**
     * Created on the first getInstance call; the constructor runs only once, so ImEventHandler is
     * added only once.
     */
    private static ImManager instance;

    public static synchronized ImManager getInstance() {
        if (instance == null) {
            instance = new ImManager();
        }
        return instance;
    }

    private ImManager() {
        context = HiGirl.getInstance();
        // Pushes are dispatched on the main thread, where the listeners touch views.
        setHandler(new Handler(Looper.getMainLooper()));
        addListener(ImEventHandler.getInstance());
    }

    /**
     * Takes the push URL and the token of the account signed in now, so a new login connects with
     * its own token. Without a token, ImClient stays disconnected.
     */
    @Override
    public void connect(boolean force) {
        // Taken here, for the alarms: the receiver that holds this client may be made before
        // HiGirl.onCreate has set the instance.
        context = HiGirl.getInstance();
        // A null token is sent as the empty string.
        String token = HiGirl.getInstance().getAccount().token;
        setConnectParams(ApiEndpoints.currentImPushUrl, token == null ? "" : token,
                HiGirl.getInstance().getUserAgent(), CHANNEL_ID, SOURCE);
        super.connect(force);
    }

    /**
     * Closes the connection and forgets the token and chat target, so no reconnect follows until
     * the next connect.
     */
    public void shutdown() {
        reset();
    }

    /**
     * Run by the CHECK_TIMEOUT alarm: a connection that has heard nothing for heartbeatInterval is
     * dropped and reconnected.
     */
    public void checkTimeout() {
        // A client that is disconnected or still waiting to connect is left alone.
        if (state == ConnectionState.DISCONNECTED || state == ConnectionState.PENDING_CONNECT) {
            return;
        }
        // For example, with last activity at 10,000 ms, heartbeatInterval 30,000 and now at
        // 40,000, the gap is 30,000 >= 30,000, so onPingTimeout runs; at 39,999 it does not.
        if (System.currentTimeMillis() - lastActiveTime >= heartbeatInterval) {
            onPingTimeout();
        }
    }

    /**
     * Makes the given conversation the current one: the server then counts its messages as read.
     */
    public void setActiveChat(ChatTargetType type, String id) {
        changeUser(type, id);
    }

    /**
     * The id of the conversation set by setActiveChat ("0" when none is open).
     */
    public String getUserId() {
        return userId;
    }
}
