/*
 * A list footer whose inner view shows either a hint text or a progress indicator, depending on an
 * integer state. The owning list adjusts its bottom margin and height to reveal, stretch or
 * collapse it. setState switches among 0 (normal), 1 (ready) and 2 (loading), updating visibility
 * first and then the hint text. The current state is remembered, so repeat calls with the same
 * value do nothing. Margin and height changes go through the inner view's LinearLayout params,
 * which initViews sets up.
 */
package com.valnorix.higirl.widget.autolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class XFooterView extends LinearLayout
{
    private View footerView;
    private View progressBar;
    private TextView hintText;

    /**
     * Starts at 0 (normal); setState compares against it to skip repeat calls.
     */
    private int state;

    private Animation rotateToReady;
    private Animation rotateToNormal;

    private final int animDuration = 180;

    public XFooterView(Context context)
    {
        super(context);
        state = 0;
        initViews(context);
    }

    public XFooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        state = 0;
        initViews(context);
    }

    private void initViews(Context context)
    {
        // The view is inflated without a parent and then added, so the LinearLayout.LayoutParams
        // set here are the ones the margin and height methods later cast and edit.
        footerView = LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(lp);
        addView(footerView);

        progressBar = footerView.findViewById(R.id.footer_progressbar);
        hintText = (TextView) footerView.findViewById(R.id.footer_hint_text);

        rotateToReady = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateToReady.setDuration(animDuration);
        rotateToReady.setFillAfter(true);

        rotateToNormal = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateToNormal.setDuration(animDuration);
        rotateToNormal.setFillAfter(true);
    }

    // 0: normal, 1: ready, 2: loading
    public void setState(int s)
    {
        // Repeating the current state is ignored, which also means a first setState(0) after
        // construction changes nothing.
        if (s == state) {
            return;
        }

        // Using INVISIBLE rather than GONE keeps room for both views in the layout as the state
        // switches.
        if (s == 2)
        {
            progressBar.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.INVISIBLE);
        }
        else
        {
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }


        switch (s)
        {
            case 0:
                hintText.setText(R.string.footer_hint_load_normal);
                break;
            case 1:
                if (state != 1)
                {
                    hintText.setText(R.string.footer_hint_load_ready);
                }
                break;
            // Loading only swaps visibility. Values other than 0, 1 and 2 show the hint, keep its
            // previous text, and are still stored as the state.
            case 2:
            default:
                break;
        }

        state = s;
    }

    public void setBottomMargin(int height)
    {
        // Negative heights are ignored, leaving the previous margin in place.
        if (height >= 0)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
            lp.bottomMargin = height;
            footerView.setLayoutParams(lp);
        }
    }

    public int getBottomMargin()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * Only the height collapses to zero; the bottom margin stays as it was. showFooter restores
     * wrap-content height.
     */
    public void hideFooter()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        lp.height = 0;
        footerView.setLayoutParams(lp);
    }

    public void showFooter()
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView.getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        footerView.setLayoutParams(lp);
    }
}
