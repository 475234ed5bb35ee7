/*
 * Routes image loads through a Picasso singleton whose requests also carry a Glide request
 * builder, so the same fluent calls can drive either engine. with() builds the singleton once
 * under a lock. It picks the downloader, the bitmap config and whether Glide is used from stored
 * preferences and the device model, and it refreshes the shared mRequestManager on each call.
 * load(Uri) creates a request creator that holds a Glide builder, or null when Glide is off and
 * the address is not a gif. Most option calls go to both engines, and into() and fetch() choose
 * Glide or Picasso per request. changeImageConf() rewrites the preferences and drops the singleton
 * so the next with() rebuilds.
 */
package com.squareup.picasso;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.d.b.b.e;
import com.bumptech.glide.d.b.b_2;
import com.bumptech.glide.d.c.d;
import com.bumptech.glide.d.d.a.f;
import com.bumptech.glide.g.a.c;
import com.bumptech.glide.g.b.h;
import com.bumptech.glide.g.b.i;
import com.bumptech.glide.h.b;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.PreferenceUtil;
import com.valnorix.util.Logger;
import com.squareup.picasso.glide.CrossFadeDrawable;
import com.squareup.picasso.glide.MLSUrlLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageWrapper extends Picasso {

	/**
	 * Preference keys read once per build in with(); each value is a string, and the two disable
	 * flags and the config switch count only when the value is exactly "true". Any non-empty
	 * loader value registers MLSUrlLoader, and "2" also selects UrlConnectionDownloader.
	 */
	private static final String PREF_LOADER = "picasso_loader";
	private static final String PREF_CONF = "picasso_conf";//详见Bitmap.Config,默认为RGB_565
	private static final String PREF_DISABLE_PURGE = "disable_purge";//默认为开启
	private static final String PREF_DISABLE_GLIDE = "disable_glide";//默认为开启

	/**
	 * Set only inside with() while the singleton is built, so a changed preference takes effect
	 * only after the singleton is dropped and rebuilt.
	 */
	private static boolean disable_purge = false;
	private static boolean disable_glide = false;
	/**
	 * Static so that the delegating downloader given to Picasso reads it on every call; a rebuild
	 * shuts down the old value and then replaces it.
	 */
	private static Downloader usedDownloader;
	/**
	 * Created once and reused by every later rebuild, so images already held in memory survive
	 * changeImageConf().
	 */
	private static ValnorixLruCache valnorixLruCache;

	/**
	 * Reassigned by each with() call, unless Glide is disabled and it is already set; every Glide
	 * request in load(Uri) starts from it.
	 */
	public static RequestManager mRequestManager;
	/**
	 * The same object goes into the key built by existDiskCache/findDiskCache and is attached by
	 * load(Uri), so a disk lookup uses the same signature as a request.
	 */
	private static b signature = new b("glideSign");
	/**
	 * Sentinel tag: passing this exact object as the tag to into(ImageView, Callback, Object)
	 * makes the Glide path load only from an existing disk cache file.
	 */
	public static Object loadDiskCacheOnly = new Object();
	/**
	 * Fixed pool of two threads whose queue orders waiting BitmapHunter tasks by priority. The
	 * PriorityBlockingQueue grows past its initial capacity of 1, so a full queue never rejects a
	 * submission.
	 */
	private static class CacheExectorService extends ThreadPoolExecutor {
		private static final int DEFAULT_THREAD_COUNT = 2;

		CacheExectorService() {
			super(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
					new PriorityBlockingQueue<Runnable>(1), new Utils.PicassoThreadFactory());
		}

		@Override
		public Future<?> submit(Runnable task) {
			// Wrapping lets the queue compare entries, because PicassoFutureTask is Comparable.
			// The cast means only BitmapHunter runnables may be submitted.
			PicassoFutureTask ftask = new PicassoFutureTask((BitmapHunter) task);
			execute(ftask);
			return ftask;
		}

		private static final class PicassoFutureTask extends FutureTask<BitmapHunter>
				implements Comparable<PicassoFutureTask> {
			private final BitmapHunter hunter;

			public PicassoFutureTask(BitmapHunter hunter) {
				super(hunter, null);
				this.hunter = hunter;
			}

			@Override
			public int compareTo(PicassoFutureTask another) {
				// Example with Picasso's Priority order LOW, NORMAL, HIGH: p1 = HIGH (2) and p2 =
				// NORMAL (1) give 1 - 2 = -1, so this task runs first. Equal priorities with
				// sequences 5 and 7 give -2, so the older task runs first.
				Priority p1 = hunter.getPriority();
				Priority p2 = another.hunter.getPriority();

				// High-priority requests are "lesser" so they are sorted to the front.
				// Equal priorities are sorted by sequence number to provide FIFO ordering.
				return (p1 == p2 ? hunter.sequence - another.hunter.sequence : p2.ordinal() - p1.ordinal());
			}
		}
	}

	private ImageWrapper(Context context, Dispatcher dispatcher, Cache cache, Picasso.Listener listener,
			Picasso.RequestTransformer requestTransformer, List<RequestHandler> extraRequestHandlers, Stats stats,
			Bitmap.Config defaultBitmapConfig, boolean indicatorsEnabled, boolean loggingEnabled) {
		super(context, dispatcher, cache, listener, requestTransformer, extraRequestHandlers, stats,
				defaultBitmapConfig, indicatorsEnabled, loggingEnabled);
	}

	/**
	 * Picasso 2.5.2 keeps the listener and request transformer private. with() builds the instance
	 * without either, so they are the builder's defaults: no listener and IDENTITY.
	 */
	private ImageWrapper(Picasso picasso) {
		super(picasso.context, picasso.dispatcher, picasso.cache, null,
				Picasso.RequestTransformer.IDENTITY, picasso.getRequestHandlers(), picasso.stats,
				picasso.defaultBitmapConfig, picasso.indicatorsEnabled,
				picasso.loggingEnabled);
	}


	// 内存是否缓存有对应图片 ？
	public static boolean containsInCache(String key) {
		return valnorixLruCache != null && !TextUtils.isEmpty(key) &&
				valnorixLruCache.map.containsKey(key + "\n");
	}

	/**
	 * When e.a_4 is still null, the Glide chain runs first. The answer is false if e.a_4 stays
	 * null, if the lookup gives no existing file, or if anything is thrown.
	 */
	public boolean existDiskCache(String code) {
		com.bumptech.glide.d.b.j cacheKey = new com.bumptech.glide.d.b.j(code, signature);
			if (e.a_4 == null) {
				Glide.b(HiGirl.getInstance())
						.d().a();//初始化磁盘缓存
			}
			File file = null;
			if (e.a_4 != null) {
				try {
					file = e.a_4.a(cacheKey);
					if (file != null && file.exists()) {//本地已经有了
						return true;
					}
				} catch (Throwable ignore) {
				}
			}
		return false;
	}

	/**
	 * Same lookup as existDiskCache, but returns the cached file, or null in each case where that
	 * method returns false.
	 */
	public File findDiskCache(String code) {
		com.bumptech.glide.d.b.j cacheKey = new com.bumptech.glide.d.b.j(code, signature);
			if (e.a_4 == null) {
				Glide.b(HiGirl.getInstance())
						.d().a();//初始化磁盘缓存
			}
			File file = null;
			if (e.a_4 != null) {
				try {
					file = e.a_4.a(cacheKey);
					if (file != null && file.exists()) {//本地已经有了
						return file;
					}
				} catch (Throwable ignore) {
				}
			}
		return null;
	}

	public static void clearImageCache() {
			if (e.a_4 == null) {
				Glide.b(HiGirl.getInstance())
						.d().a();//初始化磁盘缓存
			}
			e.a_4.a();
			Glide.b(HiGirl.getInstance()).h();
			Glide.b(HiGirl.getInstance()).g();
		}

	public static File getCacheFile() {
		return Glide.a(HiGirl.getInstance());
	}

	public static ImageWrapper with(Context context) {
		// Double-checked creation under the Picasso class lock; the block runs again only after
		// changeImageConf() sets singleton back to null.
		if (singleton == null) {
			synchronized (Picasso.class) {
				if (singleton == null) {
					Context applicationContext = context.getApplicationContext();
					//Sets the global LruCache All Picasso instances will use.设置Picasso使用的全局图片内存缓存
					if(valnorixLruCache==null){
					valnorixLruCache = new ValnorixLruCache(applicationContext);
					}

					// A rebuild leaves the old downloader in the static field, so it is shut down
					// before a new one is chosen.
					if(usedDownloader!=null){
						usedDownloader.shutdown();
					}

					Picasso.Builder picssoBuilder = new Builder(context);
					GlideBuilder glideBuilder = new GlideBuilder(applicationContext);

					picssoBuilder.memoryCache(valnorixLruCache).executor(new CacheExectorService());

					glideBuilder.a(new com.bumptech.glide.d.b.c.a(2));
					glideBuilder.b(new com.bumptech.glide.d.b.c.a(1));

					String loader = PreferenceUtil.getString3(PREF_LOADER,"");
					String config = PreferenceUtil.getString3(PREF_CONF,"");
					String purge = PreferenceUtil.getString3(PREF_DISABLE_PURGE,"");
					String glide = PreferenceUtil.getString3(PREF_DISABLE_GLIDE,"");
					// Missing or empty preferences leave both features enabled, since only the
					// literal "true" disables them.
					disable_purge = !TextUtils.isEmpty(purge) && "true".equals(purge);
					disable_glide = !TextUtils.isEmpty(glide) && "true".equals(glide);
					boolean needOkhttp3 = false;

					// Case-insensitive substring match against Build.MODEL: a model named "MI 2SC"
					// contains "mi 2s" and so gets UrlConnectionDownloader. Short entries such as
					// "M1" or "4G" match any model name that contains them.
					String[] maybeError = new String[]{"vivo Y17T", "vivo Y20T", "vivo X5L", "vivo Y622",
							"R8007", "R827T", "R829T", "R831S", "R7007", "Lenovo K50-t5", "L36h",
							"MI 2A", "MI 2S", "M1", "Coolpad 8089", "4G", "S1", "H1", "GT-S7568"};
					if (!TextUtils.isEmpty(Build.MODEL)) {
						for (String mayError : maybeError) {
							if (Build.MODEL.toLowerCase().contains(mayError.toLowerCase())) {
								needOkhttp3 = true;
								break;
							}
						}
					}

					// 列表中的机型或 loader 为 "2" 时使用 UrlConnectionDownloader
					if (needOkhttp3 || (!TextUtils.isEmpty(loader) && "2".equals(loader))) {
						usedDownloader = new UrlConnectionDownloader(context.getApplicationContext());
					} else {
						usedDownloader = Utils.createDefaultDownloader(context.getApplicationContext());
					}
					// Picasso and Glide get the same choice: "true" gives ARGB_8888, and anything
					// else, including no value, gives RGB_565.
					if (!TextUtils.isEmpty(config) && "true".equals(config)) {
						picssoBuilder.defaultBitmapConfig(Bitmap.Config.ARGB_8888);
						glideBuilder.a(com.bumptech.glide.d.a_2.PREFER_ARGB_8888);
                    } else {
                        picssoBuilder.defaultBitmapConfig(Bitmap.Config.RGB_565);
                        glideBuilder.a(com.bumptech.glide.d.a_2.PREFER_RGB_565);
                    }

					// Picasso keeps this wrapper rather than usedDownloader itself, so each load
					// and shutdown goes to whatever usedDownloader holds when the call is made.
					picssoBuilder.downloader(new Downloader() {
						@Override
						public Response load(Uri uri, int networkPolicy) throws IOException {
							return usedDownloader.load(uri, networkPolicy);
						}

						@Override
						public void shutdown() {
							usedDownloader.shutdown();
						}
					});

					singleton = new ImageWrapper(picssoBuilder.build());

					// Glide is configured only when enabled. With Glide disabled, no glideBuilder
					// settings are applied, though the request manager below is still fetched
					// once.
					if(!disable_glide) {
						Glide.b();//清理Glide Instance
						Glide.a(glideBuilder);

						if (!TextUtils.isEmpty(loader)) {//使用自定义的MLSUrlLoader
							Glide.b(context)
									.a(d.class, InputStream.class, new MLSUrlLoader.Factory(usedDownloader));
						}
					}
				}
			}
		}
		if (!disable_glide || mRequestManager == null) {
			Context c= HiGirl.getInstance();
			 // A finishing Activity is replaced by the application instance, so the request
			 // manager is never taken from an Activity that is closing.
			 if (context != null && (context instanceof Activity) && !((Activity) context).isFinishing()) {
                 c = context;
             }
			mRequestManager = Glide.c(c);
		}
		return singleton;
	}

	@Override
	public void cancelRequest(ImageView view) {

			// With Glide enabled, only the Glide call for the view is made and Picasso's own
			// cancelRequest is skipped.
			if (!disable_glide) {
				//cancel the glide request if used Glide  取消ImageView 挂载的Glideui
				Glide.a(view);
			} else {
				super.cancelRequest(view);
			}
		}

		public void load(Uri uri, i target) {
			// Any failure, including a null mRequestManager before with() has run, is printed and
			// swallowed, so the target gets no result.
			try {
				mRequestManager.a(uri).h().a(target);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}

	@Override
	public RequestCreator load(Uri uri) {
			// Picasso's load(String) and load(File) turn their argument into a Uri and call this
			// method, so those requests get the Glide builder as well.
			DrawableRequestBuilder drawableRequestBuilder = null;
        if (!disable_glide) {
            drawableRequestBuilder = mRequestManager.a(uri);

			if (uri.toString().toLowerCase().endsWith("gif")) {
				drawableRequestBuilder = drawableRequestBuilder.a(b_2.SOURCE);
			} else {
				drawableRequestBuilder = drawableRequestBuilder.a(b_2.ALL);
			}

			drawableRequestBuilder = drawableRequestBuilder.a(signature);
		}else {
			// With Glide disabled, only addresses ending in gif still get a Glide builder. For all
			// others it stays null and every call below falls back to Picasso.
			if (uri.toString().toLowerCase().endsWith("gif")) {
				drawableRequestBuilder = mRequestManager.a(uri).a(b_2.SOURCE).a(signature);
			}
        }
        MLSRequestCreator mRequestCreator = new MLSRequestCreator(singleton, uri, 0,drawableRequestBuilder) {
			@Override
			public void into(ImageView target, Callback callback, Object tag) {
				if (drawableRequestBuilder != null) {

					// Disk-only mode returns without touching the view or the callback when no
					// cached file exists. Otherwise the builder is rebuilt from the local file
					// with the same gif rule.
					if (loadDiskCacheOnly.equals(tag)) {
						String code=uri.toString() ;
						if (!existDiskCache(code)) {
							return;
						}

						File file=findDiskCache(code);
						drawableRequestBuilder = mRequestManager.a(file);
						if (uri.toString().toLowerCase().endsWith("gif")) {
							drawableRequestBuilder = drawableRequestBuilder.a(b_2.SOURCE);
						} else {
							drawableRequestBuilder = drawableRequestBuilder.a(b_2.ALL);
						}

						drawableRequestBuilder = drawableRequestBuilder.a(new b("glideSign"));
					}

					// Records where the resource came from in loadFromMemoryCache and
					// loadFromDiskCache; onResourceReady below reads these to choose between
					// setting the bitmap directly and a cross-fade.
					drawableRequestBuilder.a(new com.bumptech.glide.g.d() {
						@Override
						public boolean onException(Exception e, Object model, h target,
						                           boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(Object resource, Object model, h target,
						                               boolean isFromMemoryCache, boolean isFirstResource, boolean isFromDiskCache) {
							loadFromMemoryCache = isFromMemoryCache;
							loadFromDiskCache = isFromDiskCache;
							return false;
						}
					});

					drawableRequestBuilder.d().a(new com.bumptech.glide.g.b.b(target) {

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);

							if (e != null) {
								e.printStackTrace();
							}
							if (callback != null) {
								callback.onError();
							}
						}

						@Override
						public void onResourceReady(com.bumptech.glide.d.d.b.b resource,
						                            c<? super com.bumptech.glide.d.d.b.b> glideAnimation) {
							// A bitmap from memory or disk is set directly, and a freshly loaded
							// one is passed to CrossFadeDrawable.setBitmap. Any other resource
							// type takes the superclass path.
							if (resource instanceof com.bumptech.glide.d.d.a.j) {
								com.bumptech.glide.d.d.a.j bitmapResource = (com.bumptech.glide.d.d.a.j) resource;
								if (loadFromMemoryCache) {
									target.setImageBitmap(bitmapResource.b());
								} else if (loadFromDiskCache) {
									target.setImageBitmap(bitmapResource.b());
								} else {
									CrossFadeDrawable.setBitmap(view, view.getContext(), bitmapResource.b());
								}
							} else {//gif
								super.onResourceReady(resource, com.bumptech.glide.g.a.e.b());
							}
							if (callback != null) {
								callback.onSuccess();
							}
						}
					});

				} else {
					// Without a Glide builder, the tag goes through MLSRequestCreator.into, which
					// sets it on the Picasso request.
					super.into(target, callback, tag);

				}
			}

			@Override
			public void into(ImageView view) {
				// Both short overloads pass a null tag, and the first also passes a null callback,
				// so every into() reaches the three-argument version.
				into(view, null, null);
			}

			@Override
			public void into(ImageView view, Callback callback) {
				into(view, callback, null);
			}

			@Override
			public void fetch() {

				// With Glide, the no-argument fetch passes an empty CallBack so that the overload
				// below takes the Glide path; the resulting bitmap is discarded.
				if (disable_glide) {
					super.fetch();
				} else {
					fetch(new CallBack() {
						@Override
						public void onSuccess(Bitmap bitmap) {
							// 无回调的fetch，这里拿不到图片
						}
					});
				}
			}

			@Override
			public void fetch(Callback callback) {

				// Only an ImageWrapper.CallBack takes the Glide path, since only it has onPreLoad
				// and onSuccess(Bitmap); a plain Callback or null goes to Picasso.
				if (disable_glide || !(callback instanceof CallBack)) {
					super.fetch(callback);
				} else {
					final CallBack glideCallback = (CallBack) callback;
					// The builder field is overwritten with the SOURCE setting, so later into()
					// calls on this same creator keep it.
					drawableRequestBuilder=drawableRequestBuilder.a(b_2.SOURCE);
					drawableRequestBuilder.a(new com.bumptech.glide.g.b.e() {
						@Override
						public void onLoadStarted(Drawable placeholder) {
							if (glideCallback != null) {
								glideCallback.onPreLoad();
							}
						}

						@Override
						public void onResourceReady(Object resource, c glideAnimation) {
							if (callback != null) {
								// Only the two handled resource types reach onSuccess(Bitmap); any
								// other type produces no callback at all.
								if (resource instanceof com.bumptech.glide.d.d.a.j) {
									com.bumptech.glide.d.d.a.j bitmapResource = (com.bumptech.glide.d.d.a.j) resource;
									glideCallback.onSuccess(bitmapResource.b());
								} else if (resource instanceof com.bumptech.glide.d.d.d.b) {//if(gif)
									com.bumptech.glide.d.d.d.b drawableResource = (com.bumptech.glide.d.d.d.b) resource;
									glideCallback.onSuccess(drawableResource.b());
								}
							}
						}

						@Override
						public void onLoadFailed(Exception e, Drawable errorDrawable) {
							if (glideCallback != null) {
								glideCallback.onError();
							}
						}
					});
				}
			}

			@Override
			public RequestCreator skipMemoryCache() {
				// Each option below is applied to the Glide builder first, when one exists, and
				// then to Picasso, so the request carries it whichever engine loads it.
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.a(true);
				}
				return super.skipMemoryCache();
			}

			@Override
			public RequestCreator placeholder(int placeholderResId) {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.a(placeholderResId);
				}
				return super.placeholder(placeholderResId);
			}

			@Override
			public RequestCreator placeholder(Drawable placeholderDrawable) {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.a(placeholderDrawable);
				}
				return super.placeholder(placeholderDrawable);
			}

			@Override
			public Bitmap get() throws IOException {
				if (drawableRequestBuilder != null) {
				}
				return super.get();
			}

			@Override
			public RequestCreator error(int errorResId) {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.b(errorResId);
				}
				return super.error(errorResId);
			}

			@Override
			public RequestCreator error(Drawable errorDrawable) {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.b(errorDrawable);
				}
				return super.error(errorDrawable);
			}

			@Override
			public RequestCreator centerCrop() {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.a();
				}
				return super.centerCrop();
			}

			@Override
			public RequestCreator centerInside() {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.b();
				}
				return super.centerInside();
			}

			@Override
			public RequestCreator resize(int targetWidth, int targetHeight) {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.a(targetWidth, targetHeight);
				}
				return super.resize(targetWidth, targetHeight);
			}

			@Override
			public RequestCreator purgeable() {
				// On the Picasso side this reaches the no-op purgeable() in MLSRequestCreator. On
				// the Glide side, from Honeycomb on, both flags are set on the options object
				// returned by f.b().
				if (drawableRequestBuilder != null && Build.VERSION
						.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					BitmapFactory.Options options =  f.b();
					options.inInputShareable = true;
					options.inPurgeable = true;
				}
				return super.purgeable();
			}

			@Override
			public RequestCreator noFade() {
				if (drawableRequestBuilder != null) {
					drawableRequestBuilder.d();
				}
				return super.noFade();
			}

			@Override
			public RequestCreator transform(final Transformation transformation) {
				if (drawableRequestBuilder != null) {
					// Each Picasso Transformation is wrapped for Glide: its key becomes the Glide
					// id, and it receives Bitmap.createBitmap(toTransform) rather than toTransform
					// itself.
					drawableRequestBuilder=drawableRequestBuilder.a(new com.bumptech.glide.d.d.a.d(HiGirl.getInstance()) {
						@Override
						protected Bitmap transform(com.bumptech.glide.d.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight) {
							Logger.logDebug("bitmap:transformation");
							return transformation.transform(Bitmap.createBitmap(toTransform));
						}

						@Override
						public String getId() {
							return transformation.key();
						}
					});
				}
				return super.transform(transformation);
			}

			@Override
			public RequestCreator transform(List<? extends Transformation> transformations) {
				if (drawableRequestBuilder != null) {
					for (final Transformation transformation : transformations) {
						drawableRequestBuilder.a(new com.bumptech.glide.d.d.a.d(HiGirl.getInstance()) {
							@Override
							protected Bitmap transform(com.bumptech.glide.d.b.a.c pool, Bitmap toTransform, int outWidth, int outHeight) {
								return transformation.transform(Bitmap.createBitmap(toTransform));
							}

							@Override
							public String getId() {
								return transformation.key();
							}
						});
					}
				}
				return super.transform(transformations);
			}
		};
		// Every creator is marked purgeable unless the disable_purge preference was "true" at
		// build time.
		if (!disable_purge) {
			mRequestCreator.purgeable();
		}

		return mRequestCreator;
		}

	// 空地址按 "null" 处理，非http地址按本地文件加载
	@Override
	public RequestCreator load(String url) {
		// Example: "  " trims to empty and becomes "null", which does not start with http and so
		// is loaded as the relative File("null").
		String cleanUrl = null;
		if (TextUtils.isEmpty(url)) {
			cleanUrl = "null";
		} else {
			cleanUrl = url.trim();
			if (TextUtils.isEmpty(cleanUrl)) {
				cleanUrl = "null";
			}
		}

		if (cleanUrl.startsWith("http")) {
			return super.load(cleanUrl).placeholder(getDefaultBgDrawable());
		} else {
			return super.load(new File(cleanUrl)).placeholder(getDefaultBgDrawable());
		}
	}

	//file形式
	@Override
	public RequestCreator load(File file) {
		// Same random placeholder as load(String); a caller's later placeholder() call replaces
		// it.
		return super.load((file)).placeholder(getDefaultBgDrawable());
	}



	/**
	 * Callback for the Glide fetch path: onPreLoad is called when the Glide load starts,
	 * onSuccess(Bitmap) with the resulting bitmap, and onError on failure. onSuccess() and
	 * onPreLoad do nothing unless overridden.
	 */
	public static abstract class CallBack implements Callback {
		@Override
		public void onSuccess() {

		}

		public void onPreLoad() {

		}

		@Override
		public void onError() {

		}

		public abstract void onSuccess(Bitmap bitmap);
	}


	/**
	 * Holds the Glide builder alongside the Picasso request state; the anonymous subclass in
	 * load(Uri) decides on each call which one is used.
	 */
	class MLSRequestCreator extends RequestCreator {
		DrawableRequestBuilder drawableRequestBuilder;

		/**
		 * Written by the Glide listener for the latest load and read when the resource is
		 * delivered; both false means a fresh load.
		 */
		boolean loadFromMemoryCache = false;
		boolean loadFromDiskCache = false;

		MLSRequestCreator(Picasso picasso, Uri uri, int resourceId, DrawableRequestBuilder drawableRequestBuilder) {
			super(picasso, uri, resourceId);
			this.drawableRequestBuilder = drawableRequestBuilder;
		}

		/**
		 * Picasso 2.5.2 has no purgeable decoding, so on the Picasso side this changes nothing.
		 */
		public RequestCreator purgeable() {
			return this;
		}

		/**
		 * Picasso 2.5.2 has no into(ImageView, Callback, Object): a non-null tag is set with tag(),
		 * then Picasso's own into(ImageView, Callback) loads.
		 */
		public void into(ImageView target, Callback callback, Object tag) {
			if (tag != null) {
				tag(tag);
			}
			super.into(target, callback);
		}


	}

	/**
	 * Set by with() and cleared by changeImageConf(); the anonymous creators in load(Uri) pass
	 * this field, not the current instance, to Picasso.
	 */
	private static ImageWrapper singleton = null;


	public ColorDrawable getDefaultBgDrawable() {
		int color = Color.argb(25, 0, 0, 0);
		Random rd = new Random();
		// nextInt(3) yields 0, 1 or 2, so one case always matches and the translucent starting
		// colour is always replaced by one of three opaque light tints.
		int index = rd.nextInt(3);
		switch (index) {
			case 0:
				color = Color.argb(255, 231, 226, 220);
				break;
			case 1:
				color = Color.argb(255, 223, 227, 238);
				break;
			case 2:
				color = Color.argb(255, 219, 215, 229);
				break;
		}
		ColorDrawable drawable = new ColorDrawable(color);
		return drawable;
	}

	public static Drawable getDrawableFromID(int id){
		return HiGirl.getInstance().getResources().getDrawable(id);
	}

	public static Drawable getTransparentDrawable(){
		// Colour 0x00000000 has zero alpha, so the drawable draws nothing.
		Drawable drawable = new ColorDrawable(0x00000000);
		return drawable;
	}

	public static Drawable getHeadDefaultDrawable(){
		return HiGirl.getInstance().getResources().getDrawable(com.valnorix.higirl.R.drawable.icon_default_user);
	}

	/**
	 * The next with() then uses ARGB_8888, enables Glide, skips MLSUrlLoader, and uses the default
	 * downloader unless the model list matches. disable_purge is left as it was, and only the
	 * memory cache survives the rebuild.
	 */
	public static void changeImageConf() {
		PreferenceUtil.putString2(PREF_LOADER, "");
		PreferenceUtil.putString2(PREF_CONF, "true");
		PreferenceUtil.putString2(PREF_DISABLE_GLIDE, "");
		ImageWrapper.singleton = null;
	}
}
