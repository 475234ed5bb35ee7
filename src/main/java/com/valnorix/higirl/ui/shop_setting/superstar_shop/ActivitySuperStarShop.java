/*
 * Screen that shows the shop's buyer-rating evaluation progress, with a back button and a help
 * button in the header. getViews finds the header buttons and content views, and setListeners then
 * attaches this activity as their click handler. Clicking the help button opens helpUrl in the
 * app's web screen, but only when the URL is non-empty.
 */
package com.valnorix.higirl.ui.shop_setting.superstar_shop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.web.WebIntents;

public class ActivitySuperStarShop extends BaseActivity implements View.OnClickListener {

    private ImageView leftButton;
    private ImageView rightButton;
    private TextView nextShowTitle;
    private TextView lastShowTitle;
    private LinearLayout itemsContainer;

    /**
     * Starts empty; the help click checks it before opening anything, so the help button does
     * nothing while it stays empty.
     */
    private String helpUrl = "";

    /**
     * Launches this screen from any BaseActivity without extras.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, ActivitySuperStarShop.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_superstart_shop);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void getViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("超赞买手评估进度");
        leftButton = (ImageView) findViewById(R.id.tv_head_left);
        rightButton = (ImageView) findViewById(R.id.right_image);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.icon_help_white);

        nextShowTitle = (TextView) findViewById(R.id.nextshowtitle);
        lastShowTitle = (TextView) findViewById(R.id.lastshowtitle);
        itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
        // Uses the buttons found in getViews, so getViews must run before this method or these
        // calls throw.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the back button finishes the screen and the help button opens the
        // help page.
        switch (v.getId()) {
            case R.id.tv_head_left:
                ActivitySuperStarShop.this.finish();
                break;
            case R.id.right_image:
                if (!TextUtils.isEmpty(helpUrl)) {
                    // Opens the help page with a title and the mode argument 2 passed to
                    // WebIntents.
                    startActivity(WebIntents.createIntent(ActivitySuperStarShop.this, helpUrl, "超赞买手说明", 2));
                }
                break;

        }
    }

}
