/*
 * Connects a WheelAdapter and two listener lists to AbstractWheel. The item count and item texts
 * come from the adapter, or are zero and null when there is none. The overrides of onItemChanging
 * and onItemChanged hand each change to their own list of listeners.
 */
package com.valnorix.higirl.widget.wheelview.wheelviewnew;

import android.content.Context;
import android.util.AttributeSet;

import com.valnorix.higirl.widget.wheel.AbstractWheel;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel showing the strings of a WheelAdapter, with an optional label after the current
 * item. Changing listeners hear every change of the current item, also while the wheel moves;
 * changed listeners hear it once the wheel has come to rest on a new item (and on
 * setCurrentItem). The public textSize field sets the text size in pixels.
 */
public class WheelView extends AbstractWheel {

    /**
     * Null until setAdapter is called; until then the wheel counts zero items.
     */
    private WheelAdapter adapter;
    /**
     * Kept separate because the two lists are notified at different moments; one listener may be
     * in both.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Tells the base class that the items were replaced.
        onItemsChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Null listeners are ignored; duplicates are kept and notified once for each registration.
        if (listener != null) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        // Removes one registration of the listener, if there is one.
        changingListeners.remove(listener);
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        if (listener != null) {
            changedListeners.add(listener);
        }
    }

    public void removeChangedListener(OnWheelChangedListener listener) {
        changedListeners.remove(listener);
    }

    @Override
    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected String getItemText(int index) {
        // Null without an adapter; otherwise whatever the adapter returns for the index.
        return adapter == null ? null : adapter.getItem(index);
    }

    @Override
    protected void onItemChanging(int oldValue, int newValue) {
        // Iterates over a copy so that a listener may add or remove listeners during the call
        // without a ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    @Override
    protected void onItemChanged(int oldValue, int newValue) {
        // The same copy-before-iterating rule holds for the changed listeners.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changedListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
