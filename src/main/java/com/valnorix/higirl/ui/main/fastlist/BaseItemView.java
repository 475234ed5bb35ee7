/*
 * Abstract base for list row views. Each constructor inflates the subclass layout into this
 * RelativeLayout and then lets the subclass look up its widgets, and setData fills those widgets
 * from a bean. bindText gives rows a fallback rule for their text.
 */
package com.valnorix.higirl.ui.main.fastlist;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * @Description {层级列表}  ItemView View 抽象类
 */
public abstract class BaseItemView extends RelativeLayout {

    protected Context context;
    protected LayoutInflater inflater;

    public abstract void setData(final Object data);

    /**
     * 取得布局文件ID
     */
    protected abstract int getLayoutId();

    /**
     * 取得控件
     */
    protected abstract void getWidgets();

    public BaseItemView(Context context) {
        super(context);
        initView(context);
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Runs from the superclass constructor, so getLayoutId and getWidgets execute before any
     * subclass field initializers; widgets can be found only because addView has already attached
     * the inflated layout.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getLayoutId(), null);
        this.addView(view);
        getLayoutId();
        getWidgets();
    }

    /**
     * subValue1不为空时显示subValue1，否则显示不为空的subValue2
     *
     * @param view      父布局
     * @param subValue1 文本值
     * @param subValue2 文本值
     */
    protected void bindText(TextView view, String subValue1, String subValue2) {
        // If both values are empty the view keeps its previous text; e.g. ("", "B") shows B and
        // ("A", "B") shows A.
        if (view != null) {
            if (!TextUtils.isEmpty(subValue1)) {
                view.setText(subValue1);
            } else {
                if (!TextUtils.isEmpty(subValue2)) {
                    view.setText(subValue2);
                }
            }
        }
    }
}
