// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): k = BasicNameValuePair.
 */
public class k implements t {
	private final String name;
	private final String value;

	public k(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String a() {
		return name;
	}

	@Override
	public String b() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
