// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): z = WebSocket (RFC 6455,
 * over java.net.http.WebSocket). a(z.c) = setStringCallback (each whole text message),
 * a(z.a) = setPingCallback (a ping's payload; the pong goes back by itself),
 * a(com.a.a.a.a) = setClosedCallback (once: null after a close handshake, else the error),
 * a(String) = send a text message, d() = close, i() = isOpen.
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

	private static final long SEND_TIMEOUT_SECONDS = 30;
	private static final long CLOSE_TIMEOUT_SECONDS = 5;

	private volatile c textCallback;
	private volatile a pingCallback;
	private volatile com.a.a.a.a closedCallback;
	private volatile WebSocket socket;
	private final AtomicBoolean closeReported = new AtomicBoolean();
	private final Object sendLock = new Object();

	/** Messages are asked for only once the connect callback has set the callbacks (see start). */
	final WebSocket.Listener listener = new WebSocket.Listener() {
		private final StringBuilder text = new StringBuilder();

		@Override
		public void onOpen(WebSocket webSocket) {
		}

		@Override
		public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
			text.append(data);
			if (last) {
				String message = text.toString();
				text.setLength(0);
				c callback = textCallback;
				if (callback != null) {
					try {
						callback.a(message);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			webSocket.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
			webSocket.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onPing(WebSocket webSocket, ByteBuffer message) {
			a callback = pingCallback;
			if (callback != null) {
				try {
					callback.a(StandardCharsets.UTF_8.decode(message).toString());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			webSocket.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onPong(WebSocket webSocket, ByteBuffer message) {
			webSocket.request(1);
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
			reportClosed(null);
			return null;
		}

		@Override
		public void onError(WebSocket webSocket, Throwable error) {
			reportClosed(error instanceof Exception ? (Exception) error : new Exception(error));
		}
	};

	z() {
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
	 * Sends one text message, waiting until it has gone out.
	 * 
	 * @throws IllegalStateException when the socket is not open or the send fails
	 */
	public void a(String message) {
		WebSocket ws = socket;
		if (ws == null)
			throw new IllegalStateException("not connected");
		synchronized (sendLock) {
			try {
				ws.sendText(message, true).get(SEND_TIMEOUT_SECONDS, TimeUnit.SECONDS);
			} catch (ExecutionException e) {
				throw new IllegalStateException(e.getCause());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Starts the close handshake; without the peer's reply within 5 s the connection is dropped.
	 * The closed callback runs either way.
	 */
	public void d() {
		final WebSocket ws = socket;
		if (ws == null)
			return;
		ws.sendClose(WebSocket.NORMAL_CLOSURE, "").whenComplete((sent, error) -> {
			if (error != null) {
				ws.abort();
				reportClosed(null);
			}
		});
		CompletableFuture.delayedExecutor(CLOSE_TIMEOUT_SECONDS, TimeUnit.SECONDS).execute(() -> {
			if (!ws.isInputClosed()) {
				ws.abort();
				reportClosed(null);
			}
		});
	}

	public boolean i() {
		WebSocket ws = socket;
		return ws != null && !ws.isOutputClosed() && !ws.isInputClosed();
	}

	void opened(WebSocket ws) {
		socket = ws;
	}

	/** Lets messages in, after the connect callback. */
	void start() {
		socket.request(1);
	}

	private void reportClosed(Exception error) {
		if (closeReported.compareAndSet(false, true)) {
			com.a.a.a.a callback = closedCallback;
			if (callback != null) {
				try {
					callback.a(error);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
