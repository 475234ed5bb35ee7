package com.valnorix.higirl.life.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * 监听软键盘
 */

public class EditTextPreIme extends EditText {

    /**
     * Reports back-key events seen before the input method handles them.
     */
    private PreImeEventListener preImeListener;

    public EditTextPreIme(Context context) {
        super(context);
    }

    public EditTextPreIme(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreIme(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface PreImeEventListener {
        void onBack();
    }

    public void setPreImeEventListener(PreImeEventListener listener) {
        this.preImeListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // super runs first and its result is returned unchanged, so the listener observes back
        // without consuming it. Only the up event fires it, so onBack runs once per press.
        boolean result = super.dispatchKeyEventPreIme(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && preImeListener != null) {
            preImeListener.onBack();
        }
        return result;
    }
}
