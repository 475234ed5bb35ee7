// Replacement of Glide 3's GlideBitmapDrawable (scrambled as com.bumptech.glide.d.d.a.j) doing real work: the drawable of a loaded still image.
package com.bumptech.glide.d.d.a;

import android.graphics.Bitmap;

/** A loaded still image. */
public class j extends com.bumptech.glide.d.d.b.b {

    public j(Bitmap bitmap) {
        super(bitmap);
    }

    /** The decoded bitmap. */
    public Bitmap b() {
        return bitmap;
    }
}
