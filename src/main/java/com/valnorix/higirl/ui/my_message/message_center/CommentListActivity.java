/*
 * Shows two swipeable pages of CommentListView, comments first and likes second, under a tab strip
 * that displays one count for each page. The counts come from intent extras set by start and are
 * reset to zero once the like page is selected. That selection also sets a flag, and onDestroy
 * acts on it by calling a server endpoint and clearing the life-circle unread state in
 * SessionManager. While the activity exists it is registered on the default EventBus, so
 * FlagMessage deletion events remove the matching item from both pages.
 */
package com.valnorix.higirl.ui.my_message.message_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.activity.PostLifeActivity;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.life.model.FlagMessage;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.BaseViewPagerAdapter;
import com.valnorix.higirl.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommentListActivity extends BaseActivity implements View.OnClickListener {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private CommentListView commentPage;
    private CommentListView likePage;

    /**
     * Set only when the like page is selected. If it is still false at destroy time, no
     * read-marking request is sent and the unread state is left as it was.
     */
    private boolean needsRefresh = false;

    /**
     * The two strings are stored under the "comment" and "zan" extras, and onCreate shows them as
     * the first and second tab counts.
     */
    public static void start(final Context context, final String pinkCount, final String whiteCount) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("comment", pinkCount);
        intent.putExtra("zan", whiteCount);

        context.startActivity(intent);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);
        
        List<String> titles=new ArrayList<String>();
        titles.add("评论");
        titles.add("  赞  ");
        ArrayList<View> list=new ArrayList<View>();
        // The second argument selects the page kind. Page order must match the title order, since
        // index 1 is treated as the like page in onPageSelected.
        commentPage = new CommentListView(this, 0);
        likePage = new CommentListView(this, 1);
        list.add(commentPage);
        list.add(likePage);
        
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.tab_view);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
        BaseViewPagerAdapter adapter=new BaseViewPagerAdapter(list);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting the like page zeroes both tab counts, not only the like count, and
                // from then on onDestroy marks messages read.
                if(i == 1) {
                    setTabs("0", "0");
                    needsRefresh = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Registration here is paired with unregister in onDestroy. Without it, onLifeDeleted
        // would never receive FlagMessage events.
        EventBus.getDefault().register(this);

        setupTabStrip();

        // getStringExtra returns null when an extra is missing, so launches that skip start pass
        // null counts to the tab strip.
        setTabs(getIntent().getStringExtra("comment"), getIntent().getStringExtra("zan"));

        findViewById(R.id.iv_add_life).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Reads are marked and the local life-circle unread state is cleared only after the like
        // page was viewed. The life-circle session is fetched again on every destroy.
        if(needsRefresh) {
            markMessagesRead();
            SessionManager.getInstance().clearLifeCircleUnread();
        }
        SessionManager.getInstance().fetchLifeCircleSession();
        super.onDestroy();
    }

    /**
     * 朋友圈内容删除事件，在此处都可以监听到
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLifeDeleted(FlagMessage message) {
        // Events whose message is null or empty are dropped. The text is handed to both pages,
        // because the deleted item may appear in either list.
        if(message != null && !TextUtils.isEmpty(message.message)) {
            if(commentPage != null) {
                commentPage.removeComment(message.message);
            }
            if(likePage != null) {
                likePage.removeComment(message.message);
            }
        }
    }

    //拉取赞列表后，将后台消息置为已读
    private void markMessagesRead() {
        // Sends account_type=2 to the favorite-list clean endpoint. Both callbacks are empty, so
        // the result is neither checked nor retried.
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("account_type", "2"));

        RequestHelper.getWithLogin(this, nameValuePairList, ApiEndpoints.cleanShopLifeFavoriteListPath, new ApiCallback<String>() {
            @Override
            public void onException(ApiException apiException) {
            }

            @Override
            public void onComplete(String data) {
            }
        });
    }

    private void setupTabStrip() {
        tabStrip.setIndicatorColor(getResources().getColor(R.color.white));
        // 0 is a colour with zero alpha, so the dividers are fully transparent.
        tabStrip.setDividerColor(0);
        tabStrip.setUnderlineColorResource(R.color.transparent);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.transparent));
        // COMPLEX_UNIT_PX leaves the value unchanged, so the underline is 1 physical pixel on any
        // screen. The indicator below is 2 dp, which becomes 6 px at a density of 3.0.
        tabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, 1,
                getResources().getDisplayMetrics()));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        tabStrip.setTextColor(getResources().getColor(R.color.white));
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.white));
        tabStrip.setTextSize(16);
        tabStrip.setShouldExpand(true);
    }

    public void setTabs(String strComment, String strLike) {
        // Array order is comment count first, then like count, matching the page order.
        String [] tabs = {strComment, strLike};
        tabStrip.a(tabs);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            case R.id.iv_add_life:
                PostLifeActivity.start(this);
                break;
        }
    }
}
