/*
 * A full-screen confirmation dialog with two buttons, built from one layout. setTitleText and
 * setMessageText show or collapse the title and message rows together with their dividers, and
 * setButtonTexts hides whichever button has empty text. showConfirm and showConfirmWithOptions do
 * all of this in one call and return the dialog for chaining. Button taps and the back key report
 * to a single ButtonClickListener, passing true for confirm and false for cancel. The cancelable
 * flag set by showConfirm decides both whether a cancel button appears and whether back does
 * anything.
 */
package com.valnorix.higirl.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;

/**
 * 确认对话框
 */
public class ConfirmDialog extends Dialog
{
    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton, confirmButton;
    private View titleDivider, messageDivider, buttonDivider;
    private ButtonClickListener listener;
    /**
     * When false, back presses are swallowed; showConfirm overwrites it from cancelOnOutsideTouch.
     */
    private boolean cancelable = true;
    /**
     * When true, a confirm tap disables the confirm button instead of dismissing, so the dialog
     * stays open until the caller closes it.
     */
    private boolean disableOnConfirm = false;

    public interface ButtonClickListener
    {
        void onClick(boolean confirmed);
    }

    public ConfirmDialog(Context context)
    {
        super(context, R.style.dialog_full_screen);

        setContentView(R.layout.dialog_higo);
        // initViews must run after setContentView, because it looks up views inside that layout.
        initViews();
    }

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.textMessage);
        cancelButton = (TextView) findViewById(R.id.bnCancel);
        confirmButton = (TextView) findViewById(R.id.bnConfirm);
        titleDivider = findViewById(R.id.dividerLine);
        messageDivider = findViewById(R.id.lineMessage);
        buttonDivider = findViewById(R.id.lineBtn);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is dismissed only when a listener is set; with no listener, a tap on
                // either button does nothing.
                if (null != listener) {
                    listener.onClick(false);
                    dismiss();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (null != listener) {
                    listener.onClick(true);
                    if(disableOnConfirm) {
                        confirmButton.setEnabled(false);
                    }
                    else {
                        dismiss();
                    }
                }
            }
        });
    }

    public ConfirmDialog setTitleText(String title)
    {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleDivider.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        }

        return this;
    }

    public ConfirmDialog setMessageText(String message)
    {
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
            messageDivider.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
            messageDivider.setVisibility(View.GONE);
        }

        return this;
    }

    public ConfirmDialog setButtonTexts(String leftButton, String rightButton)
    {
        // If both texts are empty, the buttons are left untouched. Otherwise the divider between
        // the buttons is hidden when only one has text; for example, ("", "OK") hides both the
        // divider and the cancel button.
        if (!TextUtils.isEmpty(rightButton) || !TextUtils.isEmpty(leftButton))
        {
            if (TextUtils.isEmpty(rightButton) || TextUtils.isEmpty(leftButton)) {
                buttonDivider.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(rightButton)) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setText(rightButton);
            }

            if (TextUtils.isEmpty(leftButton)) {
                cancelButton.setVisibility(View.GONE);
                // Without a cancel button, touches outside the dialog no longer close it.
                setCanceledOnTouchOutside(false);
            } else {
                cancelButton.setText(leftButton);
            }
        }

        return this;
    }

    public ConfirmDialog showConfirmWithOptions(String title, String message, boolean cancelOnOutsideTouch, boolean disableOnConfirm, ButtonClickListener listener)
    {
        // showConfirm never resets this flag, so it also carries over to later showConfirm calls
        // on the same dialog.
        this.disableOnConfirm = disableOnConfirm;
        return showConfirm(title, message, cancelOnOutsideTouch, listener);
    }

    public ConfirmDialog showConfirm(String title, String message, boolean cancelOnOutsideTouch, ButtonClickListener listener)
    {
        // This one value controls the back key, whether the cancel button appears, and, when
        // false, outside-touch cancelling via setButtonTexts.
        cancelable = cancelOnOutsideTouch;

        setTitleText(title);
        setMessageText(message);

        // An empty left text makes setButtonTexts hide the cancel button, leaving only the confirm
        // button.
        String leftText = cancelOnOutsideTouch ? getContext().getResources().getString(R.string.cancel) : "";
        this.listener = listener;

        setButtonTexts(leftText, getContext().getResources().getString(R.string.sure));

        // This only configures the dialog; the caller still has to call show().
        return this;
    }

    @Override
    public void onBackPressed()
    {
        // A non-cancelable dialog ignores back entirely.
        if (cancelable) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean val;

        // Back is handled fully here and always reported as consumed, even when not cancelable;
        // when cancelable, the listener hears false before the dialog closes.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (cancelable) {
                if(null != listener) {
                    listener.onClick(false);
                }

                dismiss();
            }

            val = true;
        } else {
            val = super.onKeyDown(keyCode, event);
        }

        return val;
    }

}
