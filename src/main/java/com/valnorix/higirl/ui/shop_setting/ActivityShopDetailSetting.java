/*
 * Lets the user edit a shop's name, description, WeChat id and logo, prefilled from the launching
 * intent's extras, and sends them to shop/update. A picked photo comes back through the inherited
 * chooser callbacks into uploadPhoto. Its network result is posted as a handler message, and
 * handleDefaultMessage then draws the logo or reports failure. A successful upload leaves its
 * image id in logoId; submitShop adds that id to the request and clears it once the update
 * succeeds. The int extra "model" picks the flow: 1 goes on to bank card binding, while any other
 * value finishes with RESULT_OK.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.json.JsonParser;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.ImageUpdateModel;
import com.valnorix.higirl.background.model.SimpleModel;
import com.valnorix.higirl.ui.income.ActivityBankCardBindNew;
import com.valnorix.higirl.ui.photo.PhotoChooseActicity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.BitmapUtil;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 店铺设置
 */
public class ActivityShopDetailSetting extends PhotoChooseActicity implements View.OnClickListener {
    /**
     * Message codes posted from the upload callbacks and handled in handleDefaultMessage; the two
     * values only need to differ.
     */
    private final static int MESSAGE_PHOTO_UPLOAD_FAIL = 1;
    private final static int MESSAGE_PHOTO_UPLOAD_SUCCESS = 2;

    /**
     * Read from the extra "model", default 0. Any non-zero value hides the back button and
     * registers this activity through addActivity, but only 1 opens the bank card step after
     * saving.
     */
    private int type;//0 设置店铺信息 1：注册时店铺信息
    /**
     * Decoded from the picked file before uploading so the logo can be drawn locally on success;
     * cleared when the upload fails.
     */
    private Bitmap logoBitmap = null;

    private JsonParser parser = new JsonParser();

    private String shopId;

