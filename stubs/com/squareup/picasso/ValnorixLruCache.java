// Replacement of the app's ValnorixLruCache (in picasso's package) doing real work: Picasso 2.5.2's LruCache whose map ImageWrapper reads.
package com.squareup.picasso;

import android.content.Context;

/**
 * Picasso's memory cache, sized as Picasso's (about 15% of the app's heap). It sits in Picasso's
 * package so that ImageWrapper can look up keys in the package-private {@code map}.
 */
public class ValnorixLruCache extends LruCache {

    public ValnorixLruCache(Context context) {
        super(context);
    }
}
