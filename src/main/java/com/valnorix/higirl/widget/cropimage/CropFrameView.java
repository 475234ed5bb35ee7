/*
 * Full-screen overlay that computes a centred frame of a given aspect ratio and dims the area
 * around it. setAspect may run before layout, so updateFrame runs again from onSizeChanged once
 * the view has a size. ActivityCropImage reads the result through getFrameRect when it crops.
 */
package com.valnorix.higirl.widget.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Overlay of the crop screen: dims everything outside a centred frame of the requested aspect
 * ratio and outlines the frame. It takes no touches, so the image under it can be moved and
 * zoomed.
 */
public class CropFrameView extends View {

    private int aspectWidth = 1;
    private int aspectHeight = 1;
    private final RectF frameRect = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Gap of 16 dp, in pixels, kept between the frame and each edge of the view.
     */
    private float margin;

    public CropFrameView(Context context) {
        super(context);
        init();
    }

    public CropFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        maskPaint.setColor(Color.parseColor("#99000000"));
        maskPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    /** Ratio of the frame, for example 750 x 380. Non-positive values give a square. */
    public void setAspect(int width, int height) {
        aspectWidth = width > 0 ? width : 1;
        aspectHeight = height > 0 ? height : 1;
        // Before layout getWidth() is 0 and updateFrame does nothing; onSizeChanged computes the
        // frame later.
        updateFrame(getWidth(), getHeight());
        invalidate();
    }

    /** The frame in this view's coordinates (the same as the image view's, both fill the screen). */
    public RectF getFrameRect() {
        // Returns a copy, so callers cannot change the frame that is drawn.
        return new RectF(frameRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFrame(w, h);
    }

    private void updateFrame(int w, int h) {
        // Skips an unmeasured size, which leaves frameRect empty until a real size arrives.
        if (w == 0 || h == 0) {
            return;
        }
        float maxWidth = w - margin * 2;
        float maxHeight = h - margin * 2;
        // Tries the full width first and fits to the height if the result is too tall. On a 1080 x
        // 1920 view with 48 px margins, a ratio of 750 x 380 gives a frame of 984 x about 498.6,
        // which fits.
        float frameWidth = maxWidth;
        float frameHeight = frameWidth * aspectHeight / aspectWidth;
        if (frameHeight > maxHeight) {
            frameHeight = maxHeight;
            frameWidth = frameHeight * aspectWidth / aspectHeight;
        }
        float left = (w - frameWidth) / 2f;
        float top = (h - frameHeight) / 2f;
        frameRect.set(left, top, left + frameWidth, top + frameHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // The top and bottom bands span the full width, while the side bands cover only the
        // frame's rows, so no area is dimmed twice.
        canvas.drawRect(0, 0, w, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect, borderPaint);
    }
}
