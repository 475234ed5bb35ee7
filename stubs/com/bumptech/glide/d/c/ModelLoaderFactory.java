// Replacement of Glide 3's ModelLoaderFactory doing real work: makes the loader registered with Glide for a model class.
package com.bumptech.glide.d.c;

import android.content.Context;

/** Registered with Glide for a model class and a data class; builds the loader that opens them. */
public interface ModelLoaderFactory<T, Y> {
    /**
     * Glide's build also takes a GenericLoaderFactory, and its factory also has teardown.
     */
    ModelLoader<T, Y> build(Context context);
}
