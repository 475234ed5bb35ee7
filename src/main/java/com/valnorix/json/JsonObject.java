/*
 * Wraps a gson object so that string and int properties can be set by name.
 */
package com.valnorix.json;

/**
 * A JSON object built up by name.
 */
public class JsonObject extends JsonNode {
	private final com.google.gson.JsonObject object;

	public JsonObject() {
		this(new com.google.gson.JsonObject());
	}

	JsonObject(com.google.gson.JsonObject object) {
		super(object);
		this.object = object;
	}

	public void put(String name, String value) {
		// A name that is already present has its value replaced.
		object.addProperty(name, value);
	}

	public void put(String name, int value) {
		object.addProperty(name, value);
	}
}
