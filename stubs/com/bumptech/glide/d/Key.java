// Replacement of Glide 3's Key (load.Key) doing real work: names a cached item in scrambled Glide (com.bumptech.glide).
package com.bumptech.glide.d;

/** Something that names a cached item; equal keys name the same item. */
public interface Key {
    /** A text that is the same for equal keys; the disk cache names its files after it. */
    String keyString();
}
