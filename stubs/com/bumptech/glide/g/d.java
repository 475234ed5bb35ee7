// Replacement of Glide 3's RequestListener (scrambled as com.bumptech.glide.g.d) doing real work: told how a load ended, before its target.
package com.bumptech.glide.g;

import com.bumptech.glide.g.b.h;

/**
 * Told on the main thread how a load ended, before its target is. Returning true means the
 * listener has dealt with it and the target is not told.
 */
public interface d {
    boolean onException(Exception e, Object model, h target, boolean isFirstResource);

    /**
     * Glide 3's version is generic and lacks isFromDiskCache.
     */
    boolean onResourceReady(Object resource, Object model, h target, boolean isFromMemoryCache,
                            boolean isFirstResource, boolean isFromDiskCache);
}
