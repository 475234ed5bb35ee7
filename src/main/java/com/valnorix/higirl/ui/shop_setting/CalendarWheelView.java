/*
 * A date and time picker built from six wheels: year, month, day, a morning/afternoon wheel, hour
 * and minute. It starts hidden. show() makes it visible, stores a one-shot listener and can hide
 * the year or hour section. Changing the year or month rebuilds the day wheel to that month's
 * length. Pressing confirm reads every wheel, turns an afternoon hour into 24-hour form and
 * formats a dash-separated string that depends on the two flags. It passes that string to the
 * listener once, clears the listener and hides the view again.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DateUtil;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.ArrayWheelAdapter;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.NumericWheelAdapter;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.OnWheelChangedListener;
import com.valnorix.higirl.widget.wheelview.wheelviewnew.WheelView;

import java.util.Calendar;

public class CalendarWheelView extends LinearLayout {
    private Context context;
    private OnDateSelectListener dateListener;

    /**
     * Both flags default to true and change only in show(). formatDate reads them to choose the
     * shape of the output string.
     */
    private boolean showYear = true;
    private boolean showHour = true;

    private TextView todayText;
    private TextView confirmText;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView noonWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private View yearLayout;
    private View hourTimeLayout;

    public CalendarWheelView(Context context) {
        super(context);
        init(context);
    }

    public CalendarWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarWheelView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The order matters: the layout is inflated into this view first, then the wheels are looked
     * up, configured and wired. The view is left GONE, so isShowing is false until show() is
     * called.
     */
    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(
                R.layout.calendar_wheel_view, this, true);
        getViews();
        setupWheels();
        setupConfirm();
        setVisibility(GONE);
    }

    private void getViews() {
        todayText = (TextView) findViewById(R.id.todays);
        confirmText = (TextView) findViewById(R.id.yes);
        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);
        noonWheel = (WheelView) findViewById(R.id.noon);
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.minute);
        yearLayout = findViewById(R.id.yearLayout);
        hourTimeLayout = findViewById(R.id.hourTimeLayout);
    }

    private void setupWheels() {
        todayText.setText("今天  " + DateUtil.getCurrentDateChinese());
        // On a year change the day wheel is rebuilt to run from 1 to DateUtil.getDaysInMonth(year,
        // month) and reset to day 1, so a day past the new month's end cannot stay selected. The
        // month passed is the 1-based value shown on the month wheel.
        yearWheel
                .addChangedListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue,
                            int newValue) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, DateUtil
                                .getDaysInMonth(
                                        Integer.valueOf(yearWheel.getAdapter()
                                                .getItem(yearWheel.getCurrentItem())),
                                        Integer.valueOf(monthWheel.getAdapter()
                                                .getItem(monthWheel.getCurrentItem())))));
                        dayWheel.setCurrentItem(0);
                    }
                });
        // Same rebuild as for the year wheel: moving to a shorter month shrinks the day range and
        // jumps back to the first day.
        monthWheel
                .addChangedListener(new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue,
                            int newValue) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, DateUtil
                                .getDaysInMonth(
                                        Integer.valueOf(yearWheel.getAdapter()
                                                .getItem(yearWheel.getCurrentItem())),
                                        Integer.valueOf(monthWheel.getAdapter()
                                                .getItem(monthWheel.getCurrentItem())))));
                        dayWheel.setCurrentItem(0);
                    }
                });

        // The year wheel lists only the strings from getYears, so selectable dates stay within the
        // current year, or the next one as well in December.
        yearWheel.setAdapter(new ArrayWheelAdapter<String>(getYears()));
        yearWheel.textSize = (int) getResources().getDimension(
                R.dimen.font_size);
        yearWheel.setCurrentItem(0);
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
        monthWheel.setLabel("月");
        monthWheel.textSize = (int) getResources().getDimension(
                R.dimen.font_size);
        // Until the year or month wheel is changed, the day wheel offers 1 to 31 whatever month is
        // shown.
        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
        dayWheel.setLabel("日");
        dayWheel.textSize = (int) getResources().getDimension(
                R.dimen.font_size);
        noonWheel.setAdapter(new ArrayWheelAdapter<String>(new String[] {"上午", "下午"}));
        noonWheel.textSize = (int) getResources().getDimension(
                R.dimen.font_size);
        // Index 0 is morning and index 1 is afternoon; the confirm handler tests for index 1.
        noonWheel.setCurrentItem(0);
        // This wheel offers 0 to 12; with the afternoon entry on the noon wheel, hours below 12
        // are given to the listener plus 12.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 12));
        hourWheel.setLabel("点");
        hourWheel.textSize = (int) getResources().getDimension(
                R.dimen.font_size);
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59));
        minuteWheel.setLabel("分");
        minuteWheel.textSize = (int) getResources().getDimension(
                R.dimen.font_size);
    }

    /**
     * Calendar.MONTH is zero-based, so 11 is December. In that month the result is {Y, Y+1} for
     * current year Y; in any other month it is just {Y}.
     */
    private String[] getYears() {
        String[] strings = new String[1];
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        strings[0] = year + "";
        if (month == 11) {
            strings = new String[] { year + "", year + 1 + "" };
        }
        return strings;
    }

    /**
     * The flags only hide the year and hour sections here. The wheels keep whatever positions they
     * had from an earlier use.
     */
    public void show(OnDateSelectListener dateListener,
            boolean showYear, boolean showHour) {
        setVisibility(VISIBLE);
        this.dateListener = dateListener;
        this.showYear = showYear;
        this.showHour = showHour;
        if (!this.showYear) {
            yearLayout.setVisibility(GONE);
        }
        if (!this.showHour) {
            hourTimeLayout.setVisibility(GONE);
        }
    }

    /**
     * The confirm button takes effect only while a listener is set, that is, between a show() call
     * and the next confirm. With no listener the click does nothing and the view stays visible.
     */
    private void setupConfirm() {
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (dateListener != null) {
                    int year = Integer.valueOf(yearWheel.getAdapter().getItem(
                            yearWheel.getCurrentItem()));
                    int month = Integer.valueOf(monthWheel.getAdapter().getItem(
                            monthWheel.getCurrentItem()));
                    int day = Integer.valueOf(dayWheel.getAdapter().getItem(
                            dayWheel.getCurrentItem()));
                    int hour = Integer.valueOf(hourWheel.getAdapter().getItem(
                            hourWheel.getCurrentItem()));
                    // Afternoon with hour 3 gives 15. Hour 12 stays 12 in both halves of the day,
                    // and morning hours pass through unchanged.
                    if (noonWheel.getCurrentItem() == 1 && hour < 12) {
                        hour += 12;
                    }
                    int minute = Integer.valueOf(minuteWheel.getAdapter().getItem(
                            minuteWheel.getCurrentItem()));
                    dateListener.onDateSelected(formatDate(year, month, day, hour,
                            minute));
                    // The listener is cleared after one delivery, so each show() yields at most
                    // one date.
                    dateListener = null;
                    setVisibility(GONE);
                }
            }
        });
    }

    /**
     * The hidden wheels are still read. With the year hidden the result is "HH-mm", whatever
     * showHour is. With the year shown and the hour hidden it is "yyyy-MM-dd". With both shown it
     * is, for example, "Y-03-07-15-05-" for month 3, day 7 and 15:05, ending in a trailing dash.
     */
    private String formatDate(int year, int month, int day, int hour, int minute){
        if(!showYear){ // only show time
            return pad(hour) + "-" + pad(minute);
        }else{
            if(!showHour){
                return year + "-" + pad(month) + "-" + pad(day);
            }else{
                return year + "-" + pad(month) +
                        "-" + pad(day) + "-" + pad(hour) + "-" + pad(minute) + "-";
            }
        }
    }

    /**
     * Values 0 to 9 get a leading zero, so 5 becomes "05" while 12 stays "12".
     */
    private String pad(int value){
        if(value < 10){
            return "0" + value;
        }else{
            return value + "";
        }
    }

    public boolean isShowing(){
        return getVisibility() == VISIBLE;
    }

    public interface OnDateSelectListener {
        public void onDateSelected(String date);
    }
}
