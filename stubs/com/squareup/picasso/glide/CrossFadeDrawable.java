// Replacement of the app's CrossFadeDrawable (in picasso's package) doing real work: fades a new bitmap over what an ImageView shows.
package com.squareup.picasso.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/** A two-layer drawable that cross-fades from the view's current image to a new bitmap. */
public class CrossFadeDrawable extends TransitionDrawable {

    public static final int FADE_DURATION_MS = 200;

    private CrossFadeDrawable(Drawable from, Drawable to) {
        super(new Drawable[]{from, to});
        setCrossFadeEnabled(true);
    }

    /** Shows the bitmap in the view, fading it in over the image (or placeholder) shown now. */
    public static void setBitmap(ImageView view, Context context, Bitmap bitmap) {
        Drawable to = new BitmapDrawable(context.getResources(), bitmap);
        Drawable from = view.getDrawable();
        if (from instanceof CrossFadeDrawable) {
            // an earlier fade: start from the image it ends on
            from = ((CrossFadeDrawable) from).getDrawable(1);
        }
        if (from == null) {
            from = new ColorDrawable(Color.TRANSPARENT);
        }
        CrossFadeDrawable fade = new CrossFadeDrawable(from, to);
        view.setImageDrawable(fade);
        fade.startTransition(FADE_DURATION_MS);
    }
}
