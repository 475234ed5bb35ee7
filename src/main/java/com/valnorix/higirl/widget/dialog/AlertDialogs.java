/*
 * Wraps a ConfirmDialog so callers can show a two-way alert and get the user's choice through
 * AlertClickListener. The dialog is already showing when it is returned.
 */
package com.valnorix.higirl.widget.dialog;

import android.app.Activity;

import com.valnorix.higirl.widget.ConfirmDialog;

public class AlertDialogs {

	
	/**
	 * Touching outside the dialog dismisses it by default.
	 */
	public static ConfirmDialog showAlert(String title, String message, Activity activity, AlertClickListener listener){
		return showAlert(title, message, activity, listener, true);
	}

	public static ConfirmDialog showAlert(String title, String message, Activity activity, final AlertClickListener listener,
			boolean cancelableOnTouchOutside){
		// The adapter passes isConfirmed on unchanged, so listener must be non-null by the time a
		// button is clicked.
		ConfirmDialog confirmDialog = new ConfirmDialog(activity).showConfirm(title, message, cancelableOnTouchOutside, new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onClick(boolean isConfirmed) {
				listener.onAlertDlgClicked(isConfirmed);
			}
		});
		confirmDialog.show();
		return confirmDialog;
	}
	
	public interface AlertClickListener{
		public void onAlertDlgClicked(boolean isConfirmed);
	}
}
