/*
 * A list row for one report event. It inflates its own layout into itself and fills the title,
 * registration period, image and eligibility text from the ReportEvent given to setData. When
 * tapped, it opens ActivityReportEventDetail for that event. ActivityReportEventList's adapter
 * creates and reuses these rows.
 */
package com.valnorix.higirl.ui.report_system;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.squareup.picasso.ImageWrapperUtils;

public class ReportEventItem extends LinearLayout implements View.OnClickListener {

    /**
     * Kept for inflation and for the Activity cast in onClick.
     */
    private Context context;

    private ImageView imageView;
    private TextView titleView;
    private TextView timeView;

    private TextView statusView;

    private ReportEventResponse2.ReportEvent eventData;

    public ReportEventItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ReportEventItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initViews();

    }

    private void initViews() {
        // With attachToRoot true, inflate returns this layout itself, so the click listener covers
        // the whole row.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_report_event_item, this, true);
        imageView = (ImageView) findViewById(R.id.iv_imageEvent);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_status);

        view.setOnClickListener(this);
    }

    private void bindData() {
        if (eventData != null) {
            // Title and time are set only when the fields are non-empty; otherwise the TextViews
            // keep their current text.
            if (!TextUtils.isEmpty(eventData.reportEventTitle)) {
                titleView.setText(eventData.reportEventTitle);
            }
            if (!TextUtils.isEmpty(eventData.registrationStartTime) && !TextUtils.isEmpty
                    (eventData.registrationEndTime)) {
                timeView.setText("报名时间：" + CommonUtils.formatDate(eventData.registrationStartTime) +
                        "至" + CommonUtils.formatDate(eventData.registrationEndTime));
            }

            if (eventData.eventImage != null) {
                ImageWrapperUtils.getInstance().displayImage(eventData.eventImage.imageOriginal,
                        imageView, ImageOptions.EVENT_IMAGE_OPTIONS);
            }

            // The status line appears only when the server sends a message, and is hidden
            // otherwise.
            if (!TextUtils.isEmpty(eventData.eligibilityStatusMessage)) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(eventData.eligibilityStatusMessage);
            } else {
                statusView.setVisibility(View.GONE);
            }

        }
    }

    public void setData(ReportEventResponse2.ReportEvent data) {
        this.eventData = data;
        bindData();
    }

    @Override
    public void onClick(View v) {
        // The context given to the constructor must be an Activity, since it is cast here for
        // start; taps before setData do nothing.
        if (eventData != null) {
            ActivityReportEventDetail.start((Activity) context, eventData.reportEventId);
        }
    }
}
