/*
 * Lets the user change a group's header image, description and tags, and sends them to the server.
 * The caller passes the group as JSON in the "model_string" extra; it is parsed into groupInfo,
 * and headerUrl starts as the stored header. A new header comes either from the camera (request
 * 10001) or from an album pick that is cropped to 750 by 380 (10002, then 10003); both paths end
 * in uploadHeader, which swaps headerUrl for the uploaded image. Saving sends headerUrl with the
 * edited or stored text, and success returns the updated group as JSON with RESULT_OK.
 */
package com.valnorix.higirl.ui.my_message.group_chat.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.goods.UpdaLoadImageInfoModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 买手圈 -- 编辑圈信息
 */
public class ActivityEditGroupInfo extends BaseActivity implements View.OnClickListener {

    private ImageView headerImage;
    private ImageView addImage;
    private EditText descEdit;
    private EditText tagsEdit;
    private TextView saveButton;

    /**
     * Group parsed from the launch extra. It fills the form, gives fallback values when saving,
     * and is updated and sent back after a successful save.
     */
    private GroupChatResponse groupInfo;

    /**
     * Header address that will be submitted. It starts as the group's current header and is
     * replaced by each successful upload, but it reaches the server only when the user saves.
     */
    private String headerUrl;


    /**
     * Starts the editor for a result. str is the group serialized as JSON, and reqCode comes back
     * to the caller's onActivityResult with the updated JSON under "model_string".
     */
    public static void start(Activity activity, String str, int reqCode) {
        Intent intent = new Intent(activity, ActivityEditGroupInfo.class);
        intent.putExtra("model_string", str);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The group is parsed before the layout and base setup, since initViews reads
        // groupInfo.data.
        loadGroupInfo(getIntent());
        setContentView(R.layout.activity_edit_group_info);
        super.onCreate(savedInstanceState);
    }

    /**
     * headerUrl is copied from the parsed header, so submitGroupInfo resends the current image
     * when nothing new was uploaded.
     */
    private void loadGroupInfo(Intent intent) {
        if (intent != null) {
            String str = intent.getStringExtra("model_string");
            if (!TextUtils.isEmpty(str)) {
                groupInfo = HiGirl.getInstance().getHelper().fromJson(str, GroupChatResponse.class);
            }
            headerUrl = groupInfo.data.groupHeader;
        }
    }

