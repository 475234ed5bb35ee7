/*
 * Keeps a static map from string keys to soft references of bitmaps, and recycleAll frees every
 * bitmap that is still alive.
 */
package com.valnorix.higirl.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class BitmapCache {
    private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

    public static void recycleAll() {
        if (cache != null) {
            Set<String> keys = cache.keySet();
            Iterator<String> kiter = keys.iterator();
            while (kiter.hasNext()) {
                String k = kiter.next();
                SoftReference<Bitmap> sr = cache.get(k);
                // A soft reference may already be cleared by the collector, and recycling twice is
                // pointless, so only live, unrecycled bitmaps are recycled.
                if (sr != null && sr.get() != null && !sr.get().isRecycled()) {
                    sr.get().recycle();
                }
            }
            cache.clear();
            // After the map is nulled, the null check makes any later recycleAll call do nothing.
            cache = null;
            System.gc();
        }
    }
}
