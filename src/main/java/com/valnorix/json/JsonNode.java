/*
 * Wraps a gson JsonElement. wrap picks the subclass by the kind of element, and WRITER lets gson
 * write a node back as that element, so nodes can sit inside objects passed to JsonParser.toJson.
 */
package com.valnorix.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * A parsed JSON value (object, array or primitive); {@link #toString()} gives its JSON text.
 */
public class JsonNode {
	/** Writes a node as the JSON it holds. */
	static final JsonSerializer<JsonNode> WRITER = new JsonSerializer<JsonNode>() {
		@Override
		public JsonElement serialize(JsonNode src, Type typeOfSrc, JsonSerializationContext context) {
			// Returns the wrapped element itself, so gson writes the tree out unchanged.
			return src.element;
		}
	};

	final JsonElement element;

	JsonNode(JsonElement element) {
		this.element = element;
	}

	static JsonNode wrap(JsonElement element) {
		// Objects and arrays get the types that can be built up further; everything else,
		// including JSON null, stays a plain JsonNode.
		if (element.isJsonObject())
			return new JsonObject(element.getAsJsonObject());
		if (element.isJsonArray())
			return new JsonArray(element.getAsJsonArray());
		return new JsonNode(element);
	}

	@Override
	public String toString() {
		// Compact JSON text produced by gson.
		return element.toString();
	}
}
