/*
 * Drives the new-shop setup screen: a pull-to-zoom header shows the avatar, the background image
 * and a live copy of the typed shop name, while a ShopInfoForm collects the remaining fields.
 * Avatar and background images come from the camera or from a picker followed by cropping; each is
 * previewed at once and uploaded, and the returned URL is kept in headerImageUrl or bgImageUrl.
 * Saving validates those URLs and the form in buildSubmitParams, sends them to the group-creation
 * endpoint, and on success copies the first returned group into the account, the encounter list
 * and the chat store. onActivityResult routes each step by request codes 1 to 7, which are set in
 * onClick, showPhotoDialog and onActivityResult itself.
 */
package com.valnorix.higirl.ui.shop_setting.shop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.EncounterDbConstants;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.LoginGson;
import com.valnorix.higirl.background.model.buyergroup.BuyerGroupInfoModel;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.goods.UpdaLoadImageInfoModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.ui.account.ActivitySaleCategory;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.message_center.EncounterManager;
import com.valnorix.higirl.ui.shop_setting.shop.edit.ShopInfoForm;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.higirl.widget.views.PullToZoomScrollView;
import com.valnorix.higirl.widget.views.PullToZoomViewBase;
import com.valnorix.util.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShopInfoActivityNew extends ShopInfoActivity {
    /**
     * Both URLs are set only when an upload reports code 0 with data; buildSubmitParams refuses to
     * submit while either is empty.
     */
    protected String headerImageUrl;
    protected String bgImageUrl;
    /**
     * Passed as the crop size to both the capture intent and the cropper.
     */
    private final int cropWidth = 400;
    private final int cropHeight = 400;
    private final int outputWidth = 400;
    private final int outputHeight = 400;

    /**
     * Soft references to bitmaps decoded from chosen images; onDestroy recycles whichever are
     * still reachable.
     */
    private List<SoftReference<Bitmap>> bitmapRefs = new ArrayList<>();
    /**
     * Created in setupHeader; onViewsReady, onActivityResult and buildSubmitParams read its views,
     * so setupHeader must run before any of them.
     */
    protected ShopInfoForm form;
    /**
     * Filled in initViews3; saveGroupToAccount, saveEncounter and the guide dialog write to or
     * read from it.
     */
    protected Account account;

    @Override
    protected PullToZoomViewBase createPullView() {
        return createScrollView();
    }

    @Override
    protected void initViews3() {
        super.initViews3();
        account = HiGirl.getInstance().getAccount();
    }

    protected PullToZoomScrollView createScrollView() {
        return new PullToZoomScrollView(this);
    }

    /**
     * The cast relies on pullToZoomView being the PullToZoomScrollView built by createPullView
     * through createScrollView; a subclass returning another view type from createScrollView's
     * caller would fail here.
     */
    @Override
    protected void setupHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.activity_shop_info_content_new, null);
        ((PullToZoomScrollView)pullToZoomView).setContent(header);

        form = new ShopInfoForm();
        form.bindViews((BaseActivity) this);
        form.setClickListener((View.OnClickListener) this);
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
        viewHolder.actionTitle.setText(getResources().getString(R.string.text_info_new_shop_title));

        viewHolder.setPeopleCountVisible(false);

        viewHolder.setChaozanVisible(false);
        viewHolder.setShareVisible(false);

        viewHolder.groupName.setText(getResources().getString(R.string.text_info_new_shop_name_default));
        viewHolder.setAvatarClickListener(this);
        viewHolder.initHeader();
        viewHolder.infoAddBg.setOnClickListener(this);

        // Location and the badge come from cached group info; with no cache or no data the header
        // keeps its layout defaults.
        HomeIndexShopBaseModel model = GroupInfoCache.loadGroupInfo();
        if (model != null && model.data != null) {
            viewHolder.locationText.setText(model.data.country_name + "  " + model.data.city_name);
            // The badge is shown only when is_super_great equals 1; any other value clears its
            // text and hides it.
            if (model.data.is_super_great == 1) {
                viewHolder.chaozanText.setText("超赞买手");
                viewHolder.chaozanText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chaozanText.setText("");
                viewHolder.chaozanText.setVisibility(View.GONE);
            }
        }

        // Mirror the typed shop name into the header
        form.shopNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the header follows the field keystroke by keystroke.
                updateShopName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void updateShopName(String name) {
        // An empty name falls back to the default placeholder, so clearing the field restores it
        // instead of leaving a blank title.
        if (TextUtils.isEmpty(name)) {
            viewHolder.groupName.setText(R.string.text_info_new_shop_name_default);
        } else {
            viewHolder.groupName.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own ids first; the switch below adds only this screen's buttons.
        super.onClick(v);
        switch (v.getId()) {
            // Request code 5 is the category picker. Its result fills form.mainSaleView in
            // onActivityResult.
            case R.id.main_sale:
                startActivityForResult(new Intent(this, ActivitySaleCategory.class), 5);
                break;
            case R.id.save_btn:
                handleSave();
                break;
            case R.id.avatar_layout:
                showPhotoDialog(true);
                break;
            case R.id.info_add_bg:
                showPhotoDialog(false);
                break;
        }
    }

    /**
     * forHeader picks the request codes: avatar uses 1 for the camera and 3 for the picker,
     * background uses 2 and 4. The codes are final locals so the click listeners can capture them.
     */
    private void showPhotoDialog(final boolean forHeader) {
        final int cameraCode;
        final int pickCode;
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The custom layout is placed on the window after show(), once the AlertDialog has built
        // its own content.
        dialog.show();
        Window window = dialog.getWindow();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(layout);
        TextView nameTip = (TextView) layout.findViewById(R.id.nametip);
        if (forHeader) {
            nameTip.setText("请选择头像");
            cameraCode = 1;
            pickCode = 3;
        } else {
            cameraCode = 2;
            pickCode = 4;
            nameTip.setText("请选择形象图");
        }
        TextView chatWithSomeTv = (TextView) layout.findViewById(R.id.privatechatwithsomebody);
        chatWithSomeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Camera results come back under code 1 or 2 with a "photo_path" extra and are
                // used directly, with no crop step.
                Intent intent = IntentFactory.createCaptureIntent(getActivity(), cropWidth, cropHeight);
                startActivityForResult(intent, cameraCode);
                dialog.dismiss();
            }
        });

        TextView jubaoTv = (TextView) layout.findViewById(R.id.jubao);
        jubaoTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                // Picker with no preselection and a limit of 1; its result goes through the
                // cropper under code 6 or 7 before being used.
                Intent intent = IntentFactory.createPhotoPickerIntent(selected, 1, getActivity());
                startActivityForResult(intent, pickCode);
                dialog.dismiss();
            }
        });
    }

    /**
     * Overridable hook for the save button; here it only submits.
     */
    protected void handleSave() {
        submitShopInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example avatar flow from the gallery: code 3 returns select_paths, the first path is
        // sent to the cropper with code 6, and code 6 returns the cropped path to handleImagePath
        // with avatar true. Results that are not RESULT_OK or carry no data are ignored in every
        // case.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("photo_path");
                    handleImagePath(path, true);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("photo_path");
                    handleImagePath(path, false);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    String[] paths = data.getStringArrayExtra("select_paths");
                    // Only the first selected path is used, and a null array or an empty first
                    // path starts no crop.
                    if (paths != null && !TextUtils.isEmpty(paths[0])) {
                        ActivityCropImage.startCrop(ShopInfoActivityNew.this.getActivity(), paths[0], cropWidth, cropHeight, 6);
                    }
                }
                break;
            case 4:
                if (resultCode == RESULT_OK && data != null) {
                    String[] paths = data.getStringArrayExtra("select_paths");
                    if (paths != null && !TextUtils.isEmpty(paths[0])) {
                        ActivityCropImage.startCrop(ShopInfoActivityNew.this.getActivity(), paths[0], cropWidth, cropHeight, 7);
                    }
                }
                break;
            case 5:
                if (resultCode == RESULT_OK && data != null) {
                    String category = data.getStringExtra("category");
                    // An empty category leaves the previous selection on the form.
                    if (!TextUtils.isEmpty(category)) {
                        form.mainSaleView.setRightText(category);
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra(ActivityCropImage.EXTRA_RESULT_PATH);
                    handleImagePath(path, true);
                }
                break;
            case 7:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra(ActivityCropImage.EXTRA_RESULT_PATH);
                    handleImagePath(path, false);
                }
                break;
        }
    }

    /**
     * An empty path does nothing. The bitmap is decoded only so it can be tracked for recycling;
     * the preview itself is loaded from the path, and choosing a background also hides the
     * add-background prompt before the upload starts.
     */
    private void handleImagePath(String path, final boolean avatar) {
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapUtil.decodeFileSafely(path);
            bitmapRefs.add(new SoftReference<>(bitmap));
            if (avatar) {
                viewHolder.loadAvatar(path);
            } else {
                viewHolder.loadHomeImage(path);
                viewHolder.setInfoAddVisible(false);
            }
            uploadImage(path, avatar);
        }
    }

    /**
     * Sends the file at path with no other parameters. On code 0 with data the image_original URL
     * goes into the field chosen by the flag; code 0 without data, or a response that does not
     * parse, shows a data-error toast; any other code shows the server message. The preview is
     * already updated, so on failure the field keeps its earlier value and submission stays
     * blocked if it was empty.
     */
    private void uploadImage (String path, final boolean avatarImageFlag){
        showDialog("正在上传...");
        List<NameValuePair> params = new ArrayList<>();
        RequestHelper.request(this, params, path, ApiEndpoints.imageUploadPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                dismissDialog();
                UpdaLoadImageInfoModel uploadImageInfo = HiGirl.getInstance().getHelper()
                        .fromJson(o, UpdaLoadImageInfoModel.class);
                if (uploadImageInfo == null || (uploadImageInfo.code == 0 && uploadImageInfo.data == null)) {
                    AppToast.showShortToast("数据错误");
                } else if (uploadImageInfo.code == 0) {
                    if (avatarImageFlag) {
                        headerImageUrl = uploadImageInfo.data.image_original;
                    } else {
                        bgImageUrl = uploadImageInfo.data.image_original;
                    }
                } else {
                    AppToast.showShortToast(uploadImageInfo.message);
                }
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                // Shows the message from the error detail only when it parses as JSON; otherwise
                // the failure passes silently.
                if (e.getDetail() != null) {
                    JSONObject json = ApiEndpoints.parseJsonObject(e.getDetail());
                    if (json != null) {
                        AppToast.showShortToast(json.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * A null parameter list means validation failed and already showed its own toast, so only the
     * progress dialog is closed and no request is sent.
     */
    private void submitShopInfo() {
        showDialog(getString(R.string.register_verify));

        List<NameValuePair> params = buildSubmitParams();
        if (params == null) {
            dismissDialog();
        } else {
            RequestHelper.get(this, params, ApiEndpoints.createGroupPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String o) {
                    dismissDialog();
                    // An empty response body dismisses the progress dialog and shows nothing.
                    if (!TextUtils.isEmpty(o)) {
                        BuyerGroupInfoModel groupInfo = HiGirl.getInstance().getHelper()
                                .fromJson(o, BuyerGroupInfoModel.class);
                        // On code 0 the first returned group is saved to the account, to the
                        // encounter list and to the chat store, in that order.
                        if (groupInfo != null && groupInfo.code ==0) {
                            AppToast.showShortToast(groupInfo.message);
                            saveGroupToAccount(groupInfo);
                            saveEncounter(groupInfo);
                            saveChatEncounter(groupInfo);
                            AppPrefs.setSettleDown(2);

                            if (AppPrefs.getSettleDown() == 1) {
                                AppPrefs.setSettleDown(2);
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        HashMap<String, String> nameAndImage = new HashMap<>();
                                        nameAndImage.put("avatar", account.avatar);
                                        ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(), ((BaseActivity) getActivity()), nameAndImage);
                                    }

                                });
                            }
                        }else if (groupInfo == null){
                            AppToast.showShortToast("数据错误");
                        }else {
                            AppToast.showShortToast(groupInfo.message);
                        }

                    }
                }

                @Override
                public void onException(ApiException e) {
                    dismissDialog();
                    // Error code -1 shows the network hint. Otherwise a detail carrying a message
                    // shows it and closes the screen, a detail without one shows the server-busy
                    // text, and an empty detail shows nothing.
                    if (e.getErrorCode() == -1) {
                        AppToast.showShortToast(getResources().getString(R.string.network_error_hint));
                    } else if (!TextUtils.isEmpty(e.getDetail())) {
                        LoginGson loginGson = HiGirl.getInstance().getHelper().fromJson(e.getDetail(), LoginGson.class);
                        if (loginGson != null && !TextUtils.isEmpty(loginGson.message)) {
                            AppToast.showShortToast(loginGson.message);
                            getActivity().finish();
                        } else {
                            AppToast.showShortToastRes(R.string.serverbusy);
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses only the first group. Only non-empty name and header overwrite the account's nickname
     * and avatar, and the account is persisted even if neither changed; an empty or missing list
     * returns without saving.
     */
    protected void saveGroupToAccount(BuyerGroupInfoModel groupInfo) {
        if (groupInfo == null || groupInfo.data == null
                || groupInfo.data.groupList == null || groupInfo.data.groupList.size() == 0) {
            return;
        }

        if (! TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_name)){
            account.nickname = groupInfo.data.groupList.get(0).group_name;
        }
        if (! TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_header)){
            account.avatar = groupInfo.data.groupList.get(0).group_header;
        }
        account.saveToPreference();
    }

    /**
     * Builds an encounter from the first group: missing name or header become empty strings, but a
     * missing id or group_id returns without adding anything. The profile fields copied after
     * those checks may be null as received.
     */
    public void saveEncounter(BuyerGroupInfoModel groupInfo) {
        Encounter encounter = new Encounter();
        encounter.msg_type = "1";

        if (groupInfo == null || groupInfo.data == null
                || groupInfo.data.groupList == null || groupInfo.data.groupList.size() == 0) {
            return;
        }

        if (! TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_name)){
            encounter.chat_name = groupInfo.data.groupList.get(0).group_name;
        } else {
            encounter.chat_name = "";
        }

        if (! TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_header)){
            encounter.chat_avatar = groupInfo.data.groupList.get(0).group_header;
        } else {
            encounter.chat_avatar = "";
        }

        if (groupInfo.data != null && !TextUtils.isEmpty(groupInfo.data.groupList.get(0).id)){
            encounter.chat_id =  groupInfo.data.groupList.get(0).id;
        } else {
            return;
        }

        if (groupInfo.data != null && !TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_id)) {
            encounter.higoGroupId = groupInfo.data.groupList.get(0).group_id;
        } else {
            return;
        }
        encounter.weixin_uid = groupInfo.data.groupList.get(0).weixin_uid;
        encounter.group_tags = groupInfo.data.groupList.get(0).group_tags;
        encounter.group_desc = groupInfo.data.groupList.get(0).group_desc;
        encounter.group_status = groupInfo.data.groupList.get(0).group_status;
        encounter.group_advantages = groupInfo.data.groupList.get(0).purchasing_advantages;
        encounter.group_category = groupInfo.data.groupList.get(0).main_category_name;

        account.addEncounterAndUpdate(encounter);
    }

    /**
     * Needs the same id and group_id as saveEncounter, then marks the entry as type 1 and
     * registers it both with EncounterManager and in the encounter database for the current
     * account.
     */
    protected void saveChatEncounter(BuyerGroupInfoModel groupInfo) {
        Encounter encounter = new Encounter();
        if (groupInfo == null || groupInfo.data == null
                || groupInfo.data.groupList == null || groupInfo.data.groupList.size() == 0) {
            return;
        }
        if (! TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_name)){
            encounter.chat_name = groupInfo.data.groupList.get(0).group_name;
        } else {
            encounter.chat_name = "";
        }

        if (! TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_header)){
            encounter.chat_avatar = groupInfo.data.groupList.get(0).group_header;
        } else {
            encounter.chat_avatar = "";
        }

        if (groupInfo.data != null && !TextUtils.isEmpty(groupInfo.data.groupList.get(0).id)){
            encounter.chat_id =  groupInfo.data.groupList.get(0).id;
        } else {
            return;
        }

        if (groupInfo.data != null && !TextUtils.isEmpty(groupInfo.data.groupList.get(0).group_id)) {
            encounter.higoGroupId = groupInfo.data.groupList.get(0).group_id;
        } else {
            return;
        }

        // Seconds since the epoch, truncated: 1234567 ms gives 1234.
        encounter.create_at = System.currentTimeMillis() / 1000;
        encounter.msg_type = "1";
        encounter.type = "1";
        EncounterManager.addEncounter(encounter, false);
        EncounterDbConstants.updateEncounter(encounter,HiGirl.getInstance().getAccount());
    }

    /**
     * Checks run in a fixed order: background image, avatar, name, WeChat id, description,
     * category. The first missing one shows its toast and returns null, so the user sees one
     * message per attempt. group_id is added only when getShopId is non-empty.
     */
    protected List<NameValuePair> buildSubmitParams() {
        List<NameValuePair> params = new ArrayList<>();
        if (!TextUtils.isEmpty(getShopId())) {
            params.add(new BasicNameValuePair("group_id", getShopId()));
        }
        if (!TextUtils.isEmpty(bgImageUrl)) {
            // Base64.DEFAULT wraps long output and ends it with a newline, so the sent value is
            // the encoded URL text including that line break; getBytes uses the platform default
            // charset.
            String imageCoded = new String(Base64.encode(bgImageUrl.getBytes(), Base64.DEFAULT));
            params.add(new BasicNameValuePair("group_bg", imageCoded));
        } else {
            AppToast.showShortToast("添加完店铺形象图才可以提交哦～");
            return null;
        }
        if (!TextUtils.isEmpty(headerImageUrl)) {
            String avatarImageCoded = new String(Base64.encode(headerImageUrl.getBytes(), Base64.DEFAULT));
            params.add(new BasicNameValuePair("group_header", avatarImageCoded));
        } else {
            AppToast.showShortToast("添加完店铺头像才可以提交哦～");
            return null;
        }

        // Field text is sent as typed, without trimming.
        String sName = form.shopNameView.getText().toString();
        if (!TextUtils.isEmpty(sName)) {
            params.add(new BasicNameValuePair("group_name", sName));
        } else {
            AppToast.showShortToast("添加店铺名称才可以提交哦～");
            return null;
        }

        String weiXin = form.wxAccountView.getText().toString();
        if (!TextUtils.isEmpty(weiXin)) {
            params.add(new BasicNameValuePair("weixin_uid", weiXin));
        } else {
            AppToast.showShortToast("添加微信号码才可以提交哦～");
            return null;
        }

        String description = form.shopDescView.getText().toString();
        if (!TextUtils.isEmpty(description)) {
            params.add(new BasicNameValuePair("group_desc", description));
        } else {
            AppToast.showShortToast("添加店铺介绍才可以提交哦～");
            return null;
        }

        // Reads the label set from the category picker result under code 5.
        String category = form.mainSaleView.getRightText().toString();
        if (!TextUtils.isEmpty(category)) {
            params.add(new BasicNameValuePair("main_category_name", category));
        } else {
            AppToast.showShortToast("添加主营类目才可以提交哦～");
            return null;
        }

        return params;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the parent's teardown, releasing bitmaps this screen decoded.
        recycleBitmaps();
    }

    private void recycleBitmaps() {
        // Entries whose soft reference was already cleared, or whose bitmap was already recycled,
        // are skipped.
        for (int i = 0; i < bitmapRefs.size(); ++i) {
            Bitmap bitmap = bitmapRefs.get(i).get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * An empty message shows nothing. The alert has no title and its button callback does nothing,
     * so it only informs.
     */
    protected void showAlert(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            AlertDialogs.showAlert("", msg, getActivity(), new AlertDialogs.AlertClickListener() {
                @Override
                public void onAlertDlgClicked(boolean positive) {

                }
            },false);
        }
    }

    /**
     * Resolves the string resource and defers to showAlert, so an empty resource string also shows
     * nothing.
     */
    protected void showAlertRes(int resId) {
        showAlert(getResources().getString(resId));
    }
}
