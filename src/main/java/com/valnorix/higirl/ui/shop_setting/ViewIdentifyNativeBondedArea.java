/*
 * A six-slot picture form for buyer certification, shown inside ActivityBuyerIdentify. Tapping a
 * slot opens a camera-or-album dialog whose launches use request codes unique to that slot.
 * onActivityResult then shows the returned picture and stores its local path in selectedPaths
 * under slot index 0 to 5. showCertification can prefill slots with server images, putting each
 * image id in both selectedPaths and serverIds, so a slot whose value equals its serverIds entry
 * counts as uploaded. submit uploads only local paths, swaps the returned ids into both maps, then
 * sends all six values in one certification request.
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
import android.view.View.OnClickListener;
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

public class ViewIdentifyNativeBondedArea extends LinearLayout implements OnClickListener, IdentifyView {
    /**
     * 拍照请求
     */
    private final int requestOnePhoto = 1000;
    /**
     * 从相册选取照片请求
     */
    private final int requestOneAlbum = 1001;
    private final int requestOneCrop = 1012;
    /**
     * 拍照请求
     */
    private final int requestTwoPhoto = 1002;
    /**
     * 从相册选取照片请求
     */
    private final int requestTwoAlbum = 1003;
    private final int requestTwoCrop = 1013;
    /**
     * 拍照请求
     */
    private final int requestThreePhoto = 1004;
    /**
     * 从相册选取照片请求
     */
    private final int requestThreeAlbum = 1005;
    private final int requestThreeCrop = 1014;
    /**
     * 拍照请求
     */
    private final int requestFourPhoto = 1006;
    /**
     * 从相册选取照片请求
     */
    private final int requestFourAlbum = 1007;
    private final int requestFourCrop = 1015;
    /**
     * 拍照请求
     */
    private final int requestFivePhoto = 1008;
    /**
     * 从相册选取照片请求
     */
    private final int requestFiveAlbum = 1009;
    private final int requestFiveCrop = 1016;
    /**
     * 拍照请求
     */
    private final int requestSixPhoto = 1010;
    /**
     * 从相册选取照片请求
     */
    private final int requestSixAlbum = 1011;
    private final int requestSixCrop = 1017;

    /**
     * 图片总数
     */
    private final int photoCount = 6;

    /**
     * Each slot layout is the tap target. Its child 0 is hidden and its child 1, cast to TextView,
     * turns white once the slot holds a picture, so the layout XML must keep that child order.
     */
    private RelativeLayout layoutOne, layoutTwo, layoutThree, layoutFour, layoutFive, layoutSix;
    private ImageView imageOne, imageTwo, imageThree, imageFour, imageFive, imageSix;
    /**
     * Overlays made visible above a slot's picture as soon as the slot is filled, either by a pick
     * or by showCertification.
     */
    private ImageView maskOne, maskTwo, maskThree, maskFour, maskFive, maskSix;

    /**
     * 要上传的图片路径
     */
    private HashMap<Integer, String> selectedPaths;
    /**
     * 已是服务器图片id的槽位值
     */
    private HashMap<Integer, String> serverIds = new HashMap<Integer, String>();
    private ActivityBuyerIdentify activity;

    /**
     * Every constructor ends in initViews, so the slots are wired the same way whether the view is
     * built from XML or in code.
     */
    public ViewIdentifyNativeBondedArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ViewIdentifyNativeBondedArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ViewIdentifyNativeBondedArea(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context must be an ActivityBuyerIdentify, and any other context makes this cast
        // throw ClassCastException. The activity is needed to launch pickers, show progress and
        // finish the screen.
        this.activity = (ActivityBuyerIdentify) context;
        selectedPaths = new HashMap<Integer, String>();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this view makes the inflated children part of this LinearLayout, which is
        // what lets the findViewById calls below find them.
        inflater.inflate(R.layout.view_identify_bonded, this, true);
        imageOne = (ImageView) findViewById(R.id.imageOne);
        imageTwo = (ImageView) findViewById(R.id.imageTwo);
        imageThree = (ImageView) findViewById(R.id.imageThree);
        imageFour = (ImageView) findViewById(R.id.imageFour);
        imageFive = (ImageView) findViewById(R.id.imageFive);
        imageSix = (ImageView) findViewById(R.id.imageSix);

        layoutOne = (RelativeLayout) findViewById(R.id.llOne);
        layoutTwo = (RelativeLayout) findViewById(R.id.llTwo);
        layoutThree = (RelativeLayout) findViewById(R.id.llThree);
        layoutFour = (RelativeLayout) findViewById(R.id.llFour);
        layoutFive = (RelativeLayout) findViewById(R.id.llFive);
        layoutSix = (RelativeLayout) findViewById(R.id.llSix);

        maskOne = (ImageView) findViewById(R.id.mask1);
        maskTwo = (ImageView) findViewById(R.id.mask2);
        maskThree = (ImageView) findViewById(R.id.mask3);
        maskFour = (ImageView) findViewById(R.id.mask4);
        maskFive = (ImageView) findViewById(R.id.mask5);
        maskSix = (ImageView) findViewById(R.id.mask6);

        // Only the six slot layouts listen, and onClick relies on their ids to choose the request
        // code pair.
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        layoutFive.setOnClickListener(this);
        layoutSix.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each slot id maps to its own photo and album request codes; a click from any other view
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.llOne:
                showPhotoPickDialog(requestOnePhoto, requestOneAlbum);
                break;
            case R.id.llTwo:
                showPhotoPickDialog(requestTwoPhoto, requestTwoAlbum);
                break;
            case R.id.llThree:
                showPhotoPickDialog(requestThreePhoto, requestThreeAlbum);
                break;
            case R.id.llFour:
                showPhotoPickDialog(requestFourPhoto, requestFourAlbum);
                break;
            case R.id.llFive:
                showPhotoPickDialog(requestFivePhoto, requestFiveAlbum);
                break;
            case R.id.llSix:
                showPhotoPickDialog(requestSixPhoto, requestSixAlbum);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a result without data leaves the slot and both maps unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (data == null)
            return;
        // Camera results carry one path under photo_path, while album results carry an array under
        // select_paths, of which only element 0 is used. Each branch writes its slot index
        // (requestOnePhoto and requestOneAlbum to 0, up to 5 for slot six) and restyles that slot
        // the way showCertification does.
        switch (requestCode) {
            case requestOnePhoto:
                String pathOne = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(pathOne)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathOne, imageOne, ImageOptions.thumbOptions);
                    // Picking over a slot that showCertification filled replaces its server id
                    // with a local path. That value then differs from serverIds.get(0), so
                    // collectSelectedPaths includes it for upload.
                    selectedPaths.put(0, pathOne);
                    layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskOne.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutOne.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestOneAlbum:
                // A null or empty array is ignored the same way an empty camera path is.
                String pathsOne[] = data.getStringArrayExtra("select_paths");
                if (pathsOne != null && pathsOne.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathsOne[0], imageOne, ImageOptions.thumbOptions);
                    selectedPaths.put(0, pathsOne[0]);
                    layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskOne.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutOne.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestTwoPhoto:
                String pathTwo = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(pathTwo)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathTwo, imageTwo, ImageOptions.thumbOptions);
                    selectedPaths.put(1, pathTwo);
                    layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskTwo.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutTwo.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestTwoAlbum:
                String pathsTwo[] = data.getStringArrayExtra("select_paths");
                if (pathsTwo != null && pathsTwo.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathsTwo[0], imageTwo, ImageOptions.thumbOptions);
                    selectedPaths.put(1, pathsTwo[0]);
                    layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskTwo.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutTwo.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestThreePhoto:
                String pathThree = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(pathThree)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathThree, imageThree, ImageOptions.thumbOptions);
                    selectedPaths.put(2, pathThree);
                    layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskThree.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutThree.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestThreeAlbum:
                String pathsThree[] = data.getStringArrayExtra("select_paths");
                if (pathsThree != null && pathsThree.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathsThree[0], imageThree, ImageOptions.thumbOptions);
                    selectedPaths.put(2, pathsThree[0]);
                    layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskThree.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutThree.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestFourPhoto:
                String pathFour = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(pathFour)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathFour, imageFour, ImageOptions.thumbOptions);
                    selectedPaths.put(3, pathFour);
                    layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFour.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutFour.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestFourAlbum:
                String pathsFour[] = data.getStringArrayExtra("select_paths");
                if (pathsFour != null && pathsFour.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathsFour[0], imageFour, ImageOptions.thumbOptions);
                    selectedPaths.put(3, pathsFour[0]);
                    layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFour.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutFour.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestFivePhoto:
                String pathFive = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(pathFive)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathFive, imageFive, ImageOptions.thumbOptions);
                    selectedPaths.put(4, pathFive);
                    layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFive.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutFive.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestFiveAlbum:
                String pathsFive[] = data.getStringArrayExtra("select_paths");
                if (pathsFive != null && pathsFive.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathsFive[0], imageFive, ImageOptions.thumbOptions);
                    selectedPaths.put(4, pathsFive[0]);
                    layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskFive.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutFive.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestSixPhoto:
                String pathSix = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(pathSix)) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathSix, imageSix, ImageOptions.thumbOptions);
                    selectedPaths.put(5, pathSix);
                    layoutSix.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskSix.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutSix.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case requestSixAlbum:
                String pathsSix[] = data.getStringArrayExtra("select_paths");
                if (pathsSix != null && pathsSix.length > 0) {
                    HiGirl.getInstance().getImageWrapper().displayImage(pathsSix[0], imageSix, ImageOptions.thumbOptions);
                    selectedPaths.put(5, pathsSix[0]);
                    layoutSix.getChildAt(0).setVisibility(View.INVISIBLE);
                    maskSix.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) layoutSix.getChildAt(1);
                    textView.setTextColor(getResources().getColor(R.color.white));
                }
                break;
        }
    }

    private void showPhotoPickDialog(final int photoRequestCode, final int albumRequestCode) {
        // The dialog is built on the host activity, and the launches below go through it, so pick
        // results land there under the codes passed in.
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        // show() runs before setContentView on the window, so the custom alert_camera layout
        // replaces the dialog's default content instead of being overwritten when the dialog is
        // first shown.
        dlg.show();
        Window window = dlg.getWindow();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(view);
        ((TextView) view.findViewById(R.id.nametip)).setText("请选择                              ");

        TextView cameraBtn = (TextView) view.findViewById(R.id.privatechatwithsomebody);
        TextView albumBtn = (TextView) view.findViewById(R.id.jubao);

        // Each button launches its intent through the activity with this slot's code, then
        // dismisses the dialog. Cancelling by touching outside launches nothing.
        cameraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent it = IntentFactory.createCaptureIntent(activity, 750, 750);
                activity.startActivityForResult(it, photoRequestCode);
                dlg.dismiss();
            }
        });
        albumBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts with no preselected paths, and onActivityResult reads only the
                // first path returned.
                final Intent photoPickerIntent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 1, activity);
                activity.startActivityForResult(photoPickerIntent, albumRequestCode);
                dlg.dismiss();
            }
        });
    }

    /**
     * Does nothing beyond a toast when collectSelectedPaths returns null, which happens when fewer
     * than six slots are filled. Otherwise local paths are uploaded first, because the request
     * must carry image ids, and only then is the form sent.
     */
    @Override
    public void submit(final String groupId) {
        final ArrayList<String> paths = collectSelectedPaths();
        if (paths != null) {
            // An empty list means no slot holds a local path, so nothing is uploaded and the
            // stored values are sent as they are.
            if (paths.size() == 0) {
                submitBuyerIdentify(groupId);
            } else {
                // The progress dialog is dismissed in both onSuccess and onFinish, so it closes
                // whether or not the upload succeeds.
                activity.showDialog("通讯中");
                ImageUploader.getInstance().uploadImages(activity, paths, new ImageListCallback() {

                    @Override
                    public void onSuccess(ArrayList<ImageInfoModel> imageInfos) {
                        activity.dismissDialog();
                        // applyUploadedIds must run before submitBuyerIdentify so that exp1 to
                        // exp6 carry the new ids instead of local paths. Afterwards every uploaded
                        // slot equals its serverIds entry, so a second submit uploads nothing.
                        applyUploadedIds(imageInfos);
                        submitBuyerIdentify(groupId);
                    }

                    @Override
                    public void onFinish() {
                        activity.dismissDialog();
                    }
                });
            }
        }
    }

    /**
     * Returns null with a toast unless all six slot keys are present; keys are only ever 0 to 5,
     * so size 6 means every slot was filled. Otherwise it returns, in slot order, the values that
     * differ from the slot's serverIds entry, which are the local paths still to upload. Example:
     * six prefilled server ids with slots 2 and 5 re-picked give a two-element list, slot 2's path
     * then slot 5's. With none re-picked the list is empty.
     */
    private ArrayList<String> collectSelectedPaths() {
        if (selectedPaths == null || selectedPaths.size() < 6) {
            AppToast.showShortToast("请选择图片");
            return null;
        }

        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < photoCount; i++) {
            String path = selectedPaths.get(i);
            // applyUploadedIds repeats this same test, and the two must stay identical or upload
            // results would be matched to the wrong slots.
            if (!TextUtils.isEmpty(path) && !path.equals(serverIds.get(i)))
                result.add(path);
        }
        return result;
    }

    /**
     * Prefills the form from an earlier certification. It does nothing unless the response carries
     * at least six images, and it reads only images 0 to 5.
     */
    @Override
    public void showCertification(CertificationResponse response) {
        if (response != null && response.data != null && response.data.images != null) {
            if (response.data.images.size() >= 6) {
                // For status 1 or 3 the six slots are locked. Any other status keeps them
                // tappable so pictures can be replaced.
                if (response.data.status == 1 || response.data.status == 3) {
                    layoutOne.setClickable(false);
                    layoutTwo.setClickable(false);
                    layoutThree.setClickable(false);
                    layoutFour.setClickable(false);
                    layoutFive.setClickable(false);
                    layoutSix.setClickable(false);
                }
                // All six slots are restyled as filled before the per-image checks. A slot whose
                // image_original is empty therefore looks filled but gets no entry in
                // selectedPaths, and collectSelectedPaths will still ask for pictures.
                layoutOne.getChildAt(0).setVisibility(View.INVISIBLE);
                layoutTwo.getChildAt(0).setVisibility(View.INVISIBLE);
                layoutThree.getChildAt(0).setVisibility(View.INVISIBLE);
                layoutFour.getChildAt(0).setVisibility(View.INVISIBLE);
                layoutFive.getChildAt(0).setVisibility(View.INVISIBLE);
                layoutSix.getChildAt(0).setVisibility(View.INVISIBLE);
                TextView textView1 = (TextView) layoutOne.getChildAt(1);
                TextView textView2 = (TextView) layoutTwo.getChildAt(1);
                TextView textView3 = (TextView) layoutThree.getChildAt(1);
                TextView textView4 = (TextView) layoutFour.getChildAt(1);
                TextView textView5 = (TextView) layoutFive.getChildAt(1);
                TextView textView6 = (TextView) layoutSix.getChildAt(1);
                textView1.setTextColor(getResources().getColor(R.color.white));
                textView2.setTextColor(getResources().getColor(R.color.white));
                textView3.setTextColor(getResources().getColor(R.color.white));
                textView4.setTextColor(getResources().getColor(R.color.white));
                textView5.setTextColor(getResources().getColor(R.color.white));
                textView6.setTextColor(getResources().getColor(R.color.white));
                maskOne.setVisibility(View.VISIBLE);
                maskTwo.setVisibility(View.VISIBLE);
                maskThree.setVisibility(View.VISIBLE);
                maskFour.setVisibility(View.VISIBLE);
                maskFive.setVisibility(View.VISIBLE);
                maskSix.setVisibility(View.VISIBLE);
                // The picture is shown from image_original, but the slot stores image_id. Writing
                // the same id into serverIds marks the slot as already on the server, so submit
                // skips its upload.
                if (!TextUtils.isEmpty(response.data.images.get(0).image_original)) {
                    HiGirl.getInstance().getImageWrapper()
                            .displayImage(response.data.images.get(0).image_original, imageOne, ImageOptions.originalOptions);
                    selectedPaths.put(0, response.data.images.get(0).image_id);
                    serverIds.put(0, response.data.images.get(0).image_id);
                }
                if (!TextUtils.isEmpty(response.data.images.get(1).image_original)) {
                    HiGirl.getInstance().getImageWrapper()
                            .displayImage(response.data.images.get(1).image_original, imageTwo, ImageOptions.originalOptions);
                    selectedPaths.put(1, response.data.images.get(1).image_id);
                    serverIds.put(1, response.data.images.get(1).image_id);
                }
                if (!TextUtils.isEmpty(response.data.images.get(2).image_original)) {
                    HiGirl.getInstance().getImageWrapper()
                            .displayImage(response.data.images.get(2).image_original, imageThree, ImageOptions.originalOptions);
                    selectedPaths.put(2, response.data.images.get(2).image_id);
                    serverIds.put(2, response.data.images.get(2).image_id);
                }
                if (!TextUtils.isEmpty(response.data.images.get(3).image_original)) {
                    HiGirl.getInstance().getImageWrapper()
                            .displayImage(response.data.images.get(3).image_original, imageFour, ImageOptions.originalOptions);
                    selectedPaths.put(3, response.data.images.get(3).image_id);
                    serverIds.put(3, response.data.images.get(3).image_id);
                }
                if (!TextUtils.isEmpty(response.data.images.get(4).image_original)) {
                    HiGirl.getInstance().getImageWrapper()
                            .displayImage(response.data.images.get(4).image_original, imageFive, ImageOptions.originalOptions);
                    selectedPaths.put(4, response.data.images.get(4).image_id);
                    serverIds.put(4, response.data.images.get(4).image_id);
                }
                if (!TextUtils.isEmpty(response.data.images.get(5).image_original)) {
                    HiGirl.getInstance().getImageWrapper()
                            .displayImage(response.data.images.get(5).image_original, imageSix, ImageOptions.originalOptions);
                    selectedPaths.put(5, response.data.images.get(5).image_id);
                    serverIds.put(5, response.data.images.get(5).image_id);
                }
            }
        }
    }

    /**
     * Runs after a successful upload and walks slots 0 to 5 with the same test
     * collectSelectedPaths used. It consumes imageInfos from the front, so the list passed in
     * loses each entry it uses.
     */
    private void applyUploadedIds(ArrayList<ImageInfoModel> imageInfos) {
        for (int i = 0; i < photoCount; i++) {
            if (selectedPaths != null && !TextUtils.isEmpty(selectedPaths.get(i))
                    && !selectedPaths.get(i).equals(serverIds.get(i))) {
                // Assumes the uploader returns one result per uploaded path, in the order given,
                // and collectSelectedPaths adds paths in slot order 0 to 5. Each slot holding a
                // local path takes the next result and swaps its local path for the returned image
                // id. For example, with all six slots holding local paths, result 0 goes to slot 0
                // and result 5 to slot 5.
                String id = imageInfos.remove(0).image_id;
                // Writing the id to both maps makes the slot equal its serverIds entry, so later
                // submits treat it as uploaded.
                selectedPaths.put(i, id);
                serverIds.put(i, id);
            }
        }
    }

    /**
     * Sends certification_type 3 with the group id by a GET request through RequestHelper. The six
     * slot values go out as exp1 to exp6, slot 0 as exp1 through slot 5 as exp6, read from
     * selectedPaths after any upload has swapped in ids.
     */
    private void submitBuyerIdentify(final String groupId) {
        // The account is read before the request and captured by the callback, which updates and
        // saves that same object on success.
        final Account account = HiGirl.getInstance().getAccount();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("group_id", groupId));
        nvps.add(new BasicNameValuePair("certification_type", "3"));
        nvps.add(new BasicNameValuePair("exp1", selectedPaths.get(0)));
        nvps.add(new BasicNameValuePair("exp2", selectedPaths.get(1)));
        nvps.add(new BasicNameValuePair("exp3", selectedPaths.get(2)));
        nvps.add(new BasicNameValuePair("exp4", selectedPaths.get(3)));
        nvps.add(new BasicNameValuePair("exp5", selectedPaths.get(4)));
        nvps.add(new BasicNameValuePair("exp6", selectedPaths.get(5)));
        RequestHelper.get(activity, nvps, ApiEndpoints.groupCertificationPath, new ApiCallback<String>() {

            @Override
            public void onException(ApiException exception) {
                // A failed request only shows a toast; the slots keep their values, so the user
                // can submit again.
                AppToast.showShortToast("买手认证失败");
            }

            @Override
            public void onComplete(String result) {
                String response = result;
                // A code of 0 in the parsed CommonModel means success. A non-zero code shows the
                // server's message, and if parsing yields null, nothing is shown.
                CommonModel model = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                if (model != null && model.code == 0) {
                    // Setting buyerIdentifyState to 1 and saving it records the submission locally
                    // before either navigation branch runs.
                    account.buyerIdentifyState = 1;
                    account.saveToPreference();
                    AppToast.showShortToast("提交成功，我们会在48小时内审核，审核结果会以短信通知");
                    // When the settle-down step stored in AppPrefs is 6, success advances it to 7
                    // and shows the guide for step 7 while keeping the activity open. At any other
                    // step the activity returns RESULT_OK and closes.
                    if (AppPrefs.getSettleDown() == 6) {
                        AppPrefs.setSettleDown(7);
                        ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), activity, new HashMap<String, String>());
                    } else {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                } else {
                    if (model != null)
                        AppToast.showShortToast(model.message);
                }
            }
        });
    }
}
