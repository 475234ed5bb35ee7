/*
 * Draws an on/off switch as a background image with a knob image on top, toggled by tapping the
 * whole view. onClick flips the checked flag, swaps both images and slides the knob with a 300 ms
 * animation, then reports the new state to the listener. setChecked instead swaps the images and
 * places the knob by layout gravity, with no animation and no listener call. knobAnimator and
 * knobEndX are shared by the two animate methods, so a tap during a running slide is measured from
 * that slide's target.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;

public class OperatingCheckBox extends FrameLayout implements View.OnClickListener {

    /**
     * Starts true whatever images the layout shows; setChecked brings the flag and images into
     * agreement.
     */
    private boolean checked = true;

    private ImageView topImage;
    private ImageView bgImage;

    private Context context;

    private OnCheckListener onCheckListener;

    private ObjectAnimator knobAnimator;
    /**
     * Target x of the most recently started knob animation.
     */
    private float knobEndX;

    public interface OnCheckListener {
        public void onCheckChanged(boolean isChecked);
    }

    public OperatingCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public OperatingCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.init(context);
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.operating_checkbox,
                this, true);

        topImage = (ImageView) findViewById(R.id.top);
        bgImage = (ImageView) findViewById(R.id.bg);

        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (checked) {
            checked = false;
            animateToUnchecked();
        } else {
            checked = true;
            animateToChecked();
        }

        // Called after the animation has started, with the new value; setChecked never reaches
        // this.
        if (onCheckListener != null) {
            onCheckListener.onCheckChanged(checked);
        }
    }

    public boolean getIsChecked() {
        return checked;
    }

    /**
     * Swaps images without animating; the knob is pinned left or right by gravity.
     */
    public void setChecked(boolean flag){
        checked = flag;
        if (checked) {
            topImage.setImageResource(R.drawable.operating_checkbox_on2);
            bgImage.setImageResource(R.drawable.operating_checkbox_on1);
            FrameLayout.LayoutParams lp = (LayoutParams) topImage.getLayoutParams();
            lp.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
            topImage.setLayoutParams(lp);
        } else {
            topImage.setImageResource(R.drawable.operating_checkbox_off2);
            bgImage.setImageResource(R.drawable.operating_checkbox_off1);
            FrameLayout.LayoutParams lp = (LayoutParams) topImage.getLayoutParams();
            lp.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
            topImage.setLayoutParams(lp);
        }
    }

    private void animateToChecked() {
        topImage.setImageResource(R.drawable.operating_checkbox_on2);
        bgImage.setImageResource(R.drawable.operating_checkbox_on1);

        // Movement is relative to the knob's current x, or to the end of a running animation.
        float base = topImage.getX();
        if (knobAnimator != null && knobAnimator.isRunning()) {
            knobAnimator.cancel();
            base = knobEndX;
        }
        // The start is the knob's current x, so a reversed slide begins where the interrupted one
        // stopped.
        float a = topImage.getX();
        // Travel is the background width minus its height minus 2 dp on each side; with a 100 px
        // by 40 px background and 2 dp = 4 px, b = base + 52.
        float b = base + (bgImage.getWidth() - bgImage.getHeight() - DensityUtils.dipToPx(context, 2.0F) * 2);
        ObjectAnimator oa = ObjectAnimator.ofFloat(topImage, "x", a, b);
        oa.setDuration(300);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        // Kept so the next tap can cancel this animation and read its target.
        knobAnimator = oa;
        knobEndX = b;
        oa.start();
    }

    private void animateToUnchecked() {
        topImage.setImageResource(R.drawable.operating_checkbox_off2);
        bgImage.setImageResource(R.drawable.operating_checkbox_off1);

        float base = topImage.getX();
        if (knobAnimator != null && knobAnimator.isRunning()) {
            knobAnimator.cancel();
            // Example: a knob sliding from 0 to 52 and tapped at x 26 gives base 52, so this slide
            // runs from 26 back to 0 instead of to -26.
            base = knobEndX;
        }
        float a = topImage.getX();
        float b = base - (bgImage.getWidth() - bgImage.getHeight() - DensityUtils.dipToPx(context, 2.0F) * 2);
        ObjectAnimator oa = ObjectAnimator.ofFloat(topImage, "x", a, b);
        oa.setDuration(300);
        oa.setInterpolator(new AccelerateDecelerateInterpolator());
        knobAnimator = oa;
        knobEndX = b;
        oa.start();
    }

    public void setOnCheckListener(OnCheckListener listener) {
        onCheckListener = listener;
    }

}
