// Replacement of the Logger library's Settings (returned by com.b.a.b.a(String)) doing real work: holds the tag and output options of com.b.a.b.
package com.b.a;

/**
 * Output options of {@link b}: the tag, how many caller stack frames follow each message, whether
 * the thread name is shown, and the log level.
 */
public final class Settings {

    String tag = "PRETTYLOGGER";
    int methodCount = 2;
    boolean showThreadInfo = true;
    a logLevel = a.FULL;

    Settings() {
    }

    /** Number of caller stack frames written under each message (0 for none). */
    public Settings a(int methodCount) {
        this.methodCount = methodCount < 0 ? 0 : methodCount;
        return this;
    }

    /** Leaves the thread name out of each message. */
    public Settings a() {
        this.showThreadInfo = false;
        return this;
    }

    /** Sets the log level; {@link a#NONE} silences every call. */
    public Settings a(a logLevel) {
        this.logLevel = logLevel == null ? a.FULL : logLevel;
        return this;
    }
}
