/*
 * Full-screen image viewer. launch() turns goods images into serializable PreviewPic entries and
 * passes them, with a start position and an indicator style, through an Intent; it also keeps the
 * calling Activity in a static weak reference. onCreate and onNewIntent read the same extras and
 * hand them to setupViews, which builds the ViewPager, a dot or "n/total" indicator and the enter
 * animation. Back or a tap on a page plays exit animations and then finishes. Each window-focus
 * change starts a task that blurs a screenshot of the caller into the background image.
 */
package com.valnorix.higirl.ui.my_goods;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.model.goods.GoodDetailModel;
import com.valnorix.higirl.utils.BitmapUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PreviewPicActivity extends Activity implements OnClickListener {

    /**
     * One page: an image URL and its title, made Serializable so a list of them can travel as a
     * single Intent extra.
     */
    public static class PreviewPic implements Serializable {
        public String url;
        public String title;

        public PreviewPic(String url, String title) {
            this.title = title;
            this.url = url;
        }

        @Override
        public String toString() {
            return "Pic{" +
                    "url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    /**
     * A null list returns without starting anything. Images with an empty image_original are
     * skipped, and every kept entry gets an empty title.
     */
    public static void launch(Context context, int position, List<GoodDetailModel.Image> value) {
        if (null == value) {
            return;
        }
        Intent intent = new Intent(context, PreviewPicActivity.class);
        List<PreviewPic> pass = new ArrayList<PreviewPic>();
        if (null != value) {
            for (int i = 0; i < value.size(); i++) {
                GoodDetailModel.Image img = value.get(i);
                if (sOriginalImageOnly
                        && !TextUtils.isEmpty(img.image_original)) {
                    pass.add(new PreviewPic(img.image_original, ""));
                }
                else if (!TextUtils.isEmpty(img.image_original)) {
                    pass.add(new PreviewPic(img.image_original, ""));
                }
            }
        }
        // The flag is reset after each launch, so a value set before a call affects that call
        // only.
        sOriginalImageOnly = false;
        // Serialize data
        intent.putExtra("info", (java.io.Serializable) pass);
        intent.putExtra("style", 1);
        // Clamps the start page to the list: with 5 pictures, 8 becomes 4 and -2 becomes 0. With
        // an empty list, min gives -1 and max lifts it to 0.
        intent.putExtra("position", Math.max(0, Math.min(position, pass.size() - 1)));
        context.startActivity(intent);
        // Only an Activity caller is stored, because its screen is later captured for the blurred
        // background. The weak reference does not keep the caller alive.
        if (context instanceof Activity) {
            sCallerActivity = new WeakReference<Activity>((Activity) context);
            if (sCallerActivity.get() != null) {
                // Fades the viewer in instead of using the default open transition.
                sCallerActivity.get().overridePendingTransition(R.anim.alpha_in, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_bigpic);

        Intent intent = getIntent();
        // The extras are copied into a fresh pics list so that onNewIntent can later clear and
        // refill that same list.
        List<PreviewPic> data = (List<PreviewPic>) intent.getSerializableExtra("info");
        pics = new ArrayList<PreviewPic>();
        pics.addAll(data);
        currentPosition = intent.getExtras().getInt("position");
        int style = intent.getIntExtra("style", 1);
        setupViews(currentPosition, style);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        List<PreviewPic> data = (List<PreviewPic>) intent.getSerializableExtra("info");
        // Refills the existing list in place; setupViews then builds a new adapter over it.
        pics.clear();
        pics.addAll(data);
        currentPosition = intent.getExtras().getInt("position");
        int style = intent.getIntExtra("style", 1);
        setupViews(currentPosition, style);
    }

    @SuppressLint("InlinedApi")
    private void setupViews(int firstPage, int style) {
        backgroundView = findViewById(R.id.preview_bg);
        backgroundView.setBackgroundColor(Color.TRANSPARENT);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        PreviewImgAdapter adapter = new PreviewImgAdapter(this,
                pics);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(firstPage);

        titleView = (TextView) findViewById(R.id.title);
        pageNumView = (TextView) findViewById(R.id.page_num);
        indicatorLayout = ((LinearLayout) findViewById(R.id.indicator));
        // Too many pages for dots: fall back to the page number text
        if (pics.size() >= 10) {
            style = 2;
        }

        if (style == 1) {
            pageNumView.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.VISIBLE);
            indicatorLayout.removeAllViews();
            indicatorDots.clear();
            // A single picture gets no dots, so indicatorDots stays empty and updateIndicator only
            // changes the texts.
            if (pics.size() > 1)
                for (int i = 0; i < pics.size(); i++) {
                    ImageView dot = new ImageView(this);
                    // The dot is added first because addView gives it the LinearLayout params that
                    // the cast on the next line relies on.
                    indicatorLayout.addView(dot);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dot.getLayoutParams();
                    // Sizes and margins are raw pixels, not dp.
                    lp.width = 15;
                    lp.height = 15;
                    lp.rightMargin = 7;
                    lp.leftMargin = 7;
                    dot.setLayoutParams(lp);
                    indicatorDots.add(dot);
                }
        } else {
            pageNumView.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.GONE);
        }
        // Called after the dots exist, so the starting page is highlighted at once.
        updateIndicator(firstPage);

        adapter.setOnItemClickListener(new PreviewImgAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // A tap on any page closes the viewer the same way Back does.
                hideWithAnimation();
            }
        });
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                updateIndicator(pos);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        Animation pushUpIn = AnimationUtils.loadAnimation(this, R.anim.hyperspace_in);
        viewPager.startAnimation(pushUpIn);
    }

    /**
     * The selected dot gets the select drawable at 17px and the others 15px, and every right
     * margin becomes 15. The page text is updated even while hidden, and the title only when pos
     * indexes an existing non-null entry.
     */
    private void updateIndicator(int pos) {
        for (int i = 0; i < indicatorDots.size(); i++) {
            indicatorDots.get(i).setImageResource(pos == i ? R.drawable.page_num_select : R.drawable.page_num_unselect);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) indicatorDots.get(i).getLayoutParams();
            lp.width = pos == i ? 17 : 15;
            lp.height = pos == i ? 17 : 15;
            lp.rightMargin = 15;
            indicatorDots.get(i).setLayoutParams(lp);
        }
        pageNumView.setText(String.format("%d/%d", pos + 1, pics.size()));
        if (pos < pics.size() && pics.get(pos) != null)
            titleView.setText(pics.get(pos).title);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            // Back is consumed so that the exit animation runs instead of an immediate finish.
            case KeyEvent.KEYCODE_BACK: {
                hideWithAnimation();
                result = true;
            }
            break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * The background fades while the pager animates out. finish() waits for the pager animation to
     * end, so the activity stays on screen until then.
     */
    private void hideWithAnimation() {
        Animation alphaOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        Animation pushUpOut = AnimationUtils.loadAnimation(this, R.anim.hyperspace_out);
        pushUpOut.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundView.setBackgroundColor(Color.TRANSPARENT);
                backgroundView.setVisibility(View.GONE);
                finish();
                // Zero ids suppress the system close transition, since the views have already
                // animated out.
                overridePendingTransition(0, 0);
            }
        });

        backgroundView.startAnimation(alphaOut);
        viewPager.startAnimation(pushUpOut);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        BlurBackgroundTask task = new BlurBackgroundTask((ImageView) findViewById(R.id.bgImg));
        task.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The constructor captures the caller's screen on the creating thread, doInBackground blurs it
     * against the target ImageView, and onPostExecute shows the result or falls back to black.
     */
    class BlurBackgroundTask extends AsyncTask<Void, Void, Bitmap> {
        private Bitmap sourceBitmap;
        private ImageView target;

        public BlurBackgroundTask(ImageView imageView) {
            this.target = imageView;

            // If the caller reference is unset or already collected, no screenshot is taken and
            // loadBlurred returns null.
            if (sourceBitmap == null && sCallerActivity != null && sCallerActivity.get() != null) {
                sourceBitmap = BitmapUtil.captureScreenshot(sCallerActivity.get());

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            return loadBlurred(arg0);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBlurred(result);
        }

        protected Bitmap loadBlurred(Void... arg0) {

            if (sCallerActivity != null) {
                try {
                    if (sourceBitmap != null && target != null) {
                        // Any exception while blurring is printed and yields null, which leads to
                        // the black fallback.
                        return BitmapUtil.captureBlurredView(sourceBitmap, target);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void showBlurred(Bitmap result) {
            super.onPostExecute(result);
            // A null soft-cached bitmap paints the target's background black instead of showing an
            // image.
            Bitmap softBitmap = BitmapUtil.getSoftCachedBitmap(result);
            if (softBitmap != null) {
                target.setImageBitmap(softBitmap);
            } else {
                target.setBackgroundColor(getResources().getColor(R.color.black));
            }

        }
    }

    private ViewPager viewPager;
    private View backgroundView;
    private TextView titleView;
    private TextView pageNumView;
    private LinearLayout indicatorLayout;
    private List<PreviewPic> pics;
    private int currentPosition;
    /**
     * Static, so every viewer shares it; launch() sets it and the blur task reads it.
     */
    private static WeakReference<Activity> sCallerActivity;

    private List<ImageView> indicatorDots = new ArrayList<ImageView>();
    /**
     * Read and then reset only inside launch().
     */
    private static boolean sOriginalImageOnly = false;
}
