// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.a;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): a = CompletedCallback.
 * a(e) runs once when a WebSocket has closed: e is null after a close handshake, else the error.
 */
public interface a {
	void a(Exception e);
}
