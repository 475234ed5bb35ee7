// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): a_2 = AsyncHttpClient,
 * doing real I/O (java.net.HttpURLConnection; WebSocket handed on to Java-WebSocket) on its own threads,
 * while every callback runs on one thread, in the order of the events, as in the library it replaces.
 * a() = getDefaultInstance, b() = the https settings (getSSLSocketMiddleware),
 * a(request, a_2.d) = executeString, a(request, path, a_2.a) = executeFile,
 * a(request, protocol, a_2.e) = websocket.
 * A reply with an error status still completes with its body; only a failed exchange passes an
 * exception (and no result).
 */
public class a_2 {

	/** StringCallback: a(response, done, total) while the body arrives (total -1 when unknown). */
	public static abstract class d {
		public void a(f response, long done, long total) {
		}

		public abstract void a(Exception e, f response, String result);
	}

	/** FileCallback: as d, the body being written to the file. */
	public static abstract class a {
		public void a(f response, long done, long total) {
		}

		public abstract void a(Exception e, f response, File result);
	}

	/** WebSocketConnectCallback: the open socket, or the error. */
	public interface e {
		void a(Exception ex, z webSocket);
	}

	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

	private static a_2 defaultInstance;

	private final h https = new h();
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncHttpClient-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	/** The one thread that runs every callback, of all clients. */
	private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "AsyncHttpClient-callbacks");
			thread.setDaemon(true);
			return thread;
		}
	});

	/** Runs a callback on the callback thread; what it throws is only printed. */
	static void post(final Runnable callback) {
		callbacks.execute(new Runnable() {
			@Override
			public void run() {
				try {
					callback.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	public static synchronized a_2 a() {
		if (defaultInstance == null)
			defaultInstance = new a_2();
		return defaultInstance;
	}

	public h b() {
		return https;
	}

	public com.a.a.b.e<String> a(final e_2 request, final d callback) {
		final Result<String> result = new Result<String>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				f response = null;
				String body = null;
				Exception error = null;
				HttpURLConnection connection = null;
				try {
					connection = open(request);
					response = respond(connection);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					receive(connection, response, bytes, callback == null ? null : new Progress() {
						@Override
						void on(f resp, long done, long total) {
							callback.a(resp, done, total);
						}
					});
					body = new String(bytes.toByteArray(), charsetOf(connection.getContentType()));
				} catch (Exception e) {
					error = e;
				} finally {
					if (connection != null)
						connection.disconnect();
				}
				final f reply = response;
				final String text = body;
				final Exception failure = error;
				post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.a(failure, reply, text);
						result.finish(text, failure);
					}
				});
			}
		});
		return result;
	}

	public com.a.a.b.e<File> a(final e_2 request, final String path, final a callback) {
		final Result<File> result = new Result<File>();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(path);
				f response = null;
				Exception error = null;
				HttpURLConnection connection = null;
				try {
					connection = open(request);
					response = respond(connection);
					OutputStream out = new FileOutputStream(file);
					try {
						receive(connection, response, out, callback == null ? null : new Progress() {
							@Override
							void on(f resp, long done, long total) {
								callback.a(resp, done, total);
							}
						});
					} finally {
						out.close();
					}
				} catch (Exception e) {
					error = e;
					file.delete();
					file = null;
				} finally {
					if (connection != null)
						connection.disconnect();
				}
				final f reply = response;
				final File saved = file;
				final Exception failure = error;
				post(new Runnable() {
					@Override
					public void run() {
						if (callback != null)
							callback.a(failure, reply, saved);
						result.finish(saved, failure);
					}
				});
			}
		});
		return result;
	}

	/**
	 * Opens a WebSocket with the request's url (http/https taken as ws/wss), headers and timeout,
	 * asking for the given subprotocol.
	 */
	public com.a.a.b.e<z> a(final c_2 request, final String protocol, final e callback) {
		final Result<z> result = new Result<z>();
		final e done = new e() {
			@Override
			public void a(Exception ex, z socket) {
				result.finish(socket, ex);
				if (callback != null)
					callback.a(ex, socket);
			}
		};
		try {
			URI uri = webSocketUri(request.url());
			Map<String, String> headers = new LinkedHashMap<String, String>();
			for (String[] header : request.headers())
				// A header the handshake sets itself (Sec-WebSocket-*, Upgrade ...) is left out.
				if (!header[0].toLowerCase().matches("sec-websocket-.*|upgrade|connection|host"))
					headers.put(header[0], header[1]);
			List<IProtocol> protocols = new ArrayList<IProtocol>();
			if (protocol != null && !protocol.isEmpty())
				protocols.add(new Protocol(protocol));
			protocols.add(new Protocol("")); // a server that answers with none is taken too
			z socket = new z(uri, new Draft_6455(Collections.<IExtension>emptyList(), protocols), headers,
					request.timeout(), done);
			if ("wss".equals(uri.getScheme()))
				socket.client().setSocketFactory(https.context().getSocketFactory());
			socket.client().connect();
		} catch (final Exception ex) {
			connected(done, ex, null);
		}
		return result;
	}

	static void connected(final e callback, final Exception error, final z socket) {
		if (callback != null)
			post(new Runnable() {
				@Override
				public void run() {
					callback.a(error, socket);
				}
			});
	}

	private HttpURLConnection open(e_2 request) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
		if (connection instanceof HttpsURLConnection) {
			HttpsURLConnection secure = (HttpsURLConnection) connection;
			secure.setSSLSocketFactory(https.context().getSocketFactory());
			HostnameVerifier verifier = https.hostnameVerifier();
			if (verifier != null)
				secure.setHostnameVerifier(verifier);
		}
		connection.setRequestMethod(request.method());
		connection.setConnectTimeout(request.timeout());
		connection.setReadTimeout(request.timeout());
		connection.setUseCaches(false);
		for (String[] header : request.headers())
			connection.addRequestProperty(header[0], header[1]);
		com.a.a.c.a.a<?> body = request.g();
		if (body != null && !"GET".equals(request.method())) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", body.contentType());
			long length = body.length();
			if (length >= 0)
				connection.setFixedLengthStreamingMode(length);
			else
				connection.setChunkedStreamingMode(8192);
			OutputStream out = connection.getOutputStream();
			try {
				body.write(out);
			} finally {
				out.close();
			}
		}
		return connection;
	}

	private static f respond(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		return new f(code, new m(connection.getHeaderFields()));
	}

	/** Copies the reply's body (of an error status too) to out, reporting progress. */
	private static void receive(HttpURLConnection connection, f response, OutputStream out, Progress progress) throws IOException {
		InputStream in = response.n() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null)
			return;
		long total = connection.getContentLengthLong();
		long done = 0;
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (progress != null) {
					final long received = done;
					post(new Runnable() {
						@Override
						public void run() {
							progress.on(response, received, total);
						}
					});
				}
			}
		} finally {
			in.close();
		}
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			Matcher matcher = CHARSET.matcher(contentType);
			if (matcher.find()) {
				try {
					return Charset.forName(matcher.group(1));
				} catch (Exception e) {
					// An unknown charset falls back to UTF-8.
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static URI webSocketUri(String url) throws URISyntaxException, IOException {
		String ws = url;
		if (url.regionMatches(true, 0, "http://", 0, 7))
			ws = "ws://" + url.substring(7);
		else if (url.regionMatches(true, 0, "https://", 0, 8))
			ws = "wss://" + url.substring(8);
		try {
			return new URI(ws);
		} catch (URISyntaxException e) {
			// Characters a URI does not allow as they are (spaces ...) are quoted.
			URL parsed = new URL(url);
			return new URI(ws.substring(0, ws.indexOf(':')), parsed.getUserInfo(), parsed.getHost(), parsed.getPort(),
					parsed.getPath(), parsed.getQuery(), null);
		}
	}

	private static abstract class Progress {
		abstract void on(f response, long done, long total);
	}

	/** The future of one request. */
	private static final class Result<T> extends CompletableFuture<T> implements com.a.a.b.e<T> {
		void finish(T value, Exception error) {
			if (error != null)
				completeExceptionally(error);
			else
				complete(value);
		}
	}
}
