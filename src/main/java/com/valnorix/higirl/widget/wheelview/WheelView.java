/*
 * Turns TosGallery into a vertical picker and draws over its rows. After the children are drawn,
 * dispatchDraw strokes two grey lines around the centred row and lays white gradients over the
 * areas above and below it. The band height comes from the selected view, so it follows the real
 * item size.
 */
package com.valnorix.higirl.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Vertical picker wheel built on TosGallery: adapter rows scroll up and down and the row that
 * stops in the middle band is the selection (getSelectedItemPosition, getSelectedView). Two lines
 * mark the band and the rows fade out toward the top and bottom edges.
 */
public class WheelView extends TosGallery {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its shader is rebuilt on every draw for the current height.
     */
    private final Paint shadePaint = new Paint();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Set before any layout, so the items stack from top to bottom.
        setVertical(true);
        setWillNotDraw(false);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        View selected = getSelectedView();
        // Before the selected row is laid out, 40 dp is used instead, the same default TosGallery
        // uses.
        int rowHeight = selected != null && selected.getHeight() > 0 ? selected.getHeight()
                : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        // The band is centred the same way itemStart centres the selected item, so the lines frame
        // it.
        float bandTop = height / 2f - rowHeight / 2f;
        float bandBottom = height / 2f + rowHeight / 2f;
        canvas.drawLine(0, bandTop, width, bandTop, linePaint);
        canvas.drawLine(0, bandBottom, width, bandBottom, linePaint);

        // White fades over the rows above and below the band.
        int shade = (int) bandTop;
        if (shade > 0) {
            // Fades from mostly opaque white at the top edge to faint white at the band.
            shadePaint.setShader(new LinearGradient(0, 0, 0, shade, 0xDDFFFFFF, 0x33FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, shade, shadePaint);
            canvas.save();
            // Flipping the canvas about the bottom edge reuses the same rectangle and gradient for
            // the lower fade, dense at the bottom and light near the band.
            canvas.translate(0, height);
            canvas.scale(1, -1);
            canvas.drawRect(0, 0, width, shade, shadePaint);
            canvas.restore();
        }
    }
}
