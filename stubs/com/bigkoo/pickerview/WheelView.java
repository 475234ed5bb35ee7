// Replacement of Android-PickerView's WheelView doing real work: a scrollable column of values used by TimePickerView.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One column of a picker: shows the selected value on the centre row between two divider lines
 * and some values above and below it. Dragging moves the selection by whole rows.
 */
public class WheelView extends View {

    /** Told when the selected index changes. */
    public interface OnItemSelectedListener {
        void onItemSelected(WheelView wheel, int index);
    }

    private static final int VISIBLE_ROWS = 7;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final List<String> items = new ArrayList<>();
    private String label;
    private boolean centerLabel = true;
    private float lineSpacing = 1.6f;
    private int textXOffset;
    private int selected;
    private float dragOffset;
    private float lastY;
    private float downY;
    private OnItemSelectedListener listener;

    public WheelView(Context context) {
        super(context);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(18);
        setColors(0xFF2a2a2a, 0xFFa8a8a8, 0xFFd5d5d5);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(List<String> values) {
        items.clear();
        if (values != null) {
            items.addAll(values);
        }
        if (selected >= items.size()) {
            selected = Math.max(0, items.size() - 1);
        }
        requestLayout();
        invalidate();
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** label shown beside the centre row (centerLabel) or after every value. */
    public void setLabel(String label, boolean centerLabel) {
        this.label = label;
        this.centerLabel = centerLabel;
        invalidate();
    }

    public void setTextSize(int sp) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        requestLayout();
    }

    public void setColors(int centerColor, int outColor, int dividerColor) {
        centerPaint.setColor(centerColor);
        outPaint.setColor(outColor);
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        this.lineSpacing = multiplier;
        requestLayout();
    }

    public void setTextXOffset(int px) {
        this.textXOffset = px;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return selected;
    }

    public void setCurrentItem(int index) {
        int clamped = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        if (clamped != selected) {
            selected = clamped;
            if (listener != null) {
                listener.onItemSelected(this, selected);
            }
        }
        invalidate();
    }

    private float rowHeight() {
        FontMetrics fm = centerPaint.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private String textOf(int index) {
        String text = items.get(index);
        if (!centerLabel && label != null) {
            text = text + label;
        }
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f + textXOffset;
        FontMetrics fm = centerPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * row + dragOffset;
            boolean center = Math.abs(y - centerY) < row / 2f;
            canvas.drawText(textOf(index), x, y + baselineShift, center ? centerPaint : outPaint);
        }
        canvas.drawLine(0, centerY - row / 2f, getWidth(), centerY - row / 2f, dividerPaint);
        canvas.drawLine(0, centerY + row / 2f, getWidth(), centerY + row / 2f, dividerPaint);
        if (centerLabel && label != null && !items.isEmpty()) {
            float textWidth = centerPaint.measureText(items.get(selected));
            float labelX = x + textWidth / 2f + centerPaint.measureText(label) / 2f + 4;
            canvas.drawText(label, labelX, centerY + baselineShift, centerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                // whole rows dragged past the centre change the selection
                while (dragOffset > row / 2f && selected > 0) {
                    dragOffset -= row;
                    setCurrentItem(selected - 1);
                }
                while (dragOffset < -row / 2f && selected < items.size() - 1) {
                    dragOffset += row;
                    setCurrentItem(selected + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getY() - downY) < row / 4f) {
                    // a tap above or below the centre row moves to the tapped row
                    int rows = Math.round((event.getY() - getHeight() / 2f) / row);
                    setCurrentItem(selected + rows);
                }
                dragOffset = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
