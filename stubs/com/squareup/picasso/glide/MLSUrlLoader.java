// Replacement of the app's MLSUrlLoader (in picasso's package) doing real work: lets Glide download through Picasso's Downloader.
package com.squareup.picasso.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.d.c.ModelLoader;
import com.bumptech.glide.d.c.ModelLoaderFactory;
import com.bumptech.glide.d.c.d;
import com.squareup.picasso.Downloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Opens a remote image (a Glide URL) with a Picasso {@link Downloader}. */
public class MLSUrlLoader implements ModelLoader<d, InputStream> {

    private final Downloader downloader;

    public MLSUrlLoader(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public InputStream load(d model, int width, int height) throws IOException {
        Downloader.Response response = downloader.load(Uri.parse(model.toStringUrl()), 0);
        if (response == null) {
            throw new IOException("no response for " + model);
        }
        InputStream in = response.getInputStream();
        if (in != null) {
            return in;
        }
        Bitmap bitmap = response.getBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        }
        throw new IOException("empty response for " + model);
    }

    /** Registered with Glide for Glide URLs; every loader it builds uses the same downloader. */
    public static class Factory implements ModelLoaderFactory<d, InputStream> {
        private final Downloader downloader;

        public Factory(Downloader downloader) {
            this.downloader = downloader;
        }

        @Override
        public ModelLoader<d, InputStream> build(Context context) {
            return new MLSUrlLoader(downloader);
        }
    }
}
