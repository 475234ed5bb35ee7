// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): f = AsyncHttpResponse.
 * b_() = its headers, n() = the HTTP status code.
 */
public class f {
	private final int code;
	private final m headers;

	f(int code, m headers) {
		this.code = code;
		this.headers = headers;
	}

	public m b_() {
		return headers;
	}

	public int n() {
		return code;
	}
}
