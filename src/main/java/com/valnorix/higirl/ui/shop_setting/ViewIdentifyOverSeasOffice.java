/*
 * A buyer-identity form with five photo slots. The user fills each slot from the camera or the
 * album, can see images already stored on the server, and submits the five image ids to a
 * group-certification endpoint. A tap goes through showPhotoChooser, which launches the host
 * activity for a result with a code specific to the slot. The activity then has to pass that
 * result to onActivityResult, which records a local path for the slot. showCertification fills the
 * slots with server image ids, and submit uploads only the local paths, swaps their returned ids
 * into the same slots and then sends the request. All of this runs around photoPaths, a map from
 * slot index to either a local path or a server id, with serverIds telling the two apart.
 */
package com.valnorix.higirl.ui.shop_setting;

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
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.utils.ImageListCallback;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageUploader;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.api.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Five image slots, their tappable containers and their masks are driven by one shared photoPaths
 * map, so every path in and out of a slot goes through that map.
 */
public class ViewIdentifyOverSeasOffice extends LinearLayout implements View.OnClickListener, IdentifyView{
    /**
     * Comes from casting the constructor's Context in initView, so this view can only be created
     * inside an ActivityBuyerIdentify. It is used for dialogs, launching pickers and finishing.
     */
    private ActivityBuyerIdentify activity;
    /**
     * Keys run from 0 to 4 (the PHOTO_POS constants). Each value is a local file path until the
     * image is uploaded, and the server image id afterwards; size() is read as the number of
     * filled slots.
     */
    private HashMap<Integer, String> photoPaths;
    /**
     * Holds values of photoPaths that are already server ids, so that getPhotoPaths does not
     * upload them again and replacePhotoIds does not overwrite them.
     */
    private HashSet<String> serverIds = new HashSet<>();

    private ImageView imageOne;
    private ImageView imageTwo;
    private ImageView imageThree;
    private ImageView imageFour;
    private ImageView imageFive;
    /**
     * Tappable slot containers. Child 0 is hidden and child 1 is cast to TextView and turned white
     * whenever the slot shows a photo, so the layout must keep that child order.
     */
    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private RelativeLayout layoutThree;
    private RelativeLayout layoutFour;
    private RelativeLayout layoutFive;
    /**
     * Overlays shown over a slot once it holds a photo.
     */
    private ImageView maskOne;
    private ImageView maskTwo;
    private ImageView maskThree;
    private ImageView maskFour;
    private ImageView maskFive;

    /**
     * Every constructor ends in initView, so inflation and view lookup happen the same way whether
     * the view is built in code or from XML.
     */
    public ViewIdentifyOverSeasOffice(Context context){
        super(context);
        initView(context);
    }

    public ViewIdentifyOverSeasOffice(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(context);
    }

    public ViewIdentifyOverSeasOffice(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        activity = (ActivityBuyerIdentify)context;
        photoPaths = new HashMap<>();
        // The layout is attached to this view, which is why the findViewById calls below can run
        // directly on it.
        LayoutInflater.from(context).inflate(R.layout.view_identify_overseas_office, this, true);

        imageOne = (ImageView)findViewById(R.id.imageOne);
        imageTwo = (ImageView)findViewById(R.id.imageTwo);
        imageThree = (ImageView)findViewById(R.id.imageThree);
        imageFour = (ImageView)findViewById(R.id.imageFour);
        imageFive = (ImageView)findViewById(R.id.imageFive);

        layoutOne = (RelativeLayout) findViewById(R.id.llOne);
        layoutTwo = (RelativeLayout)findViewById(R.id.llTwo);
        layoutThree = (RelativeLayout)findViewById(R.id.llThree);
        layoutFour = (RelativeLayout)findViewById(R.id.llFour);
        layoutFive = (RelativeLayout)findViewById(R.id.llFive);

        maskOne = (ImageView)findViewById(R.id.mask1);
        maskTwo = (ImageView)findViewById(R.id.mask2);
        maskThree = (ImageView)findViewById(R.id.mask3);
        maskFour = (ImageView)findViewById(R.id.mask4);
        maskFive = (ImageView)findViewById(R.id.mask5);

        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        layoutFive.setOnClickListener(this);

    }

