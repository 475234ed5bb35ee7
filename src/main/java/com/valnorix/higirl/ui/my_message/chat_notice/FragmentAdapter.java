/*
 * A ViewPager adapter for fragments. It returns the fragment at each position from its fragments
 * list and reports the list size as the page count.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

//ViewPager的适配器，主要用于Fragment
public class FragmentAdapter extends FragmentPagerAdapter {

    //就一个List<Fragment>
    List<Fragment> fragments;

    /**
     * The position indexes the fragments list directly.
     */
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    protected FragmentAdapter() {
        super(null);
    }

}
