// stubs/: replacement for the scrambled logger com.b.a.*, writing through android.util.Log.
package com.b.a;

import android.util.Log;

/**
 * Replacement for the scrambled logger library (com.b.a.*): b = Logger, writing through
 * android.util.Log. a(tag) = init (sets the tag of the lines that follow); d = debug, c = info,
 * b = error, a(msg, args) = info, b(msg, args) = warning (args as in String.format).
 */
public final class b {
	private static final e settings = new e();
	private static String tag = "PRETTYLOGGER";

	private b() {
	}

	public static e a(String tag) {
		b.tag = tag;
		return settings;
	}

	public static void d(String message) {
		log(Log.DEBUG, message);
	}

	public static void c(String message) {
		log(Log.INFO, message);
	}

	public static void b(String message) {
		log(Log.ERROR, message);
	}

	public static void a(String message, Object... args) {
		log(Log.INFO, message, args);
	}

	public static void b(String message, Object... args) {
		log(Log.WARN, message, args);
	}

	private static void log(int priority, String message, Object... args) {
		if (settings.level == a.NONE)
			return;
		String text = args == null || args.length == 0 ? message : String.format(message, args);
		Log.println(priority, tag, text == null ? "null" : text);
	}
}
