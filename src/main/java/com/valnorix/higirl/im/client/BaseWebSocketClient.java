/*
 * Opens a socket through the given client and request, routes its message, ping and close
 * callbacks to hook methods, and sends outgoing events. Subclasses must supply onOpen, onFailure
 * and onMessage, and may override onPing, onClose and log. Every send and close runs in request
 * order on one single-thread executor. Each of those tasks uses the socket as it was when the task
 * was asked for. The socket field is only set once connectInternal's callback succeeds, so
 * sendEvent has no target before that.
 */
package com.valnorix.higirl.im.client;

import com.a.a.c.a_2;
import com.a.a.c.c_2;
import com.a.a.c.z;
import com.valnorix.a.o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseWebSocketClient {

    private StringBuilder logBuilder = new StringBuilder();

    /**
     * One thread runs every send and close task in the order they were requested. This is why the
     * disconnect event queued by disconnectInternal goes out before that socket is closed.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Set in the connect callback on success. The close task clears it only while it still holds
     * the socket being closed.
     */
    protected z socket;

    private Object lock = new Object();

    /**
     * A null client or request is only logged. No onFailure follows, so the caller's state stays
     * as it was.
     */
    protected void connectInternal(a_2 socketClient, c_2 request) {
        if (socketClient == null || request == null) {
            log("internalConnect>> invalid params reject");
            return;
        }

        log("internalConnect>> ", request.d());
        socketClient.a(request, "websocket", new a_2.e() {
            @Override
            public void a(Exception ex, final z webSocket) {
                Exception cause = ex;
                // A callback with neither a socket nor an error is still treated as a failure
                // rather than being ignored.
                if (webSocket == null && cause == null) {
                    cause = new IllegalArgumentException("socket is null");
                }
                if (cause != null) {
                    onFailure(cause);
                } else {
                    // The three handlers are attached before the socket is stored and onOpen runs,
                    // so activity after the open reaches onMessage, onPing and onClose. onOpen can
                    // also already send through the field.
                    webSocket.a(new z.c() {
                        @Override
                        public void a(String s) {
                            onMessage(s);
                        }
                    });
                    webSocket.a(new z.a() {
                        @Override
                        public void a(String s) {
                            onPing();
                        }
                    });
                    webSocket.a(new com.a.a.a.a() {
                        @Override
                        public void a(Exception e) {
                            onClose(e);
                        }
                    });
                    BaseWebSocketClient.this.socket = webSocket;
                    onOpen();
                }
            }
        });
    }

    /**
     * Queues the disconnect event first and the close second. Both run after any sends that were
     * queued earlier.
     */
    protected void disconnectInternal() {
        log("internalDisconnect");
        sendEvent("disconnect", null);
        // The socket of the connection being closed: a reconnect may open another before this runs.
        final z closing = socket;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        if (closing != null) {
                            closing.d();
                            if (socket == closing) {
                                socket = null;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Sends {"event": event, "data": data}, with null data sent as an empty object, on the socket
     * of the moment it is asked. The send is dropped silently when that socket is null, its i()
     * check fails, or sending throws.
     */
    protected void sendEvent(final String event, final o data) {
        final z target = socket;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        o request = new o();
                        request.a("event", event);
                        request.a("data", data == null ? new o() : data);
                        if (target != null && target.i()) {
                            log("send::", request);
                            target.a(request.toString());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    protected abstract void onOpen();

    protected abstract void onFailure(Exception e);

    protected abstract void onMessage(String json);

    protected void onPing() {

    }

    protected void onClose(Exception e) {
    }

    protected void log(Object... logs) {

    }
}
