/*
 * Row for a progress message shown on the right side. It is filled from a ProgressItem much like
 * the left-side row, but with white content text, no level badge and no avatar click. The
 * thumbnails share the strip's width equally through layout weights, so no measured width is
 * needed. Tapping a thumbnail opens its original image in the preview screen.
 */
package com.valnorix.higirl.ui.my_order.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.income.ActivityIdentityPreview;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * 右边信息的Holder
 */

public class RightMessageHolder extends AfterSaleHolder {
    private ImageView avatarView;
    private TextView titleView;
    private TextView timeView;
    private TextView countdownView;
    private LinearLayout detailLayout;
    private LinearLayout imagesLayout;
    private RefundDetailResponse.ProgressItem item;

    public RightMessageHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.aftersale_detail_list_item_right, null, false));
        itemView.setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(-1, -2)); // full width, which a null parent does not give
    }

    public RightMessageHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        timeView = (TextView) view.findViewById(R.id.right_info_time);
        titleView = (TextView) view.findViewById(R.id.right_info_title);
        avatarView = (ImageView) view.findViewById(R.id.right_info_avatar);
        detailLayout = (LinearLayout) view.findViewById(R.id.right_detail_layout);
        imagesLayout = (LinearLayout) view.findViewById(R.id.right_images_layout);
        countdownView = (TextView) view.findViewById(R.id.right_info_countdown);
    }

    @Override
    public void bind(Object object) {
        // Items of any other type are ignored, and the row keeps its previous contents.
        if (object == null || !(object instanceof RefundDetailResponse.ProgressItem)) return;

        item = (RefundDetailResponse.ProgressItem) object;
        titleView.setText(item.title);
        timeView.setText(item.date);
        countdownView.setText(item.remainDate);

        HiGirl.getInstance().getImageWrapper().displayImage(item.avatar, avatarView, ImageOptions.AVATAR_OPTIONS);

        if (item.content != null) {
            detailLayout.setVisibility(View.VISIBLE);
            // The layout is cleared before adding, so a reused row shows only this item's lines.
            detailLayout.removeAllViews();
            for (String string : item.content) {
                TextView textView = createTextView();
                // The base helper makes the text grey; this row overrides it with white after
                // creating the view.
                textView.setTextColor(itemView.getContext().getResources().getColor(R.color.common_white));
                textView.setText(string);
                detailLayout.addView(textView);
            }
        } else {
            detailLayout.setVisibility(View.GONE);
        }

        // With no image list the strip is hidden. An empty list leaves it visible but empty.
        if (item.goodsImages != null) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.removeAllViews();
            for (final RefundDetailResponse.GoodsImage goodsImage : item.goodsImages) {
                if (goodsImage != null) {
                    ImageView imageView = createImageView();
                    HiGirl.getInstance().getImageWrapper().displayImage(goodsImage.imageThumbnail, imageView);

                    // A width of 0 with weight 1 splits the strip evenly. Three images each take a
                    // third, and a single image takes the full width.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    imagesLayout.addView(imageView, params);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(itemView.getContext(), ActivityIdentityPreview.class);
                            try {
                                // Only an image with an original URL opens the preview. An
                                // exception while starting it is caught and printed, so the tap
                                // then does nothing visible.
                                if (!TextUtils.isEmpty(goodsImage.imageOriginal)) {
                                    intent.putExtra("imagePath", goodsImage.imageOriginal);
                                    itemView.getContext().startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else {
            imagesLayout.setVisibility(View.GONE);
        }
    }
}
