/*
 * Adds a clear button as the right compound drawable, and shows or hides it whenever the text or
 * focus changes. A tap released over the button's strip empties the text, and through the text
 * watcher that hides the button again.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Edit text with a clear button at its right end. The button shows while the field has focus and
 * is not empty; tapping it empties the field.
 */
public class DeletableEditText extends EditText {

    private Drawable clearDrawable;

    public DeletableEditText(Context context) {
        super(context);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeletableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Index 2 is the right drawable, so one set in XML becomes the button; otherwise a
        // platform icon is used.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables needs explicit bounds; a text size of 40 px gives a 48 px square
        // button.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        updateClearButton();

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        if (clearDrawable == null) {
            return;
        }
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The drawable stays in the field while hidden, and the other three drawables are passed
        // back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area runs from the button's left edge to the view's right edge, padding
            // included: width 600, padding 20 and a 48 px button give x from 532.
            int clearLeft = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= clearLeft) {
                setText("");
                // Returning true keeps this up event from EditText's own handling.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
