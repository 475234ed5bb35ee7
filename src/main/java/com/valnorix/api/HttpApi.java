/*
 * Sends HTTP calls through one shared instance: request, post and upload check the callback's
 * login state, build a request object from name/value pairs and hand it to execute, while download
 * goes to executeDownload. Both submit through a_2.a() and pass progress, results and errors to
 * the ApiCallback, but drop them once the owning activity is finishing. The static maps are shared
 * by every call: request numbers map to their futures, activities map to their request numbers,
 * and runningUrls holds full URLs that execute refuses to send again. The higoid cookie is also
 * kept statically; responses update it and every later request sends it.
 */
package com.valnorix.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.c.a.g;
import com.a.a.c.a_2;
import com.a.a.c.c_2;
import com.a.a.c.d_2;
import com.a.a.c.e_2;
import com.a.a.c.k;
import com.a.a.c.s;
import com.a.a.c.t;
import com.valnorix.json.JsonNode;
import com.valnorix.json.JsonParser;
import com.valnorix.json.JsonTreeParser;
import com.valnorix.util.BitmapUtil;
import com.valnorix.util.GsonConfig;
import com.valnorix.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * http请求的操作类：上传、下载等
 * 
 */
public class HttpApi {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static HttpApi instance = null;

	/**
	 * When non-empty, createRequest sends it as the cookie "higoid=<value>". A response whose
	 * cookie header carries a different higoid value replaces it.
	 */
	public static String higoid = "";

	/** 请求列表 */
	private static Hashtable<Long, com.a.a.b.e<?>> requestCallbacks = new Hashtable<Long, com.a.a.b.e<?>>();
	/** activity的http请求列表 */
	private static Hashtable<String, ArrayList<Long>> activityRequests = new Hashtable<String, ArrayList<Long>>();
	/** 根据url的唯一性来判断防重复 */
	private static Map<Long, String> runningUrls = new HashMap<Long, String>();

	/**
	 * Turns response content into the callback's model class and pretty-prints JSON trees for the
	 * logs.
	 */
	private static JsonParser formatter = GsonConfig.getGson();
	private static JsonTreeParser parser = new JsonTreeParser();

