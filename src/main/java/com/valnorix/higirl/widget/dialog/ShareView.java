/*
 * A bottom share panel that attaches itself, hidden, to the activity's root FrameLayout as soon as
 * it is constructed. show() makes it visible and slides the inner container up from below, and
 * hide() slides the container down and only then sets the panel GONE. A click on any target row or
 * on cancel first hides the panel, then forwards the choice to the ShareClickListener. A touch
 * outside the container also dismisses it. The static helpers find the attached panel again by its
 * view id, so callers need not keep a reference.
 */
package com.valnorix.higirl.widget.dialog;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.goods.GoodsInfoModel;
import com.valnorix.util.Logger;

public class ShareView extends FrameLayout implements View.OnClickListener {
    private TextView cancelView;
    private LinearLayout weChatView;
    private LinearLayout weXinView;
    private LinearLayout qzoneView;
    private LinearLayout qFriendView;
    private LinearLayout groupView;
    private LinearLayout container;

    /**
     * Both animations run on the container only, so the full-screen panel behind it stays in place
     * while the sheet slides.
     */
    private TranslateAnimation showAnimation, hideAnimation;

    private ShareClickListener clickListener;
    private ShareStateListener stateListener;

    /**
     * Only held for callers, such as the goods item being shared; nothing in this view reads it.
     */
    private GoodsInfoModel currModel;

    /**
     * 设置分享到哪个第三方的回调
     */
    public ShareView(Activity activity, ShareClickListener clickListener) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_share, this, true);

        cancelView = (TextView) findViewById(R.id.cancel);
        weChatView = (LinearLayout) findViewById(R.id.weChat);
        weXinView = (LinearLayout) findViewById(R.id.wexin);
        qzoneView = (LinearLayout) findViewById(R.id.qzone);
        qFriendView = (LinearLayout) findViewById(R.id.qFriend);
        groupView = (LinearLayout) findViewById(R.id.group);
        container = (LinearLayout) findViewById(R.id.container);

        cancelView.setOnClickListener(this);
        weChatView.setOnClickListener(this);
        weXinView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);
        qFriendView.setOnClickListener(this);
        groupView.setOnClickListener(this);

        // Starts GONE so adding it to the root layout below does not show it until show() is
        // called.
        setVisibility(GONE);
        // Precondition: the activity layout must contain a FrameLayout with id rootView; otherwise
        // this is null and addView below throws a NullPointerException.
        rootLayout = getRootLayout(activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // This id is what getShareView searches for, so a panel built once can be found again from
        // the activity alone.
        setId(R.id.view_share);
        rootLayout.addView(this, params);

        this.clickListener = clickListener;

        // Y goes from 1f to 0 of the container's own height; for a 400px tall container the slide
        // starts 400px below its resting place and ends there after 300 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(300);

        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        hideAnimation.setDuration(300);

        // GONE is set only when the slide-out ends, so isShowing() keeps returning true for the
        // 300 ms of the hide animation.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (stateListener != null) {
                    stateListener.onShow();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                if (stateListener != null) {
                    stateListener.onHide();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Takes a View visibility constant, for example GONE to drop the group row from the panel.
     */
    public void setGroupShareVisibility(int visibility) {
        groupView.setVisibility(visibility);
    }

    /**
     * 通过一个Acitivy判断窗口是否是显示的状态
     *
     * @param activity activity
     * @return 窗口显示状态
     */
    public static boolean isShareShowing(Activity activity) {
        // Returns false when no panel was ever attached to this activity.
        ShareView view = getShareView(activity);
        return view != null && view.isShowing();
    }

    /**
     * 根据Activity获取分享控件的实例
     */
    public static ShareView getShareView(Activity activity) {
        // Returns null if no ShareView has been constructed for this activity yet.
        return (ShareView) getRootLayout(activity).findViewById(R.id.view_share);
    }

    private static FrameLayout getRootLayout(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    private FrameLayout rootLayout;

    /**
     * 是否是当前的显示状态
     */
    public boolean isShowing() {
        // Becomes true as soon as show() runs and turns false only after the hide animation has
        // finished.
        return getVisibility() == View.VISIBLE;
    }

    /**
     * 显示分享控件，带动画
     */
    public void show() {
        setVisibility(View.VISIBLE);
        container.startAnimation(showAnimation);
    }

    /**
     * 隐藏分享控件，带动画
     */
    public void hide() {
        // When the panel has no parent, no animation starts, and the visibility is left unchanged.
        if (getParent() != null)
            container.startAnimation(hideAnimation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw event coordinates are checked against the container's global visible rectangle. If
        // the container spans y 1200 to 1600, a touch-down at y 300 falls outside it and hides the
        // panel.
        float x = event.getRawX();
        float y = event.getRawY();
        Rect r = new Rect();
        container.getGlobalVisibleRect(r);
        if (!r.contains((int) x, (int) y)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hide();
            }
        }
        // Every touch that reaches this full-screen overlay is consumed, so views underneath never
        // receive it while the panel is attached.
        return true;
    }

    @Override
    public void onClick(View view) {
        Logger.logDebug("on click");
        // Runs for every click, including cancel; the cancel id matches no case below, so it only
        // hides the panel.
        hide();
        switch (view.getId()) {
            case R.id.weChat:
                if (clickListener != null) {
                    clickListener.onWeChatClick();
                }
                break;
            case R.id.wexin:
                if (clickListener != null) {
                    clickListener.onWeixinClick();
                }
                break;
            case R.id.qzone:
                if (clickListener != null) {
                    clickListener.onQzoneClick();
                }
                break;
            case R.id.qFriend:
                if (clickListener != null) {
                    clickListener.onQFriendClick();
                }
                break;
            case R.id.group:
                if (clickListener != null) {
                    clickListener.onGroupClick();
                }
                break;
        }
    }

    public interface ShareStateListener {
        public void onShow();

        public void onHide();
    }

    /**
     * Each method matches exactly one row in the panel. For every row, onClick calls its method
     * after hide() has been started.
     */
    public interface ShareClickListener {
        public void onWeChatClick();

        public void onQzoneClick();

        public void onQFriendClick();

        public void onGroupClick();

        public void onWeixinClick();
    }

    public void setCurrModel(GoodsInfoModel currModel) {
        this.currModel = currModel;
    }

    public GoodsInfoModel getCurrModel() {
        return currModel;
    }
}
