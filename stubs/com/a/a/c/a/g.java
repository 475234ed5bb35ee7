// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c.a;

import com.a.a.c.s;
import com.a.a.c.t;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): g = UrlEncodedFormBody.
 * d() = the pairs, c() = them as a Multimap. Sent as UTF-8 form encoding; pairs with a null value
 * are left out.
 */
public class g implements a<s> {
	private final List<t> pairs;
	private byte[] encoded;

	public g(List<t> pairs) {
		this.pairs = pairs;
	}

	public List<t> d() {
		return pairs;
	}

	@Override
	public s c() {
		return new s(pairs);
	}

	@Override
	public String contentType() {
		return "application/x-www-form-urlencoded";
	}

	@Override
	public long length() {
		return encoded().length;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		out.write(encoded());
	}

	private byte[] encoded() {
		if (encoded == null) {
			StringBuilder sb = new StringBuilder();
			try {
				for (t pair : pairs) {
					if (pair.b() == null)
						continue;
					if (sb.length() > 0)
						sb.append('&');
					sb.append(URLEncoder.encode(pair.a(), "UTF-8")).append('=').append(URLEncoder.encode(pair.b(), "UTF-8"));
				}
				encoded = sb.toString().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError(e);
			}
		}
		return encoded;
	}
}
