/*
 * Static class helpers; wrap hands the type to gson's Primitives.wrap.
 */
package com.valnorix.json.internal;

import com.google.gson.internal.Primitives;

/**
 * Class helpers.
 */
public final class ClassUtils {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private ClassUtils() {
	}

	/** The wrapper class of a primitive type (int → Integer); other classes come back as they are. */
	public static <T> Class<T> wrap(Class<T> type) {
		return Primitives.wrap(type);
	}
}
