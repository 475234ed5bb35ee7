/*
 * Decides the JSON key of each field in gson's reflective mapping: NAMING asks keyOf and falls
 * back to the field name. keyOf checks three annotations in a fixed order, so a field carrying
 * several of them uses the first non-empty key found.
 */
package com.valnorix.json.internal;

import com.google.gson.FieldNamingStrategy;
import com.valnorix.json.annotation.JsonField;

import java.lang.reflect.Field;

/**
 * The JSON key of a field. The models name it with {@code @JsonField(name|value|key)},
 * {@code @annotations.JsonField(value)} or the scrambled {@code @com.valnorix.a.a.b(a)}; all of
 * them are the one "serialized name" annotation.
 */
public final class FieldKeys {

	/** Gives a field its named key, else its own name. */
	public static final FieldNamingStrategy NAMING = new FieldNamingStrategy() {
		@Override
		public String translateName(Field field) {
			String key = keyOf(field);
			// For example, a field userId marked @JsonField(name = "uid") maps to "uid"; with no
			// annotation it stays "userId".
			return key != null ? key : field.getName();
		}
	};

	private FieldKeys() {
	}

	/**
	 * The key the field's annotation names, or null when it has none (or only empty ones).
	 */
	public static String keyOf(Field field) {
		JsonField named = field.getAnnotation(JsonField.class);
		if (named != null) {
			// Within this annotation name wins over value, and value over key, so @JsonField(value
			// = "id", key = "uid") gives "id".
			String key = firstNotEmpty(named.name(), named.value(), named.key());
			if (key != null)
				return key;
		}
		com.valnorix.json.annotations.JsonField other = field.getAnnotation(com.valnorix.json.annotations.JsonField.class);
		if (other != null && !other.value().isEmpty())
			return other.value();
		// The b annotation's a value is checked last.
		com.valnorix.a.a.b scrambled = field.getAnnotation(com.valnorix.a.a.b.class);
		if (scrambled != null && !scrambled.a().isEmpty())
			return scrambled.a();
		return null;
	}

	/**
	 * Null and empty strings count as absent; null comes back when every key is absent.
	 */
	private static String firstNotEmpty(String... keys) {
		for (String key : keys) {
			if (key != null && !key.isEmpty())
				return key;
		}
		return null;
	}
}
