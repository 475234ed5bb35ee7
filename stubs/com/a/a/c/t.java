// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): t = NameValuePair.
 * a() = name, b() = value.
 */
public interface t {
	String a();

	String b();
}
