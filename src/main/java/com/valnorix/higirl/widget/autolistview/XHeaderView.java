/*
 * A pull-to-refresh header whose inner container starts at zero height and grows from the bottom
 * as the owning list calls setVisibleHeight during a pull. setState moves among 0 (normal), 1
 * (ready) and 2 (loading). Loading hides the arrow and shows the progress bar; the other two
 * states show the arrow and turn it half a turn on entering or leaving ready. Each state sets its
 * own hint text. The arrow animations keep their end rotation, so the arrow stays flipped while
 * the header remains ready.
 */
package com.valnorix.higirl.widget.autolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class XHeaderView extends LinearLayout 
{
    private LinearLayout headerContainer;
    private ImageView arrowView;
    private ProgressBar progressBar;
    private TextView hintText;

    private boolean stateLocked;

    private int state;

    private Animation rotateToReady;
    private Animation rotateToNormal;

    private final int animDuration = 180;

    public XHeaderView(Context context) 
    {
        super(context);
        state = 0;
        initViews(context);
    }

    public XHeaderView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);  
        state = 0;
        initViews(context);
    }

    private void initViews(Context context) 
    {  
        // Height starts at 0, so the header stays hidden until a pull. Bottom gravity keeps the
        // content pinned to the bottom edge as the height grows.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0); // 初始高度为0
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, null);
        addView(headerContainer, lp);
        setGravity(Gravity.BOTTOM);

        // These are looked up on this view rather than on headerContainer; they are found because
        // the container was just added as a child.
        arrowView = (ImageView)findViewById(R.id.header_arrow);
        hintText = (TextView)findViewById(R.id.header_hint_text);
        progressBar = (ProgressBar)findViewById(R.id.header_progressbar);
        
        // Negative angles turn the arrow counter-clockwise into the ready position; rotateToNormal
        // runs the same half turn back.
        rotateToReady = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateToReady.setDuration(animDuration);
        rotateToReady.setFillAfter(true);

        rotateToNormal = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateToNormal.setDuration(animDuration);
        rotateToNormal.setFillAfter(true);
    }

    // 0: normal, 1: ready, 2: loading
    public void setState(int s)
    {
        if (s == state && stateLocked)
        {
            stateLocked = true;
            return;
        }
        
        if (s == 2) 
        {
            // Clearing drops any kept rotation, so the arrow is unrotated when it next appears.
            arrowView.clearAnimation();
            arrowView.setVisibility(INVISIBLE);
            progressBar.setVisibility(VISIBLE);
            hintText.setVisibility(VISIBLE);
        }
        else 
        {
            arrowView.setVisibility(VISIBLE);
            hintText.setVisibility(VISIBLE);
            progressBar.setVisibility(INVISIBLE);
        }

        switch (s) 
        {
        case 0:
            // Leaving ready turns the arrow back. Leaving loading only clears, since the arrow was
            // already reset on entering loading.
            if (state == 1)
            {
                arrowView.startAnimation(rotateToNormal);
            }

            if (state == 2) 
            {
                arrowView.clearAnimation();
            }

            hintText.setText(R.string.header_hint_refresh_normal);
            break;
        case 1:
            // This runs only on entering ready, so repeated ready calls during a long pull do not
            // restart the half turn.
            if (state != 1)
            {
                arrowView.clearAnimation();
                arrowView.startAnimation(rotateToReady);
                hintText.setText(R.string.header_hint_refresh_ready);
            }
            break;
        case 2:
            hintText.setText(R.string.header_hint_refresh_loading);
            break;
        default:
            break;
        }

        state = s;
    }

    public void setVisibleHeight(int height) 
    {
        // Negative heights clamp to 0, so the header collapses fully.
        if (height < 0)
        {
            height = 0;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() 
    {
        // This returns the laid-out height, which can lag behind the last setVisibleHeight until
        // the next layout pass.
        return headerContainer.getHeight();
    }
}
