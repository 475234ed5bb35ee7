/*
 * Holds the selection as a current index plus scrollOffset, the pixel distance from that item's
 * rest position. Drags reach doScroll through a GestureDetector; flings and snaps run in a
 * Scroller whose positions computeScroll replays into doScroll. doScroll moves currentItem
 * whenever the offset passes a whole row, so the offset stays within about a row. When motion
 * stops, justify slides the offset to 0 or a full row, and finishScrolling zeroes it and reports
 * onItemChanged if the index differs from the gesture's start.
 */
package com.valnorix.higirl.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical picker wheel drawing text items. The current item sits in the band in the middle; the
 * user drags or flings the column and it always comes to rest with one item in the band.
 * <p>
 * Subclasses supply the items and hear two events: {@link #onItemChanging} whenever the item in
 * the band changes (also while moving, and on setCurrentItem) and {@link #onItemChanged} when the
 * wheel has come to rest on an item other than the one it started from (and on setCurrentItem).
 */
public abstract class AbstractWheel extends View {

    private static final int SCROLL_DURATION = 300;

    /** Text size of the items in pixels; 0 means the default of 16sp. */
    public int textSize;

    private int visibleItems = 5;
    private int currentItem = 0;
    private String label;

    /** How far the column is moved from the rest position of currentItem, in pixels (down is +). */
    private float scrollOffset = 0;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position already applied. computeScroll subtracts it to get a step, and it is reset
     * to 0 whenever a fling or snap starts.
     */
    private int lastScrollY;
    private boolean scrolling = false;
    /**
     * True while the Scroller runs a snap from justify, false during a fling. It decides whether a
     * finished run ends the gesture or still needs a snap.
     */
    private boolean justifying = false;
    /**
     * currentItem when the gesture began; finishScrolling compares it with the final item.
     */
    private int itemAtScrollStart;

    public AbstractWheel(Context context) {
        super(context);
        init(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling or snap, so a touch catches a moving wheel.
                startScrolling();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives old minus new position, so the sign is flipped to make a
                // downward drag a positive offset.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // The fling may travel at most the height of all items either way, or one row when
                // there are none.
                int maxY = getItemHeight() * Math.max(1, getItemsCount());
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
                // Marks the run as a fling, so computeScroll follows it with a snap.
                justifying = false;
                postInvalidate();
                return true;
            }
        });
        // After a long press GestureDetector stops sending onScroll, so a slow, held drag would
        // freeze; long press is turned off for that reason.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    // ---- items, for subclasses

    protected abstract int getItemsCount();

    protected abstract String getItemText(int index);

    protected void onItemChanging(int oldValue, int newValue) {
    }

    protected void onItemChanged(int oldValue, int newValue) {
    }

    /** Call when the items were replaced: the current item is kept if it still exists. */
    protected void onItemsChanged() {
        int count = getItemsCount();
        if (currentItem >= count) {
            // e.g. current 7 with a new count of 5 becomes 4; with no items it becomes 0. Neither
            // listener event fires here.
            currentItem = Math.max(0, count - 1);
        }
        scroller.forceFinished(true);
        scrolling = false;
        justifying = false;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    // ---- public

    public int getVisibleItems() {
        return visibleItems;
    }

    /** Number of rows shown; an even number is shown as the next odd one. */
    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    /** Text drawn after the current item, for example a unit such as "月". */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Puts the item at index in the band (no animation). Out-of-range values are ignored. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        scroller.forceFinished(true);
        scrolling = false;
        justifying = false;
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            invalidate();
            // Both events fire here, changing first; a scroll instead holds onItemChanged back
            // until rest.
            onItemChanging(old, index);
            onItemChanged(old, index);
        } else {
            invalidate();
        }
    }

    // ---- sizes

    private int getTextSizePx() {
        if (textSize > 0) {
            return textSize;
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    protected int getItemHeight() {
        // Rows are twice the text size, e.g. 48px text gives 96px rows.
        return getTextSizePx() * 2;
    }

    private int getShownRows() {
        // An odd count puts the band in the exact middle, with equal rows above and below; 4
        // becomes 5.
        return visibleItems % 2 == 0 ? visibleItems + 1 : visibleItems;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(getTextSizePx());
        float maxWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            String text = getItemText(i);
            if (text != null) {
                maxWidth = Math.max(maxWidth, itemPaint.measureText(text));
            }
        }
        if (!TextUtils.isEmpty(label)) {
            maxWidth += itemPaint.measureText(" " + label);
        }
        // One text size of margin each side plus padding; e.g. widest text 60px at 32px text size
        // and no padding gives 124.
        int desiredWidth = (int) maxWidth + getTextSizePx() * 2 + getPaddingLeft() + getPaddingRight();
        int desiredHeight = getItemHeight() * getShownRows() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    // ---- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The two dividers enclose the band, one row tall around the vertical centre, and are
        // drawn even when the wheel is empty.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

        if (count == 0) {
            return;
        }
        itemPaint.setTextSize(getTextSizePx());
        itemPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Moves the baseline so the text's ascent-to-descent box is centred on y.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;

        // One row beyond each edge is drawn too, so a row sliding in is visible before it is fully
        // inside.
        int half = getShownRows() / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String text = getItemText(index);
            if (text == null) {
                continue;
            }
            // e.g. i = -1, offset 30 and 64px rows draw at centreY - 34.
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            if (distance < 0.5f) {
                itemPaint.setColor(Color.parseColor("#333333"));
            } else {
                // Fades with distance down to a floor of 60; two rows away gives 200 - 100 = 100.
                int alpha = (int) Math.max(60, 200 - distance * 50);
                itemPaint.setColor(Color.argb(alpha, 0x66, 0x66, 0x66));
            }
            String shown = text;
            if (index == currentItem && !TextUtils.isEmpty(label)) {
                shown = text + " " + label;
            }
            canvas.drawText(shown, centerX, y + baselineShift, itemPaint);
        }
    }

    // ---- scrolling

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a parent scroll view from claiming the vertical drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // GestureDetector calls onFling while handling ACTION_UP. A running Scroller here
        // therefore means a fling, and computeScroll snaps it once it stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private void startScrolling() {
        scroller.forceFinished(true);
        // A later down in the same gesture keeps the first start item.
        if (!scrolling) {
            scrolling = true;
            itemAtScrollStart = currentItem;
        }
        justifying = false;
    }

    /** Moves the column by delta pixels, changing the current item as rows pass the band. */
    private void doScroll(float delta) {
        if (!scrolling) {
            scrolling = true;
            itemAtScrollStart = currentItem;
        }
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        scrollOffset += delta;

        // Whole rows passed, truncated toward zero; e.g. offset 150 with 64px rows passes 2, moves
        // the item up by 2 and leaves 22.
        int passed = (int) (scrollOffset / itemHeight);
        int newItem = currentItem - passed;
        // At the ends the move is cut to the rows that exist, and the rest stays in the offset for
        // the clamp below; e.g. item 1 with 3 passed moves only 1 row.
        if (newItem < 0) {
            passed = currentItem;
            newItem = 0;
        } else if (newItem >= count) {
            passed = currentItem - (count - 1);
            newItem = count - 1;
        }
        scrollOffset -= passed * itemHeight;
        // No moving past the first or last item by more than half a row.
        if (newItem == 0 && scrollOffset > itemHeight / 2f) {
            scrollOffset = itemHeight / 2f;
        } else if (newItem == count - 1 && scrollOffset < -itemHeight / 2f) {
            scrollOffset = -itemHeight / 2f;
        }
        if (newItem != currentItem) {
            int old = currentItem;
            currentItem = newItem;
            onItemChanging(old, newItem);
        }
        invalidate();
    }

    /** Slides the column so the nearest item sits in the band. */
    private void justify() {
        if (!scrolling) {
            return;
        }
        int itemHeight = getItemHeight();
        int target = 0;
        // Past half a row the snap goes to the neighbouring row; otherwise it goes back to 0.
        if (Math.abs(scrollOffset) > itemHeight / 2f) {
            target = scrollOffset > 0 ? itemHeight : -itemHeight;
        }
        // Rounded past the target, not to nearest, so a fractional offset ends at least a full row
        // away and doScroll really advances the item. e.g. offset -40.5 with 64px rows: target
        // -64, distance floor(-23.5) = -24, ending at -64.5.
        int distance = target > 0 ? (int) Math.ceil(target - scrollOffset)
                : target < 0 ? (int) Math.floor(target - scrollOffset) : Math.round(target - scrollOffset);
        if (distance == 0) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        // Marks a snap, so computeScroll ends the gesture when it finishes instead of snapping
        // again.
        justifying = true;
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        invalidate();
    }

    private void finishScrolling() {
        justifying = false;
        if (scrolling) {
            scrolling = false;
            scrollOffset = 0;
            invalidate();
            // A drag that comes back to its start item reports nothing.
            if (currentItem != itemAtScrollStart) {
                onItemChanged(itemAtScrollStart, currentItem);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs during drawing; postInvalidate below keeps it running every frame until the
        // Scroller is done.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A fling that ran into the first or last item stops there.
            int count = getItemsCount();
            // Only flings are cut; a snap always runs to its end. The step's direction plus half a
            // row of overshoot, where doScroll's clamp holds, mark the stop.
            if (!justifying && ((currentItem == 0 && delta > 0) || (currentItem == count - 1 && delta < 0))
                    && Math.abs(scrollOffset) >= getItemHeight() / 2f) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                // A finished snap ends the gesture; a finished or cut fling still needs a snap.
                if (justifying) {
                    finishScrolling();
                } else {
                    justify();
                }
            }
            postInvalidate();
        }
    }
}
