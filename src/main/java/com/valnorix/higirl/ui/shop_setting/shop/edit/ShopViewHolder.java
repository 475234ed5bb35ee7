/*
 * Looks up and drives the views of a shop page: the header background, the avatar, the action bar
 * and the info panel with its counters and flags. The activity passed in is kept for dp conversion
 * and for ImageWrapper loads. Each bind method fills only its own group of fields from the given
 * root, so a setter works only after the bind that fills the fields it uses, such as
 * setShareVisible after bindActionBar. The avatar has two states: a small icon padded inside an
 * oval background, or a loaded, round-cropped image with the padding cleared.
 */
package com.valnorix.higirl.ui.shop_setting.shop.edit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.BitmapUtil;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.widget.views.GradientImageView;
import com.squareup.picasso.ImageWrapper;

public class ShopViewHolder {
    public View actionLayout;
    public GradientImageView backButton;
    public GradientImageView shareButton;
    public TextView actionTitle;

    public ImageView homeImage;

    public ViewGroup infoAddBg;

    public View showLayout;
    public View lifeLayout;
    public View chengjiaoLayout;
    public TextView messageNum;
    public TextView chaozanText;
    public TextView locationText;

    public View showLayout2;
    public View lifeLayout2;
    public View chengjiaoLayout2;
    public View renZhengView;
    public TextView groupName;
    public ImageView zhengPinFlag;
    public ImageView baoZhangFlag;
    public ImageView superMasterFlag;
    public ImageView foreignFlag;
    public TextView jianJieText;
    public View peopleCountView;
    public TextView showNum;
    public TextView lifeNum;
    public TextView chengJiaoNum;

    public View avatarLayout;
    public ImageView avatarImage;

    public TextView memberCountText;
    public TextView goodAtText;
    public TextView updateTimeText;
    public TextView createTimeText;

    public BaseActivity activity;

    public ShopViewHolder(BaseActivity activity) {
        this.activity = activity;
    }

    public void bindHomeImage(View root) {
        homeImage = (ImageView) root.findViewById(R.id.home_image);
    }

    public void bindActionBar(View root) {
        actionLayout = root.findViewById(R.id.action_layout);
        backButton = (GradientImageView) root.findViewById(R.id.action_back);
        shareButton = (GradientImageView) root.findViewById(R.id.btn_share);
        actionTitle = (TextView) root.findViewById(R.id.action_title);
    }

    public void bindInfo(View root) {
        infoAddBg = (ViewGroup) root.findViewById(R.id.info_add_bg);
        messageNum = (TextView) root.findViewById(R.id.message_num);
        chaozanText = (TextView) root.findViewById(R.id.chaozan_textview);
        locationText = (TextView) root.findViewById(R.id.location_textview);

        showLayout = root.findViewById(R.id.showLayout);
        lifeLayout = root.findViewById(R.id.lifeLayout);
        chengjiaoLayout = root.findViewById(R.id.chengjiaoLayout);

        groupName = (TextView) root.findViewById(R.id.groupName);
        // These three look up the same ids as showLayout, lifeLayout and chengjiaoLayout above, so
        // each pair holds the same view from this root.
        showLayout2 = root.findViewById(R.id.showLayout);
        lifeLayout2 = root.findViewById(R.id.lifeLayout);
        chengjiaoLayout2 = root.findViewById(R.id.chengjiaoLayout);

        avatarLayout = root.findViewById(R.id.avatar_layout);
        avatarImage = (ImageView) root.findViewById(R.id.avatarImage);

        peopleCountView = root.findViewById(R.id.peopleCountView);
        showNum= (TextView) root.findViewById(R.id.showNum);
        lifeNum= (TextView) root.findViewById(R.id.lifeNum);
        chengJiaoNum= (TextView) root.findViewById(R.id.chengJiaoNum);
        jianJieText = (TextView) root.findViewById(R.id.jianJie);

        superMasterFlag = (ImageView) root.findViewById(R.id.superMasterFlag);
        foreignFlag = (ImageView) root.findViewById(R.id.foreignFlag);
        zhengPinFlag = (ImageView) root.findViewById(R.id.zhengPinFlag);
        baoZhangFlag = (ImageView) root.findViewById(R.id.baoZhangFlag);

        renZhengView = root.findViewById(R.id.renZheng);

        memberCountText = (TextView) root.findViewById(R.id.member_count_text);
        goodAtText = (TextView) root.findViewById(R.id.good_at_text);
        updateTimeText = (TextView) root.findViewById(R.id.update_time_text);
        createTimeText = (TextView) root.findViewById(R.id.create_time_text);
    }

