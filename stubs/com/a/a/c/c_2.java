// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): c_2 = AsyncHttpGet
 * (also the request a WebSocket is opened with).
 */
public class c_2 extends e_2 {
	public c_2(String url) {
		super("GET", url);
	}
}
