// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): z = WebSocket (RFC 6455,
 * handed on to Java-WebSocket, whose reading thread sees the connection end). a(z.c) =
 * setStringCallback (each whole text message), a(z.a) = setPingCallback (a ping's payload; the
 * pong goes back by itself), a(com.a.a.a.a) = setClosedCallback (once: null after a close
 * handshake, else the error, as when the connection drops), a(String) = send a text message,
 * d() = close, i() = isOpen. The callbacks run on the client's one callback thread, in the order the
 * frames came.
 */
public class z {
	/** StringCallback. */
	public interface c {
		void a(String s);
	}

	/** PingCallback. */
	public interface a {
		void a(String s);
	}

	private static final long CLOSE_TIMEOUT_SECONDS = 5;

	private volatile c textCallback;
	private volatile a pingCallback;
	private volatile com.a.a.a.a closedCallback;
	private final AtomicBoolean closeReported = new AtomicBoolean();
	private final Client client;

	/** Opens the connection; connected gets the open socket or the error that stopped it. */
	z(URI uri, Draft draft, Map<String, String> headers, int timeout, a_2.e connected) {
		client = new Client(uri, draft, headers, timeout, connected);
	}

	public void a(c callback) {
		textCallback = callback;
	}

	public void a(a callback) {
		pingCallback = callback;
	}

	public void a(com.a.a.a.a callback) {
		closedCallback = callback;
	}

	/**
	 * Sends one text message.
	 *
	 * @throws IllegalStateException when the socket is not open or the send fails
	 */
	public void a(String message) {
		try {
			client.send(message);
		} catch (RuntimeException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the close handshake; without the peer's reply within 5 s the connection is dropped.
	 * The closed callback runs either way.
	 */
	public void d() {
		client.close();
		CompletableFuture.delayedExecutor(CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS).execute(() -> {
			if (!client.isClosed())
				client.closeConnection(CloseFrame.NORMAL, "");
		});
	}

	public boolean i() {
		return client.isOpen();
	}

	Client client() {
		return client;
	}

	private void reportClosed(final Exception error) {
		if (closeReported.compareAndSet(false, true)) {
			a_2.post(() -> {
				com.a.a.a.a callback = closedCallback;
				if (callback != null)
					callback.a(error);
			});
		}
	}

	/** The connection; its reading thread hands each event to the callback thread. */
	final class Client extends WebSocketClient {
		private final a_2.e connected;
		private volatile boolean open;
		private volatile Exception error;

		Client(URI uri, Draft draft, Map<String, String> headers, int timeout, a_2.e connected) {
			super(uri, draft, headers, timeout);
			this.connected = connected;
			// The app keeps its own idle check (ImClient's CHECK_TIMEOUT).
			setConnectionLostTimeout(0);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			open = true;
			a_2.connected(connected, null, z.this);
		}

		@Override
		public void onMessage(String message) {
			a_2.post(() -> {
				c callback = textCallback;
				if (callback != null)
					callback.a(message);
			});
		}

		@Override
		public void onWebsocketPing(WebSocket conn, Framedata f) {
			String payload = StandardCharsets.UTF_8.decode(f.getPayloadData().duplicate()).toString();
			super.onWebsocketPing(conn, f);
			a_2.post(() -> {
				a callback = pingCallback;
				if (callback != null)
					callback.a(payload);
			});
		}

		@Override
		public void onError(Exception ex) {
			if (error == null)
				error = ex;
		}

		/** A close handshake reports null; a connection that ended otherwise reports its error. */
		@Override
		public void onClose(int code, String reason, boolean remote) {
			Exception cause = error != null ? error : new java.io.IOException("connection closed: " + code + " " + reason);
			if (!open) {
				a_2.connected(connected, cause, null);
			} else {
				reportClosed(code == CloseFrame.NORMAL || code == CloseFrame.GOING_AWAY ? null : cause);
			}
		}
	}
}
