/*
 * Queues local images for compression and upload, keyed by attachment key, and reports each
 * outcome through UploadCallback. enqueueUpload schedules a DelayedTask right away, while
 * restoreUpload only records an attachment until resumeUploads schedules everything not already
 * done or in flight. Each task scales the image to 900 px wide, applies EXIF rotation, writes a
 * PNG and starts the request. It then blocks on the attachment's monitor until the request
 * callback sets a final state and calls notify through onUploadFinished. The pendingUploads map is
 * shared by every method and keeps insertion order.
 */
package com.valnorix.higirl.im.quickreply;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.BitmapUtil;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.ImageUpdateModel;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.background.task.DelayedTask;
import com.valnorix.higirl.background.task.TaskExecutor;
import com.valnorix.higirl.im.model2.Attachment;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageUploadManager {

    /**
     * Holds the attachment whose task most recently started compute; it is set here and not read
     * elsewhere in this class.
     */
    Attachment currentUpload = null;
    /**
     * A LinkedHashMap, so getPendingList returns attachments in the order they were first added.
     */
    Map<String, Attachment> pendingUploads = new LinkedHashMap<String, Attachment>();

    UploadCallback callback;

    public ImageUploadManager(UploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false for a null attachment, an empty localPath, or a key that is already pending.
     * Only a new key is scheduled and recorded.
     */
    public boolean enqueueUpload(Attachment attachment) {

        if (attachment == null || TextUtils.isEmpty(attachment.localPath)) {
            return false;
        }

        // Falls back to localPath as the key, so adding the same file twice without a key is
        // treated as a duplicate.
        if (TextUtils.isEmpty(attachment.key)) {
            attachment.key = attachment.localPath;
        }

        // The task is scheduled before the map entry is added; both happen on this thread, so the
        // map holds the attachment by the time this method returns.
        if (pendingUploads.get(attachment.key) == null) {
            DelayedTask task = createUploadTask(attachment);
            TaskExecutor.schedule(task);
            pendingUploads.put(attachment.key, attachment);
            return true;
        }

        return false;
    }

    /**
     * Same key and duplicate rules as enqueueUpload, but no task is created; resumeUploads must be
     * called to actually start the upload.
     */
    public boolean restoreUpload(Attachment attachment) {

        if (attachment == null || TextUtils.isEmpty(attachment.localPath)) {
            return false;
        }

        if (TextUtils.isEmpty(attachment.key)) {
            attachment.key = attachment.localPath;
        }

        if (pendingUploads.get(attachment.key) == null) {
            pendingUploads.put(attachment.key, attachment);
            return true;
        }

        return false;
    }

    /**
     * Skips attachments already uploaded or currently uploading. A failed attachment is reset to
     * INIT and retried. An INIT attachment is scheduled again, so calling this right after
     * enqueueUpload schedules that key twice.
     */
    public void resumeUploads() {

        for (Attachment att : pendingUploads.values()) {
            if (att.uploadState == Attachment.UploadState.UPLOAD_SUCCESS) continue;
            if (att.uploadState == Attachment.UploadState.UPLOADING) continue;

            if (att.uploadState == Attachment.UploadState.UPLOAD_FAILED) {
                att.uploadState = Attachment.UploadState.INIT;
            }

            DelayedTask task = createUploadTask(att);
            TaskExecutor.schedule(task);
        }
    }

    public Map<String, Attachment> getPendingMap() {
        // Returns a HashMap copy, so insertion order is lost and later changes to the queue do not
        // show up in it.
        return new HashMap<String, Attachment>(pendingUploads);
    }

    public List<Attachment> getPendingList() {
        return new ArrayList<Attachment>(pendingUploads.values());
    }

    /**
     * Returns true for an empty queue; any state other than UPLOAD_SUCCESS, including failed,
     * makes it false.
     */
    public boolean isAllUploaded() {

        for (Attachment att : pendingUploads.values()) {
            if (att.uploadState != Attachment.UploadState.UPLOAD_SUCCESS) {
                return false;
            }
        }

        return true;
    }

    /**
     * Failed and successful attachments both count as not uploading; an empty queue returns true.
     */
    public boolean isNoneUploading() {
        for (Attachment att : pendingUploads.values()) {
            if (att.uploadState == Attachment.UploadState.UPLOADING
              || att.uploadState == Attachment.UploadState.INIT) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when the key is not pending. The executor is still asked to cancel by that key.
     */
    public Attachment cancelUpload(String key) {
        Attachment att = pendingUploads.remove(key);
        TaskExecutor.cancel(key);
        return att;
    }

    public void clearUploads() {
        for (String key : pendingUploads.keySet()) {
            TaskExecutor.cancel(key);
        }
        pendingUploads.clear();
    }

    private DelayedTask createUploadTask(final Attachment attachment) {
        DelayedTask task = new DelayedTask(attachment.key) {
            @Override
            public Object compute() {
                // The UPLOADING state is set only after compressAndSave, so an exception while
                // compressing goes to onError without the state ever passing through UPLOADING.
                currentUpload = attachment;
                compressAndSave(attachment);
                attachment.uploadState = Attachment.UploadState.UPLOADING;
                uploadImage(attachment);
                // Block this task until the upload callback notifies
                synchronized (attachment) {
                    try {
                        // The while loop guards against a missed notify. If the request callback
                        // sets a final state before this thread reaches wait, the loop exits at
                        // once instead of blocking forever.
                        while (attachment.uploadState == Attachment.UploadState.UPLOADING) {
                            attachment.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            // Runs when compute throws. It marks the attachment failed and reports it through
            // onUploadFailed, the same callback used for request failures.
            @Override
            public void onError(Exception error) {
                attachment.uploadState = Attachment.UploadState.UPLOAD_FAILED;
                callback.onUploadFailed(attachment);
            }
        };
        return task;
    }

    private void compressAndSave(Attachment attachment) {
        Bitmap bitmap = loadScaledBitmap(attachment.localPath);
        String savePath = AreaFileLocator.getInstance().getPath();
        CommonUtils.writeBytesToFile(ImageUtils.bitmapToPng(bitmap), savePath);
        attachment.url = savePath;
    }

    private Bitmap loadScaledBitmap(String filePath) {
        Bitmap bmp = BitmapUtil.decodeFileSafely(filePath);
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, newOpts);

            newOpts.inJustDecodeBounds = false;
            newOpts.inSampleSize = 1;
            newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;//该模式是默认的,可不设

            float width = newOpts.outWidth * 1.0f;
            // The factor maps the original width to 900 px and is applied to both axes to keep the
            // aspect ratio. For example, a 1800×1200 image gives scale 0.5 and becomes 900×600,
            // and a 450-wide image is enlarged by 2. Any exception leaves the unscaled bitmap in
            // place.
            float scale = 900 / width;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // The source bitmap is recycled only when createBitmap returned a different object, so
            // a bitmap still in use is never recycled.
            Bitmap scaled = Bitmap.createBitmap(bmp, 0, 0, newOpts.outWidth, newOpts.outHeight, matrix, true);
            if (scaled != null && scaled != bmp) {
                bmp.recycle();
                bmp = scaled;
            }
        } catch (Exception e) {

        }

        int angle = ImageUtils.getExifRotation(filePath);
        // Any non-zero EXIF angle (90, 180 or 270) is corrected by rotating that far.
        if (angle != 0) {
            bmp = ImageUtils.rotateBitmap(bmp, angle);
        }

        return bmp;
    }

    private void uploadImage(final Attachment attachment) {
        try {
            // Uploads the compressed PNG written by compressAndSave, whose path is now in
            // attachment.url, not the original localPath.
            RequestHelper.request(null, new ArrayList(), attachment.url, ApiEndpoints.imageUploadPath, new ApiCallback<ImageUpdateModel>() {
                @Override
                public void onComplete(ImageUpdateModel o) {
                    Log.d("ImageUploadManager", "onComplete " + Thread.currentThread().getName());
                    ImageUpdateModel model = o;
                    if (model != null && model.code == 0 && model.data != null) {
                        attachment.previewUrl = model.data.image_id;
                        attachment.sourceUrl = model.data.image_original;
                        attachment.uploadState = Attachment.UploadState.UPLOAD_SUCCESS;
                        attachment.progress = 100;
                    } else {
                        attachment.uploadState = Attachment.UploadState.UPLOAD_FAILED;
                    }
                    onUploadFinished(attachment);
                }

                @Override
                public void onException(ApiException exception) {
                    Log.d("ImageUploadManager", "onException " + Thread.currentThread().getName());
                    attachment.uploadState = Attachment.UploadState.UPLOAD_FAILED;
                    onUploadFinished(attachment);
                }

                @Override
                public void onDownload(float value, float max, float speed) {
                    // Progress only moves forward, in whole numbers. Each increase is reported
                    // through onUploadSuccess, which is how progress reaches the caller.
                    if (value > attachment.progress) {
                        attachment.progress = (int) value;
                        callback.onUploadSuccess(attachment);
                    }
                }
            });
        } catch (Exception e) {
            attachment.uploadState = Attachment.UploadState.UPLOAD_FAILED;
            onUploadFinished(attachment);
        }
    }

    private void onUploadFinished(Attachment attachment) {
        if (attachment.uploadState == Attachment.UploadState.UPLOAD_SUCCESS) {
            // On success onUploadProgress is called, on failure onUploadFailed. Any other state
            // reports nothing, and the callback runs before notify, so the waiting task resumes
            // only afterwards.
            callback.onUploadProgress(attachment);
        } else if (attachment.uploadState == Attachment.UploadState.UPLOAD_FAILED) {
            callback.onUploadFailed(attachment);
        }
        // notify must hold the same attachment monitor that compute waits on; this wakes the
        // single task blocked for this attachment.
        synchronized (attachment) {
            attachment.notify();
        }
    }

    public static interface UploadCallback {

        public void onUploadSuccess(Attachment attachment);

        public void onUploadProgress(Attachment attachment);

        public void onUploadFailed(Attachment attachment);
    }
}
