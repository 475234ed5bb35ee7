/*
 * Row of round page dots, centered within the padding, with one dot drawn in the selected paint.
 * It is driven through the ColorCallback methods that BannerAdView calls: setRange sets the dot
 * count and the selected dot, and setPaddingLeft moves the selection. The scroll and visibility
 * hooks do nothing. Sizes are given in dp and stored as pixels, measured width follows the dot
 * count, and nothing is drawn below a minimum page count.
 */
package com.valnorix.higirl.life.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.valnorix.higirl.life.ColorCallback;

public class DotAdIndicator extends View implements ColorCallback {

    /**
     * The minimum page number to trigger the display of the indicator.
     */
    private int minPageNumToDisplay = 2;

    /**
     * These paint are used to draw the dots in unselect state.
     */
    private Paint unselectedPaint;

    /**
     * These paint are used to draw the dot in select state.
     */
    private Paint selectedPaint;

    /**
     * Reused for every dot in onDraw instead of being allocated for each frame.
     */
    private RectF dotRect;
    /** 选中的为哪个圆点*/
    private int selectedIndex;
    /** 总共有几个圆点*/
    private int pageCount;

    /**
     * Both in pixels: dp times density, rounded up, so 5 dp at density 3 gives 15 px.
     */
    private int dotWidth;
    private int gapWidth;
    private int color;

    public DotAdIndicator(Context context) {
        super(context);
        // The paints and the rect must exist before initPaints, which sets colors on them.
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotRect = new RectF();
        initPaints();
    }

    public DotAdIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotRect = new RectF();
        initPaints();
    }

    public DotAdIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotRect = new RectF();
        initPaints();
    }
    /**
     * Public, so calling it again resets both colors and the dot and gap sizes to their defaults.
     */
    public void initPaints() {

        // initialize paint
        selectedPaint.setColor(0xFFFF7070);
        unselectedPaint.setColor(0xFFFFFFFF);

        float r = getResources().getDisplayMetrics().density;
        dotWidth = (int) Math.ceil(5 * r);
        gapWidth = (int) Math.ceil(5 * r);
    }


    public void setSelectedPaintStyle(Paint.Style style) {
        selectedPaint.setStyle(style);
    }

    public void setUnselectedPaintStyle(Paint.Style style) {
        unselectedPaint.setStyle(style);
    }

    /**
     * Measured height includes this stroke width, hence the relayout; it changes drawing only when
     * the style includes stroke.
     */
    public void setPaintWidth(int width) {
        selectedPaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    public void setUnselectPaintWidth(int width) {
        // Unlike setPaintWidth, this neither relayouts nor redraws, and measureHeight does not
        // read it.
        unselectedPaint.setStrokeWidth(width);
    }


    @Override
    public void setColor(int color) {
        // Both paints get one color, so the selected dot matches the rest until setSelectedColor
        // or setUnselectedColor changes one of them.
        this.color = color;
        selectedPaint.setColor(color);
        unselectedPaint.setColor(color);
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedPaint.setColor(color);
        invalidate();
    }


    public int getSelectedColor() {
        return selectedPaint.getColor();
    }


    public void setUnselectedColor(int color) {
        unselectedPaint.setColor(color);
        invalidate();
    }


    public int getUnselectedColor() {
        return unselectedPaint.getColor();
    }


    /**
     * Takes dp and stores pixels, as setDotWidth does; both only redraw, so the measured width
     * catches up at the next layout pass.
     */
    public void setGapWidth(float gapWidth) {
        final float r = getResources().getDisplayMetrics().density;
        this.gapWidth = (int) Math.ceil(gapWidth * r);
        invalidate();
    }


    public void setDotWidth(float dotWidth) {
        final float r = getResources().getDisplayMetrics().density;
        this.dotWidth = (int) Math.ceil(dotWidth * r);
        invalidate();
    }


    public void setMinPageNumToDisplay(int minPageNumToDisplay) {
        // Takes effect at the next draw; no redraw is requested here.
        this.minPageNumToDisplay = minPageNumToDisplay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = pageCount;

        // In the layout editor, fake data of 7 dots with the third one selected gives a preview.
        if (isInEditMode()) {
            count = 7;
            selectedIndex = 2;
        }
        if (count < minPageNumToDisplay) {
            return;
        }

        final float dotAndGapWidth = dotWidth + gapWidth;
        // No gap follows the last dot: 3 dots of 15 px with 15 px gaps span 30 * 3 - 15 = 75 px.
        final float indicatorWidth = dotAndGapWidth * count - gapWidth;
        // Centers the row between the paddings; with width 300, no padding and 75 px of dots,
        // startX = 112.5.
        final float startX = (getWidth() + getPaddingLeft() - getPaddingRight() - indicatorWidth) / 2f;
        final float startY = (getHeight() + getPaddingTop() - getPaddingBottom() - dotWidth) / 2f;
        // Translating lets every dot be placed from 0, and restore undoes it for later drawing.
        canvas.save();
        canvas.translate(startX, startY);
        for (int i = 0; i < count; i++) {
            float l = i * dotAndGapWidth;
            float r = l + dotWidth;
            // A square rect, so each oval is a circle dotWidth across.
            dotRect.set(l, 0, r, dotWidth);
            canvas.drawOval(dotRect, (i == selectedIndex) ? selectedPaint : unselectedPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        float result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Unless the size is exact, width is the onDraw span plus horizontal padding, or padding
        // alone with one page or none; AT_MOST caps the result.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width of the content
            if (pageCount > 1)
                result = pageCount * (dotWidth + gapWidth) - gapWidth + getPaddingLeft() + getPaddingRight();
            else
                result = getPaddingLeft() + getPaddingRight();

            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) Math.ceil(result);
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        float result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Content height is one dot plus the selected paint's stroke width plus vertical padding.
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the height of the content
            result = dotWidth + selectedPaint.getStrokeWidth() +
                    getPaddingTop() + getPaddingBottom();

            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return (int) Math.ceil(result);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the base View state is kept; selectedIndex and pageCount are not saved and come
        // back through setRange.
        Parcelable superState = super.onSaveInstanceState();
        return superState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }



    @Override
    public void setScaleAt(int i, float positionOffset,
                           int positionOffsetPixels) {
    }

    @Override
    public void setPaddingLeft(int position) {
        // Skipped while pageCount is 0, which also avoids an int modulo by zero; position 104 with
        // 3 dots selects dot 2.
        if (pageCount != 0) {
            selectedIndex = position % pageCount;
            invalidate();
        }
    }

    @Override
    public void setVisible(int visible) {
    }

    @Override
    public void setRange(int selectedIndex, int pageCount) {
        // A zero count is ignored and the previous dots stay; relayout is needed because measured
        // width depends on pageCount.
        if (0 != pageCount) {
            this.selectedIndex = selectedIndex % pageCount;
            this.pageCount = pageCount;
            requestLayout();
            invalidate();
        }
    }
}
