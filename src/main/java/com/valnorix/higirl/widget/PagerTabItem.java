/*
 * A tab cell that centers a single-line title and floats a small badge at the title's top-right
 * corner. Whenever a nonzero mark is set, the badge pops in with an overshoot scale animation.
 * Margins are computed once in dp and applied in initViews. The title keeps side margins, and the
 * badge, pulled back left by that amount plus an extra offset, overlaps that reserved space.
 */
package com.valnorix.higirl.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;

public class PagerTabItem extends RelativeLayout
{
    private TextView titleView;
    private TextView markView;
    /**
     * Field initializers run after the RelativeLayout constructor returns, so getContext() is
     * already available here, and these values exist before initViews uses them.
     */
    private int markBottomMargin = DensityUtils.dpToPxSigned(getContext(), -5);
    private int markLeftOffset = DensityUtils.dpToPxSigned(getContext(), -8);
    private int sideMargin = DensityUtils.dpToPxSigned(getContext(), 10);

    public PagerTabItem(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.pager_tab_item, this);
        titleView = (TextView) v.findViewById(R.id.text);
        markView = (TextView) v.findViewById(R.id.mark);

        titleView.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = sideMargin;
        lp.rightMargin = sideMargin;   // 左右预留空间给标记
        titleView.setLayoutParams(lp);

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title must carry an id from the layout, because RIGHT_OF and ABOVE anchor the badge
        // to it.
        lp2.addRule(RIGHT_OF, titleView.getId());
        lp2.addRule(ABOVE, titleView.getId());
        lp2.bottomMargin = markBottomMargin;
        // Placed right of the title, the badge is moved back by sideMargin onto the title's
        // reserved margin, then shifted further left by markLeftOffset: -10 - 8 = -18 dp in total.
        lp2.leftMargin = -sideMargin + markLeftOffset;
        markView.setLayoutParams(lp2);
    }

    public void setTextTitle(String title)
    {
        titleView.setText(title);
    }

    public void setTextTitle(int titleResId)
    {
        titleView.setText(titleResId);
    }

    public TextView getTextView()
    {
        return titleView;
    }

    public void setMark(String mark)
    {
        // A null or empty mark leaves the badge as it is, and "0" hides it. Any other text shows
        // it and replays the pop-in, so repeated calls with the same count animate again.
        if (!TextUtils.isEmpty(mark)) {
            if (!TextUtils.equals("0", mark)) {
                markView.setVisibility(View.VISIBLE);
                markView.setText(mark);
                animateMark();
            } else {
                markView.setVisibility(View.GONE);
            }
        }
    }

    private void animateMark() {
        // Scales from 0 to 1 on both axes over 500 ms; the overshoot makes the badge briefly grow
        // past full size before settling.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(markView, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(markView, "scaleY", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleX).with(scaleY);
        animatorSet.setInterpolator(new OvershootInterpolator());
        animatorSet.setDuration(500);
        animatorSet.start();
    }

}
