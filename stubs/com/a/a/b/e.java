// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.b;

import java.util.concurrent.Future;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): e = Future of a request,
 * done with its result once the callback has run.
 */
public interface e<T> extends Future<T> {
}
