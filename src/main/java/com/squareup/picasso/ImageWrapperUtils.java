/*
 * Convenience entry points that load a URL into an ImageView through ImageWrapper.with() on the
 * application instance, optionally with a user icon placeholder and a rounded transformation.
 */
package com.squareup.picasso;

import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.BitmapUtil;

public class ImageWrapperUtils {

    private static ImageWrapperUtils instance = null;

    /**
     * Created lazily on the first call, without locking.
     */
    public static ImageWrapperUtils getInstance() {
        if (instance == null) {
            instance = new ImageWrapperUtils();
        }
        return instance;
    }

    public void displayImage(String url, ImageView imageView) {
        ImageWrapper.with(HiGirl.getInstance()).load(url)
                .into(imageView);
    }


    /**
     * @param defaultMode 0:不取默认值 1:取普通默认值  2:取圆角默认值
     */
    public void displayImage(String url, ImageView imageView, int defaultMode) {
        // Modes 1 and 2 replace the random colour placeholder from load(String) with the user
        // icon, and mode 2 also rounds the image; 0 or any other value keeps the random colour.
        if (defaultMode == 1) {
            ImageWrapper.with(HiGirl.getInstance()).load(url)
                    .placeholder(ImageWrapper.getDrawableFromID(R.drawable.icon_default_user))
                    .into(imageView);
        } else if (defaultMode == 2) {
            ImageWrapper.with(HiGirl.getInstance()).load(url)
                    .placeholder(ImageWrapper.getDrawableFromID(R.drawable.icon_default_user))
                    .transform(BitmapUtil.createRoundTransformation())
                    .into(imageView);
        } else {
            ImageWrapper.with(HiGirl.getInstance()).load(url)
                    .into(imageView);
        }
    }
}
