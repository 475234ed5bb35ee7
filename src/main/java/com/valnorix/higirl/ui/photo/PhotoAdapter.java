/*
 * Backs a photo grid from a MediaStore image cursor and tracks which images the user picked. Each
 * row is mapped to a PhotoItem by cursorToItem, which subclasses extend; bindView uses the item's
 * id to set the check state and its path to load a 100×100 thumbnail. Picked images are kept in
 * insertion order as id to path in one map that every selection method shares.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import com.valnorix.higirl.R;
import com.squareup.picasso.ImageWrapper;

import java.util.LinkedHashMap;

public class PhotoAdapter extends CursorAdapter {

    protected Context context;
    // 选中项图片地址


    private LinkedHashMap<Long, String> selected = new LinkedHashMap<Long, String>();


    public PhotoAdapter(Context context, Cursor c) {
        // Passing true asks CursorAdapter to requery when the cursor's data changes.
        super(context, c, true);
        this.context = context;

    }

    /**
     * 设置所有选中项
     */
    public void setSelected(LinkedHashMap<Long, String> selected) {

        this.selected.clear();
        // A null argument leaves the selection empty; otherwise the caller's map itself becomes
        // the selection, so later add and remove calls change that map.
        if (selected != null)
            this.selected = selected;
    }

    /**
     * 添加选中项
     *
     * @param key   图片ID
     * @param value 图片路径
     */
    public void addSelected(Long key, String value) {
        selected.put(key, value);
    }

    /**
     * 移除选中项
     */
    public void removeSelected(Long item) {
        selected.remove(item);
    }

    /**
     * 判断item是否是选中项
     */
    public boolean isSelected(Long item) {
        return selected.containsKey(item) ? true : false;
    }

    /**
     * 获取选中项的个数
     */
    public int getSelectedCount() {
        return selected.size();
    }

    /**
     * 获取所有选中项
     */
    public LinkedHashMap<Long, String> getSelected() {
        // Returns the live map, not a copy, so changes made through it show up in isSelected and
        // getSelectedCount.
        return selected;
    }

    /**
     * 根据position获取PhotoItem
     */
    public PhotoItem getPhotoItem(int position) {
        // CursorAdapter.getItem moves the cursor to the position and returns it, so the mapping
        // reads that row.
        Cursor cursor = (Cursor) super.getItem(position);
        return cursorToItem(cursor);
    }

    @Override
    public Object getItem(int position) {
        return getPhotoItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and change when rows shift; the MediaStore image id is read through
        // getPhotoItem instead.
        return position;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        PhotoGridItem item = new PhotoGridItem(context);
        item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        return item;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        PhotoGridItem photoGridItem = (PhotoGridItem) view;


        PhotoItem item = cursorToItem(cursor);

        final ImageView photo_img_view = (ImageView) photoGridItem.findViewById(R.id.photo_img_view);
        // Clears the old bitmap so a recycled cell shows nothing until the new thumbnail arrives.
        photo_img_view.setImageBitmap(null);
        ImageWrapper.with(context).load(item.getPath())
                .resize(100, 100)
                .centerCrop()
                .into(photo_img_view);

        boolean isSelected = isSelected(item.getId());
        photoGridItem.setChecked(isSelected);
        if (isSelected) {
            photoGridItem.showCheckBox();
        } else {
            photoGridItem.hideCheckBox();
        }


    }

    /**
     * Cursor转化为PhotoItem
     *
     * @param cursor 数据库
     * @return PhotoItem
     */
    protected PhotoItem cursorToItem(Cursor cursor) {
        PhotoItem item = new PhotoItem();
        // Columns are looked up by name, so the cursor must project _ID, BUCKET_DISPLAY_NAME, DATA
        // and BUCKET_ID.
        item.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        item.setBucketName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
        item.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        item.setBucketId(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)));
        return item;
    }

}
