// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

import com.google.gson.JsonElement;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): l = JsonElement over gson's.
 * b() = getAsString, k() = getAsJsonObject, toString() = its JSON text.
 */
public class l {
	final JsonElement element;

	l(JsonElement element) {
		this.element = element;
	}

	static l wrap(JsonElement element) {
		if (element == null)
			return null;
		if (element.isJsonObject())
			return new o(element.getAsJsonObject());
		return new l(element);
	}

	public String b() {
		return element.getAsString();
	}

	public o k() {
		return new o(element.getAsJsonObject());
	}

	@Override
	public String toString() {
		return element.toString();
	}
}
