/*
 * Draws a pull-to-refresh indicator on the layout's own canvas as a frame-driven state machine. An
 * idle line (state 0) becomes, after beginRefresh, a padding slide (1), a growing arc (2), an
 * unwinding arc (3) and a looping half circle (4), with the refresh listener called on entry to
 * state 3. Once markRefreshDone is set, state 2 or 4 exits to state 5, which unfolds the arc, and
 * state 6 slides the padding up and stops drawing until reset. Each onDraw advances frame by one
 * and schedules the next frame only while top padding is positive.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.refreshlistview.RefreshListView;

public class LinearLayoutForRefreshListView extends LinearLayout {
    private Paint paint;
    private int arcSize;
    private Context context;
    private int viewHeight;
    private int viewWidth;
    private int lineMargin;
    private RectF arcRect;
    private int state;
    private int frame;
    private int angleStep;
    private int pullCount;
    private int loopCount;
    private float strokeWidth;

    private boolean refreshFinished;

    private RefreshListView.RefreshListener refreshListener;

    private int maxPadding;
    private int padStep;

    private final int fullCircle = 360;

    public LinearLayoutForRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public LinearLayoutForRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinearLayoutForRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        strokeWidth = DensityUtils.b(context, 1);
        arcSize = DensityUtils.b(context, 17);
        this.context = context;
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.common_red));
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        lineMargin = DensityUtils.b(context, 30);

        // A LinearLayout skips onDraw by default; without this the animation never runs.
        this.setWillNotDraw(false);

        state = 0;
        arcRect = new RectF();
        angleStep = 15;
        frame = 0;
        pullCount = 0;
        refreshFinished = false;
        loopCount = 0;
        maxPadding = 0;
        padStep = 10;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight give the size from the last layout, not the one just measured.
        viewWidth = getWidth();
        viewHeight = getHeight();
        // maxPadding keeps the tallest height seen, capped at DensityUtils.b(context, 100); state
        // 1 stops lifting the padding at half of it.
        maxPadding = Math.max(maxPadding, viewHeight);
        maxPadding = Math.min(maxPadding, DensityUtils.b(context, 100));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frame++;
        canvas.save();
        // Idle: a vertical line centred horizontally and inset by lineMargin at both ends, drawn
        // only when the view is tall enough to leave room.
        if (state == 0 && viewHeight > lineMargin * 2) {
            canvas.drawLine(viewWidth / 2, lineMargin, viewWidth / 2, viewHeight - lineMargin, paint);
        } else if (state == 1) {
            // Each frame lifts the top padding by padStep (10) until it is at most half of
            // maxPadding; then frame restarts at 0 for state 2.
            if (getPaddingTop() > maxPadding / 2) {
                setPadding(0, getPaddingTop() - padStep, 0, 0);
                canvas.drawLine(viewWidth / 2, lineMargin, viewWidth / 2, viewHeight - lineMargin, paint);
            } else {
                canvas.drawLine(viewWidth / 2, lineMargin, viewWidth / 2, viewHeight - lineMargin, paint);
                frame = 0;
                state = 2;
            }

        } else if (state == 2) {
            // The sweep grows 15 degrees a frame while the line's top drops 2 per frame; frame 12
            // gives 180 and frame 22 gives 330, where state 3 takes over.
            int angle = angleStep * frame;
            if (lineMargin + frame * 2 <= viewHeight - lineMargin) {
                canvas.drawLine(viewWidth / 2, lineMargin + frame * 2, viewWidth / 2, viewHeight - lineMargin, paint);
            }
            // The pivot is the centre of the arc's box, which the translate places with its middle
            // on the line's bottom end, so drawArc can use a box at the origin.
            canvas.rotate(180 - angle, viewWidth / 2 + arcSize / 2, viewHeight - lineMargin);
            canvas.translate(viewWidth / 2, viewHeight - lineMargin - arcSize / 2);

            paint.setStyle(Paint.Style.STROKE);
            arcRect.set(0, 0, arcSize, arcSize);
            canvas.drawArc(arcRect, 0, angle, false, paint);
            paint.setStyle(Paint.Style.FILL);
            // A finished refresh can leave only at a sweep of exactly 180 (frame 12); frame -1
            // makes the next onDraw's increment start state 5 at 0.
            if (angle == 180 && refreshFinished) {
                state = 5;
                frame = -1;
            } else if (angle >= (360 - angleStep * 2)) {
                state = 3;
                frame = 0;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        } else if (state == 3) {
            // The sweep shrinks 15 a frame from 330 while the rotation turns 30 a frame, so the
            // arc spins as it shortens; at frame 10 it reaches 180 and state 4 begins without
            // resetting frame.
            int angle = (360 - angleStep * 2) - frame * angleStep;
            canvas.rotate(180 - angle - frame * angleStep * 2, viewWidth / 2 + arcSize / 2, viewHeight - lineMargin);
            canvas.translate(viewWidth / 2, viewHeight - lineMargin - arcSize / 2);
            paint.setStyle(Paint.Style.STROKE);
            arcRect.set(0, 0, arcSize, arcSize);

            canvas.drawArc(arcRect, 0, angle, false, paint);

            paint.setStyle(Paint.Style.FILL);
            if (angle <= 180) {
                state = 4;
            }

        } else if (state == 4) {
            // A fixed half circle turns 15 degrees a frame; continuing from frame 10, frame 11
            // gives -315 and frame 14 gives -360, the first full turn, then every 24 frames, and
            // only those frames can hand over to state 5.
            int angle = -180 - (frame - 2) * angleStep;
            canvas.rotate(angle, viewWidth / 2 + arcSize / 2, viewHeight - lineMargin);
            canvas.translate(viewWidth / 2, viewHeight - lineMargin - arcSize / 2);

            paint.setStyle(Paint.Style.STROKE);
            arcRect.set(0, 0, arcSize, arcSize);
            canvas.drawArc(arcRect, 0, 180, false, paint);
            paint.setStyle(Paint.Style.FILL);

            if (angle % 360 == 0) {
                loopCount++;
                if (refreshFinished) {
                    state = 5;
                    frame = -1;
                }
            }
        } else if (state == 5) {
            // From frame 0 the sweep 180 - angle shrinks 15 a frame while a line at the arc's
            // right end grows upward 10 a frame; once angle passes 180, at frame 13, state 6
            // follows.
            int angle = angleStep * frame;

            canvas.drawLine(viewWidth / 2 + arcSize, viewHeight - lineMargin - arcSize / 2 - 10 * frame,
                    viewWidth / 2 + arcSize, viewHeight - lineMargin, paint);

            canvas.translate(viewWidth / 2, viewHeight - lineMargin - arcSize / 2);

            paint.setStyle(Paint.Style.STROKE);
            arcRect.set(0, 0, arcSize, arcSize);
            canvas.drawArc(arcRect, 0, 180 - angle, false, paint);
            paint.setStyle(Paint.Style.FILL);

            if (angle > 180) {
                state = 6;
                pullCount = 0;
            }
        } else if (state == 6) {
            // Top padding drops 20 each frame; once it goes below zero onDraw is switched off
            // until reset.
            pullCount++;
            canvas.drawLine(viewWidth / 2 + arcSize, viewHeight - lineMargin - arcSize / 2 - 20 * frame, viewWidth / 2
                    + arcSize, viewHeight - lineMargin - 20 * pullCount, paint);

            setPadding(0, getPaddingTop() - 20, 0, 0);
            if (getPaddingTop() < 0) {
                this.setWillNotDraw(true);
            }
        }
        // Restoring before super.onDraw keeps this frame's rotate and translate off the children
        // and later frames.
        canvas.restore();

        // With zero padding the indicator redraws only when something else invalidates it.
        if (getPaddingTop() > 0) {
            postInvalidate();
        }
        super.onDraw(canvas);
    }

    /**
     * Jumps straight to the closing slide without resetting frame.
     */
    public void collapse() {
        state = 6;
    }

    public void beginRefresh() {
        state = 1;
        frame = 0;
    }

    /**
     * Read only at the exit points of states 2 and 4.
     */
    public void markRefreshDone() {
        refreshFinished = true;
    }

    /**
     * Padding is left as it is; drawing is switched back on in case state 6 turned it off.
     */
    public void reset() {
        state = 0;
        angleStep = 15;
        frame = 0;
        pullCount = 0;
        refreshFinished = false;
        loopCount = 0;
        maxPadding = 0;
        this.setWillNotDraw(false);
    }

    public void setOnRefreshListener(RefreshListView.RefreshListener listener) {
        refreshListener = listener;
    }
}
