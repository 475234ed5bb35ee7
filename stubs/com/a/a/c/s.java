// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): s = Multimap, the
 * name/value pairs of a form, in order.
 */
public class s implements Iterable<t> {
	private final List<t> pairs;

	public s(List<t> pairs) {
		this.pairs = pairs == null ? new ArrayList<t>() : pairs;
	}

	@Override
	public Iterator<t> iterator() {
		return pairs.iterator();
	}
}
