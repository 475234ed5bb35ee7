/*
 * Relays each scroll change of a ScrollView to one optional listener, after the framework has
 * applied it.
 */
package com.valnorix.higirl.widget.draggridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener. A DragGridView inside it stops it
 * from scrolling while an item is dragged.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * At most one listener is held; setting another replaces it, and null stops the reports.
     */
    private ObservableScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ObservableScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // x and y are the new scroll offsets, oldx and oldy the previous ones; the listener is
        // called after super, so the view's own state is already updated.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
