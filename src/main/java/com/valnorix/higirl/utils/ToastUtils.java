/*
 * Shows toasts through AppToast and skips null or empty messages. Overloads without a Context use
 * HiGirl.getInstance() instead, and showToastById looks up the string resource first.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnorix.higirl.background.HiGirl;

public class ToastUtils {

	public static void showToast(Context context, String message) {
		if (!TextUtils.isEmpty(message)) {
			AppToast.makeToast(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToastById(Context context, int resId) {
		String message = context.getResources().getString(resId);
		showToast(context, message);
	}

	public static void showToast(String message) {
		if (!TextUtils.isEmpty(message)) {
			AppToast.makeToast(HiGirl.getInstance(), message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The duration is passed straight to AppToast.showTimed rather than limited to the Toast
	 * length constants.
	 */
	public static void showToastWithDuration(String message, int duration) {
		if (!TextUtils.isEmpty(message)) {
			AppToast.showTimed(HiGirl.getInstance(), message, duration);
		}
	}

}
