// Replacement of Glide 3's DrawableCrossFadeViewAnimation doing real work: fades a freshly loaded image into its ImageView.
package com.bumptech.glide.g.a;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/** Sets the drawable on the ImageView and fades it in. */
public class FadeAnimation<R> implements c<R> {

    public static final int DURATION_MS = 300;

    @Override
    public boolean a(R current, View view) {
        if (!(current instanceof Drawable) || !(view instanceof ImageView)) {
            return false;
        }
        ((ImageView) view).setImageDrawable((Drawable) current);
        // Fades in from nothing; Glide's cross-fade starts from the drawable shown before.
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(DURATION_MS);
        view.startAnimation(fade);
        return true;
    }
}
