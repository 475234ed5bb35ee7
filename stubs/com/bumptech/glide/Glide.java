// Replacement of Glide 3's Glide (scrambled names) doing real work: the image loader singleton (threads, memory and disk caches, model loaders).
package com.bumptech.glide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.d.b.Engine;
import com.bumptech.glide.d.c.ModelLoaderFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

/**
 * The image loader: {@link #c(Context)} gives a RequestManager that starts loads; loads read the
 * memory cache, then the disk cache, then the network or file, decode on background threads and
 * deliver on the main thread.
 */
public class Glide {

    /** Directory of the disk cache inside the app's cache directory. */
    public static final String DEFAULT_DISK_CACHE_DIR = "image_manager_disk_cache";

    private static volatile Glide glide;
    private static final WeakHashMap<View, GlideRequest> viewRequests = new WeakHashMap<>();

    final Context context;
    final ExecutorService sourceService;
    final ExecutorService diskCacheService;
    final a_2 decodeFormat;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final LruCache<String, GlideRequest.Cached> memoryCache;
    private final Engine engine;
    private final Map<Class<?>, Map<Class<?>, ModelLoaderFactory<?, ?>>> loaders = new HashMap<>();

    Glide(GlideBuilder builder) {
        this.context = builder.context;
        this.sourceService = builder.sourceService;
        this.diskCacheService = builder.diskCacheService;
        this.decodeFormat = builder.decodeFormat;
        this.engine = new Engine(a(context));
        int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        // The cache is an eighth of the heap in KB, at least 1024, with each entry weighed by its
        // bitmap's bytes; a 256 MB heap gives 32768 KB. Glide sizes its memory cache from the
        // screen and the device's memory class instead.
        this.memoryCache = new LruCache<String, GlideRequest.Cached>(Math.max(1024, maxKb)) {
            @Override
            protected int sizeOf(String key, GlideRequest.Cached value) {
                return Math.max(1, value.bitmap.getByteCount() / 1024);
            }
        };
    }

    /** The Glide instance, built with default settings on first use. */
    public static Glide b(Context context) {
        if (glide == null) {
            synchronized (Glide.class) {
                if (glide == null) {
                    glide = new GlideBuilder(context).build();
                }
            }
        }
        return glide;
    }

    /** Installs a Glide built from the builder (after {@link #b()}). */
    public static void a(GlideBuilder builder) {
        synchronized (Glide.class) {
            // Any instance already built is replaced here, unlike Glide, which throws
            // IllegalArgumentException when setup runs after Glide has been set up.
            glide = builder.build();
        }
    }

    /** Drops the Glide instance; the next use builds a new one. Loads under way still finish. */
    public static void b() {
        synchronized (Glide.class) {
            glide = null;
        }
    }

    /** A RequestManager that starts loads for the context. */
    public static RequestManager c(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        return new RequestManager(context);
    }

    /** The directory of the disk cache. */
    public static File a(Context context) {
        File dir = new File(context.getCacheDir(), DEFAULT_DISK_CACHE_DIR);
        dir.mkdirs();
        return dir;
    }

    /** Cancels the load into the view, if one is under way. */
    public static void a(View view) {
        GlideRequest request;
        synchronized (viewRequests) {
            request = viewRequests.remove(view);
        }
        if (request != null) {
            request.cancel();
        }
    }

    static void track(View view, GlideRequest request) {
        GlideRequest previous;
        synchronized (viewRequests) {
            previous = viewRequests.put(view, request);
        }
        if (previous != null && previous != request) {
            previous.cancel();
        }
    }

    static void untrack(View view, GlideRequest request) {
        synchronized (viewRequests) {
            if (viewRequests.get(view) == request) {
                viewRequests.remove(view);
            }
        }
    }

    /** The engine, which owns the disk cache. */
    public Engine d() {
        return engine;
    }

    /** Empties the memory cache. */
    public void h() {
        memoryCache.evictAll();
    }

    /** Empties the disk cache. */
    public void g() {
        engine.a().a();
    }

    /** Registers the loader factory used for models of modelClass whose data is resourceClass. */
    public <T, Y> void a(Class<T> modelClass, Class<Y> resourceClass, ModelLoaderFactory<T, Y> factory) {
        synchronized (loaders) {
            Map<Class<?>, ModelLoaderFactory<?, ?>> byResource = loaders.get(modelClass);
            if (byResource == null) {
                byResource = new HashMap<>();
                loaders.put(modelClass, byResource);
            }
            byResource.put(resourceClass, factory);
        }
    }

    @SuppressWarnings("unchecked")
    <T, Y> ModelLoaderFactory<T, Y> loaderFactory(Class<T> modelClass, Class<Y> resourceClass) {
        synchronized (loaders) {
            Map<Class<?>, ModelLoaderFactory<?, ?>> byResource = loaders.get(modelClass);
            return byResource == null ? null : (ModelLoaderFactory<T, Y>) byResource.get(resourceClass);
        }
    }
}
