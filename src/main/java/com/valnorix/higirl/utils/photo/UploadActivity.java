/*
 * Picks photos and uploads them one at a time, then hands the results back to the starting
 * activity. onCreate reads the intent extras and opens the camera, the picker or a choice dialog.
 * The base class then calls onChoosePhoto, which starts uploadPicture at index 0. Each upload
 * callback either moves to the next index or ends. After the last path, finishUpload returns the
 * collected results as JSON with RESULT_OK. A response without code "0" aborts the whole batch and
 * finishes without setting a result.
 */
package com.valnorix.higirl.utils.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.ui.photo.PhotoChooseActicity;
import com.valnorix.higirl.utils.JsonUtil;
import com.valnorix.higirl.utils.AppToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

public class UploadActivity extends PhotoChooseActicity {

    private String caller;
    private String jsonParam;
    private int maxCount = 1;
    private JSONArray pictures;
    private ProgressBar progressBar;
    private String source;
    private boolean olderVersion;

    @Override
    protected void getViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        caller = getIntent().getStringExtra("caller");
        jsonParam = getIntent().getStringExtra("jsonParam");
        maxCount = getIntent().getIntExtra("max", 1);
        source = getIntent().getStringExtra("source");
        olderVersion = getIntent().getBooleanExtra("older_version", false);
        // The parsed value is cast to a JSON object, so jsonParam must hold an object, not an
        // array or a scalar.
        org.json.simple.JSONObject jsonParamMap = jsonParam == null ? null : (org.json.simple.JSONObject) JSONValue.parse(jsonParam);
        if (jsonParamMap != null) {
            Object isNotCropAndFilterObj = jsonParamMap.get("isNotCropAndFilter");
            // Only the string "1" turns the flag on. json-simple parses a bare number 1 as a Long,
            // which does not match.
            if ("1".equals(isNotCropAndFilterObj)) {
                isNotCropAndFilter = true;
            }
        }

        pictures = new JSONArray();

        // A restored instance skips this, so recreating the activity does not open the chooser a
        // second time.
        if (savedInstanceState == null) {
            if ("camera".equals(source)) {
                goCameraPick();
            } else if ("photo".equals(source)) {
                goPhotoPick(new ArrayList<String>(), maxCount, false, isNotCropAndFilter);
            } else {
                showPicPhotoDialog(getString(R.string.text_chooce_photo), new ArrayList<String>(),maxCount, isNotCropAndFilter);
            }
        }
    }

    @Override
    public void onChoosePhoto(String picPath) {
        onChoosePhoto(new String[]{picPath});
    }

    @Override
    public void onChoosePhoto(String[] choosePhotos) {
        uploadPicture(choosePhotos, 0);
    }

    @Override
    public void onChoosePhoto(Bitmap photoBitmap) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            // Cancelling request 104 reopens a chooser instead of leaving. The camera source
            // reopens the camera, and the other sources reopen the picker for one photo.
            // Cancelling any other request closes the activity.
            if (requestCode == 104) {
                if ("camera".equals(source)) {
                    goCameraPick();
                } else if ("photo".equals(source)) {
                    goPhotoPick(null, 1, true, isNotCropAndFilter);
                } else {
                    goPhotoPick(null, 1, true, isNotCropAndFilter);
                }
            } else {
                finish();
            }
        }
    }

    private void uploadPicture(final String[] paths, final int index) {
        // A null array, an empty array or an out-of-range index returns before the dialog is
        // shown. Nothing is uploaded and the activity stays open.
        if (paths == null || index < 0 || index >= paths.length) {
            return;
        }
        showDialog("正在上传...");
        List<BasicNameValuePair> svcParams = new ArrayList<BasicNameValuePair>();
        Account account = HiGirl.getInstance().getAccount();
        // Each upload sends the current account token together with the file at paths[index].
        svcParams.add(new BasicNameValuePair("access_token", account.token));

        RequestHelper.request(this, svcParams, paths[index], ApiEndpoints.imageUploadPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException ex) {
                if (ex.getDetail() != null) {
                    JSONObject jsonObject = ApiEndpoints.parseJsonObject(ex.getDetail());
                    if (jsonObject != null) {
                        AppToast.showShortToast(jsonObject.optString("message"));
                    }
                }
                // An exception skips this picture instead of aborting. With three paths, a failure
                // at index 1 still uploads index 2, and pictures holds only the responses that
                // succeeded.
                if (index == paths.length - 1) {
                    finishUpload();
                } else {
                    uploadPicture(paths, index + 1);
                }
            }

            public void handleResponse(String result) {
                boolean success = false;
                if (!TextUtils.isEmpty(result)) {
                    org.json.simple.JSONObject resultMap = (org.json.simple.JSONObject) JSONValue.parse(result);
                    // Only a parsed object whose code reads "0" counts as a success. Its whole
                    // response map is kept in pictures.
                    if (resultMap != null && "0".equals(JsonUtil.getStringValue(resultMap, "code"))) {
                        success = true;
                        pictures.add(resultMap);
                    }
                }
                if (success) {
                    if (index == paths.length - 1) {
                        finishUpload();
                    } else {
                        uploadPicture(paths, index + 1);
                    }
                } else {
                    // A failed response stops the batch and drops earlier successes. Because
                    // setResult is never called, the caller gets Android's default cancelled
                    // result.
                    AppToast.showShortToast("上传失败");
                    dismissDialog();
                    finish();
                }
            }
        });
    }

    private void finishUpload() {
        final String TAG = "UploadActivity";
        org.json.simple.JSONObject resultMap = new org.json.simple.JSONObject();
        // Keys are added only when they have content. With no jsonParam and no successful uploads,
        // the response is an empty object {}.
        if (!TextUtils.isEmpty(jsonParam)) {
            resultMap.put("json_params", JSONValue.parse(jsonParam));
        }
        if (pictures != null && !pictures.isEmpty()) {
            resultMap.put("pictures", pictures);
        }
        String response = resultMap.toJSONString();
        Logger.logErrorTagged(TAG, "response : " + response);
        dismissDialog();
        Intent intent = new Intent();
        // The caller reads the JSON string from the "response" extra.
        intent.putExtra("response", response);
        setResult(RESULT_OK, intent);
        finish();
    }

}
