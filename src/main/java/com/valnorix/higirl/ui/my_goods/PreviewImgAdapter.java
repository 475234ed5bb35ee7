/*
 * Pager adapter for a full-screen image preview: each page inflates a new zoomable image view that
 * fits the screen, loads its picture's URL with a shared placeholder, and hides the loading view
 * once the image arrives. A single tap reports the page position to the optional
 * OnItemClickListener. A long press opens a save dialog, but only for pages with a URL and only
 * while saving is enabled. Pages are added to the container on creation and removed when
 * destroyed.
 */
package com.valnorix.higirl.ui.my_goods;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import com.valnorix.higirl.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

public class PreviewImgAdapter extends PagerAdapter {

    private List<PreviewPicActivity.PreviewPic> pics = new ArrayList<PreviewPicActivity.PreviewPic>();
    private Activity activity;
    private OnItemClickListener clickListener;
    private LayoutInflater inflater;
    private Drawable placeholder;
    private boolean enableSave = true;

    public PreviewImgAdapter(Activity activity, List<PreviewPicActivity.PreviewPic> pics,
            boolean enableSave) {
        this.activity = activity;
        this.pics = pics;
        inflater = LayoutInflater.from(activity);
        // One placeholder drawable is created here and shared by every page's image load.
        placeholder = new CenteredDrawable(activity, 0);
        this.enableSave = enableSave;
    }

    public PreviewImgAdapter(Activity activity, List<PreviewPicActivity.PreviewPic> pics) {
        this(activity, pics, true);
    }

    @Override
    public int getCount() {
        // Both branches return the list size, so pics must not be null.
        if (pics.size() != 0) {
            return pics.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Views are removed only when the container is a ViewPager.
        if (collection instanceof ViewPager) {
            collection.removeView((View) view);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener l) {
        clickListener = l;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, final int position) {
        final View view = inflater.inflate(R.layout.preview_img_item, null);
        final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.danbao_big_img);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setLongClickable(true);
        imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }
            }
        });
        // An empty URL skips loading, so that page keeps its loading view and gets no long-press
        // listener.
        if (!TextUtils.isEmpty(pics.get(position).url)) {
            ImageWrapper.with(activity).load(pics.get(position).url).placeholder(placeholder)
                    .into(imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            view.findViewById(R.id.loadingview).setVisibility(View.GONE);
                        }

                        // A failed load changes nothing, so the loading view stays visible.
                        @Override
                        public void onError() {
                        }

                    });
        }

        bindLongClick(imageView, pics.get(position).url);

        collection.addView(view);
        return view;
    }

    // 长按事件
    private void bindLongClick(ImageView imageView, final String url) {

        // enableSave is checked at the moment of the press; returning false when saving is off
        // leaves the long press unhandled.
        if (!TextUtils.isEmpty(url)) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (enableSave) {
                        new SaveImageDialog(activity, url).show();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
