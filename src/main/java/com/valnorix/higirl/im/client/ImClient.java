/*
 * Keeps one chat connection alive for a chosen chat target and turns its pushes into listener
 * callbacks. connect builds the URL from the values given to setConnectParams and sets CONNECTING.
 * A connectPush then marks CONNECTED and sends the stored target, and changeUserNewPush marks
 * ONLINE. Failures, closes and ping timeouts call disconnect and then scheduleReconnect, which
 * sets PENDING_CONNECT and schedules the CONNECT action through IMService, up to five attempts
 * unless kicked out. Pushes are parsed on the socket callback, handled on the Handler from
 * setHandler, and fanned out to every registered IMListener.
 */
package com.valnorix.higirl.im.client;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;

import com.a.a.c.a_2;
import com.a.a.c.c_2;
import com.valnorix.a.f;
import com.valnorix.a.o;
import com.valnorix.a.q;
import com.valnorix.higirl.im.IMService;
import com.valnorix.higirl.im.listener.IMListener;
import com.valnorix.higirl.im.model.ChatHistoryResponse;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.ChatMessageListResponse;
import com.valnorix.higirl.im.model.ChatSyncResponse;
import com.valnorix.higirl.im.model.KickerResponse;
import com.valnorix.higirl.im.model.MessageListResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImClient extends BaseWebSocketClient implements IMListener {

    /**
     * 80 000 ms. It is handed to IMService.scheduleCheckTimeout each time resetActiveTimer runs:
     * on open, on every message and on every ping.
     */
    protected long heartbeatInterval = 80 * 1000L;

    protected f json = new f();

    private q jsonParser = new q();

    /**
     * Wall-clock time of the last open, message or ping.
     */
    protected long lastActiveTime;

    /**
     * Used only to compute the interval that onPing logs.
     */
    private long lastPingTime;

    /**
     * elapsedRealtime of the last connect attempt. connect uses it to tear down a CONNECTING
     * attempt older than 60 s.
     */
    private long lastConnectTime;

    private Handler handler;

    protected ConnectionState state = ConnectionState.DISCONNECTED;

    /**
     * Adding a listener twice has no effect. Iteration works on a snapshot, so a listener may
     * remove itself during a callback.
     */
    private Set<IMListener> listeners = new CopyOnWriteArraySet<IMListener>();

    private StringBuilder urlBuilder = new StringBuilder();

    protected ChatTargetType chatTargetType = ChatTargetType.BACKEND;

    /**
     * Requested target id; "0" means no target. connect resets it, and changeUser sets it.
     */
    protected String userId = "0";

    /**
     * Target last sent or confirmed. connectPush resets it to "0" so the next changeUser counts as
     * a change.
     */
    protected String activeUserId = "0";

    /**
     * Last target whose message list was marked read after changeUserNewPush.
     */
    protected String syncedUserId = "0";

    /**
     * Raised by each connect call that passes the state check. It is reset by connect(true), by
     * connectPush and by reset.
     */
    private int reconnectAttempts = 0;

    private Random random = new Random();

    private String serverUrl = "";

    private String userAgent = "";

    private String source = "";

    private String accessToken = "";

    private String channelId = "";

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected a_2 socketClient;

    protected Context context;

    protected c_2 webSocketRequest;

    /**
     * Set by kickoutPush and cleared only by connect(true). While it is set, scheduleReconnect
     * does nothing.
     */
    private boolean kickedOut = false;

    /**
     * A forced call clears the kick-out flag and the attempt count. Without force, once five
     * attempts are counted only onReconnectLimit runs. A stale connection is torn down first:
     * CONNECTED with a null socket or a failed i() check, or CONNECTING for over 60 s.
     */
    public void connect(boolean force) {
        log("connect", force, state, userId, reconnectAttempts);

        if (force) {
            kickedOut = false;
            reconnectAttempts = 0;
        } else {
            if (reconnectAttempts >= 5) {
                onReconnectLimit();
                return;
            }
        }

        if (socket == null || !socket.i()) {
            if (state == ConnectionState.CONNECTED) {
                disconnect();
            } else if (state == ConnectionState.CONNECTING) {
                if (SystemClock.elapsedRealtime() - lastConnectTime > 60 * 1000) {
                    disconnect();
                }
            }
        }

        // Any other state means a connection is live or in progress, so nothing is done and the
        // counter is not raised.
        if (state != ConnectionState.DISCONNECTED && state != ConnectionState.PENDING_CONNECT) {
            return;
        }
        IMService.cancelAlarm(context, "com.valnorix.higirl.im.CONNECT");

        String url = buildUrl();
        // A null URL, which comes from an empty access token, or one that fails Patterns.WEB_URL
        // ends at DISCONNECTED. Listeners are told through onDisconnected, and the attempt still
        // counts.
        if (url == null || !Patterns.WEB_URL.matcher(url).matches()) {
            setState(ConnectionState.DISCONNECTED);
            onDisconnected();
        } else {
            webSocketRequest = new c_2(url);
            webSocketRequest.a("User-Agent", userAgent);
            // The target is reset here. changeUser records its own values after calling connect so
            // that they survive this reset.
            chatTargetType = ChatTargetType.BACKEND;
            userId = "0";

            lastConnectTime = SystemClock.elapsedRealtime();
            setState(ConnectionState.CONNECTING);

            // The a_2.a() result is kept and reused for later attempts.
            if (socketClient == null)
                socketClient = a_2.a();
            connectInternal(socketClient, webSocketRequest);
        }
        reconnectAttempts++;
    }

    protected void onReconnectLimit() {

    }

    /**
     * A null type or an empty id is ignored. When DISCONNECTED or PENDING_CONNECT, it forces a
     * connect and then stores the target, which connectPush sends later. While CONNECTING it only
     * stores the target. When CONNECTED or ONLINE it sends changeUserNew at once, but only if the
     * id or type differs from activeUserId and chatTargetType.
     */
    public void changeUser(ChatTargetType type, String userId) {
        log("changeUser", state, type, userId, "<>", chatTargetType, activeUserId, accessToken,
                reconnectAttempts);
        if (type == null || TextUtils.isEmpty(userId)) {
            return;
        }
        boolean userChanged = !userId.equals(activeUserId) || type != chatTargetType;
        switch (state) {
            case DISCONNECTED:
            case PENDING_CONNECT:
                connect(true);
                chatTargetType = type;
                this.userId = userId;
                break;
            case CONNECTING:
                chatTargetType = type;
                this.userId = userId;
                break;
            case CONNECTED:
            case ONLINE:
                if (userChanged) {
                    this.userId = userId;
                    chatTargetType = type;
                    activeUserId = userId;
                    sendChangeUser(chatTargetType, this.userId);
                }
                break;
        }
    }

    /**
     * disconnect sets DISCONNECTED first, so scheduleReconnect can then move the state to
     * PENDING_CONNECT.
     */
    public void onPingTimeout() {
        long now = System.currentTimeMillis();
        log("ptimeout", (lastActiveTime - now) / 1000);
        disconnect();
        scheduleReconnect();
    }

    /**
     * Both alarms are cancelled on every call. State changes and the socket closes only when the
     * state is not already DISCONNECTED, so a second call just cancels the alarms again.
     * DISCONNECTED is set before the close so a later onClose finds it.
     */
    public void disconnect() {
        log("disconnect", state, userId);
        IMService.cancelAlarm(context, "com.valnorix.higirl.im.CONNECT");
        IMService.cancelAlarm(context, "com.valnorix.higirl.im.CHECK_TIMEOUT");
        if (state != ConnectionState.DISCONNECTED) {
            setState(ConnectionState.DISCONNECTED);
            disconnectInternal();
        }
    }

    public void setConnectParams(String url, String accessToken, String userAgent, String channelId,
            String source) {
        serverUrl = url;
        // the websocket request is made over http
        if (!TextUtils.isEmpty(serverUrl) && serverUrl.startsWith("ws://")) {
            serverUrl = serverUrl.replace("ws://", "http://");
        }

        this.accessToken = accessToken;
        this.channelId = channelId;
        this.userAgent = userAgent;
        this.source = source;
    }

    /**
     * Clearing accessToken makes buildUrl return null, so connect ends at DISCONNECTED until
     * setConnectParams supplies a token again.
     */
    public void reset() {
        disconnect();
        state = ConnectionState.DISCONNECTED;
        userId = activeUserId = syncedUserId = "0";
        chatTargetType = ChatTargetType.BACKEND;
        accessToken = "";
        reconnectAttempts = 0;
    }

    public boolean addListener(IMListener listener) {
        // null is refused, and a listener already present returns false.
        return listener == null ? false : listeners.add(listener);
    }

    public boolean removeListener(IMListener listener) {
        return listeners.remove(listener);
    }

    private String buildUrl() {
        String url = null;
        if (!TextUtils.isEmpty(accessToken)) {
            urlBuilder.setLength(0);
            urlBuilder.append(serverUrl);
            urlBuilder.append("?app_access_token=").append(accessToken);
            urlBuilder.append("&channel_id=").append(channelId);
            urlBuilder.append("&source=").append(source);
            url = urlBuilder.toString();
        }
        return url;
    }

    /**
     * PRIVATE and BACKEND send the id as toid and GROUP sends it as group_id. Every request also
     * carries version "1".
     */
    private void sendChangeUser(ChatTargetType type, String userId) {
        o data = new o();
        switch (type) {
            case PRIVATE:
                data.a("toid", userId);
                break;
            case GROUP:
                data.a("group_id", userId);
                break;
            case BACKEND:
                data.a("toid", userId);
                break;
        }
        data.a("version", "1");
        sendEvent("changeUserNew", data);
    }

    /**
     * onStateChanged gets the new state as an argument while this.state still holds the old one.
     * Setting the current state again calls nothing.
     */
    protected void setState(ConnectionState connectionState) {
        log("updateStatus", state, connectionState);
        if (connectionState != this.state) {
            onStateChanged(connectionState, this.state);
            this.state = connectionState;
        }
    }

    protected void onStateChanged(ConnectionState newState,
            ConnectionState oldState) {

    }

    /**
     * Starts ping and activity timing as soon as the socket is up. CONNECTED comes later, only
     * with connectPush.
     */
    @Override
    protected void onOpen() {
        log("onOpen");
        lastPingTime = System.currentTimeMillis();
        resetActiveTimer();
    }

    /**
     * A null exception is reported as "unknow error". Listeners hear of the failure before
     * disconnect and the retry schedule.
     */
    @Override
    protected void onFailure(Exception e) {
        log("onFailure ", e);
        String message = "unknow error";
        if (e != null) {
            message = e.getMessage();
        }
        onConnectFail(message);
        disconnect();
        scheduleReconnect();
    }

    /**
     * Any incoming text counts as activity, even text that fails to parse. The event field must
     * match a PushType constant name exactly, and other events are dropped. Dispatch is posted to
     * handler, so setHandler must be called first; a null handler throws inside the try and the
     * push is only printed.
     */
    @Override
    protected void onMessage(String json) {
        resetActiveTimer();
        try {
            o message = jsonParser.a(json).k();
            String event = message.a("event").b();
            PushType type = null;
            try {
                type = PushType.valueOf(event);
            } catch (Exception e) {
            }
            if (type != null) {
                o data = message.b("data");
                log("recv::", type, data);
                final PushType finalType = type;
                final o finalData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchPush(finalType, finalData);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The two intervals are computed only for the log.
     */
    @Override
    protected void onPing() {
        long now = System.currentTimeMillis();
        long sincePing = now - lastPingTime;
        long sinceActive = now - lastActiveTime;
        lastPingTime = now;
        resetActiveTimer();
        log("ping", sincePing, sinceActive);
    }

    /**
     * Every close runs disconnect. Only a close arriving while the state is not yet DISCONNECTED
     * schedules a reconnect; a close reported after disconnect() has run schedules nothing.
     */
    @Override
    protected void onClose(Exception e) {
        log("onClose ", state, e);
        if (state != ConnectionState.DISCONNECTED) {
            disconnect();
            scheduleReconnect();
        } else {
            disconnect();
        }
    }

    private void scheduleReconnect() {
        // Skipped after a kick-out or once five attempts are counted.
        if (!kickedOut && reconnectAttempts < 5) {
            // delay grows with each attempt, plus random jitter
            long delay = reconnectAttempts * 10 * 1000 + random.nextInt(10 * 1000);
            // Example: with reconnectAttempts at 2, the delay is 20 000 plus 0 to 9 999 ms, so
            // between 20 and just under 30 seconds.
            log("pending reconnect ", delay, "times", reconnectAttempts);
            setState(ConnectionState.PENDING_CONNECT);
            IMService.scheduleAction(context, "com.valnorix.higirl.im.CONNECT", delay);
        }
    }

    /**
     * Runs on the handler thread. msg is the text of the push data; it goes to the model parsers
     * and to listeners.
     */
    private void dispatchPush(PushType type, o data) {
        final String msg = data.toString();
        switch (type) {
            // Clears activeUserId, marks CONNECTED, stops pending retries and resets the counter.
            // It then sends the target stored by changeUser.
            case connectPush:
                activeUserId = "0";
                setState(ConnectionState.CONNECTED);
                IMService.cancelAlarm(context, "com.valnorix.higirl.im.CONNECT");
                reconnectAttempts = 0;
                onRawPush(msg);
                sendChangeUser(chatTargetType, userId);
                break;
            case connectFailPush:
                disconnect();
                onConnectFail(msg);
                break;
            case kickoutPush:
                // Set before disconnect so no reconnect can be scheduled until connect(true).
                kickedOut = true;
                disconnect();
                onKickout(json.a(msg, KickerResponse.class), msg);
                break;
            // Marks the stored target active and sets ONLINE. For a target other than "0", every
            // listed message id is sent back as readSyncmsg, and listeners get the response even
            // when it is null.
            case changeUserNewPush:
                activeUserId = userId;
                setState(ConnectionState.ONLINE);
                log("onChangeUser", activeUserId, chatTargetType);
                if (!"0".equals(activeUserId)) {
                    MessageListResponse response = json.a(msg, MessageListResponse.class);
                    syncedUserId = activeUserId;
                    if (response != null) {
                        if (response.messageList != null && response.messageList.data != null
                                && response.messageList.data.size() > 0) {
                            List<String> messageIds = new ArrayList<String>(
                                    response.messageList.data.size());
                            for (ChatMessage ch : response.messageList.data) {
                                messageIds.add(String.valueOf(ch.msgId));
                            }
                            o unreadMsg = buildUnreadParams(messageIds);
                            sendEvent("readSyncmsg", unreadMsg);
                        }
                    }
                    onChangeUser(response, msg);
                }
                break;
            case sendSyncPush:
                onSendSync(json.a(msg, ChatSyncResponse.class), msg);
                break;
            case receiveSyncPush:
                onReceiveSync(json.a(msg, ChatMessageListResponse.class), msg);
                break;
            // Each unread message is acknowledged on its own. The key is groupId unless that is
            // empty or "0", in which case it is chatfrom. If the key equals userId the message is
            // sent as readSyncmsg, otherwise as receivedmsg. Example: userId "7" with groupId "0"
            // and chatfrom "7" gives readSyncmsg; with groupId "12" it gives receivedmsg.
            case unreadmsgPush:
                ChatHistoryResponse bean = json.a(msg, ChatHistoryResponse.class);
                if (bean != null && bean.data != null && bean.data.size() > 0) {
                    for (ChatMessage ch : bean.data) {
                        if (ch == null) {
                            continue;
                        }
                        List<String> messageIds = new ArrayList<String>(1);
                        messageIds.add(String.valueOf(ch.msgId));
                        String chatFrom = ch.chatfrom;
                        if (TextUtils.isEmpty(ch.groupId) || "0".equals(ch.groupId)) {
                            chatFrom = ch.chatfrom;
                        } else {
                            chatFrom = ch.groupId;
                        }
                        String unreadType = userId.equals(chatFrom) ? "readSyncmsg" : "receivedmsg";
                        o unreadMsg = buildUnreadParams(messageIds);
                        sendEvent(unreadType, unreadMsg);
                    }
                    onUnreadMessages(bean, msg);
                }
                break;
            case sysmsgPush:
                onSysMessage(data.a("type").b(), data.b("ext").toString());
                break;
            default:
                break;
        }
    }

    /**
     * Shared payload for readSyncmsg and receivedmsg: type "unreadmsg", with msgIds set to json.a
     * of the id list.
     */
    private o buildUnreadParams(List<String> messageIds) {
        o unreadMsg = new o();
        unreadMsg.a("type", "unreadmsg");
        unreadMsg.a("msgIds", json.a(messageIds));
        return unreadMsg;
    }

    /**
     * Re-arms the timeout check through IMService on each call, counting from the latest activity.
     */
    private void resetActiveTimer() {
        log("onActive");
        lastActiveTime = System.currentTimeMillis();
        IMService.scheduleCheckTimeout(context, heartbeatInterval);
    }

    /**
     * Forwards to every registered listener in turn; the forwarders below do the same.
     */
    @Override
    public void onRawPush(String json) {
        for (IMListener li : listeners) {
            li.onRawPush(json);
        }
    }

    @Override
    public void onConnectFail(String json) {
        for (IMListener li : listeners) {
            li.onConnectFail(json);
        }
    }

    @Override
    public void onKickout(KickerResponse response, String json) {
        for (IMListener li : listeners) {
            li.onKickout(response, json);
        }
    }

    @Override
    public void onChangeUser(MessageListResponse response, String json) {
        for (IMListener li : listeners) {
            li.onChangeUser(response, json);
        }
    }

    @Override
    public void onSendSync(ChatSyncResponse response, String json) {
        for (IMListener li : listeners) {
            li.onSendSync(response, json);
        }
    }

    @Override
    public void onReceiveSync(ChatMessageListResponse response, String json) {
        for (IMListener li : listeners) {
            li.onReceiveSync(response, json);
        }
    }

    @Override
    public void onUnreadMessages(ChatHistoryResponse response, String json) {
        for (IMListener li : listeners) {
            li.onUnreadMessages(response, json);
        }
    }

    @Override
    public void onSysMessage(String type, String json) {
        for (IMListener li : listeners) {
            li.onSysMessage(type, json);
        }
    }

    @Override
    public void onDisconnected() {
        for (IMListener li : listeners) {
            li.onDisconnected();
        }
    }

    /**
     * Usual path: DISCONNECTED or PENDING_CONNECT, then CONNECTING after connect, CONNECTED on
     * connectPush and ONLINE on changeUserNewPush.
     */
    public static enum ConnectionState {
        DISCONNECTED, PENDING_CONNECT, CONNECTING, CONNECTED, ONLINE
    }

    /**
     * Chooses the key sendChangeUser sends: group_id for GROUP, toid for the others.
     */
    public static enum ChatTargetType {
        PRIVATE, GROUP, BACKEND;
    }
}
