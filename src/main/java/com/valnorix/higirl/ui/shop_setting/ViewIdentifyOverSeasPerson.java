/*
 * A LinearLayout that fills three certification image slots and submits them as a certification
 * request for a group. Tapping a slot opens a chooser that starts the camera or a photo picker for
 * result, with request codes specific to that slot. Results reach the host activity and only
 * change the slots when passed on to onActivityResult, which shows the image and stores its local
 * path in imagePaths under the slot index. showCertification fills the same map with server image
 * ids. submit uploads the slots that still hold local files, swaps those paths for the returned
 * ids, and then sends all three values.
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
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.utils.ImageUploader;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.api.ApiCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ViewIdentifyOverSeasPerson extends LinearLayout implements View.OnClickListener, IdentifyView {

    /**
     * Set by casting the constructor's Context, so inflating this view in any other Context throws
     * ClassCastException.
     */
    private ActivityBuyerIdentify activity;

    private ImageView imageOne, imageTwo, imageThree;

    /**
     * Clickable slot containers; child 0 is hidden once the slot is filled, and child 1 must be a
     * TextView, whose colour turns white.
     */
    private RelativeLayout llOne, llTwo, llThree;

    /**
     * Overlays made visible over a filled slot.
     */
    private ImageView mask1, mask2, mask3;

    /**
     * Each slot has one code for the camera and one for the picker; onActivityResult maps each
     * code back to its slot, so every value must be distinct.
     */
    private final int photoOneRequest = 1000;
    private final int pathsOneRequest = 1001;
    private final int extraRequestOne = 1006;

    private final int photoTwoRequest = 1002;
    private final int pathsTwoRequest = 1003;
    private final int extraRequestTwo = 1007;

    private final int photoThreeRequest = 1004;
    private final int pathsThreeRequest = 1005;
    private final int extraRequestThree = 1008;

    /**
     * Key is the slot index 0 to 2; the value is either a local file path or a server image id,
     * and isLocalPath tells them apart by whether the file exists.
     */
    private HashMap<Integer, String> imagePaths;
    /**
     * Slot count; it bounds the loops and the size checks in collectImagePaths and
     * showCertification.
     */
    private final int maxImageCount = 3;

    public ViewIdentifyOverSeasPerson(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ViewIdentifyOverSeasPerson(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewIdentifyOverSeasPerson(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        activity = (ActivityBuyerIdentify) context;
        imagePaths = new HashMap<>();

        // Attached to this view, so the findViewById calls below resolve against the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_identify_overseas_person, this, true);
        imageOne = (ImageView) findViewById(R.id.imageOne);
        imageTwo = (ImageView) findViewById(R.id.imageTwo);
        imageThree = (ImageView) findViewById(R.id.imageThree);
        llOne = (RelativeLayout) findViewById(R.id.llOne);
        llTwo = (RelativeLayout) findViewById(R.id.llTwo);
        llThree = (RelativeLayout) findViewById(R.id.llThree);
        mask1 = (ImageView) findViewById(R.id.mask1);
        mask2 = (ImageView) findViewById(R.id.mask2);
        mask3 = (ImageView) findViewById(R.id.mask3);
        llOne.setOnClickListener(this);
        llTwo.setOnClickListener(this);
        llThree.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llOne:
                // The slot's two request codes are passed on so the chooser's result can be routed
                // back to this slot.
                showPickDialog(photoOneRequest, pathsOneRequest);
                break;

            case R.id.llTwo:
                showPickDialog(photoTwoRequest, pathsTwoRequest);
                break;

            case R.id.llThree:
                showPickDialog(photoThreeRequest, pathsThreeRequest);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without an Intent leave every slot unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case photoOneRequest: {
                    // A capture result carries one path; an empty one is ignored.
                    String path = data.getStringExtra("photo_path");
                    if (!TextUtils.isEmpty(path)) {
                        HiGirl.getInstance().getImageWrapper().displayImage(path, imageOne, ImageOptions.LOCAL_OPTIONS);
                        imagePaths.put(0, path);

                        // Hides the placeholder and shows the mask, so the slot looks filled;
                        // showCertification applies the same styling to every slot.
                        llOne.getChildAt(0).setVisibility(View.INVISIBLE);
                        mask1.setVisibility(View.VISIBLE);
                        ((TextView) llOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));

                    }
                    break;
                }
                case pathsOneRequest: {
                    // Only the first selected path is used; a null or empty array is ignored.
                    String paths[] = data.getStringArrayExtra("select_paths");
                    if (paths != null && paths.length > 0) {
                        HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageOne, ImageOptions.LOCAL_OPTIONS);
                        // Slot one always uses key 0, slot two key 1 and slot three key 2, which
                        // is the order submitCertification sends as exp1 to exp3.
                        imagePaths.put(0, paths[0]);

                        llOne.getChildAt(0).setVisibility(View.INVISIBLE);
                        mask1.setVisibility(View.VISIBLE);
                        ((TextView) llOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));

                    }
                    break;
                }

                case photoTwoRequest: {
                    String path = data.getStringExtra("photo_path");
                    if (!TextUtils.isEmpty(path)) {
                        HiGirl.getInstance().getImageWrapper().displayImage(path, imageTwo, ImageOptions.LOCAL_OPTIONS);
                        imagePaths.put(1, path);

                        llTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                        mask2.setVisibility(View.VISIBLE);
                        ((TextView) llTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                }
                case pathsTwoRequest: {
                    String paths[] = data.getStringArrayExtra("select_paths");
                    if (paths != null && paths.length > 0) {
                        HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageTwo, ImageOptions.LOCAL_OPTIONS);
                        imagePaths.put(1, paths[0]);

                        llTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                        mask2.setVisibility(View.VISIBLE);
                        ((TextView) llTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                }

                case photoThreeRequest: {
                    String path = data.getStringExtra("photo_path");
                    if (!TextUtils.isEmpty(path)) {
                        HiGirl.getInstance().getImageWrapper().displayImage(path, imageThree, ImageOptions.LOCAL_OPTIONS);
                        imagePaths.put(2, path);

                        llThree.getChildAt(0).setVisibility(View.INVISIBLE);
                        mask3.setVisibility(View.VISIBLE);
                        ((TextView) llThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                }
                case pathsThreeRequest: {
                    String paths[] = data.getStringArrayExtra("select_paths");
                    if (paths != null && paths.length > 0) {
                        HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageThree, ImageOptions.LOCAL_OPTIONS);
                        imagePaths.put(2, paths[0]);

                        llThree.getChildAt(0).setVisibility(View.INVISIBLE);
                        mask3.setVisibility(View.VISIBLE);
                        ((TextView) llThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                    }
                    break;
                }
            }
        }
    }

    private void showPickDialog(int photo, int paths) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The custom layout is set on the window after show(), so the AlertDialog's own content,
        // which is installed when the dialog is first shown, does not replace it.
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(v);
        TextView nametip = (TextView) v.findViewById(R.id.nametip);
        nametip.setText("请选择                              ");
        TextView takePic = (TextView) v.findViewById(R.id.privatechatwithsomebody);
        TextView takeFromPhoto = (TextView) v.findViewById(R.id.jubao);
        takePic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = IntentFactory.createCaptureIntent(activity, 750, 750);
                // Started on the activity, so the result returns to the activity under this slot's
                // photo code.
                activity.startActivityForResult(intent, photo);
                dialog.dismiss();
            }
        });
        takeFromPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selectedPaths = new ArrayList<>();
                Intent intent = IntentFactory.createPhotoPickerIntent(selectedPaths, 1, activity);
                // The result comes back under the slot's paths code; onActivityResult reads only
                // the first returned path.
                activity.startActivityForResult(intent, paths);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void submit(final String groupId) {
        ArrayList<String> paths = collectImagePaths();
        // A null list means fewer than three slots are filled; collectImagePaths has already shown
        // a toast, so nothing is sent.
        if (paths != null) {
            // An empty list means no slot holds a local file, so nothing is uploaded before
            // the request.
            if (paths.size() == 0) {
                submitCertification(groupId);
            } else {
                // The progress dialog is dismissed in both callbacks; the certification request is
                // sent only from onSuccess.
                activity.showDialog("通讯中");
                ImageUploader.getInstance().uploadImages(activity, paths, new ImageListCallback() {
                    @Override
                    public void onSuccess(ArrayList<ImageInfoModel> models) {
                        activity.dismissDialog();
                        // Must run before submitCertification, which reads imagePaths and expects
                        // ids rather than local paths.
                        fillImageIds(models);
                        submitCertification(groupId);
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissDialog();
                    }
                });
            }
        }
    }

    private ArrayList<String> collectImagePaths() {
        ArrayList<String> paths = null;
        // Only keys 0 to 2 are ever stored, so a size of at least three means all three slots hold
        // a value.
        if (imagePaths != null && imagePaths.size() >= maxImageCount) {
            paths = new ArrayList<>();
            for (int i = 0; i < maxImageCount; i++) {
                String p = imagePaths.get(i);
                // Slots holding server ids from showCertification are skipped. For example, with
                // new photos in slots one and three and slot two loaded from the server, the list
                // holds two paths, in slot order.
                if (isLocalPath(p)) {
                    paths.add(p);
                }
            }
        } else {
            AppToast.showShortToast("请选择图片");
        }
        return paths;
    }

    @Override
    public void showCertification(CertificationResponse certificationResponse) {
        // Needs at least three images in the response; otherwise the slots are left untouched.
        if (certificationResponse != null && certificationResponse.data != null && certificationResponse.data.images != null && certificationResponse.data.images.size() >= maxImageCount) {
            // Flags 1 and 3 lock the slots against new picks; with any other flag they stay
            // tappable.
            if (certificationResponse.data.status == 1 || certificationResponse.data.status == 3) {
                llOne.setClickable(false);
                llTwo.setClickable(false);
                llThree.setClickable(false);
            }

            // Every slot is styled as filled, even when its image_original is empty; such a slot
            // gets no map entry, so a later submit stops at the size check in collectImagePaths.
            llOne.getChildAt(0).setVisibility(View.INVISIBLE);
            llTwo.getChildAt(0).setVisibility(View.INVISIBLE);
            llThree.getChildAt(0).setVisibility(View.INVISIBLE);
            ((TextView) llOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) llTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) llThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
            mask1.setVisibility(View.VISIBLE);
            mask2.setVisibility(View.VISIBLE);
            mask3.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(certificationResponse.data.images.get(0).image_original)) {
                HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(0).image_original, imageOne, ImageOptions.REMOTE_OPTIONS);
                // Stores the image id, not the URL; isLocalPath finds no such file, so submit
                // sends this id without uploading it again.
                imagePaths.put(0, certificationResponse.data.images.get(0).image_id);
            }
            if (!TextUtils.isEmpty(certificationResponse.data.images.get(1).image_original)) {
                HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(1).image_original, imageTwo, ImageOptions.REMOTE_OPTIONS);
                imagePaths.put(1, certificationResponse.data.images.get(1).image_id);
            }
            if (!TextUtils.isEmpty(certificationResponse.data.images.get(2).image_original)) {
                HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(2).image_original, imageThree, ImageOptions.REMOTE_OPTIONS);
                imagePaths.put(2, certificationResponse.data.images.get(2).image_id);
            }
        }
    }

    // Replaces each slot holding a local file with the id of the uploaded image, in upload order
    private void fillImageIds(ArrayList<ImageInfoModel> models) {
        // The list needs at least one model per slot holding a local file, or remove(0) throws.
        // The caller's list is emptied as it is consumed.
        for (int i = 0; i < maxImageCount; i++) {
            // Walks the slots in the same order as collectImagePaths, so the models line up with
            // their slots. For example, with local files in slots 0 and 2, the first model's id
            // goes to slot 0 and the second to slot 2.
            if (imagePaths != null && isLocalPath(imagePaths.get(i))) {
                imagePaths.put(i, models.remove(0).image_id);
            }
        }
    }

    private boolean isLocalPath(String p) {
        // A path counts as local only if a file exists at it; ids and missing files both return
        // false.
        return !TextUtils.isEmpty(p) && new File(p).exists();
    }

    private void submitCertification(String groupId) {
        // Captured here so the callback updates this same Account object after the response
        // arrives.
        final Account account = HiGirl.getInstance().getAccount();
        List<NameValuePair> fields = new ArrayList<>();
        fields.add(new BasicNameValuePair("group_id", groupId));
        fields.add(new BasicNameValuePair("certification_type", "1"));
        // By this point each slot should hold a server id, either from fillImageIds or from
        // showCertification.
        fields.add(new BasicNameValuePair("exp1", imagePaths.get(0)));
        fields.add(new BasicNameValuePair("exp2", imagePaths.get(1)));
        fields.add(new BasicNameValuePair("exp3", imagePaths.get(2)));
        // Sent as a GET with the fields as parameters; a failure only shows a toast, and the slots
        // keep their ids, so a retry needs no further upload.
        RequestHelper.get(activity, fields, ApiEndpoints.groupCertificationPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String response) {
                //成功回调
                handleResponse(response);
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showShortToast("商家认证失败");
            }

            // Called from onComplete; if the response cannot be parsed into a CommonModel, nothing
            // happens.
            public void handleResponse(String response) {
                CommonModel commonModel = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                if (commonModel != null) {
                    // Code 0 is the only success case; any other code shows the server's message
                    // and leaves the screen open.
                    if (commonModel.code == 0) {
                        // Records state 1 on the account and saves it, so the new state persists.
                        account.buyerIdentifyState = 1;
                        account.saveToPreference();
                        AppToast.showShortToast("提交成功，我们会在48小时内审核，审核结果会以短信通知");
                        // When the settle-down step is 6, it moves to 7 and shows that step's
                        // guide while this screen stays open; otherwise the activity returns
                        // RESULT_OK and closes.
                        if (AppPrefs.getSettleDown() == 6) {
                            AppPrefs.setSettleDown(7);
                            ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), activity, new HashMap<>());
                        } else {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }
                    } else {
                        AppToast.showShortToast(commonModel.message);
                    }
                }
            }
        });
    }

}
