// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c.a;

import com.a.a.c.k;
import com.a.a.c.s;
import com.a.a.c.t;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): c = MultipartFormDataBody
 * (multipart/form-data). a(name, value) = addStringPart, a(b) = addPart; parts go out in the order
 * added, a file part streamed from its a(). c() = the string parts.
 */
public class c implements a<s> {
	private static final byte[] CRLF = { '\r', '\n' };

	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	/** Each a t (string part) or a b (file part). */
	private final List<Object> parts = new ArrayList<Object>();

	public void a(String name, String value) {
		parts.add(new k(name, value));
	}

	public void a(b part) {
		parts.add(part);
	}

	@Override
	public s c() {
		List<t> fields = new ArrayList<t>();
		for (Object part : parts) {
			if (part instanceof t)
				fields.add((t) part);
		}
		return new s(fields);
	}

	@Override
	public String contentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** -1 when a file part does not know its length. */
	@Override
	public long length() {
		long length = 0;
		for (Object part : parts) {
			length += head(part).length + CRLF.length;
			if (part instanceof t) {
				length += bytes(((t) part).b()).length;
			} else {
				long size = ((b) part).e();
				if (size <= 0)
					return -1;
				length += size;
			}
		}
		return length + tail().length;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (Object part : parts) {
			out.write(head(part));
			if (part instanceof t) {
				out.write(bytes(((t) part).b()));
			} else {
				InputStream in = ((b) part).a();
				try {
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
				} finally {
					in.close();
				}
			}
			out.write(CRLF);
		}
		out.write(tail());
	}

	private byte[] head(Object part) {
		StringBuilder sb = new StringBuilder("--").append(boundary).append("\r\n");
		if (part instanceof t) {
			sb.append("Content-Disposition: form-data; name=\"").append(((t) part).a()).append("\"\r\n");
		} else {
			b file = (b) part;
			sb.append("Content-Disposition: form-data; name=\"").append(file.name()).append("\"; filename=\"")
					.append(file.fileName()).append("\"\r\n");
			sb.append("Content-Type: application/octet-stream\r\n");
		}
		return bytes(sb.append("\r\n").toString());
	}

	private byte[] tail() {
		return bytes("--" + boundary + "--\r\n");
	}

	private static byte[] bytes(String text) {
		return (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
	}
}
