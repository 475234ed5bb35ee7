// Replacement of Glide 3's DecodeFormat (scrambled as com.bumptech.glide.d.a_2) doing real work: the pixel format images are decoded to.
package com.bumptech.glide.d;

public enum a_2 {
    /** 32 bits per pixel. */
    PREFER_ARGB_8888,
    /** 16 bits per pixel; images with transparency still get ARGB_8888. */
    PREFER_RGB_565
}
