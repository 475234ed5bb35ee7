// Replacement of the Logger library's Logger (scrambled as com.b.a.b) doing real work: writes to android.util.Log.
package com.b.a;

import android.util.Log;

/**
 * Static logger. {@link #a(String)} sets the tag for the calls that follow; the other methods
 * write one message at their level, formatted with String.format when arguments are given.
 */
public final class b {

    private static final Settings settings = new Settings();

    private b() {
    }

    /** Sets the tag used by the following calls and returns the settings for further options. */
    public static Settings a(String tag) {
        if (tag == null || tag.trim().length() == 0) {
            throw new IllegalArgumentException("tag may not be null or empty");
        }
        synchronized (settings) {
            settings.tag = tag;
        }
        return settings;
    }

    /** Debug message. */
    public static void d(String message) {
        log(Log.DEBUG, message, null);
    }

    /** Info message. */
    public static void c(String message) {
        log(Log.INFO, message, null);
    }

    /** Info message formatted with args. */
    public static void a(String message, Object... args) {
        log(Log.INFO, message, args);
    }

    /** Error message. */
    public static void b(String message) {
        log(Log.ERROR, message, null);
    }

    /** Warning message formatted with args. */
    public static void b(String message, Object... args) {
        log(Log.WARN, message, args);
    }

    private static void log(int priority, String message, Object[] args) {
        String tag;
        int methodCount;
        boolean showThread;
        synchronized (settings) {
            if (settings.logLevel == a.NONE) {
                return;
            }
            tag = settings.tag;
            methodCount = settings.methodCount;
            showThread = settings.showThreadInfo;
        }
        String text = message == null ? "null" : message;
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException ignore) {
                // a message that is not a valid format string is written as it is
            }
        }
        StringBuilder sb = new StringBuilder();
        if (showThread) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        sb.append(text);
        if (methodCount > 0) {
            StackTraceElement[] trace = new Throwable().getStackTrace();
            // frames 0-1 are log() and the public method of this class
            int start = 2;
            while (start < trace.length && trace[start].getClassName().equals(b.class.getName())) {
                start++;
            }
            for (int i = start; i < trace.length && i < start + methodCount; i++) {
                StackTraceElement e = trace[i];
                sb.append("\n    at ").append(e.getClassName()).append('.').append(e.getMethodName())
                        .append('(').append(e.getFileName()).append(':').append(e.getLineNumber()).append(')');
            }
        }
        Log.println(priority, tag, sb.toString());
    }
}
