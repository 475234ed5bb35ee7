/*
 * Static argument check that hands back a non-null value unchanged or throws NullPointerException
 * for null.
 */
package com.valnorix.json.internal;

/**
 * Argument checks.
 */
public final class Preconditions {
	private Preconditions() {
	}

	/** Returns obj, or throws NullPointerException when it is null. */
	public static <T> T checkNotNull(T obj) {
		if (obj == null)
			throw new NullPointerException();
		return obj;
	}
}
