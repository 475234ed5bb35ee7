/*
 * Shows adapter items in a row or column that scrolls by touch, keeping one selected item centred
 * and placing the rest around it from selectedPosition and offset. Touches go through the
 * GestureDetector. Drags call moveBy directly, while flings and settles drive the Scroller, and
 * computeScroll turns its progress into further moveBy steps. moveBy shifts offset and rolls
 * selectedPosition each time offset passes half an item; fillViews then lays out only the visible
 * items, recycling views through shownViews and scrapViews. Every move ends by settling offset
 * back to zero, and finishMoving then tells the OnEndFlingListener once.
 */
package com.valnorix.higirl.widget.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling strip of adapter items with the selected item held in the middle. The user drags or
 * flings the strip; when it stops it settles with one item centred, which becomes the selection,
 * and the OnEndFlingListener is told. Tapping an item scrolls it to the middle and reports it to
 * the OnItemClickListener. Items run left to right, or top to bottom once setVertical(true).
 * Item views should carry TosGallery.LayoutParams with their size.
 */
public class TosGallery extends TosAdapterView<Adapter> {

    /**
     * Milliseconds the Scroller takes for a settle or tap-to-centre animation, whatever the
     * distance.
     */
    private static final int SETTLE_DURATION = 250;

    /**
     * Told when the strip has come to rest after a drag, fling or tap.
     */
    public interface OnEndFlingListener {
        void onEndFling(TosGallery gallery);
    }

    /**
     * The same event named as a selection: the item now in the middle is the selected one.
     */
    public interface GallerySelectionListener extends OnEndFlingListener {
        void onItemSelected(TosGallery gallery);

        @Override
        default void onEndFling(TosGallery gallery) {
            // Routes the end-of-fling call to onItemSelected, so implementers need to write only
            // that one method.
            onItemSelected(gallery);
        }
    }

    /**
     * The only params type checkLayoutParams accepts; obtainView converts any other params through
     * generateLayoutParams.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private Adapter adapter;
    /**
     * Registered on the current adapter in setAdapter. A change and an invalidation both rebuild
     * the same way, through onDataChanged.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onInvalidated() {
            onDataChanged();
        }
    };

    private boolean vertical = false;
    /**
     * Index of the centred item; it is INVALID_POSITION only while there are no items, and moveBy
     * keeps it within 0 to count - 1.
     */
    private int selectedPosition = INVALID_POSITION;
    /** Shift of the strip from the rest position of the selected item, along the axis. */
    private float offset = 0;
    /**
     * Pixel length of one item along the axis, taken from the first measured item in fillViews.
     * Nothing here resets it, so all items are placed as if they had this length; it is zero until
     * the first layout.
     */
    private int itemSize = 0;

    /**
     * Children currently laid out, keyed by adapter position; they move to scrapViews when they
     * leave the visible range or are all removed.
     */
    private final SparseArray<View> shownViews = new SparseArray<View>();
    /**
     * Detached views offered back to the adapter as convert views; obtainView takes them from the
     * end.
     */
    private final List<View> scrapViews = new ArrayList<View>();

    private OnEndFlingListener endFlingListener;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Last Scroller position read by computeScroll. It is reset to 0 before each fling or settle
     * because every Scroller run starts at 0, so the difference between readings is the step to
     * move.
     */
    private int lastScrollPos;
    /**
     * True while the Scroller runs a settle toward a centred item and false during a fling;
     * computeScroll uses it to choose between finishing and starting a settle.
     */
    private boolean settling = false;
    /**
     * Set by any drag, fling or settle and cleared by finishMoving, which calls the listener only
     * when it was set; setSelection and plain layouts therefore report nothing.
     */
    private boolean moving = false;

