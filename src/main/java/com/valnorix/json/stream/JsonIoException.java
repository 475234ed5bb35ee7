/*
 * A final IOException subtype that only carries a message.
 */
package com.valnorix.json.stream;

import java.io.IOException;

public final class JsonIoException extends IOException {

	public JsonIoException(String message) {
		super(message);
	}

}
