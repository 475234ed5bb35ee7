/*
 * Fills AbstractWheel's item hooks from the adapter and fans the base's onItemChanging event out
 * to the listener list. With no adapter the wheel has zero items.
 */
package com.valnorix.higirl.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.valnorix.higirl.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel showing the texts of a WheelViewAdapter. Changing listeners hear every change of
 * the current item, whether by scrolling or by setCurrentItem.
 */
public class WheelView extends AbstractWheel {

    private WheelViewAdapter viewAdapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.viewAdapter = adapter;
        // Drops any motion and lays out again for the new items, keeping the current index if it
        // still fits.
        onItemsChanged();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Null is ignored; the same listener added twice is called twice.
        if (listener != null) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    @Override
    protected int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected String getItemText(int index) {
        CharSequence text = viewAdapter == null ? null : viewAdapter.getItemText(index);
        // Adapter text becomes a String; null stays null, and that row is skipped when drawn.
        return text == null ? null : text.toString();
    }

    @Override
    protected void onItemChanging(int oldValue, int newValue) {
        // Iterates a copy so a listener may add or remove listeners during the call without a
        // ConcurrentModificationException.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
