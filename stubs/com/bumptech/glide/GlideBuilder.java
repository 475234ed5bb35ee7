// Replacement of Glide 3's GlideBuilder (scrambled names) doing real work: the settings a Glide instance is built with.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.d.a_2;

import java.util.concurrent.ExecutorService;

/** Thread pools and decode format of a {@link Glide}; installed with {@link Glide#a(GlideBuilder)}. */
public class GlideBuilder {

    final Context context;
    ExecutorService sourceService;
    ExecutorService diskCacheService;
    a_2 decodeFormat = a_2.PREFER_RGB_565;

    public GlideBuilder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Threads that download and decode images. */
    public GlideBuilder a(ExecutorService service) {
        this.sourceService = service;
        return this;
    }

    /** Threads that read the disk cache. */
    public GlideBuilder b(ExecutorService service) {
        this.diskCacheService = service;
        return this;
    }

    /** Pixel format of decoded images. */
    public GlideBuilder a(a_2 decodeFormat) {
        this.decodeFormat = decodeFormat == null ? a_2.PREFER_RGB_565 : decodeFormat;
        return this;
    }

    Glide build() {
        if (sourceService == null) {
            sourceService = new com.bumptech.glide.d.b.c.a(Math.max(1, Runtime.getRuntime().availableProcessors()));
        }
        if (diskCacheService == null) {
            diskCacheService = new com.bumptech.glide.d.b.c.a(1);
        }
        return new Glide(this);
    }
}
