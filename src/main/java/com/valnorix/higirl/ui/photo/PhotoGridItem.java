/*
 * Square grid cell holding a photo image and a check box, sized so four cells and five gaps fill
 * the screen width, and exposing the check box state through Checkable.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;

public class PhotoGridItem extends FrameLayout implements Checkable {

    private Context context;
    private ImageView image;
    private CheckBox checkBox;
    private int space;

    public PhotoGridItem(Context context) {
        this(context, null, 0);
    }

    public PhotoGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.photoalbum_gridview_item, this, true);
        image = (ImageView) findViewById(R.id.photo_img_view);
        checkBox = (CheckBox) findViewById(R.id.photo_select);

        // Gap in pixels used in the cell size sum in onMeasure.
        space = getResources().getDimensionPixelSize(R.dimen.photo_activity_space);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the display width, not from the specs passed in. For example, a 1080
        // px screen and an 8 px space give (1080 - 40) / 4 = 260 px square, and both children are
        // measured to exactly that.
        WindowManager wm = (WindowManager) HiGirl.getInstance().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int size = (width - space * 5) / 4;
        setMeasuredDimension(size, size);
        measureChildren(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void showCheckBox() {
        checkBox.setVisibility(VISIBLE);
    }

    public void hideCheckBox() {
        checkBox.setVisibility(GONE);
    }

    @Override
    public void toggle() {
        // After flipping, the check box is shown when checked and hidden when unchecked.
        setChecked(!isChecked());
        if (isChecked()) {
            showCheckBox();
        } else {
            hideCheckBox();
        }
    }

    /**
     * Sets the view's background, not its image, so a bitmap set through setBitmap draws on top of
     * it.
     */
    public void setImgResID(int resID) {
        if (image != null) {
            image.setBackgroundResource(resID);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        if (image != null) {
            image.setImageBitmap(bitmap);
        }
    }
}
