/*
 * Bottom sheet that offers to save one image URL to the gallery. onCreate docks the window at the
 * bottom at full width, shows a thumbnail, and wires the confirm and cancel buttons to onClick.
 * Confirm dismisses the sheet, checks for an SD card and a non-empty URL, then saveImage fetches
 * the bitmap through ImageWrapper, writes it to the gallery and reports the outcome in a toast,
 * with a progress dialog on the host activity in the meantime. Saving requires the dialog's
 * context to be a BaseActivity, because onClick casts it.
 */
package com.valnorix.higirl.ui.my_goods;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.BitmapUtil;
import com.valnorix.higirl.utils.ImageUtils;
import com.squareup.picasso.ImageWrapper;

public class SaveImageDialog extends Dialog implements
        android.view.View.OnClickListener {

    private String imageUrl;
    private Context context;
    /**
     * Always true here; it decides whether the thumbnail is shown.
     */
    private boolean showPreview = true;

    public SaveImageDialog(Context context, String url) {
        // The same style serves as the dialog theme and, in onCreate, as the window animations.
        super(context, R.style.Theme_animation);
        this.context = context;
        this.imageUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_save_image_dialog);
        final Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Bottom gravity plus a FILL_PARENT width make the sheet span the bottom edge of the
        // screen.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width =android.view.WindowManager.LayoutParams.FILL_PARENT;
        dialogWindow.setAttributes(layoutParams);

        ImageView smallPicView = (ImageView) findViewById(R.id.small_pic);
        smallPicView.setVisibility(showPreview ? View.VISIBLE : View.GONE);
        // The thumbnail is loaded through ImageWrapper with the application instance as its
        // context.
        ImageWrapper.with(HiGirl.getInstance()).load(imageUrl).into(smallPicView);
        
        TextView ensureView = (TextView) findViewById(R.id.save_image_ensure);
        TextView cancelView = (TextView) findViewById(R.id.save_image_cancel);
        cancelView.setOnClickListener(this);
        ensureView.setOnClickListener(this);
        setCanceledOnTouchOutside(true);
    }

    private void saveImage(final String url, final BaseActivity activity) {
        // Shows a progress dialog on the host activity; the finally block below dismisses it.
        activity.showDialog("图片保存中...");

        // The finally block queues dismissDialog as soon as fetch returns, whether or not
        // onSuccess has run by then.
        try {
            ImageWrapper.with(HiGirl.getInstance()).load(url).fetch(new ImageWrapper.CallBack() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    // A null bitmap counts as a failure and shows the failure toast.
                    if (bitmap != null) {
                        // Writes to the gallery on whatever thread delivers onSuccess; only the
                        // toasts are posted to the UI thread.
                        BitmapUtil.saveToGallery(getContext(), bitmap);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppToast.makeToast(context,
                                        context.getResources().getString(
                                            R.string.save_img_success),
                                        0).show();
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data_loaded_failed_tip();
                            }
                        });
                    }
                }
            });
        } catch(Exception e) {
            // An exception thrown while calling load or fetch shows the failure toast.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    data_loaded_failed_tip();
                }
            });
        } finally {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.dismissDialog();
                }
            });
        }
    }
    
    /**
     * One failure toast shared by three cases: an empty URL, a null bitmap and a thrown exception.
     */
    private void data_loaded_failed_tip() {
        AppToast.makeToast(context,
                context.getResources().getString(R.string.save_img_fail),
                0).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.save_image_ensure:
            // The sheet is dismissed before saving starts, so the progress dialog and toasts
            // appear over the host activity alone.
            dismiss();
            // Without a mounted SD card only a dedicated message is shown, and nothing is fetched.
            if (ImageUtils.isSdCardMounted()) {
                if (TextUtils.isEmpty(imageUrl)) {
                   data_loaded_failed_tip();
                } else {
                    // This cast requires the context given to the constructor to be a
                    // BaseActivity.
                    saveImage(imageUrl, (BaseActivity)context);

                }
            } else {
                AppToast.makeToast(context,
                        context.getResources().getString(
                                R.string.save_img_no_sd_card),
                        0).show();
            }
            break;
        
        case R.id.save_image_cancel:
            dismiss();
            break;

        default:
            break;
        }

    }
}
