// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): d_2 = AsyncHttpPost.
 */
public class d_2 extends e_2 {
	public d_2(String url) {
		super("POST", url);
	}
}
