/*
 * Runs the screen for listing goods as new, editing existing goods, or quick-listing from a
 * standard entry; the mode comes from the "type" extra (0, 1 or 2) and the record id from
 * "goods_id". onCreate starts parallel lookups for the goods detail or shipping templates,
 * delivery places, purchase options and express routes. Each picker screen returns through
 * onActivityResult, which writes the choice into mGoodsModel or into a JumpVIew tag. Picked images
 * are converted and uploaded one after another by doPreWorkUploadImage and updateImage, which
 * store the server image ids in GoodsDownloadItem lists kept in the same order as the photo
 * choosers. On save, getmodel gathers every field, isMustBack validates it and updateData sends
 * it; outside edit mode a successful save also posts a goods card to the shop's group chat.
 */
package com.valnorix.higirl.ui.my_goods.goods_upload_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.file.AreaFileLocator;
import com.valnorix.higirl.background.api.AppPrefs;
import com.valnorix.higirl.background.api.ApiEndpoints;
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
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.ui.hot_word.HotWordListActivity;
import com.valnorix.higirl.ui.hot_word.HotWordSelectionResponse;
import com.valnorix.higirl.ui.hot_word.HotWordSelectionResponse.HotWordSelectionData;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyExpress;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyListMain;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertyPurchase;
import com.valnorix.higirl.ui.main.fastlist.ActivityPropertySuperListMain;
import com.valnorix.higirl.ui.main.fastlist.PropertyBean;
import com.valnorix.higirl.ui.main.model.ConfigResponse;
import com.valnorix.higirl.ui.main.model.ExpressItem;
import com.valnorix.higirl.ui.main.model.ExpressResponse;
import com.valnorix.higirl.ui.main.model.PurchaseItem;
import com.valnorix.higirl.ui.main.model.PurchaseResponse;
import com.valnorix.higirl.ui.main.model.PurchaseResponse.PurchaseData;
import com.valnorix.higirl.ui.my_goods.GoodsDownloadItem;
import com.valnorix.higirl.ui.my_goods.choose_view.ActivityGoodGuiGe;
import com.valnorix.higirl.ui.my_goods.share_goods.ActivityShareList;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatResponse;
import com.valnorix.higirl.ui.photo.PhotoChooseActicity;
import com.valnorix.higirl.ui.photo.PhotoChooseAdapter;
import com.valnorix.higirl.ui.photo.PhotoChooseImplActivity;
import com.valnorix.higirl.ui.photo.PhotoChooseView4addGoods;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.AsyncTaskExecutor;
import com.valnorix.higirl.utils.Base64Util;
import com.valnorix.higirl.utils.ClickThrottle;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.EventBusHelper;
import com.valnorix.higirl.utils.ImageOptions;
import com.valnorix.higirl.utils.ImageUtils;
import com.valnorix.higirl.utils.IntentFactory;
import com.valnorix.higirl.utils.JsonUtil;
import com.valnorix.higirl.utils.RefreshEvent;
import com.valnorix.higirl.widget.ConfirmDialog;
import com.valnorix.higirl.widget.cropimage.ActivityCropImage;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.dialog.ShopGuideDialogs;
import com.valnorix.higirl.widget.draggridview.ObservableScrollView;
import com.valnorix.higirl.widget.draggridview.ObservableScrollViewListener;
import com.valnorix.higirl.widget.views.CircleProgressBar;
import com.valnorix.higirl.widget.views.JumpVIew;
import com.valnorix.higirl.widget.views.SquareImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上新
 */
