/*
 * Keeps which rows have their SwipeLayout open by position, so the state survives each getView
 * building a new row. getView creates the row, attach records its SwipeLayout in a weak map from
 * layout to position and adds a listener that edits the open set, and then bindView fills the row.
 * In Single mode, opening one layout closes every other shown layout. setMode and closeAllItems
 * work on the same set and map.
 */
package com.valnorix.higirl.widget.swipe;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Adapter for rows that hold a SwipeLayout (found with getSwipeLayoutId). It remembers which rows
 * are open across redraws and, in Mode.Single, closes the open row when another one opens.
 * <p>
 * Each row is made by createView and filled by bindView. Rows are not recycled, because createView
 * may tie listeners to its position.
 */
public abstract class SwipeListAdapter extends BaseAdapter {

    /**
     * Multiple by default, so several rows may stay open until setMode switches to Single.
     */
    private SwipeConfig.Mode mode = SwipeConfig.Mode.Multiple;
    /**
     * Holds positions, not views, so attach can open a rebuilt row again.
     */
    private final Set<Integer> openPositions = new HashSet<Integer>();
    /** Swipe layouts currently shown, with their positions. */
    private final WeakHashMap<SwipeLayout, Integer> shownLayouts = new WeakHashMap<SwipeLayout, Integer>();

    /** Id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutId(int position);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View convertView);

    public void setMode(SwipeConfig.Mode mode) {
        this.mode = mode;
        // Only trims when more than one row is open, since a single open row already meets Single
        // mode.
        if (mode == SwipeConfig.Mode.Single && openPositions.size() > 1) {
            closeAllItems();
        }
    }

    public SwipeConfig.Mode getMode() {
        return mode;
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : shownLayouts.keySet()) {
            layout.close();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = createView(position, parent);
        View found = view.findViewById(getSwipeLayoutId(position));
        if (found instanceof SwipeLayout) {
            attach((SwipeLayout) found, position);
        }
        bindView(position, view);
        return view;
    }

    private void attach(final SwipeLayout layout, final int position) {
        // Drop layouts that were shown for this position before.
        Iterator<java.util.Map.Entry<SwipeLayout, Integer>> it = shownLayouts.entrySet().iterator();
        while (it.hasNext()) {
            // Keeps at most one layout per position, so an older row view for this position is no
            // longer closed or reached by later opens.
            if (it.next().getValue() == position) {
                it.remove();
            }
        }
        shownLayouts.put(layout, position);
        layout.addSwipeLayoutListener(new SwipeLayoutListener() {
            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                if (mode == SwipeConfig.Mode.Single) {
                    // Clearing drops every remembered position, including rows scrolled out of the
                    // map, before this one is added back.
                    openPositions.clear();
                    for (SwipeLayout other : shownLayouts.keySet()) {
                        if (other != swipeLayout && other.isOpen()) {
                            other.close();
                        }
                    }
                }
                openPositions.add(position);
            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {
                openPositions.remove(position);
            }
        });
        // Deferred with post, so the layout opens after getView returns rather than while the row
        // is still being built.
        if (openPositions.contains(position)) {
            layout.post(new Runnable() {
                @Override
                public void run() {
                    layout.open(false);
                }
            });
        }
    }
}
