// Replacement of Glide 3's NoAnimation (scrambled as com.bumptech.glide.g.a.e) doing real work: the animation that shows a resource at once.
package com.bumptech.glide.g.a;

import android.view.View;

/** No animation: the target shows the resource at once. */
public class e<R> implements c<R> {

    private static final e<?> INSTANCE = new e<Object>();

    @SuppressWarnings("unchecked")
    public static <R> c<R> b() {
        return (c<R>) INSTANCE;
    }

    @Override
    public boolean a(R current, View view) {
        return false;
    }
}