    @Override
    public void onClick(View v){
        // Each slot passes its own pair of request codes. The camera code and the album code
        // differ, so onActivityResult can tell both the slot and the source apart.
        switch (v.getId()){
            case R.id.llOne:
                showPhotoChooser(photoCodeOne, selectCodeOne);
                break;
            case R.id.llTwo:
                showPhotoChooser(photoCodeTwo, selectCodeTwo);
                break;
            case R.id.llThree:
                showPhotoChooser(photoCodeThree, selectCodeThree);
                break;
            case R.id.llFour:
                showPhotoChooser(photoCodeFour, selectCodeFour);
                break;
            case R.id.llFive:
                showPhotoChooser(photoCodeFive, selectCodeFive);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // A cancelled pick or missing data leaves the slot unchanged.
        if(resultCode != activity.RESULT_OK || data == null){
            return;
        }
        // Even codes come from the camera and odd codes from the album. For example, 1004 means a
        // camera photo for slot three and 1005 an album photo for the same slot.
        switch (requestCode){
            case photoCodeOne:{
                // A camera result arrives as a single path; an empty one is ignored.
                String path = data.getStringExtra("photo_path");
                if(!TextUtils.isEmpty(path)){
                    HiGirl.getInstance().getImageWrapper().displayImage(path, imageOne, ImageOptions.localOptions);
                    // This replaces whatever the slot held before, including a server id. The new
                    // local path is not in serverIds, so the next submit uploads it.
                    photoPaths.put(PHOTO_POS_ONE, path);
                    // Applies the same filled-slot styling as showCertification: the hint child is
                    // hidden, the mask is shown and the label turns white.
                    layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskOne.setVisibility(View.VISIBLE);
                    ((TextView)layoutOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
                break;
            }
            case selectCodeOne:{
                // An album result arrives as an array, and only its first entry is used; a null or
                // empty array leaves the slot as it was.
                String[] paths = data.getStringArrayExtra("select_paths");
                if(paths == null || paths.length <= 0){
                    break;
                }
                HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageOne, ImageOptions.localOptions);
                photoPaths.put(PHOTO_POS_ONE, paths[0]);
                layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                maskOne.setVisibility(View.VISIBLE);
                ((TextView)layoutOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                break;
            }
            // Slots two to five repeat the slot-one handling with their own codes, image view,
            // layout and mask.
            case photoCodeTwo:{
                String path = data.getStringExtra("photo_path");
                if(!TextUtils.isEmpty(path)){
                    HiGirl.getInstance().getImageWrapper().displayImage(path, imageTwo, ImageOptions.localOptions);
                    photoPaths.put(PHOTO_POS_TWO, path);
                    layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskTwo.setVisibility(View.VISIBLE);
                    ((TextView)layoutTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
                break;
            }
            case selectCodeTwo:{
                String[] paths = data.getStringArrayExtra("select_paths");
                if(paths == null || paths.length <= 0){
                    break;
                }
                HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageTwo, ImageOptions.localOptions);
                photoPaths.put(PHOTO_POS_TWO, paths[0]);
                layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                maskTwo.setVisibility(View.VISIBLE);
                ((TextView)layoutTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case photoCodeThree:{
                String path = data.getStringExtra("photo_path");
                if(!TextUtils.isEmpty(path)){
                    HiGirl.getInstance().getImageWrapper().displayImage(path, imageThree, ImageOptions.localOptions);
                    photoPaths.put(PHOTO_POS_THREE, path);
                    layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskThree.setVisibility(View.VISIBLE);
                    ((TextView)layoutThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
                break;
            }
            case selectCodeThree:{
                String[] paths = data.getStringArrayExtra("select_paths");
                if(paths == null || paths.length <= 0){
                    break;
                }
                HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageThree, ImageOptions.localOptions);
                photoPaths.put(PHOTO_POS_THREE, paths[0]);
                layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                maskThree.setVisibility(View.VISIBLE);
                ((TextView)layoutThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case photoCodeFour:{
                String path = data.getStringExtra("photo_path");
                if(!TextUtils.isEmpty(path)){
                    HiGirl.getInstance().getImageWrapper().displayImage(path, imageFour, ImageOptions.localOptions);
                    photoPaths.put(PHOTO_POS_FOUR, path);
                    layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFour.setVisibility(View.VISIBLE);
                    ((TextView)layoutFour.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
                break;
            }
            case selectCodeFour:{
                String[] paths = data.getStringArrayExtra("select_paths");
                if(paths == null || paths.length <= 0){
                    break;
                }
                HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageFour, ImageOptions.localOptions);
                photoPaths.put(PHOTO_POS_FOUR, paths[0]);
                layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                maskFour.setVisibility(View.VISIBLE);
                ((TextView)layoutFour.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                break;
            }
            case photoCodeFive:{
                String path = data.getStringExtra("photo_path");
                if(!TextUtils.isEmpty(path)){
                    HiGirl.getInstance().getImageWrapper().displayImage(path, imageFive, ImageOptions.localOptions);
                    photoPaths.put(PHOTO_POS_FIVE, path);
                    layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFive.setVisibility(View.VISIBLE);
                    ((TextView)layoutFive.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                }
                break;
            }
            case selectCodeFive:{
                String[] paths = data.getStringArrayExtra("select_paths");
                if(paths == null || paths.length <= 0){
                    break;
                }
                HiGirl.getInstance().getImageWrapper().displayImage(paths[0], imageFive, ImageOptions.localOptions);
                photoPaths.put(PHOTO_POS_FIVE, paths[0]);
                layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                maskFive.setVisibility(View.VISIBLE);
                ((TextView)layoutFive.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
                break;
            }

        }
    }

    /**
     * Shows a custom two-option dialog. The dialog is shown before its window content is replaced,
     * because an AlertDialog installs its own layout when it is first shown, and that would
     * override a view set earlier.
     */
    private void showPhotoChooser(final int photoRequestCode, final int selectRequestCode) {

        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(view);
        final TextView title = (TextView) view.findViewById(R.id.nametip);
        title.setText("请选择                              ");
        TextView camera = (TextView) view.findViewById(R.id.privatechatwithsomebody);
        TextView album = (TextView) view.findViewById(R.id.jubao);
        // Launches the camera for a result under this slot's photo code, then dismisses the
        // dialog.
        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imagePathIntent = IntentFactory.createCaptureIntent(activity, 750, 750);
                activity.startActivityForResult(imagePathIntent, photoRequestCode);
                dlg.dismiss();

            }
        });
        // Launches the album picker with no preselected paths under this slot's select code, then
        // dismisses the dialog.
        album.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 1, activity);
                activity.startActivityForResult(photoPickerIntent, selectRequestCode);
                dlg.dismiss();

            }
        });
    }

    /**
     * The caller's type is sent as group_id. Submission stops here when fewer than five slots are
     * filled.
     */
    @Override
    public void submit(final String type){
        ArrayList<String> photoPaths = getPhotoPaths();
        if(photoPaths == null){
            return;
        }
        // An empty list means every filled slot already holds a server id, so nothing needs
        // uploading.
        if(photoPaths.size() == 0){//未选照片,然后直接提交
            submitCertification(type);
            return;
        }
        // The progress dialog stays up until the upload callback reports back.
        activity.showDialog("通讯中");
        ImageUploader.getInstance().uploadImages(activity, photoPaths, new ImageListCallback() {
            @Override
            public void onSuccess(ArrayList<ImageInfoModel> list) {
                activity.dismissDialog();
                // The ids must be put into the slots before submitCertification reads them;
                // otherwise the request would carry local file paths.
                replacePhotoIds(list);
                submitCertification(type);
            }

            @Override
            public void onFinish() {
                activity.dismissDialog();
            }
        });
    }

    /**
     * Returns null, after showing a toast, unless the map has five entries. Otherwise it returns
     * the local paths still to upload, in ascending slot order.
     */
    private ArrayList<String> getPhotoPaths(){
        // For example, with four slots picked, size() is 4, which is below 5, so the user is
        // prompted and nothing is uploaded.
        if(photoPaths == null || photoPaths.size() < SIZE_PHOTOS){
            AppToast.showShortToast("请选择图片");
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        // Empty entries and server ids are skipped, so the upload list can be shorter than five.
        // For example, with local paths in slots 0 and 3 it holds two paths, and replacePhotoIds
        // then puts id 1 into slot 0 and id 2 into slot 3.
        for(int index = 0; index < SIZE_PHOTOS; index++){
            String path = photoPaths.get(index);
            if(!TextUtils.isEmpty(path) && !serverIds.contains(path)){
                list.add(path);
            }
        }
        return list;
    }

    @Override
    public void showCertification(CertificationResponse certificationResponse){
        // A missing response or fewer than five images leaves the view untouched, so the indexes 0
        // to 4 used below are always in range.
        if(certificationResponse == null || certificationResponse.data == null
                || certificationResponse.data.images == null || certificationResponse.data.images.size() < SIZE_PHOTOS){
            return;
        }
        // in these states the photos can no longer be changed
        if(certificationResponse.data.status ==1 || certificationResponse.data.status == 3){
            layoutOne.setClickable(false);
            layoutTwo.setClickable(false);
            layoutThree.setClickable(false);
            layoutFour.setClickable(false);
            layoutFive.setClickable(false);
        }
        // All five slots get the filled styling even if one of the images below has an empty URL
        // and so shows nothing.
        layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
        layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
        ((TextView)layoutOne.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)layoutTwo.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)layoutThree.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)layoutFour.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        ((TextView)layoutFive.getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        maskOne.setVisibility(View.VISIBLE);
        maskTwo.setVisibility(View.VISIBLE);
        maskThree.setVisibility(View.VISIBLE);
        maskFour.setVisibility(View.VISIBLE);
        maskFive.setVisibility(View.VISIBLE);
        // The slot stores the image id, not the URL that is displayed, and the id goes into
        // serverIds so submit sends it as it is. Each slot is filled only when its original URL is
        // non-empty.
        if(!TextUtils.isEmpty(certificationResponse.data.images.get(0).image_original)){
            HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(0).image_original, imageOne, ImageOptions.remoteOptions);
            photoPaths.put(PHOTO_POS_ONE, certificationResponse.data.images.get(0).image_id);
            serverIds.add(certificationResponse.data.images.get(0).image_id);
        }
        if(!TextUtils.isEmpty(certificationResponse.data.images.get(1).image_original)){
            HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(1).image_original, imageTwo, ImageOptions.remoteOptions);
            photoPaths.put(PHOTO_POS_TWO, certificationResponse.data.images.get(1).image_id);
            serverIds.add(certificationResponse.data.images.get(1).image_id);
        }
        if(!TextUtils.isEmpty(certificationResponse.data.images.get(2).image_original)){
            HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(2).image_original, imageThree, ImageOptions.remoteOptions);
            photoPaths.put(PHOTO_POS_THREE, certificationResponse.data.images.get(2).image_id);
            serverIds.add(certificationResponse.data.images.get(2).image_id);
        }
        if(!TextUtils.isEmpty(certificationResponse.data.images.get(3).image_original)){
            HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(3).image_original, imageFour, ImageOptions.remoteOptions);
            photoPaths.put(PHOTO_POS_FOUR, certificationResponse.data.images.get(3).image_id);
            serverIds.add(certificationResponse.data.images.get(3).image_id);
        }
        if(!TextUtils.isEmpty(certificationResponse.data.images.get(4).image_original)){
            HiGirl.getInstance().getImageWrapper().displayImage(certificationResponse.data.images.get(4).image_original, imageFive, ImageOptions.remoteOptions);
            photoPaths.put(PHOTO_POS_FIVE, certificationResponse.data.images.get(4).image_id);
            serverIds.add(certificationResponse.data.images.get(4).image_id);
        }
    }

    // replaces each slot holding a local path, in order, with the id of the uploaded image
    private void replacePhotoIds(ArrayList<ImageInfoModel> list){
        for(int index = 0; index < SIZE_PHOTOS; index++){
            if(photoPaths == null || photoPaths.get(index) == null || serverIds.contains(photoPaths.get(index))){
                continue;
            }
            // Each slot holding a local path takes the next uploaded image from the front of the
            // list, so the list must be in the same order as the paths passed to uploadImages,
            // which getPhotoPaths builds by ascending slot index. The list must hold at least one
            // entry per such slot, and it is emptied as it is read.
            String id = list.remove(0).image_id;
            photoPaths.put(index, id);
            serverIds.add(id);
        }
    }

    /**
     * Sends the five slot values as exp1 to exp5 through a GET request. By this point every slot
     * should hold a server id, either loaded or just uploaded.
     */
    private void submitCertification(String type){
        final Account account = HiGirl.getInstance().getAccount();
        List<NameValuePair> params = new ArrayList<>();
        // The certification type is fixed at 2, and group_id carries the type passed to submit.
        params.add(new BasicNameValuePair("certification_type", "2"));
        params.add(new BasicNameValuePair("group_id", type));
        params.add(new BasicNameValuePair("exp1", photoPaths.get(PHOTO_POS_ONE)));
        params.add(new BasicNameValuePair("exp2", photoPaths.get(PHOTO_POS_TWO)));
        params.add(new BasicNameValuePair("exp3", photoPaths.get(PHOTO_POS_THREE)));
        params.add(new BasicNameValuePair("exp4", photoPaths.get(PHOTO_POS_FOUR)));
        params.add(new BasicNameValuePair("exp5", photoPaths.get(PHOTO_POS_FIVE)));
        RequestHelper.get(activity, params, ApiEndpoints.groupCertificationPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                String json = o;
                // A reply that cannot be parsed is ignored without any message to the user.
                CommonModel commonModel = HiGirl.getInstance().getHelper().fromJson(json, CommonModel.class);
                if (commonModel == null) {
                    return;
                }
                // Code 0 means success. The account is marked with identify state 1 and saved so
                // the state outlasts this screen.
                if (commonModel.code == 0) {
                    account.buyerIdentifyState = 1;
                    account.saveToPreference();
                    AppToast.showShortToast("提交成功，我们会在48小时内审核，审核结果会以短信通知");
                    // When the settle-down step is 6, it is advanced to 7 and the guide for step 7
                    // is shown instead of closing. Any other step returns RESULT_OK and finishes
                    // the activity.
                    if(AppPrefs.getSettleDown() == 6){
                        AppPrefs.setSettleDown(7);
                        ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), activity, new HashMap<String, String>());
                    }else {
                        activity.setResult(activity.RESULT_OK);
                        activity.finish();
                    }

                } else {
                    // A non-zero code shows the server's own message, and the activity stays open.
                    AppToast.showShortToast(commonModel.message);
                }
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showShortToast("买手认证失败");
            }
        });
    }

    /**
     * Request codes for the slots: 1000 to 1009 run in camera/album pairs for each slot in order.
     * They must stay distinct from one another for the switch in onActivityResult to work.
     */
    private final int photoCodeOne = 1000;
    private final int selectCodeOne = 1001;
    private final int reservedCodeOne = 1010;
    private final int photoCodeTwo = 1002;
    private final int selectCodeTwo = 1003;
    private final int reservedCodeTwo = 1011;
    private final int photoCodeThree = 1004;
    private final int selectCodeThree = 1005;
    private final int reservedCodeThree = 1012;
    private final int photoCodeFour = 1006;
    private final int selectCodeFour = 1007;
    private final int reservedCodeFour = 1013;
    private final int photoCodeFive = 1008;
    private final int selectCodeFive = 1009;
    private final int reservedCodeFive = 1014;
    /**
     * Slot indexes. They match both the order of images in a certification response and the order
     * of exp1 to exp5 in the request.
     */
    private final static int PHOTO_POS_ONE = 0;
    private final static int PHOTO_POS_TWO = 1;
    private final static int PHOTO_POS_THREE = 2;
    private final static int PHOTO_POS_FOUR = 3;
    private final static int PHOTO_POS_FIVE = 4;
    /**
     * The number of slots. getPhotoPaths requires this many map entries, and showCertification
     * requires at least this many images.
     */
    private final int SIZE_PHOTOS = 5;
}
