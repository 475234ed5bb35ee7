/*
 * Holds one Gson, set up so that field keys come from FieldKeys.NAMING and JsonNode trees are
 * written as their JSON; fromJson, parse and toJson all go through it.
 */
package com.valnorix.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.valnorix.json.internal.FieldKeys;

/**
 * Json与对象之间的转换. A field's key is the one its {@code @JsonField} (or another name annotation)
 * gives, else the field's name. Over gson.
 */
public class JsonParser {
	private final Gson gson;

	public JsonParser() {
		this(new GsonBuilder());
	}

	/**
	 * For parsers set up further (exclusions, pretty printing); the key naming and the writing of
	 * {@link JsonNode}s are added here.
	 */
	protected JsonParser(GsonBuilder builder) {
		// One hierarchy adapter covers JsonNode and its subclasses JsonObject and JsonArray.
		gson = builder.setFieldNamingStrategy(FieldKeys.NAMING)
				.registerTypeHierarchyAdapter(JsonNode.class, JsonNode.WRITER)
				.create();
	}

	/**
	 * The object the document describes. A null or empty document, or one that does not parse as
	 * that type, gives null, which the callers take as a failed reply.
	 */
	public <T> T fromJson(String json, Class<T> type) {
		try {
			// JsonSyntaxException is a subclass of JsonParseException and is caught as well; other
			// runtime errors pass through.
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/** The same as {@link #fromJson(String, Class)}. */
	public <T> T parse(String json, Class<T> type) {
		return fromJson(json, type);
	}

	/** The JSON text of an object, or of a {@link JsonNode} tree. */
	public String toJson(Object src) {
		return gson.toJson(src);
	}

	/**
	 * Lets subclasses reuse the configured Gson.
	 */
	protected Gson gson() {
		return gson;
	}
}
