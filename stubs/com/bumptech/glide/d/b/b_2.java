// Replacement of Glide 3's DiskCacheStrategy (scrambled as com.bumptech.glide.d.b.b_2) doing real work: what a load keeps in the disk cache.
package com.bumptech.glide.d.b;

/**
 * What a load keeps on disk. Both keep the downloaded data of a remote image, so the next load
 * of the same URL and signature reads it from disk; decoded results are kept in memory.
 */
public enum b_2 {
    /**
     * Glide 3 also has NONE and RESULT, and its ALL also keeps decoded results on disk.
     */
    ALL,
    SOURCE
}
