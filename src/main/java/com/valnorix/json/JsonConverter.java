package com.valnorix.json;

/**
 * Another name under which the app uses {@link JsonParser}.
 */
public class JsonConverter extends JsonParser {
}
