// Replacement of Glide 3's GenericRequest and EngineJob doing real work: one image load from memory, disk, network or file into a target.
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.d.b.j;
import com.bumptech.glide.d.c.ModelLoader;
import com.bumptech.glide.d.c.ModelLoaderFactory;
import com.bumptech.glide.d.d.a.f;
import com.bumptech.glide.g.a.FadeAnimation;
import com.bumptech.glide.g.b.h;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One load: on the main thread it shows the placeholder and looks in the memory cache; on the
 * disk-cache threads it reads kept data; on the source threads it downloads or reads the file,
 * keeps remote data on disk, decodes (downsampled to the target size) and transforms; back on
 * the main thread the listener and then the target get the result or the failure. A cancelled
 * load delivers nothing.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class GlideRequest {

    private static final int TIMEOUT_MS = 15000;
    private static final int MAX_REDIRECTS = 5;

    /** A decoded image kept in the memory cache. */
    static final class Cached {
        final Bitmap bitmap;
        final boolean gif;

        Cached(Bitmap bitmap, boolean gif) {
            this.bitmap = bitmap;
            this.gif = gif;
        }
    }

    private final Glide glide;
    private final DrawableRequestBuilder options;
    private final h target;
    private final ImageView view;
    private volatile boolean cancelled;
    private String memoryKey;

    GlideRequest(Glide glide, DrawableRequestBuilder options, h target) {
        this.glide = glide;
        this.options = options;
        this.target = target;
        this.view = target instanceof com.bumptech.glide.g.b.b ? ((com.bumptech.glide.g.b.b) target).getView() : null;
    }

    void cancel() {
        cancelled = true;
    }

    /** Runs on the caller's (main) thread. */
    void begin() {
        if (view != null) {
            Glide.track(view, this);
        }
        target.onLoadStarted(drawable(options.placeholder, options.placeholderId));
        if (options.model == null || options.modelId == null) {
            // A null model is reported with a NullPointerException here, while Glide 3 reports it
            // with a null exception.
            fail(new NullPointerException("model must not be null"));
            return;
        }
        memoryKey = memoryKey();
        if (!options.skipMemoryCache) {
            Cached cached = glide.memoryCache.get(memoryKey);
            if (cached != null && !cached.bitmap.isRecycled()) {
                deliver(cached, true, false);
                return;
            }
        }
        glide.diskCacheService.execute(new Runnable() {
            @Override
            public void run() {
                loadFromDisk();
            }
        });
    }

    private boolean isRemote() {
        String id = options.modelId;
        return options.model instanceof Uri && id != null
                && (id.startsWith("http://") || id.startsWith("https://"));
    }

    private j sourceKey() {
        return new j(options.modelId, options.signature);
    }

    private String memoryKey() {
        StringBuilder sb = new StringBuilder(options.modelId);
        sb.append('\n').append(options.signature == null ? "" : options.signature.keyString());
        sb.append('\n').append(options.overrideWidth).append('x').append(options.overrideHeight);
        sb.append('\n').append(options.fit).append(options.asBitmap ? "b" : "d");
        for (com.bumptech.glide.d.d.a.d t : options.transformations) {
            sb.append('\n').append(t.getId());
        }
        if (options.overrideWidth <= 0 && view != null) {
            sb.append('\n').append(view.getWidth()).append('x').append(view.getHeight());
        }
        return sb.toString();
    }

    private void loadFromDisk() {
        if (cancelled) {
            return;
        }
        // Only http(s) Uri models use the disk cache here; files, content and resource Uris are
        // read afresh on every miss of the memory cache, while Glide can keep decoded results of
        // any model on disk.
        if (isRemote()) {
            try {
                File file = glide.d().a().a(sourceKey());
                if (file != null) {
                    byte[] data = readAll(new FileInputStream(file));
                    decodeAndDeliver(data, true);
                    return;
                }
            } catch (Exception e) {
                // an unreadable cache file is loaded again from the source
            }
        }
        glide.sourceService.execute(new Runnable() {
            @Override
            public void run() {
                loadFromSource();
            }
        });
    }

    private void loadFromSource() {
        if (cancelled) {
            return;
        }
        try {
            byte[] data = fetch();
            if (isRemote()) {
                try {
                    glide.d().a().a(sourceKey(), data);
                } catch (IOException e) {
                    // not kept on disk; the load goes on
                }
            }
            decodeAndDeliver(data, false);
        } catch (final Exception e) {
            glide.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fail(e);
                }
            });
        }
    }

    private byte[] fetch() throws Exception {
        Context context = glide.context;
        if (options.model instanceof File) {
            return readAll(new FileInputStream((File) options.model));
        }
        Uri uri = (Uri) options.model;
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            ModelLoaderFactory<com.bumptech.glide.d.c.d, InputStream> factory =
                    glide.loaderFactory(com.bumptech.glide.d.c.d.class, InputStream.class);
            if (factory != null) {
                ModelLoader<com.bumptech.glide.d.c.d, InputStream> loader = factory.build(context);
                InputStream in = loader.load(new com.bumptech.glide.d.c.d(options.modelId),
                        options.overrideWidth, options.overrideHeight);
                if (in == null) {
                    throw new IOException("no data for " + options.modelId);
                }
                return readAll(in);
            }
            return download(new URL(options.modelId));
        }
        if (scheme == null || "file".equals(scheme)) {
            return readAll(new FileInputStream(uri.getPath()));
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return readAll(in);
        }
        throw new IOException("unsupported uri " + uri);
    }

    private static byte[] download(URL url) throws IOException {
        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(false);
            try {
                int code = conn.getResponseCode();
                if (code / 100 == 2) {
                    return readAll(conn.getInputStream());
                }
                if (code / 100 == 3) {
                    String location = conn.getHeaderField("Location");
                    if (location == null || location.length() == 0) {
                        throw new IOException("redirect without Location from " + url);
                    }
                    url = new URL(url, location);
                    continue;
                }
                throw new IOException("HTTP " + code + " for " + url);
            } finally {
                conn.disconnect();
            }
        }
        throw new IOException("too many redirects for " + url);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void decodeAndDeliver(byte[] data, final boolean fromDisk) throws IOException {
        if (cancelled) {
            return;
        }
        boolean gif = !options.asBitmap && data.length > 4
                && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("cannot decode image " + options.modelId);
        }
        int[] size = targetSize();
        BitmapFactory.Options decode = f.newOptions();
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= size[0] && bounds.outHeight / (sample * 2) >= size[1]) {
            sample *= 2;
        }
        decode.inSampleSize = sample;
        String mime = bounds.outMimeType;
        boolean mayHaveAlpha = mime == null || mime.contains("png") || mime.contains("gif") || mime.contains("webp");
        decode.inPreferredConfig = glide.decodeFormat == a_2.PREFER_ARGB_8888 || mayHaveAlpha
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (bitmap == null) {
            throw new IOException("cannot decode image " + options.modelId);
        }
        if (options.overrideWidth > 0 && options.overrideHeight > 0) {
            if (options.fit == DrawableRequestBuilder.FIT_CENTER_CROP) {
                bitmap = centerCrop(bitmap, options.overrideWidth, options.overrideHeight);
            } else if (options.fit == DrawableRequestBuilder.FIT_CENTER) {
                bitmap = fitCenter(bitmap, options.overrideWidth, options.overrideHeight);
            }
        }
        for (com.bumptech.glide.d.d.a.d t : options.transformations) {
            bitmap = t.a(bitmap, size[0], size[1]);
        }
        final Cached cached = new Cached(bitmap, gif);
        if (!options.skipMemoryCache) {
            glide.memoryCache.put(memoryKey, cached);
        }
        glide.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(cached, false, fromDisk);
            }
        });
    }

    /** Width and height to decode to: the override, else the view's size, else the screen's. */
    private int[] targetSize() {
        if (options.overrideWidth > 0 && options.overrideHeight > 0) {
            return new int[]{options.overrideWidth, options.overrideHeight};
        }
        // The size is read at once, unlike Glide, which waits until the view has been laid out; a
        // view not yet measured makes the load decode and transform at the screen's size.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            return new int[]{view.getWidth(), view.getHeight()};
        }
        DisplayMetrics dm = glide.context.getResources().getDisplayMetrics();
        return new int[]{Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels)};
    }

    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        if (src.getWidth() == width && src.getHeight() == height) {
            return src;
        }
        float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((width - src.getWidth() * scale) / 2f, (height - src.getHeight() * scale) / 2f);
        return draw(src, width, height, m);
    }

    private static Bitmap fitCenter(Bitmap src, int width, int height) {
        float scale = Math.min(width / (float) src.getWidth(), height / (float) src.getHeight());
        int w = Math.max(1, Math.round(src.getWidth() * scale));
        int h = Math.max(1, Math.round(src.getHeight() * scale));
        if (w == src.getWidth() && h == src.getHeight()) {
            return src;
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        return draw(src, w, h, m);
    }

    private static Bitmap draw(Bitmap src, int width, int height, Matrix m) {
        Bitmap out = Bitmap.createBitmap(width, height,
                src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return out;
    }

    /** Main thread. */
    private void deliver(Cached cached, boolean fromMemory, boolean fromDisk) {
        if (cancelled) {
            return;
        }
        if (view != null) {
            Glide.untrack(view, this);
        }
        Object resource;
        if (options.asBitmap) {
            resource = cached.bitmap;
        } else if (cached.gif) {
            // A GIF is decoded by BitmapFactory, so only its first frame is kept and it never
            // animates, unlike Glide, which plays animated GIFs.
            resource = new com.bumptech.glide.d.d.d.b(cached.bitmap);
        } else {
            resource = new com.bumptech.glide.d.d.a.j(cached.bitmap);
        }
        boolean handled = options.listener != null && options.listener.onResourceReady(resource,
                options.model, target, fromMemory, true, fromDisk);
        if (!handled) {
            com.bumptech.glide.g.a.c animation = options.animate && !fromMemory
                    ? new FadeAnimation() : com.bumptech.glide.g.a.e.b();
            target.onResourceReady(resource, animation);
        }
    }

    /** Main thread. */
    private void fail(Exception e) {
        if (cancelled) {
            return;
        }
        if (view != null) {
            Glide.untrack(view, this);
        }
        boolean handled = options.listener != null && options.listener.onException(e, options.model, target, true);
        if (!handled) {
            // With no error image set the target gets null here, while Glide falls back to the
            // placeholder image.
            target.onLoadFailed(e, drawable(options.errorDrawable, options.errorId));
        }
    }

    private Drawable drawable(Drawable drawable, int resId) {
        if (drawable != null || resId == 0) {
            return drawable;
        }
        try {
            return options.context.getResources().getDrawable(resId, options.context.getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
