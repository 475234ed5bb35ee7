/*
 * Edits an existing goods listing. onCreate reads the goods id and requests the goods detail; its
 * response fills the form, then starts three follow-up requests for shipping templates, the
 * category property tree and store types. User choices come back through onActivityResult or the
 * in-page choosers and are written into mGoodsModel, the sku fields, the goodPerpertyValue slots
 * and the view texts. Images are uploaded as soon as they are picked, and the returned image ids
 * are kept in mainUploadImageModel and uploadModeList. On publish or store, getmodel assembles the
 * model, isMustBack validates it, and updateData sends it with goods_status 1 or -3.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.EncounterDbConstants;
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.MessageConverter;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.GoodsDetailModel;
import com.valnorix.higirl.background.model.GoodsInfoAddModel;
import com.valnorix.higirl.background.model.ImageUpdateModel;
import com.valnorix.higirl.background.model.chat.Encounter;
import com.valnorix.higirl.background.model.goods.TransFeeModel;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyListMain;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertySuperListMain;
import com.valnorix.higirl.ui.main.fastlist.PropertyBean;
import com.valnorix.higirl.ui.my_goods.choose_view.ActivityGoodGuiGe;
import com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityBrand;
import com.valnorix.higirl.ui.my_goods.GoodsDownloadItem;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.photo.PhotoChooseActicity;
import com.valnorix.higirl.ui.photo.PhotoChooseView4addGoods;
import com.valnorix.higirl.ui.photo.PhotoChooseAdapter;
import com.valnorix.higirl.utils.AsyncTaskExecutor;
import com.valnorix.higirl.utils.Base64Util;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.EventBusHelper;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.utils.ClickThrottle;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.utils.ImageUtils;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.higirl.widget.draggridview.ObservableScrollView;
import com.valnorix.higirl.widget.views.CircleProgressBar;
import com.valnorix.higirl.widget.views.JumpVIew;
import com.valnorix.higirl.widget.views.SquareImageView;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the adapter's reorder listener so that dragging a photo in the grid moves the
 * matching entry in uploadModeList. This keeps the list's order equal to the adapter's path order,
 * which getmodel relies on when it joins detail image ids.
 */
public class ActivityGoodsEditNew extends PhotoChooseActicity implements View.OnClickListener, PhotoChooseAdapter.OnReorderListener {
  /**
   * Used both as the intent extra read in onCreate and as the bundle key of the list-refresh event
   * posted after a successful update.
   */
  public static final String ORDER_TYPE_KEY = "order_type";
  private View tvPublish;
  private View tvAddStore;
  /**
   * Request codes for onActivityResult. The "One" pair picks the main image, which always goes
   * through the crop screen. The "Two" pair picks detail images, which are uploaded directly.
   * onActivityResult also handles the literal codes 209, 10012 and 10112.
   */
  public static final int kRequestCameraOne = 101;
  public static final int kRequestAlbumOne = 102;
  public static final int kRequestCameraTwo = 103;
  public static final int kRequestAlbumTwo = 104;
  public static final int kRequestCatagory = 105;
  public static final int kRequestBrand = 106;
  public static final int kRequestcodeCropImage = 107;
  public static final int kRequestCreateNewBrand = 108;
  public static final int kRequestcodeSpecification = 109;
  public static final int kRequestcodeShippingFee = 110;
  public static final int kRequestcodeMerchantLightspot = 111;
  public static final int kRequestcodeShoppingNotice = 112;
  public static final int kRequestcodeBondwarehouse = 113;
  private final int UPDATA_DATA_SUCCESS = 1001;
  /**
   * The only handler code acted on in handleDefaultMessage besides 10003. It is sent with no obj,
   * which makes handleDefaultMessage show the generic failure text.
   */
  private final int UPDATA_DATA_FAIL = 1002;
  private final int UPLOAD_FILE_COMPLETE = 1003;
  private FrameLayout showChoosePicMainLayout;
  private SquareImageView showChoosPicMain;
  /**
   * Shown path or URL of the main image. isMustBack only checks that it is non-empty. It is set
   * from the detail response or from a crop result.
   */
  private String mainImage;
  private PhotoChooseView4addGoods mChooseView;
  private EditText etDianjing;
  private EditText etInstruction;
  private JumpVIew merchant_lightspot;
  private JumpVIew shopping_notice;
  private JumpVIew category;
  private JumpVIew brand;
  private JumpVIew specification;
  private JumpVIew priceSection;
  private JumpVIew mRepertory;
  private EditText etName;
  private EditText etShippingFee;
  private TextView shippingFeeUseModel;
  private View shippingFeeUseSelf;
  private JumpVIew deliveryPlace;
  private JumpVIew mdeliveryPlaceBondwarehouse;
  private JumpVIew goodUnit;
  private EditText etRecommand;
  private EditText etGoodWeight;
  private EditText etGoodsArtNo;
  private GroupChatResponse groupmodel;
  /**
   * Detail image paths. initEditGoodsDetail seeds it with server URLs. It is replaced by the
   * reorder result and re-read from the adapter just before each publish.
   */
  private ArrayList<String> picList = new ArrayList<>();
  /**
   * Property tree of the goods category. It is replaced wholesale when the tree response arrives.
   * Its data indices match goodPerpertyValue slots and goodPerpertyLayout rows.
   */
  private GoodsPropertyValueTree treemodel = new GoodsPropertyValueTree();
  /**
   * Store-type choices from requestDeliverPlace. The value stays null until that response arrives,
   * so the delivery-place click shows an error instead of the chooser.
   */
  private List<CommonModel.DataEntity> dataList;
  private TransFeeModel transFeeModel;
  /**
   * Server-side goods detail. It stays null until requestGoodsDetail succeeds, and getmodel
   * returns null in that state, which isMustBack treats as a stop.
   */
  private GoodsDetailEditModel.DataEntity goodsDetailModel;
  /**
   * Holds the user's picks across many onActivityResult calls. getmodel overwrites its
   * text-derived fields on every call and keeps the picked ones, falling back to server values
   * where they are empty.
   */
  private GoodsInfoAddModel mGoodsModel = new GoodsInfoAddModel();
  /**
   * Main image upload state. visible is true here, so updateImage stores the returned image id in
   * url rather than in name.
   */
  private GoodsDownloadItem mainUploadImageModel = new GoodsDownloadItem();
  /**
   * While false, back navigation asks for confirmation first, and a failed update resets it to
   * false.
   */
  private boolean isGoodsPublished = false;
  private static final String EXTRA_GOODS_ID = "goods_id";
  private CircleProgressBar mainProgressBar;
  private int mOrderType;
  /**
   * Raw copies of the last specification result. A non-empty sku_str tells the specification click
   * to rebuild the list through initSkus instead of using server skus. sku_str stays unencoded
   * here, while mGoodsModel.sku_str holds the encoded form that is sent.
   */
  private String sku;
  private String sku_str;
  private String sku_prices;
  private String sku_sale_prices;
  private String sku_quantities;
  private String sku_artnos;
  /**
   * One entry per detail image, kept in the adapter's order. Server images carry filePath and a
   * preset name. Local picks carry taskId and get name only when their upload succeeds.
   */
  private ArrayList<GoodsDownloadItem> uploadModeList = new ArrayList<>();

  public ArrayList<GoodsDownloadItem> getUploadModeList() {
    return uploadModeList;
  }

  /**
   * Starts the editor for one goods id. An empty id makes onCreate show a toast and finish. A
   * missing order type reads back as 1.
   */
  public static void open(Activity activity, String goodsId, int orderType) {
    Intent intent = new Intent(activity, ActivityGoodsEditNew.class);
    intent.putExtra(EXTRA_GOODS_ID, goodsId);
    intent.putExtra(ORDER_TYPE_KEY, orderType);
    activity.startActivity(intent);
  }

  @Override protected void handleDefaultMessage(Message msg) {
    switch (msg.what) {
      case UPDATA_DATA_FAIL:
        // A null obj becomes the empty string, which selects the resource text instead of a server
        // message.
        String errorJson = msg.obj == null ? "" : msg.obj.toString();
        if (TextUtils.isEmpty(errorJson)) {
          AppToast.makeToastFromResource(this, R.string.add_goods_fail, 0).show();
        } else {
          AppToast.makeToast(this, errorJson, 0).show();
        }
          break;
      case 10003:
        String str = msg.obj.toString();
        if(!TextUtils.isEmpty(str)) {
          GoodsDetailModel goodsDetailModel = HiGirl.getInstance().getHelper().fromJson(str, GoodsDetailModel.class);
          if(goodsDetailModel != null && goodsDetailModel.code == 0 && goodsDetailModel.data != null) {
          }
        }
        break;
    }
  }

  @Override protected void getViews() {

  }


  @Override protected void initViews() {
    hideSoftInputOutsideEditText();
    TextView title = (TextView) findViewById(R.id.tv_head_title);
    title.setText(R.string.edit_goods);
    showChoosePicMainLayout = (FrameLayout) findViewById(R.id.showChoosePicMainLayout);
    showChoosPicMain = (SquareImageView) findViewById(R.id.showChoosPicMain);
    mainProgressBar = (CircleProgressBar) findViewById(R.id.mainImageCircleBar);
    mChooseView = (PhotoChooseView4addGoods) findViewById(R.id.pic_choose);
    mChooseView.setActivity(this);
    mChooseView.setParentScrollView((ObservableScrollView) findViewById(R.id.scroll_view));
    // At most ten detail photos can be chosen in the grid.
    mChooseView.setMaxCount(10);
    // Drag reorders in the adapter are reported to reorderItem, which mirrors them in
    // uploadModeList.
    mChooseView.getAdapter().setReorderListener(this);
    etDianjing = (EditText) findViewById(R.id.et_dianjing);
    etInstruction = (EditText) findViewById(R.id.instruction);
    merchant_lightspot = (JumpVIew) findViewById(R.id.merchant_lightspot);
    shopping_notice = (JumpVIew) findViewById(R.id.shopping_notice);
    // Optional rows start with the placeholder text in the accent color until a value is chosen.
    setTextColor(merchant_lightspot, false);
    setTextColor(shopping_notice, false);
    category = (JumpVIew) findViewById(R.id.category);
    brand = (JumpVIew) findViewById(R.id.brand);
    etGoodsArtNo = (EditText) findViewById(R.id.et_goods_art_no);
    specification = (JumpVIew) findViewById(R.id.specification);
    priceSection = (JumpVIew) findViewById(R.id.priceSection);
    mRepertory = (JumpVIew) findViewById(R.id.repertory);
    if (picList != null && !picList.isEmpty()) {
      mChooseView.getAdapter().setPaths(picList);
    }
    etName = (EditText) findViewById(R.id.et_name);
    shippingFeeUseSelf = findViewById(R.id.shippingfee_use_self);
    shippingFeeUseModel = (TextView) findViewById(R.id.shipping_fee_use_model);
    etShippingFee = (EditText) findViewById(R.id.et_shipping_fee);
    deliveryPlace = (JumpVIew) findViewById(R.id.delivery_place);
    goodUnit = (JumpVIew) findViewById(R.id.good_unit);
    etGoodWeight = (EditText) findViewById(R.id.good_weight);
    etRecommand = (EditText) findViewById(R.id.et_description);
    tvAddStore = findViewById(R.id.addStore);
    tvPublish = findViewById(R.id.layout);
    mdeliveryPlaceBondwarehouse = (JumpVIew) findViewById(R.id.delivery_place_bondwarehouse);
    // Kilograms is the default unit. initEditGoodsDetail replaces it when the detail has a
    // quality_unit.
    goodUnit.rightText.setText("千克");
    setTextColor(deliveryPlace, true);
    setTextColor(goodUnit, true);
  }

