/*
 * Lets a buyer create or edit a group circle profile: logo, name, WeChat ID, keywords,
 * description, main sales category and advantages. On open, the form is first filled from the
 * locally cached group info in initViews. When a login token exists, it is then refreshed from the
 * server group detail, which also stores the shop status in the static auditStatus and locks or
 * unlocks fields by group status. A logo comes from the camera, or from the photo picker followed
 * by a crop; it is uploaded and its remote URL is kept for saving. Save validates the form into
 * request parameters and calls update or create depending on auditStatus. A successful reply
 * updates the account's nickname and avatar and writes encounter records for the group chat list.
 */
package com.valnorix.higirl.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.valnorix.higirl.background.chat.EncounterDbConstants;
import com.valnorix.core.JsonParser;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.LoginGson;
import com.valnorix.higirl.background.model.buyergroup.BuyerGroupInfoModel;
import com.valnorix.higirl.background.model.buyergroup.GroupInfoModel;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.goods.UpdaLoadImageInfoModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.my_message.message_center.EncounterManager;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.higirl.widget.popup.VerticalPopup;
import com.valnorix.util.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@Deprecated
public class ActivityBuyerGroupSetting extends BaseActivity implements View.OnClickListener {

    private LinearLayout imageAddLayout;// 添加图片 布局
    private ImageView logoImage; // 群LOGO
    private EditText groupNameEdit; // 群名字
    private FrameLayout addPicLayout; // 添加图片 帮助
    private FrameLayout groupNameLayout; // 群名字 帮助

    private FrameLayout wxNumberLayout; // 微信号 帮助
    private EditText wxNumberEdit; // 微信号编辑
    private FrameLayout groupKeywordLayout; // 群关键词FL
    private EditText groupKeywordEdit; // 群关键词
    private FrameLayout groupDescLayout; // 群简介帮助 FL
    private EditText groupDescEdit; // 群简介
    private EditText groupAdvantageEdit; // 群优势
    private RelativeLayout mainSaleLayout; // 选择主营布局
    private TextView mainSaleText; // 主营写字的地方
    private FrameLayout groupAdvantageLayout; // 群简短描述帮助

