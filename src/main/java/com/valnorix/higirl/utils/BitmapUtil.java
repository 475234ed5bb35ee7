/*
 * Bitmap helpers that crop to a centered circle (also offered as a Picasso Transformation), save
 * to the media gallery and resolve the file path, and capture a screenshot or a shrunk, darkened,
 * blurred copy of a view's region. captureScreenshot takes the decor view's drawing cache, passes
 * it through getSoftCachedBitmap, and crops off the status bar.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.valnorix.higirl.background.api.DeviceInfo;
import com.valnorix.higirl.utils.blur.StackBlur;
import com.squareup.picasso.Transformation;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtil {

    public static Bitmap toCircleBitmap(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // All three values equal the shorter side, so the crop is a square that the circle fills.
        // For example, 300x200 gives a 200 square with left = (300 - 200) / 2 = 50.
        int radius = w > h ? h : w;
        int cropWidth = w > h ? h : w;
        int cropHeight = w > h ? h : w;
        int left = 0;
        int top = 0;

        if (w > h) {
            left = (w - cropWidth) / 2;
        } else {
            top = (h - cropHeight) / 2;
        }


        Matrix matrix = new Matrix();
        Bitmap target = null;
        try {
            // The identity matrix means the centered square is copied without scaling.
            Bitmap bitmapScaled = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight, matrix, true);
            target = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawCircle(cropWidth/2, cropHeight/2, radius / 2, paint);
            // SRC_IN keeps bitmap pixels only where the circle was drawn, so everything outside it
            // becomes transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmapScaled, 0, 0, paint);
        } catch (OutOfMemoryError error) {
            //ignore
        }
        // If memory runs out while creating either bitmap, target is still null and null is
        // returned.
        return target;
    }


    public static Transformation createRoundTransformation() {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = toCircleBitmap(source);
                // A null result from memory exhaustion falls back to the unchanged source.
                if (result == null) {
                    return source;
                }
                // The source is recycled only when a different bitmap is returned, so the returned
                // bitmap stays usable.
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                // Picasso includes this key in its cache keys, so it must differ from the keys of
                // other transformations.
                return "getRoundTransformation";
            }
        };
    }

    public static void saveToGallery(Context context, Bitmap bitmap) {

        if (context == null || bitmap == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // insertImage returns the new content URI as a string, or null on failure; the title is
        // the current time in milliseconds plus ".jpg".
        String pathUri = MediaStore.Images.Media.insertImage(contentResolver, bitmap, System.currentTimeMillis()+".jpg", "");

        String filePath = null;
        if (!TextUtils.isEmpty(pathUri)) {
            filePath = getPathFromUri(context, Uri.parse(pathUri));
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + filePath)));
        }

    }

    public static String getPathFromUri(Context context, Uri contentUri1) {
        String result = null;
        if (contentUri1 != null) {
            if ("content".equals(contentUri1.getScheme())) {
                // Reads column 0 of the first row and keeps the text after the last ':'. If there
                // is no ':', lastIndexOf gives -1 and the whole string is kept.
                Cursor cursor3 = context.getContentResolver().query(contentUri1, null, null, null, null);
                cursor3.moveToFirst();
                String id = cursor3.getString(0);
                String img_id = id.substring(id.lastIndexOf(":") + 1);
                cursor3.close();
                // The second query finds that id among external images and returns its DATA
                // column, the file path.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[]{img_id}, null);
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(idx);
                cursor.close();
            } else if ("file".equals(contentUri1.getScheme())) {
                result = contentUri1.getPath();
            }
        }
        return result;
    }

    public static Bitmap getSoftCachedBitmap(Bitmap bitmap) {
        // The map is created on each call and then dropped, so nothing is kept between calls; the
        // result is the passed bitmap, or null if the argument was null.
        Map<String, SoftReference<Bitmap>> imageCache1 = new HashMap<String, SoftReference<Bitmap>>();

        imageCache1.put("softBitmap", new SoftReference<Bitmap>(bitmap));
        SoftReference<Bitmap> at = imageCache1.get("softBitmap");
        Bitmap result = at == null ? null : at.get();

        return result;
    }


    /**
     * 捕捉模糊效果
     *
     * @param sourceBmp 封装捕获到的目标视图图像的Bitmap对象。
     *
     * @param view 实际捕获的屏幕范围
     *
     */
    public static Bitmap captureBlurredView(Bitmap sourceBmp, View view) {
        float sat = 0.5f;
        // This color matrix multiplies red, green and blue by 0.5 and keeps alpha, which darkens
        // the image.
        float[] matrix = new float[] { sat, 0, 0, 0, 0, 0, sat, 0, 0, 0, 0, 0, sat, 0, 0,
                0, 0, 0, 1, 0 };

        // Works at one eighth size; for example, a 1080x1920 view yields a 135x240 bitmap.
        Bitmap screenBitmap = Bitmap.createBitmap((int) (view.getMeasuredWidth() / 8.0f), (int) (view.getMeasuredHeight() / 8.0f), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(screenBitmap);
        // Translating by the view's scaled left and top moves the view's region of sourceBmp to
        // the origin before the 1/8 scale.
        canvas.translate(-view.getLeft() / 8.0f, -view.getTop() / 8.0f);
        canvas.scale(1.0f / 8.0f, 1.0f / 8.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(matrix)));
        // FILTER_BITMAP_FLAG smooths the downscaled drawing.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sourceBmp, 0, 0, paint);
        screenBitmap = StackBlur.blur(screenBitmap, (int) 6f, true);

        return screenBitmap;
    }

    /**
     * 捕捉截面
     * @param activity Activity
     * @return Bitmap
     */
    public static Bitmap captureScreenshot(Activity activity) {
        if (activity == null) {
            return null;
        }
        Bitmap screenshot = null;
        Bitmap bmp = null;
        View view = null;
        if (activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            // getDrawingCache can return null; softBitmap is then null and the method returns
            // null.
            bmp = view.getDrawingCache();
        }
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height, which is cut off the top
        // of the capture.
        int statusBarHeight = frame.top;

        int width = 0;
        int height = 0;

            // width
        width = DeviceInfo.screenWidth;

        // height

        height = DeviceInfo.screenHeight;

        Bitmap softBitmap = getSoftCachedBitmap(bmp);

        if (softBitmap != null) {
            try {
                // If DeviceInfo.screenWidth exceeds the cache bitmap's width, createBitmap throws
                // IllegalArgumentException and null is returned.
                screenshot = Bitmap.createBitmap( softBitmap, 0, statusBarHeight, width, softBitmap.getHeight() - statusBarHeight);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IllegalArgumentException ie) {
                ie.printStackTrace();
            }
            if (view != null) {
                // The drawing cache is released only after a crop was attempted from it.
                view.destroyDrawingCache();
            }
        }
        return screenshot;
    }

}
