/*
 * Builds one shared f at class load by chaining calls on a new g, passing the anonymous strategy
 * to two of them; getGson returns that same instance every time.
 */
package com.valnorix.util;

import com.valnorix.a.b_2;
import com.valnorix.a.c_2;
import com.valnorix.a.f;
import com.valnorix.a.g;

public class GsonConfig {
	private static final b_2 exclusionStrategy = new b_2() {

		// True for fields lacking the com.valnorix.a.a.b annotation; a(Class) is always false.
		@Override
		public boolean a(c_2 f) {
			return f.a(com.valnorix.a.a.b.class) == null;
		}

		@Override
		public boolean a(Class<?> clazz) {
			return false;
		}

	};
	private static f gson = new g().a().b(exclusionStrategy)
			.a(exclusionStrategy).b();

	public static f getGson() {
		return gson;
	}

}
