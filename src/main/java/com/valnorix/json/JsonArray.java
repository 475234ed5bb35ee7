/*
 * Wraps a gson array and appends nodes by their underlying elements.
 */
package com.valnorix.json;

/**
 * A JSON array.
 */
public class JsonArray extends JsonNode {
	private final com.google.gson.JsonArray array;

	public JsonArray() {
		this(new com.google.gson.JsonArray());
	}

	JsonArray(com.google.gson.JsonArray array) {
		super(array);
		this.array = array;
	}

	public void add(JsonNode value) {
		// A null node throws NullPointerException here, because its element is read.
		array.add(value.element);
	}
}
