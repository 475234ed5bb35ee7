// Replacement of Android-PickerView's TimePickerView.Builder (scrambled as com.bigkoo.pickerview.a_2.a) doing real work: configures and builds a TimePickerView.
package com.bigkoo.pickerview.a_2;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.TimePickerView;

import java.util.Calendar;

/**
 * Builder of a {@link TimePickerView}: which fields show (year, month, day, hour, minute,
 * second), their labels, colours, sizes, the start date and the year range.
 */
public class a {

    // All fields are read by TimePickerView.
    public final Context context;
    public final b listener;
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    public String[] labels = new String[]{"年", "月", "日", "时", "分", "秒"};
    public boolean centerLabel = true;
    public int dividerColor = 0xFFd5d5d5;
    public int submitColor = 0xFF057dff;
    public int cancelColor = 0xFF057dff;
    public int titleBgColor = 0xFFf5f5f5;
    public int bgColor = Color.WHITE;
    public int buttonTextSize = 17;
    public int contentTextSize = 18;
    public int textColorCenter = 0xFF2a2a2a;
    public int textColorOut = 0xFFa8a8a8;
    public float lineSpacingMultiplier = 1.6f;
    public int[] textXOffsets = new int[6];
    public Calendar date;
    public int startYear = 1900;
    public int endYear = 2100;
    public ViewGroup decorView;

    public a(Context context, b listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute, second are shown (six flags). */
    public a a(boolean[] type) {
        // A null array or one whose length is not six is ignored here and the earlier flags stay;
        // the library's builder stores the array it is given.
        if (type != null && type.length == 6) {
            this.type = type.clone();
        }
        return this;
    }

    /** Labels of year, month, day, hour, minute, second. */
    public a a(String year, String month, String day, String hours, String minutes, String seconds) {
        this.labels = new String[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    /** true: each label is shown once beside the centre line; false: after every value. */
    public a a(boolean centerLabel) {
        this.centerLabel = centerLabel;
        return this;
    }

    /** Colour of the lines around the selected row and under the title bar. */
    public a f(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }

    /** Colour of the submit button text. */
    public a a(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    /** Colour of the cancel button text. */
    public a b(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    /** Background colour of the title bar. */
    public a c(int titleBgColor) {
        this.titleBgColor = titleBgColor;
        return this;
    }

    /** Text size (sp) of the submit and cancel buttons. */
    public a d(int buttonTextSize) {
        this.buttonTextSize = buttonTextSize;
        return this;
    }

    /** Text colour of the selected row. */
    public a g(int textColorCenter) {
        this.textColorCenter = textColorCenter;
        return this;
    }

    /** Text colour of the other rows. */
    public a h(int textColorOut) {
        this.textColorOut = textColorOut;
        return this;
    }

    /** Text size (sp) of the values. */
    public a e(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    /** Row height as a multiple of the text height (clamped to 1.2 .. 2.0). */
    public a a(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = Math.max(1.2f, Math.min(2.0f, lineSpacingMultiplier));
        return this;
    }

    /** Horizontal offsets (px) of the values of each of the six columns. */
    public a a(int year, int month, int day, int hours, int minutes, int seconds) {
        this.textXOffsets = new int[]{year, month, day, hours, minutes, seconds};
        return this;
    }

    /** The date selected when the picker opens (default: now). */
    public a a(Calendar date) {
        this.date = date;
        return this;
    }

    /** First and last year offered. */
    public a a(int startYear, int endYear) {
        this.startYear = startYear;
        // An end year before the start year is raised to the start year, so the range is one year;
        // the library's builder stores both years as given.
        this.endYear = Math.max(startYear, endYear);
        return this;
    }

    /** Parent the picker is shown in; null means the activity's content view. */
    public a a(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    /** Builds the picker; show it with {@link TimePickerView#e()}. */
    public TimePickerView a() {
        return new TimePickerView(this);
    }
}
