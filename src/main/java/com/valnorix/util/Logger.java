/*
 * Logging front over com.b.a.b calls, set up once in the static initializer. Each method does
 * nothing unless enabled is true. Otherwise it first passes a tag, using "HG" when the tag is
 * empty, and then passes the message with null replaced by "null".
 */
package com.valnorix.util;

import android.text.TextUtils;

public class Logger {
	/**
	 * Starts false and nothing here sets it, so callers must turn output on.
	 */
	public static boolean enabled = false;
	static {
		com.b.a.b.a("HG").a(0).a().a(com.b.a.a.FULL);
	}
	
	private static String defaultTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return "HG";
		}
		return tag;
	}
	private static String nullToText(String text) {
		if (text == null) {
			text = "null";
		}
		return text;
	}
	public static void logDebug(String message) {
		if (enabled) {
			com.b.a.b.a("HG");
			com.b.a.b.d(nullToText(message));
		}
	}
	public static void logInfo(String message) {
		if (enabled) {
			com.b.a.b.a("HG");
			com.b.a.b.c(nullToText(message));
		}
	}
	public static void logDebugTagged(String tag, String message) {
		if (enabled) {
			com.b.a.b.a(defaultTag(tag));
			com.b.a.b.c(nullToText(message));
		}
	}
	public static void logInfoTagged(String tag, String message) {
		if (enabled) {
			com.b.a.b.a(defaultTag(tag));
			com.b.a.b.a(nullToText(message), new Object[0]);
		}
	}
	public static void logErrorTagged(String tag, String message) {
		if (enabled) {
			com.b.a.b.a(defaultTag(tag));
			com.b.a.b.b(nullToText(message));
		}
	}
	public static void logWarnTagged(String tag, String message) {
		if (enabled) {
			com.b.a.b.a(defaultTag(tag));
			com.b.a.b.b(nullToText(message), new Object[0]);
		}
	}
}