  /**
   * With false, it also replaces the right text with the optional placeholder, so callers that
   * want a value shown must set it after calling with true. With true, only the color changes.
   */
  private void setTextColor(JumpVIew jumpView, boolean isBlackColor) {
    if (isBlackColor) {
      jumpView.rightText.setTextColor(getResources().getColor(R.color.text_gray_656074));
    } else {
      jumpView.rightText.setText("非必填");
      jumpView.rightText.setTextColor(getResources().getColor(R.color.addgoods_color));
    }
  }

  @Override protected void setListeners() {
    findViewById(R.id.tv_head_right).setOnClickListener(this);
    findViewById(R.id.tv_head_left).setOnClickListener(this);
    tvAddStore.setOnClickListener(this);
    tvPublish.setOnClickListener(this);
    showChoosePicMainLayout.setOnClickListener(this);
    showChoosPicMain.setOnClickListener(this);
    category.setOnClickListener(this);
    brand.setOnClickListener(this);
    specification.setOnClickListener(this);
    priceSection.setOnClickListener(this);
    mRepertory.setOnClickListener(this);
    deliveryPlace.setOnClickListener(this);
    goodUnit.setOnClickListener(this);
    findViewById(R.id.shipping_fee_choose_btn).setOnClickListener(this);
    mdeliveryPlaceBondwarehouse.setOnClickListener(this);
    merchant_lightspot.setOnClickListener(this);
    shopping_notice.setOnClickListener(this);
  }

  Handler dialoghandler;

  /**
   * The intent extras are read before the layout and base setup. The order type defaults to 1 and
   * is later echoed in the refresh event.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    // Created on the main thread, so sendMessage can post the guide dialog back onto it from a
    // network callback.
    dialoghandler = new Handler();
    String goodsId = getIntent().getStringExtra(EXTRA_GOODS_ID);
    mOrderType = getIntent().getIntExtra(ORDER_TYPE_KEY,1);
    setContentView(R.layout.acitivty_new_goods_edit_upload);
    super.onCreate(savedInstanceState);
    // PropertyBean keys in mSp are cleared here and again in onDestroy, so no selection left from
    // another screen survives into this one or past it.
    PropertyBean.clearAllKeys(mSp);

    // 获取商品详情
    if(TextUtils.isEmpty(goodsId)) {
      AppToast.showLongToast("商品Id错误");
      finish();
    } else {
      // The rest of the form is filled only after this request returns. Until then
      // goodsDetailModel is null and publishing is refused.
      requestGoodsDetail(goodsId);
    }
  }


  @Override protected void onPause() {
    super.onPause();

    if (null != mChooseView) {
      // Null check in case the view was never bound, for example when onCreate finished early.
      mChooseView.pause();
    }
  }

  @Override protected void onResume() {
    super.onResume();

    // Redraws the grid so upload state changed while paused is shown.
    mChooseView.getAdapter().notifyDataSetChanged();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    PropertyBean.clearAllKeys(mSp);
  }

  /**
   * Single camera or picker result for a detail image. The item is added to uploadModeList before
   * its path is added to the adapter, so both stay at the same index. The upload starts at once
   * with no completion callback.
   */
  @Override public void onChoosePhoto(String photoPath) {

    GoodsDownloadItem itemUral = new GoodsDownloadItem();
    itemUral.taskId = photoPath;
    itemUral.visible = false;
    updateImage(photoPath, itemUral, null);
    uploadModeList.add(itemUral);
    mChooseView.getAdapter().addPath(photoPath);
  }

  /**
   * Adds one placeholder item per path first, so doPreWorkUploadImage can reach each one by index.
   * The new files are then uploaded one after another. The single-path overload starts its upload
   * immediately instead.
   */
  @Override public void onChoosePhoto(String[] photoPaths) {
    // 图片多选的情况；
    int len = photoPaths.length;
    // The picker returns the paths already shown first, then the new picks.
    int shown = Math.min(mChooseView.getAdapter().getPaths().size(), len);
    // shown is the number of paths the adapter already held, capped at len. For example, with 3
    // shown and 5 returned, uploads start at index 3 and cover paths 3 and 4. When the picker
    // returns no new path, nothing is uploaded.
    GoodsDownloadItem itemUral;
    for (int i = 0; i < len; i++) {
      itemUral = new GoodsDownloadItem();
      itemUral.taskId = photoPaths[i];
      itemUral.visible = false;
      uploadModeList.add(itemUral);
    }
    // Replaces the adapter's path list with the full returned array rather than appending.
    mChooseView.getAdapter().setPathArray(photoPaths);
    setIndex(shown);
    if (shown < len) {
      doPreWorkUploadImage(photoPaths);
    }
  }

  @Override public void onChoosePhoto(Bitmap photoBitmap) {

  }

  @Override public void onBackPressed() {
    if (onBack()) {

    } else {
      super.onBackPressed();
    }
  }

  /**
   * Returns true when it consumed the back action by showing a confirmation. The screen finishes
   * only if the positive button is pressed. It returns false only once isGoodsPublished is true.
   */
  private boolean onBack() {
    if (!isGoodsPublished) {
      AlertDialogs.showAlert("",
              getResources().getString(R.string.are_you_cancel_goods_update),
              this, new AlertDialogs.AlertClickListener() {
                @Override public void onAlertDlgClicked(boolean button) {
                  if (button) {
                    finish();
                  }
                }
              });
      return true;
    } else {
      return false;
    }
  }

