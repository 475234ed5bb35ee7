/*
 * Row for a progress message shown on the left side. bind takes a ProgressItem and fills the
 * title, time, countdown and avatar, an optional level badge, one grey TextView per content line
 * and one thumbnail per goods image. Tapping the avatar opens login when no token is present;
 * otherwise it opens a private chat with the poster if the item's account type is buyer. Thumbnail
 * sizes are set in a posted step, because they depend on the measured width of the image strip.
 */
package com.valnorix.higirl.ui.my_order.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.income.ActivityIdentityPreview;
import com.valnorix.higirl.ui.my_message.private_chat.activity.ActivityChatFromList;
import com.valnorix.higirl.ui.my_order.model.RefundDetailResponse;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * 左边信息的Holder
 */
public class LeftMessageHolder extends AfterSaleHolder {
    private ImageView avatarView;
    private View levelView;
    private TextView titleView;
    private TextView timeView;
    private TextView countdownView;
    private LinearLayout detailLayout;
    private LinearLayout imagesLayout;
    /**
     * Gap between thumbnails in pixels. The constructor replaces the initial 10 with 5 dp
     * converted for the screen.
     */
    private int imageMargin = 10;
    /**
     * The last bound item, which the avatar click handler reads.
     */
    private RefundDetailResponse.ProgressItem item;

    public LeftMessageHolder(View itemView) {
        super(itemView);
        initViews(itemView);
        imageMargin = DensityUtils.dip2px(itemView.getContext(), 5);
    }

    public LeftMessageHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.aftersale_detail_list_item_left, null, false));
        itemView.setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(-1, -2)); // full width, which a null parent does not give
    }

    private void initViews(View view) {
        timeView = (TextView) view.findViewById(R.id.left_info_time);
        titleView = (TextView) view.findViewById(R.id.left_info_title);
        avatarView = (ImageView) view.findViewById(R.id.left_info_avatar);
        levelView = view.findViewById(R.id.img_avatar_level);
        detailLayout = (LinearLayout) view.findViewById(R.id.left_detail_layout);
        imagesLayout = (LinearLayout) view.findViewById(R.id.left_images_layout);
        countdownView = (TextView) view.findViewById(R.id.left_info_countdown);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HiGirl.getInstance().isTokenEmpty()) {
                    HiGirl.getInstance().startLoginActivity(itemView.getContext());
                } else {
                    // Only buyer accounts open a chat; for any other account type a logged-in tap
                    // does nothing.
                    if (item != null && TextUtils.equals(item.accountType, "buyer")) {
                        Activity className = (Activity) itemView.getContext();
                        ActivityChatFromList.start(className, item.accountId, "enter_with_higo_user_id");
                    }
                }
            }
        });
    }

    @Override
    public void bind(Object object) {
        if (object == null || !(object instanceof RefundDetailResponse.ProgressItem)) return;

        item = (RefundDetailResponse.ProgressItem) object;
        titleView.setText(item.title);
        timeView.setText(item.date);
        countdownView.setText(item.remainDate);

        // The badge is set in both directions, so a recycled row does not keep a badge from an
        // earlier item.
        if (item.hasVipLevel()) {
            levelView.setVisibility(View.VISIBLE);
        } else {
            levelView.setVisibility(View.GONE);
        }

        HiGirl.getInstance().getImageWrapper().displayImage(item.avatar, avatarView, ImageOptions.AVATAR_OPTIONS);

        if (item.content != null) {
            detailLayout.setVisibility(View.VISIBLE);
            // Children are cleared first because holders are reused; otherwise lines from a
            // previous item would remain.
            detailLayout.removeAllViews();
            for (String string : item.content) {
                TextView textView = createTextView();
                textView.setText(string);
                detailLayout.addView(textView);
            }
        } else {
            detailLayout.setVisibility(View.GONE);
        }

        if (item.goodsImages != null) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.removeAllViews();
            for (int i = 0; i < item.goodsImages.size(); i++) {
                // The index and the image are copied to final locals so the posted runnable and
                // the click listener can use them.
                final int index = i;
                final RefundDetailResponse.GoodsImage goodsImage = item.goodsImages.get(i);
                if (goodsImage != null) {
                    final ImageView imageView = createImageView();
                    HiGirl.getInstance().getImageWrapper().displayImage(goodsImage.imageThumbnail, imageView);
                    imagesLayout.addView(imageView);
                    // The sizing is posted so it runs after the strip has been laid out; before
                    // layout getWidth returns zero.
                    imagesLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each thumbnail is a square one third of the strip wide, minus two
                            // margins. On a 900 px strip with a 10 px margin that is 300 - 20 =
                            // 280 px. Every thumbnail except the first also gets a left margin.
                            int width = (int) ((float) imagesLayout.getWidth() / 3.0f - imageMargin * 2);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                            if (index > 0) {
                                params.leftMargin = imageMargin;
                            }
                            imageView.setLayoutParams(params);
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(itemView.getContext(), ActivityIdentityPreview.class);
                            try {
                                // The preview opens only when an original URL exists. An exception
                                // while starting it is caught and printed, so the tap then has no
                                // visible effect.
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
            // With no image list the strip is hidden. An empty list leaves it visible but empty.
            imagesLayout.setVisibility(View.GONE);
        }
    }
}
