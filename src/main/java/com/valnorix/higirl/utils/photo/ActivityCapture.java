/*
 * Takes one photo with the camera app and returns a cropped copy. onCreate reads the crop size,
 * creates an empty media-store entry for the full-size shot and starts the camera.
 * onActivityResult reads the shot, deletes that entry, crops it, saves it as a JPEG file and
 * finishes with the file path. shotUri is kept across recreation through the saved state, since
 * the camera may run while this activity is destroyed. Every path ends in finishWith, which sets
 * either RESULT_OK with a path or RESULT_CANCELED.
 */
package com.valnorix.higirl.utils.photo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera app and returns it cut to the size asked for: the extras
 * "crop_width" and "crop_height" (px) give the shape; the photo's middle part of that shape is
 * kept and scaled down to at most that size. The result is the file path under "photo_path"
 * (RESULT_OK). Without a camera app, or when the shot is cancelled, it returns RESULT_CANCELED.
 */
public class ActivityCapture extends Activity {

    private static final int REQUEST_CAMERA = 1;
    /**
     * Key for shotUri in the saved state. Without it, a recreated activity could neither read nor
     * delete the entry the camera wrote to.
     */
    private static final String STATE_URI = "shot_uri";

    private Uri shotUri;
    private int cropWidth;
    private int cropHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing crop extra gives 0, and crop then keeps the whole photo.
        cropWidth = getIntent().getIntExtra("crop_width", 0);
        cropHeight = getIntent().getIntExtra("crop_height", 0);
        // On recreation the camera is already running or has returned. Returning here avoids
        // starting a second capture and only restores the URI.
        if (savedInstanceState != null) {
            shotUri = savedInstanceState.getParcelable(STATE_URI);
            return;
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (camera.resolveActivity(getPackageManager()) == null) {
            AppToast.showShortToast("没有可用的相机");
            finishWith(null);
            return;
        }
        // The camera writes the full-size shot to a new media entry, which is removed once read.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The entry is created before the camera starts. If insert returns null, the camera gets
        // no output URI and readShot falls back to the small picture in "data".
        shotUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (shotUri != null) {
            camera.putExtra(MediaStore.EXTRA_OUTPUT, shotUri);
        }
        startActivityForResult(camera, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_URI, shotUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Bitmap shot = null;
        if (resultCode == RESULT_OK) {
            // A cancelled shot leaves shot null but still reaches the delete below, so the empty
            // entry doesn't stay behind.
            shot = readShot(data);
        }
        if (shotUri != null) {
            // The entry is removed only after readShot has decoded it into memory. The saved
            // result is a separate file from AreaFileLocator.
            getContentResolver().delete(shotUri, null, null);
        }
        if (shot == null) {
            finishWith(null);
            return;
        }
        Bitmap cropped = crop(shot, cropWidth, cropHeight);
        String path = AreaFileLocator.createImageFile().getAbsolutePath();
        // JPEG quality 90. A failed save ends as RESULT_CANCELED, the same as a cancelled shot.
        finishWith(FileUtils.saveBitmap(cropped, path, 90) ? path : null);
    }

    /** The full-size shot, or the small one the camera puts in "data" when it wrote none. */
    private Bitmap readShot(Intent data) {
        if (shotUri != null) {
            InputStream in = null;
            try {
                in = getContentResolver().openInputStream(shotUri);
                // openInputStream may give null, and decodeStream gives null for an empty or
                // unreadable entry. Both fall through to the thumbnail.
                Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing left to do
                    }
                }
            }
        }
        // Only used when the full-size shot could not be read. The picture in "data" is small, so
        // the crop may come out below the asked size.
        if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            return (Bitmap) data.getExtras().get("data");
        }
        return null;
    }

    /**
     * The middle part of the bitmap with the aspect width:height, scaled down to at most
     * width x height. A size of 0 keeps the bitmap as it is.
     */
    static Bitmap crop(Bitmap source, int width, int height) {
        // Either size 0 or less turns cropping off entirely.
        if (width <= 0 || height <= 0) {
            return source;
        }
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        int cutW = srcW;
        // Widths and heights are multiplied as long so that large photos can't overflow int. For a
        // 4000x3000 photo and 800x800: cutH = 4000*800/800 = 4000 > 3000, so cutH = 3000 and cutW
        // = 3000.
        int cutH = (int) ((long) srcW * height / width);
        if (cutH > srcH) {
            cutH = srcH;
            cutW = (int) ((long) srcH * width / height);
        }
        // The cut is centred: in the example the offsets are (4000-3000)/2 = 500 and 0. Integer
        // division drops an odd leftover pixel.
        Bitmap cut = Bitmap.createBitmap(source, (srcW - cutW) / 2, (srcH - cutH) / 2, cutW, cutH);
        // The cut is only scaled down: the example's 3000 wide cut becomes 800x800. A cut no wider
        // than the target is returned at its own size, with the right shape but smaller.
        if (cutW > width) {
            return Bitmap.createScaledBitmap(cut, width, height, true);
        }
        return cut;
    }

    private void finishWith(String path) {
        // null means cancelled. A caller reading "photo_path" only needs to handle RESULT_OK.
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("photo_path", path);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