    private TextView saveButton; // 保存按钮
    /**
     * Last parsed upload reply; only its data.image_original is read, inside the upload callback.
     */
    private UpdaLoadImageInfoModel uploadImageResult; // 上传图片结果
    /**
     * Remote logo URL sent as group_header on save. It is set from the cache in initViews or from
     * a successful upload, and buildParams refuses to submit while it is empty.
     */
    private String groupHeaderUrl; // 图片请求地址
    private Account account; // 个人信息
    /**
     * Holds only the most recently shown help popup, so onPause can dismiss it.
     */
    private VerticalPopup tipDialog = null; // 帮助信息
    /**
     * Group id from the cached group info; when present, buildParams adds it as group_id.
     */
    private String groupId;
    /**
     * Soft references to every decoded logo bitmap, kept only so onDestroy can recycle the ones
     * not yet collected.
     */
    private List<SoftReference<Bitmap>> bitmapRefs = new ArrayList<SoftReference<Bitmap>>(); // 缓存
    /**
     * Shop status from the last group detail reply. Being static, it outlives this activity
     * instance for the life of the process, so a new screen starts with the previous value until a
     * reply overwrites it. Save and back handling both branch on it.
     */
    private static String auditStatus = "";
    private boolean groupNameEmpty = false;
    /**
     * Created in onCreate, so posted runnables run on the main thread.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler, layout and account are all set before super.onCreate runs; initViews reads
        // account.shop_weixin.
        handler = new Handler();
        setContentView(R.layout.activity_buyer_group_setting);
        account = HiGirl.getInstance().getAccount();
        super.onCreate(savedInstanceState);
        // The group detail request is made only when a login token exists; otherwise the form
        // keeps the cached or default values.
        if (!HiGirl.getInstance().isTokenEmpty()) {
            loadGroupDetail(account);
        }
    }

    @Override
    protected void getViews() {
        logoImage = (ImageView) findViewById(R.id.image_logo);
        imageAddLayout = (LinearLayout) findViewById(R.id.image_add_layout);
        groupNameEdit = (EditText) findViewById(R.id.groupName); // 群名字

        addPicLayout = (FrameLayout) findViewById(R.id.addpicImageFL);
        groupNameLayout = (FrameLayout) findViewById(R.id.groupNameImageFL);
        groupAdvantageLayout = (FrameLayout) findViewById(R.id.groupAdvantageImageFL); // 群简短描述帮助

        wxNumberLayout = (FrameLayout) findViewById(R.id.wxNumberImageFL);
        groupKeywordLayout = (FrameLayout) findViewById(R.id.groupKeywordImageFL);
        groupDescLayout = (FrameLayout) findViewById(R.id.groupDescImageFL);

        wxNumberEdit = (EditText) findViewById(R.id.wxNumber); // 微信号编辑
        groupKeywordEdit = (EditText) findViewById(R.id.groupKeyword); // 群关键词
        groupDescEdit = (EditText) findViewById(R.id.groupDesc); // 群简介
        groupAdvantageEdit = (EditText) findViewById(R.id.groupAdvantage); // 群简短描述
        mainSaleLayout = (RelativeLayout) findViewById(R.id.main_sale); // 选择主营种类
        mainSaleText = (TextView) findViewById(R.id.main_sale_text); // 主营种类Text
        saveButton = (TextView) findViewById(R.id.save_btn);

    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("群圈设置");
        // Prefills the form from the local cache so fields show before the network reply arrives.
        HomeIndexShopBaseModel result = GroupInfoCache.loadGroupInfo();
        // Any exception while reading the cached model falls back to the same defaults as a
        // missing cache: an empty form with the WeChat ID taken from the account.
        try {
            if (result != null && result.data != null) {
                groupId = result.data.group_id;
                groupNameEdit.setText(result.data.group_name);
                // Keeping the cached header URL lets a save succeed without uploading a new logo.
                groupHeaderUrl = result.data.group_header;
                HiGirl.getInstance().getImageWrapper().displayImage(groupHeaderUrl, logoImage);
                // The add-picture placeholder is hidden because a logo is already displayed.
                imageAddLayout.setVisibility(View.GONE);
                wxNumberEdit.setText(result.data.weixin_uid);
                groupKeywordEdit.setText(result.data.group_tags);
                groupDescEdit.setText(result.data.group_desc);
                mainSaleText.setText(result.data.main_category_name);
                groupAdvantageEdit.setText(result.data.purchasing_advantages);
                // The category picker listener is attached in every branch, including the catch,
                // so the category row works whatever the cache held.
                mainSaleLayout.setOnClickListener(this);
            } else {
                mainSaleLayout.setOnClickListener(this);
                wxNumberEdit.setText(account.shop_weixin);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mainSaleLayout.setOnClickListener(this);
            wxNumberEdit.setText(account.shop_weixin);
        }
        // Records whether the name field ended up empty after prefilling.
        if (TextUtils.isEmpty(groupNameEdit.getText().toString())) {
            groupNameEmpty = true;
        } else {
            groupNameEmpty = false;
        }
    }

    /**
     * Overwrites the displayed fields with server values. groupHeaderUrl and groupId are not
     * touched, so a save still sends the values from the cache or the last upload. An exception
     * midway leaves the fields already set and skips the rest.
     */
    private void fillViews(GroupChatResponse result) {
        try {
            groupNameEdit.setText(result.data.groupName);
            HiGirl.getInstance().getImageWrapper().displayImage(result.data.groupHeader, logoImage);
            imageAddLayout.setVisibility(View.GONE);
            wxNumberEdit.setText(result.data.weixinUid);
            groupKeywordEdit.setText(result.data.groupTags);
            groupDescEdit.setText(result.data.groupDesc);
            mainSaleText.setText(result.data.mainCategoryName);
            groupAdvantageEdit.setText(result.data.purchasingAdvantages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides editability from groupStatus, which is a different field from the shopStatus held in
     * auditStatus. An empty status returns early and leaves every field in its default enabled
     * state.
     */
    private void applyAuditState(GroupChatResponse result) {
        String status = result.data.groupStatus;
        if (TextUtils.isEmpty(status)) {
            return;
        }
        // Status "0": every field, the category row and the logo are locked and Save is hidden.
        // The alert says the group is under review and cannot be changed for now.
        if (status.equals("0")) {
            logoImage.setClickable(false);
            groupNameEdit.setEnabled(false);
            wxNumberEdit.setEnabled(false);
            wxNumberEdit.setFocusable(false);
            groupKeywordEdit.setEnabled(false);
            groupDescEdit.setEnabled(false);
            mainSaleText.setEnabled(false);
            mainSaleLayout.setEnabled(false);
            saveButton.setVisibility(View.GONE);
            showAlert("群圈已提交审核暂时不能修改，HIGO会在24小时内短信通知您审核结果。");
        } else if (status.equals("-2")) {
            logoImage.setClickable(true);
            groupNameEdit.setEnabled(true);
            wxNumberEdit.setEnabled(true);
            wxNumberEdit.setFocusable(true);
            groupKeywordEdit.setEnabled(true);
            groupDescEdit.setEnabled(true);
            mainSaleText.setEnabled(true);
            mainSaleLayout.setEnabled(true);
            saveButton.setVisibility(View.VISIBLE);
            showAlert("群圈审核未通过，原因: " + (TextUtils.isEmpty(result.data.rejectReason) ? "" : result.data.rejectReason));
        } else if (status.equals("1")) {
            logoImage.setClickable(true);
            groupNameEdit.setEnabled(false);
            if (TextUtils.isEmpty(result.data.weixinUid)) {
                wxNumberEdit.setEnabled(true);
                wxNumberEdit.setFocusable(true);
            } else {
                wxNumberEdit.setEnabled(false);
                wxNumberEdit.setFocusable(false);
            }
            groupKeywordEdit.setEnabled(true);
            groupDescEdit.setEnabled(true);
            mainSaleText.setEnabled(true);
            if (TextUtils.isEmpty(result.data.mainCategoryName)) {
                mainSaleLayout.setEnabled(true);
            } else {
                mainSaleLayout.setEnabled(false);
            }
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListeners() {
        addPicLayout.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        wxNumberLayout.setOnClickListener(this);
        groupKeywordLayout.setOnClickListener(this);
        groupDescLayout.setOnClickListener(this);
        groupAdvantageLayout.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        logoImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The header back button goes through onBackPressed, so the back guard there applies to it
        // too.
        switch (v.getId()) {
            case R.id.tv_head_left:
                onBackPressed();
                break;
            case R.id.image_logo:
                showImageChooser();
                break;
            case R.id.addpicImageFL:
                // Each help icon shows its hint in a popup anchored to that icon.
                showTip(addPicLayout,
                        "和销售品类、所在国家相关，时尚精美，不建议是随便拍的图。");
                break;
            case R.id.groupNameImageFL:
                showTip(groupNameLayout,
                        "吸引人，有调性，体现国家和主营类目信息，不可有代购、正品、直邮、特殊符号的字样。");
                break;
            case R.id.wxNumberImageFL:
                showTip(wxNumberLayout, "输入微信号，为您安排专业运营顾问。");
                break;
            case R.id.groupDescImageFL:
                showTip(groupDescLayout,
                        "尽可能详细，可简单介绍自己，为什么做买手，有什么优势，和顾客拉近距离，增加信任感。");
                break;
            case R.id.groupAdvantageImageFL:
                showTip(groupAdvantageLayout, "一句话表明你有别于别的代购的时尚优势");
                break;
            case R.id.groupKeywordImageFL:
                showTip(groupKeywordLayout,
                        "可填写主营的品类品牌，您群圈的销售风格之类的信息。");
                break;
            case R.id.main_sale:
                Intent intent = new Intent(ActivityBuyerGroupSetting.this, ActivitySaleCategory.class);
                // The chosen category comes back under request code 10004 in onActivityResult.
                startActivityForResult(intent, 10004);
                break;
            case R.id.save_btn:
                // Shop status "1", "-2" or "-5" means the group exists, so the form updates it.
                // Any other value, including an empty one such as before the detail reply arrives,
                // goes to create. For example, "-5" calls updateGroup and "" calls createGroup.
                if (!TextUtils.isEmpty(auditStatus) && (auditStatus.equals("1") || auditStatus.equals("-2") || auditStatus.equals("-5"))) {
                    updateGroup(groupHeaderUrl);
                } else {
                    // The keyboard is hidden only on the create path.
                    CommonUtils.hideKeyboard(this, v);
                    createGroup(groupHeaderUrl);
                }
                break;
            default:
                break;
        }
    }

    /*
     * 浮层提示
     */
    private void showTip(View anchorView, String tip) {
        // A new popup is made on every tap. Only the latest is kept, so onPause dismisses just
        // that one.
        tipDialog = new VerticalPopup(this, 1);
        tipDialog.showAtAnchor(anchorView, tip);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10002 is the photo picker. The first selected path is sent to the cropper at
        // 750x380, and its result returns under 10003.
        if (requestCode == 10002 && resultCode == RESULT_OK) {
            if (data != null) {
                String[] imagePaths = data.getStringArrayExtra("select_paths");
                // A null array or an empty first path skips cropping, and the logo stays as it
                // was.
                if (imagePaths != null && !TextUtils.isEmpty(imagePaths[0])) {
                    ActivityCropImage.startForResult(this, imagePaths[0], 750, 380, 10003);
                }
            }
        } else if (requestCode == 10001 && resultCode == RESULT_OK) {
            // Code 10001 is the camera: the captured file is shown and uploaded directly without a
            // crop step, since the capture intent was already created with 750x380.
            String path = data.getStringExtra("photo_path");
            Bitmap bitmap = BitmapUtil.decodeFileSafely(path);
            // A soft reference is kept so onDestroy can recycle this bitmap if the collector has
            // not reclaimed it.
            bitmapRefs.add(new SoftReference<Bitmap>(bitmap));
            logoImage.setImageBitmap(bitmap);
            // The preview is replaced before the upload finishes, whatever the upload's outcome.
            imageAddLayout.setVisibility(View.GONE);
            uploadImage(path);
        } else if (requestCode == 10003 && resultCode == RESULT_OK) {
            if (data != null) {
                // Code 10003 is the cropper. An empty cropped path means nothing is shown or
                // uploaded.
                String path = data.getStringExtra(ActivityCropImage.CROPPED_IMAGE_PATH);
                if (!TextUtils.isEmpty(path)) {
                    Bitmap bitmap = BitmapUtil.decodeFileSafely(path);
                    bitmapRefs.add(new SoftReference<Bitmap>(bitmap));
                    logoImage.setImageBitmap(bitmap);
                    imageAddLayout.setVisibility(View.GONE);
                    uploadImage(path);
                }
            }
        } else if (requestCode == 10004
                && resultCode == RESULT_OK) {
            if (data != null) {
                // An empty category leaves the previously shown category in place.
                String category = data.getStringExtra("category");
                if (!TextUtils.isEmpty(category)) {
                    mainSaleText.setText(category);
                }
            }
        }
    }

    /*
     * 退出时全部回收
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the bitmaps after the base class has torn down the activity.
        recycleBitmaps();
    }

    /**
     * bitmap 回收
     */
    private void recycleBitmaps() {
        for (int i = 0; i < bitmapRefs.size(); i++) {
            // A soft reference may already be cleared by the collector, and get() then returns
            // null; that case and bitmaps already recycled are skipped.
            Bitmap bitmap = bitmapRefs.get(i).get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 上传图片
     *
     * @param path
     */
    private void uploadImage(String path) {
        // The progress dialog is dismissed in both callbacks.
        showDialog("正在上传...");
        // No extra headers are sent with the upload.
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        RequestHelper.request(this, headers, path, ApiEndpoints.imageUploadPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleUploadResult(result);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();

                // A toast appears only when the error detail parses to a JSON object; otherwise
                // the dialog just closes.
                if (e.getDetail() != null) {
                    JSONObject obj = ApiEndpoints.parseJsonObject(e.getDetail());

                    if (obj != null) {
                        AppToast.showShortToast(obj.optString("message"));
                    }
                }
            }

            // The preview was set before uploading, so on any failure the logo shows the local
            // image while groupHeaderUrl keeps its earlier value, and that earlier value is what
            // the next save sends.
            public void handleUploadResult(String result) {
                dismissDialog();
                JsonParser jsonHelper = HiGirl.getInstance().getHelper();
                uploadImageResult = jsonHelper.fromJson(result, UpdaLoadImageInfoModel.class);
                // Code 0 stores the original image URL as the header for the next save. Any other
                // code only shows the server message; a missing reply or code 0 without data shows
                // a data error.
                if (uploadImageResult == null || (uploadImageResult.code == 0 && uploadImageResult.data == null)) {
                    AppToast.showShortToast("数据错误");
                } else if (uploadImageResult.code == 0) {
                    groupHeaderUrl = uploadImageResult.data.image_original;
                } else {
                    AppToast.showShortToast(uploadImageResult.message);
                }
            }
        });
    }

    /**
     * 修改群圈
     *
     * @param url
     */
    private void updateGroup(String url) {
        showDialog(getString(R.string.register_verify));
        // Null means a required field was missing; buildParams has already shown the toast naming
        // it.
        List<NameValuePair> params = buildParams(url);
        if (params == null) {
            dismissDialog();
            return;
        }
        RequestHelper.get(this, params, ApiEndpoints.setGroupInfoPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleUpdateResult(result);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                // Error code -1 is treated as a network failure. For any other code, the detail is
                // parsed as LoginGson to find a server message, falling back to the server-busy
                // text. An empty detail shows nothing.
                if (e.getErrorCode() != -1) {// 不是网络问题
                    if (!TextUtils.isEmpty(e.getDetail())) {
                        JsonParser jsonHelper = HiGirl.getInstance().getHelper();
                        LoginGson loginGson = jsonHelper.fromJson(e.getDetail(), LoginGson.class);
                        if (loginGson != null && !TextUtils.isEmpty(loginGson.message)) {
                            AppToast.showShortToast(loginGson.message);
                        } else {
                            AppToast.showShortToastRes(R.string.serverbusy);
                        }
                    }
                } else {
                    AppToast.showShortToast(getResources().getString(R.string.network_error_hint));
                }
            }

            public void handleUpdateResult(String result) {
                dismissDialog();
                if (!TextUtils.isEmpty(result)) {
                    JsonParser jsonHelper = HiGirl.getInstance().getHelper();
                    BuyerGroupInfoModel model = jsonHelper.fromJson(result, BuyerGroupInfoModel.class);
                    if (model != null) {
                        // On success the encounter is stored and pushed to the message list before
                        // the account is updated. The screen then returns RESULT_OK and closes.
                        if (model.code == 0) {
                            AppToast.showShortToast(model.message);
                            saveEncounter(model);
                            sendEncounterMessage(model);
                            updateAccount(model);
                            setResult(RESULT_OK);
                            finish();
                            // Settle-down step 1 advances to 2 here; unlike create, no guide
                            // dialog is shown.
                            if (AppPrefs.getSettleDown() == 1) {
                                AppPrefs.setSettleDown(2);
                            }
                        } else {
                            // A non-zero code shows the server message and keeps the form open; a
                            // reply that fails to parse closes the dialog silently.
                            AppToast.showShortToast(model.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建群圈
     */

    private void createGroup(String url) {
        showDialog(getString(R.string.register_verify));
        List<NameValuePair> params = buildParams(url);
        if (params == null) {
            dismissDialog();
            return;
        }
        // Create sends the same validated parameters as update, to the create endpoint.
        RequestHelper.get(this, params, ApiEndpoints.createGroupPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String result) {
                handleCreateResult(result);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                if (e.getErrorCode() != -1) {// 不是网络问题
                    if (!TextUtils.isEmpty(e.getDetail())) {
                        JsonParser jsonHelper = HiGirl.getInstance().getHelper();
                        LoginGson loginGson = jsonHelper.fromJson(e.getDetail(), LoginGson.class);
                        if (loginGson != null && !TextUtils.isEmpty(loginGson.message)) {
                            AppToast.showShortToast(loginGson.message);
                            // A failure carrying a server message closes the screen. Without a
                            // message, the server-busy toast shows and the form stays open.
                            finish();
                        } else {
                            AppToast.showShortToastRes(R.string.serverbusy);
                        }
                    }
                } else {
                    AppToast.showShortToast(getResources().getString(R.string.network_error_hint));
                }
            }

            public void handleCreateResult(String result) {
                dismissDialog();
                if (!TextUtils.isEmpty(result)) {
                    JsonParser jsonHelper = HiGirl.getInstance().getHelper();
                    BuyerGroupInfoModel model = jsonHelper.fromJson(result, BuyerGroupInfoModel.class);
                    // A successful create does not finish the activity; it stays open unless the
                    // guide below takes over.
                    if (model != null && model.code == 0) {
                        AppToast.showShortToast(model.message);
                        // updateAccount runs first so account.avatar already holds the new group
                        // header when the guide reads it below.
                        updateAccount(model);
                        saveEncounter(model);
                        sendEncounterMessage(model);
                        if (AppPrefs.getSettleDown() == 1) {
                            AppPrefs.setSettleDown(2);
                            // Posting defers the guide until after this callback returns.
                            // getSettleDown now returns 2 because of the line above.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, String> otherParams = new HashMap<String, String>();
                                    otherParams.put("avatar", account.avatar);
                                    ShopGuideDialogs.showGuide(AppPrefs.getSettleDown(),
                                            ActivityBuyerGroupSetting.this, otherParams);
                                }
                            });
                        }
                    } else {
                        // A reply that parses to nothing shows a data error; otherwise the server
                        // message is shown.
                        if (model == null) {
                            AppToast.showShortToast("数据错误");
                        } else {
                            AppToast.showShortToast(model.message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the first returned group's name and header into the account's nickname and avatar,
     * then persists it. Empty values leave the old nickname or avatar; a missing or empty group
     * list changes nothing.
     */
    private void updateAccount(BuyerGroupInfoModel model) {
        if (model == null
                || model.data == null
                || model.data.groupList == null
                || model.data.groupList.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(model.data.groupList.get(0).group_name)) {
            account.nickname = model.data.groupList.get(0).group_name;
        }
        if (!TextUtils.isEmpty(model.data.groupList.get(0).group_header)) {
            account.avatar = model.data.groupList.get(0).group_header;
        }
        account.saveToPreference();
    }

    /**
     * Builds a full group encounter from the first group in the model and stores it on the
     * account. It is called after save replies and after the detail reply.
     */
    private void saveEncounter(BuyerGroupInfoModel model) {
        Encounter encounter = new Encounter();
        // Set before the checks, but the record is discarded whenever a check below returns early.
        encounter.msg_type = "1";
        if (model == null
                || model.data == null
                || model.data.groupList == null
                || model.data.groupList.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(model.data.groupList.get(0).group_name)) {
            encounter.chat_name = model.data.groupList.get(0).group_name;
        } else {
            encounter.chat_name = "";
        }
        if (!TextUtils.isEmpty(model.data.groupList.get(0).group_header)) {
            encounter.chat_avatar = model.data.groupList.get(0).group_header;
        } else {
            encounter.chat_avatar = "";
        }
        // Both the chat id and the group id are required. For example, a group with a name but an
        // empty id stores nothing.
        if (model.data != null && !TextUtils.isEmpty(model.data.groupList.get(0).id)) {
            encounter.chat_id = model.data.groupList.get(0).id;
        } else {
            return;
        }

        if (model.data != null && !TextUtils.isEmpty(model.data.groupList.get(0).group_id)) {
            encounter.higoGroupId = model.data.groupList.get(0).group_id;
        } else {
            return;
        }
        // These optional fields are copied as received and may be null.
        encounter.weixin_uid = model.data.groupList.get(0).weixin_uid;
        encounter.group_tags = model.data.groupList.get(0).group_tags;
        encounter.group_desc = model.data.groupList.get(0).group_desc;
        encounter.group_status = model.data.groupList.get(0).group_status;
        encounter.group_advantages = model.data.groupList.get(0).purchasing_advantages;
        encounter.group_category = model.data.groupList.get(0).main_category_name;

        // Adds the encounter to the account and updates it there.
        account.addEncounterAndUpdate(encounter);
    }

    /**
     * Puts a lighter encounter for the group chat into the message list, with a creation time. It
     * uses the same first-group checks as saveEncounter, returning without changes when the chat
     * id or group id is empty.
     */
    private void sendEncounterMessage(BuyerGroupInfoModel model) {
        Encounter encounter = new Encounter();
        if (model == null
                || model.data == null
                || model.data.groupList == null
                || model.data.groupList.size() == 0) {
            return;
        }
        if (!TextUtils.isEmpty(model.data.groupList.get(0).group_name)) {
            encounter.chat_name = model.data.groupList.get(0).group_name;
        } else {
            encounter.chat_name = "";
        }
        if (!TextUtils.isEmpty(model.data.groupList.get(0).group_header)) {
            encounter.chat_avatar = model.data.groupList.get(0).group_header;
        } else {
            encounter.chat_avatar = "";
        }
        if (model.data != null && !TextUtils.isEmpty(model.data.groupList.get(0).id)) {
            encounter.chat_id = model.data.groupList.get(0).id;
        } else {
            return;
        }

        if (model.data != null && !TextUtils.isEmpty(model.data.groupList.get(0).group_id)) {
            encounter.higoGroupId = model.data.groupList.get(0).group_id;
        } else {
            return;
        }
        // Timestamp in seconds, since the milliseconds are divided by 1000.
        encounter.create_at = System.currentTimeMillis() / 1000;
        encounter.msg_type = "1";
        encounter.type = "1";

        // Registered with EncounterManager, then written through EncounterDbConstants for the
        // account HiGirl currently holds.
        EncounterManager.addEncounter(encounter, false);

        EncounterDbConstants.updateEncounter(encounter, HiGirl.getInstance().getAccount());
    }

    /**
     * Validates the form in a fixed order (header, name, description, WeChat ID, main category)
     * and builds the request parameters. The first missing item shows its own toast and returns
     * null. For example, a set header with an empty name gives the name toast and null, and the
     * description is never read.
     */
    private List<NameValuePair> buildParams(String listHeader) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // group_id is added only when the cache supplied one.
        if (!TextUtils.isEmpty(groupId)) {
            params.add(new BasicNameValuePair(
                    "group_id", groupId));
        }
        if (TextUtils.isEmpty(listHeader)) {
            AppToast.showShortToast("添加完买手圈头像才可以提交哦～");
            return null;
        } else {
            // The header URL is Base64-encoded from its bytes in the platform default charset.
            // Base64.DEFAULT wraps long output and ends it with a newline.
            String urlBase64 = new String(Base64.encode(listHeader.getBytes(), Base64.DEFAULT));
            params.add(new BasicNameValuePair(
                    "group_header", urlBase64));
            String groupName = groupNameEdit.getText().toString();
            if (TextUtils.isEmpty(groupName)) {
                AppToast.showShortToast("添加群圈名字才可以提交哦～");
                return null;
            } else {
                params.add(new BasicNameValuePair(
                        "group_name", groupName));
                String desc = groupDescEdit.getText().toString();
                if (TextUtils.isEmpty(desc)) {
                    AppToast.showShortToast("添加群圈介绍才可以提交哦～");
                    return null;
                } else {
                    params.add(new BasicNameValuePair(
                            "group_desc", desc));
                    String wxNumber = wxNumberEdit.getText().toString();
                    if (TextUtils.isEmpty(wxNumber)) {
                        AppToast.showShortToast("添加微信号码才可以提交哦～");
                        return null;
                    } else {
                        params.add(new BasicNameValuePair(
                                "weixin_uid", wxNumber));
                        String mainSale = mainSaleText.getText().toString();
                        if (TextUtils.isEmpty(mainSale)) {
                            AppToast.showShortToast("添加主营类目才可以提交哦～");
                            return null;
                        } else {
                            params.add(new BasicNameValuePair(
                                    "main_category_name", mainSale));
                            // Keywords and advantages are optional and are sent even when empty.
                            String keyWord = groupKeywordEdit.getText().toString();
                            params.add(new BasicNameValuePair(
                                    "group_tags", keyWord));
                            String advantage = groupAdvantageEdit.getText().toString();
                            params.add(new BasicNameValuePair(
                                    "purchasing_advantages", advantage));
                        }
                    }
                }
            }
        }
        return params;
    }

    /**
     * 添加图片dialog
     */
    private void showImageChooser() {
        // The dialog is shown first; its window content is then replaced with the custom layout,
        // which takes the place of the default alert content.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(view);
        TextView name = (TextView) view.findViewById(R.id.nametip);
        name.setText("请选择" + "                              ");
        TextView tv = (TextView) view.findViewById(R.id.privatechatwithsomebody);
        TextView tv2 = (TextView) view.findViewById(R.id.jubao);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The first option opens the camera at 750x380; its result returns as 10001.
                Intent intent = IntentFactory.createCaptureIntent(ActivityBuyerGroupSetting.this,
                                                                  750, 380);
                startActivityForResult(intent, 10001);
                alertDialog.dismiss();
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The second option opens the picker with no preselected paths and a limit of one;
                // its result returns as 10002.
                Intent intent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 1,
                                                                      ActivityBuyerGroupSetting.this);
                startActivityForResult(intent, 10002);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows a message with an empty title and a listener that ignores the button choice.
     */
    private void showAlert(String message) {
        AlertDialogs.showAlert("", message, this, new AlertDialogs.AlertClickListener() {

            @Override
            public void onAlertDlgClicked(boolean isConfirmed) {
            }
        }, false);
    }

    /**
     * Fetches the group detail for the account's shop_id, using the login-aware request helper.
     */
    private void loadGroupDetail(final Account account) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_id", account.shop_id));
        RequestHelper.getWithLogin(this, params, ApiEndpoints.groupDetailInfoPath, new ApiCallback<GroupChatResponse>() {

            @Override
            public void onComplete(GroupChatResponse result) {
                handleGroupInfo(result);
            }

            @Override
            public void onException(ApiException e) {
                // A failed fetch only shows an error; the form keeps its cached values.
                AppToast.showError(e, "获取群详情失败");
            }

            public void handleGroupInfo(GroupChatResponse result) {
                // A non-zero code or missing data leaves the form and auditStatus untouched.
                if (result == null || result.code != 0 || result.data == null) {
                    return;
                }
                // An empty shopStatus also skips everything, so the static auditStatus keeps its
                // previous value.
                if (!TextUtils.isEmpty(result.data.shopStatus)) {
                    auditStatus = result.data.shopStatus;
                    fillViews(result);
                    applyAuditState(result);
                    // The detail is converted to the save-reply shape so saveEncounter stores the
                    // server's current group state.
                    BuyerGroupInfoModel model = toGroupInfoModel(result.data);
                    saveEncounter(model);
                }
            }
        });
    }

    /**
     * Wraps one group built from the detail data in a single-entry groupList, since saveEncounter
     * reads only element 0.
     */
    private BuyerGroupInfoModel toGroupInfoModel(GroupChatResponse.GroupChatData data) {
        BuyerGroupInfoModel model = new BuyerGroupInfoModel();
        // Data is an inner class, so it is created through the model instance.
        model.data = model.new Data();
        model.data.groupList = new ArrayList<GroupInfoModel>();

        GroupInfoModel groupInfo = new GroupInfoModel();
        groupInfo.id = data.groupChatId;
        groupInfo.account_id = data.accountId;
        groupInfo.city = data.city;
        groupInfo.country = data.country;
        groupInfo.ctime = data.city;
        groupInfo.group_desc = data.groupDesc;
        groupInfo.group_header = data.groupHeader;
        groupInfo.group_id = data.groupId;
        groupInfo.group_name = data.groupName;
        groupInfo.group_status = data.groupStatus;
        groupInfo.group_tags = data.groupTags;
        groupInfo.weixin_uid = data.weixinUid;
        groupInfo.group_type = data.groupType;
        groupInfo.main_category_name = data.mainCategoryName;
        groupInfo.purchasing_advantages = data.purchasingAdvantages;

        model.data.groupList.add(groupInfo);
        return model;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the shop status is still empty and the settle-down flag is 1 or
        // 2. This also blocks the header back button, since it calls this method.
        if (TextUtils.isEmpty(auditStatus) && (AppPrefs.getSettleDown() == 1 || AppPrefs.getSettleDown() == 2)) {
            return;
        }
        super.onBackPressed();
    }
}
