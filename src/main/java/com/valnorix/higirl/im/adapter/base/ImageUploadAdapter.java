package com.valnorix.higirl.im.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.im.model2.Attachment;
import com.valnorix.higirl.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiles of MultiImageUploadView: picked images with their upload state, and the add tile (an
 * attachment made from a drawable resource).
 */
public class ImageUploadAdapter extends BaseAdapter {

    private Context context;
    private List<Attachment> items = new ArrayList<Attachment>();

    public ImageUploadAdapter(Context context) {
        this.context = context;
    }

    public void addItem(Attachment attachment) {
        items.add(attachment);
        notifyDataSetChanged();
    }

    public void addItem(int position, Attachment attachment) {
        items.add(position, attachment);
        notifyDataSetChanged();
    }

    public void setItem(int position, Attachment attachment) {
        items.set(position, attachment);
        notifyDataSetChanged();
    }

    public void removeItem(Attachment attachment) {
        items.remove(attachment);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * The live list, in tile order.
     */
    public List<Attachment> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_item_upload_image, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_upload_image);
        TextView stateText = (TextView) convertView.findViewById(R.id.tv_upload_state);
        Attachment item = items.get(position);
        if (!item.local) {
            // the add tile
            imageView.setImageResource(item.resourceId);
            stateText.setVisibility(View.GONE);
            return convertView;
        }
        HiGirl.getInstance().getImageWrapper().displayImage(item.localPath, imageView, ImageOptions.localOptions);
        if (item.uploadState == Attachment.UploadState.UPLOADING) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(item.progress + "%");
        } else if (item.uploadState == Attachment.UploadState.UPLOAD_FAILED) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.im_upload_failed);
        } else {
            stateText.setVisibility(View.GONE);
        }
        return convertView;
    }
}
