// Replacement of Glide 3's BaseTarget (scrambled as com.bumptech.glide.g.b.i) doing real work: a target that ignores the start and the failure.
package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

/** A target whose start and failure do nothing; subclasses take the resource. */
public abstract class i<Z> implements h<Z> {

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
    }
}
