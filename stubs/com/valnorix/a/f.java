// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

import com.google.gson.GsonBuilder;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): f = Gson, handing on to gson. It is the
 * app's {@link com.valnorix.json.JsonParser} (GsonConfig.getGson() is used as one), so keys follow
 * the app's name annotations. a(String, Class) = fromJson, a(Object) = toJsonTree.
 */
public class f extends com.valnorix.json.JsonParser {

	public f() {
		super(new GsonBuilder());
	}

	f(GsonBuilder builder) {
		super(builder);
	}

	public <T> T a(String json, Class<T> type) {
		return fromJson(json, type);
	}

	public l a(Object src) {
		return l.wrap(gson().toJsonTree(src));
	}
}
