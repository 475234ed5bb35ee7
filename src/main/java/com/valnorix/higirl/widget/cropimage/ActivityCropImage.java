/*
 * Implements the crop screen. It takes a source path and an output size through the launch intent,
 * decodes the image, turns it upright and lets the user position it under CropFrameView's frame.
 * On confirm, cropAndSave maps the frame from screen coordinates into bitmap pixels using the
 * bitmap rectangle shown by ImageViewTouch. It then draws that region into a new bitmap of the
 * output size and saves it as a JPEG in the cache directory. The decoded source bitmap is held
 * from onCreate until onDestroy, which recycles it after the view has released it.
 */
package com.valnorix.higirl.widget.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valnorix.higirl.R;
import com.valnorix.util.BitmapUtil;

import java.io.File;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Crop screen. Shows the image at the given path under a frame of the requested aspect ratio; the
 * user moves and zooms the image, and confirming cuts out what lies inside the frame, scales it to
 * exactly the requested width x height, writes it as a JPEG file and returns RESULT_OK with the
 * file's path in the result extra. Cancel (or back) returns RESULT_CANCELED.
 * <p>
 * Callers read the path under any of CROPPED_IMAGE_PATH, RESULT_PATH, EXTRA_CROPPED_PATH or
 * EXTRA_RESULT_PATH: they are the same key.
 */
public class ActivityCropImage extends Activity implements View.OnClickListener {

    /** Result extra: path of the cropped JPEG file. */
    public static final String RESULT_PATH = "cropped_image_path";
    /**
     * Aliases of RESULT_PATH; all four resolve to the same extra key.
     */
    public static final String CROPPED_IMAGE_PATH = RESULT_PATH;
    public static final String EXTRA_CROPPED_PATH = RESULT_PATH;
    public static final String EXTRA_RESULT_PATH = RESULT_PATH;

    private static final String EXTRA_SOURCE_PATH = "source_path";
    private static final String EXTRA_WIDTH = "crop_width";
    private static final String EXTRA_HEIGHT = "crop_height";

    /** Longest side the source is decoded at; enough for the 750 px crops the app asks for. */
    private static final int MAX_SOURCE_SIZE = 2048;

    private ImageViewTouch imageView;
    private CropFrameView frameView;

    private Bitmap sourceBitmap;
    /**
     * Requested output size in pixels. It is 0 when the caller sent none, and cropAndSave then
     * uses the frame's size measured in bitmap pixels.
     */
    private int outputWidth;
    private int outputHeight;

