/*
 * Holds the tap listener types and the coordinate conversion used by PhotoView; the private
 * constructor keeps it from being instantiated.
 */
package com.valnorix.higirl.widget.photoview;

import android.graphics.RectF;
import android.view.View;

/**
 * Tap callbacks of a PhotoView.
 */
public final class PhotoViewAttacher {

    private PhotoViewAttacher() {
    }

    /**
     * Called on a single tap on the photo. x and y give the tap point as a fraction of the shown
     * image (0..1 inside it; below 0 or above 1 when the tap was beside it).
     */
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * The same callback under its other name.
     */
    public interface PhotoTapListener extends OnPhotoTapListener {
    }

    /**
     * Turns a tap in view coordinates into fractions of the displayed image rectangle. With no
     * image shown the fractions are of the view itself.
     */
    static float[] toPhotoFraction(View view, RectF displayRect, float x, float y) {
        if (displayRect == null || displayRect.width() <= 0 || displayRect.height() <= 0) {
            // The view size is floored at 1 so a view not yet laid out causes no division by zero;
            // e.g. width 0 divides x by 1.
            float width = Math.max(1, view.getWidth());
            float height = Math.max(1, view.getHeight());
            return new float[]{x / width, y / height};
        }
        // Example: a rect with top 50 and height 200 and a tap at y 20 gives -0.15, a point above
        // the image.
        return new float[]{(x - displayRect.left) / displayRect.width(),
                (y - displayRect.top) / displayRect.height()};
    }
}
