/*
 * A pager adapter over a fixed list of prebuilt views. Each page object is the view itself: it is
 * added to the container when instantiated and removed when destroyed, and titles are optional.
 */
package com.valnorix.higirl.ui.main;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter{
    private List<View> views;
    private List<String> titles;

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    /**
     * The list is used as given, so the pager only sees later changes to it after
     * notifyDataSetChanged.
     */
    public BaseViewPagerAdapter(List<View> viewlist) {
        this.views = viewlist;
    }
    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are set, they need at least as many entries as there are views; when they
        // are not set, every page title is null.
        return titles != null ? titles.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the view itself, so comparing by identity is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
