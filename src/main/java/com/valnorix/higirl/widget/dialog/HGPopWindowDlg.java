/*
 * Provides an overlay view that closes itself by leaving its parent. It closes when a finger goes
 * down outside contentLayout, or when the delete view is clicked, which first notifies
 * PopWindowDeleteListener. Every touch on the overlay is consumed.
 */
package com.valnorix.higirl.widget.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;

public class HGPopWindowDlg extends FrameLayout implements View.OnClickListener{

    private FrameLayout parentLayout;

    private LinearLayout contentLayout;
    private PopWindowDeleteListener deleteListener;

    public HGPopWindowDlg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HGPopWindowDlg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing once detached, so a second call has no further effect.
     */
    public void dismiss() {
        if (this.getParent() != null) {
            this.setVisibility(View.GONE);
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * 监听外部事件
     * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, which matches the global visible rectangle
        // taken from the content.
        float x = event.getRawX();
        float y = event.getRawY();

        Rect clientArea = new Rect();
        contentLayout.getGlobalVisibleRect(clientArea);

        // Only an ACTION_DOWN outside the content closes the overlay. Moves, and touches inside,
        // are still consumed by returning true, so they never reach views beneath.
        if (!clientArea.contains((int) x, (int) y)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dismiss();
            }
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.delete:
            if(deleteListener != null) deleteListener.onDelete();
            dismiss();
            break;
        }
    }


    public interface PopWindowDeleteListener{
        public void onDelete();
    }

}
