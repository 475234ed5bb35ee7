/*
 * Vertical stack of small square images loaded from a list of URLs; setImages rebuilds the whole
 * stack on each call.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.DensityUtils;
import com.squareup.picasso.ImageWrapper;

import java.util.List;

public class ViewTagImageGroup extends LinearLayout {

    private Context context;
    public ViewTagImageGroup(Context context){
        super(context);
        initContext(context);
    }
    public ViewTagImageGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initContext(context);
    }
    public ViewTagImageGroup(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initContext(context);
    }
    private void initContext(Context context){
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }
    /**
     * Old children are removed first, so a null list leaves the group empty. Each image is w dp
     * square after conversion to pixels, and all images share one LayoutParams. Padding is given
     * in raw pixels, on the top and right only: a w of 52 gives 10, and any other w gives 5.
     */
    public void setImages(List<String> h, int w){
        removeAllViews();
        if(h != null){
            int width = DensityUtils.dpToPx(context,  w);
            int height = DensityUtils.dpToPx(context, w);
            int padding = w == 52 ? 10 : 5;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            for(int i = 0; i < h.size(); i ++){
                ImageView imageView = new ImageView(context);
                // Images load through the application instance rather than the view's context, and
                // a transparent placeholder shows until each image arrives.
                ImageWrapper.with(HiGirl.getInstance()).load(h.get(i)).placeholder(ImageWrapper.getTransparentDrawable()).into(imageView);
                imageView.setPadding(0, padding, padding, 0);
                addView(imageView, lp);
            }
        }
    }
}