    @Override
    protected void getViews() {
        headerImage = (ImageView) findViewById(R.id.image_header);
        addImage = (ImageView) findViewById(R.id.image_add);
        descEdit = (EditText) findViewById(R.id.layout_desc);
        tagsEdit = (EditText) findViewById(R.id.layout_tags);
        saveButton = (TextView) findViewById(R.id.save_btn);
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.tv_head_title)).setText(R.string.buyer_group_info_edit);
        // Only a non-empty header is loaded; otherwise the layout's own image stays.
        if (!TextUtils.isEmpty(groupInfo.data.groupHeader)) {
            ImageWrapper.with(this).load(groupInfo.data.groupHeader).into(headerImage);
        }
    }

    @Override
    protected void setListeners() {
        addImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_head_left:
                finish();
                break;

            case R.id.save_btn:
                submitGroupInfo();
                break;

            case R.id.image_add:
                showPhotoDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Builds group_id, the encoded header, and the description and tags, where a blank field falls
     * back to the stored value. For example, leaving tags empty sends groupInfo.data.groupTags
     * unchanged. Both callbacks close the progress dialog.
     */
    private void submitGroupInfo() {
        showDialog("正在更新商店信息");
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("group_id", groupInfo.data.groupId));

        // the header URL is sent Base64-encoded
        String temUrlGroup = headerUrl == null ? "" : headerUrl;
        // getBytes uses the platform default charset. Base64.DEFAULT also inserts line breaks and
        // ends the output with a newline, and all of that is part of the sent value.
        byte[] buf = temUrlGroup.getBytes();
        String endParam = new String(Base64.encode(buf, Base64.DEFAULT));
        params.add(new BasicNameValuePair("group_header", endParam));

        // The typed text is captured in final locals, so the callback compares what was sent, not
        // what the box holds when the reply arrives.
        final String desc = descEdit.getText().toString();
        if (!TextUtils.isEmpty(desc)) {
            params.add(new BasicNameValuePair("group_desc", desc));
        } else {
            params.add(new BasicNameValuePair("group_desc", groupInfo.data.groupDesc));
        }

        final String tags = tagsEdit.getText().toString();
        if (!TextUtils.isEmpty(tags)) {
            params.add(new BasicNameValuePair("group_tags", tags));
        } else {
            params.add(new BasicNameValuePair("group_tags", groupInfo.data.groupTags));
        }

        RequestHelper.get(
                this,
                params,
                ApiEndpoints.setGroupDescPath,
                new ApiCallback<String>() {

                    @Override
                    public void onComplete(String obj) {
                        String str = obj;
                        handleResponse(str);
                    }

                    @Override
                    public void onException(ApiException e) {
                        dismissDialog();
                        showErrorMessage(e);
                    }

                    public void handleResponse(String str) {
                        dismissDialog();
                        CommonModel model = HiGirl
                                .getInstance()
                                .getHelper()
                                .fromJson(str,
                                        CommonModel.class);
                        // A reply that cannot be parsed only closes the dialog; the screen stays
                        // open with no message.
                        if (model == null) {
                            return;
                        }
                        // On success the local copy is brought in line with what was sent. A blank
                        // description or tags field sent the stored value, so those fields are
                        // overwritten only when non-empty.
                        if (model.code == 0) {
                            if (!TextUtils.equals(headerUrl, groupInfo.data.groupHeader)) {
                                groupInfo.data.groupHeader = headerUrl;
                            }
                            if (!TextUtils.isEmpty(desc) && !desc.equals(groupInfo.data.groupDesc)) {
                                groupInfo.data.groupDesc = desc;
                            }
                            if (!TextUtils.isEmpty(tags) && !tags.equals(groupInfo.data.groupTags)) {
                                groupInfo.data.groupTags = tags;
                            }

                            // The caller gets the whole updated group as JSON under the same key
                            // it used to launch this screen.
                            Intent intent = new Intent();
                            intent.putExtra("model_string", HiGirl.getInstance().getHelper().toJson(groupInfo));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            // A non-zero code shows the server's message and keeps the form open
                            // for another try.
                            AppToast.showShortToast(model.message);
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album result: only the first selected path is used. It goes to the cropper at 750 by
        // 380, whose output comes back as request 10003.
        if (requestCode == 10002
                && resultCode == RESULT_OK) {
            if (data != null) {
                String[] result = data.getStringArrayExtra("select_paths");
                if (result == null || TextUtils.isEmpty(result[0])) {
                    return;
                }
                ActivityCropImage.start(this, result[0], 750, 380, 10003);
            }

        } else if (requestCode == 10001
                && resultCode == RESULT_OK) {
            // The camera capture intent was created with 750 and 380, and its photo path goes
            // straight to upload without the crop step.
            uploadHeader(data.getStringExtra("photo_path"));
        } else if (requestCode == 10003 && resultCode == RESULT_OK) {
            if (data != null) {
                // The cropped file path is read from ActivityCropImage.EXTRA_CROPPED_PATH; an
                // empty path skips the upload.
                String photoPath = data.getStringExtra(ActivityCropImage.EXTRA_CROPPED_PATH);
                if (!TextUtils.isEmpty(photoPath)) {
                    uploadHeader(photoPath);
                }
            }
        }
    }

    /**
     * Offers camera or album in a custom-layout dialog. Each choice launches its activity for a
     * result, then dismisses the dialog.
     */
    private void showPhotoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // show() comes before window.setContentView because AlertDialog builds its own content
        // when first shown, which would replace a layout set earlier.
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(view);
        TextView nametip = (TextView) view.findViewById(R.id.nametip);
        nametip.setText("请选择                              ");
        // Views are looked up by alert_camera ids: privatechatwithsomebody acts as the camera
        // button and jubao as the album button.
        TextView takePicture = (TextView) view
                .findViewById(R.id.privatechatwithsomebody);
        TextView album = (TextView) view.findViewById(R.id.jubao);

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(
                        IntentFactory
                                .createCaptureIntent(ActivityEditGroupInfo.this, 750, 380),
                        10001);
                dialog.dismiss();
            }
        });

        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets an empty preselection list and a limit of 1, which is why
                // onActivityResult reads only result[0].
                Intent intent = IntentFactory
                        .createPhotoPickerIntent(
                                new ArrayList<String>(),
                                1,
                                ActivityEditGroupInfo.this);
                startActivityForResult(
                        intent,
                        10002);
                dialog.dismiss();
            }
        });

    }

    /**
     * Uploads the image file at path. If the upload endpoint lies outside the whitelist, a login
     * token is required; with no token, the login screen opens instead of uploading.
     */
    private void uploadHeader(String path) {
        boolean needLogin =
                ApiEndpoints.isOutsideWhitelist(ApiEndpoints.imageUploadPath);
        if (!needLogin || !TextUtils.isEmpty(
                HiGirl.getInstance().getAccount().token)) {
            showDialog("正在上传...");
            List<NameValuePair> params =
                    new ArrayList<NameValuePair>();
            Account account = HiGirl.getInstance().getAccount();
            // The account token is added even when the endpoint needs no login.
            params.add(new BasicNameValuePair("access_token", account.token));

            // RequestHelper.request takes the local file path alongside the parameters and
            // endpoint.
            RequestHelper.request(
                    this,
                    params,
                    path,
                    ApiEndpoints.imageUploadPath,
                    new ApiCallback<String>() {

                        @Override
                        public void onComplete(String obj) {
                            String str = obj;
                            handleUploadResponse(str);
                        }

                        @Override
                        public void onException(ApiException e) {
                            dismissDialog();
                            // The error detail is parsed as JSON and only its "message" field is
                            // shown. If the detail is absent or not JSON, the dialog just closes.
                            if (e.getDetail() != null) {
                                JSONObject json = ApiEndpoints
                                        .parseJsonObject(e
                                                .getDetail());
                                if (json != null) {
                                    AppToast.showShortToast(json
                                            .optString("message"));
                                }
                            }
                        }

                        public void handleUploadResponse(String str) {
                            dismissDialog();
                            UpdaLoadImageInfoModel uploadInfoModel = HiGirl
                                    .getInstance().getHelper()
                                    .fromJson(str, UpdaLoadImageInfoModel.class);
                            // A missing reply or code 0 without data shows a data error.
                            if (uploadInfoModel == null || (uploadInfoModel.code == 0 && uploadInfoModel.data == null)) {
                                AppToast.showShortToast("数据错误");
                            } else if (uploadInfoModel.code == 0) {
                                headerUrl = uploadInfoModel.data.image_original;
                                if (!TextUtils.isEmpty(headerUrl)) {
                                    ImageWrapper.with(ActivityEditGroupInfo.this).load(headerUrl).into(headerImage);
                                }
                            } else {
                                // A non-zero code shows the server's message and keeps the
                                // previous headerUrl.
                                AppToast.showShortToast(uploadInfoModel.message);
                            }
                        }
                    });
        } else {
            HiGirl.getInstance().startLoginActivity((Context) this);
        }
    }

}
