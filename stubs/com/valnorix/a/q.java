// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): q = JsonParser over gson's.
 * a(String) = parse; it throws gson's JsonParseException when the text is not JSON.
 */
public final class q {
	public l a(String json) {
		return l.wrap(com.google.gson.JsonParser.parseString(json));
	}
}
