/*
 * Marker shown over a highlighted chart point; it prints that point's date and its value, rounded
 * to at most two decimals, in two text views. ViewLineChart creates it once and calls setInfo on
 * each showData, passing the raw second-based timestamps, a text prefix and the indicator type. On
 * each redraw, a(...) looks up the date by the entry's f() index and adds a percent sign for type
 * "1".
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.github.mikephil.charting.c.e;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.e.c;
import com.valnorix.higirl.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChartMarkerView extends e {

    private TextView timeView;
    private TextView valueView;
    private ArrayList<String> dates;
    private String unit;
    private String type;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        timeView = (TextView) findViewById(R.id.time);
        valueView = (TextView) findViewById(R.id.value);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void a(o e, c highlight) {

        // Entries of type k take their value from a() and other entries from b(). Both paths index
        // dates with f() and skip the date when that index is out of range, which leaves the
        // previous text in place.
        if (e instanceof k) {

            k ce = (k) e;

            if (ce != null) {

                if (dates != null && dates.size() > ce.f()) {
                    timeView.setText(formatTimestamp(dates.get(ce.f())));
                }

                // Type "1" values were already multiplied by 100 in ViewDataItem, so a raw 0.256
                // shows as the prefix followed by "25.6%".
                if(!TextUtils.isEmpty(type) && "1".equals(type)){
                    valueView.setText(unit + formatValue(ce.a()) + "%");
                }else{
                    valueView.setText(unit + formatValue(ce.a()));
                }
            }
        } else {
            if (e != null) {
                if (dates != null && dates.size() > e.f()) {
                    timeView.setText(formatTimestamp(dates.get(e.f())));
                }
                if(!TextUtils.isEmpty(type) && "1".equals(type)){
                    valueView.setText(unit + formatValue(e.b()) + "%");
                }else{
                    valueView.setText(unit + formatValue(e.b()));
                }
            }
        }
    }

    /**
     * BigDecimal 保留二位小数，四舍五入
     */
    private String formatValue(double value) {
        // 保留两位小数
        BigDecimal b = new BigDecimal(value);
        // Rounds half-up at two decimals, so 3.14159 becomes 3.14. A value of -0.001 becomes -0.0,
        // which compares equal to 0.0 and returns "0" below.
        value = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // The pattern drops trailing zeros, so 5.0 prints "5" and 2.50 prints "2.5".
        DecimalFormat df = new DecimalFormat("0.##");
        if (value == 0.0) {
            return "0";
        }

        // 保留小数
        if ((value - (int) value) != 0) {
            return df.format(value);
        } else {
            return df.format(value);
        }
    }

    /**
     * Integer division applies here, so a width of 101 gives -50.
     */
    @Override
    public int getXOffset() {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    /**
     * Until this runs, dates and type are null, so no date is written and no percent sign is
     * added.
     */
    public void setInfo(ArrayList<String> inDates, String msg, String inType) {
        dates = inDates;
        unit = msg;
        type = inType;
    }

    /**
     * Reads the string as seconds since the epoch and multiplies by 1000 for Date. No time zone is
     * set, so the device default applies. A null or non-numeric string yields an empty result.
     */
    private String formatTimestamp(String dateOrigin) {
        String result = "";
        try {
            long time = Long.parseLong(dateOrigin);
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            result = format.format(new Date(time * 1000));
        } catch (Exception ex) {
            result = "";
            ex.printStackTrace();
        }
        return result;
    }
}
