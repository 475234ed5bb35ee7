/*
 * Shows a dialog with no title bar, holding a message and cancel and confirm buttons. The
 * constructor only stores the three texts, and onCreate applies them once the views exist. Button
 * clicks are passed to the callback and do not close the dialog, so the callback must dismiss it
 * if needed.
 */
package com.valnorix.higirl.widget.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnorix.higirl.R;

/**
 * 自定义选择对话框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	/**
	 * onCancel and onConfirm match the bnCancel and bnConfirm buttons.
	 */
	public interface ConfirmCallback {
		void onConfirm(); 
		
		void onCancel();
	}
	
	private String cancelText;
	private String confirmText;
	private String message;
	
	private TextView confirmButton;
	private TextView cancelButton;
	private TextView messageView;
	private View dividerLine;
	
	private ConfirmCallback callback;

	public ConfirmDialog(Context context, String message, String cancelText, String confirmText) {
		super(context);
		this.message = message;
		this.cancelText = cancelText;
		this.confirmText = confirmText;
	}

	/**
	 * Uses views that are only assigned in onCreate, so call this after the dialog has been
	 * created. Hiding the button also hides the divider that separates the two buttons.
	 */
	public void setButtonsVisible(boolean visible) {
		if (visible) {
			cancelButton.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
			dividerLine.setVisibility(View.GONE);
		}
	}
	
	public void setCallback(ConfirmCallback callback) {
		this.callback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests the no-title feature before setContentView, as Android requires window features
		// to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_alert_dlg);
		
		cancelButton = (TextView) this.findViewById(R.id.bnCancel);
		confirmButton = (TextView) this.findViewById(R.id.bnConfirm);
		messageView = (TextView) this.findViewById(R.id.textMessage);
		dividerLine = this.findViewById(R.id.dividerLine);
		
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		cancelButton.setText(cancelText);
		confirmButton.setText(confirmText);
		messageView.setText(message);
	}

	/**
	 * With no callback set, clicks do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bnCancel:
			if (callback != null) {
				callback.onCancel();
			}
			break;
		case R.id.bnConfirm:
			if (callback != null) {
				callback.onConfirm();
			}
			break;
		}
	}
}
