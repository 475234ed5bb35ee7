/*
 * Feeds a drag-sortable grid of chosen photo paths that ends with an add button while fewer than
 * maxCount photos are held. paths is the one list every method reads; setPaths, setPathArray and
 * addPath change it and then go through notifyDataSetChanged, which drops local files that are
 * gone. getView sizes each cell from the grid's width, shows the photo or the add icon, links an
 * upload progress bar from the hosting activity's list and opens a picture browser on click.
 * During a drag the grid calls moveItem to reorder paths and setHiddenPosition to blank the
 * dragged cell.
 */
package com.valnorix.higirl.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.Constants;
import com.valnorix.higirl.ui.my_goods.BrowsePictureActivity;
import com.valnorix.higirl.ui.my_goods.GoodsDownloadItem;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsEditNew;
import com.valnorix.higirl.widget.draggridview.DragGridCallback;
import com.valnorix.higirl.widget.views.CircleProgressBar;
import com.squareup.picasso.ImageWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoChooseAdapter extends BaseAdapter implements DragGridCallback {

    private ArrayList<String> paths = new ArrayList<>();
    private Context context;
    private int columnCount;
    private int spacing;
    /**
     * Caps the number of photo cells; at or above it no add button is shown.
     */
    private int maxCount = Constants.typeAlt;

    private int type;
    private int hiddenPosition = AdapterView.INVALID_POSITION; //用于拖拽使用，消失的position
    private int placeholderIndex = 0;

    public OnReorderListener reorderListener;

    public PhotoChooseAdapter(Context context) {
        this.context = context;

    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getMaxCount() {
        return maxCount;
    }


    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<String> paths) {
        if (paths != null) {
            // The given list is kept, not copied, so caller and adapter share it; null is ignored
            // and the current paths stay.
            this.paths = paths;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Local paths whose files no longer exist are dropped; http entries are kept. paths is
        // filtered in place, so a list passed to setPaths or taken from getPaths keeps the
        // remaining entries. The grid is told only after that, so it counts the remaining cells.
        //排除已被删除的本地图片文件，网络地址保留
        ArrayList<String> temps = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            String filetemp = paths.get(i);
            File temp = new File(filetemp);
            if (filetemp.startsWith("http") || temp.exists()) {
                temps.add(filetemp);
            }
        }
        paths.clear();
        paths.addAll(temps);
        super.notifyDataSetChanged();
    }

    public void setPathArray(String[] pathArray) {
        if (pathArray != null) {
            paths.clear();
            for (int i = 0; i < pathArray.length; i++) {
                // Null and empty entries are skipped, so array indices need not match positions in
                // paths.
                if (!TextUtils.isEmpty(pathArray[i]))
                    paths.add(pathArray[i]);
            }
            notifyDataSetChanged();
        }
    }

    public void addPath(String path) {
        paths.add(path);
        notifyDataSetChanged();
    }

    public boolean isAddButton(int position) {
        // True only for the last cell while room is left: with maxCount 9 and 3 paths, getCount is
        // 4 and position 3 is the add button.
        if (position == getCount() - 1 && paths.size() < maxCount)
            return true;
        return false;
    }

    @Override
    public int getCount() {
        int count = paths.size();
        // One extra cell holds the add button. With maxCount 9, 3 paths give 4 cells; 9 or 12
        // paths give 9, so entries past the cap are not shown.
        if (count < maxCount) {
            count += 1;
        } else if (count >= maxCount) {
            count = maxCount;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getItemPath(position);
    }

    public String getItemPath(int position) {
        // The add-button position has no path and would be out of range; getView reads this only
        // for photo cells.
        return paths.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View inflateItemView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_item_photochoose, null, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates a fresh cell on every call and ignores convertView, so no state carries over
        // from a reused view.
        View view = inflateItemView(context);

        ImageView photoView = (ImageView) view.findViewById(R.id.showChoosPic);
        TextView finishi = (TextView) view.findViewById(R.id.showChoosPicFinish);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The parent must be a GridView. Without a column count set here, the grid's own columns
        // and spacing are used.
        GridView gridView = (GridView) parent;
        int columns = columnCount > 0 ? columnCount : Math.max(1, gridView.getNumColumns());
        int gap = columnCount > 0 ? spacing : gridView.getHorizontalSpacing();
        // Integer width per cell: a 720 px grid with no padding, 3 columns and a 10 px gap gives
        // (720 - 20) / 3 = 233 px, used for both width and height.
        int photoWidth = (gridView.getMeasuredWidth()
                - gridView.getPaddingLeft()
                - gridView.getPaddingRight()
                - (columns - 1) * gap) / columns;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(photoWidth, photoWidth);

        //finish的大小需要和photoView保持一致
        photoView.setLayoutParams(params);
        finishi.setLayoutParams(params);

        ImageView showChoosPic = (ImageView) view.findViewById(R.id.showChoosPic);
        final CircleProgressBar circleProgressBar = (CircleProgressBar) view.findViewById(R.id.circleBar);

        if (isAddButton(position)) {
            showChoosPic.setImageResource(R.drawable.btn_add_photo);
            showChoosPic.setVisibility(View.VISIBLE);
            circleProgressBar.setVisibility(View.GONE);

        } else {
            // For any context other than the two activities the list stays empty and the bar keeps
            // the visibility its layout gives it.
            ArrayList<GoodsDownloadItem> tempList = new ArrayList<>();
            if (context instanceof ActivityGoodsAddNew) {
                // In the add screen type 1104 selects the purchase list, 1103 the upload list and
                // any other value the banner list; the edit screen always uses its upload list.
                tempList = (type == 1104) ? ((ActivityGoodsAddNew) context).getPurchaseModeList() : ((type == 1103) ?
                        ((ActivityGoodsAddNew) context).getUploadModeList() : ((ActivityGoodsAddNew) context).getBannerModeList());
            }
            if (context instanceof ActivityGoodsEditNew) {
                tempList = ((ActivityGoodsEditNew) context).getUploadModeList();
            }

            if (!isAddButton(position)) {
                // Cells and items are matched by index, so entry i of the activity's list is taken
                // as the item for paths entry i.
                if (tempList.size() > position) {
                    // The item's upload moves the progress bar of the cell that the grid shows: a
                    // cell bound only to measure the grid has no parent, and leaves the item's bar.
                    // Each cell shows its bar until the item's name (its uploaded image id) is set.
                    View shown = tempList.get(position).progressBar == null ? null
                            : (View) tempList.get(position).progressBar.getParent();
                    if (shown == null || shown.getParent() != parent) {
                        tempList.get(position).progressBar = circleProgressBar;
                    }
                    if (!TextUtils.isEmpty(tempList.get(position).name)) {
                        circleProgressBar.setVisibility(View.GONE);
                    } else {
                        circleProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }


            ImageWrapper.with(context).load(getItemPath(position))
                    .resize(150, 150)
                    .centerCrop()
                    .into(showChoosPic);
            showChoosPic.setBackgroundColor(0x00000000);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (context != null) {
                        // The context must be an Activity; the browser gets the tapped position,
                        // the full path list and type, and its result comes back under request
                        // code 209.
                        Intent intent = new Intent((Activity) context, BrowsePictureActivity.class);
                        intent.putExtra("EXTRA_POSITION", position);
                        intent.putExtra("arraylist", getPaths());
                        intent.putExtra("EXTRA_SHOW_FROM", BrowsePictureActivity.ShowFrom.CircleNewsPost);
                        intent.putExtra("type", type);
                        // 跳转到BrowsePictureActivity
                        ((Activity) context).startActivityForResult(intent, 209);
                    }
                }
            });

        }
        // The hidden cell is INVISIBLE rather than GONE, so it keeps its slot in the grid during
        // the drag.
        if (hiddenPosition == position) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public boolean moveItem(int oldPosition, int newPosition) {
        // Dropping onto the add cell is refused and nothing changes.
        if (isAddButton(newPosition)) {
            return false;
        }
        // The listener is told before paths changes and must have been set, as it is called
        // without a null check.
        reorderListener.reorderItem(oldPosition, newPosition);
        String temp = paths.get(oldPosition);

        // Moves the item by adjacent swaps, shifting those between by one: [a,b,c,d] with 1 to 3
        // becomes [a,c,d,b]; 3 to 1 becomes [a,d,b,c].
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(paths, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(paths, i, i - 1);
            }
        }
        // The swaps already put temp at newPosition, so this set leaves the list as it is.
        paths.set(newPosition, temp);
        return true;
    }

    public void setHiddenPosition(int position) {
        hiddenPosition = position;
        // INVALID_POSITION shows every cell again; the notify also reruns the file-existence
        // filter.
        notifyDataSetChanged();
    }

    public interface OnReorderListener {
        /**
         * Receives the old and new positions before paths is reordered, so a listener can move its
         * own parallel data the same way.
         */
        void reorderItem(int oldPosition, int newPosition);

    }

    public void setReorderListener(OnReorderListener listener) {
        this.reorderListener = listener;
    }
}
