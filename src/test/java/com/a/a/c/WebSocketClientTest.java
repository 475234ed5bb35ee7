package com.a.a.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The scrambled client's WebSocket, as the IM client uses it, against a tiny RFC 6455 endpoint. */
public class WebSocketClientTest {

	@Test
	public void textPingAndCloseGoBothWays() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CountDownLatch pongRead = new CountDownLatch(1);
			CompletableFuture<List<String>> server = CompletableFuture.supplyAsync(() -> endpoint(listener, pongRead));

			c_2 request = new c_2("http://127.0.0.1:" + listener.getLocalPort() + "/push?token=t1");
			request.a("User-Agent", "HIGO_GIRL/1.0");
			final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
			final CompletableFuture<z> opened = new CompletableFuture<z>();
			a_2.a().a(request, "websocket", new a_2.e() {
				@Override
				public void a(Exception ex, z socket) {
					if (ex != null) {
						opened.completeExceptionally(ex);
						return;
					}
					socket.a(new z.c() {
						@Override
						public void a(String s) {
							events.add("text " + s);
						}
					});
					socket.a(new z.a() {
						@Override
						public void a(String s) {
							events.add("ping " + s);
						}
					});
					socket.a(new com.a.a.a.a() {
						@Override
						public void a(Exception e) {
							events.add("closed " + e);
						}
					});
					opened.complete(socket);
				}
			});
			z socket = opened.get(10, TimeUnit.SECONDS);
			assertTrue(socket.i());
			assertEquals("text {\"event\":\"hello\"}", events.poll(10, TimeUnit.SECONDS));
			socket.a("{\"event\":\"disconnect\",\"data\":{}}");
			assertEquals("ping p1", events.poll(10, TimeUnit.SECONDS));
			// Closed once the pong is out: a close asked while the client still handles the ping
			// ends its reading loop at once, and the close frame may never be written.
			assertTrue(pongRead.await(10, TimeUnit.SECONDS));
			socket.d();
			assertEquals("closed null", events.poll(10, TimeUnit.SECONDS));
			assertFalse(socket.i());

			List<String> seen = server.get(10, TimeUnit.SECONDS);
			assertEquals("GET /push?token=t1 HTTP/1.1", seen.get(0));
			assertTrue(seen.toString(), seen.contains("user-agent: HIGO_GIRL/1.0"));
			assertTrue(seen.toString(), seen.contains("sec-websocket-protocol: websocket"));
			// the frames in order (the endpoint's own close reply may find the socket gone)
			int text = seen.indexOf("text {\"event\":\"disconnect\",\"data\":{}}");
			assertTrue(seen.toString(), text > 0 && "pong p1".equals(seen.get(text + 1)) && seen.get(text + 2).startsWith("close"));
		}
	}

	/** A connection that the server ends without a close frame is reported closed, with its error. */
	@Test
	public void aDroppedConnectionIsReported() throws Exception {
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			CompletableFuture<Void> server = CompletableFuture.runAsync(() -> {
				try (Socket client = listener.accept()) {
					handshake(new DataInputStream(client.getInputStream()), client.getOutputStream());
					Thread.sleep(500);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
			final CompletableFuture<z> opened = new CompletableFuture<z>();
			a_2.a().a(new c_2("http://127.0.0.1:" + listener.getLocalPort() + "/push"), "websocket", new a_2.e() {
				@Override
				public void a(Exception ex, z socket) {
					socket.a(new com.a.a.a.a() {
						@Override
						public void a(Exception e) {
							events.add("closed " + (e != null));
						}
					});
					opened.complete(socket);
				}
			});
			z socket = opened.get(10, TimeUnit.SECONDS);
			assertTrue(socket.i());
			server.get(10, TimeUnit.SECONDS);
			assertEquals("closed true", events.poll(10, TimeUnit.SECONDS));
			assertFalse(socket.i());
		}
	}

	/**
	 * Accepts one client: handshake, sends a text message, reads one, pings, reads the pong and the
	 * client's close, answers it. Returns the request lines and the frames it read.
	 */
	private static List<String> endpoint(ServerSocket listener, CountDownLatch pongRead) {
		List<String> seen = new ArrayList<String>();
		try (Socket client = listener.accept()) {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			seen.addAll(handshake(in, out));
			frame(out, 0x1, "{\"event\":\"hello\"}".getBytes(StandardCharsets.UTF_8));
			seen.add(readFrame(in));
			frame(out, 0x9, "p1".getBytes(StandardCharsets.UTF_8));
			seen.add(readFrame(in));
			pongRead.countDown();
			seen.add(readFrame(in));
			frame(out, 0x8, new byte[] { 0x03, (byte) 0xe8 });
		} catch (Exception e) {
			seen.add("failed " + e);
		}
		return seen;
	}

	/** Reads the upgrade request and accepts it; returns its lines, header names in lower case. */
	private static List<String> handshake(DataInputStream in, OutputStream out) throws Exception {
		List<String> seen = new ArrayList<String>();
		String key = null;
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			seen.add(colon < 0 ? line : line.substring(0, colon).toLowerCase() + ":" + line.substring(colon + 1));
			if (line.toLowerCase().startsWith("sec-websocket-key:"))
				key = line.substring(colon + 1).trim();
		}
		String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
				.digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
		out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
				+ "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		return seen;
	}

	private static String readLine(DataInputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("closed");
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	/** A client frame (masked), as "text ...", "pong ..." or "close ...". */
	private static String readFrame(DataInputStream in) throws IOException {
		int opcode = in.readUnsignedByte() & 0x0f;
		int second = in.readUnsignedByte();
		long length = second & 0x7f;
		if (length == 126)
			length = in.readUnsignedShort();
		else if (length == 127)
			length = in.readLong();
		byte[] mask = new byte[4];
		if ((second & 0x80) != 0)
			in.readFully(mask);
		byte[] payload = new byte[(int) length];
		in.readFully(payload);
		for (int i = 0; i < payload.length; i++)
			payload[i] ^= mask[i % 4];
		String kind = opcode == 0x1 ? "text " : opcode == 0xA ? "pong " : opcode == 0x8 ? "close " : opcode + " ";
		return kind + new String(payload, opcode == 0x8 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
	}

	private static void frame(OutputStream out, int opcode, byte[] payload) throws IOException {
		out.write(0x80 | opcode);
		out.write(payload.length);
		out.write(payload);
		out.flush();
	}
}