    private ImageView shopLogoView;
    private EditText nameEdit, contentEdit, weixinEdit;
    /**
     * Image id from the last successful upload; while it is empty, submitShop leaves shop_logo out
     * of the request.
     */
    private String logoId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail_setting);
        type = getIntent().getIntExtra("model", 0);
        fillViews(getIntent());
        bindClickListeners();
        // Only the registration flow (non-zero type) is added to the activity list, yet onDestroy
        // calls removeActivity for every type.
        if (type != 0) {
            addActivity(this);
        }
    }

    @Override
    public void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void setListeners() {
    }


    private void fillViews(Intent intent) {
        hideSoftInputOutsideEditText();
        TextView headTitle = (TextView) findViewById(R.id.tv_head_title);
        headTitle.setText("店铺设置");
        // Type 0 is an edit that ends on this screen, so the right button reads as finishing;
        // other types show next and hide the header's back button.
        if (type == 0) {
            ((TextView) findViewById(R.id.tv_head_right)).setText(getString(R.string.over));
        } else {
            ((TextView) findViewById(R.id.tv_head_right)).setText(getString(R.string.next));
            findViewById(R.id.tv_head_left).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_head_right).setVisibility(View.VISIBLE);
        shopLogoView = (ImageView) findViewById(R.id.iv_avatar);
        nameEdit = (EditText) findViewById(R.id.et_name);
        contentEdit = (EditText) findViewById(R.id.et_content);
        weixinEdit = (EditText) findViewById(R.id.et_weixinhao);

        // These keys must match the caller's extras exactly.
        shopId = intent.getStringExtra("shop_id");
        nameEdit.setText(intent.getStringExtra("shop_name"));
        contentEdit.setText(intent.getStringExtra("shop_desc"));
        weixinEdit.setText(intent.getStringExtra("shop_weixin"));
        String shopLogoUrl = intent.getStringExtra("shop_logo");
        // With no logo URL, the layout's default image stays in place.
        if (!TextUtils.isEmpty(shopLogoUrl)) {
            ImageWrapper.with(this).load(shopLogoUrl).transform(BitmapUtil.createRoundTransformation()).into(shopLogoView);
        }
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.tv_head_right).setOnClickListener(this);
        findViewById(R.id.tv_avatar).setOnClickListener(this);
        shopLogoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;
            // The logo image and its label both open the photo chooser; the chosen file returns
            // through onChoosePhoto.
            case R.id.iv_avatar:
            case R.id.tv_avatar:
                showPicPhotoDialog(R.string.setting_shop_logo, true);
                break;
            case R.id.tv_head_right:
                String shopName = nameEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                String weixin = weixinEdit.getText().toString().trim();
                // Name and WeChat id are required after trimming, while the description may be
                // empty.
                if (TextUtils.isEmpty(shopName)) {
                    AppToast.showShortToast(getResources().getText(R.string.setting_shop_name_null));
                    return;
                }
                if (TextUtils.isEmpty(weixin)) {
                    AppToast.showShortToast(getResources().getText(R.string.setting_shop_weixin_null));
                    return;
                }
                submitShop(shopName, content, weixin);
                break;
            default:
                break;
        }
    }


    /**
     * Bitmap results are ignored; the logo is only set from file paths.
     */
    @Override
    public void onChoosePhoto(Bitmap bitmap) {

    }

    @Override
    public void onChoosePhoto(String pictaure) {
        onChoosePhoto(new String[]{pictaure});
    }

    /**
     * Only the first path is uploaded, so the array must hold at least one element or the indexing
     * throws.
     */
    @Override
    public void onChoosePhoto(String[] pictaures) {
        uploadPhoto(pictaures[0]);
    }

    private void submitShop(String name, String content, String weixin) {
        showDialog(getString(R.string.register_verify));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("shop_name", name));
        params.add(new BasicNameValuePair("shop_desc", content));
        // Sent only after a successful upload on this screen, so an untouched logo id is not
        // resent.
        if (!TextUtils.isEmpty(logoId)) {
            params.add(new BasicNameValuePair("shop_logo", logoId));
        }
        params.add(new BasicNameValuePair("shop_weixin", weixin));
        RequestHelper.get(this, params, "shop/update", new ApiCallback<String>() {

            @Override
            public void onComplete(String obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                showErrorMessage(e);
            }

            public void handleResponse(String result) {
                dismissDialog();
                // An empty body or a null parse result only closes the dialog, with no message to
                // the user.
                if (!TextUtils.isEmpty(result)) {
                    SimpleModel model = parser.fromJson(result, SimpleModel.class);
                    if (model != null) {
                        if (model.code == 0) {
                            // Registration goes on to bank card binding and passes the same type
                            // along. This screen is not finished here, so it stays underneath.
                            if (type == 1) {
                                AppToast.makeToastFromResource(getApplicationContext(), R.string.add_success, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ActivityShopDetailSetting.this, ActivityBankCardBindNew.class);
                                intent.putExtra("model", type);
                                startActivity(intent);
                            } else {
                                AppToast.makeToastFromResource(getApplicationContext(), R.string.update_success, Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                            // Cleared after a successful save so that a later submit does not send
                            // the same image id again.
                            logoId = "";
                        } else {
                            AppToast.makeToast(getApplicationContext(), model.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }


    /**
     * 上传头像
     *
     * @param path
     */
    public void uploadPhoto(String path) {
        showDialog();
        // The picture shown in the logo once the upload succeeds.
        logoBitmap = com.valnorix.util.BitmapUtil.decodeFileSafely(path);
        RequestHelper.request(ActivityShopDetailSetting.this, null, path, ApiEndpoints.imageUploadPath, new ApiCallback<String>() {
            @Override
            public void onComplete(String obj) {
                handleResponse(obj);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                // Both outcomes go through the handler so that the UI work happens in
                // handleDefaultMessage.
                handler.sendEmptyMessage(MESSAGE_PHOTO_UPLOAD_FAIL);
            }

            // Success needs a non-empty body, a parsed model, code 0 and non-null data; every
            // other path falls through to the failure message.
            public void handleResponse(String result) {
                dismissDialog();
                if (!TextUtils.isEmpty(result)) {
                    ImageUpdateModel model = parser.fromJson(result, ImageUpdateModel.class);
                    if (model != null) {
                        if (model.code == 0) {
                            if (model.data != null) {
                                logoId = model.data.image_id;
                                handler.sendEmptyMessage(MESSAGE_PHOTO_UPLOAD_SUCCESS);
                                return;
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(MESSAGE_PHOTO_UPLOAD_FAIL);
            }
        });
    }

    @Override
    protected void handleDefaultMessage(Message message) {
        switch (message.what) {
            case MESSAGE_PHOTO_UPLOAD_FAIL:
                // logoId keeps whatever an earlier successful upload stored, so that id is still
                // submitted with the form.
                logoBitmap = null;
                dismissDialog();
                AppToast.makeToastFromResource(this, R.string.text_upload_photo_fail_server_busy, Toast.LENGTH_SHORT).show();

                break;
            case MESSAGE_PHOTO_UPLOAD_SUCCESS:
                // Shows the locally decoded file cut to a circle, not an image fetched back from
                // the server.
                shopLogoView.setImageBitmap(BitmapUtil.toCircleBitmap(logoBitmap));
                AppToast.makeToastFromResource(this, R.string.text_upload_photo_success, Toast.LENGTH_SHORT).show();
                dismissDialog();
                break;
        }
    }
}