  /**
   * Dispatches every child-screen result by request code. Each branch writes its result into
   * mGoodsModel, the sku fields, the property slots or the view text.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only the first selected album path is used for the main image. It is sent to the crop screen
    // at 750 by 750, and the crop result arrives under kRequestcodeCropImage.
    if (requestCode == kRequestAlbumOne && resultCode == RESULT_OK) {

      if (intent != null) {
        String[] strArray = intent.getStringArrayExtra("select_paths");
        if (strArray != null && strArray.length > 0) {
          if (!TextUtils.isEmpty(strArray[0])) {
            ActivityCropImage.start(this, strArray[0], 750, 750, kRequestcodeCropImage);
          }
        }
      }
    } else if (requestCode == kRequestCameraOne && resultCode == RESULT_OK) {
      // A camera shot for the main image is cropped the same way as an album pick.
      final String photoPath = intent.getStringExtra("photo_path");
      ActivityCropImage.start(this, photoPath, 750, 750, kRequestcodeCropImage);
    } else if (requestCode == kRequestAlbumTwo && resultCode == RESULT_OK) {
      if (intent != null) {
        String[] strArray = intent.getStringArrayExtra("select_paths");
        if (strArray != null && strArray.length > 0) {
          if (!TextUtils.isEmpty(strArray[0])) {
            GoodsDownloadItem itemUral;
            for (int i = 0; i < strArray.length; i++) {
              itemUral = new GoodsDownloadItem();
              itemUral.taskId = strArray[i];
              itemUral.visible = false;
              updateImage(strArray[i], itemUral, null);
              uploadModeList.add(itemUral);
            }
            mChooseView.getAdapter().setPathArray(strArray);
          }
        }
      }
    } else if (requestCode == kRequestCameraTwo && resultCode == RESULT_OK) {
      final String photoPath = intent.getStringExtra("photo_path");
      GoodsDownloadItem itemUral = new GoodsDownloadItem();
      itemUral.taskId = photoPath;
      itemUral.visible = false;
      updateImage(photoPath, itemUral, null);
      uploadModeList.add(itemUral);
      mChooseView.getAdapter().addPath(photoPath);
    } else if (requestCode == kRequestBrand && resultCode == RESULT_OK) {
      String brandName = intent.getStringExtra("brand_name");
      String brandId = intent.getStringExtra("brand_id");
      brand.rightText.setText(brandName);
      mGoodsModel.brand_id = brandId;
      mGoodsModel.brand_name = brandName;
    } else if (requestCode == kRequestcodeSpecification && resultCode == RESULT_OK) {
      if (mGoodsModel != null && intent != null) {
        mGoodsModel.sku = intent.getStringExtra("sku");
        String skuStr = intent.getStringExtra("sku_str");
        mGoodsModel.sku_str = EnDecryptUtils.skuBase64(skuStr, true);
        mGoodsModel.sku_prices = intent.getStringExtra("sku_prices");
        mGoodsModel.sku_sale_prices = intent.getStringExtra("sku_sale_prices");
        mGoodsModel.sku_quantities = intent.getStringExtra("sku_quantities");
        mGoodsModel.sku_artnos = intent.getStringExtra("sku_artnos");
        mGoodsModel.price_section = intent.getStringExtra("pricesection");
        mGoodsModel.repertory = "" + intent.getIntExtra("repertory", 0);
        specification.setRightText("已设置");
        priceSection.setRightText(getString(R.string.rmb) + mGoodsModel.price_section);
        mRepertory.setRightText(mGoodsModel.repertory);
        sku = mGoodsModel.sku;
        sku_str = skuStr;
        sku_prices = mGoodsModel.sku_prices;
        sku_sale_prices = mGoodsModel.sku_sale_prices;
        sku_quantities = mGoodsModel.sku_quantities;
        sku_artnos = mGoodsModel.sku_artnos;
      }
    } else if (requestCode == kRequestcodeShippingFee && resultCode == RESULT_OK) {
      String transModelId = intent.getStringExtra(AcitvityShippingModle.TRANSFEEMODELRESULT_ID);
      String strTitle = intent.getStringExtra(AcitvityShippingModle.TRANSFEEMODELRESULT_TITLE);
      if (!TextUtils.isEmpty(strTitle)) {
        if ("自定义运费".equals(strTitle)) {
          shippingFeeUseModel.setVisibility(View.GONE);
          shippingFeeUseSelf.setVisibility(View.VISIBLE);
        } else {
          shippingFeeUseModel.setVisibility(View.VISIBLE);
          shippingFeeUseSelf.setVisibility(View.GONE);
          mGoodsModel.use_transport = transModelId;
          shippingFeeUseModel.setText(strTitle);
        }
      }
    } else if (requestCode == kRequestcodeCropImage && resultCode == RESULT_OK) {

      String crop_isMainImag = intent.getStringExtra(ActivityCropImage.RESULT_PATH);
      HiGirl.getInstance().getImageWrapper().displayImage(crop_isMainImag, showChoosPicMain, ImageOptions.defaultOptions);
      mainImage = crop_isMainImag;
      mainUploadImageModel.visible = true;
      mainUploadImageModel.taskId = crop_isMainImag;
      mainUploadImageModel.progressBar = mainProgressBar;
      updateImage(crop_isMainImag, mainUploadImageModel, null);
    } else if (requestCode == 209 && intent != null) {

      // 图片顺序重排后
      ArrayList<String> filePaths = intent.getStringArrayListExtra("arraylist");
      ArrayList<GoodsDownloadItem> newList = null;

      if (filePaths != null) {
        //重排
        newList = new ArrayList<>();
        GoodsDownloadItem item = null;
        String filePath = null;
        for (int i = 0; i < filePaths.size(); i++) {
          filePath = filePaths.get(i);
          for (int j = 0; j < uploadModeList.size(); j++) {
            item = uploadModeList.get(j);
            if (filePath.equals(item.taskId) || filePath.equals(item.filePath)) {
              newList.add(item);
              break;
            }
          }
        }
        uploadModeList.clear();
        uploadModeList = null;
        uploadModeList = newList;

        mChooseView.getAdapter().setPaths(filePaths);
        picList = filePaths;
        // Resets the shared upload cursor to the first position.
        setIndex(0);
      }
    } else if (10012 == requestCode && 10013 == resultCode
            || 10112 == requestCode && 10113 == resultCode) {

      // Parse back properties
      Map<String, String> props = ActivityPropertySuperListMain.parseResult(requestCode, resultCode, intent);            // 超级4级类目列表选择属性
      if (props == null) {
        props = ActivityPropertyListMain.parseResult(requestCode, resultCode, intent);            // 3级类目列表选择属性
      }
      if (props == null || !props.containsKey("flag")) {
        return;
      }

      String props_ = props.get("props"); // 得到对应主属性的pidpvid
      String props_str = props.get("props_str"); // 得到对应主属性名称pstrpvstr
      // A non-empty selection stores the raw props and the encoded props_str in the flag slot, and
      // getmodel uses them as they are.
      if (!TextUtils.isEmpty(props_) && !TextUtils.isEmpty(props_str)) {

        int flag = Integer.valueOf(props.get("flag"));
        final String propParams = props.get("props_str"); // 得到对应主属性显示的值pvstr;pvstr

        if (goodPerpertyValue != null && goodPerpertyValue.size() > flag && flag >= 0) {
          goodPerpertyValue.get(flag).props = props.get("props"); // 主属性pidpvid
          String propsStr = props.get("props_str"); // 主属性对应的pstrpvstr
          goodPerpertyValue.get(flag).props_str = EnDecryptUtils.goodsPropersBase64(propsStr, true);
        }

        if (!TextUtils.isEmpty(propParams)) {

          // props_str entries are separated by ";" and each is "name:value". The shown text joins
          // the parts after the colon with commas. For example, "color:red;color:blue" shows
          // "red,blue". Each entry needs a colon for index 1 to exist.
          String[] strPropArray = propParams.split(";");
          if (strPropArray != null) {

            List<String> propValues = new ArrayList<>();
            for (int i = 0; i < strPropArray.length; i++) {
              String strProp = strPropArray[i];
              String[] propArray = strProp.split(":");
              if (propArray != null) {
                propValues.add(propArray[1]);
              }
            }

            if (goodPerpertyLayout != null && goodPerpertyLayout.size() > flag
                    && propValues != null && propValues.size() > 0) {
              final JumpVIew jumpVIew = (JumpVIew) goodPerpertyLayout.get(flag).findViewById(R.id.jumpview);
              String strValue = "";

              for (int i = 0; i < propValues.size(); i++) {
                if (i < propValues.size() - 1) {
                  strValue += propValues.get(i) + ",";
                } else {
                  strValue += propValues.get(i);
                }
              }
              jumpVIew.setRightText(strValue);
              setTextColor(jumpVIew, true);
            }
          }
        }
      } else {

        final int postion = Integer.valueOf(props.get("flag"));

        if (goodPerpertyValue != null && goodPerpertyValue.size() > postion && postion >= 0) {
          goodPerpertyValue.set(postion, new SelectedPropertyModel());
        }

        if (goodPerpertyLayout != null && goodPerpertyLayout.size() > postion) {


          JumpVIew jumpVIew = (JumpVIew) goodPerpertyLayout.get(postion).findViewById(R.id.jumpview);
          if ("1".equals(treemodel.data.get(postion).is_must_prop)) {
            jumpVIew.rightText.setText("");
          } else {
            setTextColor(jumpVIew, false);
          }
        }
        // Posted to the main thread's queue, so the tree's isSelect flags for this row and its
        // sub-values are cleared after this callback returns. This unmarks the previous choice in
        // the next picker launch.
        new Handler().post(new Runnable() {

          @Override public void run() {
            // 退回的时候把已经选择的取消
            if (treemodel.data != null && postion >= 0 && postion < treemodel.data.size()) {
              List<GoodsPropertyValueTree.Data.PropertyValueEntity> property_value = treemodel.data.get(postion).property_value;
              if (property_value != null) {
                for (int i = 0; i < property_value.size(); i++) {
                  GoodsPropertyValueTree.Data.PropertyValueEntity propertyValueEntity = property_value.get(i);
                  if (propertyValueEntity != null) {
                    propertyValueEntity.isSelect = false;
                    List<GoodsPropertyValueTree.Data.PropertyValueEntity> sub = propertyValueEntity.sub;
                    if (sub != null) {
                      for (int j = 0; j < sub.size(); j++) {
                        GoodsPropertyValueTree.Data.PropertyValueEntity propertyValueEntitySub = sub.get(j);
                        if (propertyValueEntitySub != null) {
                          propertyValueEntitySub.isSelect = false;
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        });
      }

    } else if (requestCode == kRequestcodeMerchantLightspot && resultCode == RESULT_OK) {
      if (intent != null) {
        String id = intent.getStringExtra("id");
        String name = intent.getStringExtra("name");
        if ("-1".equals(id)) {
          merchant_lightspot.rightText.setText("");
          mGoodsModel.merchant_lightspot = "-1";
          mGoodsModel.merchant_lightspot_name = "";
          setTextColor(merchant_lightspot, false);
        } else {
          merchant_lightspot.rightText.setText(name);
          mGoodsModel.merchant_lightspot = id;
          mGoodsModel.merchant_lightspot_name = name;
          setTextColor(merchant_lightspot, true);
        }
      }
    } else if (requestCode == kRequestcodeShoppingNotice && resultCode == RESULT_OK) {
      if (intent != null) {
        String id = intent.getStringExtra("id");
        String name = intent.getStringExtra("name");

        if ("-1".equals(id)) {
          shopping_notice.rightText.setText("");
          mGoodsModel.shopping_notice = "-1";
          mGoodsModel.shopping_notice_name = "";
          setTextColor(shopping_notice, false);
        } else {
          shopping_notice.rightText.setText(name);
          mGoodsModel.shopping_notice = id;
          mGoodsModel.shopping_notice_name = name;
          setTextColor(shopping_notice, true);
        }
      }
    } else if (requestCode == kRequestcodeBondwarehouse && resultCode == RESULT_OK) {
      if (intent != null) {
        String id = intent.getStringExtra("id");
        String name = intent.getStringExtra("bonded_area");
        mdeliveryPlaceBondwarehouse.rightText.setText(name);
        setTextColor(mdeliveryPlaceBondwarehouse, true);
        mGoodsModel.customsbonded_id = id;
      }
    }
  }

  /**
   * Routes all clicks registered in setListeners. Publish and store share the same
   * validate-then-update path and differ only in the status sent.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_head_left:
        // onBack returns true while isGoodsPublished is false, so the result is set here only
        // after an update has set the flag.
        if (!onBack()) {
          Intent intent = new Intent();
          intent.putExtra("addgoods", true);
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
        break;
      case R.id.showChoosePicMainLayout:
      case R.id.showChoosPicMain:
        // Passing the "One" codes makes the chooser limit the album to one photo and route the
        // result to cropping.
        showPicChooseDialog(kRequestCameraOne, kRequestAlbumOne);
        break;
      case R.id.merchant_lightspot:
        AcitvityShopNoticAndLightspot.open2(this, "1");
        break;
      case R.id.shopping_notice:
        AcitvityShopNoticAndLightspot.open1(this, "2");
        break;
      case R.id.category:
        // The category comes from the server detail and cannot be changed on this screen.
        AppToast.showLongToast("暂不支持修改类目，请到PC后台操作");
        break;
      case R.id.brand:
        Intent intentBrand = new Intent(this, ActivityBrand.class);
        startActivityForResult(intentBrand, kRequestBrand);
        break;
      case R.id.specification:
        // The specification screen needs the loaded category id. After the user has edited specs,
        // the list is rebuilt from the stored strings. Otherwise the server skus are used.
        if (goodsDetailModel != null && !TextUtils.isEmpty(goodsDetailModel.category_id)) {
          if (!TextUtils.isEmpty(sku_str)) {
            ActivityGoodGuiGe.startWithSkus(this, goodsDetailModel.category_id, initSkus(), kRequestcodeSpecification);
          } else {
            // 必须要sku到时候解密
            if (serverSkus.size() <= 0) {
              int size = goodsDetailModel.skus.size();
              for (int i = 0; i < size; i++) {
                String str = goodsDetailModel.skus.get(i).props_name;
                goodsDetailModel.skus.get(i).props_name = EnDecryptUtils.skuBase64(str, false);
              }
              serverSkus.addAll(goodsDetailModel.skus);
            }
            ActivityGoodGuiGe.startWithSkus(this, goodsDetailModel.category_id, serverSkus, kRequestcodeSpecification);
          }
        } else {
          AppToast.showLongToast("请选择类目");
        }
        break;
      case R.id.priceSection:
      case R.id.repertory:
        // Price range and stock are derived only from the specification result.
        AppToast.showLongToast("请到商品规格中设置");
        break;
      case R.id.shipping_fee_choose_btn:
        // Current templates are passed as JSON so the template screen can list them.
        String strGson = HiGirl.getInstance().getHelper().toJson(transFeeModel);
        AcitvityShippingModle.open(this, strGson);
        break;
      case R.id.layout:
        // The button is disabled first. Every early return below and each network callback in
        // updateData enables it again.
        tvPublish.setClickable(false);
        // 防止极速连续点击
        if (CommonUtils.isFastDoubleClick()) {
          tvPublish.setClickable(true);
          return;
        }
        GoodsInfoAddModel goodsInfoAddModel = getmodel();
        if (isMustBack(goodsInfoAddModel)) {
          tvPublish.setClickable(true);
          return;
        }
        // Snapshots the adapter's current order before sending.
        picList = mChooseView.getAdapter().getPaths();
        // Status 1 is sent for publish. The store button sends -3.
        updateData(goodsInfoAddModel, 1);
        break;
      case R.id.delivery_place:
        if (dataList == null) {
          AppToast.showLongToast("发货地信息错误");
        } else {
          // Type 1 makes the chooser apply a store-type choice.
          showChooseArea(dataList, 1);
        }
        break;
      case R.id.delivery_place_bondwarehouse:

        AcitvityBaoWare.open(this);
        break;
      case R.id.good_unit:
        // Two fixed unit choices with ids 0 and 1, applied through the chooser with type 2.
        ArrayList<CommonModel.DataEntity> list = new ArrayList<>();
        CommonModel.DataEntity kg = new CommonModel.DataEntity();
        kg.id = "0";
        kg.name = "千克";
        CommonModel.DataEntity ping = new CommonModel.DataEntity();
        ping.id = "1";
        ping.name = "磅";
        list.add(kg);
        list.add(ping);
        showChooseArea(list, 2);
        break;
      case R.id.addStore:
        // The store button passes through ClickThrottle as well as the double-click guard.
        if (!ClickThrottle.isIntervalElapsed()) {// 防止快速连续点击
          return;
        }
        tvPublish.setClickable(false);
        if (CommonUtils.isFastDoubleClick()) {
          tvPublish.setClickable(true);
          return;
        }
        GoodsInfoAddModel goodsInfoAddModel1 = getmodel();
        if (isMustBack(goodsInfoAddModel1)) {
          tvPublish.setClickable(true);
          return;
        }
        picList = mChooseView.getAdapter().getPaths();
        updateData(goodsInfoAddModel1, -3);
        break;
    }
  }

  /**
   * Returns true when the update must not be sent, showing a toast for the first failing check in
   * order. Name, main image, uploaded main image id, at least one detail image id, tagline,
   * category, brand, description, non-zero stock, shipping, store type, bonded warehouse and
   * required properties are checked.
   */
  private boolean isMustBack(final GoodsInfoAddModel goodsModel) {
    if (goodsModel == null) {
      return true;
    }
    if (TextUtils.isEmpty(goodsModel.name)) {
      AppToast.showLongToast("商品名称必须填写");
      tvPublish.setClickable(true);
      return true;
    }
    if (TextUtils.isEmpty(mainImage)) {
      AppToast.showLongToast("主图必须上传");
      tvPublish.setClickable(true);
      return true;
    }
    // url is filled only by a finished upload, or preset from the server image in
    // initEditGoodsDetail, so a main image still uploading stops publishing here.
    if (TextUtils.isEmpty(mainUploadImageModel.url)) {
      tvPublish.setClickable(true);
      AppToast.showLongToast("主图未上传完成，请稍侯");
      return true;
    }
    if (TextUtils.isEmpty(goodsModel.detail_image_ids)) {
      AppToast.showLongToast("请至少选择一张细节图");
      tvPublish.setClickable(true);
      return true;
    }
    if (TextUtils.isEmpty(goodsModel.characteristic)) {
      AppToast.showLongToast("广告语必须填写");
      tvPublish.setClickable(true);
      return true;
    }
    if (TextUtils.isEmpty(goodsModel.category_id)) {
      AppToast.showLongToast("类目必须选择");
      tvPublish.setClickable(true);
      return true;
    }
    if (TextUtils.isEmpty(goodsModel.brand_name)) {
      AppToast.showLongToast("品牌必须填写");
      tvPublish.setClickable(true);
      return true;
    }
    if (TextUtils.isEmpty(goodsModel.desc)) {
      AppToast.showLongToast("商品描述必须填写");
      tvPublish.setClickable(true);
      return true;
    }
    // Only the exact string "0" is refused, so an empty stock passes this check.
    if ("0".equals(goodsModel.repertory)) {
      AppToast.showLongToast("库存不能为0");
      return true;
    }
    // Either a typed fee is present, which must not start with a dot, or a template id must be
    // set.
    if (!TextUtils.isEmpty(goodsModel.shipping_fee)) {
      if (goodsModel.shipping_fee.startsWith(".")) {
        AppToast.showLongToast("邮费输入不规范");
        return true;
      }
    } else {
      if (TextUtils.isEmpty(goodsModel.use_transport)) {
        AppToast.showLongToast("运费模版必须选择");
        return true;
      }
    }

    if (TextUtils.isEmpty(goodsModel.store_type)) {
      AppToast.showLongToast("发货地必须选择");
      return true;
    }

    // Store type "3" is the one that needs a bonded warehouse.
    if ("3".equals(goodsModel.store_type) && TextUtils.isEmpty(goodsModel.customsbonded_id)) {
      AppToast.showLongToast("保税仓仓库必须选择");
      return true;
    }
    try {
      if (treemodel != null && treemodel.data != null) {
        for (int i = 0; i < treemodel.data.size(); i++) {
          GoodsPropertyValueTree.Data data = treemodel.data.get(i);
          if ("1".equals(data.is_must_prop)) {
            SelectedPropertyModel smodel = i < goodPerpertyValue.size() ? goodPerpertyValue.get(i) : null;
            // Reads as null, or both pid and props empty. A slot filled from the server has a pid,
            // and a slot filled by the picker has props.
            if (smodel == null || TextUtils.isEmpty(smodel.pid) && TextUtils.isEmpty(smodel.props)) {
              AppToast.showLongToast(data.name + "必须填写");
              return true;
            }
          }
        }
      }
    } catch (Exception e) {

    }
    return false;
  }

