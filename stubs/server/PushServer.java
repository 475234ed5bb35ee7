// stubs/: the stand-in for the app's servers (see StandInServer) - the IM push WebSocket (RFC 6455).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The IM push socket of the stand-in: a small RFC 6455 server endpoint on its own port (the JDK's
 * HttpServer cannot hand over an upgraded connection). The app connects to
 * {@code <key_im_push_url>?app_access_token=<token>&channel_id=2&source=mobbiz} (ImClient.buildUrl)
 * and gets {@code connectPush}; a bad token gets {@code connectFailPush} and a close. Every frame
 * is text {@code {"event":...,"data":{...}}}. From the client it takes changeUserNew (answered
 * changeUserNewPush with the unread messages of that conversation), readSyncmsg (marks read,
 * receiveSyncPush to the account's other sockets), receivedmsg and disconnect. Pings every 30 s,
 * well inside the app's 80 s idle timeout.
 */
public class PushServer {

	public static final int PING_SECONDS = 30;
	private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

	private final Store store;
	private final ServerSocket serverSocket;
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-push");
		t.setDaemon(true);
		return t;
	});
	private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "stand-in-push-ping");
		t.setDaemon(true);
		return t;
	});

	PushServer(Store store, InetAddress bind, int port) throws IOException {
		this.store = store;
		serverSocket = new ServerSocket(port, 50, bind);
		threads.execute(this::acceptLoop);
		pinger.scheduleAtFixedRate(() -> {
			for (Connection c : connections)
				c.sendQuietly(0x9, new byte[0]);
		}, PING_SECONDS, PING_SECONDS, TimeUnit.SECONDS);
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	void close() {
		pinger.shutdownNow();
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		for (Connection c : connections)
			c.close();
		threads.shutdownNow();
	}

	/** Sends {"event":event,"data":data} to every open socket of the IM user (mls id); returns how many got it. */
	public int push(String mlsId, String event, JsonObject data) {
		return pushExcept(mlsId, null, null, event, data);
	}

	/**
	 * The same with data as JSON text, for callers that do not share the stand-in's Gson classes
	 * (the app's tests run in another class loader).
	 */
	public int push(String mlsId, String event, String dataJson) {
		return push(mlsId, event, JsonParser.parseString(dataJson).getAsJsonObject());
	}

	/** Ends the IM user's (mls id) open sockets as a lost connection ends: no close frame. Returns how many. */
	public int drop(String mlsId) {
		int n = 0;
		for (Connection c : connections)
			if (c.account != null && c.account.mlsId.equals(mlsId)) {
				c.close();
				n++;
			}
		return n;
	}

	/** Sends {"event":event,"data":data} to the open sockets signed in with this token; returns how many got it. */
	public int pushToToken(String token, String event, JsonObject data) {
		String text = frameText(event, data);
		int n = 0;
		for (Connection c : connections)
			if (token.equals(c.token) && c.sendQuietly(0x1, text.getBytes(StandardCharsets.UTF_8)))
				n++;
		return n;
	}

	/**
	 * Sends {"event":event,"data":data} to the IM user's open sockets of the account's other devices:
	 * all but those signed in with this token. Returns how many got it.
	 */
	public int pushToOtherDevices(String mlsId, String token, String event, JsonObject data) {
		return pushExcept(mlsId, null, token, event, data);
	}

	/** How many sockets the IM user (mls id) has open now. */
	public int connectionCount(String mlsId) {
		int n = 0;
		for (Connection c : connections)
			if (c.account != null && c.account.mlsId.equals(mlsId))
				n++;
		return n;
	}

	/** Sends to the IM user's open sockets but except and those signed in with exceptToken (either may be null). */
	private int pushExcept(String mlsId, Connection except, String exceptToken, String event, JsonObject data) {
		String text = frameText(event, data);
		int n = 0;
		for (Connection c : connections)
			if (c != except && !c.token.equals(exceptToken) && c.account != null && c.account.mlsId.equals(mlsId) && c.sendQuietly(0x1, text.getBytes(StandardCharsets.UTF_8)))
				n++;
		return n;
	}

	private static String frameText(String event, JsonObject data) {
		return StandInServer.GSON.toJson(StandInServer.obj("event", event, "data", data == null ? new JsonObject() : data));
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Connection c = new Connection(socket);
				threads.execute(c);
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					e.printStackTrace();
			}
		}
	}

	/** The messages of a conversation that the user has not read, oldest first. */
	private List<Store.Message> unreadIn(String me, String peer, String groupId) {
		List<Store.Message> list = new ArrayList<>();
		for (Store.Message m : store.messages)
			if (!m.readBy.contains(me) && store.inConversation(m, me, peer, groupId))
				list.add(m);
		return list;
	}

	private class Connection implements Runnable {
		private final Socket socket;
		private OutputStream out;
		volatile Store.Account account;
		/** The token it connected with (app_access_token). */
		volatile String token = "";

		Connection(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				if (!handshake(in))
					return;
				connections.add(this);
				if (account == null) {
					send(0x1, frameText("connectFailPush",
							StandInServer.obj("error_code", StandInServer.BAD_TOKEN, "message", "登录已过期，请重新登录"))
							.getBytes(StandardCharsets.UTF_8));
					send(0x8, closePayload(1008));
					return;
				}
				send(0x1, frameText("connectPush", StandInServer.obj("uid", account.mlsId, "account_id", account.id,
						"ping_interval", PING_SECONDS)).getBytes(StandardCharsets.UTF_8));
				readFrames(in);
			} catch (EOFException | SocketException e) {
				// the peer went away
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}

		/** Reads the upgrade request and answers 101; false (after a 400) when it is not one. */
		private boolean handshake(InputStream in) throws IOException {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int last4 = 0;
			while (last4 != 0x0D0A0D0A) { // up to the blank line
				int b = in.read();
				if (b < 0 || head.size() > 32 * 1024)
					return false;
				head.write(b);
				last4 = (last4 << 8) | b;
			}
			String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
			Map<String, String> headers = new HashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				if (colon > 0)
					headers.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
			}
			String key = headers.get("sec-websocket-key");
			if (key == null || !"websocket".equalsIgnoreCase(headers.get("upgrade"))) {
				byte[] body = "a WebSocket endpoint\n".getBytes(StandardCharsets.UTF_8);
				out.write(("HTTP/1.1 400 Bad Request\r\nContent-Type: text/plain\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(body);
				out.flush();
				return false;
			}
			String target = lines[0].split(" ").length > 1 ? lines[0].split(" ")[1] : "/";
			String token = "";
			int q = target.indexOf('?');
			if (q >= 0)
				for (String pair : target.substring(q + 1).split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0 && pair.substring(0, eq).equals("app_access_token"))
						token = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			this.token = token;
			synchronized (store) {
				account = store.accountByToken(token);
			}
			String accept;
			try {
				accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
						.digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
			} catch (Exception e) {
				throw new IOException(e);
			}
			StringBuilder reply = new StringBuilder("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\n"
					+ "Connection: Upgrade\r\nSec-WebSocket-Accept: ").append(accept).append("\r\n");
			String protocols = headers.get("sec-websocket-protocol");
			if (protocols != null && !protocols.isEmpty())
				reply.append("Sec-WebSocket-Protocol: ").append(protocols.split(",")[0].trim()).append("\r\n");
			reply.append("\r\n");
			synchronized (this) {
				out.write(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			return true;
		}

		private void readFrames(DataInputStream in) throws IOException {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			while (true) {
				int b0 = in.readUnsignedByte();
				int b1 = in.readUnsignedByte();
				boolean fin = (b0 & 0x80) != 0;
				int opcode = b0 & 0x0F;
				long length = b1 & 0x7F;
				if (length == 126)
					length = in.readUnsignedShort();
				else if (length == 127)
					length = in.readLong();
				if (length > 16 * 1024 * 1024)
					throw new IOException("frame too large");
				byte[] mask = new byte[4];
				if ((b1 & 0x80) != 0)
					in.readFully(mask);
				byte[] payload = new byte[(int) length];
				in.readFully(payload);
				for (int i = 0; i < payload.length; i++)
					payload[i] ^= mask[i & 3];
				switch (opcode) {
				case 0x0: // continuation
				case 0x1: // text
					text.write(payload);
					if (fin) {
						onText(text.toString(StandardCharsets.UTF_8));
						text.reset();
					}
					break;
				case 0x8: // close: answer it and end
					send(0x8, payload.length >= 2 ? new byte[] { payload[0], payload[1] } : new byte[0]);
					return;
				case 0x9: // ping
					send(0xA, payload);
					break;
				default: // pong, binary: nothing to do
					break;
				}
			}
		}

		private void onText(String text) {
			JsonObject frame;
			try {
				frame = JsonParser.parseString(text).getAsJsonObject();
			} catch (RuntimeException e) {
				return;
			}
			String event = frame.has("event") ? frame.get("event").getAsString() : "";
			JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : new JsonObject();
			Store.Account me = account;
			switch (event) {
			case "changeUserNew": {
				String peer = string(data, "toid");
				String groupId = string(data, "group_id");
				JsonArray list = new JsonArray();
				synchronized (store) {
					for (Store.Message m : unreadIn(me.mlsId, peer, groupId))
						list.add(StandInServer.messageJson(m));
				}
				sendQuietly(0x1, frameText("changeUserNewPush", StandInServer.obj("messageList", StandInServer.obj("data", list)))
						.getBytes(StandardCharsets.UTF_8));
				break;
			}
			case "readSyncmsg": {
				JsonArray read = new JsonArray();
				synchronized (store) {
					for (Store.Message m : messagesOf(data))
						if (store.receiversOf(m).contains(me.mlsId) && m.readBy.add(me.mlsId))
							read.add(StandInServer.messageJson(m));
				}
				if (read.size() > 0)
					pushExcept(me.mlsId, this, null, "receiveSyncPush", StandInServer.obj("data", read));
				break;
			}
			case "receivedmsg": // delivered, still unread
				break;
			case "disconnect":
				send0x8Quietly();
				close();
				break;
			default:
				break;
			}
		}

		private List<Store.Message> messagesOf(JsonObject data) {
			List<Store.Message> list = new ArrayList<>();
			if (!data.has("msgIds") || !data.get("msgIds").isJsonArray())
				return list;
			for (JsonElement id : data.getAsJsonArray("msgIds")) {
				long msgId;
				try {
					msgId = Long.parseLong(id.getAsString());
				} catch (RuntimeException e) {
					continue;
				}
				for (Store.Message m : store.messages)
					if (m.msgId == msgId)
						list.add(m);
			}
			return list;
		}

		private void send0x8Quietly() {
			sendQuietly(0x8, closePayload(1000));
		}

		private byte[] closePayload(int status) {
			return new byte[] { (byte) (status >> 8), (byte) status };
		}

		boolean sendQuietly(int opcode, byte[] payload) {
			try {
				send(opcode, payload);
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		/** One unmasked, unfragmented frame. */
		synchronized void send(int opcode, byte[] payload) throws IOException {
			if (out == null || socket.isClosed())
				throw new IOException("closed");
			ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 10);
			frame.write(0x80 | opcode);
			if (payload.length < 126) {
				frame.write(payload.length);
			} else if (payload.length < 65536) {
				frame.write(126);
				frame.write(payload.length >> 8);
				frame.write(payload.length);
			} else {
				frame.write(127);
				for (int shift = 56; shift >= 0; shift -= 8)
					frame.write((int) ((long) payload.length >> shift));
			}
			frame.write(payload);
			out.write(frame.toByteArray());
			out.flush();
		}

		void close() {
			connections.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String string(JsonObject o, String name) {
		return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
	}
}
