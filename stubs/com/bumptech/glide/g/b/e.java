// Replacement of Glide 3's SimpleTarget (scrambled as com.bumptech.glide.g.b.e) doing real work: a target that takes the resource in code.
package com.bumptech.glide.g.b;

/** A target not tied to a view; the image is decoded at its full size (capped to the screen). */
public abstract class e<Z> extends i<Z> {
    /**
     * Glide's SimpleTarget also has a width and height constructor.
     */
    public e() {
    }
}
