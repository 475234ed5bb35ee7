// Replacement of Glide 3's BitmapPool (scrambled as com.bumptech.glide.d.b.a.c) doing real work: hands out bitmaps to transformations.
package com.bumptech.glide.d.b.a;

import android.graphics.Bitmap;

/** Gives transformations a bitmap to draw into; this pool keeps none, so each is new. */
public class c {

    public Bitmap a(int width, int height, Bitmap.Config config) {
        // Never null here, unlike Glide's pool, which returns null when it holds no matching
        // bitmap.
        return Bitmap.createBitmap(width, height, config == null ? Bitmap.Config.ARGB_8888 : config);
    }
}
