// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

import com.google.gson.GsonBuilder;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): g = GsonBuilder over gson's.
 * a() = setPrettyPrinting, b(b_2) / a(b_2) = add a serialization / deserialization exclusion
 * strategy, b() = create.
 */
public final class g {
	private final GsonBuilder builder = new GsonBuilder();

	public g a() {
		builder.setPrettyPrinting();
		return this;
	}

	public g b(b_2 strategy) {
		builder.addSerializationExclusionStrategy(strategy.toGson());
		return this;
	}

	public g a(b_2 strategy) {
		builder.addDeserializationExclusionStrategy(strategy.toGson());
		return this;
	}

	public f b() {
		return new f(builder);
	}
}
