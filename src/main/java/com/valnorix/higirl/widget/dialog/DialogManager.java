/*
 * Registry of alert dialogs keyed by activity. showAlert builds and shows a ConfirmDialog and
 * registers it through track, whose dismiss listener removes it again. isShowing and
 * dismissTopDialog read the activity's list, and release drops all of an activity's entries at
 * once. All state is one static map reached through static methods, and nothing here locks it.
 */
package com.valnorix.higirl.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.valnorix.higirl.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps track of the alert dialogs shown for each activity, so a screen can ask whether one is
 * open and close the topmost one from onBackPressed.
 */
public class DialogManager {

    /** Open dialogs per activity, newest last. An activity's entry is dropped when it is destroyed. */
    private static final Map<Activity, List<Dialog>> dialogs = new WeakHashMap<Activity, List<Dialog>>();

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Shows message with a confirm button (and a cancel button when cancelable). The listener
     * hears only the confirm.
     *
     * @param cancelable whether a cancel button, the back key and an outside touch close it
     */
    public static ConfirmDialog showAlert(String message, Activity activity, final OnConfirmListener listener,
                                          boolean cancelable) {
        ConfirmDialog dialog = new ConfirmDialog(activity).showConfirm("", message, cancelable,
                new ConfirmDialog.ButtonClickListener() {
                    @Override
                    public void onClick(boolean confirmed) {
                        // Only a confirm reaches the listener; cancel and dismissal call nothing.
                        if (confirmed && listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
        // Touching outside follows the same flag as the cancel button.
        dialog.setCanceledOnTouchOutside(cancelable);
        // Registered before show(), so the dialog is already listed when it appears.
        track(activity, dialog);
        dialog.show();
        return dialog;
    }

    /** Drops the activity's dialogs; HiGirl's activity tracker calls it when the activity is destroyed. */
    public static void release(Activity activity) {
        dialogs.remove(activity);
    }

    private static void track(final Activity activity, final Dialog dialog) {
        // Creates the activity's list on first use.
        List<Dialog> list = dialogs.get(activity);
        if (list == null) {
            list = new ArrayList<Dialog>();
            dialogs.put(activity, list);
        }
        list.add(dialog);
        // Setting this replaces any dismiss listener the dialog already had.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                List<Dialog> shown = dialogs.get(activity);
                if (shown != null) {
                    shown.remove(dialog);
                    // Empty lists are removed, so an activity with no tracked dialogs has no
                    // entry.
                    if (shown.isEmpty()) {
                        dialogs.remove(activity);
                    }
                }
            }
        });
    }

    /** True when a dialog shown through this class is open over the activity. */
    public static boolean isShowing(Activity activity) {
        List<Dialog> list = dialogs.get(activity);
        if (list == null) {
            return false;
        }
        // Checks each dialog's own state, because a listed dialog can be hidden without having
        // been dismissed.
        for (Dialog dialog : list) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes the newest open dialog of the activity.
     *
     * @return true when one was closed, false when none was open
     */
    public static boolean dismissTopDialog(Activity activity) {
        List<Dialog> list = dialogs.get(activity);
        if (list == null) {
            return false;
        }
        // Walks from the newest end and skips dialogs that are listed but not showing.
        for (int i = list.size() - 1; i >= 0; i--) {
            Dialog dialog = list.get(i);
            if (dialog.isShowing()) {
                dialog.dismiss();
                // Returns right after dismissing, so the loop never continues over a list that the
                // dismiss listener changes.
                return true;
            }
        }
        return false;
    }
}