    public TosGallery(Context context) {
        super(context);
        init(context);
    }

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TosGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling or settle, so the finger takes over from the current
                // offset.
                scroller.forceFinished(true);
                settling = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moving = true;
                // Once the drag has begun, scrolling parents are kept from taking the gesture.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // GestureDetector gives the distance as old minus new, so it is negated: a finger
                // moving right by 10 px gives distanceX -10 and moves the strip +10.
                moveBy(-(vertical ? distanceY : distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                moving = true;
                lastScrollPos = 0;
                settling = false;
                // Bounds the fling to the strip's full length in either direction; for example, 40
                // px items and 12 items allow ±480 px. The max(1, ...) guards keep the range
                // nonzero before the first layout.
                int range = Math.max(1, itemSize) * Math.max(1, getCount());
                if (vertical) {
                    scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -range, range);
                } else {
                    scroller.fling(0, 0, (int) velocityX, 0, -range, range, 0, 0);
                }
                // Triggers a redraw so that computeScroll starts stepping the fling.
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tapped item is found among the laid-out children by their bounds.
                int position = pointToPosition((int) e.getX(), (int) e.getY());
                if (position != INVALID_POSITION) {
                    View view = shownViews.get(position);
                    // The click is reported first, while the old item is still selected.
                    performItemClick(view, position, adapter.getItemId(position));
                    if (position != selectedPosition) {
                        // Tapping an item that is not centred animates it to the middle; when that
                        // settle ends, the end-fling callback runs.
                        scrollToPosition(position);
                    }
                }
                return true;
            }
        });
        // Long press is disabled so that a held finger keeps producing scrolls.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        // Requests a layout so that fillViews places the items along the new axis.
        requestLayout();
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        this.endFlingListener = listener;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * Moves the observer to the new adapter and drops all children. The scrap list is cleared as
     * well, so the new adapter is never handed views from the old one. The selection restarts at
     * item 0, or at INVALID_POSITION when there are no items.
     */
    @Override
    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        removeAllShownViews();
        scrapViews.clear();
        selectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
        offset = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // Null when nothing is selected or the selected item is not laid out yet.
        return selectedPosition == INVALID_POSITION ? null : shownViews.get(selectedPosition);
    }

    @Override
    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** Centres the item at position without animation. */
    public void setSelection(int position) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Stops any running fling or settle. No listener is called, because moving is left
        // untouched.
        scroller.forceFinished(true);
        // Out-of-range positions are clamped; for example, 15 with 10 items selects 9.
        selectedPosition = Math.max(0, Math.min(count - 1, position));
        offset = 0;
        fillViews();
        invalidate();
    }

    /**
     * Keeps the selection valid for the new count. No items gives INVALID_POSITION, a first
     * non-empty set gives 0, and a shrink clamps to the last item (7 with 5 items becomes 4). All
     * views go to scrap and are laid out again.
     */
    private void onDataChanged() {
        int count = getCount();
        if (count == 0) {
            selectedPosition = INVALID_POSITION;
        } else if (selectedPosition == INVALID_POSITION) {
            selectedPosition = 0;
        } else if (selectedPosition >= count) {
            selectedPosition = count - 1;
        }
        offset = 0;
        removeAllShownViews();
        requestLayout();
        invalidate();
    }

    /**
     * Moves every shown child into scrap and detaches it without a layout request; callers request
     * layout themselves.
     */
    private void removeAllShownViews() {
        for (int i = 0; i < shownViews.size(); i++) {
            scrapViews.add(shownViews.valueAt(i));
        }
        shownViews.clear();
        removeAllViewsInLayout();
    }

    // ---- measuring and laying out

    private int getAxisSize() {
        return vertical ? getHeight() : getWidth();
    }

    private int defaultItemSize() {
        // 40 dp in pixels, used while no item size is known.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Before the first layout itemSize is 0, so 40 dp is used instead.
        int size = itemSize > 0 ? itemSize : defaultItemSize();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // Unless the size is fixed, a vertical strip asks for 3 items of width and 5 of
            // height, and a horizontal one for 5 of width and 1 of height; AT_MOST caps this at
            // the given size. With 40 px items, a vertical strip asks for 120 by 200.
            int wanted = vertical ? size * 3 : size * 5;
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, width) : wanted;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = vertical ? size * 5 : size;
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only by fillViews; the frame arguments are not used.
        fillViews();
    }

    private void measureItem(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // Items without params get the defaults, which fill the cross axis and wrap along the
        // scrolling axis.
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int widthSpec = specFor(lp.width, getWidth());
        int heightSpec = specFor(lp.height, getHeight());
        child.measure(widthSpec, heightSpec);
    }

    /**
     * Fixed sizes and MATCH_PARENT become EXACTLY; WRAP_CONTENT becomes AT_MOST the parent size.
     */
    private int specFor(int lpSize, int parentSize) {
        if (lpSize >= 0) {
            return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
        } else if (lpSize == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.AT_MOST);
    }

    /** Start of the item at position along the axis, in this view's coordinates. */
    private float itemStart(int position) {
        // Centres the selected item and steps by itemSize for each position. With a 200 px axis,
        // 40 px items, selection 5 and offset 10, item 6 starts at 100 - 20 + 40 + 10 = 130.
        return getAxisSize() / 2f - itemSize / 2f + (position - selectedPosition) * itemSize + offset;
    }

    /**
     * Makes sure exactly the items that fall in view are children, placed by the current
     * selection and offset.
     */
    private void fillViews() {
        int count = getCount();
        // Without items, or before the view has a size, nothing can be placed, so every child is
        // dropped.
        if (count == 0 || getAxisSize() == 0) {
            removeAllShownViews();
            return;
        }
        if (selectedPosition == INVALID_POSITION) {
            selectedPosition = 0;
        }
        // The first measured item fixes itemSize for all positions; a zero measurement falls back
        // to 40 dp.
        if (itemSize <= 0) {
            View first = obtainView(selectedPosition);
            measureItem(first);
            itemSize = vertical ? first.getMeasuredHeight() : first.getMeasuredWidth();
            if (itemSize <= 0) {
                itemSize = defaultItemSize();
            }
        }

        int axis = getAxisSize();
        // The visible range plus one spare item on each side, clamped to the adapter. With a 200
        // px axis, 40 px items, offset 0 and selection 5, first = 5 - ceil(2.5) - 1 = 1 and last =
        // 5 + 3 + 1 = 9.
        int first = Math.max(0, selectedPosition - (int) Math.ceil((axis / 2f + offset) / itemSize) - 1);
        int last = Math.min(count - 1, selectedPosition + (int) Math.ceil((axis / 2f - offset) / itemSize) + 1);

        // Drop the views that scrolled out.
        for (int i = shownViews.size() - 1; i >= 0; i--) {
            int position = shownViews.keyAt(i);
            if (position < first || position > last) {
                View view = shownViews.valueAt(i);
                shownViews.removeAt(i);
                removeViewInLayout(view);
                scrapViews.add(view);
            }
        }

        for (int position = first; position <= last; position++) {
            // Children already shown are reused as they are; only new positions go to the adapter.
            View child = shownViews.get(position);
            if (child == null) {
                child = obtainView(position);
            }
            // Every child is remeasured and placed again on each pass, because a change of offset
            // moves all of them.
            measureItem(child);
            int start = Math.round(itemStart(position));
            if (vertical) {
                // Centred across the axis.
                int left = (getWidth() - child.getMeasuredWidth()) / 2;
                child.layout(left, start, left + child.getMeasuredWidth(), start + child.getMeasuredHeight());
            } else {
                int top = (getHeight() - child.getMeasuredHeight()) / 2;
                child.layout(start, top, start + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    private View obtainView(int position) {
        // Offers the most recently scrapped view; if the adapter returns a different view, the
        // offered one goes back to scrap.
        View convert = scrapViews.isEmpty() ? null : scrapViews.remove(scrapViews.size() - 1);
        View child = adapter.getView(position, convert, this);
        if (convert != null && child != convert) {
            scrapViews.add(convert);
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        if (child.getParent() != this) {
            // -1 appends the child, and true prevents a new layout request, since this runs during
            // layout.
            addViewInLayout(child, -1, lp, true);
        }
        shownViews.put(position, child);
        return child;
    }

    /** Position of the item under the point, or INVALID_POSITION. */
    public int pointToPosition(int x, int y) {
        // A linear search of the shown children by their current bounds; items that have scrolled
        // out are never found.
        for (int i = 0; i < shownViews.size(); i++) {
            View child = shownViews.valueAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return shownViews.keyAt(i);
            }
        }
        return INVALID_POSITION;
    }

    // ---- moving

    private void moveBy(float delta) {
        int count = getCount();
        if (count == 0 || itemSize <= 0) {
            return;
        }
        // Adds delta to offset, then moves the selection one item for each half item passed. With
        // 40 px items, offset 15 plus delta 10 is 25, which is at least 20, so the selection goes
        // back one and offset becomes -15. At the ends the loops stop and the clamp below holds
        // offset to half an item.
        offset += delta;
        int oldSelected = selectedPosition;
        while (offset >= itemSize / 2f && selectedPosition > 0) {
            selectedPosition--;
            offset -= itemSize;
        }
        while (offset <= -itemSize / 2f && selectedPosition < count - 1) {
            selectedPosition++;
            offset += itemSize;
        }
        // Past the first or last item the strip moves at most half a row.
        if (selectedPosition == 0 && offset > itemSize / 2f) {
            offset = itemSize / 2f;
        } else if (selectedPosition == count - 1 && offset < -itemSize / 2f) {
            offset = -itemSize / 2f;
        }
        if (oldSelected != selectedPosition) {
            // A click sound marks each change of selection, whether it comes from a drag or from
            // an animation.
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        fillViews();
        invalidate();
    }

    private void scrollToPosition(int position) {
        // The distance that brings position to the centre. With 40 px items, selection 3, offset 0
        // and position 5, it is (3 - 5) * 40 = -80, moving the strip back by two items.
        float distance = (selectedPosition - position) * itemSize - offset;
        startSettle(Math.round(distance));
    }

    private void settle() {
        // Returns offset to zero, undoing whatever shift is left.
        startSettle(Math.round(-offset));
    }

    private void startSettle(int distance) {
        // Already centred, so the move ends at once and the listener still hears of it.
        if (distance == 0) {
            finishMoving();
            return;
        }
        lastScrollPos = 0;
        settling = true;
        moving = true;
        if (vertical) {
            scroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        } else {
            scroller.startScroll(0, 0, distance, 0, SETTLE_DURATION);
        }
        invalidate();
    }

    private void finishMoving() {
        settling = false;
        // Clears whatever fraction of a pixel the rounded settle left, lays the items out again
        // and reports once per move.
        offset = 0;
        fillViews();
        invalidate();
        if (moving) {
            moving = false;
            if (endFlingListener != null) {
                endFlingListener.onEndFling(this);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's step since the last frame through moveBy. When the
        // Scroller finishes, a fling is followed by a settle to centre and a settle by
        // finishMoving, so every gesture ends in one end-fling call.
        if (scroller.computeScrollOffset()) {
            int pos = vertical ? scroller.getCurrY() : scroller.getCurrX();
            int delta = pos - lastScrollPos;
            lastScrollPos = pos;
            if (delta != 0) {
                moveBy(delta);
            }
            int count = getCount();
            // True when the clamp in moveBy has pinned offset at half an item beyond the first or
            // last item; a fling that gets there is stopped at once.
            boolean atEdge = (selectedPosition == 0 && offset >= itemSize / 2f)
                    || (selectedPosition == count - 1 && offset <= -itemSize / 2f);
            if (!settling && atEdge) {
                scroller.forceFinished(true);
            }
            if (scroller.isFinished()) {
                if (settling) {
                    finishMoving();
                } else {
                    settle();
                }
            }
            // Keeps frames coming while the Scroller runs.
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled strip, or one with no items, leaves the touch unhandled.
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A drag that ends with no fling running settles here. After a fling, computeScroll
        // settles once it stops; a tap leaves moving unset and settles nothing here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            if (moving) {
                settle();
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The strip handles all touches itself; its items are not interactive.
        return true;
    }

    // ---- layout params

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default items fill the cross axis and wrap along the scrolling axis.
        return vertical
                ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }
}
