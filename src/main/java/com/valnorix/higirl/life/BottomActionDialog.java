/*
 * Shows a full-width dialog pinned to the bottom of the screen, with an action button and a cancel
 * button. Text passed to setActionText is held in actionText until onCreate inflates the layout,
 * and bindViews then applies it to the button; later calls write straight to the button. Tapping
 * the action button calls the registered OnActionClickListener, if one is set, and then dismisses;
 * tapping cancel only dismisses.
 */
package com.valnorix.higirl.life;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valnorix.higirl.R;

public class BottomActionDialog extends Dialog {
    /**
     * Holds the label until the button exists; bindViews copies it over when onCreate runs.
     */
    private String actionText;
    private OnActionClickListener actionListener;

    private Context context;
    /**
     * Null until onCreate has inflated the layout, which is why setActionText checks it before
     * touching it.
     */
    private Button actionButton;

    public BottomActionDialog(Context context) {
        this(context, R.style.Theme_Dialog_From_Bottom);
    }

    public BottomActionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initDialogBehavior();
    }

    /**
     * set dialog behavior
     */
    private void initDialogBehavior() {
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_life_bottom);
        bindViews();
        applyLayoutParams();
    }

    private void bindViews() {
        actionButton = (Button) findViewById(R.id.action_btn);
        actionButton.setOnClickListener(clickListener);
        findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        // A null or empty label keeps whatever text the layout gives the button.
        if (!TextUtils.isEmpty(actionText)) {
            actionButton.setText(actionText);
        }
    }

    public void setActionText(String actionText) {
        // Before onCreate the button is still null, so only the stored field takes effect.
        if (actionButton != null) {
            actionButton.setText(actionText);
        }
        this.actionText = actionText;
    }

    private void applyLayoutParams() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The width is the full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen,
        // and bottom gravity anchors the dialog to the lower screen edge.
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(lp);
    }


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_btn: //取消
                    dismiss();
                    break;
                case R.id.action_btn:
                    // The listener runs first, and the dialog then closes whether or not a
                    // listener was set.
                    if (actionListener != null) {
                        actionListener.onActionClick(v);
                    }
                    dismiss();
                    break;
            }
        }
    };

    /**
     * 接口事件
     */
    public interface OnActionClickListener {
        void onActionClick(View view);
    }

    public void setOnActionListener(OnActionClickListener listener) {
        this.actionListener = listener;
    }
}