  /**
   * Builds the request model from views, picks and server fallbacks. It returns null before the
   * detail has loaded. The same mGoodsModel instance is reused and returned.
   */
  private GoodsInfoAddModel getmodel() {
    if (mGoodsModel == null) {
      mGoodsModel = new GoodsInfoAddModel();
    }
    if (goodsDetailModel == null) {
      AppToast.showShortToast("获取商品详情错误");
      return null;
    }
    mGoodsModel.goods_id = goodsDetailModel.goods_id;
    mGoodsModel.main_image_id = mainUploadImageModel.url;
    // Reset before joining so repeated publishes do not append ids twice. Items without a name,
    // such as uploads that have not finished or have failed, are skipped. For example, names [a,
    // empty, c] give "a,c".
    mGoodsModel.detail_image_ids = "";
    for (int i = 0; i < uploadModeList.size(); i++) {
      if (!TextUtils.isEmpty(uploadModeList.get(i).name)) {
        if (TextUtils.isEmpty(mGoodsModel.detail_image_ids)) {
          mGoodsModel.detail_image_ids = uploadModeList.get(i).name;
        } else {
          mGoodsModel.detail_image_ids += "," + uploadModeList.get(i).name;
        }
      }
    }
    mGoodsModel.characteristic = etDianjing.getText().toString().trim();
    mGoodsModel.name = etName.getText().toString().trim();
    mGoodsModel.desc = etRecommand.getText().toString().trim();
    mGoodsModel.instruction = etInstruction.getText().toString().trim();
    mGoodsModel.art_no = etGoodsArtNo.getText().toString().trim();

    // A brand missing either field falls back to both server values.
    if (TextUtils.isEmpty(mGoodsModel.brand_id) || TextUtils.isEmpty(mGoodsModel.brand_name)) {
      mGoodsModel.brand_name = goodsDetailModel.brand_name;
      mGoodsModel.brand_id = goodsDetailModel.brand_id;
    }
    // "-1" marks a cleared choice and is sent as empty. Otherwise, missing fields fall back to the
    // server's notice.
    if (!"-1".equals(mGoodsModel.shopping_notice)) {
      if (TextUtils.isEmpty(mGoodsModel.shopping_notice) || TextUtils.isEmpty(mGoodsModel.shopping_notice_name)) {
        mGoodsModel.shopping_notice = goodsDetailModel.shopping_notice;
        mGoodsModel.shopping_notice_name = goodsDetailModel.shopping_notice_name;
      }
    } else {
      mGoodsModel.shopping_notice = "";
    }
    if (!"-1".equals(mGoodsModel.merchant_lightspot)) {
      if (TextUtils.isEmpty(mGoodsModel.merchant_lightspot) || TextUtils.isEmpty(mGoodsModel.merchant_lightspot_name)) {
        mGoodsModel.merchant_lightspot = goodsDetailModel.merchant_lightspot;
        mGoodsModel.merchant_lightspot_name = goodsDetailModel.merchant_lightspot_name;
      }
    } else {
      mGoodsModel.merchant_lightspot = "";
    }
    mGoodsModel.category_id = goodsDetailModel.category_id;
    mGoodsModel.category_name = category.rightText.getText().toString().trim();
    // Reset before rebuilding for the same reason as detail_image_ids. Slots are joined with ";".
    // Each slot contributes its picker props as they are, or pid:pvid entries built from its sub
    // list, or its own pid:pvid. In props_str, pvstr is Base64-encoded.
    mGoodsModel.props = "";
    mGoodsModel.props_str = "";
    for (int i = 0, size = goodPerpertyValue.size(); i < size; i++) {
      if (!TextUtils.isEmpty(goodPerpertyValue.get(i).props)) {
        if (TextUtils.isEmpty(mGoodsModel.props)) {
          mGoodsModel.props = mGoodsModel.props + goodPerpertyValue.get(i).props;
          mGoodsModel.props_str = mGoodsModel.props_str + goodPerpertyValue.get(i).props_str;
        } else {
          mGoodsModel.props = mGoodsModel.props + ";" + goodPerpertyValue.get(i).props;
          mGoodsModel.props_str = mGoodsModel.props_str + ";" + goodPerpertyValue.get(i).props_str;
        }
      } else {
        // A server slot grouped by pid has a sub list whose first element is the slot itself, so
        // every value of that pid is emitted here. For example, pid 20, pvid 5, pstr Size and
        // pvstr L give "20:5" and "Size:" followed by the Base64 of L.
        if (goodPerpertyValue.get(i).sub != null) {
          for (int j = 0, sizeJ = goodPerpertyValue.get(i).sub.size(); j < sizeJ; j++) {
            if (!TextUtils.isEmpty(mGoodsModel.props)) {
              mGoodsModel.props = mGoodsModel.props + ";" + goodPerpertyValue.get(i).sub.get(j).pid + ":" +
                      (TextUtils.isEmpty(goodPerpertyValue.get(i).sub.get(j).pvid) ? "" : goodPerpertyValue.get(i).sub.get(j).pvid);
              mGoodsModel.props_str = mGoodsModel.props_str + ";" + goodPerpertyValue.get(i).sub.get(j).pstr + ":" +
                      Base64Util.encodeBase64((TextUtils.isEmpty(goodPerpertyValue.get(i).sub.get(j).pvstr) ? "" : goodPerpertyValue.get(i).sub.get(j).pvstr));
            } else {
              mGoodsModel.props = mGoodsModel.props + goodPerpertyValue.get(i).sub.get(j).pid + ":" +
                      goodPerpertyValue.get(i).sub.get(j).pvid;
              mGoodsModel.props_str = mGoodsModel.props_str + goodPerpertyValue.get(i).sub.get(j).pstr + ":" +
                      Base64Util.encodeBase64((TextUtils.isEmpty(goodPerpertyValue.get(i).sub.get(j).pvstr) ? "" : goodPerpertyValue.get(i).sub.get(j).pvstr));
            }
          }
        } else {
          if (!TextUtils.isEmpty(mGoodsModel.props)) {
            if (!TextUtils.isEmpty(goodPerpertyValue.get(i).pid)) {
              mGoodsModel.props = mGoodsModel.props + ";" + goodPerpertyValue.get(i).pid + ":" +
                      (TextUtils.isEmpty(goodPerpertyValue.get(i).pvid) ? "" : goodPerpertyValue.get(i).pvid);
              mGoodsModel.props_str = mGoodsModel.props_str + ";" + goodPerpertyValue.get(i).pstr + ":" +
                      Base64Util.encodeBase64((TextUtils.isEmpty(goodPerpertyValue.get(i).pvstr) ? "" : goodPerpertyValue.get(i).pvstr));
            }
          } else {
            // A slot without a pid, such as a blank slot for an unselected property, adds nothing.
            if (!TextUtils.isEmpty(goodPerpertyValue.get(i).pid)) {
              mGoodsModel.props = mGoodsModel.props + goodPerpertyValue.get(i).pid + ":" +
                      (TextUtils.isEmpty(goodPerpertyValue.get(i).pvid) ? "" : goodPerpertyValue.get(i).pvid);
              mGoodsModel.props_str = mGoodsModel.props_str + goodPerpertyValue.get(i).pstr + ":" +
                      Base64Util.encodeBase64((TextUtils.isEmpty(goodPerpertyValue.get(i).pvstr) ? "" : goodPerpertyValue.get(i).pvstr));
            }
          }
        }
      }
    }

    // The fee is always read from the input, even when a template is shown. updateData decides
    // what to send.
    mGoodsModel.shipping_fee = etShippingFee.getText().toString().trim();
    if (TextUtils.isEmpty(mGoodsModel.store_type)) {
      mGoodsModel.store_type = goodsDetailModel.store_type;
    }

    // Stock and unit are read back from the row texts, which the specification result and the unit
    // chooser keep current.
    mGoodsModel.repertory = mRepertory.rightText.getText().toString().trim();
    mGoodsModel.quality_unit = goodUnit.rightText.getText().toString().trim();
    mGoodsModel.quality = etGoodWeight.getText().toString().trim();
    return mGoodsModel;
  }

  /**
   * Uploads one file. visible marks the main image item: its returned image id goes to url, which
   * isMustBack and main_image_id read. Detail items store the id in name instead, which
   * detail_image_ids reads. callbacklinstener runs from onComplete and from onException, which
   * also shows a toast.
   */
  private void updateImage(final String filePath, final GoodsDownloadItem upImageModel, final UploadImageCallbacklinstener callbacklinstener) {
    String path = ApiEndpoints.imageUploadPath;
    RequestHelper.request(this, new ArrayList<NameValuePair>(), filePath, path,
            new ApiCallback<ImageUpdateModel>() {

              @Override public void onException(ApiException e) {
                AppToast.showLongToast("上传图片未完成");
                if(callbacklinstener != null){
                  callbacklinstener.uploadcommplete();
                }
              }

              @Override public void onComplete(ImageUpdateModel response) {
                // The id is stored only for code 0 with data. Otherwise the item keeps an empty id
                // and getmodel leaves it out. The progress bar is hidden and the callback runs
                // either way, so a sequential chain moves on.
                if (response != null && response.code == 0 && response.data != null) {
                  if(upImageModel.visible) {
                    upImageModel.url = response.data.image_id;
                  }else{
                    upImageModel.name = response.data.image_id;
                  }
                }
                if (upImageModel.progressBar != null) {
                  upImageModel.progressBar.setVisibility(View.GONE);
                }
                if(callbacklinstener != null){
                  callbacklinstener.uploadcommplete();
                }
              }

              @Override public void onDownload(float start, float total, float pstc) {
                if (upImageModel.progressBar != null) {
                  upImageModel.progressBar.setVisibility(View.VISIBLE);
                  // pstc is a fraction, scaled here to a percentage for the circular bar.
                  upImageModel.progressBar.setProgressNotInUiThread((int) (pstc * 100));
                }
                Log.e("上传 Progress>>>>>", start + "");
              }
            });
  }

