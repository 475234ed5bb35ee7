// Replacement of MPAndroidChart 2.x's LineChart (scrambled names) doing real work: a ViewGroup that draws a line chart from its data.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.c.Legend;
import com.github.mikephil.charting.c.e;
import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.d.q;
import com.github.mikephil.charting.e.c;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A line chart. It draws, from its data ({@link #setData(p)}): the grid, the axis lines and
 * labels of the x axis and the left and right y axes, each line with circles at its points, the
 * legend and the description. A tap or a drag highlights the value under the finger and draws
 * the marker view there. It is a ViewGroup, so layouts may be inflated into it; its children
 * fill it and are drawn over the chart.
 */
public class LineChart extends ViewGroup {

    private p data;
    private final f xAxis = new f();
    private final g axisLeft = new g();
    private final g axisRight = new g();
    private final Legend legend = new Legend();
    private e marker;
    private c highlight;

    private boolean drawBorders;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private String description = "Description";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;

    private float phaseX = 1f;
    private ValueAnimator animator;
    private float yMin;
    private float yMax;

    private final RectF content = new RectF();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint axisPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint();
    private final Path path = new Path();

    private float downX;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStyle(Paint.Style.STROKE);
        infoPaint.setColor(Color.rgb(247, 189, 51));
        infoPaint.setTextAlign(Paint.Align.CENTER);
        infoPaint.setTextSize(dp(12f));
    }

    // ---- settings --------------------------------------------------------------------------

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
        invalidate();
    }

    /** Whether touches highlight values. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Whether the highlight follows a dragging finger. */
    public void setDragEnabled(boolean enabled) {
        // MPAndroidChart's setDragEnabled allows panning a zoomed chart; with no zoom here, it
        // only decides whether dragging moves the highlight.
        dragEnabled = enabled;
    }

    /** Zooming is not offered by this chart; the setting is kept. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoomEnabled = enabled;
    }

    /** Zooming is not offered by this chart; the setting is kept. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Zooming is not offered by this chart; the setting is kept. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Text drawn at the bottom right; "" for none. */
    public void setDescription(String text) {
        description = text;
        invalidate();
    }

    /** Second line drawn under the no-data text while there is no data. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
        invalidate();
    }

    /** Text drawn while there is no data. */
    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setMarkerView(e markerView) {
        marker = markerView;
    }

    public void setData(p data) {
        this.data = data;
        highlight = null;
        calcMinMax();
        invalidate();
    }

    public p getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public g getAxisLeft() {
        return axisLeft;
    }

    public g getAxisRight() {
        return axisRight;
    }

    public f getXAxis() {
        return xAxis;
    }

    /** The highlighted value, or null. */
    public c getHighlighted() {
        return highlight;
    }

    /** Draws the lines from left to right over the given time (ms). */
    public void a(int durationMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        animator.start();
    }

    /** Takes changes to the data, axes or legend into account and redraws. */
    public void h() {
        calcMinMax();
        invalidate();
    }

    /** Highlights the value at the x index in the line at dataSetIndex; an index out of range clears it. */
    public void a(int xIndex, int dataSetIndex) {
        if (data == null || xIndex < 0 || dataSetIndex < 0 || dataSetIndex >= data.getDataSets().size()
                || data.getDataSets().get(dataSetIndex).getEntryForXIndex(xIndex) == null) {
            highlight = null;
        } else {
            highlight = new c(xIndex, dataSetIndex);
        }
        invalidate();
    }

    // ---- layout ----------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under wrap_content this asks for 300 by 200 dp; MPAndroidChart's Chart asks for 50 dp
        // each way.
        int width = Math.max(getSuggestedMinimumWidth(), resolveSize((int) dp(300f), widthMeasureSpec));
        int height = Math.max(getSuggestedMinimumHeight(), resolveSize((int) dp(200f), heightMeasureSpec));
        setMeasuredDimension(width, height);
        int childW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childH = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childW, childH);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    // ---- data range ------------------------------------------------------------------------

    private void calcMinMax() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        if (data != null) {
            for (q set : data.getDataSets()) {
                for (o entry : set.getEntries()) {
                    min = Math.min(min, entry.b());
                    max = Math.max(max, entry.b());
                }
            }
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        // the value axis starts at zero unless values go below it
        yMin = Math.min(0f, min);
        // Only the left axis maximum is read, and both axes share this range (values up to 50 give
        // 0 to 55 on both); MPAndroidChart gives each axis its own range from the lines that
        // depend on it.
        if (axisLeft.hasCustomAxisMax()) {
            yMax = axisLeft.getAxisMax();
        } else {
            yMax = max + Math.abs(max - yMin) * 0.1f;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }
    }

    // ---- drawing ---------------------------------------------------------------------------

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private boolean hasData() {
        return data != null && data.getYValCount() > 0;
    }

    private float[] labelValues(g axis) {
        int count = axis.getLabelCount();
        if (count <= 0) {
            return new float[0];
        }
        if (axis.isForceLabelsEnabled() || count == 1) {
            float[] values = new float[count];
            float step = count == 1 ? 0 : (yMax - yMin) / (count - 1);
            for (int i = 0; i < count; i++) {
                values[i] = yMin + step * i;
            }
            return values;
        }
        // a round step that gives at most count labels
        double raw = (yMax - yMin) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.ceil(raw / magnitude) * magnitude;
        int n = (int) Math.floor((yMax - yMin) / step) + 1;
        float[] values = new float[n];
        for (int i = 0; i < n; i++) {
            values[i] = (float) (yMin + step * i);
        }
        return values;
    }

    private String formatLabel(float value, float[] values) {
        float step = values.length > 1 ? Math.abs(values[1] - values[0]) : Math.abs(value);
        int digits = step >= 1f || step == 0f ? 0 : (int) Math.ceil(-Math.log10(step));
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString()).format(value);
    }

    private float axisLabelWidth(g axis, float[] values) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0f;
        }
        textPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float v : values) {
            width = Math.max(width, textPaint.measureText(formatLabel(v, values)));
        }
        String template = axis.getWidthTemplate();
        if (template != null) {
            if (template.length() == 0 && values.length == 0) {
                return 0f;
            }
            width = Math.max(width, textPaint.measureText(template));
        }
        return width == 0f ? 0f : width + dp(5f);
    }

    private float textHeight(float sizeDp) {
        textPaint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private float xFor(int xIndex) {
        int count = data.getXValCount();
        if (count <= 1) {
            return content.centerX();
        }
        return content.left + content.width() * xIndex / (count - 1);
    }

    private float yFor(float value) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            float cy = getHeight() / 2f;
            if (noDataText != null && noDataText.length() > 0) {
                canvas.drawText(noDataText, getWidth() / 2f, cy, infoPaint);
            }
            if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, cy + infoPaint.getTextSize() * 1.5f, infoPaint);
            }
            return;
        }

        float[] leftValues = axisLeft.isEnabled() ? labelValues(axisLeft) : new float[0];
        float[] rightValues = axisRight.isEnabled() ? labelValues(axisRight) : new float[0];
        float minOffset = dp(10f);
        float left = minOffset + axisLabelWidth(axisLeft, leftValues);
        float right = minOffset + axisLabelWidth(axisRight, rightValues);
        float top = minOffset;
        float bottom = minOffset;
        float xLabelHeight = textHeight(xAxis.getTextSize()) + dp(5f);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == f.a.BOTTOM) {
                bottom += xLabelHeight;
            } else {
                top += xLabelHeight;
            }
        }
        float legendHeight = textHeight(legend.getTextSize()) + dp(6f);
        if (legend.isEnabled()) {
            bottom += legendHeight;
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            fillPaint.setColor(gridBackgroundColor);
            canvas.drawRect(content, fillPaint);
        }

        drawYAxis(canvas, axisLeft, leftValues, true);
        drawYAxis(canvas, axisRight, rightValues, false);
        drawXAxis(canvas);

        if (drawBorders) {
            axisPaint.setColor(Color.BLACK);
            axisPaint.setStrokeWidth(dp(1f));
            canvas.drawRect(content, axisPaint);
        }

        // No value texts are drawn at the points, though MPAndroidChart draws them unless a data
        // set turns them off.
        List<q> sets = data.getDataSets();
        for (q set : sets) {
            drawLine(canvas, set);
        }
        drawHighlight(canvas);

        if (legend.isEnabled()) {
            drawLegend(canvas, getHeight() - minOffset - legendHeight / 2f);
        }
        if (description != null && description.length() > 0) {
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(dp(9f));
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - right - dp(10f), getHeight() - bottom - dp(10f), textPaint);
        }
    }

    private void drawYAxis(Canvas canvas, g axis, float[] values, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            gridPaint.setColor(axis.getGridColor());
            gridPaint.setStrokeWidth(dp(axis.getGridLineWidth()));
            for (float v : values) {
                float y = yFor(v);
                canvas.drawLine(content.left, y, content.right, y, gridPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            axisPaint.setColor(axis.getAxisLineColor());
            axisPaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            float x = isLeft ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, axisPaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            textPaint.setColor(axis.getTextColor());
            textPaint.setTextSize(dp(axis.getTextSize()));
            textPaint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float shift = -(fm.ascent + fm.descent) / 2f;
            float x = isLeft ? content.left - dp(5f) : content.right + dp(5f);
            for (float v : values) {
                canvas.drawText(formatLabel(v, values), x, yFor(v) + shift, textPaint);
            }
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        List<String> labels = data.getXVals();
        int count = labels.size();
        textPaint.setTextSize(dp(xAxis.getTextSize()));
        float widest = 0f;
        for (String label : labels) {
            widest = Math.max(widest, textPaint.measureText(label == null ? "" : label));
        }
        // every skip-th label is shown so that labels do not overlap
        float space = count > 1 ? content.width() / (count - 1) : content.width();
        int skip = space <= 0 ? count : Math.max(1, (int) Math.ceil((widest + dp(4f)) / space));
        boolean bottom = xAxis.getPosition() == f.a.BOTTOM;
        if (xAxis.isDrawGridLinesEnabled()) {
            gridPaint.setColor(xAxis.getGridColor());
            gridPaint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
            for (int i = 0; i < count; i += skip) {
                float x = xFor(i);
                canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            axisPaint.setColor(xAxis.getAxisLineColor());
            axisPaint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            float y = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, axisPaint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float y = bottom ? content.bottom + dp(5f) - fm.ascent : content.top - dp(5f) - fm.descent;
            for (int i = 0; i < count; i += skip) {
                String label = labels.get(i);
                if (label == null) {
                    continue;
                }
                float x = xFor(i);
                float half = textPaint.measureText(label) / 2f;
                // the first and last labels are kept inside the view
                x = Math.max(half, Math.min(getWidth() - half, x));
                canvas.drawText(label, x, y, textPaint);
            }
        }
    }

    private void drawLine(Canvas canvas, q set) {
        List<o> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        int maxX = (int) Math.ceil((data.getXValCount() - 1) * phaseX);
        canvas.save();
        canvas.clipRect(content.left - dp(set.getCircleSize()), content.top - dp(set.getCircleSize()),
                content.right + dp(set.getCircleSize()), content.bottom + dp(set.getCircleSize()));
        path.reset();
        boolean started = false;
        for (o entry : entries) {
            if (entry.f() > maxX) {
                break;
            }
            float x = xFor(entry.f());
            float y = yFor(entry.b());
            if (!started) {
                path.moveTo(x, y);
                started = true;
            } else {
                path.lineTo(x, y);
            }
        }
        linePaint.setColor(set.getColor());
        linePaint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, linePaint);
        if (set.isDrawCirclesEnabled()) {
            float radius = dp(set.getCircleSize());
            for (o entry : entries) {
                if (entry.f() > maxX) {
                    break;
                }
                float x = xFor(entry.f());
                float y = yFor(entry.b());
                circlePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, circlePaint);
                if (set.isDrawCircleHoleEnabled()) {
                    circlePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, radius / 2f, circlePaint);
                }
            }
        }
        canvas.restore();
    }

    private o highlightedEntry() {
        if (highlight == null || data == null || highlight.getDataSetIndex() >= data.getDataSets().size()) {
            return null;
        }
        return data.getDataSets().get(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
    }

    private void drawHighlight(Canvas canvas) {
        o entry = highlightedEntry();
        if (entry == null || entry.f() > (data.getXValCount() - 1) * phaseX) {
            return;
        }
        q set = data.getDataSets().get(highlight.getDataSetIndex());
        float x = xFor(entry.f());
        float y = yFor(entry.b());
        axisPaint.setColor(set.getHighLightColor());
        axisPaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
        canvas.drawLine(x, content.top, x, content.bottom, axisPaint);
        canvas.drawLine(content.left, y, content.right, y, axisPaint);
    }

    private void drawLegend(Canvas canvas, float centerY) {
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float square = dp(8f);
        float x = content.left;
        for (q set : data.getDataSets()) {
            fillPaint.setColor(set.getColor());
            canvas.drawRect(x, centerY - square / 2f, x + square, centerY + square / 2f, fillPaint);
            x += square + dp(4f);
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, centerY - (fm.ascent + fm.descent) / 2f, textPaint);
            x += textPaint.measureText(label) + dp(10f);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        o entry = highlightedEntry();
        if (marker == null || entry == null || content.isEmpty()
                || entry.f() > (data.getXValCount() - 1) * phaseX) {
            return;
        }
        marker.a(entry, highlight);
        marker.measureAndLayout();
        float x = xFor(entry.f());
        float y = yFor(entry.b());
        // the marker is kept inside the chart
        float markerLeft = x + marker.getXOffset();
        if (markerLeft < 0) {
            x -= markerLeft;
        } else if (markerLeft + marker.getWidth() > getWidth()) {
            x -= markerLeft + marker.getWidth() - getWidth();
        }
        float markerTop = y + marker.getYOffset();
        if (markerTop < 0) {
            y -= markerTop;
        }
        marker.draw(canvas, x, y);
    }

    // ---- touch -----------------------------------------------------------------------------

    /** The x index nearest to the touch and the line whose value there is nearest. */
    private c highlightAt(float touchX, float touchY) {
        if (!hasData() || content.isEmpty()) {
            return null;
        }
        int count = data.getXValCount();
        int xIndex = count <= 1 ? 0 : Math.round((touchX - content.left) / content.width() * (count - 1));
        xIndex = Math.max(0, Math.min(count - 1, xIndex));
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        List<q> sets = data.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            o entry = sets.get(i).getEntryForXIndex(xIndex);
            if (entry != null) {
                float distance = Math.abs(yFor(entry.b()) - touchY);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
        }
        return best < 0 ? null : new c(xIndex, best);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging && dragEnabled) {
                    highlight = highlightAt(event.getX(), event.getY());
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // a tap highlights the value there, or clears the highlight when it is the same
                    c tapped = highlightAt(event.getX(), event.getY());
                    highlight = tapped != null && tapped.equals(highlight) ? null : tapped;
                    invalidate();
                    if (isClickable()) {
                        performClick();
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
