/*
 * Draws a single list row for a Brand: its name, six spaces, then its display name in smaller,
 * line-coloured text. The row has a fixed height and a 1dp divider along its bottom edge. Call
 * setSelected before setSortModel, because the flag only takes effect when setSortModel chooses
 * the text colour.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_goods.model.Brand;
import com.valnorix.higirl.utils.DensityUtils;

public class SortTextView extends TextView {

    private int padding;
    private float textSize;
    private float lineHeight;
    private Paint linePaint;
    private Brand sortModel;
    private boolean selected;

    public SortTextView(Context context) {
        super(context);
        setupStyle();
    }

    private void setupStyle() {
        setGravity(Gravity.CENTER_VERTICAL);
        textSize = DensityUtils.spToPx(getContext(), 14);
        setTextSize(14f);
        lineHeight = DensityUtils.lineHeightFor(textSize);
        padding = DensityUtils.dpToPx(getContext(), 15);
        linePaint = new Paint();
        linePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1));
        linePaint.setColor(getResources().getColor(R.color.line_color));
    }

    @Override
    public void setSelected(boolean selected) {
        // Does not call super, so the view's own selected state is unchanged. The flag only picks
        // red or grey the next time setSortModel runs.
        this.selected = selected;
    }

    public void setSortModel(Brand sortModel) {
        this.sortModel = sortModel;

        String temp = "";
        temp = sortModel.getName() + "      " + sortModel.getDisplayName();

        if (!TextUtils.isEmpty(temp) && sortModel != null) {

            int red = getResources().getColor(R.color.common_red);
            int nomalColor = getResources().getColor(R.color.line_color);
            int grey = getResources().getColor(R.color.common_666666);
            SpannableString stylesSpan = new SpannableString(temp);
            if (selected) {
                setTextColor(red);
            } else {
                setTextColor(grey);

            }

            if (!TextUtils.isEmpty(sortModel.getDisplayName())) {
                // lastIndexOf finds the trailing copy even when the name contains the display
                // name. For example, name "Ab" and display name "b" give "Ab      b", so the span
                // covers index 8 to 9.
                int spanSatrt = temp.toString().lastIndexOf(sortModel.getDisplayName());
                int spanEnd = sortModel.getDisplayName().length() + spanSatrt;
                stylesSpan.setSpan(new ForegroundColorSpan(nomalColor), spanSatrt, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置颜色
            }
            if (!TextUtils.isEmpty(sortModel.getDisplayName())) {
                int spanSatrt = temp.toString().lastIndexOf(sortModel.getDisplayName());
                int spanEnd = sortModel.getDisplayName().length() + spanSatrt;
                // The size span is 12 in dip units, because its second argument is true, and it
                // covers the same range as the colour span above.
                stylesSpan.setSpan(new AbsoluteSizeSpan(12, true), spanSatrt, spanEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字号
            }
            super.setText(stylesSpan);
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores heightMeasureSpec and is always 2 × padding + lineHeight. At density
        // 2, padding is 30px, so the height is 60px plus lineHeight. The width is taken straight
        // from the spec size.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int defPadding = padding;
        setPadding(padding, 0, padding, 0);
        setMeasuredDimension(width, (int) (2 * defPadding + lineHeight));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The divider runs at y = getHeight(), inset by padding at both ends, and is drawn before
        // the text.
        canvas.drawLine(padding, getHeight(), getWidth() - padding, getHeight(), linePaint);
        super.onDraw(canvas);
    }
}