    /**
     * Opens the crop screen for the image at path; the result comes back to activity's
     * onActivityResult under requestCode.
     */
    public static void startCrop(Activity activity, String path, int width, int height, int requestCode) {
        Intent intent = new Intent(activity, ActivityCropImage.class);
        intent.putExtra(EXTRA_SOURCE_PATH, path);
        intent.putExtra(EXTRA_WIDTH, width);
        intent.putExtra(EXTRA_HEIGHT, height);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Same as {@link #startCrop}. */
    public static void start(Activity activity, String path, int width, int height, int requestCode) {
        startCrop(activity, path, width, height, requestCode);
    }

    /** Same as {@link #startCrop}. */
    public static void startForResult(Activity activity, String path, int width, int height, int requestCode) {
        startCrop(activity, path, width, height, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_crop_image);

        imageView = (ImageViewTouch) findViewById(R.id.crop_image);
        frameView = (CropFrameView) findViewById(R.id.crop_frame);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_confirm).setOnClickListener(this);

        Intent intent = getIntent();
        String path = intent.getStringExtra(EXTRA_SOURCE_PATH);
        outputWidth = intent.getIntExtra(EXTRA_WIDTH, 0);
        outputHeight = intent.getIntExtra(EXTRA_HEIGHT, 0);
        // Without a usable size the crop keeps a square of the frame's pixel size.
        frameView.setAspect(outputWidth, outputHeight);

        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            // Decoded at a capped size, then rotated by the EXIF angle, so the image the user
            // frames matches the pixels that get cut.
            sourceBitmap = BitmapUtil.decodeWithMaxSize(path, MAX_SOURCE_SIZE);
            sourceBitmap = BitmapUtil.rotateBitmap(sourceBitmap, BitmapUtil.getExifRotation(path));
        }
        // Reached for a missing or non-file path as well as a failed decode. The screen closes at
        // once with RESULT_CANCELED.
        if (sourceBitmap == null) {
            Toast.makeText(this, R.string.widget_crop_load_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // FIT_TO_SCREEN starts with the whole image visible; the user then zooms and pans it under
        // the frame.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.setImageBitmap(sourceBitmap);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.crop_confirm) {
            String path = cropAndSave();
            // On failure the screen stays open, so the user can confirm again or cancel.
            if (path == null) {
                Toast.makeText(this, R.string.widget_crop_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra(RESULT_PATH, path);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Cuts the part of the bitmap that lies under the frame and draws it into a bitmap of the
     * output size. Parts of the frame not covered by the image stay white.
     *
     * @return the written file, or null when it could not be made
     */
    private String cropAndSave() {
        RectF frame = frameView.getFrameRect();
        RectF shown = imageView.getBitmapRect();
        if (sourceBitmap == null || shown == null || shown.width() <= 0 || shown.height() <= 0
                || frame.width() <= 0 || frame.height() <= 0) {
            return null;
        }

        // view pixels per bitmap pixel
        float scale = shown.width() / sourceBitmap.getWidth();

        // Without a requested size, the output takes the frame's size in bitmap pixels: a 900 px
        // wide frame at scale 0.5 gives 1800.
        int width = outputWidth > 0 ? outputWidth : Math.round(frame.width() / scale);
        int height = outputHeight > 0 ? outputHeight : Math.round(frame.height() / scale);

        // The frame in bitmap coordinates, clipped to the bitmap.
        RectF wanted = new RectF((frame.left - shown.left) / scale, (frame.top - shown.top) / scale,
                (frame.right - shown.left) / scale, (frame.bottom - shown.top) / scale);
        // With shown.left 0 and frame.left 100 at scale 0.5, wanted.left is 200. A frame reaching
        // past the image edge gives values below 0 or beyond the bitmap size, which the intersect
        // below trims.
        RectF available = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        RectF src = new RectF(wanted);
        // intersect both tests and clips src. A false result means the frame lies entirely off the
        // image.
        if (!src.intersect(available)) {
            return null;
        }

        // Where the clipped part lands in the output.
        float outScaleX = width / wanted.width();
        // The scales use the unclipped wanted size, so the whole frame maps onto the output. A
        // 2000 px wide wanted region drawn into 750 px gives 0.375, and a src trimmed to start 100
        // px right of wanted.left lands at dst.left 37.5.
        float outScaleY = height / wanted.height();
        RectF dst = new RectF((src.left - wanted.left) * outScaleX, (src.top - wanted.top) * outScaleY,
                (src.right - wanted.left) * outScaleX, (src.bottom - wanted.top) * outScaleY);

        Bitmap output;
        try {
            // An allocation failure is reported as a failed crop instead of being thrown.
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(output);
        // The white fill shows wherever the frame extended past the image.
        canvas.drawColor(Color.WHITE);
        // src is rounded to whole bitmap pixels for drawBitmap, while dst keeps fractional output
        // positions.
        Rect srcRect = new Rect(Math.round(src.left), Math.round(src.top), Math.round(src.right), Math.round(src.bottom));
        canvas.drawBitmap(sourceBitmap, srcRect, dst, new Paint(Paint.FILTER_BITMAP_FLAG));

        // Uses the external cache when it exists, otherwise the internal cache. The millisecond
        // timestamp in the name keeps crops made at different moments apart.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        boolean saved = BitmapUtil.saveBitmap(output, file, Bitmap.CompressFormat.JPEG, 90);
        // The output is recycled whether or not saving worked; only the path is returned.
        output.recycle();
        return saved ? file.getAbsolutePath() : null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageView != null) {
            // Detaches the bitmap from the view first, so the view never draws it after it is
            // recycled.
            imageView.setImageBitmap(null);
        }
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }
}
