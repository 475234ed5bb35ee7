// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): e_2 = AsyncHttpRequest.
 * a(body) = setBody, g() = getBody, a(name, value) = setHeader, b(name, value) = addHeader,
 * a(ms) = setTimeout (connect and read; 30 s unless set), d() = getUri.
 */
public class e_2 {
	private final String method;
	private final String url;
	private final List<String[]> headers = new ArrayList<String[]>();
	private com.a.a.c.a.a<?> body;
	private int timeout = 30000;

	e_2(String method, String url) {
		this.method = method;
		this.url = url;
	}

	public void a(com.a.a.c.a.a<?> body) {
		this.body = body;
	}

	public com.a.a.c.a.a<?> g() {
		return body;
	}

	/** Replaces any earlier value of the header. */
	public void a(String name, String value) {
		for (Iterator<String[]> it = headers.iterator(); it.hasNext();) {
			if (it.next()[0].equalsIgnoreCase(name))
				it.remove();
		}
		b(name, value);
	}

	/** Adds one more value of the header. */
	public void b(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void a(int timeout) {
		this.timeout = timeout;
	}

	public Uri d() {
		return Uri.parse(url);
	}

	String method() {
		return method;
	}

	String url() {
		return url;
	}

	List<String[]> headers() {
		return headers;
	}

	int timeout() {
		return timeout;
	}
}
