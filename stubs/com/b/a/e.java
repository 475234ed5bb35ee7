// stubs/: replacement for the scrambled logger com.b.a.*, writing through android.util.Log.
package com.b.a;

/**
 * Replacement for the scrambled logger library (com.b.a.*): e = Settings, returned by b.a(tag).
 * a(int) = methodCount, a() = hideThreadInfo, a(a) = logLevel. Only the level changes the output
 * here (plain android.util.Log lines, no call-stack box).
 */
public final class e {
	int methodCount = 2;
	boolean showThreadInfo = true;
	a level = a.FULL;

	e() {
	}

	public e a(int methodCount) {
		this.methodCount = methodCount;
		return this;
	}

	public e a() {
		showThreadInfo = false;
		return this;
	}

	public e a(a level) {
		this.level = level;
		return this;
	}
}
