/*
 * Builds each page in code: a black FrameLayout holding a full-size FIT_CENTER ImageView, filled
 * through Picasso's ImageWrapper from the item's filtered, edited or original path. The adapter
 * holds the caller's list itself, and getItemPosition answering POSITION_NONE makes every
 * notifyDataSetChanged drop and recreate the pages, so a change to that list shows at once.
 * PreviewItem writes itself to a Parcel field by field.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.ImageWrapper;
import com.valnorix.higirl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of PreviewActivity: one full-screen photo per PreviewItem. Each page is tagged with its
 * item, so the activity finds a page again with findViewWithTag(item) and its image under
 * R.id.img_view. getItems() is the live list: the activity removes deleted photos from it and then
 * calls notifyDataSetChanged, which rebuilds every page.
 */
public class PreviewAdapter extends PagerAdapter {

    private final Context context;
    /**
     * Starts empty; setItems stores the passed list itself, not a copy.
     */
    private List<PreviewItem> items = new ArrayList<PreviewItem>();

    public PreviewAdapter(Context context) {
        this.context = context;
    }

    /** A null list shows no page. */
    public void setItems(List<PreviewItem> items) {
        // Later edits by the caller to this same list show after the next notifyDataSetChanged.
        this.items = items == null ? new ArrayList<PreviewItem>() : items;
        notifyDataSetChanged();
    }

    public List<PreviewItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is itself the key object instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PreviewItem item = items.get(position);
        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(context);
        // The fixed id lets the activity find the image inside a page it located by tag.
        imageView.setId(R.id.img_view);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // PreviewItem does not override equals, so findViewWithTag matches only this same item
        // instance.
        page.setTag(item);
        // A filtered, else an edited, else the original photo.
        String path = item.path;
        if (!TextUtils.isEmpty(item.filterPath)) {
            path = item.filterPath;
        } else if (!TextUtils.isEmpty(item.editedPath)) {
            path = item.editedPath;
        }
        displayImage(imageView, path);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page returned by instantiateItem.
        container.removeView((View) object);
    }

    /** Pages are rebuilt on every change, so a deleted photo's page goes away. */
    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged therefore reloads the images of all live pages.
        return POSITION_NONE;
    }

    /** Shows a local file path or an http(s) URL in imageView. */
    public void displayImage(ImageView imageView, String path) {
        ImageWrapper.with(context).load(path).into(imageView);
    }

    /**
     * One photo of the preview. selected starts true: the photos handed to the preview are the
     * chosen ones, and the user unticks those to drop. id is the MediaStore _ID of a gallery photo
     * (0 otherwise); editedPath and filterPath hold an edited or filtered copy of path.
     */
    public static class PreviewItem implements Parcelable {
        public long id;
        public String path;
        public String editedPath;
        public String filterPath;
        public boolean selected = true;

        public PreviewItem() {
        }

        /**
         * Reads in the order writeToParcel writes: one long, three strings, one byte.
         */
        protected PreviewItem(Parcel in) {
            id = in.readLong();
            path = in.readString();
            editedPath = in.readString();
            filterPath = in.readString();
            selected = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(path);
            dest.writeString(editedPath);
            dest.writeString(filterPath);
            // The boolean goes as 1 or 0 and reads back as true for any nonzero byte.
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so 0.
            return 0;
        }

        public static final Creator<PreviewItem> CREATOR = new Creator<PreviewItem>() {
            @Override
            public PreviewItem createFromParcel(Parcel in) {
                return new PreviewItem(in);
            }

            @Override
            public PreviewItem[] newArray(int size) {
                return new PreviewItem[size];
            }
        };
    }
}
