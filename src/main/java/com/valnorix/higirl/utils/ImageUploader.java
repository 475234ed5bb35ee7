/*
 * Uploads a list of local image paths one at a time and collects the server's image info for each
 * into a list that is handed to the callback. uploadImages resets the collected list. uploadNext
 * then sends the first path, and on a code 0 response it either finishes or removes that path and
 * calls itself for the next one. The singleton's imageList is shared across calls, so starting a
 * new upload clears results collected by an earlier one.
 */
package com.valnorix.higirl.utils;

import android.text.TextUtils;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_message.group_chat.simple_goods.ImageInfoResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageUploader {
    private static ImageUploader instance;
    private ArrayList<ImageInfoModel> imageList;

    private ImageUploader() {

    }
    public static ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    /**
     * Invalid input (no activity, an empty list or no callback) ends at once with onFinish when a
     * callback exists, and never with onSuccess.
     */
    public void uploadImages(final BaseActivity activity, final List<String> list, final ImageListCallback callback) {
        if (activity == null ||list == null || list.size() == 0 || callback == null) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (imageList != null) {
            imageList.clear();
        } else {
            imageList = new ArrayList<ImageInfoModel>();
        }

        uploadNext(activity, list, callback);
    }

    /**
     * The caller's list is changed in place. Example: with 3 paths there are 3 uploads and 2
     * removals, and onSuccess receives 3 infos while the list still holds the last path.
     */
    private void uploadNext(final BaseActivity activity,final List<String> list, final ImageListCallback callback) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Account ac = HiGirl.getInstance().getAccount();
        // Each request carries the current account's token, so getAccount must return an account
        // here.
        params.add(new BasicNameValuePair("access_token", ac.token));

        RequestHelper.send(activity, params, list.get(0), ApiEndpoints.imageUploadPath, false, new ApiCallback<String>() {

            @Override
            public void onComplete(String response) {
                handleResponse(response);
            }

            @Override
            public void onException(ApiException e) {
                AppToast.showShortToast("上传失败");
                callback.onFinish();
            }

            public void handleResponse(String str) {
                if (!TextUtils.isEmpty(str)){
                    ImageInfoResponse response = HiGirl.getInstance().getHelper().parseJson(str, ImageInfoResponse.class);
                    // A transport error or a non-zero code calls onFinish, and an
                    // empty response does nothing further.
                    if (response.code == 0) {
                        imageList.add(response.data);
                        if (list.size() == 1) {
                            callback.onSuccess(imageList);
                        } else {
                            list.remove(0);
                            uploadNext(activity, list, callback);
                        }
                    }else {
                        AppToast.showShortToast("上传失败");
                        callback.onFinish();
                    }
                }
            }
        });
    }
}
