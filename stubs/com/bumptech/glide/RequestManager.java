// Replacement of Glide 3's RequestManager (scrambled names) doing real work: starts image loads for a context.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Starts loads of images from a URI (http, https, file, content, android.resource) or a file. */
public class RequestManager {

    /**
     * Unlike Glide's RequestManager, loads here ignore the activity or fragment lifecycle.
     */
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public DrawableRequestBuilder a(Uri uri) {
        return new DrawableRequestBuilder(context, uri, uri == null ? null : uri.toString());
    }

    public DrawableRequestBuilder a(File file) {
        return new DrawableRequestBuilder(context, file, file == null ? null : file.getAbsolutePath());
    }
}
