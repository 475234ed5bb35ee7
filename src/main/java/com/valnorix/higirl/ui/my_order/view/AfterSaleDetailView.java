/*
 * Builds the after-sale detail screen. initViews looks up the header, list and bottom-button views
 * through the activity, and gives the list the custom layout manager and a new OrderAdapter.
 * setOrder passes a refund response into that adapter, scrolls the list once the data is posted,
 * and copies the button captions. showStatus sets the title and shows or hides the bottom bar.
 * initViews must run before any other method, because every view field and the adapter stay null
 * until it does.
 */
package com.valnorix.higirl.ui.my_order.view;

import android.graphics.PointF;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_order.adapter.OrderAdapter;
import com.valnorix.higirl.ui.my_order.util.OrderActionChecker;
import com.valnorix.higirl.ui.my_order.util.OrderStatusText;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;

/**
 * Detail layouts
 */

public class AfterSaleDetailView {
    public View backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public View bottomLayout;
    public TextView leftButton;
    public TextView rightButton;

    private BaseActivity activity;
    private LinearLayoutManager layoutManager;
    public OrderAdapter adapter;

    public AfterSaleDetailView(BaseActivity activity) {
        // The layout manager overrides smooth scrolling so that a jump to a far position does not
        // take proportionally long. It is built here but only attached to the list in initViews.
        layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    // caps the scroll distance used for timing
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        // Distances above 3000 pixels are timed as 3000. A 9000 px scroll
                        // therefore lasts as long as a 3000 px one, which bounds how long the
                        // animation runs.
                        if (dx > 3000) {
                            dx = 3000;
                        }
                        return super.calculateTimeForScrolling(dx);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // The direction toward the target comes from the outer layout manager,
                        // which knows where the current children are.
                        return layoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };

                super.smoothScrollToPosition(recyclerView, state, position);
                scroller.setTargetPosition(position);
                // startSmoothScroll replaces any scroller already running, so the capped scroller
                // takes over from the default one that super just started.
                startSmoothScroll(scroller);
            }
        };
        this.activity = activity;
    }

    public void initViews() {
        backButton = activity.getViewById(R.id.tv_head_left);
        titleView = (TextView) activity.getViewById(R.id.tv_head_title);
        recyclerView = (RecyclerView) activity.getViewById(R.id.rv_content_list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter = new OrderAdapter());
        bottomLayout = activity.getViewById(R.id.layout_bottom_btn);
        leftButton = (TextView) activity.getViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until setClickListener replaces it, the left button removes the adapter item at
                // position 2.
                adapter.removeItem(2);
            }
        });
        rightButton = (TextView) activity.getViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBottomVisible(true);
            }
        });
    }


    /**
     * Gives all three buttons one shared listener and overwrites the handlers set in initViews.
     * The listener has to tell the buttons apart by their view.
     */
    public void setClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }

    public void setOrder(RefundDetailResponse response) {
        // A null response leaves the list and the buttons unchanged.
        if (response == null) return;

        adapter.setData(response.getProgressList(), response.data);
        // The scroll is posted, so it runs on a later pass of the UI thread after the new data has
        // reached the list.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        });

        setButtonTexts(response.getButtons());
    }

    private void setButtonTexts(RefundDetailResponse.RefundButtons buttons) {
        if (buttons == null) return;

        // Each caption is replaced only when it is non-empty, so a missing flag keeps the text
        // already on that button.
        if (!TextUtils.isEmpty(buttons.refuseFlag)) {
            leftButton.setText(buttons.refuseFlag);
        }
        if (!TextUtils.isEmpty(buttons.allowFlag)) {
            rightButton.setText(buttons.allowFlag);
        }
    }

    public void setBottomVisible(boolean visible) {
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The title depends only on the order status. The bottom bar is shown only when the status and
     * action pair is allowed.
     */
    public void showStatus(int orderStatus, int actionType) {
        setTitle(OrderStatusText.getStatusText(orderStatus));
        setBottomLayoutVisible(OrderActionChecker.isActionAllowed(orderStatus, actionType));
    }

    private void setTitle(String title) {
        titleView.setText(title);
    }

    private void setBottomLayoutVisible(boolean visible) {
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

}
