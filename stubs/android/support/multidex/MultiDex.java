// Plain stand-in for android.support.multidex.MultiDex: the JVM host loads every class itself, so install does nothing.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    /**
     * Empty here; the library's install loads secondary dex files on runtimes lacking built-in
     * multidex.
     */
    public static void install(Context context) {
    }
}
