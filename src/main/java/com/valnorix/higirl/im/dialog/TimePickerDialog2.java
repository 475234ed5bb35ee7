/*
 * Shows a dialog with four wheels for a start and end hour and minute, and reports the choice as a
 * string like 22:00-07:00. setTime loads such a string into the wheels. The confirm button reads
 * them back through formatTime and passes the result to the registered listener, and both buttons
 * close the dialog. Each wheel's item index equals its hour or minute value because the label
 * arrays are filled in index order.
 */
package com.valnorix.higirl.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.higirl.R;
import com.valnorix.higirl.widget.wheel.WheelView;
import com.valnorix.higirl.widget.wheel.adapters.ArrayWheelAdapter;
import com.valnorix.higirl.widget.wheel.OnWheelChangedListener;

public class TimePickerDialog2 extends Dialog implements View.OnClickListener, OnWheelChangedListener {
    /**
     * These hold the labels 00–23 and 00–59, filled in initViews, where index i holds i padded to
     * two digits.
     */
    private String[] hours = new String[24];
    private String[] minutes = new String[60];
    private WheelView hourStartWheel;
    private WheelView minuteStartWheel;
    private WheelView hourEndWheel;
    private WheelView minuteEndWheel;
    private OnTimeSelectedListener listener;

    public interface OnTimeSelectedListener {
        public void onTimeSelected(String timeStr);
    }

    public TimePickerDialog2(Context context) {
        super(context, R.style.Theme_Dialog);

        initViews(context);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        // The layout must contain the four wheel ids and the two button ids; otherwise
        // findViewById returns null and the casts or listener calls below fail.
        setContentView(R.layout.dialog_aotureply_time_picker);

        hourStartWheel = (WheelView) findViewById(R.id.time_start_hour);
        minuteStartWheel = (WheelView) findViewById(R.id.time_start_minute);
        hourEndWheel = (WheelView) findViewById(R.id.time_end_hour);
        minuteEndWheel = (WheelView) findViewById(R.id.time_end_minute);

        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Numbers below 10 get a leading zero, so 5 becomes 05 and 12 stays 12.
        for (int i = 0; i < hours.length; i++) {
            if (i < 10) {
                hours[i] = "0" + i;
            } else {
                hours[i] = i + "";
            }
        }
        for (int i = 0; i < minutes.length; i++) {
            if (i < 10) {
                minutes[i] = "0" + i;
            } else {
                minutes[i] = i + "";
            }
        }

        hourStartWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), hours));
        minuteStartWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), minutes));
        hourEndWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), hours));
        minuteEndWheel.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), minutes));
    }

    /**
     * The input must have the form HH:mm-HH:mm; for 22:00-07:30 the wheels move to indices 22, 0,
     * 7 and 30. Null or empty input, or input without exactly one dash, leaves the wheels
     * unchanged. A half without a colon or with non-numeric parts throws.
     */
    public void setTime(String timeStr) {
        if (!TextUtils.isEmpty(timeStr)) {
            String[] times = timeStr.split("-");
            if (times != null && times.length == 2) {
                String[] startTimes = times[0].split(":");
                String[] endTimes = times[1].split(":");

                int value = Integer.parseInt(startTimes[0]);
                hourStartWheel.setCurrentItem(value);
                value = Integer.parseInt(startTimes[1]);
                minuteStartWheel.setCurrentItem(value);

                value = Integer.parseInt(endTimes[0]);
                hourEndWheel.setCurrentItem(value);
                value = Integer.parseInt(endTimes[1]);
                minuteEndWheel.setCurrentItem(value);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (listener != null) {
                    // The string is built only when a listener is set, but the dialog closes
                    // either way.
                    String timeStr = formatTime();
                    listener.onTimeSelected(timeStr);
                }
                dismiss();
                break;

            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * This builds the same HH:mm-HH:mm shape that setTime reads, padding each wheel index below 10
     * with a zero, so indices 7, 5, 23 and 0 give 07:05-23:00.
     */
    private String formatTime() {
        int value;
        StringBuffer sb = new StringBuffer();

        value = hourStartWheel.getCurrentItem();
        if (value < 10) {
            sb.append("0").append(value);
        } else {
            sb.append(value);
        }

        sb.append(":");

        value = minuteStartWheel.getCurrentItem();
        if (value < 10) {
            sb.append("0").append(value);
        } else {
            sb.append(value);
        }

        sb.append("-");

        value = hourEndWheel.getCurrentItem();
        if (value < 10) {
            sb.append("0").append(value);
        } else {
            sb.append(value);
        }

        sb.append(":");

        value = minuteEndWheel.getCurrentItem();
        if (value < 10) {
            sb.append("0").append(value);
        } else {
            sb.append(value);
        }

        return sb.toString();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }
}
