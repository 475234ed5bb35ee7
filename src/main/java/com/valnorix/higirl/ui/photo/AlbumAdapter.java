/*
 * Shows one cell per album row of a MediaStore image cursor, reusing the row mapping of
 * PhotoAdapter and adding a per-album photo count. newView inflates the album layout and caches
 * its cover and name views in a holder stored as the view's tag; bindView reads that holder back,
 * maps the row to a PhotoItem and fills both views. The count comes from a separate MediaStore
 * query run for each row as it is mapped.
 */
package com.valnorix.higirl.ui.photo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.squareup.picasso.ImageWrapper;

public class AlbumAdapter extends PhotoAdapter {

    public AlbumAdapter(Context context, Cursor c) {
        super(context, c);
    }

    static class AlbumViewHolder {
        ImageView cover;
        TextView name;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout album = (LinearLayout) View.inflate(context, R.layout.photoalbum_item, null);
        // 缓存
        AlbumViewHolder holder = new AlbumViewHolder();
        holder.cover = (ImageView) album.findViewById(R.id.photoalbum_item_image);
        holder.name = (TextView) album.findViewById(R.id.photoalbum_item_name);

        album.setTag(holder);
        return album;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();

        PhotoItem item = cursorToItem(cursor);
        // Clears the previous cover first, so a reused cell does not show another album's image
        // while the new one loads.
        holder.cover.setImageBitmap(null);
        // 加载图片
        ImageWrapper.with(context).load(item.getPath())
                .resize(150, 150)
                .centerCrop()
                .into(holder.cover);

        // 设置名称和照片张数
        holder.name.setText(item.getBucketName() + " ( " + item.getCount() + " )");
    }

    @Override
    protected PhotoItem cursorToItem(Cursor cursor) {
        PhotoItem item = super.cursorToItem(cursor);
        // 获取此相册下相片数量
        item.setCount(countPhotos(item.getBucketId()));
        return item;

    }

    /**
     * 获取此相册下相片数量
     *
     * @param bucketId 相册ID
     */
    public int countPhotos(long bucketId) {
        int count = 0;

        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Images.Media.BUCKET_ID).append(" =  ").append(bucketId);

        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where.toString(), null);

        // A null cursor leaves the count at 0; a returned cursor is closed right after reading its
        // size.
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

}
