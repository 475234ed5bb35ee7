/*
 * Header view for a group detail page. It inflates a fixed layout into itself, keeps references to
 * the background image, count, intro and certification views, and fills them from the
 * GroupDetailResponse passed to setHeaderData. A field is written only when the response carries a
 * non-empty or non-zero value, so otherwise a view keeps whatever the layout or an earlier call
 * left in it. Every constructor runs initViews, so the view references are set before
 * setHeaderData can run.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.squareup.picasso.ImageWrapper;

public class BuyCircleHeader extends FrameLayout {

    public BuyCircleHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public BuyCircleHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BuyCircleHeader(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Public, unlike the other view references, so code outside this class can reach the
     * background image directly.
     */
    public ImageView backgroundImage;
    private TextView memberNumView;
    private TextView goodsNumView;
    private TextView praiseNumView;
    private TextView dealNumView;
    private TextView introView;
    private LinearLayout dividerLine;
    private LinearLayout certificationLayout;

    private void initViews(Context context) {
        // Inflating with attachToRoot true makes the layout's root a child of this FrameLayout, so
        // the findViewById calls below can find its views.
        LayoutInflater.from(context).inflate(R.layout.view_buy_circle_header, this, true);
        backgroundImage = (ImageView) findViewById(R.id.backGround);
        memberNumView = (TextView) findViewById(R.id.chengYuanNum);
        goodsNumView = (TextView) findViewById(R.id.danPinNum);
        praiseNumView = (TextView) findViewById(R.id.praiseNum);
        dealNumView = (TextView) findViewById(R.id.chengJiaoNum);
        introView = (TextView) findViewById(R.id.jianJie);
        dividerLine = (LinearLayout) findViewById(R.id.dividerLine);
        certificationLayout = (LinearLayout) findViewById(R.id.renZheng);
    }

    /**
     * The last response passed in, stored even when it is null.
     */
    private GroupDetailResponse headerData;

    public void setHeaderData(GroupDetailResponse dataResponse) {

        headerData = dataResponse;

        // A null response or null data leaves every view unchanged, including the visibility of
        // the certification row.
        if (headerData != null && headerData.data != null) {

            ImageWrapper.with(getContext()).load(headerData.data.groupHeader)
                    .into(backgroundImage);

            // A member count of 0 is treated as absent, so the member view keeps its previous
            // text.
            if (headerData.data.membersCount != 0) {
                memberNumView.setText(String.valueOf(headerData.data.membersCount));
            }

            if (!TextUtils.isEmpty(headerData.data.goodsNums)) {
                goodsNumView.setText(headerData.data.goodsNums);
            }

            if (!TextUtils.isEmpty(headerData.data.praiseNums)) {
                praiseNumView.setText(headerData.data.praiseNums);
            }

            if (!TextUtils.isEmpty(headerData.data.dealNums)) {
                dealNumView.setText(headerData.data.dealNums);
            }

            if (!TextUtils.isEmpty(headerData.data.groupDesc)) {
                introView.setText(headerData.data.groupDesc);
            }

            // Only a flag equal to "3" shows the divider and the certification row. Any other
            // value, null or empty, hides both with GONE, so they take no space.
            if (!TextUtils.isEmpty(headerData.data.certificationFlag) && headerData.data.certificationFlag.equals("3")) {
                dividerLine.setVisibility(View.VISIBLE);
                certificationLayout.setVisibility(View.VISIBLE);
            } else {
                dividerLine.setVisibility(View.GONE);
                certificationLayout.setVisibility(View.GONE);
            }
        }
    }

}
