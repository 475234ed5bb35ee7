/*
 * Composes a life post made of text up to maxLength characters, images and an optional place. When
 * it is opened with images, it can instead forward those images to group chat or sync them into a
 * life post. A LocationResolver fills the place on start, and the Baidu or Google pickers replace
 * it through onActivityResult, with showLocation copying the chosen place into the shared draft.
 * Posting runs submitPost, then valiatePost, which sends a life/create request. Its returned id
 * goes to sendPost, which publishes a group message to the latest session if there is one, and
 * onPostSuccess then broadcasts a PostLifeEvent and closes the screen.
 */
package com.valnorix.higirl.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.preference.ImPreferences;
import com.valnorix.higirl.im.model2.Attachment;
import com.valnorix.higirl.im.model2.Conversation;
import com.valnorix.higirl.im.model2.LocationPayload;
import com.valnorix.higirl.im.event.MessageEvent;
import com.valnorix.higirl.im.event.PostLifeEvent;
import com.valnorix.higirl.im.quickreply.IMManager;
import com.valnorix.higirl.im.quickreply.SessionManager;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.LifeResponse;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.im.widget.MultiImageUploadView;
import com.valnorix.higirl.ui.my_goods.BrowsePictureActivity;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.photo.PhotoChooseActicity;
import com.valnorix.higirl.utils.location.GooglePlaceHelper;
import com.valnorix.higirl.utils.location.HPoiInfo;
import com.valnorix.higirl.utils.location.LocationResolver;
import com.valnorix.higirl.utils.location.MapBaiduActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.widget.dialog.AlertDialogs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

/**
 * 发布生活动态
 */
