/*
 * Static helpers that decode image files or bytes into Bitmaps, shrink them by an inSampleSize
 * chosen from a bounds-only pre-read, read the EXIF orientation, rotate, scale, crop to a circle
 * and encode to JPEG bytes or a file. loadThumbnail and loadLargeBitmap chain getExifRotation,
 * decodeScaled and rotateBitmap. Most methods return null, or their unchanged input, when decoding
 * fails or memory runs out. The rotate and scale helpers may recycle the Bitmap they are given.
 */
package com.valnorix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
	/**
	 * 获取图片角度
	 * 
	 * @param imageFilePath 图片路径
	 * @return degree
	 */
	public static int getExifRotation(String imageFilePath) {
		// Stays 0 for an empty path, an unreadable file, or any orientation other than the three
		// plain rotations, including mirrored ones.
		int rotate = 0;
		if (!TextUtils.isEmpty(imageFilePath)) {
			ExifInterface exifInterface;
			try {
				exifInterface = new ExifInterface(imageFilePath);
				int orientation = exifInterface.getAttributeInt(
						ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				default:
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rotate;
	}

	/**
	 * 缩放图片，有旋转角度时再旋转
	 * @param imageFile 图片路径
	 */
	public static Bitmap loadThumbnail(String imageFile) {
		// The long edge is halved until it is at most 1.8 times 500, that is 900 px; rotateBitmap
		// then recycles the unrotated copy.
		int degress = getExifRotation(imageFile);
		if(degress != 0) {
			return rotateBitmap(decodeScaled(imageFile, 500, (float) 1.8), degress);
		} else {
			return decodeScaled(imageFile, 500, (float) 1.8);
		}
	}
	
	/**
	 * 缩放图片，有旋转角度时再旋转
	 * @param imageFile 图片路径
	 */
	public static Bitmap loadLargeBitmap(String imageFile) {
		// Same as loadThumbnail but with a base of 1138, so the long edge ends up at most about
		// 2048 px.
		int degress = getExifRotation(imageFile);
		if(degress != 0) {
			return rotateBitmap(decodeScaled(imageFile, 1138, (float) 1.8), degress);
		} else {
			return decodeScaled(imageFile, 1138, (float) 1.8);
		}
	}
	
	public static byte[] toJpegBytes(Bitmap bitmap) {
		byte[] bytes;
		// The initial capacity is the raw size at 4 bytes per pixel, for example 480000 for
		// 400x300.
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		bytes = out.toByteArray();
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bytes;
	}

	/**
	 * 将文件按照最大分辨率缩小
	 * 
	 * @param path 照片路径
	 * @param maxRadio 最大分辨率
	 * @param memRadio 长边与最大分辨率允许的最大比值
	 * @return 缩小后的Bitmap
	 */
	public static Bitmap decodeScaled(String path, int maxRadio, float memRadio) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Bitmap pt = null;
		try {
			// 图片路径合法
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true; // 获取图片本身信息
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false; // 真正获取图片
			options.inSampleSize = 1; // 缩小倍数
			// RGB_565 uses 2 bytes per pixel and has no alpha channel.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true; // 允许系统对其进行临时回收，再需要时再生成
			int height = options.outWidth > options.outHeight ? options.outWidth
					: options.outHeight; // 长宽比例比较打的边作为比较基础
			// Doubles the sample size for each halving of the long edge while it exceeds
			// maxRadio*memRadio; for example, 4000 px with 500 and 1.8 goes 4000, 2000, 1000 and
			// ends at inSampleSize 8, giving about 500 px.
			for (int i = height; ((float) i / (float) maxRadio) > memRadio; i >>= 1) { // 基本算法是移位
				options.inSampleSize <<= 1;
			}
			pt = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
		}
		// Any exception in the decode steps yields null.
		return pt;
	}

	/**
	 * 根据最大尺寸压缩图片（长或宽大于maxSize时,进行缩放）
	 * 
	 * @param maxSize
	 *            pixels
	 */
	public static Bitmap decodeWithMaxSize(String imgPath, int maxSize) {
		Bitmap bitmap = null;
		if (imgPath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgPath, options);

			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			// Integer division: 3000x2000 with maxSize 1000 gives 3, and images already inside
			// maxSize give 0, which is raised to 1 below. A maxSize of 0 throws
			// ArithmeticException here, outside the try.
			options.inSampleSize = Math.max(options.outWidth / maxSize,
					options.outHeight / maxSize);
			if (options.inSampleSize < 1) {
				options.inSampleSize = 1;
			}
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				Bitmap compressedBitmap = BitmapFactory.decodeFile(imgPath, options);
				if (compressedBitmap != compressedBitmap) {
					compressedBitmap.recycle();
				}
				bitmap = compressedBitmap;
			} catch (OutOfMemoryError e) {
				Logger.logInfoTagged("higo", e.toString());
			}
		}
		return bitmap;
	}
	
	/**
	 * 安全的读取图片，保证系统内存不够的情况下能读出最好
	 */
	public static Bitmap decodeFileSafely(String img) {
		// 图片路径合法
				Bitmap bitmap = null;
				if (img != null) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 1;
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// Tries full size first, then half size if decode returns null. After an
					// OutOfMemoryError it retries at half size in RGB_565, and an error from that
					// retry reaches the caller.
					try {
						bitmap = BitmapFactory.decodeFile(img, opt);
						if (bitmap == null) {
							opt.inSampleSize = 2;
							opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
							bitmap = BitmapFactory.decodeFile(img, opt);
						}
					} catch (OutOfMemoryError e) {
						if (bitmap == null) {
							opt.inSampleSize = 2;
							opt.inPreferredConfig = Bitmap.Config.RGB_565;
							bitmap = BitmapFactory.decodeFile(img, opt);
						}
					}
				}
				return bitmap;
	}
	
	public static Bitmap decodeByteArray(byte[] data, BitmapFactory.Options opt) {
		Bitmap bmp = null;
		try {
			// Catching Throwable turns any failure, including a null data array or running out of
			// memory, into a null result.
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		} catch (Throwable e) {
			Logger.logDebug(e.toString());
		}
		return bmp;

	}
	public static Bitmap rotateBitmap(Bitmap src, int degrees) {
		if (degrees == 0 || src == null)
			return src;
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		try {
			Bitmap newBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
			// On success src is recycled, so callers must use only the returned Bitmap; on
			// OutOfMemoryError the unrotated src comes back.
			if (newBitmap != null && src != newBitmap) {
				src.recycle();
				src = newBitmap;
			}
		} catch (OutOfMemoryError e) {
			/* ignore */
		}
		return src;
	}
	public static Bitmap scaleBitmap(Bitmap src, int degrees, float maxSize,
			boolean autoRecycle) {
		// There is 10 px of slack: with no rotation, 605x400 against maxSize 600 is returned as
		// is.
		if (src == null
				|| (degrees == 0
						&& maxSize + 10 >= src.getWidth() && maxSize + 10 >= src
							.getHeight()))
			return src;

		Matrix matrix = new Matrix();
		if (degrees != 0)
			matrix.setRotate(degrees);
		// Fits both sides inside maxSize: 1200x800 at 600 gives min(0.5, 0.75) = 0.5, so 600x400.
		// Scales of 1 or more are skipped, so this never enlarges.
		float scale = Math.min(maxSize / src.getWidth(), maxSize
				/ src.getHeight());
		if (scale < 1.0f)
			matrix.postScale(scale, scale);
		Logger.logDebug("degrees: " + degrees + ", scale: " + scale);
		try {
			Bitmap newBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
					src.getHeight(), matrix, true);
			if (newBitmap != null && src != newBitmap) {
				// With autoRecycle false, the caller still owns src.
				if (autoRecycle) {
					src.recycle();
				}
				src = newBitmap;
			}
		} catch (OutOfMemoryError e) {
			/* ignore */
		}
		return src;
	}
	
	public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat compressFormat, int quality) {
		if (file.isFile()) {
			file.delete();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			Logger.logDebug(e.toString());
			return false;
		}

		// Returns compress's result, or false if closing fails; an exception from compress
		// propagates after the stream is closed.
		boolean saved;
		try {
			saved = bitmap.compress(compressFormat, quality, fileOutputStream);
		} finally {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				Logger.logDebug(e.toString());
				saved = false;
			}
		}
		return saved;
	}

	/**
	 * 转为圆形
	 */
	public static Bitmap toCircle(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// 这里是定义一个正方形的bitmap
		Bitmap output = null;
		int x;
		x = bitmap.getWidth();
		// The square's side x is the source width, and the source rect runs from 0,0 to x,x.
		output = Bitmap.createBitmap(x, x, Bitmap.Config.ARGB_8888);
		// 定义一个画笔
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		final Rect rect = new Rect(0, 0, x, x);
		final RectF rectf = new RectF(rect);
		paint.setAntiAlias(true);
		// 画一个圆
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(x / 2f, x / 2f, x / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
		// transparent; the input bitmap is not recycled.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rectf, paint);
		if (bitmap != null && !bitmap.isRecycled()) {
			/* ignore */
		}
		return output;
	}
}
