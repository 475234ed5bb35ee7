// Replacement of Glide 3's BitmapTransformation (scrambled as com.bumptech.glide.d.d.a.d) doing real work: a change applied to each loaded bitmap.
package com.bumptech.glide.d.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.d.b.a.c;

/**
 * A change made to a decoded bitmap before it is shown (e.g. rounding). {@link #getId()} names
 * the change; decoded results are cached under it.
 */
public abstract class d {

    private final c pool = new c();

    public d(Context context) {
    }

    protected abstract Bitmap transform(c pool, Bitmap toTransform, int outWidth, int outHeight);

    public abstract String getId();

    /** Applies the transformation; used by the loader. */
    public final Bitmap a(Bitmap toTransform, int outWidth, int outHeight) {
        // Sizes pass unchecked; Glide rejects invalid ones and replaces SIZE_ORIGINAL with the
        // bitmap's size.
        Bitmap result = transform(pool, toTransform, outWidth, outHeight);
        return result == null ? toTransform : result;
    }
}