  /**
   * Sends the assembled model to the update endpoint with the given goods_status. Success posts
   * GOODS_LIST_UPDATE with the order type and finishes the screen. Failure shows the server
   * message or the generic text and enables the publish button again.
   */
  private void updateData(GoodsInfoAddModel goodsInfoAddModel, int goods_status) {
    String path = ApiEndpoints.updateGoodsPath;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("goods_id", goodsInfoAddModel.goods_id));
    params.add(new BasicNameValuePair("goods_status", goods_status + ""));
    params.add(new BasicNameValuePair("main_image_id", goodsInfoAddModel.main_image_id));
    params.add(new BasicNameValuePair("detail_image_ids", goodsInfoAddModel.detail_image_ids));
    params.add(new BasicNameValuePair("characteristic", goodsInfoAddModel.characteristic));
    params.add(new BasicNameValuePair("name", goodsInfoAddModel.name));
    params.add(new BasicNameValuePair("desc", goodsInfoAddModel.desc));
    params.add(new BasicNameValuePair("brand_id", goodsInfoAddModel.brand_id));
    params.add(new BasicNameValuePair("brand_name", goodsInfoAddModel.brand_name));
    params.add(new BasicNameValuePair("props", goodsInfoAddModel.props));
    params.add(new BasicNameValuePair("props_str", goodsInfoAddModel.props_str));
    params.add(new BasicNameValuePair("merchant_lightspot", goodsInfoAddModel.merchant_lightspot));
    params.add(new BasicNameValuePair("shopping_notice", goodsInfoAddModel.shopping_notice));
    params.add(new BasicNameValuePair("instruction", goodsInfoAddModel.instruction));
    params.add(new BasicNameValuePair("sku", goodsInfoAddModel.sku));
    // sku_str is taken from mGoodsModel, which getmodel returns, so it is the encoded form.
    params.add(new BasicNameValuePair("sku_str", mGoodsModel.sku_str));
    params.add(new BasicNameValuePair("sku_prices", goodsInfoAddModel.sku_prices));
    params.add(new BasicNameValuePair("sku_sale_prices", goodsInfoAddModel.sku_sale_prices));
    params.add(new BasicNameValuePair("sku_quantities", goodsInfoAddModel.sku_quantities));
    params.add(new BasicNameValuePair("sku_artnos", goodsInfoAddModel.sku_artnos));
    params.add(new BasicNameValuePair("art_no", goodsInfoAddModel.art_no));
    params.add(new BasicNameValuePair("repertory", goodsInfoAddModel.repertory));
    params.add(new BasicNameValuePair("customsbonded_id", goodsInfoAddModel.customsbonded_id));


    params.add(new BasicNameValuePair("shipping_fee", goodsInfoAddModel.shipping_fee));
    params.add(new BasicNameValuePair("store_type", goodsInfoAddModel.store_type));
    params.add(new BasicNameValuePair("quality_unit", goodsInfoAddModel.quality_unit));
    params.add(new BasicNameValuePair("quality", goodsInfoAddModel.quality));
    // When the template view is visible, the default-template title sends "1". Any other title
    // sends the id of every template whose trans_title equals it. When the typed-fee view is shown
    // instead, "0" is sent.
    if(shippingFeeUseModel.getVisibility() == View.VISIBLE){
      // 模版
      String shipFertitle = shippingFeeUseModel.getText().toString();
      if(!TextUtils.isEmpty(shipFertitle) && "使用默认模版".equals(shipFertitle)){
        params.add(new BasicNameValuePair("use_transport", "1"));
      }else{
        if(!TextUtils.isEmpty(shipFertitle) && transFeeModel != null && transFeeModel.data != null){
          for(TransFeeModel.Data data : transFeeModel.data){
            if(shipFertitle.equals(data.trans_title)){
              params.add(new BasicNameValuePair("use_transport", data.trans_id));
            }
          }
        }
      }
    }else{
      params.add(new BasicNameValuePair("use_transport", "0"));
    }

    // An empty fee is allowed only while a template is shown, and is then sent as "0". With the
    // typed-fee input showing, the method stops before any request.
    if (TextUtils.isEmpty(goodsInfoAddModel.shipping_fee)) {
      if(shippingFeeUseModel.getVisibility() == View.GONE){
        AppToast.showShortToast("运费不能为空");
        tvPublish.setClickable(true);
        return;
      }else {
        params.add(new BasicNameValuePair("shipping_fee","0" ));
      }
    }else{
      params.add(new BasicNameValuePair("shipping_fee", goodsInfoAddModel.shipping_fee));
    }

