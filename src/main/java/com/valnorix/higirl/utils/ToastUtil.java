/*
 * Gathers both toast helper families under one class: AppToast's methods by inheritance, and
 * ToastUtils' by the static pass-through methods below.
 */
package com.valnorix.higirl.utils;

import android.content.Context;

/**
 * The toast helpers under the name the after-sale screens use: AppToast's methods (showError,
 * showShortToast, showShortToastRes, ...), which it inherits, and ToastUtils' ones, which it hands
 * on to ToastUtils.
 */
public class ToastUtil extends AppToast {

    /**
     * Each of these methods calls ToastUtils directly, so the behaviour is exactly ToastUtils'
     * own, with the same arguments.
     */
    public static void showToast(Context context, String message) {
        ToastUtils.showToast(context, message);
    }

    public static void showToastById(Context context, int resId) {
        ToastUtils.showToastById(context, resId);
    }

    public static void showToast(String message) {
        ToastUtils.showToast(message);
    }

    public static void showToastWithDuration(String message, int duration) {
        ToastUtils.showToastWithDuration(message, duration);
    }
}
