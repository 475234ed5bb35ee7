// Replacement of Glide 3's GlideAnimation (scrambled as com.bumptech.glide.g.a.c) doing real work: how a loaded image appears in its view.
package com.bumptech.glide.g.a;

import android.view.View;

/** Shows a loaded resource in a view with an animation. */
public interface c<R> {
    /**
     * Shows current in the view with the animation; returns false when it did nothing, so the
     * target shows the resource itself.
     */
    boolean a(R current, View view);
}