    if (TextUtils.isEmpty(goodsInfoAddModel.category_id)) {
      params.add(new BasicNameValuePair("category_id", ""));
    } else {
      params.add(new BasicNameValuePair("category_id", goodsInfoAddModel.category_id));
    }
    if (TextUtils.isEmpty(goodsInfoAddModel.category_name)) {
      params.add(new BasicNameValuePair("category_name", ""));
    } else {
      params.add(new BasicNameValuePair("category_name", goodsInfoAddModel.category_name));
    }
    // The progress dialog is dismissed in both callbacks.
    showDialog();
    RequestHelper.get(this, params, path,
            new ApiCallback<String>() {

              @Override public void onException(ApiException e) {
                isGoodsPublished = false;
                handler.sendEmptyMessage(10001);
                isRequestServer = false;
                tvPublish.setClickable(true);
                dismissDialog();
              }

              @Override public void onComplete(String response) {
                isRequestServer = false;
                dismissDialog();
                // A parsed response with code 0 counts as success. A non-zero code with a message
                // shows that message. Any other response falls through to the generic failure
                // message.
                if (!TextUtils.isEmpty(response)) {
                  GoodsDetailModel goodsDetailModel = HiGirl.getInstance().getHelper().fromJson(response, GoodsDetailModel.class);
                  if (goodsDetailModel != null && goodsDetailModel.code == 0) {
                    // 发送事件通知列表刷新
                    Bundle bundle = new Bundle();
                    bundle.putInt(ORDER_TYPE_KEY, mOrderType);
                    EventBusHelper.getInstance().postEventWithData(RefreshEvent.GOODS_LIST_UPDATE, bundle);

                    finish();
                    dismissDialog();
                    return;
                  } else {
                    if (goodsDetailModel != null && !TextUtils.isEmpty(goodsDetailModel.message)) {
                      AppToast.showShortToast(goodsDetailModel.message);
                      tvPublish.setClickable(true);
                      return;
                    }
                  }
                }
                tvPublish.setClickable(true);
                handler.sendEmptyMessage(UPDATA_DATA_FAIL);
              }
            });
  }

  /**
   * Shows a two-choice dialog for camera or album. Both codes are forwarded so results land in the
   * matching onActivityResult branch. With the main-image codes, the album allows one photo;
   * otherwise it allows six.
   */
  private void showPicChooseDialog(final int kRequest1, final int kRequest2) {

    /**
     * 图片选择框
     */

    final AlertDialog dlg = new AlertDialog.Builder(this).create();
    dlg.setCanceledOnTouchOutside(true);
    dlg.setCancelable(true);
    dlg.show();

    Window window = dlg.getWindow();
    // 设置窗口里的内容
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.alert_camera, null);
    window.setContentView(view);
    TextView titleHintTextView = (TextView) view.findViewById(R.id.nametip);
    titleHintTextView.setText("请选择                              ");
    TextView camera = (TextView) view.findViewById(R.id.privatechatwithsomebody);
    TextView ablum = (TextView) view.findViewById(R.id.jubao);
    final int cameraRequestCode = kRequest1;
    final int albumRequest = kRequest2;

    camera.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(cameraRequestCode == kRequestCameraOne || albumRequest == kRequestAlbumOne){
          Intent intent3 = IntentFactory.createCaptureIntent(ActivityGoodsEditNew.this, 750,750);
          startActivityForResult(intent3, cameraRequestCode);
        }else{
          Intent captureIntent = IntentFactory.createCaptureIntent(ActivityGoodsEditNew.this, 750,750);
          startActivityForResult(captureIntent, cameraRequestCode);
        }
        dlg.dismiss();
      }
    });

    ablum.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(cameraRequestCode == kRequestCameraOne || albumRequest == kRequestAlbumOne){
          Intent intent8 = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 1, ActivityGoodsEditNew.this);
          startActivityForResult(intent8, albumRequest);
        }else{
          Intent intent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 6, ActivityGoodsEditNew.this);
          startActivityForResult(intent, albumRequest);
        }
        dlg.dismiss();
      }
    });
  }

  /**
   * Builds a type 11 goods card from the update response. It needs at least one goods image, whose
   * original URL is used as the card picture.
   */
  private void shareGroupChat(GoodsDetailModel model) {
    GroupChatMessage message = new GroupChatMessage();
    message.type = 11;
    message.goodsId = model.data.goods_id;
    message.goodsName = model.data.goods_name;
    message.goodsPrice = model.data.goods_display_final_price;
    message.goodsDesc = model.data.goods_desc;
    message.goodsImage = model.data.goods_image.get(0).image_original;

    sendRpcMessage(message, true);
  }

  /**
   * Fills the group id and name, the sender from the current account, and the time in seconds
   * since the epoch.
   */
  private void initChatMessage(GroupChatMessage message) {
    message.init();
    message.groupId = groupmodel.data.groupChatId;
    if (groupmodel != null && groupmodel.data != null && !TextUtils.isEmpty(groupmodel.data.groupName)) {
      message.groupName = groupmodel.data.groupName;
    } else {
      message.groupName = "";
    }
    Account account = HiGirl.getInstance().getAccount();
    message.senderId = account.mls_account_id;
    message.senderName = account.nickname;
    message.senderAvatar = account.avatar;
    message.time = System.currentTimeMillis() / 1000;
  }

  /**
   * With needNotRefresh true, the conversation summary is updated directly with a preview by
   * message type. Type 1 gets the text, 2 an image marker, 11 a card marker, and any other type is
   * treated as text. Otherwise GroupChatMessageContract.actionFor records the message. Either way
   * it is then published.
   */
  private void sendRpcMessage(GroupChatMessage message, boolean needNotRefresh) {
    if (message == null) {
      tvPublish.setClickable(true);
      return;
    }
    initChatMessage(message);
    if (needNotRefresh) {
      Account account = HiGirl.getInstance().getAccount();

      Encounter ec = new Encounter();
      ec.chat_id = groupmodel.data.groupChatId;
      if (groupmodel != null && groupmodel.data != null && !TextUtils.isEmpty(groupmodel.data.groupName)) {
        ec.chat_name = groupmodel.data.groupName;
      }
      if (groupmodel != null && groupmodel.data != null && !TextUtils.isEmpty(groupmodel.data.groupHeader)) {
        ec.chat_avatar = groupmodel.data.groupHeader;
      }

      ec.msg_type = "1";

      switch (message.type) {
        case 1:
          ec.type = "1";
          ec.content = account.nickname + " : " + message.content;
          break;
        case 2:
          ec.type = "2";
          ec.content = account.nickname + " : [图片]";
          break;
        case 11:
          ec.type = "11";
          ec.content = account.nickname + " : [卡片]";
          break;
        default:
          ec.type = "1";
          ec.content = account.nickname + " : " + message.content;
          break;
      }
      EncounterDbConstants.updateEncounter(ec, account);
    } else {
      GroupChatMessageContract.actionFor(message);
    }
    sendMessage(message);
  }

  /**
   * Publishes to the group. A response marks the message sent (status 1) and merges each returned
   * ChatMessage into it. An exception marks it failed (status -1). Both outcomes go through
   * applyAction.
   */
  private void sendMessage(final GroupChatMessage message) {
    ImApi.publishGroupMessage(this, message, new ApiCallback<SendMessageResponse>() {
      @Override public void onComplete(SendMessageResponse response) {
        if (response != null) {
          message.status = 1;

          for (ChatMessage chatMessage : response.data) {
            MessageConverter.updateGroupChatMessage(message, chatMessage);
            GroupChatMessageContract.applyAction(message);
          }
          dialoghandler.post(new Runnable() {
            @Override public void run() {

              // The guide dialog appears once per account. The SEND_GOODS flag is saved as 1 after
              // the first showing.
              if (AppPrefs.getInt2("SEND_GOODS" + HiGirl.getInstance().getAccount().account_id, 0) == 0) {

                ShopGuideDialogs.showGuide(3, ActivityGoodsEditNew.this, new HashMap<>());
                AppPrefs.saveInt("SEND_GOODS" + HiGirl.getInstance().getAccount().account_id, 1);
              }
            }
          });
        }
      }

      @Override public void onException(ApiException e) {
        AppToast.showLongToast(e.getDetail());
        message.status = -1;
        GroupChatMessageContract.applyAction(message);
      }
    });
  }

  /**
   * Loads the shop's group details into groupmodel, then shares the goods card. The share step
   * reads groupmodel, so it runs only from this response.
   */
  private void queryGroupInfo(final GoodsDetailModel goodmodel) {
    String path = ApiEndpoints.groupDetailInfoPath;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    Account account = HiGirl.getInstance().getAccount();
    params.add(new BasicNameValuePair("shop_id", account.shop_id));
    showDialog();
    RequestHelper.getWithLogin(this, params, path,
            new ApiCallback<String>() {

              @Override public void onException(ApiException e) {
                dismissDialog();
                tvPublish.setClickable(true);
                AppToast.showError(e, "获取群详情失败");
              }

              @Override public void onComplete(String response) {
                groupmodel = HiGirl.getInstance().getHelper().fromJson(response, GroupChatResponse.class);
                shareGroupChat(goodmodel);
                dismissDialog();
              }
            });
  }

  /**
   * Moves one item by adjacent swaps, mirroring the adapter's move. For example, moving 0 to 2 in
   * [A, B, C] gives [B, A, C] and then [B, C, A]. The final set writes A where the swaps already
   * placed it.
   */
  @Override public void reorderItem(int oldPosition, int newPosition) {
    GoodsDownloadItem temp = uploadModeList.get(oldPosition);
    if (oldPosition < newPosition) {
      for (int i = oldPosition; i < newPosition; i++) {
        Collections.swap(uploadModeList, i, i + 1);
      }
    } else if (oldPosition > newPosition) {
      for (int i = oldPosition; i > newPosition; i--) {
        Collections.swap(uploadModeList, i, i - 1);
      }
    }
    uploadModeList.set(newPosition, temp);
  }


  /**
   * Shared cursor used as an index into both the picked path array and uploadModeList. Each
   * finished or skipped image advances it by one.
   */
  private int preWorkIndex = 0;

  private void setIndex(int index) {
    preWorkIndex = index;
  }

  /**
   * 预操作图片上传
   *
   * @param filePaths 上传图片地址
   */
  private void doPreWorkUploadImage(final String[] filePaths) {

    // One AsyncTask per image. The next task starts only from the previous one's post-execute or
    // upload callback, so images are prepared and uploaded strictly one at a time.
    AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
      @Override protected void onPreExecute() {
        super.onPreExecute();
        // 开始进度条
        if (uploadModeList != null && preWorkIndex < uploadModeList.size()
                && uploadModeList.get(preWorkIndex).progressBar != null)
          uploadModeList.get(preWorkIndex).progressBar.setVisibility(View.VISIBLE);
      }

      @Override protected void onPostExecute(String path) {
        super.onPostExecute(path);
        // 开始上传图片  上传开始成功返回后 下一张图片开始计算
        if (TextUtils.isEmpty(path)) {
          preWorkIndex++;
          if (filePaths != null && filePaths.length > preWorkIndex) {
            doPreWorkUploadImage(filePaths);
          }
        } else {
          if (preWorkIndex < uploadModeList.size()) {
            updateImage(path, uploadModeList.get(preWorkIndex),
                    new UploadImageCallbacklinstener() {
                      @Override public void uploadcommplete() {
                        preWorkIndex++;
                        // 继续处理下一张图片
                        if (filePaths != null && filePaths.length > preWorkIndex) {
                          doPreWorkUploadImage(filePaths);
                        }
                      }
                    });
          }
        }
      }

      @Override protected String doInBackground(String... params) {
        String loadLocalPath = "";
        // params is the same array passed to executeAsync, so the cursor selects the current file.
        // A local file is decoded upright and re-encoded as PNG into a file at the path from
        // AreaFileLocator, and that file is uploaded instead of the original.
        if (!params[preWorkIndex].startsWith("http://") && !params[preWorkIndex].startsWith("https://")) {
          byte dataPicture[] = ImageUtils.bitmapToPng(ImageUtils.decodeUprightBitmap(params[preWorkIndex]));
          loadLocalPath = AreaFileLocator.getInstance().getPath();
          CommonUtils.writeBytesToFile(dataPicture, loadLocalPath); // 写入图片二进制数据
        }
        return loadLocalPath;
      }
    };

    try {
      // If starting the task throws, the trace is printed and the remaining images are not
      // processed.
      AsyncTaskExecutor.executeAsync(task, filePaths);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private interface UploadImageCallbacklinstener {
    public void uploadcommplete();
  }


  /**
   * Fetches the property tree for the goods category. On success, the slots are first matched to
   * the server's chosen values, then the tree is merged and one row per tree entry is built. Any
   * parse or build error only shows a toast.
   */
  private void getGetPropertyValueTree(String categoryId) {
    String path = ApiEndpoints.propertyValueTreePath;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("cid", categoryId));
    RequestHelper.getWithLogin(this, params, path, new ApiCallback<String>() {

              @Override public void onException(ApiException e) {
                AppToast.showError(e, "获取类目属性失败");
              }

              @Override public void onComplete(String response) {
                try {
                  treemodel = HiGirl.getInstance().getHelper().fromJson(response, GoodsPropertyValueTree.class);
                  if (treemodel != null && treemodel.data != null) {
                    // 选中原来的商品属性
                    initSelectPropertyList(treemodel.data, goodsDetailModel);
                    GoodsPropertyValueTree.mergeUnCategoryGroupData(treemodel.data);
                    addJumpViewWithData(treemodel.data);
                  } else {
                    AppToast.showShortToast("数据异常");
                    return;
                  }
                } catch (Exception e) {
                  AppToast.showShortToast("数据异常");
                  e.printStackTrace();
                }
              }
            });
  }


  /**
   * Row views, indexed like treemodel.data. The flag returned by the property pickers is looked up
   * here.
   */
  private ArrayList<LinearLayout> goodPerpertyLayout = new ArrayList<>();
  /**
   * One selection slot per tree entry. initSelectPropertyList fills it, the picker results update
   * it, and getmodel serializes it.
   */
  private ArrayList<SelectedPropertyModel> goodPerpertyValue = new ArrayList<>();

  /**
   * 解析后添加动态控件，显示控件
   *
   * @param list
   */
  private void addJumpViewWithData(final List<GoodsPropertyValueTree.Data> list) {

    LinearLayout skuContainer = (LinearLayout) findViewById(R.id.skuContainer);
    if (skuContainer == null) {
      return;
    }
    skuContainer.removeAllViews();
    goodPerpertyLayout.clear();
    for (int i = 0; i < list.size(); i++) {
      final int position = i;
      LinearLayout skuItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_new_goodsku_item, null);
      JumpVIew jumpVIew = (JumpVIew) skuItem.findViewById(R.id.jumpview);
      jumpVIew.setTag(list.get(i));
      jumpVIew.setLeftText(list.get(i).name);

      String pid = list.get(i).pid; // 对应的pid值
      for (int j = 0; j < goodPerpertyValue.size(); j++) {

        String currentPid = goodPerpertyValue.get(j).pid;
        if (!TextUtils.isEmpty(pid) && pid.equals(currentPid)) {
          if (!TextUtils.isEmpty(goodPerpertyValue.get(j).showname)) {
            jumpVIew.setRightText(goodPerpertyValue.get(j).showname);
          }
          break;
        }
      }
      // Only optional rows change color. An empty optional row gets the placeholder text.
      if ("0".equals(list.get(i).is_must_prop)) { // 如果不是必填，则字体颜色改变
        String strRight = jumpVIew.rightText.getText().toString().trim();
        if (TextUtils.isEmpty(strRight)) {
          setTextColor(jumpVIew, false);
        } else {
          setTextColor(jumpVIew, true);
        }
      }

      jumpVIew.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {

          if (list.get(position) == null) {
            return;
          }
          List<GoodsPropertyValueTree.Data.PropertyValueEntity> property_value1 = list.get(position).property_value;
          // An entry counts as two-level if any value has a non-empty sub list. A null value ends
          // the click without opening a picker.
          boolean isHaveSub = false;
          if (property_value1 != null) {

            for (int i = 0; i < property_value1.size(); i++) {
              if (property_value1.get(i) == null) {
                return;
              }
              List<GoodsPropertyValueTree.Data.PropertyValueEntity> sub = property_value1.get(i).sub;
              if (sub != null && sub.size() > 0) {
                isHaveSub = true;
                break;
              }
            }
          }
          list.get(position).haveSub = isHaveSub;

          SelectedPropertyModel model = null;                                    // 得到对应pid的属性的model
          for (int m = 0; m < goodPerpertyValue.size(); m++) {
            if (TextUtils.isEmpty(list.get(position).pid) || TextUtils.isEmpty(goodPerpertyValue.get(m).pid)) {
              continue;
            }

            if (list.get(position).pid.equals(goodPerpertyValue.get(m).pid)) {
              model = goodPerpertyValue.get(m);
              break;
            }
          }

          // Marks tree values whose name equals the slot's pvstr, or the pvstr of any sub model,
          // so the picker opens with the current choice selected. Second-level values are matched
          // the same way.
          if (!TextUtils.isEmpty(list.get(position).pid) && model != null && list.get(position).pid.equals(model.pid)) {
            // propertyvalue的属性pvid
            if(list.get(position).property_value != null) {
              int size = list.get(position).property_value.size();
              for (int i = 0; i < size; i++) {
                GoodsPropertyValueTree.Data.PropertyValueEntity propertyValueEntity = list.get(position).property_value.get(i);
                if (!TextUtils.isEmpty(propertyValueEntity.name)) {
                  if (model.sub != null && model.sub.size() != 0) {
                    for (int s = 0; s < model.sub.size(); s++) {
                      SelectedPropertyModel modelSub = model.sub.get(s);
                      if (propertyValueEntity.name.equals(modelSub.pvstr)) {
                        propertyValueEntity.isSelect = true;
                      }
                    }
                  } else {
                    if (propertyValueEntity.name.equals(model.pvstr)) {
                      propertyValueEntity.isSelect = true;
                    }
                  }
                }
                if (propertyValueEntity.sub != null && propertyValueEntity.sub.size() > 0) {
                  for (int sS = 0; sS < propertyValueEntity.sub.size(); sS++) {
                    GoodsPropertyValueTree.Data.PropertyValueEntity propertyValueEntity1 = propertyValueEntity.sub.get(sS);
                    if (model.sub != null) {
                      for (int m = 0; m < model.sub.size(); m++) {
                        SelectedPropertyModel modelItem = model.sub.get(m);

                        if (!TextUtils.isEmpty(propertyValueEntity1.name) && propertyValueEntity1.name.equals(modelItem.pvstr)) {
                          propertyValueEntity1.isSelect = true;
                        }
                      }
                    } else {
                      if (!TextUtils.isEmpty(propertyValueEntity1.name) && propertyValueEntity1.name.equals(model.pvstr)) {
                        propertyValueEntity1.isSelect = true;
                      }
                    }
                  }
                }
              }
            }
          }

          //是否手动输入，Y时跳转自动添加“自定义”属性组
          GoodsPropertyValueTree.Data tm = list.get(position);
          // For entries that allow typed input, slot values whose pvid starts with "-" are added
          // to the tree as selected values so the picker can show them. On a two-level entry, they
          // go under a custom-group value with vid "$", which is created once and reused on later
          // clicks.
          if (null != tm && tm.is_input_prop.equals("1")) {
            if (isHaveSub) {
              GoodsPropertyValueTree.Data.PropertyValueEntity userDifinedPropItem = null;
              for (int o1 = 0; o1 < list.get(position).property_value.size(); o1++) {
                GoodsPropertyValueTree.Data.PropertyValueEntity oo = list.get(position).property_value.get(o1);
                if (null != oo && "自定义组".equals(oo.name)) {
                  userDifinedPropItem = oo;
                  break;
                }
              }
              if (null == userDifinedPropItem) {
                userDifinedPropItem = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                userDifinedPropItem.parent_vid = tm.pid;
                userDifinedPropItem.vid = "$";
                userDifinedPropItem.name = "自定义组";
                userDifinedPropItem.isSelect = false;
                list.get(position).property_value.add(userDifinedPropItem);
              }
              if (null != model && null != model.pvid && model.pvid.startsWith("-")) {
                if (null != model.sub && model.sub.size() > 0) {
                  for (int key = 0; key < model.sub.size(); key++) {
                    SelectedPropertyModel val = model.sub.get(key);
                    GoodsPropertyValueTree.Data.PropertyValueEntity vo = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                    vo.parent_vid = val.pid;
                    vo.vid = val.pvid;
                    vo.name = val.pvstr;
                    vo.isSelect = true;
                    if (null == userDifinedPropItem.sub) {
                      userDifinedPropItem.sub = new ArrayList<>();
                    }
                    userDifinedPropItem.sub.add(vo);
                  }
                } else {
                  GoodsPropertyValueTree.Data.PropertyValueEntity pve = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                  pve.name = model.pvstr;
                  pve.isSelect = true;
                  pve.parent_vid = model.pid;
                  pve.vid = model.pvid;
                  if (null == userDifinedPropItem.sub) {
                    userDifinedPropItem.sub = new ArrayList<>();
                  }
                  userDifinedPropItem.sub.add(pve);
                }
              }
            } else {
              if (null != model && null != model.pvid && model.pvid.startsWith("-")) {
                if (null != model.sub && model.sub.size() > 0) {
                  for (int key = 0; key < model.sub.size(); key++) {
                    SelectedPropertyModel val = model.sub.get(key);
                    GoodsPropertyValueTree.Data.PropertyValueEntity vo = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                    vo.parent_vid = val.pid;
                    vo.vid = val.pvid;
                    vo.name = val.pvstr;
                    vo.vid = val.pvid;
                    vo.isSelect = true;
                    list.get(position).property_value.add(vo);
                  }
                } else {
                  GoodsPropertyValueTree.Data.PropertyValueEntity pve = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                  pve.parent_vid = model.pid;
                  pve.vid = model.pvid;
                  pve.name = model.pvstr;
                  pve.vid = model.pvid;
                  pve.isSelect = true;
                  list.get(position).property_value.add(pve);
                }
              }
            }
          }
          // The row index passed as a string comes back as the result's flag and selects the slot
          // and row to update.
          if (isHaveSub) { // 超级类目

            ActivityPropertySuperListMain.startWithData(ActivityGoodsEditNew.this, list.get(position), position + "");
          } else {   // 普通类目

            ActivityPropertyListMain.startWithData(ActivityGoodsEditNew.this, list.get(position), position + "");
          }
        }
      });
      skuContainer.addView(skuItem);
      goodPerpertyLayout.add(skuItem);
    }
  }


  /**
   * Loads the goods detail. The three follow-up requests start only after goodsDetailModel is set,
   * because their callbacks read it. An exception while filling the page also shows the error
   * toast.
   */
  private void requestGoodsDetail(String goodsId) {
    String path = ApiEndpoints.goodsDetailPath;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("goods_id", goodsId));
    RequestHelper.getWithLogin(this, params, path, new ApiCallback<String>() {

      @Override public void onException(ApiException e) {
        AppToast.showError(e, "获取商品详情错误");
      }

      @Override public void onComplete(String response) {
        try {
          GoodsDetailEditModel result = HiGirl.getInstance().getHelper().fromJson(response, GoodsDetailEditModel.class);
          if (result != null && result.code == 0 && result.data != null) {
            goodsDetailModel = result.data;

            // 填充页面
            initEditGoodsDetail(goodsDetailModel);

            // 请求物流模版
            requestShippingFeeModel();
            // 获取类目属性树
            getGetPropertyValueTree(goodsDetailModel.category_id);
            // 获取保税仓类型
            requestDeliverPlace();
          } else {
            AppToast.showShortToast("获取商品详情错误");
          }
        } catch (Exception e) {
          AppToast.showShortToast("获取商品详情错误");
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * 初始化详情数据和原来的数据
   */
  private void initSelectPropertyList(List<GoodsPropertyValueTree.Data> treedata,
                                      GoodsDetailEditModel.DataEntity model) {
    if (model == null || TextUtils.isEmpty(model.props) || TextUtils.isEmpty(model.props_str)) {
      for (int i = 0; i < treedata.size(); i++) {
        goodPerpertyValue.add(new SelectedPropertyModel());
      }
      return;
    }// 返回类目属性详情pidpvid

    String[] propValues = model.props.split(";"); // 对应的pidpvid
    String[] propNames = model.props_str.split(";");
    List<SelectedPropertyModel> selectModelList = new ArrayList<>();
    SelectedPropertyModel lastSSModel = null;                                         // 最后一个有Sub集合的model对象
    String lastPid = null;
    for (int i = 0, size = propValues.length; i < size; i++) {

      if (propValues != null && propValues.length != 0 && !TextUtils.isEmpty(propValues[i])) {

        String[] proArray = propValues[i].split(":");
        String[] str = propNames[i].split(":");
        SelectedPropertyModel selectModel = new SelectedPropertyModel();

        if (proArray != null && proArray.length > 0) {
          // A literal "null" in the id text is treated as empty. Models with an empty pid are
          // skipped in the grouping below.
          selectModel.pid = !TextUtils.isEmpty(proArray[0]) && !"null".equals(proArray[0]) ? proArray[0] : "";
          selectModel.pstr = str[0];
        }
        if (proArray != null && proArray.length > 1) {
          selectModel.pvid = !TextUtils.isEmpty(proArray[1]) && !"null".equals(proArray[1]) ? proArray[1] : "";
          selectModel.pvstr = Base64Util.decodeBase64(str[1]);
        }

        selectModel.showname = selectModel.pvstr;
        selectModelList.add(selectModel);
      }
    }
    // The sort uses SelectedPropertyModel's own ordering. Only neighbouring models with the same
    // pid are merged below.
    Collections.sort(selectModelList);

    List<SelectedPropertyModel> newSelectModelList = new ArrayList<SelectedPropertyModel>();
    for (int i = 0; i < selectModelList.size(); i++) {

      SelectedPropertyModel selectModel = selectModelList.get(i);
      String pid = selectModel.pid;
      if (TextUtils.isEmpty(pid)) {
        continue;
      }

      // The first model of a pid becomes the group head. On the next one, the head gets a sub list
      // that starts with itself, and shownames are joined with commas. For example, 1:10 red, 1:11
      // blue and 2:20 M give a pid-1 head with sub [red, blue] showing "red,blue", plus a plain
      // pid-2 model.
      if (!pid.equals(lastPid)) {
        newSelectModelList.add(selectModel);
        lastSSModel = selectModel;
        lastPid = pid;
      } else {
        if (lastSSModel != null) {
          if (lastSSModel.sub == null) {
            lastSSModel.sub = new ArrayList<SelectedPropertyModel>();
            lastSSModel.sub.add(lastSSModel);
          }
          if (TextUtils.isEmpty(lastSSModel.showname)) {
            lastSSModel.showname = lastSSModel.showname + selectModel.pvstr;
          } else {
            lastSSModel.showname = lastSSModel.showname + "," + selectModel.pvstr;
          }
          lastSSModel.sub.add(selectModel);
        }
      }
    }
    // 初始化所有属性可以选择
    for (int i = 0; i < treedata.size(); i++) {
      SelectedPropertyModel model1 = new SelectedPropertyModel();
      goodPerpertyValue.add(model1);
    }
    if (newSelectModelList != null) { // 遍历选择过的值
      for (int i = 0; i < treedata.size(); i++) { // 遍历可操作的属性
        String currentPid = treedata.get(i).pid;
        for (int j = 0; j < newSelectModelList.size(); j++) {
          SelectedPropertyModel model1 = newSelectModelList.get(j);
          if (currentPid.equals(model1.pid)) {
            goodPerpertyValue.set(i, model1);
          }
        }
      }
    }
  }

  /**
   * 请求物流模版
   */
  private void requestShippingFeeModel() {
    String path = ApiEndpoints.transportAllPath;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    Account account = HiGirl.getInstance().getAccount();
    if (!TextUtils.isEmpty(account.shop_id)) {
      params.add(new BasicNameValuePair("shop_id", account.shop_id));
      RequestHelper.getWithLogin(this, params, path, new ApiCallback<String>() {

        @Override public void onException(ApiException e) {
          AppToast.showError(e, "获取物流模版失败");
        }

        @Override public void onComplete(String response) {
          try {
            transFeeModel = HiGirl.getInstance().getHelper().fromJson(response, TransFeeModel.class);
            if (transFeeModel != null && transFeeModel.data != null && transFeeModel.data.size() > 0) {

             TransFeeModel.Data defaultItem = transFeeModel.data.get(0);

              if (!"0".equals(goodsDetailModel.use_transport)) {
                shippingFeeUseModel.setVisibility(View.VISIBLE);
                shippingFeeUseSelf.setVisibility(View.GONE);
                for (int i = 0; i < transFeeModel.data.size(); i++) {
                  TransFeeModel.Data data = transFeeModel.data.get(i);
                  if (data.trans_id.equals(goodsDetailModel.use_transport)) {
                    shippingFeeUseModel.setText(data.trans_title);
                    mGoodsModel.use_transport = goodsDetailModel.use_transport;
                    break;
                  }
                }
              } else {
                shippingFeeUseModel.setVisibility(View.GONE);
                shippingFeeUseSelf.setVisibility(View.VISIBLE);
                etShippingFee.setText(goodsDetailModel.shipping_fee);
              }
            }
          } catch (Exception e) {
            AppToast.showShortToast("获取物流模版失败");
            e.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * 选择发货地或重量单位
   *
   * @param list
   */

  private void showChooseArea(List<CommonModel.DataEntity> list, int type) {
    final AlertDialog dlg = new AlertDialog.Builder(this)
    .create();
    dlg.setCanceledOnTouchOutside(true);
    dlg.setCancelable(true);
    dlg.show();
    final Window window = dlg.getWindow();
    // 设置窗口里的内容
    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.alert_shipping_fee, null, true);
    window.setContentView(view);
    ListView listView = (ListView) view.findViewById(R.id.listView);
    CommentAdapter adapter = new CommentAdapter(dlg, list, type);
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }

  /**
   * 获取保税仓类型
   */
  private void requestDeliverPlace() {
    String path = ApiEndpoints.storeTypeMapListPath;
    RequestHelper.getWithLogin(this, new ArrayList<NameValuePair>(), path, new ApiCallback<String>() {

      @Override public void onException(ApiException e) {
        AppToast.showError(e, "获取商家保税仓类型错误");
      }

      @Override public void onComplete(String response) {
        if (!TextUtils.isEmpty(response)) {
          CommonModel commonModel = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
          dataList = commonModel.data;
          setDefaultDeliverPlace(dataList);
        } else {
          AppToast.showShortToast("获取商家保税仓类型错误");
        }
      }
    });
  }

  private void setDefaultDeliverPlace(List<CommonModel.DataEntity> list) {
    // For store type "3", the row shows the list's name for id 3 and the bonded warehouse row with
    // the server's warehouse. Other types show the server's own type name.
    if ("3".equals(goodsDetailModel.store_type)) {
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          if ("3".equals(list.get(i).id)) {
            deliveryPlace.rightText.setText(list.get(i).name);
            mdeliveryPlaceBondwarehouse.setVisibility(View.VISIBLE);
            mdeliveryPlaceBondwarehouse.rightText.setText(goodsDetailModel.customsbonded_name);
            mGoodsModel.store_type = "3";
            mGoodsModel.customsbonded_id = goodsDetailModel.customsbonded_id;
          }
        }
      }
    } else {
      mGoodsModel.store_type = goodsDetailModel.store_type;
      deliveryPlace.rightText.setText(goodsDetailModel.store_type_name);
    }
  }

  /**
   * 用商品详情填充页面
   */
  private void initEditGoodsDetail(GoodsDetailEditModel.DataEntity detail) {
    // "1" is the default template and "0" the typed fee. Any other non-empty value shows the first
    // linked template title, and requestShippingFeeModel may replace it by id later.
    if ("1".equals(detail.use_transport)) {
      shippingFeeUseSelf.setVisibility(View.GONE);
      shippingFeeUseModel.setText("使用默认模版");
      shippingFeeUseModel.setVisibility(View.VISIBLE);
    } else if ("0".equals(detail.use_transport)) {
      shippingFeeUseModel.setVisibility(View.GONE);
      shippingFeeUseSelf.setVisibility(View.VISIBLE);
    } else if (!TextUtils.isEmpty(detail.use_transport) && detail.goods_transport != null
            && detail.goods_transport.size() > 0) {
      shippingFeeUseSelf.setVisibility(View.GONE);
      shippingFeeUseModel.setText(detail.goods_transport.get(0).transportTitle);
      shippingFeeUseModel.setVisibility(View.VISIBLE);
    } else {
      shippingFeeUseModel.setVisibility(View.GONE);
      shippingFeeUseSelf.setVisibility(View.VISIBLE);
    }
    if (detail != null && detail.main_image != null && !TextUtils.isEmpty(detail.main_image.image_original)) {
      HiGirl.getInstance().getImageWrapper().displayImage(detail.main_image.image_original, showChoosPicMain, ImageOptions.defaultOptions);
      mainImage = detail.main_image.image_original;
      mainUploadImageModel.visible = true;
      // Presetting url lets isMustBack pass and getmodel send the existing main image id.
      mainUploadImageModel.url = detail.main_image.image_id;
      mainUploadImageModel.filePath = mainImage;
    }
    if (detail != null && detail.goods_image != null) {
      for (int i = 0; i < detail.goods_image.size(); i++) {
        GoodsDetailEditModel.GoodsImage image = detail.goods_image.get(i);
        // Every goods image except the main one becomes a detail item with its server id already
        // in name.
        if (!image.image_id.equals(detail.main_image.image_id)) {
          picList.add(image.image_original);
          GoodsDownloadItem itemUral = new GoodsDownloadItem();
          itemUral.filePath = image.image_original;
          itemUral.visible = false;
          itemUral.name = image.image_id;
          uploadModeList.add(itemUral);
        }
      }
    }
    if (picList != null && !picList.isEmpty()) {
      mChooseView.getAdapter().setPaths(picList);
    }
    if (detail != null) {
      if (!TextUtils.isEmpty(detail.brand_name)) {
        brand.rightText.setText(detail.brand_name);
        brand.setTag(detail.brand_id);
      }
      if (!TextUtils.isEmpty(detail.category_name)) {
        category.rightText.setText(detail.category_name);
      }
      if (!TextUtils.isEmpty(detail.name)) {
        etName.setText(detail.name);
      }
      // A fee of "0" leaves the input empty.
      if (!"0".equals(detail.shipping_fee)) {
        etShippingFee.setText("" + detail.shipping_fee);
      }
      if (!TextUtils.isEmpty(detail.desc)) {
        etRecommand.setText(detail.desc);
      }
      if (!TextUtils.isEmpty(detail.merchant_lightspot_name)) {
        merchant_lightspot.rightText.setText(detail.merchant_lightspot_name);
        setTextColor(merchant_lightspot, true);
      }
      if (!TextUtils.isEmpty(detail.shopping_notice_name)) {
        shopping_notice.rightText.setText(detail.shopping_notice_name);
        setTextColor(shopping_notice, true);
      }
      if (!TextUtils.isEmpty(detail.store_type_name)) {
        deliveryPlace.rightText.setText(detail.store_type_name);
        setTextColor(deliveryPlace, true);
      }
      if (!TextUtils.isEmpty(detail.instruction)) {
        etInstruction.setText(detail.instruction);
      }
      if (detail.skus != null && detail.skus.size() > 0) {
        specification.setRightText("已设置");
        // 按售价从低到高排序
        Collections.sort(detail.skus, new Comparator<GoodsDetailEditModel.Skus>() {
          @Override public int compare(GoodsDetailEditModel.Skus lhs, GoodsDetailEditModel.Skus rhs) {
            return Float.valueOf(lhs.sale_price).floatValue() > Float.valueOf(rhs.sale_price).floatValue() ? 1
                    : Float.valueOf(lhs.sale_price).floatValue() < Float.valueOf(rhs.sale_price).floatValue() ? -1 : 0;
          }
        });
        if (detail.skus.size() > 1) {
          if (detail.skus.get(0).sale_price.equals(detail.skus.get(detail.skus.size() - 1).sale_price)) {
            priceSection.setRightText(getString(R.string.rmb) + detail.skus.get(0).sale_price + "~"
                    + detail.skus.get(0).sale_price);
          } else {
            priceSection.setRightText(getString(R.string.rmb) + detail.skus.get(0).sale_price + "~"
                    + detail.skus.get(detail.skus.size() - 1).sale_price);
          }
        } else {
          priceSection.setRightText(getString(R.string.rmb) + detail.skus.get(0).sale_price + "~"
                  + detail.skus.get(0).sale_price);
        }
      }
      if (!TextUtils.isEmpty(detail.characteristic)) {
        etDianjing.setText(detail.characteristic);
      }
      if (!TextUtils.isEmpty(detail.art_no)) {
        etGoodsArtNo.setText(detail.art_no);
      }
      if (!TextUtils.isEmpty(detail.repertory)) {
        mRepertory.setRightText(detail.repertory);
      }
      if (!TextUtils.isEmpty(detail.quality_unit)) {
        goodUnit.setRightText(detail.quality_unit);
      }
      if (!TextUtils.isEmpty(detail.quality)) {
        etGoodWeight.setText(detail.quality);
      }
      // The bonded warehouse row is shown only for store type "3" with a warehouse id.
      if (!TextUtils.isEmpty(detail.customsbonded_id) && "3".equals(detail.store_type)) {
        mdeliveryPlaceBondwarehouse.setVisibility(View.VISIBLE);
        mdeliveryPlaceBondwarehouse.rightText.setText(detail.customsbonded_name);
      } else {
        mdeliveryPlaceBondwarehouse.setVisibility(View.GONE);
      }
    }
  }

  /**
   * List adapter for showChooseArea. A row click applies the entry chosen by type and dismisses
   * the dialog that was passed in.
   */
  private class CommentAdapter extends BaseAdapter {
    private AlertDialog mAlertDialog;
    private List<CommonModel.DataEntity> modelTitles;
    private int fromtype = 0;

    public CommentAdapter(AlertDialog dlg, List<CommonModel.DataEntity> modelTitleStrings, int from) {
      this.mAlertDialog = dlg;
      this.modelTitles = modelTitleStrings;
      this.fromtype = from;
    }

    @Override
    public int getCount() {
      return modelTitles != null ? modelTitles.size() : 0;
    }

    @Override public Object getItem(int position) {
      return modelTitles != null && modelTitles.size() > position ? modelTitles.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The click listener is attached only when a row view is first created and captures that
        // call's position.
        convertView = factory.inflate(R.layout.category_item, null, true);
        convertView.findViewById(R.id.bn_front).setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            JumpVIew text = (JumpVIew) v.findViewById(R.id.category_item_text);
            String name = text.leftText.getText().toString();
            switch (fromtype) {
              // Store type choice. The entry's id becomes store_type, and only id "3" shows the
              // bonded warehouse row.
              case 1:
                CommonModel.DataEntity deliveryPlaceMsg = modelTitles.get(position);
                if (deliveryPlaceMsg != null) {
                  deliveryPlace.rightText.setText(name);
                  mGoodsModel.store_type = deliveryPlaceMsg.id;
                  if ("3".equals(mGoodsModel.store_type)) {
                    mdeliveryPlaceBondwarehouse.setVisibility(View.VISIBLE);
                  } else {
                    mdeliveryPlaceBondwarehouse.setVisibility(View.GONE);
                  }
                } else {
                  deliveryPlace.rightText.setText("海外"); // 海外的id是2
                  mGoodsModel.store_type = "2";
                }
                deliveryPlace.setRightTextColor(R.color.text_gray_656074);
                break;
              case 2:
                // The chosen row's name becomes the unit, with kilograms used when the name is
                // empty.
                if (!TextUtils.isEmpty(name)) {
                  goodUnit.rightText.setText(name);
                } else {
                  goodUnit.rightText.setText("千克");
                }

                goodUnit.setRightTextColor(R.color.text_gray_656074);
                break;
            }
            mAlertDialog.dismiss();
          }
        });
      }
      if (modelTitles != null && modelTitles.size() > position) {
        JumpVIew text = (JumpVIew) convertView.findViewById(R.id.category_item_text);
        text.leftText.setText(modelTitles.get(position).name);
        text.setLeftTextColor(R.color.text_gray_656074);
      }
      return convertView;
    }
  }

  /**
   * Server skus with props_name already decoded, filled on the first specification click and
   * reused after that.
   */
  private List<GoodsDetailEditModel.Skus> serverSkus = new ArrayList<>();

  /**
   * Rebuilds sku entries from the comma-separated parallel strings of the last specification
   * result. Within an entry, ";"-separated props are paired with the names in sku_str. For
   * example, sku "1:10;2:20" with sku_str "red;M" gives props_name "1:10:red;2:20:M". All lists
   * need the same count. An empty sku returns null.
   */
  private List<GoodsDetailEditModel.Skus> initSkus() {
    List<GoodsDetailEditModel.Skus> skusList = null;
    if (!TextUtils.isEmpty(sku)) {
      skusList = new ArrayList<>();
      String skuList[] = sku.split(",");
      String skuStrList[] = sku_str.split(",");
      String skuPricesList[] = sku_prices.split(",");
      String skuSalePricesList[] = sku_sale_prices.split(",");
      String skuQuantitiesList[] = sku_quantities.split(",");
      String skuArtNosList[] = sku_artnos.split(",");
      GoodsDetailEditModel.Skus skuModel;
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < skuList.length; i++) {
        builder.setLength(0);
        skuModel = new GoodsDetailEditModel.Skus();
        skuModel.props = skuList[i];
        String[] names = skuList[i].split(";");
        String[] strNames = skuStrList[i].split(";");
        for (int j = 0; j < names.length; j++) {
          builder.append(names[j]).append(":").append(strNames[j]);
          if (j != names.length - 1) {
            builder.append(";");
          }
        }
        skuModel.props_name = builder.toString();
        skuModel.quantity = skuQuantitiesList[i];// 库存
        skuModel.price = skuPricesList[i];
        skuModel.sale_price = skuSalePricesList[i];
        skuModel.art_no = skuArtNosList[i];// 货号
        skusList.add(skuModel);
      }
    }
    return skusList;
  }

}
