/*
 * Draws a radial shade centred in the view before ImageView draws its picture, so the icon paints
 * over the shade. The gradient shader is rebuilt only when the view's size changes.
 * setFadeFraction scales the shade's alpha and asks for a redraw.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Icon button for use over a photo: a soft dark radial shade is drawn behind the icon so a white
 * icon stays readable on a light picture.
 */
public class GradientImageView extends ImageView {

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Size the current shader was built for. Both start at 0, so the first draw at a non-zero size
     * always builds a shader.
     */
    private int shadeWidth;
    private int shadeHeight;
    private float fadeFraction;

    public GradientImageView(Context context) {
        super(context);
    }

    public GradientImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 0: the shade shows whole; 1: it is gone (the title bar behind the icon is opaque then). */
    public void setFadeFraction(float fraction) {
        // Clamped to 0..1 so the alpha computed in onDraw stays within 0..255.
        fadeFraction = Math.max(0f, Math.min(1f, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The circle fits the shorter side; a zero-size view gets no shade, but the icon is still
        // drawn.
        float radius = Math.min(w, h) / 2f;
        if (radius > 0) {
            if (w != shadeWidth || h != shadeHeight) {
                shadeWidth = w;
                shadeHeight = h;
                shadePaint.setShader(new RadialGradient(w / 2f, h / 2f, radius,
                        Color.parseColor("#66000000"), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            }
            // e.g. fadeFraction 0.25 gives (int) (255 * 0.75) = 191; at 1 the alpha is 0 and the
            // circle draws nothing.
            shadePaint.setAlpha((int) (255 * (1 - fadeFraction)));
            canvas.drawCircle(w / 2f, h / 2f, radius, shadePaint);
        }
        super.onDraw(canvas);
    }
}
