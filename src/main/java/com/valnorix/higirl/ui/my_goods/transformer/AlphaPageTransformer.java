/*
 * Turns the pager's slide into a cross-fade: each visible page is shifted back by its own offset
 * so all pages sit over the centre, and its alpha falls linearly with distance.
 */
package com.valnorix.higirl.ui.my_goods.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Cross-fade for the auto-playing banners: pages do not slide, the leaving page fades out while
 * the coming one fades in over the same spot. position is the page's offset from the centre in
 * page widths (0 shown, -1 left, 1 right).
 */
public class AlphaPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            // Off screen.
            page.setAlpha(0f);
            page.setTranslationX(0f);
        } else {
            // Cancels the slide so every visible page stays in place, and fades by distance.
            page.setTranslationX(-position * page.getWidth());
            page.setAlpha(1f - Math.abs(position));
        }
    }
}
