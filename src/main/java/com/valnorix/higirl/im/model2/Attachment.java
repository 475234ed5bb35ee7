/*
 * Describes one attachment, either a bundled resource or a local file, with its upload URLs, state
 * and progress. The constructor used fixes local and sets key to the resource id as text or to the
 * file path.
 */
package com.valnorix.higirl.im.model2;

public class Attachment {
    public enum UploadState {
        INIT,
        UPLOADING,
        UPLOAD_FAILED,
        UPLOAD_SUCCESS
    }

    public final boolean local;
    public int resourceId;
    public String localPath;
    public String url;
    public String sourceUrl;
    public String previewUrl;
    public UploadState uploadState = UploadState.INIT;
    public int progress;

    public String key;

    public Attachment(int resourceId) {
        this.resourceId = resourceId;
        local = false;
        key = String.valueOf(resourceId);
    }

    public Attachment(String filePath) {
        localPath = filePath;
        local = true;
        key = filePath;
    }
}