public class PostLifeActivity extends PhotoChooseActicity implements TextWatcher, View.OnClickListener,
        MultiImageUploadView.Callback2 {
    //生活内容的最大字数
    int maxLength;
    TextView titleView;
    TextView submitView;
    View syncToLifeArea;
    ImageView syncToLifeCheckbox;
    View syncToLifeLine;
    TextView syncToLifeText;
    EditText contentEdit;
    TextView overCountView;
    TextView locationView;
    View locationIcon;
    View locationArea;
    MultiImageUploadView imageUploadView;

    /**
     * Place chosen through a picker. It is shown in preference to currentPoi, and each picker
     * result replaces it.
     */
    private HPoiInfo selectedPoi;
    /**
     * Place the resolver reports as the device's current position; it is passed to the Baidu map
     * screen together with selectedPoi.
     */
    private HPoiInfo currentPoi;

    private LocationResolver locationHelper;

    /**
     * Chosen in onCreate from the "source" extra. POST_LIFE hides the sync toggle in initViews, so
     * only POST_IMAGE can turn syncToLife off.
     */
    private PostType postType = PostType.POST_LIFE;
    /**
     * When false in image mode, Post forwards the images to chat instead of posting, and
     * onUploadComplete returns before submitPost.
     */
    private boolean syncToLife = true;
    /**
     * Shared draft filled across the flow: showLocation writes city and coordinates, submitPost
     * writes the text into address, valiatePost appends attachments, and the life/create response
     * writes the post id into title.
     */
    private LocationPayload draft = new LocationPayload();

    EventBus eventBus = EventBus.getDefault();
    /**
     * Set while the exit confirmation is open so that repeated back presses do not stack dialogs;
     * the dialog's listener clears it.
     */
    boolean backPressedShown = false;

    /**
     * False until showLocation receives a place with a name. While it is false, tapping the
     * location retries locating instead of opening a picker.
     */
    private boolean locationResolved = false;
    /**
     * Set from the resolver result. It chooses between the Baidu map screen (request code 1) and
     * the Google place picker (request code 2).
     */
    private boolean useBaiduMap = true;

    /**
     * 发布生活动态
     * @param context 上下文
     */
    public static void start(Context context) {
        // The "source" extra carries the enum name, and onCreate treats any value other than
        // POST_IMAGE as a life post.
        Intent intent = new Intent(context, PostLifeActivity.class);
        intent.putExtra("source", PostType.POST_LIFE.name());
        context.startActivity(intent);
    }

    /**
     * 发布图片
     * @param context 上下文
     * @param imagePaths 图片列表
     */
    public static void startWithImages(Context context, ArrayList<String> imagePaths) {
        Intent intent = new Intent(context, PostLifeActivity.class);
        intent.putExtra("source", PostType.POST_IMAGE.name());
        // The paths are read back in initViews, and each one is added to the upload view.
        intent.putExtra("image_path_list", imagePaths);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout, maxLength and postType are all set before super.onCreate. initViews reads
        // maxLength for the hint and postType for the title and the image list.
        setContentView(R.layout.im_activity_postlife);
        maxLength = ImPreferences.getInstance().getLifeMaxWordCount();

        //判断是普通分享还是生活分享
        postType = PostType.POST_IMAGE.name().equals(getIntent().getStringExtra("source"))
                ? PostType.POST_IMAGE : PostType.POST_LIFE;
        super.onCreate(savedInstanceState);

        // initLocation touches locationView and locationIcon, so those views must already be bound
        // by initViews when this runs.
        locationHelper = new LocationResolver(this);
        initLocation();

        IMManager.getInstance().loadBizConfig();
        hideSoftInputOutsideEditText();
    }

    // get current location and poi list
    private void initLocation() {
        // The callback enables the location label and shows selectedPoi if the resolver returned
        // one, else currentPoi. If both are null, the label keeps its current text.
        locationHelper.setListener(new LocationResolver.LocationCallback() {
            @Override
            public void onLocationResult(HPoiInfo currentPoi, HPoiInfo selectedPoi, boolean isBaiduMap) {
                locationIcon.setAlpha(1);
                locationView.setEnabled(true);

                PostLifeActivity.this.selectedPoi = selectedPoi;
                PostLifeActivity.this.currentPoi = currentPoi;
                PostLifeActivity.this.useBaiduMap = isBaiduMap;

                if (PostLifeActivity.this.selectedPoi != null) {
                    showLocation(PostLifeActivity.this.selectedPoi);
                } else if (PostLifeActivity.this.currentPoi != null) {
                    showLocation(PostLifeActivity.this.currentPoi);
                }
            }
        }).start();
        // While the resolver works, the label reads as locating and the icon is dimmed to 0.7
        // until a result sets its alpha back to 1.
        locationView.setText(R.string.location_label_ing);
        locationIcon.setAlpha(.7f);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        imageUploadView.release();
        imageUploadView.setCallback(null);
        super.onDestroy();
        locationHelper.stop();
    }

    @Override
    protected void getViews() {

    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_head_title);
        submitView = (TextView) findViewById(R.id.tv_head_right);
        syncToLifeArea = findViewById(R.id.area_sync_to_life);
        syncToLifeCheckbox = (ImageView) findViewById(R.id.iv_sync_to_life);
        syncToLifeLine = findViewById(R.id.sync_to_life_line);
        syncToLifeText = (TextView) findViewById(R.id.tv_sync_to_life);
        contentEdit = (EditText) findViewById(R.id.et_life_content);
        contentEdit.setHint(String.format(getString(R.string.im_edit_life_hint), maxLength));
        overCountView = (TextView) findViewById(R.id.tv_life_content_over_count);
        locationView = (TextView) findViewById(R.id.tv_life_location);
        locationIcon = findViewById(R.id.iv_location);
        locationArea = findViewById(R.id.area_life_location);
        // The location label stays disabled and the icon dimmed until the resolver callback
        // reports a result.
        locationView.setEnabled(false);
        locationIcon.setAlpha(.7f);
        imageUploadView = (MultiImageUploadView) findViewById(R.id.pic_choose);
        imageUploadView.setCallback(this);
        // A life post hides the sync toggle, so syncToLife stays true. An image post starts with
        // the images passed in the intent.
        if (postType == PostType.POST_LIFE) {
            syncToLifeArea.setVisibility(View.GONE);
            titleView.setText(R.string.im_post_life);
        } else { // image
            titleView.setText(R.string.im_post_image);
            final List<String> imagePathList = getIntent().getStringArrayListExtra("image_path_list");
            if (imagePathList != null) {
                for (String path : imagePathList) {
                    imageUploadView.addImage(path);
                }
            }
        }
        submitView.setVisibility(View.VISIBLE);
        submitView.setText(R.string.post);
    }

    @Override
    protected void setListeners() {
        contentEdit.addTextChangedListener(this);
        locationView.setOnClickListener(this);
        syncToLifeArea.setOnClickListener(this);
        submitView.setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onChoosePhoto(String path) {
        imageUploadView.addImage(path);
    }

    @Override
    public void onChoosePhoto(String[] paths) {
        for (String path : paths) {
            imageUploadView.addImage(path);
        }
    }

    @Override
    public void onChoosePhoto(Bitmap b) {
        //无操作
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Result from MapBaiduActivity (request code 1). The picked place arrives in
                    // the "data" bundle under "select_poi", and if it has no city, the previous
                    // selection's city is kept.
                    HPoiInfo poiInfo = data.getBundleExtra("data").getParcelable("select_poi");
                    if (poiInfo != null) {
                        if (TextUtils.isEmpty(poiInfo.city) && this.selectedPoi != null)
                            poiInfo.city = this.selectedPoi.city;
                        selectedPoi = poiInfo;
                        showLocation(selectedPoi);
                    }

                }
            }
            break;
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    // Result from the Google place picker (request code 2). Address, name and
                    // coordinates are copied into a new HPoiInfo, with 0 coordinates when the
                    // place has no LatLng and the locale's display country used as the city.
                    Place place = PlacePicker.getPlace(this, data);
                    if (place != null) {
                        HPoiInfo poi = new HPoiInfo();
                        poi.address = place.getAddress().toString();
                        poi.name = place.getName().toString();
                        poi.latitude = place.getLatLng() == null ? 0D : place.getLatLng().latitude;
                        poi.longitude = place.getLatLng() == null ? 0D : place.getLatLng().longitude;
                        poi.city = place.getLocale() == null ? "" : place.getLocale().getDisplayCountry();
                        // If the new place has no oldAddress, it inherits the previous selection's
                        // oldAddress.
                        if (TextUtils.isEmpty(poi.oldAddress) && selectedPoi != null) {
                            poi.oldAddress = selectedPoi.oldAddress;
                        }
                        selectedPoi = poi;
                        showLocation(selectedPoi);
                    }
                }

            }
            break;
            case 209: {
                if (data != null) {
                    // Result from BrowsePictureActivity (request code 209), where the list holds
                    // the paths that were kept. removeAll leaves in originalUrls the paths that
                    // were dropped, and those are removed from the view. For example, view [a, b,
                    // c] with returned [a, c] leaves [b], so b is removed. An empty returned list
                    // removes every image, and a returned list sharing no path with the view makes
                    // removeAll return false, leaving the view unchanged.
                    List<String> delUrls = data.getStringArrayListExtra("arraylist");
                    if (delUrls != null) {
                        List<String> originalUrls = imageUploadView.getAllImagePaths();
                        boolean modified = delUrls.size() == 0 || originalUrls.removeAll(delUrls);
                        if (modified) {
                            for (String url : originalUrls) {
                                imageUploadView.removeImage(url);
                            }
                        }
                    }
                }

            }
            break;
        }
    }

    private void showLocation(HPoiInfo poiInfo) {
        if (poiInfo != null) {
            // A place without a name counts as a failed lookup: locationResolved goes false, so
            // the next tap on the label retries locating.
            if (!TextUtils.isEmpty(poiInfo.name)) {
                locationResolved = true;

                locationView.setText(poiInfo.name);
                // The position joins city and name with a comma, e.g. city Shanghai and name
                // Pudong gives "Shanghai,Pudong". The latitude is stored in draft.longitude and
                // the longitude in draft.latitude, and valiatePost sends draft.longitude as "lat"
                // and draft.latitude as "lon".
                draft.city = poiInfo.city + "," + poiInfo.name;
                draft.longitude = poiInfo.latitude;
                draft.latitude = poiInfo.longitude;
            } else {
                locationResolved = false;
                locationView.setText("定位失败，点击重试");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left: // back
                onBackPressed();
                break;
            case R.id.tv_head_right:
                // In image mode with sync turned off, Post forwards the images to chat; in every
                // other case it runs the life-post checks.
                if (postType == PostType.POST_IMAGE && !syncToLife) {
                    forwardImagesToChat();
                } else {
                    submitPost();
                }
                break;
            case R.id.area_sync_to_life:
                // Toggling sync switches between forwarding images and posting a life. The text
                // box, counter, location area and divider are shown or hidden together, and the
                // title, checkbox and label colour follow.
                syncToLife = !syncToLife;
                if (syncToLife) {
                    titleView.setText(R.string.im_post_life);
                    contentEdit.setVisibility(View.VISIBLE);
                    syncToLifeCheckbox.setImageResource(R.drawable.checkbox_red);
                    overCountView.setVisibility(View.VISIBLE);
                    syncToLifeLine.setVisibility(View.VISIBLE);
                    syncToLifeText.setTextColor(getResources().getColor(R.color.common_666666));
                    locationArea.setVisibility(View.VISIBLE);
                } else {
                    titleView.setText(R.string.im_post_image);
                    contentEdit.setVisibility(View.GONE);
                    locationArea.setVisibility(View.GONE);
                    syncToLifeCheckbox.setImageResource(R.drawable.checkbox_gray);
                    syncToLifeText.setTextColor(getResources().getColor(R.color.common_gray));
                    overCountView.setVisibility(View.GONE);
                    syncToLifeLine.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_life_location:
                onLocationClick();
                break;
        }
    }

    private void onLocationClick() {
        // Before any place has been named, a tap restarts locating. Afterwards it opens the Baidu
        // map or the Google picker, whose results come back in onActivityResult as request codes 1
        // and 2.
        if (!locationResolved) {
            initLocation();
        } else if (useBaiduMap) {
            MapBaiduActivity.launch(this, currentPoi, selectedPoi, 1);
        } else {
            GooglePlaceHelper.openPlacePicker(this, 2);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        //显示剩余字数
        if (s != null) {
            // The remaining count appears once the text passes maxLength - 10, and it can go
            // negative. With maxLength 140, 131 characters show 9 and 142 show -2, and submitPost
            // rejects any text longer than maxLength.
            if (s.length() > maxLength - 10) {
                overCountView.setVisibility(View.VISIBLE);
                overCountView.setText(String.valueOf(maxLength - s.length()));
            } else {
                overCountView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAddImageRequested() {
        // Passes the current paths and a count to the photo chooser dialog. Chosen photos come
        // back through the onChoosePhoto overloads and are added to the upload view.
        showPicPhotoDialog(imageUploadView.getAllImagePaths(), 6);
    }

    @Override
    public void previewImage(Attachment image, int position) {
        ArrayList<String> allImages = imageUploadView.getAllImagePaths();
        Intent intent = new Intent(PostLifeActivity.this, BrowsePictureActivity.class);
        // The preview opens at the tapped image's index in the path list, or -1 if its local path
        // is not there. It returns with request code 209, which onActivityResult handles.
        intent.putExtra("EXTRA_POSITION", allImages.indexOf(image.localPath));
        intent.putExtra("arraylist", allImages);
        intent.putExtra("EXTRA_SHOW_FROM", BrowsePictureActivity.ShowFrom.CircleNewsPost);
        startActivityForResult(intent, 209);
    }

    @Override
    public void onImageRemoved(Attachment image) {

    }

    @Override
    public void onImageAdded(Attachment image) {

    }

    @Override
    public void onUploadComplete(boolean sent) {
        // A successful upload re-enters submitPost, which validates the text again, unless this is
        // an image-only forward. A failed upload shows a toast and dismisses the dialog.
        if (sent) {
            if (postType == PostType.POST_IMAGE && !syncToLife) {
                return;
            }
            submitPost();
        } else {
            AppToast.showShortToast("图片上传失败，请重新发布");
            dismissDialog();
        }
    }

    private void submitPost() {
        // The text is stored in draft.address, then checked for being non-empty and within
        // maxLength before valiatePost runs.
        draft.address = contentEdit.getText().toString();
        if (TextUtils.isEmpty(draft.address)) {
            AppToast.showShortToast("请填写内容");
        } else if (draft.address.length() > maxLength) {
            AppToast.showShortToast("请减少内容字数");
        } else {
            valiatePost();
        }
    }

    private void valiatePost() {
        List<Attachment> attachmentList = imageUploadView.getAllImages();
        // With no images, posting stops with a toast. While the upload view reports not full, the
        // dialog is shown and clearImages is called; when the view later reports a successful
        // upload, onUploadComplete runs submitPost and reaches this check again. Only a full view
        // leads to the request being built and sent.
        if (attachmentList.size() < 1) {
            AppToast.showShortToast("请至少上传1张图片");
        } else if (!imageUploadView.isFull()) {
            showDialog(false);
            imageUploadView.clearImages();
        } else {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("text", draft.address));
            StringBuilder stringBuilder = new StringBuilder();
            for (Attachment attachment : attachmentList) {
                draft.attachments.add(attachment);
                stringBuilder.append(attachment.previewUrl).append(',');
            }
            // The loop leaves a trailing comma, which is removed here; the list is known to be
            // non-empty. For example, previews p1 and p2 give "p1,p2," and then "p1,p2".
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);

            params.add(new BasicNameValuePair("images", stringBuilder.toString()));
            params.add(new BasicNameValuePair("position", TextUtils.isEmpty(draft.city) ? "" : draft.city));
            // An exact 0 coordinate is sent as an empty string. Otherwise the value is truncated,
            // not rounded, to 7 decimals, e.g. 31.123456789 becomes 31.1234567.
            params.add(new BasicNameValuePair("lat", draft.longitude == 0D ? "" : new BigDecimal(draft.longitude).setScale(7, RoundingMode.DOWN).toString()));
            params.add(new BasicNameValuePair("lon", draft.latitude == 0D ? "" : new BigDecimal(draft.latitude).setScale(7, RoundingMode.DOWN).toString()));
            RequestHelper.get(this, params, "life/create", new ApiCallback<LifeResponse>() {
                @Override
                public void onException(ApiException e) {
                    dismissDialog();
                    AppToast.showShortToastRes(R.string.im_life_post_failed);
                }

                @Override
                public void onComplete(LifeResponse object) {
                    onLifeResponse(object);
                }

                public void onLifeResponse(LifeResponse response) {
                    if (response != null) {
                        // Code 0 means the life was created, so its id is saved in draft.title and
                        // passed on to sendPost. Any other code shows the server message and
                        // dismisses the dialog.
                        if (response.code == 0) {
                            draft.title = response.data.lifeId;
                            sendPost(draft);
                        } else {
                            AppToast.showShortToast(response.message);
                            dismissDialog();
                        }
                    }
                }
            });
        }
    }

    private void sendPost(final LocationPayload draft) {
        // Without a latest session, the post still counts as a success, with no chat message.
        // Otherwise a group message about the life is published to that session.
        Conversation latestSession = SessionManager.getInstance().getLatestSession();
        if (latestSession == null) {
            onPostSuccess(draft, null);
        } else {
            final GroupChatMessage message = new GroupChatMessage();
            message.init();
            message.groupId = latestSession.nickname;
            message.senderId = HiGirl.getInstance().getAccount().mls_account_id;
            message.type = 19;
            message.lifeId = draft.title;
            message.lifeTitle = draft.address;
            // valiatePost rejected posts without images, so the first attachment exists, and its
            // source URL becomes the message image.
            message.lifeImage = draft.attachments.get(0).sourceUrl;
            ImApi.publishGroupMessage(this, message, new ApiCallback<SendMessageResponse>() {
                @Override
                public void onException(ApiException e) {
                    //生活已发布，图文消息发送失败
                    onPostSuccess(draft, null);
                }

                @Override
                public void onComplete(SendMessageResponse object) {
                    onSendResponse(object);
                }

                public void onSendResponse(SendMessageResponse response) {
                    // The first returned chat message supplies the server's content, id, source
                    // and times to the local message before it is passed to onPostSuccess.
                    if (response != null && response.data != null && response.data.size() > 0) {
                        ChatMessage msg = response.data.get(0);
                        message.content = msg.msg;
                        message.messageId = msg.msgId;
                        message.source = msg.source;
                        message.createTime = msg.ctime;
                        message.time = msg.timestamp;
                        //生活已发布，图文消息发送成功
                        onPostSuccess(draft, message);
                    }
                }
            });
        }
    }

    private void onPostSuccess(LocationPayload result, GroupChatMessage message) {
        dismissDialog();
        AppToast.showShortToastRes(R.string.im_life_post_success);
        // Subscribers receive the draft and the sent chat message, which is null when there was no
        // session or publishing failed.
        eventBus.post(new PostLifeEvent(PostLifeEvent.PostLifeResult.POST_LIFE_SUCCESS, result, message));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never calls the default handler. It shows an exit confirmation, and the activity
        // finishes only when the user confirms.
        if (!backPressedShown) {
            AlertDialogs.showAlert("", "确定退出编辑吗？", this, new AlertDialogs.AlertClickListener() {
                @Override
                public void onAlertDlgClicked(boolean bln) {
                    backPressedShown = false;
                    if (bln) {
                        finish();
                    }
                }
            });
            backPressedShown = true;

        }
    }

    private void forwardImagesToChat() {
        // Images go back to group chat through a GROUP_CHAT_SEND_IMAGE event that carries their
        // paths, and the screen closes right after.
        MessageEvent event = new MessageEvent(MessageEvent.MessageEventKind.GROUP_CHAT_SEND_IMAGE, imageUploadView.getAllImagePaths());
        eventBus.post(event);
        finish();
    }

    enum PostType {
        POST_LIFE, POST_IMAGE
    }
}
