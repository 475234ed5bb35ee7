/*
 * Static Type helpers that pass each call straight to gson's $Gson$Types, so canonical form, raw
 * class, equality and string form all follow gson's rules.
 */
package com.valnorix.json.internal;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Static helpers for {@link Type}s, handing on to gson's.
 */
public final class Types {
	private Types() {
	}

	/** An equal type whose implementation is serializable and has equals/hashCode. */
	public static Type canonicalize(Type type) {
		return $Gson$Types.canonicalize(type);
	}

	public static Class<?> getRawType(Type type) {
		return $Gson$Types.getRawType(type);
	}

	/**
	 * Structural comparison, not reference equality.
	 */
	public static boolean typesEqual(Type a, Type b) {
		return $Gson$Types.equals(a, b);
	}

	public static String typeToString(Type type) {
		return $Gson$Types.typeToString(type);
	}
}
