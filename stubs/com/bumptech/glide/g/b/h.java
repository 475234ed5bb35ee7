// Replacement of Glide 3's Target (scrambled as com.bumptech.glide.g.b.h) doing real work: where a load delivers its result.
package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.g.a.c;

/** Receives a load's placeholder, then its resource or its failure, on the main thread. */
public interface h<R> {
    /**
     * Glide's Target also has onLoadCleared, getSize, setRequest and getRequest.
     */
    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Exception e, Drawable errorDrawable);

    void onResourceReady(R resource, c<? super R> glideAnimation);
}
