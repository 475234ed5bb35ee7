/*
 * A selectable coupon row for a coupon chooser list. The view inflates its layout into itself and
 * wires its own click handler. setCoupon stores a CouponItem and a callback, then bindCoupon
 * copies the coupon's text fields into the child views and setUIState paints the row from the
 * coupon's selected flag. On click the callback runs first, and the row is then repainted from
 * that same flag, so the row shows whatever selection state the callback left on the coupon.
 */
package com.valnorix.higirl.ui.my_message.chat_coupon;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_message.chat_coupon.CouponListResponse.CouponItem;
import com.valnorix.higirl.utils.CommonUtils;

public class CouponEventItem extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView nameView, descView, endTimeView, faceValueView, rmbView, userGotView;
    private ImageView selectIcon;
    private CouponItem coupon;
    private OnCouponSelectListener listener;
    /**
     * Divider between the face value area and the text area; it turns white when selected and
     * takes the line colour otherwise.
     */
    private View line; // 中间的横线
    private View container; // 整个容器

    public CouponEventItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CouponEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this LinearLayout
     * and findViewById can locate them directly on this.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_choose_coupon_event_item, this, true);

        container = findViewById(R.id.couponContainer);
        faceValueView = (TextView) findViewById(R.id.tv_face_value);
        rmbView = (TextView) findViewById(R.id.rmb);

        line = findViewById(R.id.couponLine);

        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        endTimeView = (TextView) findViewById(R.id.tv_endtime);
        userGotView = (TextView) findViewById(R.id.tv_user_got);

        selectIcon = (ImageView) findViewById(R.id.iv_coupon_select);

        setOnClickListener(this);
    }

    private void bindCoupon() {
        // A null coupon leaves the row untouched. Each empty field is skipped rather than cleared,
        // so if this view is bound again, that view keeps the text from the earlier coupon.
        if(coupon != null) {
            if(!TextUtils.isEmpty(coupon.faceValue)) {
                faceValueView.setText(coupon.faceValue);
                // Long values get a smaller font so they fit. For example, "100" has length 3 and
                // gets the size CommonUtils.pxToDp returns for 72, while "1000" has length 4 and
                // gets the size for 50.
                if(faceValueView.getText().toString().length() > 3) {
                    faceValueView.setTextSize(CommonUtils.pxToDp(50.0F, context));
                } else {
                    faceValueView.setTextSize(CommonUtils.pxToDp(72.0F, context));
                }
            }


            if(!TextUtils.isEmpty(coupon.couponName)) {
                nameView.setText(coupon.couponName);
            }

            if(!TextUtils.isEmpty(coupon.couponDesc)) {
                descView.setText(coupon.couponDesc);
            }

            if(!TextUtils.isEmpty(coupon.showDesc)) {
                endTimeView.setText(coupon.showDesc);
            }

            if(!TextUtils.isEmpty(coupon.remark)) {
                userGotView.setText(coupon.remark);
            }

            setUIState(coupon.selected);
        }
    }

    /**
     * The callback is stored before binding. onClick calls it without a null check, so a non-null
     * callback must be passed whenever a coupon is set.
     */
    public void setCoupon(CouponItem couponEvent, OnCouponSelectListener callback) {
        this.coupon = couponEvent;
        this.listener = callback;
        bindCoupon();
    }

    @Override
    public void onClick(View v) {
        // Clicks before any coupon is set are ignored.
        if(this.coupon != null) {
            this.listener.onCouponSelected(this.coupon);
            // Repaints after the callback so that a selected flag toggled in the callback shows at
            // once.
            setUIState(coupon.selected);
        }
    }

    /**
     * Selected means a red container with white text, a white divider and the selected icon.
     * Unselected means a white container, a red face value, a black name, grey secondary text and
     * the selectable icon.
     */
    private void setUIState(boolean selected) {
        if(selected) {
            container.setBackgroundColor(context.getResources().getColor(R.color.common_red));
            faceValueView.setTextColor(context.getResources().getColor(R.color.white));
            rmbView.setTextColor(context.getResources().getColor(R.color.white));

            line.setBackgroundColor(context.getResources().getColor(R.color.white));

            nameView.setTextColor(context.getResources().getColor(R.color.white));
            descView.setTextColor(context.getResources().getColor(R.color.white));
            endTimeView.setTextColor(context.getResources().getColor(R.color.white));
            userGotView.setTextColor(context.getResources().getColor(R.color.white));

            selectIcon.setBackgroundResource(R.drawable.coupon_selected);
        } else {
            container.setBackgroundColor(context.getResources().getColor(R.color.common_white));
            faceValueView.setTextColor(context.getResources().getColor(R.color.common_red));
            rmbView.setTextColor(context.getResources().getColor(R.color.common_red));

            line.setBackgroundColor(context.getResources().getColor(R.color.line_color));

            nameView.setTextColor(context.getResources().getColor(R.color.common_black));
            descView.setTextColor(context.getResources().getColor(R.color.common_gray));
            endTimeView.setTextColor(context.getResources().getColor(R.color.common_gray));
            userGotView.setTextColor(context.getResources().getColor(R.color.common_gray));

            selectIcon.setBackgroundResource(R.drawable.coupon_selectable);
        }
    }

    /**
     * Receives the clicked coupon and may change its selected flag before the row repaints.
     */
    public interface OnCouponSelectListener {
        public void onCouponSelected(CouponItem chatEvent);
    }

}
