// Replacement of Glide 3's GifDrawable (scrambled as com.bumptech.glide.d.d.d.b) doing real work: the drawable of a loaded GIF, shown as its first frame.
package com.bumptech.glide.d.d.d;

import android.graphics.Bitmap;

/** A loaded GIF; it shows its first frame. */
public class b extends com.bumptech.glide.d.d.b.b {

    /**
     * Never animates, unlike Glide's GifDrawable.
     */
    public b(Bitmap firstFrame) {
        super(firstFrame);
    }

    /** The first frame. */
    public Bitmap b() {
        return bitmap;
    }
}
