/*
 * Draws a progress ring in the view's padded box, at most 22 dp in radius: a filled disc, a faint
 * full ring, and a white arc from the top whose sweep grows with progress. The percentage is drawn
 * in the centre. The setters clamp the value and ask for a redraw, from the UI thread or from any
 * thread.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round upload progress: a faint ring with an arc over it for the done part (0 to 100) and the
 * percentage in the middle, drawn over a dimmed disc so it shows on top of a photo.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    /**
     * Always within 0..100, since both setters pass through clamp.
     */
    private int progress = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * 3 dp converted to pixels once in init. It is shared by the ring and the arc, and it also
     * pulls the ring in from the disc edge.
     */
    private float strokeWidth;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#66000000"));

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(Color.parseColor("#66FFFFFF"));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress (clamped to 0..100); call on the UI thread. */
    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    /** Sets the progress from any thread; the view redraws on the UI thread. */
    public void setProgressNotInUiThread(int progress) {
        this.progress = clamp(progress);
        postInvalidate();
    }

    private int clamp(int value) {
        // For example, -5 becomes 0 and 150 becomes 100.
        return Math.max(0, Math.min(MAX, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn before layout or when padding leaves no room.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // At density 2, a 200 by 120 view without padding gives size 120 and radius min(60, 44) =
        // 44 px.
        float radius = Math.min(size / 2f, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
                getResources().getDisplayMetrics()));

        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        // Inset by the stroke width (6 px at density 2, giving a ring radius of 38) so the stroke,
        // centred on its path, ends inside the disc.
        float ringRadius = radius - strokeWidth;
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);
        arcRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90 degrees to
        // the right side, and useCenter false draws only the stroke.
        canvas.drawArc(arcRect, -90, 360f * progress / MAX, false, progressPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so the baseline moves below the centre by half the text height;
        // ascent -20 and descent 5 put it at cy + 7.5.
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
