/*
 * Keeps the item click listener and shared helpers, while subclasses own the adapter and the
 * selection through the abstract accessors. performItemClick plays the click sound and calls the
 * listener. getCount reads the subclass's adapter and treats a missing one as empty.
 */
package com.valnorix.higirl.widget.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an Adapter and one of which is selected; the base of
 * TosGallery.
 */
public abstract class TosAdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Returned by getSelectedItemPosition when nothing can be selected; -1 lies below every valid
     * position, which starts at 0.
     */
    public static final int INVALID_POSITION = -1;

    /**
     * Told when an item of the view was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(TosAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public TosAdapterView(Context context) {
        super(context);
    }

    public TosAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TosAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    /** The view of the selected item, or null when it is not shown. */
    public abstract View getSelectedView();

    /** Position of the selected item, INVALID_POSITION when there are no items. */
    public abstract int getSelectedItemPosition();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    /**
     * Calls the item click listener, if any.
     *
     * @return true when a listener was called
     */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener != null) {
            // The click sound plays only when a listener exists, so an unhandled tap stays silent.
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            return true;
        }
        return false;
    }

    public int getCount() {
        T adapter = getAdapter();
        // No adapter counts as zero items rather than an error.
        return adapter == null ? 0 : adapter.getCount();
    }
}
