/*
 * Hosts a two-tab notice screen: a ViewPager filled from a shared fragment list, with a
 * PagerSlidingTabStrip bound to that pager. onCreate reads the launch intent first, then inflates
 * the layout, finds the views and builds the pager, which needs those views to exist. The intent
 * decides which tab shows first and whether leaving the screen should open MainActivity.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class LifeNotificationActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView backButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private NoticePagerAdapter pagerAdapter;
    /**
     * Shared with NoticePagerAdapter, which reads pages and count straight from this list;
     * setupViewPager fills it before the adapter is set on the pager.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private PublicNoticeFragment publicFragment;
    private TrainingNoticeFragment trainingFragment;

    /**
     * Set in onCreate when the intent carries a "from" extra, whatever its value; handleBack uses
     * it to choose between only finishing and opening MainActivity first.
     */
    private boolean fromMain = false;
    /**
     * One-based tab number taken from the "value" extra; it stays 0 when that extra is absent or
     * empty.
     */
    private int initialPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null) {
            Intent intent = getIntent();
            fromMain = intent.hasExtra("from");

            // The extra must parse as an integer, since Integer.valueOf throws
            // NumberFormatException on other text; for example "2" gives initialPage 2.
            if (!TextUtils.isEmpty(intent.getStringExtra("value"))) {
                initialPage = Integer.valueOf(intent.getStringExtra("value"));
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatnotice_listnew);

        initViews();

        setupViewPager();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.tv_head_left);
        backButton.setOnClickListener(this);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_page_vp);
    }

    private void setupViewPager() {
        publicFragment = new PublicNoticeFragment();
        trainingFragment = new TrainingNoticeFragment();
        fragments.add(publicFragment);
        fragments.add(trainingFragment);
        pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With a limit of 3 and only two pages, both fragments stay created, so each starts its
        // own first load as soon as the pager builds it.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.setViewPager(viewPager);

        // initialPage is one-based: 1 selects position 0 and 2 selects position 1, while 0 leaves
        // the pager on its default first page.
        if (initialPage == 1) {
            viewPager.setCurrentItem(0);
        } else if (initialPage == 2) {
            viewPager.setCurrentItem(1);
        } else if (initialPage == 3) {
            viewPager.setCurrentItem(2);
        }
        setupTabStrip();
    }

    private void setupTabStrip() {
        tabStrip.setIndicatorColor(getResources().getColor(R.color.common_white));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setUnderlineColorResource(R.color.title_bar_bg);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
        // COMPLEX_UNIT_PX returns the value unchanged, so the underline is 2 pixels on every
        // screen.
        tabStrip
                .setUnderlineHeight((int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources()
                                .getDisplayMetrics()));
        // COMPLEX_UNIT_DIP scales by screen density: at density 3.0 the indicator is 2 × 3 = 6
        // pixels tall.
        tabStrip
                .setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                        getResources().getDisplayMetrics()));
        tabStrip.setTextColor(getResources().getColor(R.color.default_title_indicator_text_color));
        tabStrip.setTextSize(16);
        tabStrip.setSelectedTextColor(getResources().getColor(
                R.color.default_title_indicator_selected_color));
        tabStrip.setShouldExpand(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first; handleBack then runs and may
        // start MainActivity.
        super.onBackPressed();
        handleBack();
    }

    private void handleBack() {
        if (!fromMain) {
            finish();
        } else {
            // 跳到主页先
            Intent mainIntent = new Intent(LifeNotificationActivity.this, MainActivity.class);
            startActivity(mainIntent);

            finish();
        }
    }

    /**
     * Pages come straight from the activity's fragments list, so the page count follows that
     * list's size, which is two here.
     */
    class NoticePagerAdapter extends FragmentPagerAdapter {

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 get fixed titles; any other position gets an empty string.
            String str = "";
            switch (position) {
                case 0:
                    str = "\u8bc4\u8bba";
                    break;
                case 1:
                    str = "\u8d5e";
                    break;
            }
            return str;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
