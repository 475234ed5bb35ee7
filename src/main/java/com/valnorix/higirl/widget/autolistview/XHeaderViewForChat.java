/*
 * A reduced pull header for a chat list. It has a zero-height container pinned to the bottom,
 * which the owning list grows through setVisibleHeight. Its only indicator is a progress bar,
 * which setState shows for state 2 and hides for any other value. It keeps no state of its own, so
 * each setState call applies directly.
 */
package com.valnorix.higirl.widget.autolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.valnorix.higirl.R;

public class XHeaderViewForChat extends LinearLayout 
{
    private LinearLayout headerContainer;
    private ProgressBar progressBar;
    
    public XHeaderViewForChat(Context context) 
    {
        super(context);
        initViews(context);
    }

    public XHeaderViewForChat(Context context, AttributeSet attrs) 
    {
        super(context, attrs);  
        initViews(context);
    }

    private void initViews(Context context) 
    {  
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header_for_chat, null);
        addView(headerContainer, lp);
        setGravity(Gravity.BOTTOM);
        progressBar = (ProgressBar)findViewById(R.id.header_progressbar);
    }

    // state 2 means loading
    public void setState(int s)
    {
        if (s == 2) 
        {
            progressBar.setVisibility(VISIBLE);
        }
        else 
        {
            // Using INVISIBLE rather than GONE keeps the bar's room in the layout.
            progressBar.setVisibility(INVISIBLE);
        }
    }

    public void setVisibleHeight(int height) 
    {
        // Negative heights clamp to 0; getVisibleHeight reports the height from the last layout
        // pass, not this value.
        if (height < 0) {
            height = 0;
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() 
    {
        return headerContainer.getHeight();
    }
}
