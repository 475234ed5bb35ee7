// Replacement of Glide 3's Downsampler (scrambled as com.bumptech.glide.d.d.a.f) doing real work: the decode options every load starts from.
package com.bumptech.glide.d.d.a;

import android.graphics.BitmapFactory;

/** Holds the decode options that every image decode starts from. */
public class f {

    private static final BitmapFactory.Options DEFAULTS = new BitmapFactory.Options();

    /** The shared default options; changes to them apply to every later decode. */
    public static synchronized BitmapFactory.Options b() {
        return DEFAULTS;
    }

    /** Fresh options for one decode, with the flags of the shared defaults. */
    @SuppressWarnings("deprecation")
    public static synchronized BitmapFactory.Options newOptions() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable = DEFAULTS.inPurgeable;
        o.inInputShareable = DEFAULTS.inInputShareable;
        o.inDither = DEFAULTS.inDither;
        o.inPreferQualityOverSpeed = DEFAULTS.inPreferQualityOverSpeed;
        return o;
    }
}