public class ActivityGoodsAddNew extends PhotoChooseActicity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     * kRequestChoose, kRequestPurchase and kRequestBanner also act as the type tag that
     * initChooseView, onChoosePhoto and the 209 reorder result use to choose which chooser and
     * which upload list to work on.
     */
    public static final int kRequestCameraOne = 1101;
    public static final int kRequestAlbumOne = 1102;
    public static final int kRequestChoose = 1103;
    public static final int kRequestPurchase = 1104;
    public static final int kRequestCatagory = 1105;
    public static final int kRequestBrand = 1106;
    public static final int kRequestcodeCropImage = 1107;
    public static final int kRequestBanner = 1108;
    public static final int kRequestcodeSpecification = 1109; //规格
    public static final int kRequestcodeShippingFee = 1110; //运费模版
    public static final int kRequestcodeMerchantLightspot = 1111; //商家亮点
    public static final int kRequestcodeShoppingNotice = 1112; //购物须知
    public static final int kRequestcodeBondwarehouse = 1113; //保税仓
    /**
     * Result code of the banner crop. onActivityResult passes it to onChoosePhoto(path, type), and
     * because it is neither kRequestChoose nor kRequestPurchase, the final else branch there files
     * the cropped image under the banner list.
     */
    public static final int kRequestcodeBanner = 1114; //banner-ImageCrop

    /**
     * Intent extra key for the order type. onCreate reads it with a default of 1, and updateData
     * copies the value into the GOODS_LIST_UPDATE event bundle after a successful save.
     */
    public final static String ORDER_TYPE_KEY="order_type";
    /**
     * UPDATA_DATA_FAIL is the only one of these codes that handleDefaultMessage reacts to.
     * updateData's failure path sends it as an empty message.
     */
    private final int UPDATA_DATA_SUCCESS = 1001;
    private final int UPDATA_DATA_FAIL = 1002;
    private final int UPLOAD_FILE_COMPLETE = 1003;
    /**
     * An empty value means a brand-new goods form: the title shows add_goods and shipping
     * templates are requested directly. Any other value triggers requestGoodsDetail, and in quick
     * mode (type 2) the same string is sent to the server as spu_id instead of goods_id.
     */
    private String goods_id;
    public boolean isUpdate = false;
    /**
     * 0 -》新增，1 -》编辑,2快速上新
     **/
    private int mType;
    /**
     * Read only in onCreate and echoed back in the refresh event bundle, so list screens listening
     * for GOODS_LIST_UPDATE can tell which order type was saved.
     */
    private int mOrderType;

    /**
     * Detail-image chooser. Its adapter paths must stay in the same order as uploadModeList,
     * because getmodel joins the ids from the list while the user sees the adapter.
     */
    private PhotoChooseView4addGoods mChooseView;

    private PhotoChooseView4addGoods mBannerView;
    /**
     * Filled only after requestGoodsDetail succeeds, so it stays null in new mode. Several
     * branches (category, brand, hot words, shipping, brand fallback in getmodel) test it to tell
     * editing or quick-listing apart from a new form.
     */
    private GoodsDetailEditModel.DataEntity goodsDetailModel;

    // 群信息
    private GroupChatResponse groupmodel;

    /**
     * Purchase-proof image chooser, paired with purchaseModeList in the same way the detail
     * chooser is paired with uploadModeList.
     */
    private PhotoChooseView4addGoods mChooseViewPurchase;

    /**
     * A single model reused for every save attempt. Picker results write into it as they arrive,
     * and getmodel overwrites the form-derived fields just before validation, so fields set by
     * pickers survive between attempts.
     */
    private GoodsInfoAddModel mGoodsModel = new GoodsInfoAddModel();

    /**
     * Either a local cropped file path or, in edit mode, the remote original URL. An empty value
     * means no main image: isMustBack blocks on it, and showPicChooseDialog offers the re-crop
     * entry only when it is set.
     */
    private String mainImage;

    private TextView shippingFeeUseModel;

    private ObservableScrollView scrollView;
    /**
     * Last scroll offset while the screen was in front. onResume scrolls back to it, so returning
     * from a picker keeps the user's place in this long form.
     */
    private int scrollY;
    private EditText etDianjing, etInstruction, etName, etRecommand,etGoodsArtNo,etShippingFee;
    /**
     * 商家亮点
     */
    private JumpVIew merchant_lightspot;

    /**
     * 购物须知
     */
    private JumpVIew shopping_notice;
    /**
     * 分类
     */
    private JumpVIew category;
    /**
     * 品牌
     */
    private JumpVIew brand;

    /**
     * 规格
     */
    private JumpVIew specification;
    /**
     * 售价区间
     */
    private JumpVIew priceSection;
    /**
     * 库存
     */
    private JumpVIew mRepertory;
    /**
     * 发货区域
     */
    private JumpVIew deliveryPlace;
    /**
     * 保税仓
     */
    private JumpVIew mdeliveryPlaceBondwarehouse;
    /**
     * 重量单位
     */
    private JumpVIew goodUnit;
    /**
     * Free-text weight. getmodel copies it into quality next to the unit name taken from goodUnit.
     */
    private EditText etGoodWeight;
    /**
     * 主图预览
     */
    private SquareImageView showChoosPicMain;
    private FrameLayout showChoosePicMainLayout;
    private CircleProgressBar mainProgressBar;
    /**
     * Upload record for the main image. visible is set to true for it, which makes updateImage
     * store the returned id in url rather than name; getmodel then sends url as main_image_id.
     */
    private GoodsDownloadItem mainUploadImageModel = new GoodsDownloadItem();
    /**
     * True after a local 750x750 crop. In edit mode it is set from the server's width and height,
     * and isMustBack refuses to save in modes 1 and 2 while it is false.
     */
    private boolean mainImageCroped = true;

    /**
     * Property tree of the chosen category. Its data list is indexed the same way as
     * goodPerpertyValue and goodPerpertyLayout, which lets isMustBack check mandatory properties
     * by position.
     */
    private GoodsPropertyValueTree treemodel;

    /**
     * One row view per category property, built by addJumpViewWithData. The "flag" returned by a
     * property picker is the row index, used here to update the row's text.
     */
    private ArrayList<JumpVIew> goodPerpertyLayout = new ArrayList<>();
    /**
     * Selected value for each property row, at the same index as the row. getmodel joins the props
     * and props_str of every entry that has both.
     */
    private ArrayList<GoodsDetailEditModel.DataEntity.PsEntity> goodPerpertyValue = new ArrayList<>();
    /**
     * Upload records for detail images. An item gets its name (the server image id) only when its
     * upload succeeds or when it comes from the server in edit mode; getmodel skips items without
     * one.
     */
    private ArrayList<GoodsDownloadItem> uploadModeList = new ArrayList<>();
    private ArrayList<GoodsDownloadItem> purchaseModeList = new ArrayList<>();
    private ArrayList<GoodsDownloadItem> bannerModeList = new ArrayList<>();
    /**
     * Raw spec strings as returned by the spec screen: one comma-separated part per SKU, with
     * semicolons inside each part. sku_str keeps the unencoded text so initSkus can rebuild the
     * SKU list, while mGoodsModel.sku_str holds the encoded form that gets sent.
     */
    private String sku, sku_str, sku_sort, sku_prices, sku_quantities, sku_artnos, sku_sale_prices;

    private View tvAddStore;
    private View tvPublish;
    private TextView tvNoticeTime;
    private LinearLayout llNotice;

    /**
     * Shared flag for the blocking dialogs (missing-template notice, creation disabled, leave
     * confirmation). It is set when one is shown and cleared when it is clicked, so only one of
     * them is open at a time.
     */
    private boolean isSowDialog = false;
    /**
     * Starts as true so scroll events fired while the layout is first built are not recorded.
     * onResume clears it and onPause sets it again.
     */
    private boolean isPause = true;
    /**
     * Shipping templates of the shop. It fills the template title in edit mode, is passed as JSON
     * to the template picker, and updateData maps the shown title back to a trans_id through it.
     */
    private TransFeeModel transFeeModel;
    /**
     * Server SKUs handed to the spec screen in edit mode. It is filled only once, when still
     * empty, with props_name already decoded, so tapping the spec row again does not decode the
     * names a second time.
     */
    private List<GoodsDetailEditModel.Skus> serverSkus = new ArrayList<>();
    private View shippingFeeUseSelf;

    /**
     * Returns the live list rather than a copy, so anything the caller changes here is what
     * getmodel later joins into detail_image_ids.
     */
    public java.util.ArrayList<com.valnorix.higirl.ui.my_goods.GoodsDownloadItem> getUploadModeList() {
        return uploadModeList;
    }

    public java.util.ArrayList<com.valnorix.higirl.ui.my_goods.GoodsDownloadItem> getBannerModeList() {
        return bannerModeList;
    }

    public java.util.ArrayList<com.valnorix.higirl.ui.my_goods.GoodsDownloadItem> getPurchaseModeList() {
        return purchaseModeList;
    }

    /**
     * 快速上新相关
     */
    private JumpVIew junpHotword; //热词
    private JumpVIew dhl_express; //物流路线
    /**
     * Hot words for the current category, set by getHotwordData. While it is null, tapping the hot
     * word row only shows a network toast.
     */
    private HotWordSelectionData hotwords;
    private JumpVIew aftersales_description_list; // 售后说明
    private JumpVIew goods_source; // 货源
    private JumpVIew purchase_prove; // 采购证明
    private JumpVIew purchase_description_list; // 采购说明
    private JumpVIew packing; // 包装
    private JumpVIew safety_sign; // 官方安全签
    private JumpVIew source_type; // 货源类型
    private JumpVIew other_description_list;// 其他
    /**
     * Options returned by goods/getSelectInfo. Every purchase-related row returns without action
     * until this is set.
     */
    private PurchaseResponse purchaseModel;
    private ExpressResponse expressModel;
    /**
     * Both flags start at -1. showLackPurchaseDialog is called from each request callback but acts
     * only once neither flag is -1, and a failed request counts as 0, which leads to the blocking
     * notice.
     */
    private int isLackExpress = -1; // 是否缺少路线模板，0：没有，-1：没有获取到，1：有
    private int isLackAfterSales = -1; //是否缺少售后说明模板，0：没有，-1：没有获取到，1：有

    /**
     * Starts the screen without a result code. For example, open(act, "", 1, 0) gives an empty
     * new-goods form, while a non-empty goods_id with type 1 loads that goods for editing.
     */
    public static void open(Activity act, String goods_id, int mOrderType, int type) {
        Intent intent = new Intent(act, ActivityGoodsAddNew.class);
        intent.putExtra("goods_id", goods_id);
        intent.putExtra(ORDER_TYPE_KEY, mOrderType);
        intent.putExtra("type", type);
        act.startActivity(intent);
    }

    /**
     * Shows a failure toast. If msg.obj carries text, that text is shown; otherwise a fixed string
     * resource is used.
     */
    @Override
    protected void handleDefaultMessage(Message msg) {
        switch (msg.what) {
            case UPDATA_DATA_FAIL:
                // updateData sends this code with sendEmptyMessage, so obj is null there and the
                // fixed add_goods_fail text is what appears.
                String errmess = msg.obj == null ? "" : msg.obj.toString();
                if (TextUtils.isEmpty(errmess)) {
                    AppToast.makeToastFromResource(this, R.string.add_goods_fail, Toast.LENGTH_SHORT).show();
                } else {
                    AppToast.makeToast(this, errmess, Toast.LENGTH_SHORT).show();
                }
                break;

            case 10003:
                String goodsStr = msg.obj.toString();
                if (!TextUtils.isEmpty(goodsStr)) {
                    GoodsDetailModel goodmodel = HiGirl.getInstance().getHelper().fromJson(goodsStr, GoodsDetailModel.class);

                    if (goodmodel != null && goodmodel.code == 0 && goodmodel.data != null) {
                    }
                }
                break;
        }
    }

    @Override
    protected void getViews() {
    }

    /**
     * Binds every view and sets the starting display. The title depends on whether goods_id is
     * empty, and optional rows get their "非必填" placeholder through setTextColor(..., false).
     */
    @Override
    protected void initViews() {
        hideSoftInputOutsideEditText();
        if (TextUtils.isEmpty(goods_id)) {
            ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.add_goods);
        } else {
            ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.edit_goods);
        }

        showChoosePicMainLayout = (FrameLayout) findViewById(R.id.showChoosePicMainLayout);
        showChoosPicMain = (SquareImageView) findViewById(R.id.showChoosPicMain);
        scrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        tvNoticeTime = (TextView) findViewById(R.id.tv_notice_time);
        llNotice = (LinearLayout) findViewById(R.id.ll_notice);
        mainProgressBar = (CircleProgressBar) findViewById(R.id.mainImageCircleBar);

        mChooseView = (PhotoChooseView4addGoods) findViewById(R.id.pic_choose);
        // Each chooser is wired with its own request code, which later tells onActivityResult and
        // the reorder listener which upload list belongs to it.
        initChooseView(mChooseView, kRequestChoose);

        mChooseViewPurchase = (PhotoChooseView4addGoods) findViewById(R.id.pic_purchase_image);
        initChooseView(mChooseViewPurchase, kRequestPurchase);

        mBannerView = (PhotoChooseView4addGoods) findViewById(R.id.pic_banner_image);
        initChooseView(mBannerView, kRequestBanner);

        etDianjing = (EditText) findViewById(R.id.et_dianjing);
        etInstruction = (EditText) findViewById(R.id.instruction);
        etGoodsArtNo = (EditText) findViewById(R.id.et_goods_art_no);

        merchant_lightspot = (JumpVIew) findViewById(R.id.merchant_lightspot);
        shopping_notice = (JumpVIew) findViewById(R.id.shopping_notice);
        setTextColor(merchant_lightspot,false);
        setTextColor(shopping_notice,false);
        category = (JumpVIew) findViewById(R.id.category);
        brand = (JumpVIew) findViewById(R.id.brand);
        junpHotword = (JumpVIew) findViewById(R.id.jumpHotword); // 热词
        specification = (JumpVIew) findViewById(R.id.specification);
        priceSection = (JumpVIew) findViewById(R.id.priceSection);
        mRepertory = (JumpVIew) findViewById(R.id.repertory);
        mdeliveryPlaceBondwarehouse = (JumpVIew) findViewById(R.id.delivery_place_bondwarehouse);
        etName = (EditText) findViewById(R.id.et_name);
        shippingFeeUseSelf = findViewById(R.id.shippingfee_use_self);
        shippingFeeUseModel = (TextView) findViewById(R.id.shipping_fee_use_model);
        etShippingFee = (EditText) findViewById(R.id.et_shipping_fee);
        deliveryPlace = (JumpVIew) findViewById(R.id.delivery_place);
        goodUnit = (JumpVIew) findViewById(R.id.good_unit);
        etGoodWeight = (EditText) findViewById(R.id.good_weight);
                /* 描述*/
        etRecommand = (EditText) findViewById(R.id.et_description);
        tvAddStore = findViewById(R.id.addStore);
        tvPublish = findViewById(R.id.layout);

        // These are display defaults only. getmodel falls back to store_type "2" when no place was
        // picked, and it sends the unit text, so "千克" is what goes out until the user chooses
        // another unit.
        deliveryPlace.rightText.setText("海外");
        goodUnit.rightText.setText("千克");
        setTextColor(deliveryPlace,true);
        setTextColor(goodUnit,true);
        setTextColor(junpHotword,false);
        // The offset is stored only while the screen is resumed (isPause false), so layout and
        // restore scrolls done while paused do not overwrite the saved position.
        scrollView.setScrollViewListener(new ObservableScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (!isPause){
                    scrollY=y;
                }
            }
        });

        /**
         * 快速上新
         */
        purchase_prove = (JumpVIew) findViewById(R.id.purchase_prove); // 采购证明
        packing = (JumpVIew) findViewById(R.id.packing); // 包装
        safety_sign = (JumpVIew) findViewById(R.id.safety_sign); // 官方安全签
        goods_source = (JumpVIew) findViewById(R.id.goods_source); // 货源
        source_type = (JumpVIew) findViewById(R.id.source_type); // 货源类型
        purchase_description_list = (JumpVIew) findViewById(R.id.purchase_description_list); // 采购说明
        aftersales_description_list = (JumpVIew) findViewById(R.id.aftersales_description_list); // 售后说明
        other_description_list = (JumpVIew) findViewById(R.id.other_description_list); // 其他
        setTextColor(purchase_description_list,false);
        setTextColor(other_description_list,false);
        dhl_express = (JumpVIew) findViewById(R.id.dhl_express); // 物流路线

    }

    /**
     * Wires one chooser: at most 10 images, a reorder listener that keeps the matching upload list
     * in the same order as the dragged thumbnails, and a click that opens the photo picker with
     * the remaining number of slots.
     */
    private void initChooseView(final PhotoChooseView4addGoods chooseView,final int type) {

        chooseView.setActivity(ActivityGoodsAddNew.this);
        chooseView.setParentScrollView(scrollView);
        chooseView.setMaxCount(10);
        chooseView.setType(type);
        chooseView.getAdapter().setReorderListener(new PhotoChooseAdapter.OnReorderListener() {

            @Override
            public void reorderItem(int oldPosition, int newPosition) {
                // The type given at setup selects the list, so dragging in the purchase chooser
                // only reorders purchaseModeList.
                ArrayList<GoodsDownloadItem> uploadLists;
                if(type == kRequestChoose){
                    uploadLists = uploadModeList;
                }else if(type == kRequestPurchase){
                    uploadLists = purchaseModeList;
                }else{
                    uploadLists = bannerModeList;
                }
                // The adjacent swaps move the item by one place at a time. Example: [A,B,C,D]
                // moved from 1 to 3 swaps (1,2) then (2,3) and gives [A,C,D,B]; setting temp at
                // index 3 keeps B there. This is the same move the adapter made to its paths.
                GoodsDownloadItem temp = uploadLists.get(oldPosition);
                if (oldPosition < newPosition) {
                    for (int i = oldPosition; i < newPosition; i++) {
                        Collections.swap(uploadLists, i, i + 1);
                    }
                } else if (oldPosition > newPosition) {
                    for (int i = oldPosition; i > newPosition; i--) {
                        Collections.swap(uploadLists, i, i - 1);
                    }
                }
                uploadLists.set(newPosition, temp);
            }
        });
        chooseView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Number of free slots, for example 10 minus 7 existing paths gives 3. The banner
                // chooser always asks for a single image, because every banner pick is cropped on
                // its own.
                int cha = chooseView.getAdapter().getMaxCount() - chooseView.getAdapter().getPaths().size();
                Intent intent = new Intent(ActivityGoodsAddNew.this, PhotoChooseImplActivity.class);
                intent.putExtra("title", getString(R.string.text_chooce_photo));
                intent.putExtra("select", chooseView.getAdapter().getPaths());
                if(type == kRequestBanner){
                    intent.putExtra("max", 1);
                }else{
                    intent.putExtra("max", cha);
                }
                // Cropping is not done by the picker. Banner and main images are cropped
                // afterwards from onActivityResult, and detail and purchase images are not
                // cropped.
                intent.putExtra("needcrop", false);
                startActivityForResult(intent, type);
                overridePendingTransition(-1, -1);
            }
        });
    }
    /**
     * With grey set to true, only the colour changes and the current text stays. With grey set to
     * false, the text is replaced by the "非必填" placeholder, so this call also clears whatever
     * value the row was showing.
     */
    private void setTextColor(JumpVIew jumpVIew,boolean grey){
        if(grey){
            jumpVIew.rightText.setTextColor(getResources().getColor(R.color.text_gray_656074));
        }else{
            jumpVIew.rightText.setText("非必填");
            jumpVIew.rightText.setTextColor(getResources().getColor(R.color.addgoods_color));
        }
    }
    /**
     * Every clickable view goes to the single onClick switch below, which tells them apart by view
     * id.
     */
    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_right).setOnClickListener(this);
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        tvAddStore.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        showChoosePicMainLayout.setOnClickListener(this);
        showChoosPicMain.setOnClickListener(this);
        etInstruction.setOnClickListener(this);

        merchant_lightspot.setOnClickListener(this);
        shopping_notice.setOnClickListener(this);
        category.setOnClickListener(this);
        brand.setOnClickListener(this);
        specification.setOnClickListener(this);
        priceSection.setOnClickListener(this);
        mRepertory.setOnClickListener(this);
        deliveryPlace.setOnClickListener(this);
        goodUnit.setOnClickListener(this);
        mdeliveryPlaceBondwarehouse.setOnClickListener(this);

        findViewById(R.id.shipping_fee_choose_btn).setOnClickListener(this);
        junpHotword.setOnClickListener(this);

        llNotice.setOnClickListener(this);
        /**
         * 快速上新
         */
        purchase_prove.setOnClickListener(this);
        packing.setOnClickListener(this);
        safety_sign.setOnClickListener(this);
        goods_source.setOnClickListener(this);
        source_type.setOnClickListener(this);
        purchase_description_list.setOnClickListener(this);
        aftersales_description_list.setOnClickListener(this);
        other_description_list.setOnClickListener(this);
        dhl_express.setOnClickListener(this);
    }

    /**
     * PropertyBean keys in mSp are cleared here and again in onCreate, so property selections from
     * an earlier session cannot show up in the next form.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PropertyBean.clearAllKeys(mSp);
    }

    /**
     * Reads the mode extras (goods_id, order type with default 1, type with default 0) and the
     * layout before the base onCreate, then starts the network lookups. Their callbacks fill the
     * form in whatever order they return.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Used only by sendMessage to post the one-time guide dialog from the send callback.
        dialoghandler = new Handler();
        goods_id = getIntent().getStringExtra("goods_id");
        mOrderType = getIntent().getIntExtra(ORDER_TYPE_KEY, 1);
        mType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.acitivty_new_goods_upload);
        super.onCreate(savedInstanceState);

        PropertyBean.clearAllKeys(mSp);

        /*编辑商品接口*/
        if (!TextUtils.isEmpty(goods_id)) {
            // Edit and quick mode load the detail first, and requestGoodsDetail calls
            // requestShippingFeeModel once the detail has arrived, so the template setup can see
            // goodsDetailModel. New mode asks for the templates straight away.
            requestGoodsDetail(goods_id);
        } else {
            requestShippingFeeModel();
        }
        requestDeliverPlace();
        // Server settings can turn off goods creation. In that case showCantAddGoodDialog finishes
        // the screen on any click.
        ConfigResponse configModel = HiGirl.getInstance().serverSettings;
        if (configModel != null && configModel.data != null) {
            if (configModel.data.disableCreateGoods) {
                showCantAddGoodDialog(configModel.data.disableCreateGoodsMessage);
            }
        }
        // These two lookups set isLackAfterSales and isLackExpress. Each callback calls
        // showLackPurchaseDialog, which waits until both have answered.
        getPurchaseList();
        getExpressList();
    }


    /**
     * 获取采购说明列表
     */
    private void getPurchaseList(){

        // Loads the purchase options (proof, packing, source, and description templates). The
        // after-sales description list decides isLackAfterSales: a missing or empty list, an error
        // code or an exception all give 0, and any non-empty list gives 1.
        RequestHelper.postWithLogin(this, null, "goods/getSelectInfo", new ApiCallback<PurchaseResponse>() {

            @Override
            public void onException(ApiException exception) {

                // A failed request counts as a missing after-sales template, so once the express
                // lookup has answered, the screen shows the blocking notice.
                isLackAfterSales = 0;
                showLackPurchaseDialog();
            }

            @Override
            public void onComplete(PurchaseResponse response) {

                if (response != null && response.code == 0 && response.data != null) {

                    purchaseModel = response;

                    if (response.data.aftersalesDescriptionList != null && response.data.aftersalesDescriptionList.size() != 0) {
                        isLackAfterSales = 1;
                    } else {
                        isLackAfterSales = 0;
                    }

                    // 非编辑时填充默认采购说明
                    if (mType != 1 ) {
                        initDefultPurchase(purchaseModel.data);
                    }
                }else{
                    isLackAfterSales = 0;
                }
                showLackPurchaseDialog();
            }
        });
    }

    /**
     * 获取路线列表
     */
    private void getExpressList(){

        // Loads the shop's express routes. expressModel is kept only when the list has at least
        // one route, and every other outcome, failures included, sets isLackExpress to 0.
        RequestHelper.getWithLogin(this, null, "express/getExpressPathList", new ApiCallback<ExpressResponse>() {

            @Override
            public void onException(ApiException exception) {

                isLackExpress = 0;
                showLackPurchaseDialog();
            }

            @Override
            public void onComplete(ExpressResponse response) {

                if (response != null && response.code == 0 && response.data != null && response.data.list != null && response.data.list.size() > 0) {
                    expressModel = response;
                    isLackExpress = 1;
                } else {
                    isLackExpress = 0;
                }
                showLackPurchaseDialog();
            }
        });
    }

    /**
     * 物流模板/售后说明模板缺失提醒
     */
    private void showLackPurchaseDialog(){

        // Acts only once, after both lookups have set their flags, and not while another blocking
        // dialog is open.
        if (isSowDialog == true || isLackExpress == -1 || isLackAfterSales == -1) {
            return;
        }

        if (isLackExpress == 0 || isLackAfterSales == 0) {
            String content = "";
            // When both templates are missing, the after-sales message wins because it is checked
            // first. Clicking the dialog always finishes the screen.
            if (isLackAfterSales == 0) {
                content = "尚未设置售后说明模版，请访问seller.example的“商品管理>补充说明”设置后再来上新";
            } else if (isLackExpress == 0) {
                content = "尚未设置物流路线，请访问seller.example的“物流管理>物流路线”设置后再来上新";
            }
            new ConfirmDialog(this).showConfirm("", content, false, new ConfirmDialog.ButtonClickListener() {

                @Override
                public void onClick(boolean isok) {
                    isSowDialog = false;
                    finish();
                }
            }).show();
            isSowDialog = true;
        }
    }

    /**
     * Stops scroll recording before the screen goes to the background. Only the detail chooser
     * gets a pause call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        if(mChooseView!=null){
            mChooseView.pause();
        }
    }

    /**
     * Refreshes the detail chooser, whose data may have changed in the preview screen, and scrolls
     * back to the offset recorded before leaving.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
        mChooseView.getAdapter().notifyDataSetChanged();
        scrollView.setScrollY(scrollY);
    }

    /**
     * 储存默认采购说明
     */
    private void saveDefaultPurchase(GoodsInfoAddModel goodsModel){
        // Saves the current tag value of all eight purchase rows as JSON under "KEY_PURCHASE" plus
        // the account id, so each account gets its own defaults. updateData calls this after a
        // successful save outside edit mode, and initDefultPurchase reads it back.
        org.json.simple.JSONObject cjson = new org.json.simple.JSONObject();
        cjson.put("purchase_prove",goodsModel.purchase_prove);
        cjson.put("packing",goodsModel.packing);
        cjson.put("safety_sign",goodsModel.safety_sign);
        cjson.put("goods_source",goodsModel.goods_source);
        cjson.put("source_type",goodsModel.source_type);
        cjson.put("purchase_description_list",goodsModel.purchase_description_list);
        cjson.put("aftersales_description_list",goodsModel.aftersales_description_list);
        cjson.put("other_description_list",goodsModel.other_description_list);
        AppPrefs.saveString("KEY_PURCHASE"+ HiGirl.getInstance().getAccount().account_id, cjson.toString());
    }

    /**
     * 填充采购说明默认数据
     */
    private void initDefultPurchase(PurchaseData data){
        // Does nothing when this account has no saved defaults. Otherwise each row is restored
        // only if its saved value is still offered by the server, and a tip tells the user the
        // values were filled in automatically. goods_source is the only multi-value row.
        String cjson = AppPrefs.getString2("KEY_PURCHASE"+ HiGirl.getInstance().getAccount().account_id, "");
        if(!TextUtils.isEmpty(cjson)){
            org.json.simple.JSONObject json = JsonUtil.parseJsonObject(cjson);
            setDefalutPurchase(purchase_prove,"purchase_prove",json,data.purchaseProve,true);
            setDefalutPurchase(packing,"packing",json,data.packing,true);
            setDefalutPurchase(safety_sign,"safety_sign",json,data.safetySign,true);
            setDefalutPurchase(goods_source,"goods_source",json,data.goodsSource,false);
            setDefalutPurchase(source_type,"source_type",json,data.sourceType,true);
            setDefalutPurchase(purchase_description_list,"purchase_description_list",json,data.purchaseDescriptionList,true);
            setDefalutPurchase(aftersales_description_list,"aftersales_description_list",json,data.aftersalesDescriptionList,true);
            setDefalutPurchase(other_description_list,"other_description_list",json,data.otherDescriptionList,true);
            TextView tv_purchase_tip= (TextView) findViewById(R.id.tv_purchase_tip);
            tv_purchase_tip.setText(R.string.goods_purchare_auto_add);
        }
    }

    /**
     * 填写默认采购说明数据
     */
    private void setDefalutPurchase(JumpVIew purchaseJumpVIew,String purchase,org.json.simple.JSONObject purchaseJson,ArrayList<PurchaseItem> list,boolean isChoiceOne){
        // Single mode picks the first option whose value equals the saved value; if it is no
        // longer offered, the row stays as it was. Multi mode keeps the saved values that still
        // exist, in saved order. Example: saved "3,9,5" with options 3 and 5 gives tag "3,5" and
        // the names of 3 and 5 joined by a comma.
        if(list == null || list.size() <= 0){
            return;
        }
        String val = JsonUtil.getStringValue(purchaseJson,purchase);
        if(TextUtils.isEmpty(val)){
            return;
        }
        if(isChoiceOne){
            for (PurchaseItem item:list){
                if(val.equals(item.value)){
                    purchaseJumpVIew.setRightText(item.name);
                    purchaseJumpVIew.setTag(item.value);
                    setTextColor(purchaseJumpVIew,true);
                    break;
                }
            }
        }else{
            String[] select = val.split(",");
            StringBuffer names = new StringBuffer();
            StringBuffer vals = new StringBuffer();
            for(String temp:select){ // 按保存的值筛选列表项
                for (PurchaseItem item:list){
                    if(temp.equals(item.value)){
                        names.append(item.name).append(",");
                        vals.append(item.value).append(",");
                        break;
                    }
                }
            }
            // The last character of both buffers is the trailing comma added in the loop, so it is
            // cut off here. If no saved value matched, the row is left untouched.
            if(vals.length() > 0 && names.length() > 0) {
                purchaseJumpVIew.setRightText(names.substring(0, names.length() - 1));
                purchaseJumpVIew.setTag(vals.substring(0, vals.length() - 1));
            }
        }

    }

    /**
     * Main-thread handler used to post UI work from the message-send callback.
     */
    Handler dialoghandler;

    /**
     * Adds one image. visible is false, so the upload stores its server id in item.name. The item
     * joins its list straight away while the upload finishes later into the same object. Any type
     * other than choose or purchase lands in the banner list, which is how banner crop results get
     * there.
     */
    public void onChoosePhoto(String path, final int type) {
        GoodsDownloadItem item = new GoodsDownloadItem();
        item.taskId = path;
        item.visible = false;

        /*点击添加的图片预览是本地图片的URI，需要上传图片拿到服务器返回的名称*/
        updateImage(path, item, null);
        if (type == kRequestChoose) {
            uploadModeList.add(item);
            mChooseView.getAdapter().addPath(path);
        } else if (type == kRequestPurchase) {
            purchaseModeList.add(item);
            mChooseViewPurchase.getAdapter().addPath(path);
        } else {
            bannerModeList.add(item);
            mBannerView.getAdapter().addPath(path);
        }
    }

    /**
     * The base class's single-argument hooks are left empty here. Results are handled through the
     * two-argument overloads, which know which chooser they belong to.
     */
    @Override
    public void onChoosePhoto(String path) {
    }

    @Override
    public void onChoosePhoto(Bitmap bitmap) {
    }

    @Override
    public void onChoosePhoto(String[] cloudPathes) {
    }

    /**
     * 多张图片上传
     */
    public void onChoosePhoto(final String[] paths, final int type) {

        // Appends one upload record per path, in the same order as paths, then shows the paths and
        // starts the upload chain at index 0. The chain pairs filesPath[i] with the list item at
        // position i.
        for (int i = 0;i < paths.length;i++) {
            GoodsDownloadItem item = new GoodsDownloadItem();
            item.taskId = paths[i];
            item.visible = false;
            if (type == kRequestChoose) {
                uploadModeList.add(item);
            } else if (type == kRequestPurchase) {
                purchaseModeList.add(item);
            } else {
                bannerModeList.add(item);
            }
        }
        if (type == kRequestChoose) {
            mChooseView.getAdapter().setPathArray(paths);
            doPreWorkUploadImage(paths, uploadModeList,0);
        } else if (type == kRequestPurchase) {
            mChooseViewPurchase.getAdapter().setPathArray(paths);
            doPreWorkUploadImage(paths, purchaseModeList,0);
        } else {
            mBannerView.getAdapter().setPathArray(paths);
            doPreWorkUploadImage(paths, bannerModeList,0);
        }
    }

    /**
     * 上传图片返回状态
     */
    private interface UploadImageCallbacklinstener {
        /**
         * Called once per image when updateImage finishes, whether it succeeded or failed.
         * doPreWorkUploadImage uses it to move on to the next index.
         */
        void uploadcommplete();

    }

    /**
     * Not shown if another blocking dialog is open. Any click finishes the screen, so goods cannot
     * be created while the server setting is on.
     */
    private void showCantAddGoodDialog(String message) {
        if (isSowDialog == true) {
            return;
        }
        isSowDialog = true;
        AlertDialogs.showAlert("", message, ActivityGoodsAddNew.this, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isok) {
                finish();
                isSowDialog = false;
            }
        }, false);
    }

    /**
     * Asks before leaving, with different wording when editing existing goods (goods_id set and
     * mode 1). Only a positive answer finishes the screen. Every path returns true, and while a
     * dialog is already open the extra back press is simply consumed.
     */
    private boolean onBack() {
        if (isSowDialog == true) {
            return true;
        }

        isSowDialog = true;
        String content = getResources().getString(R.string.are_you_cancel_goods_add);
        if (!TextUtils.isEmpty(goods_id) && mType == 1) {
            content = getResources().getString(R.string.are_you_cancel_goods_update);
        }
        AlertDialogs.showAlert("", content, ActivityGoodsAddNew.this, new AlertDialogs.AlertClickListener() {
            @Override
            public void onAlertDlgClicked(boolean isok) {
                if (isok) {
                    finish();
                }
                isSowDialog = false;
            }
        });
        return true;
    }

    @Override
    public void onBackPressed() {
        // onBack always reports the event as handled, so the confirmation dialog alone decides
        // whether the screen closes.
        if (!onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Rebuilds the SKU list from the raw strings last returned by the spec screen, so reopening it
     * shows the user's edits. Example: sku "1:10;2:20,1:11;2:20" with sku_str "red;M,blue;M" gives
     * a first SKU with props "1:10;2:20" and props_name "1:10:red;2:20:M". All seven strings need
     * the same number of comma parts. Returns null when sku is empty.
     */
    private List<GoodsDetailEditModel.Skus> initSkus() {
        List<GoodsDetailEditModel.Skus> modelList = null;
        if (!TextUtils.isEmpty(sku)) {
            modelList = new ArrayList<>();
            String[] skus = sku.split(",");
            String[] skuStr = sku_str.split(",");
            String[] skuSort = sku_sort.split(",");
            String[] skuPrices = sku_prices.split(",");
            String[] skuSalePrices = sku_sale_prices.split(",");
            String[] skuQuantities = sku_quantities.split(",");
            String[] skuartno = sku_artnos.split(",");
            StringBuilder buildString = new StringBuilder();
            for (int x = 0; x < skus.length; x++) {
                buildString.setLength(0);
                GoodsDetailEditModel.Skus sk = new GoodsDetailEditModel.Skus();
                sk.props = skus[x];
                String[] skudtl = skus[x].split(";");
                String[] skustr = skuStr[x].split(";");
                for (int y = 0; y < skudtl.length; y++) {
                    buildString.append(skudtl[y]).append(":").append(skustr[y]);
                    if (y != skudtl.length - 1) {
                        buildString.append(";");
                    }
                }
                sk.props_name = buildString.toString();
                sk.quantity = skuQuantities[x];
                sk.price = skuPrices[x];
                sk.sku_sort = skuSort[x];
                sk.sale_price = skuSalePrices[x];
                sk.art_no = skuartno[x];
                modelList.add(sk);
            }
        }
        return modelList;
    }

    /**
     * 赋值菜单按钮右边的文字
     *
     * @param skupView 点击菜单按钮
     * @param showname 文字展示名
     * @param value    传递给下一页的值
     */
    private void setPurchareValue(JumpVIew skupView, String showname, String value) {
        // The tag, not the visible text, is what getmodel copies into the model and what the
        // pickers receive as the current selection.
        skupView.setRightText(showname);
        skupView.setTag(value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Main image picked from the album: only the first path is used, and it is cropped to
        // 750x750. The crop result comes back as kRequestcodeCropImage.
        if (requestCode == kRequestAlbumOne && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String[] filePathes = data.getStringArrayExtra("select_paths");
                if(filePathes==null||filePathes.length<=0||TextUtils.isEmpty(filePathes[0])){
                    return;
                }
                ActivityCropImage.startCrop(this, filePathes[0], 750, 750, kRequestcodeCropImage);
            }
        } else if (requestCode == kRequestCameraOne && resultCode == Activity.RESULT_OK) {
            // Main image taken with the camera goes through the same 750x750 crop as an album
            // pick.
            String cropPath = data.getStringExtra("photo_path");
            ActivityCropImage.startCrop(this, cropPath, 750, 750, kRequestcodeCropImage);
        } else if ((requestCode == kRequestChoose||requestCode==kRequestPurchase) && resultCode == Activity.RESULT_OK) {
            // Detail and purchase picks can come back in three shapes: a single "path", a
            // "photo_path" (which returns at once), or a "paths" array. The request code is passed
            // on as the type, so the image lands in the list of the chooser that asked.
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                onChoosePhoto(path, requestCode);
            } else {
                path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    onChoosePhoto(path, requestCode);
                    return;
                }
            }
            String[] paths = data.getStringArrayExtra("paths");
            if (paths != null) {
                onChoosePhoto(paths, requestCode);
            }
        } else if (requestCode == kRequestBanner && resultCode == Activity.RESULT_OK) {
            // Every banner pick is cropped to 750x750 before it is added. When an array comes
            // back, only its last path is cropped, which matches the limit of one image per banner
            // pick.
            String path = data.getStringExtra("path");
            if (!TextUtils.isEmpty(path)) {
                ActivityCropImage.startCrop(this, path, 750, 750, kRequestcodeBanner);
            } else {
                path = data.getStringExtra("photo_path");
                if (!TextUtils.isEmpty(path)) {
                    ActivityCropImage.startCrop(this, path, 750, 750, kRequestcodeBanner);
                    return;
                }
            }
            String[] paths = data.getStringArrayExtra("paths");
            if (paths != null) {
                ActivityCropImage.startCrop(this, paths[paths.length - 1], 750, 750, kRequestcodeBanner);
            }
        } else if (requestCode == 10050 && resultCode == Activity.RESULT_OK) {
            // Result of the purchase-option picker. The returned "type" names which row it belongs
            // to. Only the two optional rows change colour, falling back to the placeholder when
            // the name is empty.
            String requestType = data.getStringExtra("type");
            String value = data.getStringExtra("value");
            String name = data.getStringExtra("name");
            if("purchase_prove".equals(requestType)){
                setPurchareValue(purchase_prove,name,value);
            }else if("packing".equals(requestType)){
                setPurchareValue(packing,name,value);
            }else if("safety_sign".equals(requestType)){
                setPurchareValue(safety_sign,name,value);
            }else if("goods_source".equals(requestType)){
                setPurchareValue(goods_source,name,value);
            }else if("source_type".equals(requestType)){
                setPurchareValue(source_type,name,value);
            }else if("purchase_description_list".equals(requestType)){
                setPurchareValue(purchase_description_list,name,value);
                setTextColor(purchase_description_list,!TextUtils.isEmpty(name));
            }else if("aftersales_description_list".equals(requestType)){
                setPurchareValue(aftersales_description_list,name,value);
            }else if("other_description_list".equals(requestType)){
                setPurchareValue(other_description_list,name,value);
                setTextColor(other_description_list,!TextUtils.isEmpty(name));
            }
        }  else if (requestCode == 10060 && resultCode == Activity.RESULT_OK) { // 物流路线
            // Route selection. The value goes into the tag and is sent as express_path by
            // updateData.
            String value = data.getStringExtra("value");
            String name = data.getStringExtra("name");
            setPurchareValue(dhl_express,name,value);
        } else if (requestCode == kRequestCatagory && resultCode == Activity.RESULT_OK) {

            // categoryArray is a JSON array of {id, name} from the root category to the leaf. The
            // names are joined with ">" and the leaf id becomes category_id. Example:
            // [{id:1,name:A},{id:7,name:B}] shows "A>B" and sets category_id "7".
            String categoryArray = data.getStringExtra("categoryArray");
            try {
                JSONArray json = new JSONArray(categoryArray);
                if(json!=null&&json.length()>0){
                    String showText="";
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jo = json.optJSONObject(i);
                        String Id = jo.optString("id");
                        String name = jo.optString("name");
                        if(i<json.length()-1){
                            showText=showText+name+">";
                        }else{
                            showText=showText+name;
                            mGoodsModel.category_id = Id;
                        }
                    }
                    category.rightText.setText(showText);

                    // The raw JSON is kept as the tag. An empty array never reaches this point
                    // because of the length check above.
                    if(TextUtils.isEmpty(categoryArray)){
                        category.setTag("");
                    }else{
                        category.setTag(categoryArray);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Rebuilds the property rows for the new category. This also runs when parsing failed,
            // in which case it reloads the previous category_id.
            getGetPropertyValueTree(mGoodsModel.category_id);

            // 类目变更后重新查询热词
            if (mType == 0 || (mType == 1 && goodsDetailModel!=null && goodsDetailModel.edit_hotword > 0)){
                // Hot words depend on the category, so the row is reset to its placeholder and
                // reloaded when the user is allowed to change hot words: new mode, or edit mode
                // where the server allows hot word edits.
                setTextColor(junpHotword,false);
                getHotwordData(mGoodsModel.category_id);
            }

        } else if (requestCode == kRequestBrand && resultCode == Activity.RESULT_OK) {
            // A new brand replaces both the id and the name. getmodel falls back to the detail's
            // brand only when one of them is empty.
            String bName = data.getStringExtra("brand_name");
            String bId = data.getStringExtra("brand_id");
            brand.rightText.setText(bName);

            if(TextUtils.isEmpty(bId)){
                brand.setTag("");
            }else{
                brand.setTag(bId);
            }
            mGoodsModel.brand_id = bId;
            mGoodsModel.brand_name = bName;
        } else if (requestCode == kRequestcodeSpecification && resultCode == Activity.RESULT_OK) {
            // The model gets the encoded sku_str for sending, while the sku_* fields keep the raw
            // text (temp) that initSkus needs. Repertory defaults to 0 when missing, which
            // isMustBack then rejects.
            if (mGoodsModel != null && data != null) {
                mGoodsModel.sku = data.getStringExtra("sku");
                String temp = data.getStringExtra("sku_str");
                mGoodsModel.sku_str = EnDecryptUtils.skuBase64(temp, true);
                mGoodsModel.sku_prices = data.getStringExtra("sku_prices");
                mGoodsModel.sku_sale_prices = data.getStringExtra("sku_sale_prices");
                mGoodsModel.sku_quantities = data.getStringExtra("sku_quantities");
                mGoodsModel.sku_sorts = data.getStringExtra("sku_sorts");
                mGoodsModel.sku_artnos = data.getStringExtra("sku_artnos");
                mGoodsModel.price_section = data.getStringExtra("pricesection");
                mGoodsModel.repertory = data.getIntExtra("repertory", 0) + "";

                sku = mGoodsModel.sku;
                sku_str = temp;
                sku_sort = mGoodsModel.sku_sorts;
                sku_prices = mGoodsModel.sku_prices;
                sku_sale_prices = mGoodsModel.sku_sale_prices;
                sku_quantities = mGoodsModel.sku_quantities;
                sku_artnos = mGoodsModel.sku_artnos;
                specification.setRightText("已设置");
                priceSection.setRightText(getString(R.string.rmb) + mGoodsModel.price_section);
                mRepertory.setRightText(mGoodsModel.repertory);
            }
        } else if (requestCode == kRequestcodeShippingFee && resultCode == Activity.RESULT_OK) {// 运费模板选择回传数据
            // The picker returns a title and an id. The title "自定义运费" switches to the free-input
            // fee; any other title shows that template. updateData later works out use_transport
            // from the shown title.
            String modelid = data.getStringExtra(AcitvityShippingModle.TRANSFEEMODELRESULT_ID);
            String modslestring = data.getStringExtra(AcitvityShippingModle.TRANSFEEMODELRESULT_TITLE);
            if (!TextUtils.isEmpty(modslestring)) {
                if ("自定义运费".equals(modslestring)) {
                    shippingFeeUseModel.setVisibility(View.GONE);
                    shippingFeeUseSelf.setVisibility(View.VISIBLE);
                } else {
                    shippingFeeUseModel.setVisibility(View.VISIBLE);
                    shippingFeeUseSelf.setVisibility(View.GONE);
                    mGoodsModel.use_transport = modelid;
                    shippingFeeUseModel.setText(modslestring);
                }
            }
        } else if (requestCode == kRequestcodeBanner && resultCode == Activity.RESULT_OK) {
            // Cropped banner image. The request code kRequestcodeBanner sends it into the banner
            // list in onChoosePhoto.
            onChoosePhoto(data.getStringExtra(ActivityCropImage.RESULT_PATH), requestCode);
        }else if (requestCode == kRequestcodeCropImage && resultCode == Activity.RESULT_OK) { // 主图
            // New main image. mainImageCroped becomes true because the crop is square, and the
            // upload starts at once. isMustBack blocks saving until the upload sets url again.
            String cropPath = data.getStringExtra(ActivityCropImage.RESULT_PATH);
            HiGirl.getInstance().getImageWrapper().displayImage(cropPath, showChoosPicMain, ImageOptions.defaultOptions);
            mainImage = cropPath;
            mainImageCroped = true;
            mainUploadImageModel.visible = true;
            mainUploadImageModel.taskId = cropPath;
            mainUploadImageModel.progressBar = mainProgressBar;
            mainUploadImageModel.url = ""; // 保证第一张图片重新上传
            updateImage(cropPath, mainUploadImageModel, null);
            // Tells the media scanner about the cropped file so it appears in the gallery.
            scanImage(cropPath);
        }else if (requestCode == 209 && data != null) {

            // Result of the image preview screen, which can reorder or delete images. The chosen
            // list is rebuilt in the returned order and items missing from the result are dropped.
            // Example: returned [p3,p1] with list [p1,p2,p3] gives [p3,p1]. This branch does not
            // check resultCode.
            ArrayList<String> cropPath = data.getStringArrayListExtra("arraylist");
            int type = data.getIntExtra("type",kRequestChoose);
            ArrayList<GoodsDownloadItem> uploadLists = kRequestChoose==type?uploadModeList:(type ==kRequestPurchase?purchaseModeList:bannerModeList);
            if(cropPath!=null) {
                ArrayList<GoodsDownloadItem> newlists = new ArrayList<>();
                for (int i=0;i<cropPath.size();i++){
                    String str = cropPath.get(i);
                    for (int j = 0; j < uploadLists.size(); j++) {
                        // Local picks match on taskId (the local path) and server images loaded in
                        // edit mode match on filePath, so both kinds survive the rebuild.
                        if (str.equals(uploadLists.get(j).taskId) || str.equals(uploadLists.get(j).filePath)) {
                            newlists.add(uploadLists.get(j));
                            break;
                        }
                    }
                }
                uploadLists.clear();
                uploadLists.addAll(newlists);
            }
            if(cropPath==null) {
                return;
            }
            if(kRequestChoose==type){
                mChooseView.getAdapter().setPaths(cropPath);
            }else if (kRequestPurchase==type){
                mChooseViewPurchase.getAdapter().setPaths(cropPath);
            }else{
                mBannerView.getAdapter().setPaths(cropPath);
            }
        } else if (10012== requestCode && 10013 == resultCode ||
        						10112== requestCode && 10113 == resultCode) {
            // Property picker result. Both picker kinds are tried, the super list first. "flag" is
            // the row index passed as a string in addJumpViewWithData, and it indexes
            // goodPerpertyValue and goodPerpertyLayout.
            Map<String, String> result_maps = ActivityPropertySuperListMain.parseResult(requestCode, resultCode, data);
            if(result_maps == null)
                result_maps = ActivityPropertyListMain.parseResult(requestCode, resultCode, data);
            if (result_maps == null || !result_maps.containsKey("flag")) return;
            int flagId = Integer.valueOf(result_maps.get("flag"));
            String props = result_maps.get("props");
            String props_str = result_maps.get("props_str");
            if (TextUtils.isEmpty(props) || TextUtils.isEmpty(props_str)) return;

            String showtext = result_maps.get("props_str");
            goodPerpertyValue.get(flagId).props = result_maps.get("props");
            // The value is stored encoded for sending, while the unencoded showtext is used below
            // for display.
            goodPerpertyValue.get(flagId).props_str = EnDecryptUtils.goodsPropersBase64(result_maps.get("props_str"), true);
            if (!TextUtils.isEmpty(showtext)) {
                // Each ";"-separated "a:b" pair adds its part after the colon to the display.
                // Example: "x:Cotton;x:Silk" shows "Cotton,Silk".
                String[] strarray = showtext.split(";");
                if(strarray!=null){
                    List<String> newshowtext = new ArrayList<>();
                    for (int i = 0; i < strarray.length; i++) {
                        String[] newtext = strarray[i].split(":");
                        if (newtext != null) {
                            newshowtext.add(newtext[1]);
                        }
                    }
                    if (goodPerpertyLayout != null && goodPerpertyLayout.size() > flagId) {
                        if (newshowtext != null && newshowtext.size() > 0) {
                            JumpVIew tempjumpview = goodPerpertyLayout.get(flagId);
                            String textstring = "";
                            for (int j = 0; j < newshowtext.size(); j++) {
                                if (j < newshowtext.size() - 1) {
                                    textstring = textstring + newshowtext.get(j) + ",";
                                } else {
                                    textstring = textstring + newshowtext.get(j);
                                }
                            }
                            tempjumpview.setRightText(textstring);
                            setTextColor(tempjumpview,true);
                        }
                    }
                }
            }
        } else if(requestCode == kRequestcodeMerchantLightspot && resultCode == Activity.RESULT_OK){ // 商家亮点
            if(data!=null){
                String merchantId = data.getStringExtra("id");
                String merchantName = data.getStringExtra("name");
                // The id "-1" is the picker's "none" choice. It clears the model fields and puts
                // the row back to its placeholder.
                if("-1".equals(merchantId)){
                    merchant_lightspot.rightText.setText("");
                    mGoodsModel.merchant_lightspot = "";
                    mGoodsModel.merchant_lightspot_name = "";
                    setTextColor(merchant_lightspot,false);
                }else{
                    merchant_lightspot.rightText.setText(merchantName);
                    mGoodsModel.merchant_lightspot = merchantId;
                    mGoodsModel.merchant_lightspot_name = merchantName;
                    setTextColor(merchant_lightspot,true);
                }
            }
        } else if(requestCode == kRequestcodeShoppingNotice && resultCode == Activity.RESULT_OK){ // 购物须知
            if(data!=null){
                // Same "-1" rule as the highlight row: it clears shopping_notice and its name, and
                // any other id is stored along with its display name.
                String noticId = data.getStringExtra("id");
                String noticName = data.getStringExtra("name");
                if("-1".equals(noticId)){
                    shopping_notice.rightText.setText("");
                    mGoodsModel.shopping_notice = "";
                    mGoodsModel.shopping_notice_name = "";
                    setTextColor(shopping_notice,false);
                }else{
                    shopping_notice.rightText.setText(noticName);
                    mGoodsModel.shopping_notice = noticId;
                    mGoodsModel.shopping_notice_name = noticName;
                    setTextColor(shopping_notice,true);
                }
            }
        } else if(requestCode == kRequestcodeBondwarehouse && resultCode == Activity.RESULT_OK && data != null){   //保税仓
            // Bonded warehouse id. The row is only shown after a delivery place with id "3" is
            // picked.
            String id = data.getStringExtra("id");
            String bonded_area = data.getStringExtra("bonded_area");
            mdeliveryPlaceBondwarehouse.rightText.setText(bonded_area);
            setTextColor(mdeliveryPlaceBondwarehouse,true);
            mGoodsModel.customsbonded_id = id;
        }else if(requestCode == 10123 && resultCode == Activity.RESULT_OK && data != null){ // 热词
            // The tag holds the selected ids. updateData splits it on ":" into hotwords[i]
            // parameters, the same separator initEditGoodsDetail uses.
            String ids = data.getStringExtra("tag_ids");
            String names = data.getStringExtra("tag_names");
            junpHotword.setRightText(names);
            junpHotword.setTag(ids);
            setTextColor(junpHotword,true);
        }
    }

    private void scanImage(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return;
        // Builds a file URI from the plain path and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for
        // that single file.
        Uri uri = Uri.parse("file:///" + filePath);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // onBack returns true in every path, so this press only shows or skips the leave
            // confirmation.
            case R.id.tv_head_left:
                if (!onBack()) {
                    Intent intent = new Intent();
                    intent.putExtra("addgoods", true);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.category:
                // The category is locked in edit mode. Quick mode opens the picker at the standard
                // entry's category, and only after the detail has arrived.
                if(mType == 1){
                    AppToast.showLongToast("暂不支持修改类目，请到PC后台操作");
                    break;
                }
                if (mType == 2 ) { // 快速上新
                    if(goodsDetailModel!=null) {
                        Intent intent = new Intent(this, com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityCategory.class);
                        intent.putExtra("category_id", goodsDetailModel.category_id);
                        intent.putExtra("category_name", goodsDetailModel.category_name);
                        intent.putExtra("category_level", 1);
                        startActivityForResult(intent, kRequestCatagory);
                    }
                }else{ // 新增商品
                    startActivityForResult(new Intent(this, com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityCategory.class), kRequestCatagory);
                }
                break;
            case R.id.brand:
                // The brand is locked in quick mode, and in edit mode when the goods come from a
                // standard entry (spu_id set).
                if((mType == 1 && goodsDetailModel!=null && !TextUtils.isEmpty(goodsDetailModel.spu_id)) || mType == 2){
                    AppToast.showLongToast("商品品牌不可编辑");
                }else{
                    Intent intent = new Intent(this, com.valnorix.higirl.ui.my_goods.goods_categorybrand.ActivityBrand.class);
                    startActivityForResult(intent, kRequestBrand);
                }
                break;
            case R.id.specification:
                // Needs a category. Data for the spec screen comes from the user's own last spec
                // edit (sku_str set) first, then the server SKUs in edit mode, and otherwise the
                // screen starts empty.
                if (!TextUtils.isEmpty(mGoodsModel.category_id)) {
                    if (!TextUtils.isEmpty(sku_str)) { // 用户手动编辑过规格，回填手动编辑规格数据
                    	ActivityGoodGuiGe.startWithSkus(
                    			ActivityGoodsAddNew.this,
                    			mGoodsModel.category_id,
                    			initSkus(),
                    			kRequestcodeSpecification);
                    } else if(goodsDetailModel!=null && mType == 1){ // 编辑商品时，回填商品已设规格数据
                                // Runs only while serverSkus is empty, so the names are decoded
                                // once even if the user opens the spec screen again.
                                if (serverSkus.size() <= 0 && goodsDetailModel.skus != null) {
                                    for (int i = 0, s = goodsDetailModel.skus.size(); i < s; i++) {
                                        String skus = goodsDetailModel.skus.get(i).props_name;
                                        goodsDetailModel.skus.get(i).props_name = EnDecryptUtils.skuBase64(skus, false);
                                    }
                                    serverSkus.addAll(goodsDetailModel.skus);
                                }
                        ActivityGoodGuiGe.startWithSkus(
                        		ActivityGoodsAddNew.this,
                        		goodsDetailModel.category_id,
                        		serverSkus,
                        		kRequestcodeSpecification);
                    } else { // 新增商品
                    	ActivityGoodGuiGe.start(
                    			ActivityGoodsAddNew.this,
                    			mGoodsModel.category_id,
                    			kRequestcodeSpecification);
                    }
                } else {
                    AppToast.showLongToast("请选择类目");
                }
                break;
            case R.id.priceSection:
            case R.id.repertory:
                // Price range and stock come out of the spec screen's result and cannot be set
                // here.
                AppToast.showLongToast("请到商品规格中设置");
                break;
            case R.id.shipping_fee_choose_btn: // 运费模板
                // Passes the loaded templates as JSON so the picker can list them. The choice
                // comes back as kRequestcodeShippingFee.
                AcitvityShippingModle.open(this, HiGirl.getInstance().getHelper().toJson(transFeeModel));
                break;
            case R.id.delivery_place:
                // dataList stays null until requestDeliverPlace succeeds, and a failed request
                // keeps it null.
                if (dataList == null) {
                    AppToast.showLongToast("发货地信息错误");
                    break;
                }
                showChooseArea(dataList,1);
                break;
            case R.id.delivery_place_bondwarehouse:
                AcitvityBaoWare.open(this);
                break;
            case R.id.good_unit:
                // Fixed unit list built locally. Only the name is used: CommentAdapter writes it
                // into goodUnit, and getmodel sends it as quality_unit.
                ArrayList<CommonModel.DataEntity> units = new ArrayList<CommonModel.DataEntity>();
                CommonModel.DataEntity data1 = new CommonModel.DataEntity();
                data1.id = "0";
                data1.name = "千克";
                CommonModel.DataEntity data2 = new CommonModel.DataEntity();
                data2.id = "1";
                data2.name = "磅";
                units.add(data1);
                units.add(data2);
                showChooseArea(units,2);
                break;
            case R.id.addStore: //新增仓库 不上架
                // Saves to the store without listing it (goods_status -3). tvPublish is disabled
                // while the checks and the request run, and it is enabled again on each early exit
                // and on failure.
                if (!ClickThrottle.isIntervalElapsed()) {
                    return;
                }
                tvPublish.setClickable(false);
                if (CommonUtils.isFastDoubleClick()) {
                    tvPublish.setClickable(true);
                    return;
                }
                GoodsInfoAddModel mgoods = getmodel();
                if (isMustBack(mgoods)) {
                    tvPublish.setClickable(true);
                    return;
                }
                updateData(mgoods, -3);
                break;
            case R.id.layout:// 立即上架
                // Publishes straight away (goods_status 1), going through the same disable,
                // validate and send steps as the store button.
                tvPublish.setClickable(false);
                if (CommonUtils.isFastDoubleClick()) {
                    tvPublish.setClickable(true);
                    return;
                }
                GoodsInfoAddModel mgoods2 = getmodel();
                if (isMustBack(mgoods2)) {
                    tvPublish.setClickable(true);
                    return;
                }
                updateData(mgoods2, 1);
                break;
            case R.id.showChoosePicMainLayout:
            case R.id.showChoosPicMain: // 大图
                // Both the frame and the image open the source chooser with the main-image codes,
                // which limits the album pick to one image.
                showPicChooseDialog(kRequestCameraOne, kRequestAlbumOne);
                break;
            case R.id.merchant_lightspot: //商家亮点
                // Opens the shared notice and highlight picker. Its results come back under
                // kRequestcodeMerchantLightspot or kRequestcodeShoppingNotice.
                AcitvityShopNoticAndLightspot.open2(this,"1");
                break;
            case R.id.shopping_notice: // 购物须知
                AcitvityShopNoticAndLightspot.open1(this,"2");
                break;
            case R.id.jumpHotword: // 热词
                // Hot words cannot be changed in quick mode, or when editing a standard-entry
                // goods the server marks as not editable (edit_hotword 0). Otherwise a category
                // must be chosen and its hot words loaded.
                if((mType == 2)||(mType == 1 && goodsDetailModel !=null && !TextUtils.isEmpty(goodsDetailModel.spu_id) && goodsDetailModel.edit_hotword == 0 )){
                    AppToast.showLongToast("标准库上新时，平台热词不可编辑");
                    return;
                }
                if(mGoodsModel!=null && !TextUtils.isEmpty(mGoodsModel.category_id)){
                    if (hotwords == null) {
                        AppToast.showShortToast("网络不好，请稍后再试");
                        return;
                    }
                    String tags = junpHotword.getTag()==null?"":junpHotword.getTag().toString();
                    HotWordListActivity.start(this, mGoodsModel.category_id, tags, hotwords);
                }else{
                    AppToast.showShortToast("请先选择商品类目");
                }
                break;
            case R.id.dhl_express: // 物流路线
                // Does nothing until routes are loaded. The current tag goes along as the
                // preselection, and the choice returns as request 10060.
                if (expressModel == null || expressModel.data == null) {
                    return;
                }
                String expressTag = dhl_express.getTag()==null?"":dhl_express.getTag().toString();
                ActivityPropertyExpress.startExpress(this,"选择物流路线","管理物流路线，请使用电脑在seller.example进行操作","",expressTag,expressModel.data.list,1);
                break;
            case R.id.purchase_prove: // 采购证明
                // All purchase rows share this pattern: return until the options are loaded, then
                // open the picker with the row's key and current tag. The key comes back as "type"
                // under request 10050. goods_source is the only row passed 2, and it is also the
                // only one handled as a comma list elsewhere in this class.
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String proveTag = purchase_prove.getTag()==null?"":purchase_prove.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"采购证明","据调查，80%以上用户会要求买手提供采购证明","purchase_prove",proveTag,purchaseModel.data.purchaseProve,1);
                break;
            case R.id.packing: // 包装
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String packTag = packing.getTag()==null?"":packing.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"包装","","packing",packTag,purchaseModel.data.packing,1);
                break;
            case R.id.safety_sign: // 安全签
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String signTag = safety_sign.getTag()==null?"":safety_sign.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"官方安全签","安全签可以避免货物被掉包，建议单价高的商品使用，使用方法和购买请联系商服人员","safety_sign",signTag,purchaseModel.data.safetySign,1);
                break;
            case R.id.goods_source: // 货源
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String sourceTag = goods_source.getTag()==null?"":goods_source.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"货源","","goods_source",sourceTag,purchaseModel.data.goodsSource,2);
                break;
            case R.id.source_type: // 货源类型
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String sourceTypeTag = source_type.getTag()==null?"":source_type.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"货源类型","","source_type",sourceTypeTag,purchaseModel.data.sourceType,1);
                break;
            case R.id.purchase_description_list: // 采购说明
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String purchaseTag = purchase_description_list.getTag()==null?"":purchase_description_list.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"采购补充说明","告知买家采购注意事项、流程等，可以减轻咨询压力","purchase_description_list",purchaseTag,purchaseModel.data.purchaseDescriptionList,1);
                break;
            case R.id.aftersales_description_list: // 售后说明
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String afterTag = aftersales_description_list.getTag()==null?"":aftersales_description_list.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"售后说明","提供明确的售后说明，可以有效减少售后纠纷","aftersales_description_list",afterTag,purchaseModel.data.aftersalesDescriptionList,1);
                break;
            case R.id.other_description_list: // 其他
                if (purchaseModel == null || purchaseModel.data == null) {
                    return;
                }
                String otherTag = other_description_list.getTag()==null?"":other_description_list.getTag().toString();
                ActivityPropertyPurchase.startPurchase(this,"其他说明","","other_description_list",otherTag,purchaseModel.data.otherDescriptionList,1);
                break;
            case R.id.ll_notice:
                Calendar selectedDate = Calendar.getInstance();
                com.bigkoo.pickerview.a_2.a pvTime = new com.bigkoo.pickerview.a_2.a(this, new com.bigkoo.pickerview.a_2.b() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm");
                        String nowTime= sdf.format(new Date(System.currentTimeMillis()));
                        try {
                            Date nowDate = sdf.parse(nowTime);
                            Date selectedDate = sdf.parse(getTime(date));
                            if(selectedDate.getTime()>nowDate.getTime()){
                                tvNoticeTime.setText(getTime(date));
                            }else{
                                AppToast.showShortToast("上新预告时间必须是未来时间");
                            }
                        }catch (ParseException ex){
                            ex.printStackTrace();
                        }

                    }
                });
                pvTime.a(new boolean[]{true, true, true, true, true, false})
                        .a("年", "月", "日", "时", "分", "")
                        .a(false)
                        .f(0xFFFF0000)
                        .a(Color.parseColor("#FF5555"))
                        .b(Color.parseColor("#999999"))
                        .c(Color.parseColor("#ffffff"))
                        .d(13)
                        .f(Color.parseColor("#666666"))
                        .g( Color.parseColor("#666666"))
                        .h(Color.parseColor("#999999"))
                        .e(18)
                        .a(1.2f)
                        .a(0, 0, 0, 0, 0, 0)
                        .a(Calendar.getInstance())
                        .a(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.YEAR) + 1)
                        .a((ViewGroup) null)
                        .a()
                        .e();
                break;
        }
    }
    private  String getTime(Date date) {
        // Same pattern as the picker check above. The resulting text is what updateData sends as
        // sell_start_date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 数据合法性校验
     */
    private boolean isMustBack(GoodsInfoAddModel mgoods) {

        // Returns true to stop the save. Checks run in a fixed order and only the first failing
        // one shows its toast, starting with the main image, then the images, texts, category and
        // brand, spec, purchase rows, stock and mandatory properties.
        if (mgoods == null) {
            return true;
        }
        if (TextUtils.isEmpty(mainImage)) {
            AppToast.showLongToast("主图必须上传");
            tvPublish.setClickable(true);
            return true;
        }
        // url is empty until the main image upload succeeds, and a new crop resets it to empty, so
        // this also covers an upload that is still running.
        if (TextUtils.isEmpty(mainUploadImageModel.url)) {
            tvPublish.setClickable(true);
            AppToast.showLongToast("主图未上传完成，请稍侯");
            return true;
        }
        // New mode is exempt because its main image always comes from a square crop. In edit and
        // quick mode the image may come from the server with other proportions.
        if((mType > 0) && !mainImageCroped){ // 主图不是方图，请裁减图片或重新选择图片
            tvPublish.setClickable(true);
            new ConfirmDialog(this).showConfirm("", "您的主图不是方图，请裁剪图片或重新选择图片！", false, new ConfirmDialog.ButtonClickListener() {
                @Override
                public void onClick(boolean isok) {
                    showPicChooseDialog(kRequestCameraOne, kRequestAlbumOne);
                }
            }).show();
            return true;
        }
        // Counts list items, whether uploaded or not, while detail images are checked through
        // their joined ids, which only contain finished uploads.
        if (bannerModeList.size() < 2) {
            AppToast.showLongToast("请至少选择2张轮播图");
            tvPublish.setClickable(true);
            return true;
        }
        if (TextUtils.isEmpty(mgoods.detail_image_ids)) {
            AppToast.showLongToast("请至少上传1张细节图");
            tvPublish.setClickable(true);
            return true;
        }
        if (TextUtils.isEmpty(mgoods.characteristic)) {
            AppToast.showLongToast("广告语必须填写");
            tvPublish.setClickable(true);
            return true;
        }
        if (TextUtils.isEmpty(mgoods.name)) {
            AppToast.showLongToast("商品名称必须填写");
            tvPublish.setClickable(true);
            return true;
        }
        if (TextUtils.isEmpty(mgoods.desc)) {
            AppToast.showLongToast("商品描述必须填写");
            tvPublish.setClickable(true);
            return true;
        }
        if (TextUtils.isEmpty(mgoods.category_id)) {
            AppToast.showLongToast("类目必须选择");
            tvPublish.setClickable(true);
            return true;
        }
        if (TextUtils.isEmpty(mgoods.brand_name)) {
            AppToast.showLongToast("品牌必须填写");
            tvPublish.setClickable(true);
            return true;
        }
        // Only forms with an empty goods_id check the spec. Quick mode carries the spu_id in
        // goods_id, so it skips this check along with edit mode.
        if (TextUtils.isEmpty(goods_id)) { // 新增商品时才校验规格
            if (TextUtils.isEmpty(mgoods.sku) ||
                    TextUtils.isEmpty(mgoods.sku) ||
                    TextUtils.isEmpty(mgoods.sku_str) ||
                    TextUtils.isEmpty(mgoods.sku_prices) ||
                    TextUtils.isEmpty(mgoods.sku_sale_prices) ||
                    TextUtils.isEmpty(mgoods.sku_quantities)) {
                AppToast.showLongToast("商品规格必须填写");
                tvPublish.setClickable(true);
                return true;
            }
        }

        /**
         * 快速上新
         */
        if(TextUtils.isEmpty(mgoods.express_id)){
            AppToast.showLongToast("物流路径不能为空");
            tvPublish.setClickable(true);
            return true;
        }
        if(TextUtils.isEmpty(mgoods.purchase_prove)){
            AppToast.showLongToast("采购证明不能为空");
            tvPublish.setClickable(true);
            return true;
        }
        if(TextUtils.isEmpty(mgoods.packing)){
            AppToast.showLongToast("包装不能为空");
            tvPublish.setClickable(true);
            return true;
        }
        if(TextUtils.isEmpty(mgoods.safety_sign)){
            AppToast.showLongToast("官方安全签不能为空");
            tvPublish.setClickable(true);
            return true;
        }
        if(TextUtils.isEmpty(mgoods.goods_source)){
            AppToast.showLongToast("货源不能为空");
            tvPublish.setClickable(true);
            return true;
        }
        if(TextUtils.isEmpty(mgoods.source_type)){
            AppToast.showLongToast("货源类型不能为空");
            tvPublish.setClickable(true);
            return true;
        }
        if(TextUtils.isEmpty(mgoods.aftersales_description_list)){
            AppToast.showLongToast("售后说明不能为空");
            tvPublish.setClickable(true);
            return true;
        }

        // A spec result without a stock count is stored as "0" in onActivityResult, and that is
        // rejected here.
        if ("0".equals(mgoods.repertory)) {
            AppToast.showLongToast("库存不能为0");
            return true;
        }

        // Row i of the tree matches goodPerpertyValue[i] as built in addJumpViewWithData. A
        // mandatory row counts as empty when it has neither a pid from the server nor props from a
        // picker. Any exception here is swallowed and the check passes.
        try{
            if (treemodel != null && treemodel.data != null) {
                for (int i=0;i<treemodel.data.size();i++) {
                    GoodsPropertyValueTree.Data datejjj =treemodel.data.get(i);
                    if("1".equals(datejjj.is_must_prop)){
                        if (i < goodPerpertyValue.size()) {
                            GoodsDetailEditModel.DataEntity.PsEntity value = goodPerpertyValue.get(i);
                            if(value == null || (TextUtils.isEmpty(value.pid) && TextUtils.isEmpty(value.props))){
                                AppToast.showLongToast(datejjj.name+"必须填写");
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e){

        }

        return false;
    }

    /**
     * 所有数据的组装
     */
    private GoodsInfoAddModel getmodel() {
        // Rebuilds the form-derived fields of mGoodsModel and returns that same object. The image
        // ids are joined with commas, and items without a name (failed or still uploading) are
        // left out. Example: names "a", "", "c" give "a,c".
        mGoodsModel.main_image_id = mainUploadImageModel.url;
        mGoodsModel.detail_image_ids = "";
        for (int i = 0; i < uploadModeList.size(); i++) {
            if (!TextUtils.isEmpty(uploadModeList.get(i).name)) {
                if (TextUtils.isEmpty(mGoodsModel.detail_image_ids)) {
                    mGoodsModel.detail_image_ids = uploadModeList.get(i).name;
                } else {
                    mGoodsModel.detail_image_ids = mGoodsModel.detail_image_ids + "," + uploadModeList.get(i).name;
                }
            }
        }

        mGoodsModel.purchase_image_ids = "";
        for (int i = 0; i < purchaseModeList.size(); i++) {
            if (!TextUtils.isEmpty(purchaseModeList.get(i).name)) {
                if (TextUtils.isEmpty(mGoodsModel.purchase_image_ids)) {
                    mGoodsModel.purchase_image_ids = purchaseModeList.get(i).name;
                } else {
                    mGoodsModel.purchase_image_ids = mGoodsModel.purchase_image_ids + "," + purchaseModeList.get(i).name;
                }
            }
        }

        mGoodsModel.banner_image_ids = "";
        for (int i = 0; i < bannerModeList.size(); i++) {
            if (!TextUtils.isEmpty(bannerModeList.get(i).name)) {
                if (TextUtils.isEmpty(mGoodsModel.banner_image_ids)) {
                    mGoodsModel.banner_image_ids = bannerModeList.get(i).name;
                } else {
                    mGoodsModel.banner_image_ids = mGoodsModel.banner_image_ids + "," + bannerModeList.get(i).name;
                }
            }
        }


        /*快速上新*/
        mGoodsModel.purchase_prove = purchase_prove.getTag()==null?"":purchase_prove.getTag().toString(); // 采购证明
        // Each purchase row's tag becomes its model field, with "" when the row was never set.
        mGoodsModel.packing = packing.getTag()==null?"":packing.getTag().toString(); // 包装
        mGoodsModel.safety_sign = safety_sign.getTag()==null?"":safety_sign.getTag().toString(); // 官方安全签
        mGoodsModel.goods_source = goods_source.getTag()==null?"":goods_source.getTag().toString(); // 货源
        mGoodsModel.source_type = source_type.getTag()==null?"":source_type.getTag().toString(); // 货源类型
        mGoodsModel.purchase_description_list = purchase_description_list.getTag()==null?"":purchase_description_list.getTag().toString(); // 采购说明
        mGoodsModel.aftersales_description_list = aftersales_description_list.getTag()==null?"":aftersales_description_list.getTag().toString(); // 售后说明
        mGoodsModel.other_description_list = other_description_list.getTag()==null?"":other_description_list.getTag().toString(); // 其他
        mGoodsModel.express_id =  dhl_express.getTag()==null?"":dhl_express.getTag().toString(); // 物流路线
        mGoodsModel.characteristic = etDianjing.getText().toString().trim();
        mGoodsModel.name = etName.getText().toString().trim();
        mGoodsModel.desc = etRecommand.getText().toString().trim();
        mGoodsModel.instruction = etInstruction.getText().toString().trim();
        mGoodsModel.art_no = etGoodsArtNo.getText().toString().trim();
        mGoodsModel.category_name = category.rightText.getText().toString().trim();

        // When no new brand was picked, the goods' own brand is kept, so edit and quick mode pass
        // the brand check without picking one.
        if(goodsDetailModel!=null&&(TextUtils.isEmpty(mGoodsModel.brand_id)||TextUtils.isEmpty(mGoodsModel.brand_name))){
            /*品牌未重新选择时沿用原商品品牌*/
            mGoodsModel.brand_name = goodsDetailModel.brand_name;
            mGoodsModel.brand_id = goodsDetailModel.brand_id;
        }

        // Only entries with both props and props_str set are joined, with ";" between entries, so
        // rows left empty do not add stray separators.
        mGoodsModel.props = "";
        mGoodsModel.props_str = "";
        for (int i = 0, n = goodPerpertyValue.size(); i < n; i++) {
            if (goodPerpertyValue.get(i) != null && (!TextUtils.isEmpty(goodPerpertyValue.get(i).props))
                    && (!TextUtils.isEmpty(goodPerpertyValue.get(i).props_str))) {
                if (!TextUtils.isEmpty(mGoodsModel.props)) {
                    mGoodsModel.props = mGoodsModel.props + ";" + goodPerpertyValue.get(i).props;
                } else {
                    mGoodsModel.props = mGoodsModel.props + goodPerpertyValue.get(i).props;
                }

                if (!TextUtils.isEmpty(mGoodsModel.props_str)) {
                    mGoodsModel.props_str = mGoodsModel.props_str + ";" + goodPerpertyValue.get(i).props_str;
                } else {
                    mGoodsModel.props_str = mGoodsModel.props_str + goodPerpertyValue.get(i).props_str;
                }
            }
        }

        mGoodsModel.shipping_fee = etShippingFee.getText().toString().trim();
        // Delivery place "2" is used when the user never opened the place list.
        if (TextUtils.isEmpty(mGoodsModel.store_type)) {
            mGoodsModel.store_type = "2";
        }
        mGoodsModel.quality_unit = goodUnit.rightText.getText().toString().trim();
        mGoodsModel.quality = etGoodWeight.getText().toString().trim();
        return mGoodsModel;
    }

    /**
     * Uploads one file and stores the returned image_id in url for the main image (visible) or in
     * name for list images. The callback runs after every outcome, which keeps the upload chain
     * moving past failures.
     */
    private void updateImage(String path, final GoodsDownloadItem model, final UploadImageCallbacklinstener callbak) {
        ArrayList<NameValuePair> mPairList = new ArrayList<>();
        RequestHelper.request(this, mPairList, path, ApiEndpoints.imageUploadPath, new ApiCallback<ImageUpdateModel>() {

            @Override
            public void onException(ApiException e) {
                // On failure a toast is shown and the chain goes on. The item keeps an empty name
                // or url, so getmodel leaves a list image out, and isMustBack keeps blocking on a
                // main image.
                AppToast.showLongToast("上传图片未完成");
                if (callbak != null) {
                    callbak.uploadcommplete();
                }
            }

            @Override
            public void onComplete(ImageUpdateModel response) {
                // On an error code nothing is stored, so the image is left out of the joined ids
                // and the main image keeps blocking the save.
                if (response != null && response.code == 0 && response.data != null) {
                    if (model.visible) {
                        model.url = response.data.image_id;
                    } else {
                        model.name = response.data.image_id;
                    }
                }
                if (model.progressBar != null) {
                    model.progressBar.setVisibility(View.GONE);
                }
                if (callbak != null) {
                    callbak.uploadcommplete();
                }
            }

            @Override
            public void onDownload(float cur, float total, float rate) {
                if (model.progressBar != null) {
                    model.progressBar.setVisibility(View.VISIBLE);
                    // rate is a fraction, for example 0.37 becomes 37 on the circle.
                    model.progressBar.setProgressNotInUiThread((int) (rate * 100));
                }
                Log.e("上传 Progress>>>>>", "" + cur);
            }
        });
    }

    /**
     * Turns the assembled model into request parameters and sends them. Edit mode goes to the
     * update endpoint and the other modes to create. On success outside edit mode it also shares
     * the goods to the group, opens the share list and saves the purchase defaults, and it always
     * posts a list refresh and finishes.
     */
    private void updateData(final GoodsInfoAddModel mgoods, int goods_status) {
        List<NameValuePair> mValuePairList = new ArrayList<>();
        // Edit mode names the goods and, for standard-entry goods, its spu_id. Quick mode sends
        // the goods_id extra as spu_id, because that is where open() put it.
        if (mType == 1) {
            mValuePairList.add(new BasicNameValuePair("goods_id", goods_id));
            if (!TextUtils.isEmpty(goodsDetailModel.spu_id)) {
                mValuePairList.add(new BasicNameValuePair("spu_id", goodsDetailModel.spu_id));
            }
        }else if(mType == 2){ // 快速上新带上spu_id
            mValuePairList.add(new BasicNameValuePair("spu_id", goods_id));
        }
        mValuePairList.add(new BasicNameValuePair("goods_status", goods_status + ""));
        mValuePairList.add(new BasicNameValuePair("main_image_id", mgoods.main_image_id));
        // The notice time is optional and is sent only when one was picked.
        if(!TextUtils.isEmpty(tvNoticeTime.getText().toString())){ //不为空的时候才传
            mValuePairList.add(new BasicNameValuePair("sell_start_date", tvNoticeTime.getText().toString())); // 上新预告
        }
        mValuePairList.add(new BasicNameValuePair("detail_image_ids", mgoods.detail_image_ids));
        mValuePairList.add(new BasicNameValuePair("purchase_image", mgoods.purchase_image_ids));
        mValuePairList.add(new BasicNameValuePair("slide_image_ids", mgoods.banner_image_ids));

        mValuePairList.add(new BasicNameValuePair("characteristic", mgoods.characteristic));
        mValuePairList.add(new BasicNameValuePair("name", mgoods.name));
        mValuePairList.add(new BasicNameValuePair("desc", mgoods.desc));

        mValuePairList.add(new BasicNameValuePair("brand_id", mgoods.brand_id));
        mValuePairList.add(new BasicNameValuePair("brand_name", mgoods.brand_name));
        mValuePairList.add(new BasicNameValuePair("props", mgoods.props));
        mValuePairList.add(new BasicNameValuePair("props_str", mgoods.props_str));
        mValuePairList.add(new BasicNameValuePair("merchant_lightspot", mgoods.merchant_lightspot));
        mValuePairList.add(new BasicNameValuePair("shopping_notice", mgoods.shopping_notice));
        mValuePairList.add(new BasicNameValuePair("instruction", mgoods.instruction));
        mValuePairList.add(new BasicNameValuePair("sku", mgoods.sku));
        // getmodel returns mGoodsModel itself, so this is the same encoded value as
        // mgoods.sku_str.
        mValuePairList.add(new BasicNameValuePair("sku_str", mGoodsModel.sku_str));
        mValuePairList.add(new BasicNameValuePair("sku_prices", mgoods.sku_prices));
        mValuePairList.add(new BasicNameValuePair("sku_sale_prices", mgoods.sku_sale_prices));
        mValuePairList.add(new BasicNameValuePair("sku_quantities", mgoods.sku_quantities));
        mValuePairList.add(new BasicNameValuePair("sku_artnos", mgoods.sku_artnos));
        mValuePairList.add(new BasicNameValuePair("sku_sort", mgoods.sku_sorts));
        mValuePairList.add(new BasicNameValuePair("art_no", mgoods.art_no));
        mValuePairList.add(new BasicNameValuePair("repertory", mgoods.repertory));

        mValuePairList.add(new BasicNameValuePair("customsbonded_id", mgoods.customsbonded_id));
        mValuePairList.add(new BasicNameValuePair("store_type", mgoods.store_type));
        mValuePairList.add(new BasicNameValuePair("quality_unit", mgoods.quality_unit));
        mValuePairList.add(new BasicNameValuePair("quality", mgoods.quality));

        /*快速上新*/
        mValuePairList.add(new BasicNameValuePair("purchase_prove",mgoods.purchase_prove)); // 采购证明
        mValuePairList.add(new BasicNameValuePair("packing",mgoods.packing)); // 包装
        mValuePairList.add(new BasicNameValuePair("safety_sign",mgoods.safety_sign)); // 官方安全签
        mValuePairList.add(new BasicNameValuePair("goods_source",mgoods.goods_source)); // 货源
        mValuePairList.add(new BasicNameValuePair("source_type",mgoods.source_type)); // 货源类型
        mValuePairList.add(new BasicNameValuePair("purchase_description",mgoods.purchase_description_list)); // 采购说明
        mValuePairList.add(new BasicNameValuePair("aftersales_description",mgoods.aftersales_description_list)); // 售后说明
        mValuePairList.add(new BasicNameValuePair("other_description",mgoods.other_description_list)); // 其他
        mValuePairList.add(new BasicNameValuePair("express_path",mgoods.express_id)); // 物流路线
        if(TextUtils.isEmpty(mgoods.category_id)){
            mValuePairList.add(new BasicNameValuePair("category_id", ""));
        }else{
            mValuePairList.add(new BasicNameValuePair("category_id", mgoods.category_id));
        }
        if(TextUtils.isEmpty(mgoods.category_name)){
            mValuePairList.add(new BasicNameValuePair("category_name", ""));
        }else{
            mValuePairList.add(new BasicNameValuePair("category_name", mgoods.category_name));
        }
        // In template mode "使用默认模版" maps to "1", and any other title is looked up in transFeeModel
        // to find its trans_id. If no title matches, no use_transport is sent. In free-fee mode
        // "0" and the typed fee are sent.
        if(shippingFeeUseModel.getVisibility()==View.VISIBLE) {
            String tempStr = shippingFeeUseModel.getText().toString();
            if (!TextUtils.isEmpty(tempStr)) {
                if("使用默认模版".equals(tempStr)){//使用默认运费模版
                    mValuePairList.add(new BasicNameValuePair("use_transport", "1"));
                }else{
                    if(transFeeModel!=null&&transFeeModel.data!=null){
                        for(TransFeeModel.Data item:transFeeModel.data){
                            if(tempStr.equals(item.trans_title)){
                                mValuePairList.add(new BasicNameValuePair("use_transport", item.trans_id));
                            }
                        }
                    }
                }
            }
        }else{
            // 自定义运费 ，传0
            mValuePairList.add(new BasicNameValuePair("use_transport","0"));
            mValuePairList.add(new BasicNameValuePair("shipping_fee", mgoods.shipping_fee));
        }
        // Ids are split on ":" into indexed parameters, for example "5:9" gives hotwords[0]=5 and
        // hotwords[1]=9. An empty tag sends none.
        String hotwordTags = junpHotword.getTag()==null?"":junpHotword.getTag().toString(); // 热词
        if(!TextUtils.isEmpty(hotwordTags)){
            String[] hotwordTag = hotwordTags.split(":");
            for (int i=0;i<hotwordTag.length;i++) {
                mValuePairList.add(new BasicNameValuePair("hotwords["+i+"]", hotwordTag[i]));
            }
        }

        showDialog();
        String gCreate = ApiEndpoints.createGoodsPath;
        // Quick mode uses the create endpoint too, so it makes new goods that are linked to the
        // standard entry.
        String requestPath = mType == 1 ? ApiEndpoints.updateGoodsPath : gCreate;
        RequestHelper.get(this, mValuePairList, requestPath, new ApiCallback<String>() {

            @Override
            public void onException(ApiException e) {
                handler.sendEmptyMessage(10001);
                isRequestServer = false;
                tvPublish.setClickable(true);
                dismissDialog();
            }

            @Override
            public void onComplete(String response) {
                isRequestServer = false;
                dismissDialog();
                // Code 0 counts as success. A non-zero code with a message shows that message, and
                // anything else falls through to the generic failure message.
                if (!TextUtils.isEmpty(response)) {
                    GoodsDetailModel goodmodel = HiGirl.getInstance().getHelper().fromJson(response, GoodsDetailModel.class); // 商品详情的model
                    if (goodmodel != null && goodmodel.code == 0) {
                        if(mType != 1){
                            // Started before finish() below; the request is not tied to this
                            // screen, as explained at queryGroupInfo.
                            queryGroupInfo(goodmodel);
                            Intent intent =new Intent(ActivityGoodsAddNew.this,ActivityShareList.class);
                            intent.putExtra("goodmodel",response);//商品详情的model
                            startActivity(intent);
                        }
                        Bundle bundle = new Bundle(); // 附带参数
                        bundle.putInt(ORDER_TYPE_KEY,mOrderType);
                        bundle.putString("fast_create_goods", response); // 快速上新
                        EventBusHelper.getInstance().postEventWithData(RefreshEvent.GOODS_LIST_UPDATE, bundle);
                        finish();
                        if(mType != 1){
                            // 设置默认采购说明
                            saveDefaultPurchase(mgoods);
                        }
                        return;
                    }else if(goodmodel!=null && !TextUtils.isEmpty(goodmodel.message)){
                        AppToast.showShortToast(goodmodel.message);
                        tvPublish.setClickable(true);
                        return;
                    }
                }
                tvPublish.setClickable(true);
                handler.sendEmptyMessage(UPDATA_DATA_FAIL);
            }
        });
    }

    /**
     * Shows a list dialog. fromtype 1 picks the delivery place and fromtype 2 the weight unit, and
     * CommentAdapter applies the tapped row and closes the dialog.
     */
    private void showChooseArea(List<CommonModel.DataEntity> list,int fromtype) {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setCancelable(true);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mStyleView = inflater.inflate(R.layout.alert_shipping_fee, null, true);
        window.setContentView(mStyleView);
        ListView listView = (ListView) mStyleView.findViewById(R.id.listView);
        CommentAdapter adapter = new CommentAdapter(mAlertDialog,list,fromtype);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Offers camera (m1) and album (m2), plus a re-crop entry once a main image exists. Album
     * picks are limited to 1 when the main-image codes are passed, which is the only way this
     * class calls it.
     */
    private void showPicChooseDialog(final int requestCode, final int albumCode) {
        final android.app.AlertDialog mAlertDialog = new android.app.AlertDialog.Builder(this).create();
        mAlertDialog.setCanceledOnTouchOutside(true);
        mAlertDialog.setCancelable(true);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mStyleView = inflater.inflate(R.layout.alert_camera, null);
        window.setContentView(mStyleView);
        ((TextView) mStyleView.findViewById(R.id.nametip)).setText("请选择" + "                              ");
        TextView m1 = (TextView) mStyleView.findViewById(R.id.privatechatwithsomebody);
        TextView m2 = (TextView) mStyleView.findViewById(R.id.jubao);

        if (!TextUtils.isEmpty(mainImage)) {
            View m3 = mStyleView.findViewById(R.id.crop_image);
            View lineView = mStyleView.findViewById(R.id.line_crop);
            lineView.setVisibility(View.VISIBLE);
            m3.setVisibility(View.VISIBLE);
            m3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCropImage.startCrop(ActivityGoodsAddNew.this, mainImage, 750, 750, kRequestcodeCropImage);
                    mAlertDialog.dismiss();
                }
            });
        }
        m1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestCode == kRequestCameraOne || albumCode == kRequestAlbumOne) {
                    startActivityForResult(IntentFactory.createCaptureIntent(ActivityGoodsAddNew.this, 750, 750), requestCode);
                } else {
                    startActivityForResult(IntentFactory.createCaptureIntent(ActivityGoodsAddNew.this, 750, 750), requestCode);
                }
                mAlertDialog.dismiss();
            }
        });

        m2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (requestCode == kRequestCameraOne || albumCode == kRequestAlbumOne) {
                    Intent intent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 1, ActivityGoodsAddNew.this);
                    startActivityForResult(intent, albumCode);
                } else {
                    Intent intent = IntentFactory.createPhotoPickerIntent(new ArrayList<String>(), 6, ActivityGoodsAddNew.this);
                    startActivityForResult(intent, albumCode);
                }
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * 分享商品到群
     */
    private void shareGroupChat(GoodsDetailModel res) {
        // Builds a goods card message (type 11) from the save response. The first goods image is
        // used as the picture, so goods_image must not be empty.
        GroupChatMessage message = new GroupChatMessage();
        message.type = 11;
        message.goodsId = res.data.goods_id;
        message.goodsName = res.data.goods_name;
        message.goodsPrice = res.data.goods_display_final_price;
        message.goodsDesc = res.data.goods_desc;
        message.goodsImage = res.data.goods_image.get(0).image_original;

        sendRpcMessage(message, true);
    }

    /**
     * 初始化群聊消息
     *
     * @param message
     */
    private void initChatMessage(GroupChatMessage message) {
        // Fills in the group and sender. groupmodel and its data must be set, because groupChatId
        // is read before the null checks.
        message.init();
        message.groupId = groupmodel.data.groupChatId;
        if(groupmodel!=null && groupmodel.data!=null && !TextUtils.isEmpty(groupmodel.data.groupName)){
            message.groupName = groupmodel.data.groupName;
        }else{
            message.groupName = "";
        }

        Account account = HiGirl.getInstance().getAccount();
        message.senderId = account.mls_account_id;
        message.senderName = account.nickname;
        message.senderAvatar = account.avatar;
        // time is stored in seconds.
        message.time = System.currentTimeMillis() / 1000;
    }

    /**
     * 消息发送和更新列表
     *
     * @param cm   消息
     */
    private void sendRpcMessage(GroupChatMessage cm, boolean show) {
        // With show set, the conversation list entry is updated with a preview chosen by message
        // type, for example "<nickname> : [卡片]" for a goods card. Otherwise the message is only
        // recorded. Both paths then send it.
        if (cm == null) {
            tvPublish.setClickable(true);
            return;
        }
        initChatMessage(cm);
        if (show) {
            Account account = HiGirl.getInstance().getAccount();
            Encounter encounter = new Encounter();
            encounter.chat_id = groupmodel.data.groupChatId;
            if(groupmodel!=null && groupmodel.data!=null && !TextUtils.isEmpty(groupmodel.data.groupName)){
                encounter.chat_name = groupmodel.data.groupName;
            }
            if(groupmodel!=null && groupmodel.data!=null && !TextUtils.isEmpty(groupmodel.data.groupHeader)){
                encounter.chat_avatar = groupmodel.data.groupHeader;
            }
            encounter.msg_type = "1";
            switch (cm.type) {
                case 1:
                    encounter.type = "1";
                    encounter.content = account.nickname + " : " + cm.content;
                    break;
                case 2:
                    encounter.type = "2";
                    encounter.content = account.nickname + " : [图片]";
                    break;
                case 11:
                    encounter.type = "11";
                    encounter.content = account.nickname + " : [卡片]";
                    break;
                default:
                    encounter.type = "1";
                    encounter.content = account.nickname + " : " + cm.content;
                    break;
            }
            EncounterDbConstants.updateEncounter(encounter, account);
        } else {
            GroupChatMessageContract.actionFor(cm);
        }
        sendMessage(cm);
    }

    private void sendMessage(final GroupChatMessage cm) {
        // Marks the message as failed or sent and stores it. After a send succeeds, a one-time
        // guide dialog is shown.
        ImApi.publishGroupMessage(this, cm, new ApiCallback<SendMessageResponse>() {

            @Override
            public void onException(ApiException exception) {
                // status is -1 after a failed send and 1 after the server accepts the message.
                cm.status = -1;
                GroupChatMessageContract.applyAction(cm);
            }

            @Override
            public void onComplete(SendMessageResponse res) {
                if (res == null)
                    return;

                cm.status = 1;
                // Each message the server returns is merged into cm and stored again.
                for (ChatMessage msg : res.data) {
                    MessageConverter.updateGroupChatMessage(cm, msg);
                    GroupChatMessageContract.applyAction(cm);
                }
                dialoghandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The guide is shown once per account: the "SEND_GOODS" plus account id
                        // flag is 0 until it is first shown and is then saved as 1.
                        int tip= AppPrefs.getInt2("SEND_GOODS"+HiGirl.getInstance().getAccount().account_id, 0);
                        if(tip==0){//是否显示过了
                            HashMap<String,View> maps=new HashMap<>();
                            ShopGuideDialogs.showGuide(3,ActivityGoodsAddNew.this,maps);
                            AppPrefs.saveInt("SEND_GOODS"+HiGirl.getInstance().getAccount().account_id,1);
                        }
                    }
                });

            }
        });
    }

    private void queryGroupInfo(final GoodsDetailModel res) {
        Account account = HiGirl.getInstance().getAccount();
        // Fetches the shop's group details by shop_id, then shares the saved goods into that
        // group.
        List<NameValuePair> nvps = new ArrayList<>();
        nvps.add(new BasicNameValuePair("shop_id", account.shop_id));
        // Not tied to this screen: it finishes right after asking, and HttpApi drops the replies
        // of finishing activities, which would leave the goods card unsent.
        RequestHelper.getWithLogin(null, nvps, ApiEndpoints.groupDetailInfoPath, new ApiCallback<String>() {

            @Override
            public void onException(ApiException exception) {
                tvPublish.setClickable(true);
                AppToast.showError(exception, "获取群详情失败");
            }

            @Override
            public void onComplete(String getGroupResponse) {
                // The response is parsed without a code check and the goods card is shared right
                // away.
                groupmodel = HiGirl.getInstance().getHelper().fromJson(getGroupResponse, GroupChatResponse.class);
                shareGroupChat(res);
                return;
            }
        });
    }

    /**
     * 逐张将本地图片处理后存入缓存文件并依次上传
     */
    private void doPreWorkUploadImage(final String[] filesPath, final ArrayList<GoodsDownloadItem> uploadLists, final int type) {
        // Uploads one image per call, then calls itself for the next index. The background step
        // decodes the image upright, encodes it as PNG into a temp file and returns that path.
        // http(s) entries and indexes past the end return "". Example with [local1, http-url,
        // local2]: 0 uploads, 1 is skipped, 2 uploads, and 3 returns "" and the chain stops.
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // type is the index into both the path array and the list, so the circle shown
                // belongs to the item at that position.
                if(uploadLists!=null&&type<uploadLists.size()&&uploadLists.get(type).progressBar!=null){
                    uploadLists.get(type).progressBar.setVisibility(View.VISIBLE);
                }
            }
            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                // An empty path means this index had nothing to upload, so its circle is hidden
                // and the chain moves straight on to the next index.
                if(TextUtils.isEmpty(path)){
                    if(uploadLists!=null&&type<uploadLists.size()&&uploadLists.get(type).progressBar!=null){
                        uploadLists.get(type).progressBar.setVisibility(View.GONE);
                    }
                    if(filesPath!=null&&filesPath.length>type){
                        doPreWorkUploadImage(filesPath,uploadLists,type+1);
                    }
                }else{
                    if(uploadLists!=null&&uploadLists.size()>type) {
                        // The upload chain advances only from this callback. updateImage calls it
                        // on any completed response, including one with an error code, and also
                        // when the request throws.
                        updateImage(path, uploadLists.get(type), new UploadImageCallbacklinstener() {
                            @Override
                            public void uploadcommplete() {
                                if(filesPath!=null&&filesPath.length>type){
                                    doPreWorkUploadImage(filesPath,uploadLists,type+1);
                                }
                            }
                        });
                    }
                }
            }
            @Override
            protected String doInBackground(String... params) {
                String path = "";
                // Remote images (already on the server) and out-of-range indexes produce no file,
                // so onPostExecute skips straight to the next index.
                if(type>=params.length||params[type].startsWith("http://") || params[type].startsWith("https://")){
                    return "";
                }
                // Re-encoding to PNG in a fresh temp file means the original picture is never sent
                // as-is.
                Bitmap bitmap = ImageUtils.decodeUprightBitmap(params[type]);
                byte[] data = ImageUtils.bitmapToPng(bitmap);
                File resultFile = AreaFileLocator.createTempFile();
                path = resultFile.getPath();
                CommonUtils.writeBytesToFile(data, path);
                return path;
            }
        };
        // filesPath is passed as the task parameters, which is why doInBackground reads
        // params[type].
        try {
            AsyncTaskExecutor.executeAsync(task, filesPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the property tree for a category, merges ungrouped values, and rebuilds the property
     * rows. In edit mode the goods' saved values are preselected; in new mode goodsDetailModel is
     * null and no value is preselected.
     */
    private void getGetPropertyValueTree(String categoryId) {
        List<NameValuePair> mPairList = new ArrayList<>();
        mPairList.add(new BasicNameValuePair("cid", categoryId));
        RequestHelper.getWithLogin(this, mPairList, ApiEndpoints.propertyValueTreePath,
                new ApiCallback<String>() {

                    @Override
                    public void onException(ApiException exception) {
                        AppToast.showError(exception, "获取类目属性失败");
                    }

                    @Override
                    public void onComplete(String response) {
                        try {
                            treemodel = HiGirl.getInstance().getHelper().fromJson(response, GoodsPropertyValueTree.class);
                            if (treemodel != null && treemodel.data != null) {
                                GoodsPropertyValueTree.mergeUnCategoryGroupData(treemodel.data);
                                addJumpViewWithData(treemodel.data, initSelectPropertyList(treemodel.data, goodsDetailModel));
                            }
                        } catch (Exception e) {
                            AppToast.showShortToast("获取类目属性失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Rebuilds the rows and goodPerpertyValue together so that index i means the same property in
     * both. A saved value whose pid matches is placed at i and its tree values are marked as
     * selected; otherwise an empty entry is added. Each row's click opens the right picker with
     * its index as the flag.
     */
    private void addJumpViewWithData(final List<GoodsPropertyValueTree.Data> propertyData, List<GoodsDetailEditModel.DataEntity.PsEntity> zipPropertyData) {
        LinearLayout skuContainer = (LinearLayout) findViewById(R.id.skuContainer);
        if (skuContainer != null) {
            skuContainer.removeAllViews();
            goodPerpertyLayout.clear();
            if (propertyData != null && propertyData.size() != 0) {
                skuContainer.setVisibility(View.VISIBLE);
                goodPerpertyValue.clear();
                for (int i = 0; i < propertyData.size(); i++) {
                    JumpVIew jumpLayout = new JumpVIew(this);
                    LinearLayout.LayoutParams jumpLayoutParam = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            DensityUtils.dip2px(this, 48.0F));
                    jumpLayout.setTag(propertyData.get(i));
                    jumpLayout.setLeftText(propertyData.get(i).name);
                    jumpLayout.setShowBottomLine(true);
                    boolean matched = false;
                    if(zipPropertyData != null){
                        String pid = propertyData.get(i).pid;
                        for(int j = 0;j < zipPropertyData.size();j++){
                            GoodsDetailEditModel.DataEntity.PsEntity psEntity = zipPropertyData.get(j);
                            if(pid.equals(psEntity.pid)) {
                                // The mandatory flag is copied from the tree so isMustBack can
                                // read it from the value entry.
                                psEntity.is_must_prop=propertyData.get(i).is_must_prop;
                                goodPerpertyValue.add(i, psEntity);
                                matched = true;
                                jumpLayout.setRightText(psEntity.showname);
                                setTextColor(jumpLayout,true);
                                changePerpertyStatus(propertyData.get(i).property_value, psEntity.pvid_str);
                                break;
                            }
                        }
                    }
                    if (!matched) {
                        GoodsDetailEditModel.DataEntity.PsEntity entity = new GoodsDetailEditModel.DataEntity.PsEntity();
                        entity.is_must_prop=propertyData.get(i).is_must_prop;
                        goodPerpertyValue.add(entity);

                        if("0".equals(propertyData.get(i).is_must_prop)){
                            setTextColor(jumpLayout,false);
                        }

                    }
                    final int position = i;

                    jumpLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (propertyData.get(position) != null) {
                                if (propertyData.get(position).haveSub) {

                                    // 可输入属性确保存在自定义组
                                    {
                                        // Input properties get a "自定义组" group (vid "$") if they
                                        // lack one, so the picker has a place for typed values. It
                                        // is added only once, because later taps find it by name.
                                        GoodsPropertyValueTree.Data mData = propertyData.get(position);
                                        if (mData != null && mData.is_input_prop.equals("1")) {
                                            GoodsPropertyValueTree.Data.PropertyValueEntity mPropertyValueEntity = null;
                                            for (int m = 0; m < propertyData.get(position).property_value.size(); m++) {
                                                GoodsPropertyValueTree.Data.PropertyValueEntity temp = propertyData.get(position).property_value.get(m);
                                                if (temp != null) {
                                                    if ("自定义组".equals(temp.name)) {
                                                        mPropertyValueEntity = temp;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (mPropertyValueEntity == null) {
                                                GoodsPropertyValueTree.Data.PropertyValueEntity mInputGroupPropertyValueEntity = new GoodsPropertyValueTree.Data.PropertyValueEntity();
                                                mInputGroupPropertyValueEntity.parent_vid = mData.pid;
                                                mInputGroupPropertyValueEntity.vid = "$";
                                                mInputGroupPropertyValueEntity.name = "自定义组";
                                                mInputGroupPropertyValueEntity.isSelect = false;
                                                propertyData.get(position).property_value.add(mInputGroupPropertyValueEntity);
                                            }
                                        }
                                    }
                                    ActivityPropertySuperListMain.startWithData(ActivityGoodsAddNew.this, propertyData.get(position), "" + position);
                                } else {
                                    ActivityPropertyListMain.startWithData(ActivityGoodsAddNew.this, propertyData.get(position), "" + position);
                                }
                            }
                        }
                    });
                    skuContainer.addView(jumpLayout, jumpLayoutParam);
                    goodPerpertyLayout.add(jumpLayout);
                }
            } else {
                skuContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks as selected, recursively through sub, every value whose vid appears in zipSelectId.
     * That string is the ":"-joined pvids that initSelectPropertyList builds, for example "12:15".
     */
    private void changePerpertyStatus(List<GoodsPropertyValueTree.Data.PropertyValueEntity> propertyData, String zipSelectId) {
        if (propertyData == null || TextUtils.isEmpty(zipSelectId)) {
            return;
        }
        for (GoodsPropertyValueTree.Data.PropertyValueEntity tempp : propertyData) {
            if (zipSelectId.contains(tempp.vid)) {
                tempp.isSelect = true;
            }
            changePerpertyStatus(tempp.sub, zipSelectId);
        }
    }

    /**
     * Needs a shop id. In edit or quick mode, use_transport "0" shows the free-fee input, and any
     * other value shows the template with the same trans_id. In new mode a single template with
     * trans_id "-1" means only the free-fee option exists.
     */
    private void requestShippingFeeModel() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Account account = HiGirl.getInstance().getAccount();
        if(TextUtils.isEmpty(account.shop_id)){
            return;
        }
        nvps.add(new BasicNameValuePair("shop_id", account.shop_id));

        RequestHelper.getWithLogin(this, nvps, ApiEndpoints.transportAllPath,
                new ApiCallback<String>() {
                    @Override
                    public void onException(ApiException exception) {
                        AppToast.showError(exception, "获取物流模版失败");
                    }

                    @Override
                    public void onComplete(String response) {
                        try {
                            transFeeModel = HiGirl.getInstance().getHelper().fromJson(response, TransFeeModel.class);
                            if (transFeeModel != null && transFeeModel.data != null && transFeeModel.data.size()>0) {
                                TransFeeModel.Data defalutModel = transFeeModel.data.get(0);
                                if(goodsDetailModel!=null){ // 编辑模式
                                	if(!"0".equals(goodsDetailModel.use_transport)){ // 使用模版
                                        shippingFeeUseModel.setVisibility(View.VISIBLE);
                                        shippingFeeUseSelf.setVisibility(View.GONE);
                                        for(int i=0;i<transFeeModel.data.size();i++){
                                            TransFeeModel.Data data = transFeeModel.data.get(i);
                                            if(data.trans_id.equals(goodsDetailModel.use_transport)){
                                                shippingFeeUseModel.setText(data.trans_title);
                                                mGoodsModel.use_transport = goodsDetailModel.use_transport;
                                                break;
                                            }
                                        }
                                    }else{ // 不使用模版，自定义运费
                                        shippingFeeUseModel.setVisibility(View.GONE);
                                        shippingFeeUseSelf.setVisibility(View.VISIBLE);
                                        etShippingFee.setText(goodsDetailModel.shipping_fee);
                                    }
                                }else{ // 新增模式 默认运费模版
                                    if(transFeeModel.data.size()==1&&"-1".equals(defalutModel.trans_id)){ // 自定义运费内容, 只显示自定义运费菜单
                                        shippingFeeUseModel.setVisibility(View.GONE);
                                        shippingFeeUseSelf.setVisibility(View.VISIBLE);
                                    }else{
                                        shippingFeeUseModel.setVisibility(View.VISIBLE);
                                        shippingFeeUseSelf.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppToast.showShortToast("获取物流模版失败");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取商品详情（编辑或快速上新）
     */
    private void requestGoodsDetail(String goodsId) {
        // Edit mode reads the goods by goods_id. Quick mode asks a separate endpoint with the
        // spu_id and leaves the category and property tree to the user's later category pick.
        showDialog();
        List<NameValuePair> mPairList = new ArrayList<>();
        String requestPath = ApiEndpoints.goodsDetailPath;
        if (mType == 1) {
            mPairList.add(new BasicNameValuePair("goods_id", goodsId));
        } else if (mType == 2) {
            mPairList.add(new BasicNameValuePair("spu_id", goodsId));
            requestPath = "goods_service/goods/CreateGoodsWithSpuId";
        }
        RequestHelper.getWithLogin(this, mPairList, requestPath, new ApiCallback<GoodsDetailEditModel>() {

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
                AppToast.showError(exception, "获取商品详情错误");
            }

            @Override
            public void onComplete(GoodsDetailEditModel response) {
                dismissDialog();
                if (response != null && response.code == 0 && response.data != null) {
                    goodsDetailModel = response.data;
                    if (mType == 1) {
                        mGoodsModel.category_id = goodsDetailModel.category_id;
                        getGetPropertyValueTree(goodsDetailModel.category_id);
                        if (goodsDetailModel.edit_hotword > 0) {
                            getHotwordData(mGoodsModel.category_id);
                        }
                    }
                    initEditGoodsDetail(goodsDetailModel);
                    // 请求物流模版
                    requestShippingFeeModel();
                } else {
                    AppToast.showShortToast("获取商品详情错误");
                }
            }
        });
    }

    /**
     * 用商品详情回填界面
     */
    private void initEditGoodsDetail(GoodsDetailEditModel.DataEntity detail) {
        // Fills the form from the detail. List images get name set to their existing image id, so
        // getmodel sends them again without a new upload, and filePath set so the preview reorder
        // result can match them.
        if (detail != null && detail.main_image != null && !TextUtils.isEmpty(detail.main_image.image_original)) {
            HiGirl.getInstance().getImageWrapper().displayImage(detail.main_image.image_original, showChoosPicMain, ImageOptions.defaultOptions);
            mainImage = detail.main_image.image_original;
            mainUploadImageModel.visible = true;
            mainUploadImageModel.url = detail.main_image.image_id;
            mainUploadImageModel.filePath = mainImage;
            // The saved main image counts as square only when its height equals its width.
            mainImageCroped = detail.main_image.image_height == detail.main_image.image_width;
        }
        ArrayList<String> detailPaths = new ArrayList<>();
        if (detail != null && detail.goods_image != null) {
            for (int i = 0; i < detail.goods_image.size(); i++) {
                GoodsDetailEditModel.GoodsImage image = detail.goods_image.get(i);
                // Images whose id equals the main image are left out of each list, so the main
                // image is not repeated among them.
                if (!image.image_id.equals(detail.main_image.image_id)) {
                    detailPaths.add(image.image_original);
                    GoodsDownloadItem item = new GoodsDownloadItem();
                    item.filePath = image.image_original;
                    item.visible = false;
                    item.name = image.image_id;
                    uploadModeList.add(item);
                }
            }
        }
        if (detailPaths != null && !detailPaths.isEmpty()) {
            mChooseView.getAdapter().setPaths(detailPaths);
        }
        ArrayList<String> purchasePaths = new ArrayList<>();
        if (detail != null && detail.purchase_image_list != null) {
            for (int i = 0; i < detail.purchase_image_list.size(); i++) {
                GoodsDetailEditModel.GoodsImage image = detail.purchase_image_list.get(i);
                if (!image.image_id.equals(detail.main_image.image_id)) {
                    purchasePaths.add(image.image_original);
                    GoodsDownloadItem item = new GoodsDownloadItem();
                    item.filePath = image.image_original;
                    item.visible = false;
                    item.name = image.image_id;
                    purchaseModeList.add(item);
                }
            }
        }
        if (purchasePaths != null && !purchasePaths.isEmpty()) {
            mChooseViewPurchase.getAdapter().setPaths(purchasePaths);
        }
        ArrayList<String> bannerPaths = new ArrayList<>();
        if (detail != null && detail.slide_image_list != null) {
            for (int i = 0; i < detail.slide_image_list.size(); i++) {
                GoodsDetailEditModel.GoodsImage image = detail.slide_image_list.get(i);
                if (!image.image_id.equals(detail.main_image.image_id)) {
                    bannerPaths.add(image.image_original);
                    GoodsDownloadItem item = new GoodsDownloadItem();
                    item.filePath = image.image_original;
                    item.visible = false;
                    item.name = image.image_id;
                    bannerModeList.add(item);
                }
            }
        }
        if (bannerPaths != null && !bannerPaths.isEmpty()) {
            mBannerView.getAdapter().setPaths(bannerPaths);
        }
        if (detail.purchase_prove != null) {
            purchase_prove.setRightText(detail.purchase_prove.name);
            purchase_prove.setTag(detail.purchase_prove.value);
        }
        if (detail.packing != null) {
            packing.setRightText(detail.packing.name);
            packing.setTag(detail.packing.value);
        }
        if (detail.safety_sign != null) {
            safety_sign.setRightText(detail.safety_sign.name);
            safety_sign.setTag(detail.safety_sign.value);
        }
        if (detail.goods_source != null && detail.goods_source.size() > 0) {
            StringBuffer names = new StringBuffer();
            StringBuffer vals = new StringBuffer();
            for (PurchaseItem item : detail.goods_source) {
                names.append(item.name).append(",");
                vals.append(item.value).append(",");
            }
            if (names.length() > 0 && vals.length() > 0) {
                goods_source.setRightText(names.substring(0, names.length() - 1));
                goods_source.setTag(vals.substring(0, vals.length() - 1));
            }
        }
        if (detail.source_type != null) {
            source_type.setRightText(detail.source_type.name);
            source_type.setTag(detail.source_type.value);
        }
        if (detail.detail_purchase_info != null && !TextUtils.isEmpty(detail.detail_purchase_info.template_name)) {
            purchase_description_list.setRightText(detail.detail_purchase_info.template_name);
            purchase_description_list.setTag(detail.detail_purchase_info.template_id);
            setTextColor(purchase_description_list,true);
        }
        if (detail.detail_aftersales_info != null && !TextUtils.isEmpty(detail.detail_aftersales_info.template_name)) {
            aftersales_description_list.setRightText(detail.detail_aftersales_info.template_name);
            aftersales_description_list.setTag(detail.detail_aftersales_info.template_id);
        }
        if (detail.detail_other_info != null && !TextUtils.isEmpty(detail.detail_other_info.template_name)) {
            other_description_list.setRightText(detail.detail_other_info.template_name);
            other_description_list.setTag(detail.detail_other_info.template_id);
            setTextColor(other_description_list,true);
        }
        if (detail.express_path != null && detail.express_path.size() > 0) {
            StringBuffer names = new StringBuffer();
            StringBuffer vals = new StringBuffer();
            for (ExpressItem item : detail.express_path) {
                names.append(item.name).append(",");
                vals.append(item.value).append(",");
            }
            if (names.length() > 0 && vals.length() > 0) {
                dhl_express.setRightText(names.substring(0, names.length() - 1));
                dhl_express.setTag(vals.substring(0, vals.length() - 1));
            }
        }
        if (detail != null) {
            if (!TextUtils.isEmpty(detail.brand_name)) {
                brand.rightText.setText(detail.brand_name);
                brand.setTag(detail.brand_id);
            }
            if (!TextUtils.isEmpty(detail.category_name) && mType == 1) {
                category.rightText.setText(detail.category_name);
            }
            if (!TextUtils.isEmpty(detail.name)) {
                etName.setText(detail.name);
            }
            if (!TextUtils.isEmpty(detail.shipping_fee) && !"0".equals(detail.shipping_fee)
                    && !detail.shipping_fee.equals("null")) {
                etShippingFee.setText("" + detail.shipping_fee);
            }
            if (!TextUtils.isEmpty(detail.desc)) {
                etRecommand.setText(detail.desc);
            }
            if (!TextUtils.isEmpty(detail.merchant_lightspot_name)) {
                merchant_lightspot.rightText.setText(detail.merchant_lightspot_name);
                setTextColor(merchant_lightspot,true);
            }
            if (!TextUtils.isEmpty(detail.shopping_notice_name)) {
                shopping_notice.rightText.setText(detail.shopping_notice_name);
                setTextColor(shopping_notice,true);
            }
            if (!TextUtils.isEmpty(detail.store_type_name)) {
                deliveryPlace.rightText.setText(detail.store_type_name);
                setTextColor(deliveryPlace,true);
            }
            if (!TextUtils.isEmpty(detail.instruction)) {
                etInstruction.setText(detail.instruction);
            }
            if (!TextUtils.isEmpty(detail.sell_start_date)) {
                tvNoticeTime.setText(detail.sell_start_date);
            } else {
                tvNoticeTime.setText("");
            }
            // SKUs are sorted by sale price ascending and the row shows the lowest to the highest.
            // Example: 30, 12.5, 20 show 12.5~30. A single SKU shows its price twice. The sort
            // reorders detail.skus in place, and serverSkus later copies that order.
            if (detail.skus != null && detail.skus.size() > 0) {
                specification.setRightText("已设置");
                // 按售价升序排列
                Collections.sort(detail.skus, new Comparator<GoodsDetailEditModel.Skus>() {
                    @Override
                    public int compare(GoodsDetailEditModel.Skus lhs, GoodsDetailEditModel.Skus rhs) {
                        return Float.valueOf(lhs.sale_price).floatValue()
                                > Float.valueOf(rhs.sale_price).floatValue() ? 1
                                : Float.valueOf(lhs.sale_price).floatValue()
                                < Float.valueOf(rhs.sale_price).floatValue() ? -1 : 0;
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
            // Ids are joined with ":" (the separator updateData splits on) and names with ",". The
            // tag is a StringBuffer, so readers call toString on it.
            if (detail.hotwords != null && detail.hotwords.size() > 0) {
                StringBuffer ids = new StringBuffer();
                StringBuffer names = new StringBuffer();
                for (GoodsDetailEditModel.HotwordItem item : detail.hotwords) {
                    if (ids.length() == 0) {
                        ids.append(item.tag_id);
                        names.append(item.tag_name);
                        continue;
                    }
                    ids.append(":").append(item.tag_id);
                    names.append(",").append(item.tag_name);
                }
                junpHotword.setRightText(names.toString());
                setTextColor(junpHotword,true);
                junpHotword.setTag(ids);
                junpHotword.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 将商品已选属性按属性id合并
     */
    private List<GoodsDetailEditModel.DataEntity.PsEntity> initSelectPropertyList(List<GoodsPropertyValueTree.Data> propertyData,
            GoodsDetailEditModel.DataEntity detail) {
        // Splits props "pid:vid;..." and props_str "pname:encoded value;..." by position and
        // merges parts with the same pid into one entry. Example: props "1:10;1:11;2:20" gives pid
        // 1 with props "1:10;1:11" and pvid_str "10:11", plus pid 2. Returns null when the detail
        // or either string is missing.
        List<GoodsDetailEditModel.DataEntity.PsEntity> selectList = null;
        if (detail != null && !TextUtils.isEmpty(detail.props) && !TextUtils.isEmpty(detail.props_str)) {
            String[] props = detail.props.split(";");
            String[] propsStr = detail.props_str.split(";");
            selectList = new ArrayList<>();
            int length = props.length;
            for (int i = 0; i < length; i++) {
                if (props != null && props.length != 0 && !TextUtils.isEmpty(props[i])) {
                    String[] ids = props[i].split(":");
                    String[] names = propsStr[i].split(":");
                    GoodsDetailEditModel.DataEntity.PsEntity psEntity = new GoodsDetailEditModel.DataEntity.PsEntity();
                    if (ids != null && ids.length > 0) {
                        psEntity.pid = !TextUtils.isEmpty(ids[0]) && !"null".equals(ids[0]) ? ids[0] : "";
                        psEntity.pstr = names[0];
                    }
                    if (ids != null && ids.length > 1) {
                        psEntity.pvid = !TextUtils.isEmpty(ids[1]) && !"null".equals(ids[1]) ? ids[1] : "";
                        // Only the value name is stored encoded. It is decoded here so showname
                        // can be displayed.
                        psEntity.pvstr = Base64Util.decodeBase64(names[1]);
                        psEntity.pvid_str = psEntity.pvid;
                    }
                    psEntity.props = props[i];
                    psEntity.props_str = propsStr[i];
                    psEntity.showname = psEntity.pvstr;
                    boolean merged = false;
                    for (GoodsDetailEditModel.DataEntity.PsEntity exist : selectList) {
                        if (TextUtils.isEmpty(exist.pid) || !exist.pid.equals(psEntity.pid)) {
                            continue;
                        }
                        exist.props = exist.props + ";" + psEntity.props;
                        exist.props_str = exist.props_str + ";" + psEntity.props_str;
                        exist.showname = exist.showname + "," + psEntity.showname;
                        exist.pvid_str = exist.pvid_str + ":" + psEntity.pvid_str;
                        merged = true;
                        break;
                    }
                    if (!merged) {
                        selectList.add(psEntity);
                    }
                }
            }
        }
        return selectList;
    }

    /**
     * 获取类目下的热词
     */
    private void getHotwordData(String categoryId) {
        // Loads hot words for the category. With none, the row is hidden and its tag cleared, so
        // updateData sends no hotwords.
        showDialog();
        List<NameValuePair> mPairList = new ArrayList<>();
        mPairList.add(new BasicNameValuePair("cid", categoryId));
        RequestHelper.postWithLogin(this, mPairList, "hotword/HotwordListByCid", new ApiCallback<HotWordSelectionResponse>() {

            @Override
            public void onException(ApiException exception) {
                dismissDialog();
            }

            @Override
            public void onComplete(HotWordSelectionResponse response) {
                dismissDialog();
                if (response != null && response.code == 0 && response.data != null && response.data.hotWords != null && response.data.hotWords.size() > 0) {
                    junpHotword.setVisibility(View.VISIBLE);
                    hotwords = response.data;
                } else {
                    junpHotword.setVisibility(View.GONE);
                    junpHotword.setTag("");
                }
            }
        });
    }


    /**
     * Delivery place options. Null until requestDeliverPlace succeeds, which the delivery_place
     * click checks.
     */
    private List<CommonModel.DataEntity> dataList;

    /**
     * 获取保税仓类型
     */
    private void requestDeliverPlace() {
        // Loads the delivery place list used by the delivery_place row. The response is stored
        // without checks, and on failure dataList stays null.
        RequestHelper.getWithLogin(this, new ArrayList<NameValuePair>(), ApiEndpoints.storeTypeMapListPath, new ApiCallback<CommonModel>() {

            @Override
            public void onException(ApiException e) {
                AppToast.showError(e, "获取商家保税仓类型错误");
            }

            @Override
            public void onComplete(CommonModel commonModel) {
                dataList = commonModel.data;
            }
        });
    }

    /**
     * List adapter for showChooseArea. A tap is matched back by the row's shown name, and fromtype
     * decides whether it sets the delivery place or the weight unit.
     */
    private class CommentAdapter extends BaseAdapter {

        private List<CommonModel.DataEntity> modelTitles;
        private AlertDialog mAlertDialog;
        private int fromtype = 0;

        public CommentAdapter(AlertDialog mAlertDialog,List<CommonModel.DataEntity> list,int fromtype) {
            this.mAlertDialog = mAlertDialog;
            modelTitles = list;
            this.fromtype = fromtype;
        }

        @Override
        public int getCount() {
            return modelTitles != null ? modelTitles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return modelTitles != null && modelTitles.size() > position ? modelTitles.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A row's view is inflated and given its listener once. The listener reads the row's
            // current text at click time, so it stays right when ListView reuses the view for
            // another position.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.category_item, null, true);
                view.findViewById(R.id.bn_front).setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String showname = ((JumpVIew)v.findViewById(R.id.category_item_text)).leftText.getText().toString();
                        switch (fromtype){
                            case 1:
                                for (CommonModel.DataEntity place : modelTitles) {
                                    if (showname.equals(place.name)) {
                                        deliveryPlace.rightText.setText(showname);
                                        deliveryPlace.setRightTextColor(R.color.text_gray_656074);
                                        // The place id becomes store_type, and the
                                        // bonded-warehouse row is shown only for id "3".
                                        mGoodsModel.store_type = place.id;
                                        mdeliveryPlaceBondwarehouse.setVisibility("3".equals(place.id) ? View.VISIBLE : View.GONE);
                                    }
                                }
                                break;
                            case 2:
                                if(!TextUtils.isEmpty(showname)){
                                    goodUnit.rightText.setText(showname);
                                }else{
                                    goodUnit.rightText.setText("千克");
                                }
                                goodUnit.setRightTextColor(R.color.text_gray_656074);
                                break;
                        }
                        mAlertDialog.dismiss();
                    }
                });
            }
            if(modelTitles!=null && modelTitles.size() > position){
                JumpVIew jump = (JumpVIew)view.findViewById(R.id.category_item_text);
                jump.leftText.setText(modelTitles.get(position).name);
                jump.setLeftTextColor(R.color.text_gray_656074);
            }
            return view;
        }
    }

}
