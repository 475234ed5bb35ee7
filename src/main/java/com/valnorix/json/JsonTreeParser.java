/*
 * Turns JSON text into a JsonNode through gson's static parser and JsonNode.wrap, so the root
 * comes back as a JsonObject, a JsonArray or a plain node.
 */
package com.valnorix.json;

/**
 * Parses JSON text into a {@link JsonNode} tree.
 */
public class JsonTreeParser {

	/**
	 * @throws com.google.gson.JsonParseException when the text is not JSON
	 */
	public JsonNode parse(String json) {
		return JsonNode.wrap(com.google.gson.JsonParser.parseString(json));
	}
}
