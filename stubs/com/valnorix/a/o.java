// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

import com.google.gson.JsonObject;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): o = JsonObject over gson's.
 * a(name, String) = addProperty, a(name, l) = add, a(name) = get (null when absent),
 * b(name) = getAsJsonObject.
 */
public final class o extends l {
	private final JsonObject object;

	public o() {
		this(new JsonObject());
	}

	o(JsonObject object) {
		super(object);
		this.object = object;
	}

	public void a(String name, String value) {
		object.addProperty(name, value);
	}

	public void a(String name, l value) {
		object.add(name, value == null ? null : value.element);
	}

	public l a(String name) {
		return wrap(object.get(name));
	}

	public o b(String name) {
		JsonObject child = object.getAsJsonObject(name);
		return child == null ? null : new o(child);
	}
}
