/*
 * A three-tab notice screen with a notice board, training notices and system messages, each shown
 * by its own fragment in a ViewPager with a styled tab strip. Before super.onCreate, the launching
 * intent is read. A "from" extra reports a push click through PushUtil and makes back navigation
 * return to MainActivity. A "value" extra picks the tab to open first. The layout is then set and
 * the pager is built.
 */
package com.valnorix.higirl.ui.my_message.chat_notice;

import android.content.Intent;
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
import com.valnorix.higirl.utils.PushUtil;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class ActivityChatNoticeNew extends FragmentActivity implements View.OnClickListener {
	
	private ImageView backButton;
	
	private ViewPager viewPager;
	
	private PagerSlidingTabStrip tabStrip;
	
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private TabPagerAdapter pagerAdapter;

	private boolean fromMain = false;
	
	private int initialTab = 0;
	
	private PublicNoticeFragment publicFragment;
	
	private TrainingNoticeFragment trainingFragment;
	
	private SystemNoticeFragment systemFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent() != null) {
			Intent intent = getIntent();
			this.fromMain = intent.hasExtra("from");
			if(this.fromMain) {
				PushUtil.onPushClicked(intent);
			}
			
			if(!TextUtils.isEmpty(intent.getStringExtra("value"))) {
				// The extra must be a decimal integer string; anything else makes Integer.valueOf
				// throw NumberFormatException.
				this.initialTab = Integer.valueOf(intent.getStringExtra("value"));
			}
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatnotice_listnew);
		this.initViews();
		this.setupPager();
	}
	

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.tv_head_left);
		backButton.setOnClickListener(this);
		
		tabStrip = (PagerSlidingTabStrip)findViewById(R.id.id_stickynavlayout_indicator);
		viewPager = (ViewPager)findViewById(R.id.id_page_vp);
	}
	
	private void setupPager() {
		publicFragment = new PublicNoticeFragment();
		trainingFragment = new TrainingNoticeFragment();
		systemFragment = new SystemNoticeFragment();
		
		fragments.add(publicFragment);
		fragments.add(trainingFragment);
		fragments.add(systemFragment);
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// All three fragments are kept alive, since the limit equals the page count.
		viewPager.setOffscreenPageLimit(3);
		tabStrip.setViewPager(viewPager);
		
		// Tab numbers 1 to 3 map to pages 0 to 2. For example, value "3" opens system messages.
		// Any other number, or a missing extra, leaves the pager on page 0.
		if(this.initialTab == 1) { // 公告
			viewPager.setCurrentItem(0);
		} else if(this.initialTab == 2) { // 培训通知
			viewPager.setCurrentItem(1);
		} else if(this.initialTab == 3) { // 系统消息
			viewPager.setCurrentItem(2);
		}

		styleTabs();
	}

	private void styleTabs() {
		tabStrip.setIndicatorColor(this.getResources().getColor(R.color.common_white));
		// Colour 0 is fully transparent, so no dividers are drawn between tabs.
		tabStrip.setDividerColor(0);
		tabStrip.setUnderlineColorResource(R.color.title_bar_bg);
		tabStrip.setBackgroundColor(this.getResources().getColor(R.color.title_bar_bg));
		// The underline is 2 raw pixels. The indicator is 2 dp, which is scaled by screen density:
		// at density 3.0 it becomes 6 px.
		tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2, getResources().getDisplayMetrics()));
		tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,getResources().getDisplayMetrics()));
        tabStrip.setTextColor(this.getResources().getColor(R.color.default_title_indicator_text_color));
        tabStrip.setTextSize(16);
        tabStrip.setSelectedTextColor(this.getResources().getColor(R.color.default_title_indicator_selected_color));
        tabStrip.setShouldExpand(true);
	}
	
	/**
	 * Pages come from the fragments list, and the count is its size.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return fragments.get(pos);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0 to 2 get an empty title.
			String title = "";
			switch (position) {
			case 0:
				title = "公告栏";
				break;
			case 1:
				title = "培训通知";
				break;
			case 2:
				title = "系统消息";
				break;
			}
			return title;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onClick(View arg0) {
		// The header back button only finishes this activity. Unlike the system back key, it never
		// starts MainActivity.
		switch(arg0.getId()) {
			case R.id.tv_head_left :
				this.finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		this.goBack();
	}
	
	/**
	 * Without the "from" extra the activity just finishes. With it, MainActivity is started first
	 * and then this activity finishes.
	 */
	private void goBack() {
		if(!this.fromMain) {
			this.finish();
		} else {
			startActivity(new Intent(ActivityChatNoticeNew.this, MainActivity.class));
			finish();
		}
	}
}
