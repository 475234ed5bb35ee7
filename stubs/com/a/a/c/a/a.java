// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c.a;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): a = AsyncHttpRequestBody.
 * c() = get (the body's content). The client sends it by contentType(), length() (-1 when not
 * known beforehand: then it is sent chunked) and write(out).
 */
public interface a<T> {
	T c();

	String contentType();

	long length();

	void write(OutputStream out) throws IOException;
}
