/*
 * Edits the inherited live list directly and calls notifyDataSetChanged after each change, so any
 * edit redraws every tile. Binding checks each attachment's local flag. A non-local one is drawn
 * from its resource id. A local one is loaded from its path through the app's image loader, with
 * the upload state text on top.
 */
package com.valnorix.higirl.im.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.im.model2.Attachment;
import com.valnorix.higirl.utils.ImageOptions;

/**
 * The tiles of MultiImageUploadView: picked images with their upload state, and the add tile (an
 * attachment made from a drawable resource).
 */
public class ImageUploadAdapter extends BaseListAdapter<Attachment> {

    public ImageUploadAdapter(Context context) {
        super(context, R.layout.im_item_upload_image);
    }

    public void addItem(Attachment attachment) {
        getItems().add(attachment);
        notifyDataSetChanged();
    }

    public void addItem(int position, Attachment attachment) {
        // The position must be from 0 to the item count inclusive, or the list throws
        // IndexOutOfBoundsException.
        getItems().add(position, attachment);
        notifyDataSetChanged();
    }

    public void setItem(int position, Attachment attachment) {
        getItems().set(position, attachment);
        notifyDataSetChanged();
    }

    public void removeItem(Attachment attachment) {
        // Removes the first item equal to the given one; nothing happens when there is none.
        getItems().remove(attachment);
        notifyDataSetChanged();
    }

    public void clear() {
        getItems().clear();
        notifyDataSetChanged();
    }

    @Override
    protected BaseViewHolder createViewHolder(View view, int viewType) {
        return new BaseViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseViewHolder holder, int position) {
        ImageView imageView = (ImageView) holder.findView(R.id.iv_upload_image);
        TextView stateText = (TextView) holder.findView(R.id.tv_upload_state);
        Attachment item = getItem(position);
        if (!item.local) {
            // the add tile
            imageView.setImageResource(item.resourceId);
            stateText.setVisibility(View.GONE);
            return;
        }
        HiGirl.getInstance().getImageWrapper().displayImage(item.localPath, imageView, ImageOptions.localOptions);
        if (item.uploadState == Attachment.UploadState.UPLOADING) {
            stateText.setVisibility(View.VISIBLE);
            // For example, progress 42 shows "42%".
            stateText.setText(item.progress + "%");
        } else if (item.uploadState == Attachment.UploadState.UPLOAD_FAILED) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.im_upload_failed);
        } else {
            // Any other state hides the text, as the add tile does, because a reused row may still
            // be showing it.
            stateText.setVisibility(View.GONE);
        }
    }
}
