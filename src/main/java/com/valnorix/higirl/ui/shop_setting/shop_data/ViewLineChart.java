/*
 * Line chart that draws one indicator's series over dated points, with a marker that shows the
 * full date and value of a tapped point. initChart sets the look and touch behaviour once per
 * instance. showData rebuilds the whole data set on each call, labels the x axis with month.day
 * strings, caps the left axis with computeAxisMax and passes the raw dates, the name and the type
 * on to the marker. The touch overrides keep drag gestures from being taken over by scrolling
 * parents.
 */
package com.valnorix.higirl.ui.shop_setting.shop_data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.o;
import com.github.mikephil.charting.d.p;
import com.github.mikephil.charting.d.q;
import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.AppToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ViewLineChart extends LineChart {

    private Context context;

    private ChartMarkerView markerView;

    public ViewLineChart(Context context) {
        super(context);
        initChart(context);
    }

    public ViewLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChart(context);
    }

    public ViewLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChart(context);
    }

    /**
     * Every constructor calls this, so the marker exists before showData runs; showData calls
     * setInfo on it without a null check.
     */
    private void initChart(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_line_chart, this, true);

        //隐藏边框
        setDrawBorders(false);
        setDrawGridBackground(false);
        setGridBackgroundColor(0x70FFFFFF);

        // Dragging is on, while scaling and double-tap zoom are off.
        setTouchEnabled(true);
        setDragEnabled(true);
        //是否双击缩放
        setDoubleTapToZoomEnabled(false);
        setScaleEnabled(false);
        //是否x,y轴两个方向同时放大
        setPinchZoom(true);
        setDescription("");
        setNoDataTextDescription("未获取到数据");
        setNoDataText("");
        setClickable(true);
        setBackgroundColor(Color.WHITE);


        markerView = new ChartMarkerView(context, R.layout.custom_marker_view);
        setMarkerView(markerView);
    }

    public void showData(ArrayList<String> dates, ArrayList<Double> values, String name, String type) {
        // Both lists must be non-empty and of equal length, because point i pairs dates[i] with
        // values[i]. Otherwise a toast shows and the chart keeps what it had.
        if (dates == null || values == null || dates.size() == 0 || values.size() == 0 || dates.size() != values.size()) {
            AppToast.showShortToast("数据异常");
            return;
        }

        ArrayList<o> yVals = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            xVals.add(formatDate(dates.get(i)));
            // Each point's x position is its list index, not its timestamp, so points are evenly
            // spaced whatever the gaps between the dates.
            yVals.add(new o(values.get(i).floatValue(), i));
        }

        // 创建一个数据集,并给它一个类型
        q set1 = new q(yVals, "测试图表");

        // 在这里可以对折线的样式进行编辑
        set1.k(200);//设置曲线值的圆滑度
        set1.j(getResources().getColor(R.color.common_red));//设置折线颜色
        set1.b(2.5f);  //设置线宽
        set1.a(1f);//设置折线填充颜色的透明度
        set1.g(6);//设置折点大小
        set1.e(getResources().getColor(R.color.common_red));//设置折点空心圆颜色
        set1.i(getResources().getColor(R.color.common_red));//设置折点实心圆颜色
        set1.a(getResources().getColor(R.color.common_red));//设置选中点足标颜色
        set1.c(false);//设置是否显示折点实心圆
        set1.b(false);//设置是否显示折点空心圆

        ArrayList<q> dataSets = new ArrayList<>();
        dataSets.add(set1); // 向数据集中添加一条线

        // 设置显示的曲线
        p data = new p(xVals, dataSets);

        setData(data);//添加数据

        getLegend().b(false);//设置legend 即标签

        g rightAxis = getAxisRight();
        rightAxis.a(false);
        rightAxis.a(0, true);
        rightAxis.a(0.5f);
        rightAxis.b(getResources().getColor(R.color.line_color2));
        rightAxis.b("");

        g leftAxis = getAxisLeft();//获取左边Y轴
        leftAxis.a(true);
        leftAxis.a(3, true);//设置网格线数量
        leftAxis.c(true);
        leftAxis.c(getResources().getColor(R.color.text_gray_999999));//设置字体颜色
        leftAxis.b(getResources().getColor(R.color.line_color2));
        leftAxis.a(0.5f);
        leftAxis.b(0.5f);
        leftAxis.b("888");
        leftAxis.a(getResources().getColor(R.color.line_color2));//设置网格颜色
        // The maximum comes from the values as passed in, so type "1" series are already in
        // percent units here.
        leftAxis.c((float) computeAxisMax(values, type));//设置Y轴的最大值

        f xAxis = getXAxis();//获取X轴
        xAxis.a(f.a.BOTTOM);//设置X轴在底部显示
        xAxis.b(getResources().getColor(R.color.text_header));//设置字体颜色
        xAxis.a(0.5f);
        xAxis.a(getResources().getColor(R.color.line_color2));//设置网格颜色
        xAxis.b(0.5f);
        xAxis.c(getResources().getColor(R.color.text_gray_999999));

        a(500);   // 立即执行的动画,x轴

        // The marker gets the raw timestamps rather than the short labels, so it can print the
        // year as well.
        markerView.setInfo(dates, name, type);

        h();

        a(dates.size() - 1, 0);
    }

    /**
     * Uses the same seconds-based parsing as the marker, but is pinned to GMT+8 and prints only
     * month and day. A bad value leaves an empty label.
     */
    private String formatDate(String dateOrigin) {
        String result = "";
        try {
            long time = Long.parseLong(dateOrigin);
            SimpleDateFormat format = new SimpleDateFormat("MM.dd");
            format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            result = format.format(new Date(time * 1000));
        } catch (Exception ex) {
            result = "";
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Claims every touch for the chart itself, so no child view of the chart receives touch
     * events.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * These points are shared across the events of one gesture. downPoint is set on ACTION_DOWN
     * and lastPoint on every event, so on ACTION_UP the two compare the start and end positions.
     */
    PointF downPoint = new PointF();
    PointF lastPoint = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastPoint.x = event.getX();
        lastPoint.y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downPoint.x = event.getX();
            downPoint.y = event.getY();
            // Asking the parent not to intercept on down, move and up keeps an enclosing scroll
            // container from taking over a drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(true);

            // 如果down、up在同一点，则表示为单击事件
            if (downPoint.x == lastPoint.x && downPoint.y == lastPoint.y) {
                super.onTouchEvent(event);
                return true;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 计算Y轴的最大值
     */
    private int computeAxisMax(ArrayList<Double> values, String type) {

        if (values == null || values.size() == 0) {
            return 2;
        }

        // Because max starts at 0, an all-negative or all-zero series gives max 0, which the check
        // below turns into an axis top of 2.
        double max = 0.0;

        for (int i = 0; i < values.size(); i++) {
            if (values.get(i) > max) {
                max = values.get(i);
            }
        }

        // Only type "0" gets 10% headroom before rounding up. For example, max 7.3 with type "0"
        // gives ceil(8.03) = 9, which is odd and becomes 10; max 25.6 with type "1" gives 26,
        // which stays.
        int result = (int) Math.ceil(!TextUtils.isEmpty(type) && "0".equals(type) ? (max * 1.1f) : max);

        if (result == 0) {
            result = 2;
        } else if (result % 2 != 0) {
            result++;
        }

        return result;
    }
}
