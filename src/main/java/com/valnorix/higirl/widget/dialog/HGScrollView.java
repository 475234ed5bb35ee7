/*
 * Extends ScrollView so that it stops taking touches from its children once a gesture turns mostly
 * horizontal, and reports when the bottom is reached. onInterceptTouchEvent intercepts only when
 * ScrollView and the gesture detector both agree. The detector's onScroll sets verticalScroll to
 * false on a step that moves more across than down, and ACTION_UP resets it for the next gesture.
 * onScrollChanged keeps the public atBottom flag current.
 */
package com.valnorix.higirl.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HGScrollView extends ScrollView {
    
    /**
     * Latched per gesture: once false it stays false until ACTION_UP.
     */
    private boolean verticalScroll=true;
    private GestureDetector gestureDetector = new GestureDetector(new ScrollGestureListener());
    public ScrollBottomListener scrollBottomListener;
    public boolean atBottom = false;
    public HGScrollView(Context context, AttributeSet attri){
        super(context, attri);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        if (ev.getAction() ==  MotionEvent.ACTION_UP){
            verticalScroll=true;
        }
        // The && short-circuits, so the detector sees an event only when ScrollView itself would
        // intercept it.
        return super.onInterceptTouchEvent(ev)&& gestureDetector.onTouchEvent(ev);
    }


    public void setScrollBottomListener(ScrollBottomListener listener){
        scrollBottomListener = listener ;
    }


    // intercepts only while the current gesture stays mainly vertical
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY){
            if (verticalScroll){
                // Ties count as vertical. For example, distanceX 5 and distanceY 5 keep
                // intercepting, while distanceX 6 and distanceY 5 stop it until the next
                // ACTION_UP.
                if (Math.abs(distanceY)>=Math.abs(distanceX)){
                    verticalScroll=true;
                }else{
                    verticalScroll=false;
                }
            }
            return verticalScroll;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy){
        // Bottom reached when the visible height plus the offset covers the content. For example,
        // 800 + 1200 >= 2000. The callback fires on every scroll change at the bottom, when a
        // listener is set.
        if (getHeight()+y>=computeVerticalScrollRange()){
            atBottom=true;
            if (scrollBottomListener != null){
                scrollBottomListener.onScrollBottom();
            }
        }else{
            atBottom=false;
        }
    }

    public interface ScrollBottomListener{
        public void onScrollBottom();
    }
    
}
