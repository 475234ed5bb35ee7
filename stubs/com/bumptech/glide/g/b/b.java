// Replacement of Glide 3's GlideDrawableImageViewTarget (scrambled as com.bumptech.glide.g.b.b) doing real work: shows a load in an ImageView.
package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.g.a.c;

/**
 * Shows the placeholder, then the loaded drawable (through the animation when there is one) or
 * the error drawable, in the ImageView. A new load into the same view cancels the earlier one.
 */
public class b extends i<com.bumptech.glide.d.d.b.b> {

    protected final ImageView view;

    public b(ImageView view) {
        if (view == null) {
            throw new NullPointerException("view must not be null");
        }
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // A null error drawable leaves the view as it is; Glide's ImageViewTarget sets it
        // regardless.
        if (errorDrawable != null) {
            view.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onResourceReady(com.bumptech.glide.d.d.b.b resource, c<? super com.bumptech.glide.d.d.b.b> glideAnimation) {
        if (glideAnimation == null || !glideAnimation.a(resource, view)) {
            view.setImageDrawable(resource);
        }
    }
}
