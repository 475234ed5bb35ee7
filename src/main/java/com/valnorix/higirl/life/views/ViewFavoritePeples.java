/*
 * Shows up to five member avatars in a row, each with an overlay image drawn on top, plus a red
 * count badge when the total exceeds five. Data arrives through setData, which stores it and then
 * either hides the view or rebuilds the row. The constructors only inflate the layout and find the
 * container, so nothing renders until setData is called. Every cell is created in code as a 28 dp
 * square with 3 dp padding.
 */
package com.valnorix.higirl.life.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.life.model.UserBrief;
import com.valnorix.higirl.life.model.UserListResponse;
import com.squareup.picasso.ImageWrapper;

/**
 * 社区大家庭成员信息View
 */
public class ViewFavoritePeples extends LinearLayout {
    /**
     * Container inside the inflated layout; it is cleared and refilled on each render.
     */
    private LinearLayout logoLayout;
    private UserListResponse peopleData;
    /**
     * Replaced by setData; used for resources and for creating the new views.
     */
    private Context context;
    private String sourceTag;

    public ViewFavoritePeples(Context context, UserListResponse data) {
        super(context);
        peopleData = data;
        this.context = context;
        initView(context);
    }

    public ViewFavoritePeples(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public void setData(UserListResponse data, Context cxt, String sourceTag) {
        peopleData = data;
        context = cxt;
        this.sourceTag = sourceTag;
        updateVisibility();
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with this as the root, so the layout's views become children of this
        // LinearLayout.
        View view = layoutInflater.inflate(R.layout.layout_favorite_peoples_view, this);
        logoLayout = (LinearLayout) view.findViewById(R.id.logo_layout);
    }

    private void updateVisibility() {
        if (peopleData != null && peopleData.users != null && peopleData.users.size() > 0) {
            setVisibility(VISIBLE);
            renderAvatars();
        } else {
            // INVISIBLE keeps the view's space in the parent; null data, a null list and an empty
            // list all end up here.
            setVisibility(INVISIBLE);
        }
    }

    private void renderAvatars() {
        // Clearing first keeps repeated setData calls from stacking avatars.
        logoLayout.removeAllViews();
        // dp2px holds 3 dp in pixels and is used as padding; px holds 28 dp and is used as the
        // cell size.
        final int dp2px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
        int px = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        // index <= 4 caps the row at five avatars; fewer users give fewer cells, so 3 users give 3
        // cells.
        for (int index = 0; index < peopleData.users.size() && index <= 4; index++) {
            final UserBrief userBrief = peopleData.users.get(index);
            ViewGroup.LayoutParams rl = new ViewGroup.LayoutParams(px, px);
            final FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setPadding(dp2px, dp2px, dp2px, dp2px);
            frameLayout.setLayoutParams(rl);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            final ImageView avatar = new ImageView(context);
            avatar.setLayoutParams(fl);
            ImageView pathImageView = new ImageView(context);
            pathImageView.setImageResource(R.drawable.life_circle_header_path);
            frameLayout.addView(avatar);
            // Added after the avatar, so the path image is drawn on top of it.
            frameLayout.addView(pathImageView);
            // An empty string and the literal text null both count as no avatar and get the
            // bundled default image.
            if (userBrief.avatar == null || userBrief.avatar.equals("") || userBrief.avatar.equals("null")) {
                avatar.setImageResource(R.drawable.icon_default_user);
            } else {
                ImageWrapper.with(HiGirl.getInstance())
                        .load(userBrief.avatar)
                        .placeholder(ImageWrapper.getHeadDefaultDrawable())
                        .into(avatar);
            }
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            logoLayout.addView(frameLayout);
        }
        // The badge appears only when total is above five: a total of 7 gives five avatars and a
        // badge reading 7. Above 999 the text is left empty and a different background is used.
        if (peopleData.total > 5) {
            LinearLayout viewMore = new LinearLayout(context);
            viewMore.setLayoutParams(new LinearLayout.LayoutParams(px, px));

            TextView tagView = new TextView(context);
            tagView.setLayoutParams(new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (peopleData.total <= 999) {
                tagView.setText(peopleData.total + "");
                tagView.setBackgroundResource(R.drawable.red_round_bg);
            } else {
                tagView.setText("");
                tagView.setBackgroundResource(R.drawable.red_round_more_bg);
            }
            tagView.setTextSize(10);
            tagView.setGravity(Gravity.CENTER);
            tagView.setTextColor(context.getResources().getColor(R.color.common_white));
            viewMore.addView(tagView);
            viewMore.setPadding(dp2px, dp2px, dp2px, dp2px);
            viewMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            logoLayout.addView(viewMore);
        }
    }
}
