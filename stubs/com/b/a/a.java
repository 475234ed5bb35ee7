// stubs/: replacement for the scrambled logger com.b.a.*, writing through android.util.Log.
package com.b.a;

/**
 * Replacement for the scrambled logger library (com.b.a.*): a = LogLevel. FULL logs, NONE
 * drops every message.
 */
public enum a {
	FULL, NONE
}
