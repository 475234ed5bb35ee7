// stubs/: replacement for the scrambled async HTTP and WebSocket client com.a.a.* (real I/O).
package com.a.a.c.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for the scrambled async HTTP/WebSocket client (com.a.a.*): b = FilePart of a
 * multipart body, under a form name, sent with the file's name. e() = length in bytes (asked
 * before the stream), a() = the stream of its bytes; both may be overridden to send other bytes.
 */
public class b {
	private final String name;
	private final File file;

	public b(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public long e() {
		return file.length();
	}

	protected InputStream a() throws IOException {
		return new FileInputStream(file);
	}

	String name() {
		return name;
	}

	String fileName() {
		return file.getName();
	}
}