	/**
	 * nextRequestId increments before returning, so the first id handed out is Long.MIN_VALUE + 1.
	 */
	private static long requestCounter = Long.MIN_VALUE;
	/**
	 * Locale.ENGLISH keeps day and month names parseable whatever the device locale is.
	 */
	private static SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.ENGLISH);
	/**
	 * Full URL of the latest request that passed execute's duplicate check; cancelRequest stores
	 * it.
	 */
	private static String lastUrl = "";
	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Builds a TLS SSLContext from the platform's default trust managers and gives the context,
	 * the trust managers and the Apache browser-compatible hostname verifier to a_2.a().b(). Any
	 * exception is only printed, so the instance is still created.
	 */
	private HttpApi() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the system's default trusted certificates.
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext ctx = null;
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, trustManagers, null);
			a_2.a().b().a(ctx);
			a_2.a().b().a(trustManagers);
			a_2.a().b().a(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static HttpApi getInstance() {
		if (null == instance)
			instance = new HttpApi();
		return instance;
	}

	/**
	 * With needBase false the login check is skipped; otherwise a true isAccessLogin means
	 * onNeedLogin is called and nothing is sent. Parameters always go into the URL query, because
	 * createRequest gets isGet true.
	 */
	public void request(Activity activity, String url, List<NameValuePair> nvps, boolean needBase, ApiCallback<?> callback) {
		if (!needBase || !callback.isAccessLogin())
			execute(new WeakReference<Activity>(activity), url, createRequest(activity, url, nvps, true, callback), callback);
		else
			callback.onNeedLogin();
	}

	/**
	 * Parameters become the body (isGet false), and the login check is never skipped here.
	 */
	public void post(Activity activity, List<NameValuePair> nvps, String url, ApiCallback<?> callback) {
		if (!callback.isAccessLogin())
			execute(new WeakReference<Activity>(activity), url, createRequest(activity, url, nvps, false, callback), callback);
		else
			callback.onNeedLogin();
	}

	/**
	 * 取消重复的请求
	 * 
	 * @param callbackId
	 */
	public static void cancelRequest(long callbackId) {
		// Stores the most recently executed URL under callbackId. While that entry exists, execute
		// drops any request with the same full URL, and the entry is removed when the request
		// numbered callbackId completes.
		runningUrls.put(callbackId, lastUrl);
		Logger.logInfoTagged("baseapi", "block:" + lastUrl);
	}

	/**
	 * 上传文件
	 * 
	 * @param activity
	 *            发起请求的页面
	 * @param nvps
	 *            参数列表
	 * @param path
	 *            文件路径
	 * @param url
	 *            链接
	 * @param formName
	 *            POST的参数名,
	 * @param isThumbnail
	 *            是否以缩略图上传
	 * @param callback
	 *            回调
	 */
	public void upload(Activity activity, List<NameValuePair> nvps, String path, String url, String formName, boolean isThumbnail, ApiCallback<?> callback) {
		// Passes tumbnail true, so the file part may be re-encoded as JPEG before it is sent.
		if (!callback.isAccessLogin())
			execute(new WeakReference<Activity>(activity), url, buildUploadRequest(url, nvps, path, true, formName, isThumbnail, callback), callback);
		else
			callback.onNeedLogin();
	}

	/**
	 * No login check; parameters go into the URL query and the response is written to path.
	 */
	public void download(Activity activity, String url, List<NameValuePair> nvps, String path, ApiCallback<File> callback) {
		executeDownload(new WeakReference<Activity>(activity), buildRequest(url, nvps, true, callback), callback, path);
	}

	private e_2 buildUploadRequest(String url, List<NameValuePair> nvps, final String path, final boolean tumbnail,
			final String formName, boolean isThumbnail, final ApiCallback<?> callback) {
		// callback must be non-null, because createRequest calls getUserAgent on it.
		final e_2 req = buildRequest(url, nvps, false, callback);
		final File f = new File(path);
		s query = (s) req.g().c();

		// create a new multipart entity
		com.a.a.c.a.c parts = new com.a.a.c.a.c();

		// add standard POST parameters
		for (t param : query) {
			// Pairs with an empty name or value are left out of the parts.
			if (param != null && !TextUtils.isEmpty(param.a()) && !TextUtils.isEmpty(param.b()))
				parts.a(param.a(), param.b());
		}

		// add the file part
		com.a.a.c.a.b part = new com.a.a.c.a.b(formName, f) {
			// JPEG bytes cached by the first e() call. a() streams them only if e() already ran;
			// otherwise it streams the raw file.
			byte[] bytes;

			// Decodes and encodes once, then caches the JPEG bytes. Returns the raw file length if
			// the bitmap can't be loaded.
			@Override
			public long e() {
				long size = 0;

				if (tumbnail) {
					if (bytes == null) {
						Bitmap bp = null;

						// upload always passes tumbnail true, so isThumbnail alone chooses between
						// the thumbnail and the large-bitmap loader.
						if (isThumbnail)
							bp = BitmapUtil.loadThumbnail(path);
						else
							bp = BitmapUtil.loadLargeBitmap(path);

						if (bp != null)
							bytes = BitmapUtil.toJpegBytes(bp);

						if (bp != null && !bp.isRecycled())
							bp.recycle();
					}
					if (bytes != null) {
						size = bytes.length;
					} else {
						size = super.e();
					}

				} else {
					size = super.e();
				}

				return size;
			}

			@Override
			protected InputStream a() throws IOException {
				// Each source is wrapped with its own length, so onUpload fractions are measured
				// against the bytes actually sent.
				if (tumbnail && bytes != null)
					return new ProgressInputStream(new ByteArrayInputStream(bytes), bytes.length, callback);
				else
					return new ProgressInputStream(new FileInputStream(f), f.length(), callback);
			}
		};
		parts.a(part);

		// add the parts to the multipart request
		req.a(parts);

		return req;
	}

	/**
	 * 获取到启动http请求的具体url
	 */
	private String getRequestUrl(e_2 req) {
		// Stays empty when req is neither c_2 nor d_2, or when the d_2 body isn't g. This happens
		// for multipart uploads, so they all share the empty key in the duplicate check.
		String requestUrl = "";

		if (req instanceof c_2) {
			c_2 get = (c_2) req;
			if (get.d() != null)
				requestUrl = get.d().toString();

		} else if (req instanceof d_2) {
			StringBuilder sb = new StringBuilder();
			d_2 post = (d_2) req;
			if (post.d() != null)
				sb.append(post.d().toString());
			boolean first = true;
			try {
				// Appends the body pairs as a query string and skips null values. For example, d()
				// "X" with a=1, b=null and c="x y" gives "X?a=1&c=x+y".
				if (post.g() != null && post.g() instanceof g) {
					g body = (g) post.g();
					for (t param : body.d()) {
						if (null != param.b()) {
							if (first) {
								sb.append('?');
							}
							if (!first)
								sb.append('&');
							first = false;
							sb.append(URLEncoder.encode(param.a(), "UTF-8"));
							sb.append('=');
							sb.append(URLEncoder.encode(param.b(), "UTF-8"));
						}
					}
					requestUrl = sb.toString();
				}

			} catch (UnsupportedEncodingException e1) {
				// Java requires every platform to support UTF-8, so this branch is not expected to
				// run.
				throw new AssertionError(e1);
			}

		}

		return requestUrl;
	}

	private e_2 buildRequest(String url, List<NameValuePair> nvps, boolean isGet, ApiCallback<?> callback) {
		return createRequest(null, url, nvps, isGet, callback);
	}

	/**
	 * 创建请求
	 * 
	 * @param activity
	 *            发起请求的页面
	 * @param url
	 *            地址
	 * @param nvps
	 *            参数
	 * @param isGet
	 *            是否为get请求
	 * @param callback
	 *            回调
	 */
	private e_2 createRequest(Activity activity, String url, List<NameValuePair> nvps, boolean isGet, ApiCallback<?> callback) {
		// A null list is treated as empty; for GET the URL then ends with a bare "?", so "X"
		// becomes "X?".
		if (nvps == null)
			nvps = new ArrayList<NameValuePair>();

		logRequest(url, nvps);

		e_2 req;
		if (isGet) {
			// Form-encodes the pairs in list order.
			String query = URLEncodedUtils.format(nvps, "UTF-8");
			req = new c_2(url + "?" + query);
		} else {
			req = new d_2(url);

			List<t> body = new ArrayList<t>();
			for (NameValuePair each : nvps) {
				body.add(new k(each.getName(), each.getValue()));
			}
			req.a(new g(body));
		}
		req.a("User-Agent", callback.getUserAgent());
		if (!TextUtils.isEmpty(higoid))
			req.b("Cookie", "higoid=" + higoid);

		req.a(15000);

		return req;
	}

	/**
	 * 执行请求
	 * 
	 * @param activityRef
	 *            activity的弱引用
	 * @param url
	 *            请求地址
	 * @param req
	 *            请求
	 * @param callback
	 *            回调
	 */
	private void execute(final WeakReference<Activity> activityRef, final String url, final e_2 req, final ApiCallback callback) {
		// 发起请求的具体地址
		final String requestUrl = getRequestUrl(req);
		// Only cancelRequest adds values to runningUrls. A match drops the request without calling
		// any callback method.
		if (runningUrls.containsValue(requestUrl)) {// 防重复提交
			Logger.logInfoTagged("baseapi", "request is running ,cancel");
		} else {
			if (Logger.enabled) {
				Log.d("httpapi", url
						+ "\uff1a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
				Log.d("httpapi", url + "：" + "║");
				Log.d("httpapi", url + "：" + "║url = " + requestUrl);
				Log.d("httpapi", url + "：" + "║");
				Log.d("httpapi", url
						+ "\uff1a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
			}

			// Set before onStart(reqNo) runs, so a cancelRequest(reqNo) made from onStart stores
			// this request's own URL.
			lastUrl = requestUrl;
			final long reqNo = nextRequestId();

			final a_2.d reqCallback = new a_2.d() {
				private long reported;
				private long current;

				@Override
				public void a(com.a.a.c.f response, long done, long total) {
					if (callback != null) {
						current = done;
						// Reports after at least total/100 new bytes or at completion; total 50000
						// gives steps of 500. With total below 100 the step is 0, so every call
						// reports. Values outside 0..1, as with total 0, are filtered out below.
						if ((current - reported) >= (total / 100) || current == total) {
							reported = current;

							final float progress = (1.0f * done) / total;
							if (callback != null && progress >= 0 && progress <= 1) {
								// A null or collected activity reference still gets callbacks;
								// only a finishing activity suppresses them.
								if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing() == false) {
									if (callback != null)
										callback.onDownload(done, total, progress);
								} else {
									Logger.logInfoTagged("baseapi", "activity has finish,cancel the callback");
								}

							}
						}
					}
				}

				@Override
				public void a(Exception error, com.a.a.c.f resp, String content) {
					// Bookkeeping is cleared first, which releases the URL that cancelRequest
					// blocked for this id.
					requestCallbacks.remove(reqNo);
					runningUrls.remove(reqNo);
					logResponse(error, url, requestUrl, content);

					// Starts at -1, becomes 200 when content is non-empty, and is replaced by
					// resp.n() when a response exists. Locally loaded content (resp null)
					// therefore counts as 200.
					int status = -1;
					if (!TextUtils.isEmpty(content))
						status = 200;

					if (resp != null && resp.b_() != null) {
						String cookie = resp.b_().a("Set_Cookie");
						if (!TextUtils.isEmpty(cookie) && cookie.contains("higoid")) {
							// "higoid=abc,x=1" splits on commas, then on "=", so higoid becomes
							// "abc" and onChangeHigoid fires once, but only when the value
							// changed.
							String[] cookies = cookie.split(",");
							for (final String each : cookies) {
								String[] values = each.split("=");
								if ("higoid".equals(values[0]) && !higoid.equals(values[1])) {
									higoid = values[1];
									if (callback != null)
										callback.onChangeHigoid(higoid);
								}
							}
						}
					}

					if (resp != null)
						status = resp.n();

					// 返回请求
					if (callback != null) {
						Logger.logInfoTagged("baseapi" + url, "status:" + status);
						boolean isArray = false;
						// The callback must be an instance of a class that directly extends a
						// parameterized type, such as an anonymous new ApiCallback<Foo>(){};
						// otherwise this cast throws.
						Class clazz = (Class) ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
						if ("java.lang.String".equals(clazz.getName())) {
							// 不需要序列化
							isArray = true;
						}
						// String callbacks get the content unparsed. Parsing is skipped when the
						// status isn't 200, but happens even when the activity is finishing.
						Object model = isArray || status != 200 ? content : formatter.fromJson(content, clazz);

						if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing() == false) {
							if (status == 200) {
								if (callback != null) {
									if (resp != null && resp.b_() != null) {
										// A positive parsed server time goes to onSyncServerTime
										// before onComplete. A parse failure is printed and
										// onComplete still runs.
										String dateString = resp.b_().a("Date");
										if (!TextUtils.isEmpty(dateString)) {
											try {
												Date date = httpDateFormat.parse(dateString);
												long serverTime = date.getTime();
												if (serverTime > 0)
													callback.onSyncServerTime(serverTime);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									callback.onComplete(model);
								}
							} else {
								// The ApiException carries the raw content, which may be empty.
								if (callback != null)
									callback.onException(new ApiException(content));
							}
						} else {
							Logger.logInfoTagged("baseapi", "activity has finish,cancel the callback");
						}
					}

				}
			};

			// With logging enabled, locally stored content for url completes the call at once:
			// there is no network request and no onStart, and the bookkeeping maps are not
			// touched.
			String content = "";
			if (Logger.enabled)
				content = LocalApiUtil.loadApi(activityRef.get(), url);

			if (!TextUtils.isEmpty(content))
				reqCallback.a(null, null, content);
			else {
				// onStart runs before the request is submitted, so the id is known before any
				// callback can arrive.
				if (callback != null)
					callback.onStart(reqNo);
				com.a.a.b.e<String> future = a_2.a().a(req, reqCallback);
				requestCallbacks.put(reqNo, future);

				if (activityRef != null && activityRef.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Key is the class name plus hashCode; a later request from the same activity
					// appends to the existing list.
					String activityDescription = activityRef.get().getClass().getName() + activityRef.get().hashCode();
					if (activityRequests.containsKey(activityDescription)) {
						activityRequests.get(activityDescription).add(reqNo);
					} else {
						ArrayList<Long> reqs = new ArrayList<Long>();
						reqs.add(reqNo);
						activityRequests.put(activityDescription, reqs);
					}
				}
			}

		}
	}

	/**
	 * Works like execute but has no duplicate check and no local content. onStart is called only
	 * after submission and bookkeeping.
	 */
	private void executeDownload(final WeakReference<Activity> activityRef, final e_2 req, final ApiCallback callback, final String savePath) {
		final long reqNo = nextRequestId();
		com.a.a.b.e<File> future = a_2.a().a(req, savePath, new a_2.a() {
			private long reported;
			private long current;

			@Override
			public void a(com.a.a.c.f response, long downloaded, long total) {
				if (callback != null) {
					current = downloaded;
					if ((current - reported) >= (total / 100) || current == total) {
						reported = current;

						final float progress = (1.0f * downloaded) / total;
						if (progress >= 0 && progress <= 1) {
							if (activityRef.get() == null || activityRef.get().isFinishing() == false)
								callback.onDownload(downloaded, total, (downloaded * 1.0f) / total);
							else {
								Logger.logInfoTagged("baseapi", "activity has finish,cancel the callback");
							}
						}
					}
				}
			}

			@Override
			public void a(Exception error, com.a.a.c.f response, java.io.File result) {
				int status = -1;
				if (response != null) {
					status = response.n();
				}
				if (req != null && req.d() != null) {
					req.d().toString();
				}
				if (callback != null) {

					Logger.logInfoTagged("baseapi", "status:" + status);

					if (activityRef.get() == null || activityRef.get().isFinishing() == false) {
						// onComplete needs both status 200 and a non-null file. A 200 with a null
						// result calls nothing, and any other status gives ApiException("失败").
						if (status == 200) {

							if (callback != null) {
								if (result != null)
									callback.onComplete(result);
							}
						} else {
							if (callback != null)
								callback.onException(new ApiException("失败"));
						}
					} else {
						Logger.logInfoTagged("baseapi", "activity has finish,cancel the callback");
					}
				}

			}
		});

		requestCallbacks.put(reqNo, future);

		if (activityRef.get() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String activityDescription = activityRef.get().getClass().getName() + activityRef.get().hashCode();
			if (activityRequests.containsKey(activityDescription)) {
				activityRequests.get(activityDescription).add(reqNo);
			} else {
				ArrayList<Long> reqs = new ArrayList<Long>();
				reqs.add(reqNo);
				activityRequests.put(activityDescription, reqs);
			}
		}

		if (callback != null)
			callback.onStart(reqNo);
	}

	/**
	 * Content and error messages are pretty-printed when they parse as JSON. Content that fails to
	 * parse is logged raw, and an error message that fails to parse logs the content instead.
	 */
	private static void logResponse(Exception error, String url, String requestUrl, String content) {
		if (Logger.enabled) {
			if (!TextUtils.isEmpty(content)) {
				try {
					JsonNode json = parser.parse(content);
					Logger.logInfoTagged("httpresponse: " + url, requestUrl + "\r\n" + formatter.toJson(json));
				} catch (Exception e) {
					Logger.logInfoTagged("httpresponse: " + url, requestUrl + content);
				}
			}
			if (error != null && !TextUtils.isEmpty(error.getMessage())) {
				try {
					JsonNode json = parser.parse(error.getMessage());
					Logger.logInfoTagged("httpresponse: " + url, "\r\n" + formatter.toJson(json));
				} catch (Exception e) {
					Logger.logInfoTagged("httpresponse: " + url, content);
				}
			}
		}
	}

	/**
	 * 生成请求序列号
	 * 
	 * @return 请求序列号
	 */
	private long nextRequestId() {
		// Increments first; reaching Long.MAX_VALUE resets to Long.MIN_VALUE, so MAX_VALUE is
		// never returned and MIN_VALUE appears only after a wrap.
		requestCounter++;

		if (requestCounter == Long.MAX_VALUE) {
			requestCounter = Long.MIN_VALUE;
		}

		return requestCounter;
	}

	public static String encodeParams(List<NameValuePair> params) {
		StringBuffer b = new StringBuffer();
		if (params == null || params.isEmpty())
			return b.toString();

		// The TreeMap sorts by name and keeps the last value for a repeated name; nothing is
		// URL-encoded. For example, [b=2, a=1, b=3, c=null] gives "a=1&b=3&c=".
		Map<String, String> paramsOrdered = new TreeMap<String, String>();
		for (NameValuePair kv : params) {
			paramsOrdered.put(kv.getName(), kv.getValue());
		}
		for (Map.Entry<String, String> each : paramsOrdered.entrySet()) {
			String value = each.getValue();
			if (null == value)
				value = "";
			b.append("&" + each.getKey() + "=" + value);
		}
		// Removes the leading "&" added before the first pair.
		b.deleteCharAt(0);
		return b.toString();
	}

	private void logRequest(String url, List<NameValuePair> params) {
		// Logs the URL with the sorted parameter string from encodeParams.
		Logger.logErrorTagged("encrypt_encrypt", url + " | " + encodeParams(params));
	}

}
