// Replacement of Glide 3's ModelLoader doing real work: opens the data of a model in scrambled Glide (com.bumptech.glide).
package com.bumptech.glide.d.c;

/** Opens the data (Y, e.g. an InputStream) of a model (T, e.g. a URL); called on a background thread. */
public interface ModelLoader<T, Y> {
    /**
     * Returns the data itself; Glide 3's loader returns a DataFetcher instead.
     */
    Y load(T model, int width, int height) throws Exception;
}
