/*
 * A TextView that turns on strike-through in its paint when it is constructed.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a line through it, for a former (discarded) price.
 */
public class DiscardTextView extends TextView {

    public DiscardTextView(Context context) {
        super(context);
        init();
    }

    public DiscardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscardTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ORing into the current flags keeps the ones already set; anti-aliasing smooths both the
        // text and the line.
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    }
}
