/*
 * Shows centred toasts through one shared Toast that every method reuses, so a new message
 * replaces the text of the one already showing instead of stacking another. The shared toast is
 * created on first use, from the given context or, when none is given, from the HiGirl application
 * context. The make methods only set it up and return it, while the show methods also call show.
 * showTimed keeps a toast visible longer than a normal duration by showing it again from a
 * CountDownTimer, which is also shared and cancelled before each new timed run.
 */
package com.valnorix.higirl.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;

public class AppToast extends Toast {

    /**
     * Single Toast shared by all methods. Once created it keeps the context it was first made
     * with, so later context arguments are ignored.
     */
    private static Toast toast;
    /**
     * Timer of the current showTimed run, kept so that a later call can cancel it before its
     * onTick shows the toast again.
     */
    private static CountDownTimer countDownTimer;

    protected AppToast(){
        super(null);
    }

    /**
     * Returns the shared toast with message and duration set but not shown, so the caller decides
     * when to call show.
     */
    public static Toast makeToast(Context context, CharSequence message, int duration) {
        if (toast == null) {
            if (context == null) {
                toast = Toast.makeText(HiGirl.getInstance().getApplicationContext(), "", duration);
            }
            else {
                toast = Toast.makeText(context, "", duration);
            }
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(message);
        toast.setDuration(duration);
        return toast;
    }

    public static Toast makeToastFromResource(Context context, int strId, int duration) {
        if (toast == null) {
            if (context == null) {
                toast = Toast.makeText(HiGirl.getInstance().getApplicationContext(), "", duration);
            }
            else {
                toast = Toast.makeText(context, "", duration);
            }
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The string resource is resolved through the application context, not the passed context.
        toast.setText(HiGirl.getInstance().getApplicationContext().getString(strId));
        toast.setDuration(duration);
        return toast;
    }


    public static void showShortToast(CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(HiGirl.getInstance().getApplicationContext(), "", LENGTH_SHORT);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(message);
        toast.setDuration(LENGTH_SHORT);
        toast.show();
    }

    public static void showShortToastRes(int strId) {
        if (toast == null) {
            toast = Toast.makeText(HiGirl.getInstance().getApplicationContext(), "", LENGTH_SHORT);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(HiGirl.getInstance().getApplicationContext().getString(strId));
        toast.setDuration(LENGTH_SHORT);
        toast.show();
    }


    public static void showLongToast(CharSequence message) {
        if (toast == null) {
            toast = Toast.makeText(HiGirl.getInstance().getApplicationContext(), "", LENGTH_LONG);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(message);
        toast.setDuration(LENGTH_LONG);
        toast.show();
    }

    public static void showLongToastRes(int strId) {
        if (toast == null) {
            toast = Toast.makeText(HiGirl.getInstance().getApplicationContext(), "", LENGTH_LONG);
        }

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setText(HiGirl.getInstance().getApplicationContext().getString(strId));
        toast.setDuration(LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds "msg,detail" and shows it as a short toast. When the error has no detail, the
     * serverbusy string is used in its place, and an empty msg is replaced with a fixed fallback
     * text. msg is read with length directly, so it must not be null.
     */
    public static void showError(ApiException error, String msg) {
        String errorMsg;
        if(null==error.getDetail()) {
            if((error.getErrorCode()!=-1)&&(!TextUtils.isEmpty(error.getDetail())))
            {
                errorMsg = HiGirl.getInstance().getApplicationContext().getResources().getString(R.string.serverbusy);
            }
            else {
                errorMsg = HiGirl.getInstance().getApplicationContext().getResources().getString(R.string.serverbusy);
            }
        }
        else {
            errorMsg = error.getDetail();
        }

        if (msg.length() == 0) {
            msg = "操作失败";
        }
        showShortToast(msg + "," + errorMsg);
    }

    /**
     * Example: time 3 gives a 3000 ms timer ticking every 1000 ms, so the toast is shown again
     * about once a second until onFinish cancels it. An existing toast is cancelled first so that
     * the new text appears on the next show.
     */
    public static void showTimed(Context con,  CharSequence cs, int time){
        if (countDownTimer != null) countDownTimer.cancel();
        if (toast == null) {
            toast = Toast.makeText(con, cs.toString(), Toast.LENGTH_SHORT);
        }
        else {
            toast.cancel();
            toast.setText(cs);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        countDownTimer = createTimer(time * 1000);
        countDownTimer.start();
    }

    /**
     * Both callbacks read the static field, so they act on whatever toast is current when they
     * run.
     */
    private static CountDownTimer createTimer(long duration) {
        return new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }
            @Override
            public void onFinish() {
                toast.cancel();
            }
        };
    }
}
