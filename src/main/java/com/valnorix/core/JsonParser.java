/*
 * Gives the inherited fromJson and toJson extra names: parseJson, serialize and toDetailString
 * each call straight through, so they behave exactly like the methods they wrap.
 */
package com.valnorix.core;

/**
 * The app's shared JSON helper (HiGirl.getHelper()): {@link com.valnorix.json.JsonParser} with the
 * other names its callers use.
 */
public class JsonParser extends com.valnorix.json.JsonParser {

	/** The same as {@link #fromJson(String, Class)}. */
	public <T> T parseJson(String json, Class<T> type) {
		return fromJson(json, type);
	}

	/** The same as {@link #toJson(Object)}. */
	public String serialize(Object src) {
		return toJson(src);
	}

	/** The JSON text of a record, handed to its detail screen; the same as {@link #toJson(Object)}. */
	public String toDetailString(Object src) {
		return toJson(src);
	}
}