    /**
     * The state of a shop without its own pictures: the add-avatar icon, and the default
     * background with its add prompt. Needs bindHomeImage and bindInfo.
     */
    public void initHeader() {
        setDefaultAvatar();
        showDefaultBackground(true);
    }

    /**
     * true puts the default picture into the background and shows the add prompt over it; false
     * only hides the prompt, so a loaded background stays.
     */
    public void showDefaultBackground(boolean show) {
        if (show) {
            homeImage.setImageResource(R.drawable.bg_shop_info_default);
        }
        setInfoAddVisible(show);
    }

    /**
     * Shows or hides each child of infoAddBg one by one, and the group's own visibility is never
     * changed, so it keeps its place and background. Hidden children are GONE, so they take no
     * room.
     */
    public void setInfoAddVisible(boolean visible) {
        if (!visible) {
            for (int i = 0; i < infoAddBg.getChildCount(); i++) {
                infoAddBg.getChildAt(i).setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < infoAddBg.getChildCount(); i++) {
                infoAddBg.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hidden means INVISIBLE, so the share button keeps its space in the action bar; the chaozan
     * text and people count below use GONE and collapse instead.
     */
    public void setShareVisible(boolean visible) {
        if (visible) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setChaozanVisible(boolean visible) {
        if (visible) {
            chaozanText.setVisibility(View.VISIBLE);
        } else {
            chaozanText.setVisibility(View.GONE);
        }
    }

    public void setPeopleCountVisible(boolean visible) {
        if (visible) {
            peopleCountView.setVisibility(View.VISIBLE);
        } else {
            peopleCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Also turns enabling and clickability back on, undoing an earlier setAvatarEnabled(false), so
     * the avatar responds as soon as a listener is set.
     */
    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarLayout.setOnClickListener(listener);
        avatarLayout.setEnabled(true);
        avatarLayout.setClickable(true);
    }

    public void setAvatarEnabled(boolean enabled) {
        avatarLayout.setEnabled(enabled);
    }

    public void setDefaultAvatar() {
        setDefaultAvatar(R.drawable.icon_add_img_small);
    }

    /**
     * Same as setDefaultAvatar(), with the given picture inside the oval.
     */
    public void setDefaultAvatar(int resId) {
        avatarImage.setImageResource(resId);
        avatarImage.setBackgroundResource(R.drawable.bg_img_oval);
        // Padding is added only when the top padding is zero, so repeated calls do not reapply it
        // and a padding set elsewhere is kept. loadAvatar and setAvatarBackground reset it to
        // zero, so the next default avatar gets the 15 dp inset again.
        if (avatarImage.getPaddingTop() == 0) {
            int padding = DensityUtils.dpToPx(activity, 15.0F);
            avatarImage.setPadding(padding, padding, padding, padding);
        }
    }

    public void setActionClickListener(View.OnClickListener clickListener) {
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    public void loadAvatar(String avatarUrl) {
        // Clearing the padding lets the loaded image fill the whole view; the round transformation
        // crops it to a circle, and the transparent placeholder leaves the current background
        // visible while the image loads.
        avatarImage.setPadding(0, 0, 0, 0);
        ImageWrapper.with(activity)
                .load(avatarUrl)
                .transform(BitmapUtil.createRoundTransformation())
                .placeholder(ImageWrapper.getTransparentDrawable())
                .into(avatarImage);
    }

    public void setAvatarBackground(int resId) {
        avatarImage.setPadding(0, 0, 0, 0);
        avatarImage.setBackgroundResource(resId);
    }

    public void loadHomeImage(String homeImageUrl) {
        // A null or empty URL leaves homeImage as it is, for example showing the default picture
        // set by showDefaultBackground.
        if (!TextUtils.isEmpty(homeImageUrl)) {
            ImageWrapper.with(activity).load(homeImageUrl).into(homeImage);
        }
    }
}
