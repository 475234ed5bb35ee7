/*
 * Shows an image as a square backdrop with text markers placed over it from TagInfoModel
 * coordinates. Construction inflates the layout holding backImage and tagsContainer and loads two
 * animations whose end callbacks set the marker container visible or gone. onMeasure forces a
 * square and records its side in viewWidth and viewHeight, which addTagViews uses to turn model
 * coordinates into pixel margins; setTagInfoModels defers marker creation to the next global
 * layout when no size is known yet. Marker clicks come back to onTagClick, which shows the tag
 * name as a toast.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.background.model.TagInfoModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;

import java.util.Collections;
import java.util.List;

public class TagsView extends FrameLayout implements TagView.OnTagClickListener{

    private List<TagInfoModel> tagInfoModels;
    public FixWidthImageView backImage;
    private FrameLayout tagsContainer;
    private int viewWidth;
    private int viewHeight;
    private Animation pushInAnimation;
    private Animation pushOutAnimation;

    public TagsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations(context);
    }

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    private void initAnimations(Context context) {
        pushInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        // The durations set here, 100 ms for pushing in and 500 ms for pushing out, replace those
        // in the animation resources.
        pushInAnimation.setDuration(100);
        pushInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tagsContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        pushOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
        pushOutAnimation.setDuration(500);
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tagsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.view_tags, this, true);
        backImage = (FixWidthImageView) findViewById(R.id.backImage);
        tagsContainer = (FrameLayout) findViewById(R.id.tagsContainer);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode;
        int modeWidth = 0;
        int widthSize;
        int modeHeight = 0;
        int heightMode;
        int heightSize;

        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Only EXACTLY specs count, so an AT_MOST width, as from wrap_content, is treated like no
        // size.
        if(widthMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY){

            if(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY){
                //宽高都给定时，取较大的值作为正方形的边长
                if(widthSize > heightSize){
                    modeWidth = widthSize;
                    modeHeight = widthSize;
                }else{
                    modeWidth = heightSize;
                    modeHeight = heightSize;
                }
            }else{
                if(widthMode == MeasureSpec.EXACTLY){
                    //只给定宽度时，用宽度作为正方形的边长
                    modeWidth = widthSize;
                    modeHeight = widthSize;
                }else{
                    //只给定高度时，用高度作为正方形的边长
                    modeWidth = heightSize;
                    modeHeight = heightSize;
                }

            }
        }else{
            //宽高都没有给定时，大小为0，0
            modeWidth = 0;
            modeHeight = 0;
        }
        this.setMeasuredDimension(modeWidth, modeHeight);
        // The square side kept for coordinate conversion in addTagViews.
        viewWidth = modeWidth;
        viewHeight =modeHeight;

        // Children are measured exactly at the square, so backImage and tagsContainer cover the
        // whole view.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY);

        measureChildren(childWidthSpec, childHeightSpec);
    }

    public void setImage(final ImageInfoModel imageInfoModel){
        // A null model leaves the current image in place; otherwise the original image is loaded
        // into backImage with the default options.
        if(imageInfoModel != null){
            HiGirl.getInstance().getImageWrapper().displayImage(imageInfoModel.image_original, backImage, ImageOptions.defaultOptions);
        }
    }

    public void setTagInfoModels(List<TagInfoModel> tagInfoModels) {
        // Lists are compared by identity. A null or empty list clears the markers and replaces the
        // stored list, so passing the earlier list again shows its markers.
        if(this.tagInfoModels!=tagInfoModels){
            if(tagInfoModels == null){
                this.tagInfoModels = Collections.emptyList();
                tagsContainer.removeAllViews();
            }
            else if(tagInfoModels.size() == 0){
                this.tagInfoModels = tagInfoModels;
                tagsContainer.removeAllViews();
            }
            else{
                this.tagInfoModels = tagInfoModels;
                tagsContainer.removeAllViews();
                // Before the first measure the size is 0, so marker creation waits for the next
                // global layout; the listener removes itself so it runs once.
                if(viewWidth == 0 || viewHeight == 0){
                    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            viewWidth = getMeasuredWidth();
                            viewHeight = getMeasuredHeight();
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            addTagViews();
                        }
                    });
                }else{
                    addTagViews();
                }
            }
        }
    }

    private void addTagViews() {
        for(int i=0;i<tagInfoModels.size();i++){
            TagInfoModel tagInfoModel = tagInfoModels.get(i);
            TagInfo info = new TagInfo();

            info.id = 2;
            info.tagName = tagInfoModel.tag_name;
            info.alignment = TagInfo.Alignment.Left;

            // Every marker gets the same fixed id, alignment, percent values and position type;
            // only the name and the pixel position vary.
            info.percentX = 50;
            info.percentY = 50;

            info.positionType = TagInfo.PositionType.CustomPoint;
            if(viewWidth == 0 || viewHeight == 0){
                viewWidth = getMeasuredWidth();
                viewHeight = getMeasuredHeight();
            }

            // 坐标大于1时按640的基准宽高换算，否则按比例换算
            if(tagInfoModel.x > 1){
                info.left = (int)((tagInfoModel.x / 640.0f) * viewWidth);
                info.top = (int)((tagInfoModel.y / 640.0f) * viewHeight);
            }else{
                info.left = (int) (tagInfoModel.x * viewWidth);
                info.top = (int) (tagInfoModel.y *viewHeight);
            }

            // Margins put the marker's top-left corner at the converted point; these FrameLayout
            // params are the ones that honor margins.
            TagView view = new TagViewLeft(getContext(), null);
            view.setData(info);
            // Marker clicks are routed to onTagClick below.
            view.setTagViewListener(this);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = info.left;
            params.topMargin = info.top;
            tagsContainer.addView(view, params);
        }
    }


    @Override
    public void onTagClick(View view, TagInfo tagInfo) {
        AppToast.showShortToast(tagInfo.tagName);
    }
}
