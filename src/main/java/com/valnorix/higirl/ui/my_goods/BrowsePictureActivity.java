/*
 * Shows a full-screen, swipeable pager of images passed in the "arraylist" extra, opening at
 * EXTRA_POSITION. Items are either path strings, loaded from disk or from an http URL, or drawable
 * resource ids. The delete button removes the current item from the shared list and redraws the
 * pager. When the screen was opened from CircleNewsPost, leaving by the back key or the header
 * back button returns the edited list and the "type" extra with result code 209. Tapping a photo
 * finishes directly without result data.
 */
package com.valnorix.higirl.ui.my_goods;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.widget.photoview.HackyViewPager;
import com.valnorix.higirl.widget.photoview.PhotoView;
import com.valnorix.higirl.widget.photoview.PhotoViewAttacher;
import com.squareup.picasso.ImageWrapper;

import java.io.File;
import java.util.ArrayList;

public class BrowsePictureActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout headerLayout;
    private HackyViewPager pager;
    private View backView;
    private ImageAdapter imageAdapter;
    /**
     * The same list instance is handed to the adapter, so a removal in onClick is seen by the
     * adapter without copying.
     */
    private ArrayList<?> items;
    /**
     * Not used for display; passed back unchanged in the result.
     */
    private int type; 

    /** 当前索引 */
    private int currentPosition;
    /**
     * 展示的来源
     */
    public enum ShowFrom {
        Default, CircleNewsPost;
    }
    /**
     * Chooses whether the header is shown and whether closing returns the edited list.
     */
    public ShowFrom showFrom = ShowFrom.Default;

    private ImageView rightImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsepublicpic);

        readExtras();

        initViews2();

        updateHeaderVisibility();

        setupPager();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        // The extras bundle must be present; a missing position defaults to 0.
        currentPosition = bundle.getInt("EXTRA_POSITION");
        Object objList = bundle.get("arraylist");
        // Anything other than an ArrayList leaves items null, which gives the adapter a count of
        // 0.
        if (objList instanceof ArrayList) {
            items = (ArrayList<?>) objList;
        }
        // A missing source extra falls back to Default, which hides the header and returns no
        // data.
        showFrom = (ShowFrom) bundle.get("EXTRA_SHOW_FROM");
        if (null == showFrom) {
            showFrom = ShowFrom.Default;
        }
        type = bundle.getInt("type", 0);
    }
    private void initViews2() {
        headerLayout = (RelativeLayout) findViewById(R.id.layout_header);
        pager = (HackyViewPager) findViewById(R.id.pager);
        backView = findViewById(R.id.tv_head_left);

        headerLayout.setOnClickListener(this);
        backView.setOnClickListener(this);

        rightImage = (ImageView) findViewById(R.id.right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.goods_list_delete);
        rightImage.setOnClickListener(this);
    }

    private void updateHeaderVisibility() {
        if (ShowFrom.Default == showFrom) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupPager() {
        imageAdapter = new ImageAdapter();
        imageAdapter.setItems(items);
        pager.setAdapter(imageAdapter);
        // Set after the adapter so the requested start page exists to select.
        pager.setCurrentItem(currentPosition);
    }

    public class ImageAdapter extends PagerAdapter {

        private ArrayList<?> items;

        public void setItems(ArrayList<?> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their root view, since instantiateItem returns the inflated
            // layout itself.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View imageLayout = getLayoutInflater().inflate(R.layout.item_gallery, null);
            final PhotoView photoImage = (PhotoView) imageLayout.findViewById(R.id.image);
            final View progressView = imageLayout.findViewById(R.id.progress);
            try {
                final View progress = progressView;
                Object item = items.get(position);
                if (item instanceof String) {
                    final String path = (String) item;
                    // Any string that does not start with "http" (which also covers https) is
                    // treated as a local file path.
                    if (!path.startsWith("http")) {// 本地图片
                        ImageWrapper.with(BrowsePictureActivity.this).load(new File(path)).fetch(new ImageWrapper.CallBack() {

                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                progress.setVisibility(View.GONE);
                                photoImage.setImageBitmap(bitmap);
                                // The loaded bitmap is also kept as the page's tag.
                                imageLayout.setTag(bitmap);
                            }
                        });
                    } else {
                        HiGirl.getInstance().getImageWrapper().displayImage(path, photoImage);
                    }

                    photoImage.setOnLongClickListener(new View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Long-press offers saving the image, passing the original path or
                            // URL.
                            SaveImageDialog saveImageDialog = new SaveImageDialog(BrowsePictureActivity.this, path);
                            saveImageDialog.show();
                            return true;
                        }
                    });

                } else if (item instanceof Integer) {
                    Integer resId = (Integer) item;
                    // Non-positive ids are skipped and leave the page empty.
                    if (resId > 0) {
                        photoImage.setImageResource(resId);
                    }
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            photoImage.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    // Tapping the photo closes the screen directly, bypassing finishWithResult, so
                    // no edited list is returned.
                    finish();
                }
            });

            ((ViewPager) container).addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            // The bitmap is released from the view before the page is removed.
            imageView.setImageBitmap(null);
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
            // which is needed after a delete because the remaining items shift down one index.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // Tracks the page currently shown.
            currentPosition = position;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_head_left:
            finishWithResult();
            break;
        case R.id.right_image:
            // Removes the page shown now; for example, deleting index 1 of 3 leaves 2 items and
            // the old index 2 moves to index 1. Removing the last item closes the screen.
            items.remove(pager.getCurrentItem());
            if (items.isEmpty()) {
                finishWithResult();
            } else {
                imageAdapter.notifyDataSetChanged();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithResult so a CircleNewsPost caller still receives the
        // edited list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        if (ShowFrom.CircleNewsPost == showFrom) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("arraylist", items);
            resultIntent.putExtra("type", type);
            // The caller receives the possibly shortened list and the original type with result
            // code 209.
            setResult(209, resultIntent);
            finish();
        } else {
            finish();
        }
    }
}
