/*
 * Compound row view holding a left label, a right label and an arrow image, set up from the
 * CommonArrowItemView styleable attributes when it is constructed and changed through setters
 * afterwards. A label with no value in XML starts hidden and becomes visible only once a non-empty
 * string is set. The arrow follows the enabled state: visible when enabled, and invisible but
 * still taking up space when disabled.
 */
package com.valnorix.higirl.ui.my_order.view2;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class CommonArrowItemView extends RelativeLayout {

    private Context context;
    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView arrowImage;

    public CommonArrowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CommonArrowItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout, so the lookups below search its own children.
        View view = LayoutInflater.from(context).inflate(R.layout.common_view_arrow_item, this);
        leftTextView = (TextView) view.findViewById(R.id.left_text);
        rightTextView = (TextView) view.findViewById(R.id.right_text);
        arrowImage = (ImageView) view.findViewById(R.id.img_arrow);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonArrowItemView);

        // attribute indices: 0 left text, 1 right text, 2 right text color, 3 left text color, 4 show arrow
        if(a.hasValue(0)) {
            leftTextView.setText(a.getString(0));
        } else {
            leftTextView.setVisibility(GONE);
        }

        if(a.hasValue(3)) {
            // The fallback colour applies only if the stored value cannot be read as a colour,
            // because hasValue has already confirmed that a value exists.
            leftTextView.setTextColor(a.getColor(3, context.getResources().getColor(R.color.common_black)));
        }

        if(a.hasValue(1)) {
            rightTextView.setText(a.getString(1));
        } else {
            rightTextView.setVisibility(GONE);
        }

        if(a.hasValue(2)) {
            rightTextView.setTextColor(a.getColor(2, context.getResources().getColor(R.color.common_gray)));
        }

        // When the show-arrow attribute is absent, the arrow keeps whatever visibility the
        // inflated layout gives it.
        if(a.hasValue(4)) {
            if(a.getBoolean(4, true)) {
                arrowImage.setVisibility(VISIBLE);
            } else {
                arrowImage.setVisibility(GONE);
            }
        }

        // Recycling hands the TypedArray back for reuse, so it must not be read after this point.
        a.recycle();
    }

    /**
     * Null or empty text is ignored rather than clearing the label, so this method can show a
     * label but never hide it.
     */
    public void setLeftText(String text) {
        if(!TextUtils.isEmpty(text)) {
            leftTextView.setText(text);
            leftTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Resolves the string resource, then applies the same empty-text rule as the String overload.
     */
    public void setLeftText(int resId) {
        setLeftText(getContext().getResources().getString(resId));
    }

    public void setRightText(String text) {
        if(!TextUtils.isEmpty(text)) {
            rightTextView.setText(text);
            rightTextView.setVisibility(VISIBLE);
        }
    }

    public void setRightText(int resId) {
        setRightText(getContext().getResources().getString(resId));
    }

    /**
     * Reads back whatever the right label currently shows, including text set from XML.
     */
    public String getRightText() {
        return rightTextView.getText().toString();
    }

    /**
     * Only true changes the colour; false leaves the current colour, so this cannot restore an
     * earlier one.
     */
    public void setRightTextColor(boolean isLocked) {
        if(isLocked) {
            rightTextView.setTextColor(getResources().getColor(R.color.common_black_666666));
        }
    }

    /**
     * Disabling uses INVISIBLE rather than GONE, so the arrow's space is kept and the row layout
     * does not shift.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled){
            arrowImage.setVisibility(VISIBLE);
        }
        else {
            arrowImage.setVisibility(INVISIBLE);
        }
    }

}
