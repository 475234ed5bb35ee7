/*
 * Forwards to ActionSheetDialog, passing the chat callback in through a listener of its own;
 * isShowing and dismiss reach the same single sheet per activity.
 */
package com.valnorix.higirl.widget.views;

import android.app.Activity;

/**
 * The chat screens' action sheet: the same sheet as ActionSheetDialog, under the name the group
 * chat uses.
 */
public class ChatDialogHelper {

    public interface ChatDialogCallback {
        void onResult(boolean isPositive);
    }

    /**
     * Shows the sheet; see {@link ActionSheetDialog#create}.
     */
    public static ActionSheetDialog show(String title, String subtitle, Activity activity,
                                         final ChatDialogCallback callback, boolean cancelOnOutsideTouch) {
        // The sheet always gets a listener and the callback is checked here, so callers may pass
        // null for a sheet that only closes.
        return ActionSheetDialog.create(title, subtitle, activity, new ActionSheetDialog.OnActionListener() {
            @Override
            public void onResult(boolean action) {
                if (callback != null) {
                    callback.onResult(action);
                }
            }
        }, cancelOnOutsideTouch);
    }

    public static boolean isShowing(Activity activity) {
        return ActionSheetDialog.isShowing(activity);
    }

    public static void dismiss(Activity activity) {
        ActionSheetDialog.dismiss(activity);
    }
}
