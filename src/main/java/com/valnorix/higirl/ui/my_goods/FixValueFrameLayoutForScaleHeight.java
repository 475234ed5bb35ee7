/*
 * FrameLayout whose height follows its width times a ratio, read from XML or set in code, and
 * which measures its children against that exact size. The width is taken from the spec's size
 * whatever its mode; for example, a width of 1080 with a ratio of 0.75 gives a height of 810.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valnorix.higirl.R;

/**
 * Description : 根据宽度固定高度特定比例的framelayout
 */
public class FixValueFrameLayoutForScaleHeight extends FrameLayout {

    /**
     * 高宽比例 1 代表正方形
     */
    private float ratio = 1F;

    public  FixValueFrameLayoutForScaleHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixValueFrameLayoutForScaleHeight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet set) {
        if (set != null) {
            TypedArray a = context.obtainStyledAttributes(set, R.styleable.FixValueFrameLayoutForScaleHeight);
            // Reads index 0 of the styleable array and defaults to 1, a square, when the attribute
            // is absent; with no attribute set the field default of 1 stays.
            ratio = a.getFloat(0, 1F);
            a.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mypadding = MeasureSpec.getSize(widthMeasureSpec);
        // The cast truncates: width 1001 with ratio 0.5 gives 500.
        setMeasuredDimension(mypadding, (int) (mypadding * ratio));

        // 解决ViewGroup中使用自定义View时没measure自定义view的高
        int childWidthSize = mypadding;
        int childHeightSize = (int) (mypadding * ratio);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // The derived size goes in as EXACTLY parent specs; measureChildren still applies each
        // child's layout params and padding, and it skips GONE children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Does not request layout, so the new ratio applies on the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

}
