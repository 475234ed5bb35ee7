/*
 * Drives a five-photo certification form inside the buyer-identify screen, where each slot takes
 * either a camera shot or one album picture. Tapping a slot opens a camera/album dialog whose
 * request codes are launched from the hosting activity; onActivityResult maps each returned code
 * back to its slot and stores the local path in imagePaths. showCertification preloads a previous
 * submission and records its server ids in remoteIds, so isRemote can tell kept images from newly
 * picked ones. submit needs all five slots filled; it uploads only the local paths, swaps them for
 * returned ids in slot order, then postIdentify sends the five ids and handles the reply.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageListCallback;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.ImageUploader;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ViewIdentifyNativeOffice extends LinearLayout implements View.OnClickListener, IdentifyView {

    /**
     * Set from the constructor's Context by a cast, so this view only works when inflated by an
     * ActivityBuyerIdentify; any other host throws ClassCastException in initViews.
     */
    private ActivityBuyerIdentify activity;

    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private ImageView imageFour;
    private ImageView imageFive;
    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private RelativeLayout layoutThree;
    private RelativeLayout layoutFour;
    private RelativeLayout layoutFive;
    /**
     * Slot index 0 to 4 mapped to either a local file path chosen by the user or a server image
     * id; a slot has no key until something is chosen or loaded, so size() counts filled slots.
     */
    private HashMap<Integer, String> imagePaths;
    // Server image ids per slot, so slots still holding them are not uploaded as local files.
    private HashMap<Integer, String> remoteIds = new HashMap<Integer, String>();
    private ImageView maskOne;
    private ImageView maskTwo;
    private ImageView maskThree;
    private ImageView maskFour;
    private ImageView maskFive;
    /**
     * Each slot has its own camera and album codes, 1000 to 1009 in pairs, so a single
     * onActivityResult switch can tell which slot a result belongs to.
     */
    private final int photoRequestOne = 1000;
    private final int albumRequestOne = 1001;
    private final int cropRequestOne = 1010;
    private final int photoRequestTwo = 1002;
    private final int albumRequestTwo = 1003;
    private final int cropRequestTwo = 1011;
    private final int photoRequestThree = 1004;
    private final int albumRequestThree = 1005;
    private final int cropRequestThree = 1012;
    private final int photoRequestFour = 1006;
    private final int albumRequestFour = 1007;
    private final int cropRequestFour = 1013;
    private final int photoRequestFive = 1008;
    private final int albumRequestFive = 1009;
    private final int cropRequestFive = 1014;
    /**
     * Both the number of required slots and the minimum image count accepted from a certification
     * response.
     */
    private final int imageCount = 5;

    /**
     * Every constructor ends in initViews, so the layout and listeners exist however the view is
     * created.
     */
    public ViewIdentifyNativeOffice(Context context) {
        super(context);
        initViews(context);
    }

    public ViewIdentifyNativeOffice(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewIdentifyNativeOffice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        activity = (ActivityBuyerIdentify) context;
        imagePaths = new HashMap<Integer, String>();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with this as root and attachToRoot true, so the children below are found on
        // this view itself.
        inflater.inflate(R.layout.view_identify_native_office, this, true);
        imageOne = (ImageView) findViewById(R.id.imageOne);
        imageTwo = (ImageView) findViewById(R.id.imageTwo);
        imageThree = (ImageView) findViewById(R.id.imageThree);
        imageFour = (ImageView) findViewById(R.id.imageFour);
        imageFive = (ImageView) findViewById(R.id.imageFive);
        layoutOne = (RelativeLayout) findViewById(R.id.llOne);
        layoutTwo = (RelativeLayout) findViewById(R.id.llTwo);
        layoutThree = (RelativeLayout) findViewById(R.id.llThree);
        layoutFour = (RelativeLayout) findViewById(R.id.llFour);
        layoutFive = (RelativeLayout) findViewById(R.id.llFive);
        maskOne = (ImageView) findViewById(R.id.mask1);
        maskTwo = (ImageView) findViewById(R.id.mask2);
        maskThree = (ImageView) findViewById(R.id.mask3);
        maskFour = (ImageView) findViewById(R.id.mask4);
        maskFive = (ImageView) findViewById(R.id.mask5);

        // Only the slot containers listen for taps; the images and masks inside them rely on the
        // container for clicks.
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        layoutFive.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each slot passes its own pair of request codes, which is what lets the result be routed
        // back to that slot.
        switch (view.getId()) {
            case R.id.llOne:
                showPickDialog(photoRequestOne, albumRequestOne);
                break;
            case R.id.llTwo:
                showPickDialog(photoRequestTwo, albumRequestTwo);
                break;
            case R.id.llThree:
                showPickDialog(photoRequestThree, albumRequestThree);
                break;
            case R.id.llFour:
                showPickDialog(photoRequestFour, albumRequestFour);
                break;
            case R.id.llFive:
                showPickDialog(photoRequestFive, albumRequestFive);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks or results without data leave the slot unchanged, keeping any earlier
        // path or server id.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        switch (requestCode) {
            case photoRequestOne: {
                // The camera result carries one path in the "photo_path" extra; an empty or
                // missing path leaves the slot untouched.
                String path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(path,
                            imageOne, ImageOptions.localImage);
                    // Overwrites whatever the slot held, including a server id from
                    // showCertification, which makes isRemote false for it and so queues the new
                    // file for upload.
                    imagePaths.put(0, path);
                    // Child 0 of the slot container is hidden as the empty-slot placeholder, the
                    // mask is shown and child 1 is cast to TextView with its label turned white,
                    // matching what showCertification does for loaded slots.
                    layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskOne.setVisibility(View.VISIBLE);
                    ((TextView) layoutOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case albumRequestOne: {
                // The album result is an array under "select_paths"; only its first entry is used,
                // so extra selections are ignored.
                String[] pathArray = data.getStringArrayExtra("select_paths");
                if (pathArray != null && pathArray.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathArray[0],
                            imageOne, ImageOptions.localImage);
                    imagePaths.put(0, pathArray[0]);
                    layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskOne.setVisibility(View.VISIBLE);
                    ((TextView) layoutOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case photoRequestTwo: {
                String path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(path,
                            imageTwo, ImageOptions.localImage);
                    imagePaths.put(1, path);
                    layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskTwo.setVisibility(View.VISIBLE);
                    ((TextView) layoutTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case albumRequestTwo: {
                String[] pathArray = data.getStringArrayExtra("select_paths");
                if (pathArray != null && pathArray.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathArray[0],
                            imageTwo, ImageOptions.localImage);
                    imagePaths.put(1, pathArray[0]);
                    layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskTwo.setVisibility(View.VISIBLE);
                    ((TextView) layoutTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case photoRequestThree: {
                String path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(path,
                            imageThree, ImageOptions.localImage);
                    imagePaths.put(2, path);
                    layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskThree.setVisibility(View.VISIBLE);
                    ((TextView) layoutThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case albumRequestThree: {
                String[] pathArray = data.getStringArrayExtra("select_paths");
                if (pathArray != null && pathArray.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathArray[0],
                            imageThree, ImageOptions.localImage);
                    imagePaths.put(2, pathArray[0]);
                    layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskThree.setVisibility(View.VISIBLE);
                    ((TextView) layoutThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case photoRequestFour: {
                String path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(path,
                            imageFour, ImageOptions.localImage);
                    imagePaths.put(3, path);
                    layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFour.setVisibility(View.VISIBLE);
                    ((TextView) layoutFour.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case albumRequestFour: {
                String[] pathArray = data.getStringArrayExtra("select_paths");
                if (pathArray != null && pathArray.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathArray[0],
                            imageFour, ImageOptions.localImage);
                    imagePaths.put(3, pathArray[0]);
                    layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFour.setVisibility(View.VISIBLE);
                    ((TextView) layoutFour.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case photoRequestFive: {
                String path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(path,
                            imageFive, ImageOptions.localImage);
                    imagePaths.put(4, path);
                    layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFive.setVisibility(View.VISIBLE);
                    ((TextView) layoutFive.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
            break;
            case albumRequestFive: {
                String[] pathArray = data.getStringArrayExtra("select_paths");
                if (pathArray != null && pathArray.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathArray[0],
                            imageFive, ImageOptions.localImage);
                    imagePaths.put(4, pathArray[0]);
                    layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFive.setVisibility(View.VISIBLE);
                    ((TextView) layoutFive.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Builds a two-choice dialog whose actions start the camera or album picker on the hosting
     * activity with the given codes and dismiss the dialog.
     */
    private void showPickDialog(final int photoRequestCode, final int albumRequestCode) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.show();
        // The window is taken after show(), and the custom layout is set onto it afterwards, so it
        // replaces the dialog's default content.
        Window window = dlg.getWindow();

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_camera, null);
        //设置对话框布局
        window.setContentView(view);
        TextView nameTip = (TextView) view.findViewById(R.id.nametip);
        nameTip.setText("请选择                              ");
        TextView cameraText = (TextView) view.findViewById(R.id.privatechatwithsomebody);
        TextView albumText = (TextView) view.findViewById(R.id.jubao);

        cameraText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentFactory.createCaptureIntent(activity, 750,
                        750);
                // Started on the activity rather than this view, so the result is delivered to the
                // activity and reaches this class only through its onActivityResult.
                activity.startActivityForResult(intent, photoRequestCode);
                dlg.dismiss();
            }
        }
        );

        albumText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts with an empty preselection list, so the picker never shows earlier
                // choices as selected.
                Intent intent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 1, activity);
                activity.startActivityForResult(intent, albumRequestCode);
                dlg.dismiss();
            }
        }
        );
    }

    /**
     * A null from collectPaths means the toast was already shown and nothing is sent. An empty
     * list means no slot holds a local path, so the request goes out with no upload.
     */
    @Override
    public void submit(final String groupId) {
        // Paths must be collected before any upload, since the null check decides whether anything
        // is sent at all.
        final ArrayList<String> photoPaths = collectPaths();
        if (photoPaths != null) {
            if (photoPaths.size() == 0) {
                postIdentify(groupId);
            } else {
                // A progress dialog covers the upload; postIdentify runs only from onSuccess,
                // after the local paths have been replaced by ids.
                activity.showDialog("通讯中");
                ImageUploader.getInstance().uploadImages(activity, photoPaths, new ImageListCallback() {
                    @Override
                    public void onSuccess(ArrayList<ImageInfoModel> list) {
                        activity.dismissDialog();
                        // Must run before postIdentify so the exp fields carry uploaded ids rather
                        // than local file paths.
                        replaceWithUploaded(list);
                        postIdentify(groupId);
                    }

                    @Override
                    public void onFinish() {
                        // Also dismisses the progress dialog here, so it is closed when the upload
                        // ends without onSuccess.
                        activity.dismissDialog();
                    }
                });
            }
        }
    }

    /**
     * 获取已填好的照片路径
     *
     * @return 照片路径列表，未选满时返回null
     */
    private ArrayList<String> collectPaths() {
        ArrayList<String> photoPaths = null;
        // Counts keys, so slots holding server ids count as filled; for example after
        // showCertification loaded all five and nothing was re-picked, size is 5, every slot is
        // remote, and an empty list is returned.
        if (imagePaths == null || imagePaths.size() < imageCount) {
            AppToast.showShortToast("请选择图片");
        } else {
            photoPaths = new ArrayList<String>();
            String path;
            for (int i = 0; i < imageCount; i++) {
                path = imagePaths.get(i);
                // Only slots whose value is not the recorded server id are uploaded; the resulting
                // list is in slot order, which replaceWithUploaded depends on.
                if (!TextUtils.isEmpty(path) && !isRemote(i)) {
                    photoPaths.add(path);
                }
            }
        }
        return photoPaths;
    }

    @Override
    public void showCertification(CertificationResponse response) {
        // Fewer than five images, or any missing part of the response, leaves the form empty and
        // editable, since the code below reads indices 0 to 4 directly.
        if (response == null || response.data == null || response.data.images == null
                || response.data.images.size() < imageCount) return;
        // Statuses 1 and 3 lock all five slots against new picks; other statuses leave them
        // tappable so images can be replaced.
        if (response.data.status == 1 || response.data.status == 3) {
            layoutOne.setClickable(false);
            layoutTwo.setClickable(false);
            layoutThree.setClickable(false);
            layoutFour.setClickable(false);
            layoutFive.setClickable(false);
        }
        // All five slots are shown as filled, placeholder hidden, label white and mask visible,
        // even if a given image has an empty original URL.
        layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
        ((TextView) layoutOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) layoutTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) layoutThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) layoutFour.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) layoutFive.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        maskOne.setVisibility(View.VISIBLE);
        maskTwo.setVisibility(View.VISIBLE);
        maskThree.setVisibility(View.VISIBLE);
        maskFour.setVisibility(View.VISIBLE);
        maskFive.setVisibility(View.VISIBLE);

        // A slot is loaded only when its original URL is non-empty; its image id, not the URL,
        // goes into imagePaths because the certification request expects ids.
        if (!TextUtils.isEmpty(response.data.images.get(0).image_original)) {
            HiGirl.getInstance().getImageWrapper().displayImage(response.data.images.get(0).image_original,
                    imageOne, ImageOptions.remoteImage);
            imagePaths.put(0, response.data.images.get(0).image_id);
        }
        if (!TextUtils.isEmpty(response.data.images.get(1).image_original)) {
            HiGirl.getInstance().getImageWrapper().displayImage(response.data.images.get(1).image_original,
                    imageTwo, ImageOptions.remoteImage);
            imagePaths.put(1, response.data.images.get(1).image_id);
        }
        if (!TextUtils.isEmpty(response.data.images.get(2).image_original)) {
            HiGirl.getInstance().getImageWrapper().displayImage(response.data.images.get(2).image_original,
                    imageThree, ImageOptions.remoteImage);
            imagePaths.put(2, response.data.images.get(2).image_id);
        }
        if (!TextUtils.isEmpty(response.data.images.get(3).image_original)) {
            HiGirl.getInstance().getImageWrapper().displayImage(response.data.images.get(3).image_original,
                    imageFour, ImageOptions.remoteImage);
            imagePaths.put(3, response.data.images.get(3).image_id);
        }
        if (!TextUtils.isEmpty(response.data.images.get(4).image_original)) {
            HiGirl.getInstance().getImageWrapper().displayImage(response.data.images.get(4).image_original,
                    imageFive, ImageOptions.remoteImage);
            imagePaths.put(4, response.data.images.get(4).image_id);
        }
        // Records the same ids separately so isRemote stays true for these slots until the user
        // picks a new image into one of them.
        for (int i = 0; i < imageCount; i++) {
            if (!TextUtils.isEmpty(response.data.images.get(i).image_original)) {
                remoteIds.put(i, response.data.images.get(i).image_id);
            }
        }
    }

    /**
     * True only while the slot still holds exactly the server id recorded for it; a slot with no
     * recorded id, or one replaced by a local path, is treated as local.
     */
    private boolean isRemote(int slot) {
        String id = remoteIds.get(slot);
        return id != null && id.equals(imagePaths.get(slot));
    }

    /**
     * Swaps each filled slot's local path for the uploaded image id. It relies on the upload list
     * holding exactly one entry per slot with a local path, in slot order 0 to 4, which is the order
     * collectPaths built it in. Each such slot consumes the head of the list, so local paths in
     * slots 0, 2 and 3 take list items 0, 1 and 2 in turn.
     */
    private void replaceWithUploaded(ArrayList<ImageInfoModel> uploadedList) {
        // Walks the slots in the same 0 to 4 order collectPaths used, so the list head always
        // matches the next local slot.
        for (int i = 0; i < 5; i++) {
            // A missing slot or one already holding a server id is skipped without consuming a
            // list entry, which keeps the remaining entries aligned with the later slots.
            if (imagePaths != null && imagePaths.get(i) != null && !isRemote(i)) {
                // If the upload list has fewer entries than local slots, remove(0) throws
                // IndexOutOfBoundsException.
                String id = uploadedList.remove(0).image_id;
                imagePaths.put(i, id);
                // Marking the slot remote means a later submit, for example after the request
                // below fails, sends this id again instead of re-uploading the file.
                remoteIds.put(i, id);
            }
        }
    }

    /**
     * Sends the certification request with type "4" and the five slot values; by this point each
     * value is a server id, either loaded by showCertification or swapped in by
     * replaceWithUploaded.
     */
    private void postIdentify(String groupId) {
        // The account is fetched before the request so the callback updates the same object that
        // was current when submitting.
        final Account account = HiGirl.getInstance().getAccount();
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("group_id", groupId));
        pairs.add(new BasicNameValuePair("certification_type", "4"));
        // A slot with no key yields a null value here; submit avoids that by requiring all five
        // slots before calling this method.
        pairs.add(new BasicNameValuePair("exp1", imagePaths.get(0)));
        pairs.add(new BasicNameValuePair("exp2", imagePaths.get(1)));
        pairs.add(new BasicNameValuePair("exp3", imagePaths.get(2)));
        pairs.add(new BasicNameValuePair("exp4", imagePaths.get(3)));
        pairs.add(new BasicNameValuePair("exp5", imagePaths.get(4)));
        ApiCallback callback = new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                String response = result;
                CommonModel model = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);

                // A reply that cannot be parsed gives a null model and nothing is shown; a nonzero
                // code shows the server's message instead.
                if (model != null)
                    if (model.code == 0) {
                        // Marks the buyer as pending review locally and persists it, so the new
                        // state survives after this screen closes.
                        account.buyerIdentifyState = 1;
                        account.saveToPreference();
                        AppToast.showShortToast("提交成功，我们会在48小时内审核，审核结果会以短信通知");
                        // When the stored settle-down step is 6 it is advanced to 7 and the guide
                        // for step 7 is shown, keeping this screen open; otherwise the activity
                        // finishes with RESULT_OK.
                        if (AppPrefs.getSettleDown() == 6) {
                            AppPrefs.setSettleDown(7);
                            ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), activity, new HashMap<String, Object>());
                        } else {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    } else {
                        AppToast.showShortToast(model.message);
                    }
            }

            @Override
            public void onException(ApiException ex) {
                // Network or API failures only show a toast; uploaded ids stay in imagePaths and
                // remoteIds, so a retry skips the upload.
                AppToast.showShortToast("买手认证失败");
            }
        };
        // Request is sent through RequestHelper.get with the activity as context, and the callback
        // above handles both the reply and failures.
        RequestHelper.get(activity, pairs, ApiEndpoints.groupCertificationPath, callback);
    }

}
