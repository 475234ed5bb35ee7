/*
 * Shows picked images in a grid followed by an add-button tile, with an ImageUploadAdapter for
 * display and an ImageUploadManager that tracks each image's upload. initView places the add tile
 * (selectedItem) first. addImage inserts each accepted image before that tile and replaces the
 * tile once maxImageCount is reached, and removeImage puts the tile back. Taps and upload events
 * are forwarded to the Callback2 listener. Manager callbacks are posted to the view's thread
 * before the adapter is refreshed.
 */
package com.valnorix.higirl.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.im.adapter.base.ImageUploadAdapter;
import com.valnorix.higirl.im.model2.Attachment;
import com.valnorix.higirl.im.quickreply.ImageUploadManager;

import java.util.ArrayList;
import java.util.List;

public class MultiImageUploadView extends GridView implements AdapterView.OnItemClickListener,
        ImageUploadManager.UploadCallback {
    Context context;
    ImageUploadAdapter adapter;
    ImageUploadManager selector;
    Attachment selectedItem;
    /**
     * Should be set before images are added, because changing it later does not add or remove the
     * add tile.
     */
    int maxImageCount = 6;
    /**
     * Counts images accepted by the manager; the add tile is shown only while this is below
     * maxImageCount.
     */
    int imageCount = 0;
    int addButtonResource = R.drawable.btn_add_pic;
    Callback2 callback;

    public interface Callback2 {
        void onImageAdded(Attachment attachment);
        void onImageRemoved(Attachment attachment);
        void previewImage(Attachment item, int position);
        void onAddImageRequested();
        void onUploadComplete(boolean success);
    }

    public MultiImageUploadView(Context context) {
        super(context);
        initView(context);
    }

    public MultiImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiImageUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Built from a drawable resource id, this attachment is the add-button tile and is reused
        // whenever it is removed and added back.
        selectedItem = new Attachment(addButtonResource);
        // Passing this view means upload events come back through the onUpload methods below.
        selector = new ImageUploadManager(this);
        adapter = new ImageUploadAdapter(context);
        setOnItemClickListener(this);
        adapter.addItem(selectedItem);
        setAdapter(adapter);
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void setAddButtonBackgroundResource(int id) {
        addButtonResource = id;
        // Updates the existing tile in place, then refreshes the grid so the new drawable appears.
        selectedItem.resourceId = addButtonResource;
        adapter.notifyDataSetChanged();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no callback set, taps are ignored.
        if (callback != null) {
            Attachment selectedItem = adapter.getItem(position);
            if (selectedItem.local) {
                //已选中图片，进入图片预览界面
                callback.previewImage(selectedItem, position);
            } else {
                //非预览界面，进入本地图片选择页面
                callback.onAddImageRequested();
            }
        }
    }

    /**
     * 添加图片
     * @param url 图片地址
     * @return 是否添加成功
     */
    public boolean addImage(String url) {
        // The public path always uses restoreUpload; enqueueUpload is reached only with cloudUrl
        // set to true.
        return addImage(url, false);
    }

    private boolean addImage(String url, boolean cloudUrl) {
        // At the limit, nothing is handed to the manager and false is returned.
        if (imageCount < maxImageCount) {
            Attachment attach = new Attachment(url);
            boolean addStatus = false;
            if (cloudUrl) {
                addStatus = selector.enqueueUpload(attach);
            } else {
                addStatus = selector.restoreUpload(attach);
            }
            // The count and grid change only if the manager accepted the attachment.
            if (addStatus) {
                imageCount++;
                //把add按钮始终向后顶
                if (imageCount < maxImageCount) {
                    // With a limit of 6, images one to five are inserted at getCount()-1, just
                    // before the add tile. The sixth image replaces the tile, so the grid then
                    // shows six images and no add tile.
                    adapter.addItem(adapter.getCount() - 1, attach);
                } else {
                    adapter.setItem(adapter.getCount() - 1, attach);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 删除图片
     * @param url 确保是上传图片预览界面返回的地址
     */
    public void removeImage(String url) {
        // Loops over a copy because removeItem changes the adapter's own list during the loop.
        ArrayList<Attachment> list = new ArrayList<Attachment>(adapter.getItems());
        for (Attachment attachment : list) {
            if (url.equals(attachment.key)) {
                selector.cancelUpload(url);
                adapter.removeItem(attachment);
                // When the grid was full, the add tile had been replaced, so it is added back at
                // the end.
                if (imageCount == maxImageCount) {
                    adapter.addItem(selectedItem);
                }
                selector.cancelUpload(attachment.key);
                // Only the first attachment whose key matches is removed.
                imageCount--;
                break;
            }
        }
    }

    public List<Attachment> getAllImages() {
        // The manager's pending list, not the adapter, is the source of the images.
        return selector.getPendingList();
    }

    public ArrayList<String> getAllImagePaths() {
        // Paths are the keys of the manager's pending map, copied into a new list.
        return new ArrayList<String>(selector.getPendingMap().keySet());
    }

    public void clearImages() {
        selector.resumeUploads();
    }

    public void release() {
        adapter.clear();
        selector.clearUploads();
    }

    public boolean isFull() {
        return selector.isAllUploaded();
    }

    @Override
    public void onUploadFailed(final Attachment attachment) {
        // post queues the work on the view's UI thread, so adapter and listener calls happen there
        // and not on the thread that reported the event.
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.onImageAdded(attachment);
                    // Once the manager reports that nothing is uploading, the listener gets a
                    // single result, which is true only if the manager says every image has
                    // uploaded.
                    if (selector.isNoneUploading()) {
                        callback.onUploadComplete(MultiImageUploadView.this.isFull());
                    }
                }
            }
        });

    }

    @Override
    public void onUploadSuccess(final Attachment attachment) {
        post(new Runnable() {
            @Override
            public void run() {
                // Success only redraws the grid, and the listener is not called.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onUploadProgress(final Attachment attachment) {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                if (callback != null) {
                    callback.onImageRemoved(attachment);
                    if (selector.isNoneUploading()) {
                        callback.onUploadComplete(MultiImageUploadView.this.isFull());
                    }
                }
            }
        });

    }

}
