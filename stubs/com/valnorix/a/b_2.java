// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): b_2 = ExclusionStrategy, handing on to
 * gson's. a(c_2) = shouldSkipField, a(Class) = shouldSkipClass.
 */
public abstract class b_2 {

	public abstract boolean a(c_2 field);

	public abstract boolean a(Class<?> clazz);

	ExclusionStrategy toGson() {
		return new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				// Wrapping in c_2 makes the app's name annotations answer as b.
				return a(new c_2(f));
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return a(clazz);
			}
		};
	}
}
