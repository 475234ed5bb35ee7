/*
 * Frame that hosts one swappable filter content view under a close control, sliding in from the
 * top on show and out on hide. The shown flag follows the last show or hide call, and every hide,
 * including a tap on the close control, notifies the close listener.
 */
package com.valnorix.higirl.ui.my_goods.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;

public class SearchResultSelecteView extends FrameLayout implements View.OnClickListener {
    private LinearLayout rootView;
    private CloseListener closeListener;

    /**
     * Receives a pick as an id and display name; BrandListView reports an empty pair when its
     * selection is cleared.
     */
    public interface SelectListener {
        void onSelected(String keyword, String displayName);
    }

    public interface CloseListener {
        void onClose();
    }

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private boolean shown;

    public SearchResultSelecteView(Context context) {
        this(context, null);
    }

    public SearchResultSelecteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every instance inflates its layout and loads
     * both animations.
     */
    public SearchResultSelecteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_search_result_selecte_view, this);
        rootView = (LinearLayout) findViewById(R.id.rootview);
        findViewById(R.id.layout_close).setOnClickListener(this);

        slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        // Durations are fixed at 300 ms for both directions, overriding the animation resources.
        slideInAnimation.setDuration(300);

        slideOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        slideOutAnimation.setDuration(300);
    }

    /**
     * Replaces any earlier content; the new view fills the container.
     */
    public void setContent(View view) {
        rootView.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.addView(view, params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        startAnimation(slideInAnimation);
        shown = true;
    }

    public void hide() {
        // Visibility goes to GONE before the slide-out starts, and the listener fires right away
        // rather than when the animation ends.
        setVisibility(View.GONE);
        startAnimation(slideOutAnimation);
        if (closeListener != null) {
            closeListener.onClose();
        }
        shown = false;
    }

    public boolean isExpanded() {
        return shown;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_close:
                hide();
                break;
        }

    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
