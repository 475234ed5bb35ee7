// Replacement of Glide 3's DrawableRequestBuilder (scrambled names) doing real work: the options of one image load, then into() runs it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.d.Key;
import com.bumptech.glide.d.b.b_2;
import com.bumptech.glide.g.b.h;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of one load: cache strategy, signature, listener, placeholder and error images,
 * size, scaling, transformations, animation. {@link #a(h)} starts the load into a target.
 */
public class DrawableRequestBuilder {

    static final int FIT_NONE = 0;
    static final int FIT_CENTER_CROP = 1;
    static final int FIT_CENTER = 2;

    final Context context;
    final Object model;
    final String modelId;
    b_2 diskCacheStrategy = b_2.ALL;
    Key signature;
    com.bumptech.glide.g.d listener;
    boolean skipMemoryCache;
    int placeholderId;
    Drawable placeholder;
    int errorId;
    Drawable errorDrawable;
    int fit = FIT_NONE;
    int overrideWidth;
    int overrideHeight;
    boolean animate = true;
    boolean asBitmap;
    final List<com.bumptech.glide.d.d.a.d> transformations = new ArrayList<>();

    DrawableRequestBuilder(Context context, Object model, String modelId) {
        this.context = context;
        this.model = model;
        this.modelId = modelId;
    }

    /** What is kept in the disk cache. */
    public DrawableRequestBuilder a(b_2 strategy) {
        // The strategy is only stored: the load never reads it and keeps downloaded http(s) data
        // on disk whatever it is, unlike Glide, where it decides whether source data, transformed
        // results or nothing is kept on disk.
        this.diskCacheStrategy = strategy == null ? b_2.ALL : strategy;
        return this;
    }

    /** Signature that separates this load's cached data from loads of the same model with another signature. */
    public DrawableRequestBuilder a(Key signature) {
        this.signature = signature;
        return this;
    }

    /** Listener told before the target how the load ended. */
    public DrawableRequestBuilder a(com.bumptech.glide.g.d listener) {
        this.listener = listener;
        return this;
    }

    /** true: the memory cache is neither read nor filled. */
    public DrawableRequestBuilder a(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    public DrawableRequestBuilder a(int placeholderResId) {
        this.placeholderId = placeholderResId;
        this.placeholder = null;
        return this;
    }

    public DrawableRequestBuilder a(Drawable placeholder) {
        this.placeholder = placeholder;
        this.placeholderId = 0;
        return this;
    }

    public DrawableRequestBuilder b(int errorResId) {
        this.errorId = errorResId;
        this.errorDrawable = null;
        return this;
    }

    public DrawableRequestBuilder b(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
        this.errorId = 0;
        return this;
    }

    /** Crops the image to fill the requested size. */
    public DrawableRequestBuilder a() {
        // The crop takes effect only when a size is also set with a(int, int); without one nothing
        // is cropped, unlike Glide, which crops to the target view's size.
        this.fit = FIT_CENTER_CROP;
        return this;
    }

    /** Scales the image to fit inside the requested size. */
    public DrawableRequestBuilder b() {
        this.fit = FIT_CENTER;
        return this;
    }

    /** Decodes to this size in pixels instead of the target view's size. */
    public DrawableRequestBuilder a(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    /** Shows the image without the fade. */
    public DrawableRequestBuilder d() {
        this.animate = false;
        return this;
    }

    /** Adds a transformation applied to the decoded bitmap. */
    public DrawableRequestBuilder a(com.bumptech.glide.d.d.a.d transformation) {
        // Each call adds one more transformation, applied in order after decoding, and a null is
        // skipped; in Glide a later transform call replaces the earlier one.
        if (transformation != null) {
            transformations.add(transformation);
        }
        return this;
    }

    /** Delivers a Bitmap instead of a drawable (a GIF gives its first frame). */
    public DrawableRequestBuilder h() {
        this.asBitmap = true;
        return this;
    }

    /** Starts the load into the target (on the main thread) and returns the target. */
    public <Y extends h> Y a(Y target) {
        // Unlike Glide, which throws when into is called off the main thread, this does not check
        // the thread.
        if (target == null) {
            throw new IllegalArgumentException("target must not be null");
        }
        new GlideRequest(Glide.b(context), this, target).begin();
        return target;
    }
}
