/*
 * Builds a bottom action sheet as a full-screen view added to the activity's content frame, and
 * finds it again there by its tag. create first removes any sheet already shown, inflates the
 * layout, fills or hides the title lines, adds the sheet and slides the panel up. onClick then
 * removes the view and reports the choice to the listener. There is no window or dialog object:
 * closing means removing the view from its parent.
 */
package com.valnorix.higirl.widget.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

/**
 * Action sheet laid over the whole activity: a panel at the bottom with an optional title and
 * subtitle, one action button (text set by setCopyText, "复制" until then) and a cancel button.
 * The action reports onResult(true), cancel reports onResult(false); either one closes the sheet.
 * One sheet per activity: it is found again through the activity (isShowing, dismiss), which lets
 * onBackPressed close it.
 */
public class ActionSheetDialog extends FrameLayout implements View.OnClickListener {

    /**
     * Set on every sheet; find looks it up under the content view, which is how the static calls
     * reach the shown sheet.
     */
    private static final String TAG_SHEET = "widget_action_sheet";

    public interface OnActionListener {
        void onResult(boolean action);
    }

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView actionView;
    private final View panel;
    private OnActionListener listener;
    /**
     * When false, taps on the dimmed area are still taken by the root listener but do nothing.
     */
    private final boolean cancelOnOutsideTouch;

    private ActionSheetDialog(Activity activity, boolean cancelOnOutsideTouch) {
        super(activity);
        this.cancelOnOutsideTouch = cancelOnOutsideTouch;
        LayoutInflater.from(activity).inflate(R.layout.widget_action_sheet, this, true);
        titleView = (TextView) findViewById(R.id.action_sheet_title);
        subtitleView = (TextView) findViewById(R.id.action_sheet_subtitle);
        actionView = (TextView) findViewById(R.id.action_sheet_action);
        panel = findViewById(R.id.action_sheet_panel);
        actionView.setOnClickListener(this);
        findViewById(R.id.action_sheet_cancel).setOnClickListener(this);
        // A click listener makes the panel clickable, so taps on its blank parts stop at the panel
        // instead of falling through to the root, where they would count as outside taps.
        panel.setOnClickListener(this);
        // Taps on the dimmed area outside the panel.
        setOnClickListener(this);
        setTag(TAG_SHEET);
    }

    /**
     * Shows a sheet over the activity, replacing one that is already open.
     *
     * @param title                shown in bold on top; hidden when empty
     * @param subtitle             shown under the title; hidden when empty
     * @param cancelOnOutsideTouch whether a tap outside the panel cancels
     */
    public static ActionSheetDialog create(String title, String subtitle, Activity activity,
                                           OnActionListener listener, boolean cancelOnOutsideTouch) {
        // Removing the old sheet first keeps one tagged sheet in the content view, so find returns
        // this new one.
        dismiss(activity);
        ActionSheetDialog sheet = new ActionSheetDialog(activity, cancelOnOutsideTouch);
        sheet.listener = listener;
        sheet.setText(sheet.titleView, title);
        sheet.setText(sheet.subtitleView, subtitle);

        ViewGroup content = getContent(activity);
        content.addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Y runs from 1 to 0 times the panel's own height: the panel starts one panel height below
        // its place and rises over 250 ms, while the dimmed root shows at once.
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slideIn.setDuration(250);
        sheet.panel.startAnimation(slideIn);
        return sheet;
    }

    /** Text of the action button. */
    public ActionSheetDialog setCopyText(String text) {
        actionView.setText(text);
        return this;
    }

    public static boolean isShowing(Activity activity) {
        return find(activity) != null;
    }

    public static void dismiss(Activity activity) {
        ActionSheetDialog sheet = find(activity);
        if (sheet != null) {
            sheet.close();
        }
    }

    private static ViewGroup getContent(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static ActionSheetDialog find(Activity activity) {
        // Without a content view no sheet can be found, so isShowing reports false and dismiss
        // does nothing.
        ViewGroup content = getContent(activity);
        if (content == null) {
            return null;
        }
        View view = content.findViewWithTag(TAG_SHEET);
        return view instanceof ActionSheetDialog ? (ActionSheetDialog) view : null;
    }

    private void setText(TextView view, String text) {
        // Null and empty strings both hide the view with GONE, so no blank line is kept in the
        // panel.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(GONE);
        } else {
            view.setText(text);
            view.setVisibility(VISIBLE);
        }
    }

    private void close() {
        // A null parent means the sheet was already removed, so a second close does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every branch closes before calling the listener, so isShowing is already false inside
        // onResult, and a sheet created there is not removed by this click.
        if (v == this) {
            if (cancelOnOutsideTouch) {
                close();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        } else if (id == R.id.action_sheet_action) {
            close();
            if (listener != null) {
                listener.onResult(true);
            }
        } else if (id == R.id.action_sheet_cancel) {
            close();
            if (listener != null) {
                listener.onResult(false);
            }
        }
        // Taps on the panel itself do nothing.
    }
}
