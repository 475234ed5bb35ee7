/*
 * Image helpers for files on external storage. Loading the class creates the app, cache and photo
 * directories and a marker file when storage is mounted. Decoding reads the bounds first and picks
 * a sample size from them, and decodeUprightBitmap combines the EXIF orientation read with a
 * sampled decode and rotation. Other helpers turn a bitmap into PNG bytes and build the intent for
 * the image picker.
 */
package com.valnorix.higirl.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.valnorix.higirl.ui.photo.PhotoAlbumActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageUtils {
    public static final String appDir = Environment.getExternalStorageDirectory().getPath() + "/valnorix/";
    public static final String cacheDir = appDir + "/cache/";
    public static final String photoDir = Environment.getExternalStorageDirectory().getPath() + "/mls_photo/";
    public static final String noMediaFile = cacheDir + "nomedia";

    static {
        // Runs once, when the class is first used; if storage is not mounted nothing is created
        // and the paths above may not exist.
        if (isSdCardMounted()) {
            File dir = new File(appDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File cacheDirPath = new File(cacheDir);
            if (!cacheDirPath.exists()) {
                cacheDirPath.mkdirs();
            }

            File phtoDirPath = new File(photoDir);
            if (!phtoDirPath.exists()) {
                phtoDirPath.mkdirs();
            }

            File noMediaFilePath = new File(noMediaFile);
            if (!noMediaFilePath.exists()) {
                try {
                    noMediaFilePath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static Bitmap decodeSampledBitmap(String path, int longestEdge, float maxRatio) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first decode reads only outWidth and outHeight, so it allocates no pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opt);
            opt.inJustDecodeBounds = false;
            opt.inSampleSize = 1;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            int originLongestEdge = Math.max(opt.outWidth, opt.outHeight);

            // The sample size doubles until the scaled longest edge is within maxRatio of the
            // target. With 4000 px, a target of 500 and a ratio of 1.8, the ratio goes 8, 4, 2, 1,
            // giving inSampleSize 8.
            while ((float) originLongestEdge / longestEdge > maxRatio) {
                opt.inSampleSize <<= 1;
                originLongestEdge >>= 1;
            }

            // Any exception, such as a missing file, is swallowed, and the method returns null.
            bmp = BitmapFactory.decodeFile(path, opt);

        } catch (Exception e) {
        }
        return bmp;
    }

    public static byte[] bitmapToPng(Bitmap bmp) {
        byte[] buffer = null;
        if (bmp == null) {
            return buffer;
        }

        // Sizes the stream's initial capacity at 8 bytes per pixel, for example 80,000 bytes for
        // 100 by 100, which avoids most regrowth during compression.
        int bytes = bmp.getWidth() * bmp.getHeight() * 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes);

        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);

        buffer = out.toByteArray();
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    public static int getExifRotation(String imgPath) {
        try {
            ExifInterface exif = new ExifInterface(imgPath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int digree = 0;
            // Only the three pure rotations give a non-zero angle; flipped or unknown
            // orientations, and read failures, return 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;

                default:
                    break;
            }

            return digree;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBitmap = null;
        Matrix m = new Matrix();
        // Rotates about the bitmap's centre; createBitmap then sizes the result to fit the rotated
        // image.
        m.setRotate(rotate, w / 2.0f, h / 2.0f);
        try {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
        } catch (OutOfMemoryError e) {
            System.gc();
            // If memory runs out, the original unrotated bitmap is returned and stays usable.
            return bitmap;
        }
        try {
            if (!bitmap.isRecycled()) {
                // On success the input bitmap is recycled, so callers must use only the returned
                // bitmap afterwards.
                bitmap.recycle();
            }
            return newBitmap;
        } catch (OutOfMemoryError e) {
            System.gc();
            return newBitmap;
        }
    }

    public static Bitmap decodeUprightBitmap(String imgPath) {
        int exifRoatation = getExifRotation(imgPath);
        if (exifRoatation != 0) {
            // Decodes with a target of 500 px and a ratio of 1.8, so the longest edge ends up no
            // more than about 900 px before rotation.
            Bitmap bmp = decodeSampledBitmap(imgPath, 500, 1.8f);
            return rotateBitmap(bmp, exifRoatation);
        } else {
            return decodeSampledBitmap(imgPath, 500, 1.8f);
        }
    }

    public static Bitmap decodeFromAppDir(String imageName) {
        Bitmap bitmap = null;
        String imgPath = appDir + imageName;
        if (imgPath != null) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgPath, opt);
            opt.inJustDecodeBounds = false;
            // The sample size aims at about 200 px; for 1000 by 600 it gives max(5, 3) = 5, and
            // the decoder rounds this down to a power of two, giving 4.
            opt.inSampleSize = Math.max(opt.outWidth / 200, opt.outHeight / 200);
            if (opt.inSampleSize < 1)
                opt.inSampleSize = 1;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                Bitmap newBitmap = BitmapFactory.decodeFile(imgPath, opt);
                if (newBitmap != bitmap) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    bitmap = newBitmap;
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory is only logged, and the method then returns null.
                Log.e("higo", e.toString());
            }
        }

        return bitmap;
    }

    public static Intent buildPickerIntent(ArrayList<String> current, int maxCount, Activity activity) {
        Intent picker;
        // A maxCount of -1 selects the system image chooser; any other value opens the in-app
        // album.
        if (maxCount == -1) {
            picker = new Intent(Intent.ACTION_GET_CONTENT, null);
            picker.setType("image/*");
            picker.putExtra("return-data", false);
        } else {
            picker = new Intent(activity, PhotoAlbumActivity.class);
            if (current == null) {
                // With no current selection, the album is set to single choice and a limit of 1,
                // whatever maxCount is.
                picker.putExtra("multipleChoice", false);
                picker.putExtra("maxCount", 1);
            } else {
                picker.putExtra("multipleChoice", true);
                // Passes the already selected paths so the album can show them as chosen, limited
                // to maxCount.
                picker.putExtra("select_paths", current);
                picker.putExtra("maxCount", maxCount);
            }
        }

        return picker;
    }


}
