// Replacement of Glide 3's Engine doing real work: owns the disk cache of scrambled Glide (com.bumptech.glide).
package com.bumptech.glide.d.b;

import com.bumptech.glide.d.b.b.e;

import java.io.File;

/** Opens the disk cache in the given directory on first use. */
public class Engine {

    /** 250 MB, as Glide's default disk cache. */
    public static final long DISK_CACHE_SIZE = 250L * 1024 * 1024;

    private final File directory;

    public Engine(File directory) {
        this.directory = directory;
    }

    /** The disk cache ({@link e#a_4}), opened now if it is not open yet. */
    public e a() {
        synchronized (e.class) {
            if (e.a_4 == null) {
                e.a_4 = new e(directory, DISK_CACHE_SIZE);
            }
            return e.a_4;
        }
    }
}
