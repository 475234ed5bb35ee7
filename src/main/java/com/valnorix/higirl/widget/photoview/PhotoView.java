/*
 * Extends the imagezoom touch view with fit-to-screen display and a single-tap callback whose
 * point is mapped into image fractions by PhotoViewAttacher.toPhotoFraction.
 */
package com.valnorix.higirl.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Zoomable image: pinch or double-tap to zoom, drag to move (imagezoom's ImageViewTouch). A
 * single tap is reported to the OnPhotoTapListener with the tap point relative to the image;
 * a long press goes to the view's OnLongClickListener.
 */
public class PhotoView extends ImageViewTouch {

    private PhotoViewAttacher.OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        // Delegates so that this constructor path also sets the fit-to-screen display type.
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The library's own single-tap handling runs first in every case.
        boolean handled = super.onSingleTapConfirmed(e);
        if (photoTapListener != null) {
            // Example: an image shown at left 100 with width 400 and a tap at x 300 gives 0.5.
            // With a listener set, the tap is always reported as handled.
            float[] point = PhotoViewAttacher.toPhotoFraction(this, getBitmapRect(), e.getX(), e.getY());
            photoTapListener.onPhotoTap(this, point[0], point[1]);
            return true;
        }
        return handled;
    }
}
