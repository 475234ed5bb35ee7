/*
 * Shows three card layouts that slide up from below the screen one after another, then fades in a
 * bottom area. The cards open ActivityGoodsAddNew, GoodsRecommendActivity and HotWordActivity. On
 * creation it asks the server for the counts of new goods and hot words, and shows each count as a
 * badge when it is above zero. Tapping the newest or hot-word card also posts an access-time
 * update and hides that badge at once. Back, or a tap on the root view, plays the slide-out in
 * reverse and finishes the activity only when the last card's animation ends.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.ui.hot_word.HotWordActivity;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.StatusBarHelper;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.model.CountResponse;

import java.util.ArrayList;
import org.apache.http.NameValuePair;

/**
 * 最新
 */
public class GoodsNewestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * layoutBottom only fades in and out; this class gives it no click listener.
     */
    private View layoutAddCustomize, layoutNewest, layoutHotword, layoutBottom;
    /**
     * Reused for every slide animation. Each startAnimation call keeps its own instance, so
     * overwriting the field afterwards does not affect an animation that is already running.
     */
    private TranslateAnimation translateAnimation;
    /**
     * One tension value is shared by the entry AnticipateOvershoot and exit Anticipate
     * interpolators. At 0.5, the pull-back and overshoot are smaller than with the default tension
     * of 2.
     */
    private float tension = 0.5f;
    /**
     * Badge views for the server counts. A badge is hidden when its count is not above zero, or
     * after its card is tapped.
     */
    private TextView newestNumText, hotwordNumText;

    public static void start(Context context) {
        Intent intent = new Intent(context, GoodsNewestActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void getViews() {
        // The layout must be set here because initViews looks up its views by id.
        setContentView(R.layout.activity_newest);
        applyStatusBar();
    }

    @Override
    protected void initViews() {
        layoutAddCustomize = findViewById(R.id.layout_goods_add_customize);
        layoutNewest = findViewById(R.id.layout_goods_newest);
        layoutHotword = findViewById(R.id.layout_hotword);
        layoutBottom =  findViewById(R.id.layout_bottom);
        newestNumText = (TextView) findViewById(R.id.tv_goods_newest_num);
        hotwordNumText = (TextView) findViewById(R.id.tv_hotword_num);

        // Screen height in pixels, so each card starts exactly one screen below its final place.
        final int height = HiGirl.getInstance().getResources().getDisplayMetrics().heightPixels;
        // The arguments are fromX, toX, fromY and toY in pixels. The card moves from one screen
        // height below up to its laid-out position, with no sideways motion.
        translateAnimation = new TranslateAnimation(0, 0, height, 0);
        translateAnimation.setDuration(700);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(tension));
        layoutAddCustomize.startAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, 0, height, 0);
        translateAnimation.setDuration(650);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(tension));
        // Staggered start: add-customize runs from 0 to 700 ms, newest from 150 to 800 ms and hot
        // word from 300 to 950 ms, so the cards arrive one after another.
        translateAnimation.setStartOffset(150);
        layoutNewest.startAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, 0, height, 0);
        translateAnimation.setDuration(650);
        translateAnimation.setInterpolator(new AnticipateOvershootInterpolator(tension));
        translateAnimation.setStartOffset(300);
        layoutHotword.startAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        // Keeps the bottom area fully opaque after the fade ends; without it the area would drop
        // back to its pre-animation state.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);
        // The fade begins at 800 ms, once the first two cards have landed, and lasts until about
        // 1100 ms.
        alphaAnimation.setStartOffset(800);
        layoutBottom.startAnimation(alphaAnimation);

        // Requests the badge counts while the entry animation plays; the result is applied in the
        // callback.
        loadNumbers();
    }


    @Override
    protected void setListeners() {
        findViewById(R.id.layout_goods_add_customize).setOnClickListener(this);
        findViewById(R.id.layout_goods_newest).setOnClickListener(this);
        findViewById(R.id.layout_hotword).setOnClickListener(this);
        findViewById(R.id.root_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only taps that reach the root view, outside the clickable cards, start the exit.
            case R.id.root_view:
                exitAnimation();
                break;
            case R.id.layout_goods_add_customize:
                startActivity(new Intent(GoodsNewestActivity.this, ActivityGoodsAddNew.class));
                break;
            case R.id.layout_goods_newest:
                // Opens the recommendations and tells the server the list was seen. The badge is
                // hidden locally without waiting for the reply.
                GoodsRecommendActivity.start(GoodsNewestActivity.this);
                updateSpuAccessTime();
                newestNumText.setVisibility(View.GONE);
                break;
            case R.id.layout_hotword:
                // Same pattern as the newest card: open the screen, post the access time, and hide
                // the badge right away.
                HotWordActivity.start(GoodsNewestActivity.this, "");
                updateHotWordAccessTime();
                hotwordNumText.setVisibility(View.GONE);
                break;
        }
    }



    /**
     * Back does not finish at once; finish() waits until the exit animation ends.
     */
    @Override
    public void onBackPressed() {
        exitAnimation();
    }

    /**
     * Plays the entry in reverse order: hot word leaves at 0 ms, newest at 150 ms and
     * add-customize at 300 ms, ending at 800 ms. The 300 ms bottom fade is over before the last
     * card leaves.
     */
    private void exitAnimation() {
        final int height = HiGirl.getInstance().getResources().getDisplayMetrics().heightPixels;
        // Moves the card from where it is down by one screen height.
        translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AnticipateInterpolator(tension));
        // Holds the card at its off-screen end position so it does not snap back into view before
        // the activity closes.
        translateAnimation.setFillAfter(true);
        layoutHotword.startAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AnticipateInterpolator(tension));
        translateAnimation.setStartOffset(150);
        translateAnimation.setFillAfter(true);
        layoutNewest.startAnimation(translateAnimation);

        translateAnimation = new TranslateAnimation(0, 0, 0, height);
        translateAnimation.setDuration(500);
        translateAnimation.setInterpolator(new AnticipateInterpolator(tension));
        translateAnimation.setStartOffset(300);
        translateAnimation.setFillAfter(true);
        // The listener is attached only to the animation that starts last and so ends last (300 +
        // 500 ms). Finishing on any earlier card would cut off the ones still moving.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutAddCustomize.startAnimation(translateAnimation);

        // Fades the bottom area out together with the first card, with no start offset.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);
        layoutBottom.startAnimation(alphaAnimation);
    }



    /**
     * 沉浸式状态栏
     */
    private void applyStatusBar() {
        // The translucent status flag exists only from KitKat (API 19) on, so older versions keep
        // the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            StatusBarHelper mStatusBarHelper = new StatusBarHelper(this);
            mStatusBarHelper.setStatusBarTintEnabled(true);
            // A tint of 0 is fully transparent ARGB, so the layout shows through the translucent
            // status bar.
            mStatusBarHelper.setStatusBarTintColor(0);
        }
    }


    /**
     * 请求最新商品和热词个数
     */

    private void loadNumbers() {
        // Sends no parameters; the reply goes to bindCounts in onComplete.
        RequestHelper.postWithLogin(this, null, "spu/SpuAndHotwordNumbers", new ApiCallback<CountResponse>() {
            @Override
            public void onComplete(CountResponse data) {
                bindCounts(data);
            }

            // Failures are ignored, so the badges keep whatever visibility the layout gives them.
            @Override
            public void onException(ApiException exp) {

            }

            public void bindCounts(CountResponse response) {
                // A null response or missing data leaves both badges as they are. Each count above
                // zero is shown as text: hotwordCount 3, for example, shows "3". Zero or a
                // negative count hides the badge.
                if (response != null && response.data != null) {
                    if (response.data.hotwordCount > 0) {
                        hotwordNumText.setVisibility(View.VISIBLE);
                        hotwordNumText.setText(response.data.hotwordCount + "");
                    } else {
                        hotwordNumText.setVisibility(View.GONE);
                    }

                    if (response.data.spuCount > 0) {
                        newestNumText.setVisibility(View.VISIBLE);
                        newestNumText.setText(response.data.spuCount + "");
                    } else {
                        newestNumText.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * 更新热词通知列表的访问时间
     */

    private void updateHotWordAccessTime(){
        // Both the reply and any error are ignored; the caller has already hidden the badge.
        RequestHelper.postWithLogin(GoodsNewestActivity.this, new ArrayList<NameValuePair>(), "hotword/HotwordUpdateAccessTime", new ApiCallback<String>() {
            @Override
            public void onComplete(String data) {
                handleResult(data);
            }

            public void handleResult(String response) {

            }

            @Override
            public void onException(ApiException exp) {

            }
        });
    }

    /**
     * 更新最新通知列表的访问时间
     */

    private void updateSpuAccessTime(){
        // Same as the hot-word update, but for the newest-goods list; it too sends an empty
        // parameter list rather than null.
        RequestHelper.postWithLogin(GoodsNewestActivity.this, new ArrayList<NameValuePair>(),  "spu/SpuUpdateAccessTime", new ApiCallback<String>() {
            @Override
            public void onComplete(String data) {
                handleResult(data);
            }

            public void handleResult(String response) {

            }

            @Override
            public void onException(ApiException exp) {

            }
        });
    }
}
