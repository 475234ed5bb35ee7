// Replacement of the Logger library's LogLevel (scrambled as com.b.a.a) doing real work: chooses whether com.b.a.b logs.
package com.b.a;

public enum a {
    /** Everything is written to android.util.Log. */
    FULL,
    /** Nothing is written. */
    NONE
}
