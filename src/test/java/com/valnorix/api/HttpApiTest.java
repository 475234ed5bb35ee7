/*
 * Runs HttpApi's request, post, upload and download calls against an in-process HttpServer on the
 * loopback address and checks both ends. serve registers a canned reply per path and records each
 * incoming request in seen. Each ApiCallback feeds an Outcome whose future the test blocks on. The
 * handler stores the request before it replies, so once a callback's future has completed, that
 * request is already in seen. HttpApi.higoid is static, so tests set it before calling and
 * stopServer clears it afterwards.
 */
package com.valnorix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnorix.higirl.testing.AppTestRunner;
import com.valnorix.json.annotation.JsonField;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * HttpApi, as the app calls it, against a small HTTP server on 127.0.0.1: the reply comes back
 * through the JSON layer; form and multipart bodies, upload and download progress, cookies, and
 * the failure paths.
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class HttpApiTest {

	/**
	 * Reply model filled by the JSON layer; the first test checks shopName and goodsCount against
	 * the snake_case keys in the served reply.
	 */
	public static class ShopReply {
		@JsonField(name = "code")
		public String code;
		@JsonField(value = "data")
		public Data data;

		public class Data {
			@JsonField(key = "shop_name")
			public String shopName;
			@JsonField(name = "goods_count")
			public int goodsCount;
		}
	}

	/** One request as the server saw it. */
	static class Seen {
		String method;
		String query;
		String contentType;
		String userAgent;
		String cookie;
		byte[] body;
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/**
	 * Keyed by request path and written from the server's pool threads, hence the concurrent map;
	 * a second request to the same path replaces the first.
	 */
	private final Map<String, Seen> seen = new ConcurrentHashMap<String, Seen>();

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port and backlog 0 asks for the default; base is then
		// built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clears the static cookie value so the next test does not start with the one set here.
		HttpApi.higoid = "";
	}

	/**
	 * headers alternates names and values, so an odd count would index past the end; the request
	 * is stored in seen before any reply byte is sent.
	 */
	private void serve(String path, final int status, final byte[] reply, final String... headers) {
		server.createContext(path, (HttpExchange exchange) -> {
			Seen request = new Seen();
			request.method = exchange.getRequestMethod();
			request.query = exchange.getRequestURI().getRawQuery();
			request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			request.userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
			request.body = readAll(exchange.getRequestBody());
			seen.put(exchange.getRequestURI().getPath(), request);
			for (int i = 0; i < headers.length; i += 2)
				exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
			// Declares the reply's exact byte count up front; closing the exchange after the write
			// ends the body for the client.
			exchange.sendResponseHeaders(status, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
	}

	/** Records what reaches an ApiCallback. */
	static class Outcome<T> {
		/**
		 * Completed by onComplete or completed exceptionally by onException; get waits at most 20
		 * s, so a callback that never fires fails with a TimeoutException instead of hanging.
		 */
		final CompletableFuture<T> result = new CompletableFuture<T>();
		final Queue<Float> uploads = new ConcurrentLinkedQueue<Float>();
		final List<float[]> downloads = new ArrayList<float[]>();
		/**
		 * volatile because callback threads write these and the test thread reads them.
		 */
		volatile String higoid;
		volatile long serverTime;

		T get() throws Exception {
			return result.get(20, TimeUnit.SECONDS);
		}
	}

	@Test
	public void replyComesBackAsModelAndFormIsPosted() throws Exception {
		// The reply carries a Set_Cookie header with a new higoid; the checks below expect it to
		// reach onChangeHigoid and the static HttpApi.higoid.
		serve("/shop/info", 200, utf8("{\"code\":\"0\",\"data\":{\"shop_name\":\"小店\",\"goods_count\":3}}"),
				"Set_Cookie", "higoid=h42");
		serve("/goods/add", 200, utf8("{\"code\":\"0\"}"));
		HttpApi.higoid = "h1";

		final Outcome<ShopReply> shop = new Outcome<ShopReply>();
		// The query values include a space and non-ASCII text, so the GET's encoding is checked
		// once URLDecoder turns it back.
		HttpApi.getInstance().request(null, base + "/shop/info", pairs("shop_id", "7", "q", "小 店"), false,
				new ApiCallback<ShopReply>() {
					@Override
					public void onComplete(ShopReply result) {
						shop.result.complete(result);
					}

					@Override
					public void onException(ApiException e) {
						shop.result.completeExceptionally(e);
					}

					@Override
					public void onChangeHigoid(String higoid) {
						shop.higoid = higoid;
					}

					@Override
					public void onSyncServerTime(long serverTime) {
						shop.serverTime = serverTime;
					}
				});
		ShopReply reply = shop.get();
		assertEquals("0", reply.code);
		assertEquals("小店", reply.data.shopName);
		assertEquals(3, reply.data.goodsCount);
		Seen get = seen.get("/shop/info");
		assertEquals("GET", get.method);
		assertEquals("shop_id=7&q=小 店", URLDecoder.decode(get.query, "UTF-8"));
		assertEquals("HIGO_Android/", get.userAgent);
		// The request carries the value set before the call; the reply's cookie only replaces it
		// afterwards.
		assertEquals("higoid=h1", get.cookie);
		assertEquals("h42", shop.higoid);
		assertEquals("h42", HttpApi.higoid);
		assertTrue("the reply's Date header is handed on", shop.serverTime > 0);

		// Runs after the first call has completed, so this POST must carry h42 from the first
		// reply rather than h1.
		final Outcome<String> add = new Outcome<String>();
		// The name value holds a space and an ampersand, which must be encoded for the form to
		// still split into exactly two pairs.
		HttpApi.getInstance().post(null, pairs("name", "新品 A&B", "price", "9.5"), base + "/goods/add",
				new ApiCallback<String>() {
					@Override
					public void onComplete(String result) {
						add.result.complete(result);
					}

					@Override
					public void onException(ApiException e) {
						add.result.completeExceptionally(e);
					}
				});
		assertEquals("a String callback gets the reply as it is", "{\"code\":\"0\"}", add.get());
		Seen post = seen.get("/goods/add");
		assertEquals("POST", post.method);
		assertEquals("application/x-www-form-urlencoded", post.contentType);
		assertEquals("name=新品 A&B&price=9.5", decodeForm(new String(post.body, StandardCharsets.UTF_8)));
		assertEquals("higoid=h42", post.cookie);
	}

	@Test
	public void uploadSendsMultipartWithProgress() throws Exception {
		serve("/upload/image", 200, utf8("{\"code\":\"0\",\"data\":{\"shop_name\":\"img\",\"goods_count\":1}}"));
		// A small real PNG in the rule's temporary folder, which is removed after the test.
		File picture = folder.newFile("pic.png");
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 4, 0xff0000);
		ImageIO.write(image, "png", picture);

		final Outcome<ShopReply> upload = new Outcome<ShopReply>();
		// The empty-valued pair checks that such pairs are dropped from the body; "image" is the
		// part name the file must be sent under.
		HttpApi.getInstance().upload(null, pairs("goods_id", "12", "empty", ""), picture.getPath(),
				base + "/upload/image", "image", true, new ApiCallback<ShopReply>() {
					@Override
					public void onComplete(ShopReply result) {
						upload.result.complete(result);
					}

					@Override
					public void onException(ApiException e) {
						upload.result.completeExceptionally(e);
					}

					@Override
					public void onUpload(float percent) {
						upload.uploads.add(percent);
					}
				});
		assertEquals("img", upload.get().data.shopName);

		Seen request = seen.get("/upload/image");
		assertEquals("POST", request.method);
		// Takes the boundary by stripping this exact Content-Type prefix, so the header must have
		// precisely this form.
		String boundary = request.contentType.replaceFirst("^multipart/form-data; boundary=", "");
		// ISO-8859-1 maps each byte to one char, so the binary PNG survives the conversion and
		// string lengths equal byte counts.
		String body = new String(request.body, StandardCharsets.ISO_8859_1);
		// Splitting on the delimiter gives an empty preamble at index 0, then one entry per part,
		// then the closing "--" with its CRLF.
		String[] parts = body.split("--" + boundary);
		// goods_id, the file, then the closing "--"; the pair with an empty value is left out.
		assertEquals(Arrays.toString(parts), 4, parts.length);
		assertTrue(parts[1].startsWith("\r\nContent-Disposition: form-data; name=\"goods_id\"\r\n\r\n12\r\n"));
		String filePart = parts[2];
		assertTrue(filePart, filePart.startsWith("\r\nContent-Disposition: form-data; name=\"image\"; filename=\"pic.png\"\r\n"));
		// content is the index just past the part's blank header line; the part ends with the CRLF
		// before the next delimiter, so more than 2 chars beyond content means at least one file
		// byte arrived.
		int content = filePart.indexOf("\r\n\r\n") + 4;
		assertTrue("the file's bytes are sent", filePart.length() - 2 > content);
		assertEquals("--\r\n", parts[3]);

		// Progress reports run on threads of their own; the last one is 1.
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s because the report of 1 may land after onComplete has already fired.
		while (!upload.uploads.contains(1f) && System.currentTimeMillis() < deadline)
			Thread.sleep(10);
		assertTrue(upload.uploads.toString(), upload.uploads.contains(1f));
		for (float percent : upload.uploads)
			assertTrue(percent > 0 && percent <= 1);
	}

	@Test
	public void downloadWritesTheFileAndReportsProgress() throws Exception {
		// 204800 bytes, large enough that more than one progress report is expected; the pattern
		// differs from byte to byte, so a shifted or reordered chunk fails the comparison.
		final byte[] apk = new byte[200 * 1024];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + i / 7);
		serve("/patch/p.apk", 200, apk);
		File target = new File(folder.getRoot(), "p.tmp");

		final Outcome<File> download = new Outcome<File>();
		HttpApi.getInstance().download(null, base + "/patch/p.apk", pairs("v", "1"), target.getPath(),
				new ApiCallback<File>() {
					@Override
					public void onComplete(File result) {
						download.result.complete(result);
					}

					@Override
					public void onException(ApiException e) {
						download.result.completeExceptionally(e);
					}

					@Override
					public void onDownload(float downloadedBytes, float totalBytes, float percent) {
						download.downloads.add(new float[] { downloadedBytes, totalBytes, percent });
					}
				});
		assertEquals(target, download.get());
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		assertEquals("v=1", seen.get("/patch/p.apk").query);

		// Reported as declared: bytes so far, total bytes, fraction done.
		assertTrue(download.downloads.size() > 1);
		float[] last = download.downloads.get(download.downloads.size() - 1);
		assertArrayEquals(new float[] { apk.length, apk.length, 1f }, last, 0);
		float[] first = download.downloads.get(0);
		// The fraction must equal bytes over total; e.g. a first report of 8192 bytes must give
		// 0.04.
		assertEquals(first[0] / apk.length, first[2], 1e-6);
	}

	@Test
	public void failuresReachTheCallback() throws Exception {
		serve("/bad/json", 200, utf8("<html>upstream error</html>"));
		serve("/busy", 503, utf8("{\"code\":\"503\",\"message\":\"busy\"}"));
		int closedPort;
		// Binds a free loopback port and closes it at once, leaving a port with nothing listening
		// for the refused-connection case.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}

		// A reply that is not the model's JSON comes back as no model, which callers take as failure.
		Outcome<ShopReply> malformed = call(base + "/bad/json");
		assertNull(malformed.get());

		// An error status, or no server at all, reaches onException.
		Outcome<ShopReply> busy = call(base + "/busy");
		ApiException error = exceptionOf(busy);
		assertEquals("{\"code\":\"503\",\"message\":\"busy\"}", error.getDetail());
		assertTrue(exceptionOf(call("http://127.0.0.1:" + closedPort + "/x")) != null);
	}

	private Outcome<ShopReply> call(String url) {
		final Outcome<ShopReply> outcome = new Outcome<ShopReply>();
		HttpApi.getInstance().request(null, url, null, true, new ApiCallback<ShopReply>() {
			@Override
			public void onComplete(ShopReply result) {
				outcome.result.complete(result);
			}

			@Override
			public void onException(ApiException e) {
				outcome.result.completeExceptionally(e);
			}
		});
		return outcome;
	}

	/**
	 * Unwraps the ApiException that onException passed to completeExceptionally; a normal result
	 * becomes an AssertionError, and a timeout propagates as a TimeoutException.
	 */
	private static ApiException exceptionOf(Outcome<?> outcome) throws Exception {
		try {
			outcome.get();
		} catch (java.util.concurrent.ExecutionException e) {
			return (ApiException) e.getCause();
		}
		throw new AssertionError("no failure");
	}

	/**
	 * Names sit at even indexes and values at the following odd ones; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		return pairs;
	}

	/**
	 * Splits on raw '&' and '=' before decoding, so an encoded '&' or '=' inside a value stays in
	 * it; e.g. name=A%26B+C&price=9.5 becomes name=A&B C&price=9.5; a pair without '=' throws on
	 * kv[1].
	 */
	private static String decodeForm(String form) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLDecoder.decode(kv[0], "UTF-8")).append('=').append(URLDecoder.decode(kv[1], "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
