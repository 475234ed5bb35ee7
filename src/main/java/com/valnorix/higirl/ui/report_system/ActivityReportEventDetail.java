/*
 * Shows one report event fetched from the server by its id, with the goods already submitted to
 * it, their review status and any rejection reasons. onCreate takes the id from the intent, either
 * from a push payload or from the extra that start puts. onResume then calls loadEventDetail,
 * whose callback passes the parsed response to showEventDetail to fill the views and the grid's
 * backing list. Values stored there (serviceId, allowRegistration, registrationMessage, goodsId)
 * are read later by onClick to decide what the contact and report buttons do. goBack decides
 * whether leaving the screen opens MainActivity first.
 */
package com.valnorix.higirl.ui.report_system;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromHigoSpirit;
import com.valnorix.higirl.ui.report_system.report_goods_list.ActivityReportGoodList;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.widget.views.HGGridView;
import com.squareup.picasso.ImageWrapperUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityReportEventDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Empty until onCreate reads it from the intent; sent as report_event_id in every detail
     * request.
     */
    private String eventId = ""; //活动Id
    /**
     * Admin account taken from the last response; while empty, the contact button only shows a
     * toast.
     */
    private String serviceId = "";
    /**
     * Server text toasted when the report button is pressed while registration is not allowed.
     */
    private String registrationMessage = "";
    /**
     * Parsed from eventInfo.eventNumber and passed to ActivityReportGoodList; stays 0 while that
     * field is empty.
     */
    private int goodsId = 0;
    private int allowRegistration = 0; //是否允许报名，0：不允许

    private ImageView headLeftButton;
    private TextView headRightButton;
    private ScrollView scrollView;
    /**
     * True while the full introduction is shown in place of the short description; flipped by the
     * more button in onClick.
     */
    private boolean expanded = false;

    private ImageView eventImage;
    private TextView titleView;
    private TextView timeView;
    private TextView statusView;

    private TextView nameView;
    private TextView reportTimeView;
    private TextView eventTimeView;
    private TextView introduceView;
    private TextView conditionView;

    private HGGridView gridView;
    private GoodsAdapter adapter;
    private TextView reportButton;

    private LinearLayout moreContainer;
    private LinearLayout reasonContainer;
    private TextView detailView;
    private ImageView moreButton;
    private LinearLayout introduceContainer;
    private LinearLayout rejectionContainer;
    private View rejectTipsContainer;
    private TextView rejectTips;

    /**
     * Backing list for the goods grid. GoodsAdapter reads this field on every call, so replacing
     * the reference in showEventDetail and then calling notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<ReportEventResponse.ReportedGoods> data = new ArrayList<>();
    /**
     * Set when a push or notification opened the screen; makes goBack start MainActivity before
     * finishing.
     */
    private boolean isFromPush = false;

    /**
     * Opens the detail for one event; the id travels in the report_event_id extra that onCreate
     * reads on the non-push path.
     */
    public static void start(Activity callingActivity, String reportEventId) {
        Intent intent = new Intent(callingActivity, ActivityReportEventDetail.class);
        intent.putExtra("report_event_id", reportEventId);
        callingActivity.startActivity(intent);
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        // Looks up the views of activity_report_detail and attaches GoodsAdapter to the grid; the
        // right header button becomes the contact-service entry.
        headLeftButton = (ImageView) findViewById(R.id.tv_head_left);
        headRightButton = (TextView) findViewById(R.id.tv_head_right);
        headRightButton.setVisibility(View.VISIBLE);
        headRightButton.setText("联系客服");
        ((TextView) findViewById(R.id.tv_head_title)).setText("活动详情");
        rejectTipsContainer = findViewById(R.id.goodsRejectTipsContainer);
        rejectTips = (TextView) findViewById(R.id.goodsRejectTips);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        eventImage = (ImageView) findViewById(R.id.iv_imageEvent);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        statusView = (TextView) findViewById(R.id.tv_status);

        nameView = (TextView) findViewById(R.id.tv_name_detail);
        reportTimeView = (TextView) findViewById(R.id.tv_report_time_detail);
        eventTimeView = (TextView) findViewById(R.id.tv_event_time_detail);
        introduceView = (TextView) findViewById(R.id.tv_event_introduce_detail);
        conditionView = (TextView) findViewById(R.id.tv_goods_condition_detail);

        reportButton = (TextView) findViewById(R.id.i_report);

        moreContainer = (LinearLayout) findViewById(R.id.event_detail_more_container);
        detailView = (TextView) findViewById(R.id.tv_event_detail);
        moreButton = (ImageView) findViewById(R.id.event_detail_more);
        reasonContainer = (LinearLayout) findViewById(R.id.event_good_reason_container);
        introduceContainer = (LinearLayout) findViewById(R.id.event_introduce_container);
        rejectionContainer = (LinearLayout) findViewById(R.id.rejection_container);

        gridView = (HGGridView) findViewById(R.id.gridview);
        adapter = new GoodsAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        // Every clickable view routes to onClick, which dispatches on the view id.
        headLeftButton.setOnClickListener(this);
        headRightButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        rejectTipsContainer.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report_detail);
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Intent intent = getIntent();
            // A push intent carries a from extra and the event id under value. Otherwise the id is
            // the report_event_id extra, and key_from_notify can still mark the screen as opened
            // from a notification.
            isFromPush = intent.hasExtra("from");
            if (isFromPush) {
                eventId = intent.getStringExtra("value");
                PushUtil.onPushClicked(intent);
            } else {
                isFromPush = getIntent().getBooleanExtra("key_from_notify", false);
                eventId = getIntent().getExtras().getString("report_event_id");
            }
        }
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so changes made on screens opened from here, such as the goods
        // list, show up on return.
        super.onResume();
        loadEventDetail();
    }

    /**
     * 拉取活动详情
     */
    private void loadEventDetail() {
        final List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("report_event_id", eventId));
        // The progress dialog opened here is closed in both callbacks.
        showDialog();
        RequestHelper.getWithLogin(this, list, ApiEndpoints.reportEventInfoPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException ex) {
                // On failure the base activity's handler gets message 10001 and the dialog closes;
                // the views keep whatever they showed before.
                ActivityReportEventDetail.this.handler.sendEmptyMessage(10001);
                ActivityReportEventDetail.this.dismissDialog();
            }

            public void handleResponse(String json) {
                ReportEventResponse response = HiGirl.getInstance().getHelper().parse(json, ReportEventResponse.class);
                // An empty body skips both display and toast. Only code 0 is displayed; any other
                // code toasts the server message, or a fixed fallback when that message is empty.
                if (!TextUtils.isEmpty(json)) {
                    if (response.code == 0) {
                        showEventDetail(response);
                    } else {
                        AppToast.showLongToast(TextUtils.isEmpty(response.message) ?
                                "拉取活动详情错误" : response.message);
                    }
                }
                dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                goBack();
                break;
            case R.id.event_detail_more:
                // Collapsing hides the full introduction, shows the short description again and
                // scrolls back to the top; expanding does the reverse without scrolling.
                if (expanded) {
                    introduceContainer.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    moreButton.setImageResource(R.drawable.more_pic);
                    scrollView.scrollTo(0, 0);
                    expanded = false;
                } else {
                    introduceContainer.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.GONE);
                    moreButton.setImageResource(R.drawable.more_back_pic);
                    expanded = true;
                }
                break;
            case R.id.goodsRejectTipsContainer:
                // Tapping the rejection banner hides it for the rest of this visit.
                if (rejectTipsContainer != null) {
                    rejectTipsContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.i_report: // 去提报
                // Before the first response arrives, allowRegistration is 0 and
                // registrationMessage is empty, so the fallback toast shows. Once the server
                // allows registration, the goods list opens with eventId and goodsId.
                if (allowRegistration == 0) {
                    if (!TextUtils.isEmpty(registrationMessage)) {
                        AppToast.showShortToast(registrationMessage);
                    } else {
                        AppToast.showShortToast("网络不给力，请稍后再试。");
                    }
                } else {
                    ActivityReportGoodList.start(this, eventId, goodsId);
                }
                break;
            case R.id.tv_head_right:
                // serviceId comes from eventInfo.adminAccountId; with none, a toast replaces the
                // chat screen.
                if (TextUtils.isEmpty(serviceId)) {
                    AppToast.showShortToast("没有客服人员");
                } else {
                    ActivityChatFromHigoSpirit.start(this, serviceId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills the screen from a parsed response and does nothing when the response or its data is
     * null. With submitted goods the page starts collapsed, showing the more container and the
     * reasons section. With none, the full introduction shows directly and the more container is
     * hidden.
     */
    private void showEventDetail(ReportEventResponse response) {
        if (response != null && response.data != null) {
            if (response.data.goodsList != null && response.data.goodsList.size() > 0) {
                moreContainer.setVisibility(View.VISIBLE);
                introduceContainer.setVisibility(View.GONE);
                reasonContainer.setVisibility(View.VISIBLE);
            } else {
                moreContainer.setVisibility(View.GONE);
                introduceContainer.setVisibility(View.VISIBLE);
                reasonContainer.setVisibility(View.GONE);
            }

            if (response.data.eventInfo != null) {

                serviceId = response.data.eventInfo.adminAccountId;
                allowRegistration = response.data.eventInfo.allowRegistration;
                registrationMessage = response.data.eventInfo.registrationMessage;

                // Expects a decimal integer string; for example, "42" gives goodsId 42.
                if (!TextUtils.isEmpty(response.data.eventInfo.eventNumber)) {
                    goodsId = Integer.valueOf(response.data.eventInfo.eventNumber).intValue();
                }

                titleView.setText(response.data.eventInfo.title);

                // The header time line is set only when a start time exists; the detail rows below
                // format start and end regardless.
                if (!TextUtils.isEmpty(response.data.eventInfo.registrationStart)) {
                    timeView.setText("报名时间：" + CommonUtils.formatDate(response.data.eventInfo.registrationStart)
                            + "至" + CommonUtils.formatDate(response.data.eventInfo.registrationEnd));
                }
                if (response.data.eventInfo.imageModel != null) {
                    ImageWrapperUtils.getInstance().displayImage(response.data.eventInfo.imageModel.imageOriginal,
                            eventImage, ImageOptions.EVENT_IMAGE_OPTIONS);
                }

                if (!TextUtils.isEmpty(response.data.eventInfo.eligibilityMessage)) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(response.data.eventInfo.eligibilityMessage);
                } else {
                    statusView.setVisibility(View.GONE);
                }

                nameView.setText(response.data.eventInfo.title);
                reportTimeView.setText(CommonUtils.formatDate(response.data.eventInfo.registrationStart) + "至" +
                        CommonUtils.formatDate(response.data.eventInfo.registrationEnd));
                eventTimeView.setText(CommonUtils.formatDate(response.data.eventInfo.reportStart) + "至" +
                        CommonUtils.formatDate(response.data.eventInfo.reportEnd));

                introduceView.setText(response.data.eventInfo.description);
                conditionView.setText(response.data.eventInfo.conditions);

                // The same description fills both the collapsed detailView and the expanded
                // introduceView.
                detailView.setText(response.data.eventInfo.description);
            }

            // A null goods list becomes an empty list, so the adapter's count is 0.
            data = response.data.goodsList != null ? response.data.goodsList
                    : new ArrayList<ReportEventResponse.ReportedGoods>();
            adapter.notifyDataSetChanged();

            if (rejectionContainer != null) {
                // Old rows are cleared first, so each reload rebuilds the reasons from the current
                // response only.
                rejectionContainer.removeAllViews();
                // 显示驳回原因
                if (response != null && response.data != null
                        && response.data.goodsList != null
                        && response.data.goodsList.size() > 0) {
                    // Adds one row for each good with a non-empty rejectReason, numbered by its
                    // position in the whole list. If only the third good was rejected, its row
                    // reads 商品3 and 原因3.
                    for (int i = 0; i < response.data.goodsList.size(); i++) {
                        ReportEventResponse.ReportedGoods good = response.data.goodsList.get(i);

                        if (!TextUtils.isEmpty(good.rejectReason)) {
                            View view = LayoutInflater.from(this).inflate(R.layout.view_rejection_reason_item, null);
                            TextView name = (TextView) view.findViewById(R.id.tv_good_name);
                            TextView rejectionReason = (TextView) view.findViewById(R.id.tv_good_rejection_reason);
                            name.setText("商品" + (i + 1) + "：" + good.goodsName);
                            rejectionReason.setText("原因" + (i + 1) + "：" + good.rejectReason);
                            rejectionContainer.addView(view);
                        }
                    }
                    // The heading and container are made visible only when at least one row was
                    // added.
                    if (rejectionContainer.getChildCount() > 0) {
                        findViewById(R.id.rejectReasonTv).setVisibility(View.VISIBLE);
                        rejectionContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.rejectReasonTv).setVisibility(View.GONE);
                    rejectionContainer.setVisibility(View.GONE);
                }
            }

            // The check runs only while AppPrefs reports the first tip, and the flag is marked
            // right after, even when no good failed. Goods with status -2 are counted against the
            // total: 2 of 5 gives the text 2/5 followed by the hint.
            if (AppPrefs.isFirstReportDetailTip()) {
                int totalCount = data.size();
                int unpassCount = 0;
                for (ReportEventResponse.ReportedGoods good : data) {
                    if ("-2".equals(good.status)) {
                        unpassCount++;
                    }
                }
                if (unpassCount > 0) {
                    rejectTipsContainer.setVisibility(View.VISIBLE);
                    // Drawable alpha runs from 0 to 255, so 125 draws the banner background at
                    // about half opacity.
                    rejectTipsContainer.getBackground().setAlpha(125);
                    rejectTips.setText(unpassCount + "/" + totalCount + " 未通过，下拉到底部查看原因");
                } else {
                    rejectTipsContainer.setVisibility(View.GONE);
                    rejectTips.setText("");
                }
                AppPrefs.markFirstReportDetailTipShown();
            }
        }
    }

    private void goBack() {
        // From a push, the main screen is started before this one finishes; otherwise the screen
        // only finishes.
        if (!isFromPush) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Every cell is a ViewReportedGoodsItem, so a recycled contentView is cast back and rebound
     * with setData for the new position.
     */
    private class GoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2 == 0 ? 2 : 1;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewReportedGoodsItem view;
            if (contentView == null) {
                view = new ViewReportedGoodsItem(ActivityReportEventDetail.this);
            } else {
                view = (ViewReportedGoodsItem) contentView;
            }

            view.setData((ReportEventResponse.ReportedGoods) getItem(position));

            return view;
        }
    }
}
