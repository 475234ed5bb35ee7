/*
 * Shows one goods item in detail: the id and order type arrive in the Intent, onCreate posts the
 * id to the detail endpoint, and a successful reply is parsed into goodDetail and drawn by
 * bindDetail. bindDetail fills the tip block, prices, discount badge, looping banner, long images,
 * attribute rows and notice sections. The bottom bar then acts on the loaded goodDetail: edit, put
 * on or take off the shelf, delete, or share. Each shelf or delete call returns RESULT_OK with
 * "editgoods" and the order type, then finishes. Order type 4 swaps the shelf control to
 * put-on-shelf and disables sharing; group sharing builds a chat message from goodDetail and the
 * cached shop info.
 */
package com.valnorix.higirl.ui.my_goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.util.Logger;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.chat.GroupChatMessageContract;
import com.valnorix.higirl.background.chat.MessageConverter;
import com.valnorix.higirl.background.model.Account;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.background.model.goods.GoodDetailModel;
import com.valnorix.higirl.background.model.main.HomeIndexShopBaseModel;
import com.valnorix.higirl.im.ImApi;
import com.valnorix.higirl.im.model.ChatMessage;
import com.valnorix.higirl.im.model.SendMessageResponse;
import com.valnorix.higirl.ui.account.GroupInfoCache;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.goods_upload_new.ActivityGoodsAddNew;
import com.valnorix.higirl.ui.my_goods.transformer.AlphaPageTransformer;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.DensityUtil;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.buycircle.ShareHelper;
import com.valnorix.higirl.widget.CirPageIndicator;
import com.valnorix.higirl.widget.IndexChangeListener;
import com.valnorix.higirl.widget.dialog.AlertDialogs;
import com.valnorix.higirl.widget.dialog.ShareView;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Listens for its own clicks, banner index changes and share-panel callbacks, so every bottom-bar
 * action and share target is handled here.
 */
public class ActivityGoodsItemInfo extends BaseActivity implements View.OnClickListener, ViewGoodInfoRecommend.RecommendSelectListener, IndexChangeListener, ShareView.ShareClickListener {
    /**
     * Auto-playing pager whose pages come from bannerViews, which has one padding page at each end
     * when there is more than one slide image.
     */
    public AutoBannerViewPager bannerPager;
    private CirPageIndicator pageIndicator;
    /**
     * Read from the Intent with 1 as the default; the value 4 switches the screen to put-on-shelf
     * mode in initViews, setListeners, onClick and confirmDeleteGoods.
     */
    private int orderType = 1;
    private String goodsId;

    private HomeIndexShopBaseModel shopModel;

    private LinearLayout imageContainer;
    private LinearLayout otherImageContainer;
    private ImageView mainImageView;
    private TextView goodsNameView;
    private TextView finalPriceView;
    private TextView listPriceView;
    private TextView descView;
    private TextView highlightView;
    private View buyerNotesView;
    private View howToUseView;
    private LinearLayout attributesLayout;
    private ViewStub soldOutStub;

    /**
     * 上下架控件
     */
    private View updownloadView;
    private View shareView;
    private View deleteView;
    private ImageView updownloadImage;
    private TextView updownloadText;
    private View editView;

    private ShareHelper shareHelper;
    /**
     * Null until the detail request succeeds; every action and share handler checks it and its
     * data first, so taps made before loading do nothing.
     */
    private GoodDetailModel goodDetail;
    private List<GoodDetailModel.Image> slideImages;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Prebuilt banner pages in display order, including the padding pages; the adapter returns
     * these same views rather than inflating new ones.
     */
    private ArrayList<View> bannerViews;
    /**
     * Holds only the main image URL, added in bindDetail, so the picture browser opened from the
     * main image always starts at index 0.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Parallel to bannerViews: entry k is the slide index that page k shows, so the padding pages
     * point back to real images.
     */
    private ArrayList<Integer> bannerPositions = new ArrayList<>();
    private List<ImageInfoModel> imageInfos = new ArrayList<>();
    private int requestCode = 101;

    /**
     * The id and order type are passed in the Intent. Every instance reads its own values from
     * its Intent, and loadDetail reads goodsId when the screen is created.
     */
    public static void start(Activity activity, int order_type, String good_id) {
        Intent intent = new Intent(activity, ActivityGoodsItemInfo.class);
        intent.putExtra("good_id", good_id);
        intent.putExtra("order_type", order_type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shared helper that the share callbacks use to send to the various share targets.
        shareHelper = HiGirl.getInstance().getUtilsHolder();
        goodsId = getIntent().getStringExtra("good_id");
        orderType = getIntent().getIntExtra("order_type", 1);
        // The layout is set here, before super.onCreate runs.
        setContentView(R.layout.activity_goods_item_info);
        super.onCreate(savedInstanceState);
        // Group info comes from a local cache; without it the login screen is opened, but the
        // detail request below is still sent.
        shopModel = GroupInfoCache.loadGroupInfo();
        if (shopModel == null) {
            HiGirl.getInstance().startLoginActivity(this);
        }
        loadDetail();
    }

    @Override
    protected void getViews() {
        otherImageContainer = (LinearLayout) findViewById(R.id.other_image_container);
        updownloadImage = (ImageView) findViewById(R.id.updownload_image);
        imageContainer = (LinearLayout) findViewById(R.id.mainImageLayout);
        updownloadText = (TextView) findViewById(R.id.updownload_text);
        mainImageView = (ImageView) findViewById(R.id.mainImage);
        goodsNameView = (TextView) findViewById(R.id.good_item_name);
        finalPriceView = (TextView) findViewById(R.id.good_item_final_price);
        listPriceView = (TextView) findViewById(R.id.good_item_total_price);
        // Draws the list price with a strike-through line so that it reads as the old price beside
        // the final price.
        listPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        descView = (TextView) findViewById(R.id.good_item_desc);
        highlightView = (TextView) findViewById(R.id.good_item_liangdian);
        attributesLayout = (LinearLayout) findViewById(R.id.good_item_attributes);

        editView = findViewById(R.id.goods_detail_edit);
        updownloadView = findViewById(R.id.goods_detail_updownload);
        shareView = findViewById(R.id.goods_detail_share);
        deleteView = findViewById(R.id.goods_detail_delete);
        buyerNotesView = findViewById(R.id.buyer_notes);
        howToUseView = findViewById(R.id.how_to_use);

        // Kept as a stub so that the tip layout is only inflated when the detail has audit tips.
        soldOutStub = (ViewStub) findViewById(R.id.vs_sold_out_tips);

        bannerPager = (AutoBannerViewPager) findViewById(R.id.bannerImages);
        pageIndicator = (CirPageIndicator) findViewById(R.id.cirPageIndicator);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("单品详情");

        // In order type 4 the shelf button becomes a put-on-shelf button and share is drawn at
        // half alpha; setListeners gives share no click listener in this mode, so it is dimmed and
        // inert.
        if (orderType == 4) {
            updownloadImage.setImageResource(R.drawable.goods_details_add);
            updownloadText.setText("上架");
            updownloadView.setVisibility(View.VISIBLE);
        shareView.setAlpha(0.5f);
        }
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        editView.setOnClickListener(this);
        updownloadView.setOnClickListener(this);
        // Share is only clickable outside order type 4, matching the dimming done in initViews.
        if(orderType != 4) {
            shareView.setOnClickListener(this);
        }
        deleteView.setOnClickListener(this);
        mainImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
                finish();
                break;

            case R.id.mainImage:
                openPictureBrowser(0);
                break;

            case R.id.goods_detail_edit:
                // Editing needs a loaded goods id; it passes the id and the current order type to
                // the add/edit screen.
                if(goodDetail != null && goodDetail.data != null && !TextUtils.isEmpty(goodDetail.data.goods_id)) {
                    ActivityGoodsAddNew.open(ActivityGoodsItemInfo.this, goodDetail.data.goods_id, orderType, 1);
                }
                break;

            case R.id.goods_detail_updownload:
                // The same button puts the item on the shelf in order type 4 and takes it off
                // otherwise; the id is captured here so the dialog callback uses the value from
                // the moment of the tap.
                if (goodDetail != null && goodDetail.data != null) {
                    final String goods_id = goodDetail.data.goods_id;
                    if (orderType == 4) {
                        AlertDialogs.showAlert("", "确定要发布商品吗？",
                                ActivityGoodsItemInfo.this, new
                                AlertDialogs.AlertClickListener() {
                                    @Override
                                    public void onAlertDlgClicked(boolean ok) {
                                        if (ok) {
                                            putOnShelf(goods_id);
                                        }
                                    }
                                });
                    } else {
                        AlertDialogs.showAlert("", "确定要下架商品吗？",
                                ActivityGoodsItemInfo.this, new
                                AlertDialogs.AlertClickListener() {
                                    @Override
                                    public void onAlertDlgClicked(boolean ok) {
                                        if (ok) {
                                            offShelf(goods_id);
                                        }
                                    }
                                });
                    }
                }
                break;

            case R.id.goods_detail_share:
                // Reuses a share panel already attached to this activity if there is one, and only
                // builds a new one otherwise, with this activity as the click listener.
                ShareView view = ShareView.getShareView(this);
                if (view == null) {
                    view = new ShareView(this, this);
                }
                view.show();
                break;

            case R.id.goods_detail_delete:
                // Deletion goes through a confirmation dialog whose text depends on the order
                // type.
                if (goodDetail != null && goodDetail.data != null)
                    confirmDeleteGoods(goodDetail.data.goods_id);

                break;

        }
    }

    private void openPictureBrowser(int position) {
        // The bounds check makes the tap a no-op until the main image URL has been added, e.g.
        // when the detail has no main image.
        if (imageUrls != null && imageUrls.size() > position) {
            Intent intent = new Intent(this, BrowsePictureActivity.class);
            intent.putExtra("EXTRA_POSITION", position);
            intent.putExtra("arraylist", imageUrls);
            intent.putExtra("EXTRA_SHOW_FROM", BrowsePictureActivity.ShowFrom.Default);
            startActivity(intent);
        }
    }

    // view model to view bindings
    private void bindDetail(final GoodDetailModel detail) {
        // Binds only when the parsed reply has a data object; every field below is then shown or
        // hidden on its own, so a missing field leaves the layout default in place.
        if (detail != null && detail.data != null) {
           // Problem tips are added first, then a divider if both kinds exist, then advise tips,
           // all into the inflated tip layout; each section adds a title row when its title is
           // present and one bullet row per list entry.
           if (detail.isHasAdviseTips() || detail.isHasProblemTips()) {
                // Inflation replaces the stub, and the tip rows are added to the inflated layout
                // looked up by its own id on the next line.
                soldOutStub.inflate();
               LinearLayout rootView = (LinearLayout) findViewById(R.id.vs_sold_out_tips_layout);
               if (detail.isHasProblemTips()) {
                   String title = detail.data.auditProblem.title;
                   List<String> list = detail.data.auditProblem.list;
                   if (!TextUtils.isEmpty(title)) {
                       TextView tagTextView = createTipView(true);
                       tagTextView.setText(title);
                       rootView.addView(tagTextView);
                   }

                   if (list != null && list.size() > 0) {
                       for (String tip : list) {
                           TextView tipTextView = createTipView(false);
                           tipTextView.setText(tip);
                           rootView.addView(tipTextView);
                       }
                   }
               }

               // divider
               if (detail.isHasAdviseTips() && detail.isHasProblemTips()) {
                   addDivider(rootView);
               }

               if (detail.isHasAdviseTips()) {
                   String title = detail.data.auditAdvise.title;
                   List<String> list = detail.data.auditAdvise.list;
                   if (!TextUtils.isEmpty(title)) {
                       TextView tagTextView = createTipView(true);
                       tagTextView.setText(title);
                       rootView.addView(tagTextView);
                   }

                   if (list != null && list.size() > 0) {
                       for (String tip : list) {
                           TextView tipTextView = createTipView(false);
                           tipTextView.setText(tip);
                           rootView.addView(tipTextView);
                       }
                   }
               }
           }

            // The main image URL also goes into imageUrls, which is the only entry
            // openPictureBrowser can show.
            if (!TextUtils.isEmpty(detail.data.main_image)) {
                ImageWrapper.with(this).load(detail.data.main_image).into(mainImageView);
                imageUrls.add(detail.data.main_image);
            }

            // The badge is worked out from the two price strings before they are written to their
            // views.
            updateSaleBadge(detail);

            if (!TextUtils.isEmpty(detail.data.goods_name)) {
                goodsNameView.setText(detail.data.goods_name);
            }

            if (!TextUtils.isEmpty(detail.data.goods_final_price)) {
                finalPriceView.setText("¥" + detail.data.goods_final_price);
            }

            if (!TextUtils.isEmpty(detail.data.goods_list_price)) {
                listPriceView.setText("¥" + detail.data.goods_list_price);
            }

            if (!TextUtils.isEmpty(detail.data.goods_desc)) {
                descView.setText(detail.data.goods_desc);
            } else
                descView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(detail.data.merchant_lightspot)) {
                highlightView.setText(detail.data.merchant_lightspot);
            } else
                highlightView.setVisibility(View.GONE);

            // The banner is set up only when there are slide images: pages are built first, then
            // the adapter, the transformer, the auto-play settings and the indicator are attached.
            if (detail.data.slide_image_list != null && detail.data.slide_image_list.size() > 0) {
                slideImages = detail.data.slide_image_list;
                fillBannerViews();
                bannerAdapter = new BannerPagerAdapter();
                bannerAdapter.notifyDataSetChanged();
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setPageTransformer(true, new AlphaPageTransformer());
                bannerPager.setPageChangeDuration(800);
                bannerPager.setSpeed(4000);
                bannerPager.setSmoothScroll(false);
                bannerPager.startAutoPlay();
                pageIndicator.setViewPager(bannerPager);
                pageIndicator.setChangeViewCallback(this);
                // With more than one image the pager starts at item 1, skipping the leading
                // padding page so that the first real image shows; with a single image there is no
                // padding and item 0 is used.
                if (slideImages.size() > 1) {
                    pageIndicator.setAutoScroll(true);
                    bannerPager.setCurrentItem(1);
                }
            }

            // Each long image is added full width with its height following the image; the first
            // has no top margin and the rest get 20dp, and a tap opens the preview at that image's
            // index.
            if (detail.data.goods_image_new != null && detail.data.goods_image_new.size() > 0) {
                for (int i = 0; i < detail.data.goods_image_new.size(); i++) {
                    ImageView other = new ImageView(this);
                    ImageWrapper.with(this).load(detail.data.goods_image_new.get(i).image_original).into
                            (other);
                    // Copies the loop index into a final local so that the click listener created
                    // in this pass keeps its own index.
                    final int j = i;
                    other.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreviewPicActivity.launch(ActivityGoodsItemInfo.this, j, detail.data
                                    .goods_image_new);
                        }
                    });
                    other.setScaleType(ImageView.ScaleType.FIT_XY);
                    other.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup
                            .LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (i == 0) {
                        param.setMargins(0, 0, 0, 0);
                    } else {
                        param.setMargins(0, DensityUtil.dpToPx(20), 0, 0);
                    }
                    other.setLayoutParams(param);
                    otherImageContainer.addView(other);
                }
            }

            // SKU attributes are added before general attributes in the same layout; entries with
            // an empty label or value are skipped.
            if (detail.data.sku_attr_field_list != null && detail.data.sku_attr_field_list.size() > 0) {
                for (GoodDetailModel.SkuAttrField attr : detail.data.sku_attr_field_list) {
                    if (attr != null && !TextUtils.isEmpty(attr.text) && !TextUtils.isEmpty(attr.value)) {
                        addAttributeView(attr.text, attr.value, attributesLayout);
                    }
                }
            }

            if (detail.data.attr_field_list != null && detail.data.attr_field_list.size() > 0) {
                for (GoodDetailModel.SkuAttrField attr : detail.data.attr_field_list) {
                    if (attr != null && !TextUtils.isEmpty(attr.text) && !TextUtils.isEmpty(attr.value)) {
                        addAttributeView(attr.text, attr.value, attributesLayout);
                    }
                }
            }

            // With stock "0" the shelf button is dimmed and made unclickable; any other value, or
            // an empty one, leaves it active.
            if (!TextUtils.isEmpty(detail.data.goods_repertory) && "0".equals(detail.data.goods_repertory)) {
                this.updownloadView.setClickable(false);
                this.updownloadView.setAlpha(0.5f);
            }

            // Each notice section reuses a shared row layout with title and content views; it is
            // shown with a fixed title only when its text is non-empty, and hidden otherwise.
            if (!TextUtils.isEmpty(detail.data.shopping_notice)) {
                buyerNotesView.setVisibility(View.VISIBLE);
                ((TextView) buyerNotesView.findViewById(R.id.title)).setText("购买须知");
                ((TextView) buyerNotesView.findViewById(R.id.content)).setText(detail.data.shopping_notice);
            } else {
                buyerNotesView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(detail.data.goods_instruction)) {
                howToUseView.setVisibility(View.VISIBLE);
                ((TextView) howToUseView.findViewById(R.id.title)).setText("使用说明");
                ((TextView) howToUseView.findViewById(R.id.content)).setText(detail.data.goods_instruction);
            } else {
                howToUseView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Title rows are plain 12-size text; item rows also get a bullet icon on the left with 5dp gap
     * and 2dp extra top padding.
     */
    private TextView createTipView(boolean isTitle) {
        TextView view = new TextView(this);
        view.setTextSize(12);
        view.setTextColor(getResources().getColor(R.color.common_white_gray));
        if (!isTitle) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_white_point, 0, 0, 0);
            view.setCompoundDrawablePadding(DensityUtils.dip2px(this, 5));
            view.setPadding(view.getPaddingLeft(), DensityUtils.dip2px(this, 2), view.getPaddingRight(), view.getPaddingBottom());
        }
        return view;
    }


    private void addDivider(LinearLayout layout) {
        View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.white_30));
        layout.addView(divider);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.topMargin = params.bottomMargin = DensityUtils.dip2px(this, 10);
        divider.setLayoutParams(params);
    }


    /**
     * Shows the progress dialog, then posts goods_id with login to "goods/detail"; every outcome
     * dismisses the dialog before doing anything else.
     */
    private void loadDetail() {
        showDialog();
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("goods_id", goodsId));
        RequestHelper.postWithLogin(this, pairs, "goods/detail", new ApiCallback<String>() {
            @Override
            public void onComplete(String o) {
                handleResponse(o);
            }

            @Override
            public void onException(ApiException e) {
                dismissDialog();
                AppToast.showError(e, "获取单品详情失败");
            }

            public void handleResponse(String response) {
                dismissDialog();
                // A reply that parses with code 0 is stored and bound; a non-zero code shows the
                // server message if present, and an empty reply, a failed parse or a missing
                // message all show the same generic error.
                if (!TextUtils.isEmpty(response)) {
                    goodDetail = HiGirl.getInstance().getHelper().fromJson(response, GoodDetailModel.class);
                    if (goodDetail != null) {
                        if (goodDetail.code == 0) {
                            bindDetail(goodDetail);
                        } else if (!TextUtils.isEmpty(goodDetail.message)) {
                            AppToast.showShortToast(goodDetail.message);
                        } else {
                            AppToast.showShortToast("获取单品详情失败");
                        }
                    } else
                        AppToast.showShortToast("获取单品详情失败");

                } else {
                    AppToast.showShortToast("获取单品详情失败");
                }
            }
        });
    }

    /**
     * Inflates one label/value row into the container; empty input adds nothing, so callers may
     * pass unchecked values.
     */
    private void addAttributeView(String key, String value, LinearLayout container) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
            return;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.goods_item_info_atttribute, null);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView valueView = (TextView) view.findViewById(R.id.value);
        nameView.setText(key);
        valueView.setText(value);
        container.addView(view);
    }

    /**
     * Shows the badge only when the final price is at most 7/10 of the list price, splitting the
     * ratio times 10 into a leading digit and the next two characters. Example: final "59" and
     * list "100" give 590 / 100 = 5.9, which is shown as "5" and ".9".
     */
    private void updateSaleBadge(GoodDetailModel detail) {
        TextView sale1 = (TextView) findViewById(R.id.sale1);
        TextView sale2 = (TextView) findViewById(R.id.sale2);
        if (detail == null || detail.data == null || TextUtils.isEmpty(detail.data.goods_list_price) || TextUtils
                .isEmpty(detail.data.goods_final_price)) {
            findViewById(R.id.saleView).setVisibility(View.GONE);
            return;
        }
        // The division is done in float and then widened to double, so the text can carry float
        // noise: 5.9f becomes "5.900000095367432", and only the first three characters are used.
        float a = Float.parseFloat(detail.data.goods_final_price) * 10;
        double ab = a / Float.parseFloat(detail.data.goods_list_price);
        // Example: final "80" and list "100" give 8.0, which is above 7, so the badge is hidden.
        if (ab > 7) {
            findViewById(R.id.saleView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.saleView).setVisibility(View.VISIBLE);
            String a1 = ab + "";
            String s1 = a1.substring(0, 1);
            String s2 = a1.substring(1, 3);
            sale1.setText(s1);
            sale2.setText(s2);
        }
    }

    @Override
    public void onRecommendSelected(String url) {
    }


    /**
     * Both order-type paths call the same delete endpoint; only the confirmation text differs.
     */
    protected void confirmDeleteGoods(final String mGoodsId) {
        AlertDialogs.showAlert("",
                orderType == 4 ? "是否确认删除商品？" : "是否确认下架并且删除商品？",
                this, new
                AlertDialogs.AlertClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean ok) {
                        if (ok) {
                            offShelfAndDelete(mGoodsId);
                        }
                    }
                });
    }

    /**
     * Calls the delete endpoint with the goods id; on code 0 it returns RESULT_OK with "editgoods"
     * and the order type so the caller can refresh, then closes. Any other result only closes the
     * progress dialog.
     */
    private void offShelfAndDelete(final String goods_id) {
        if (!TextUtils.isEmpty(goods_id)) {
            showDialog("正在下架商品");
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("goods_id", goods_id));
            RequestHelper.get(this, params, ApiEndpoints
                    .deleteGoodsPath, new ApiCallback<String>() {
                @Override
                public void onComplete(String o) {
                    handleResponse(o);
                }

                @Override
                public void onException(ApiException e) {
                    dismissDialog();
                }

                public void handleResponse(String response) {
                    dismissDialog();
                    Logger.logInfo("goods title:" + response);
                    // The reply is parsed without an empty check here, unlike putOnShelf.
                    CommonModel model = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                    if (model != null && model.code == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("editgoods", true);
                        intent.putExtra("order_type", orderType);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Calls the on-sale endpoint; success returns the same result extras as the other shelf
     * actions and closes, then shows the server message or a default success text.
     */
    private void putOnShelf(final String goods_id) {
        if (!TextUtils.isEmpty(goods_id)) {
            showDialog("正在上架商品");
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("goods_id", goods_id));
            RequestHelper.get(this, params, ApiEndpoints.onSalePath,
                    new ApiCallback<String>() {
                        @Override
                        public void onComplete(String o) {
                            handleResponse(o);
                        }

                        @Override
                        public void onException(ApiException e) {
                        dismissDialog();
                        }

                        public void handleResponse(String response) {
                          dismissDialog();
                            if (!TextUtils.isEmpty(response)) {
                                CommonModel model = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                                if (model != null && model.code == 0) {
                                    Intent intent = new Intent();
                                    intent.putExtra("editgoods", true);
                                    intent.putExtra("order_type", orderType);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    // The toast is shown after finish(); a toast is not tied to
                                    // the activity's window, so it still appears.
                                    if (!TextUtils.isEmpty(model.message)) {
                                      AppToast.showShortToast(model.message);
                                    } else {
                                      AppToast.showShortToast("上架成功");
                                    }
                                } else if (model != null && !TextUtils.isEmpty(model.message)) {
                                  AppToast.showShortToast(model.message);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Calls the off-sale endpoint; the server message is shown whatever the code, and only code 0
     * sets the result and closes the screen.
     */
    private void offShelf(final String goods_id) {
        if (!TextUtils.isEmpty(goods_id)) {
            showDialog("正在下架商品");
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("goods_id", goods_id));
            RequestHelper.get(this, params, ApiEndpoints
                    .offSalePath, new ApiCallback<String>() {
                @Override
                public void onComplete(String o) {
                    handleResponse(o);
                }

                @Override
                public void onException(ApiException e) {
                dismissDialog();
                }

                public void handleResponse(String response) {
                 dismissDialog();
                    Logger.logInfo("goods title:" + response);
                    CommonModel model = HiGirl.getInstance().getHelper().fromJson(response, CommonModel.class);
                    if (model == null) {
                        return;
                    }
                    AppToast.showShortToast(model.message);
                    if (model.code == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("editgoods", true);
                        intent.putExtra("order_type", orderType);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }


    // Share

    @Override
    public void onWeChatClick() {
        // Both WeChat targets need the WeChat API object and pass the main image view itself,
        // whereas the QQ targets pass the main image URL.
        if (HiGirl.getInstance().getWxApi() != null && goodDetail != null
                && goodDetail.data != null) {
            shareHelper.shareToSessionWithView(goodDetail.data.share_title, goodDetail.data
                            .goods_desc,
                    mainImageView, goodDetail.data.share_url);
        }
    }

    @Override
    public void onWeixinClick() {
        if (HiGirl.getInstance().getWxApi() != null && goodDetail != null
                && goodDetail.data != null) {
            shareHelper.shareToTimelineWithView(goodDetail.data.share_title, goodDetail.data
                            .goods_desc,
                    mainImageView, goodDetail.data.share_url);
        }
    }

    @Override
    public void onQzoneClick() {
        if (goodDetail != null && goodDetail.data != null) {
            // QQ zone and QQ friend sharing need only loaded detail data, not the WeChat API.
            shareHelper.shareToQzone2(this, goodDetail.data.share_title, goodDetail.data.goods_desc,
                    goodDetail.data.main_image,
                    goodDetail.data.share_url);
        }
    }

    @Override
    public void onQFriendClick() {
        if (goodDetail != null && goodDetail.data != null) {
            shareHelper.shareToQQ2(this, goodDetail.data.share_title, goodDetail.data.goods_desc,
                    goodDetail.data.main_image,
                    goodDetail.data.share_url);
        }
    }

    /**
     * Builds a goods-card group message from the loaded detail, fills the sender and group fields
     * from the cached shop info and account, and publishes it; nothing is sent without both the
     * detail and the shop info.
     */
    @Override
    public void onGroupClick() {
        if (goodDetail != null && goodDetail.data != null && shopModel != null) {
            GroupChatMessage message = new GroupChatMessage();
            message.type = 11;
            message.goodsId = goodDetail.data.goods_id;
            message.goodsName = goodDetail.data.goods_name;
            message.goodsPrice = "￥" + goodDetail.data.goods_final_price;
            message.goodsDesc = goodDetail.data.goods_desc;
            message.goodsImage = goodDetail.data.main_image;
            fillGroupMessage(message);
            sendGroupMessage(message);
        }
    }

    /**
     * Example: a clock of 12,345 ms is stored as 12, because integer division drops the remainder.
     */
    private void fillGroupMessage(GroupChatMessage message) {
        // Sender and group fields are filled only when shop info was loaded. time is in
        // seconds.
        if (shopModel != null) {
            message.init();
            message.groupId = shopModel.data.id;
            message.groupName = shopModel.data.group_name;
            Account account = HiGirl.getInstance().getAccount();
            message.senderId = account.mls_account_id;
            message.senderName = account.nickname;
            message.senderAvatar = shopModel.data.group_header;
            message.time = System.currentTimeMillis() / 1000;
            // status is 0 while pending. sendGroupMessage later sets it to 1 on success or -1
            // on failure.
            message.status = 0;
        }
    }

    /**
     * Publishes the message; the outcome updates its status, passes it through
     * GroupChatMessageContract.applyAction, and posts a result code to shareHandler.
     */
    private void sendGroupMessage(final GroupChatMessage message) {
        ImApi.publishGroupMessage(this, message, new ApiCallback<SendMessageResponse>() {
            @Override
            public void onComplete(SendMessageResponse o) {
                handleResponse(o);
            }

            public void handleResponse(SendMessageResponse response) {
                // On success every ChatMessage returned by the server is merged into the same
                // local message, and applyAction runs once per returned entry.
                message.status = 1;
                for (ChatMessage m : response.data) {
                    MessageConverter.updateGroupChatMessage(message, m);
                    GroupChatMessageContract.applyAction(message);
                }
                shareHandler.sendEmptyMessage(0);
            }

            @Override
            public void onException(ApiException e) {
                // On failure the error detail is shown, the message is marked -1 and applied once,
                // and the handler reports failure.
                AppToast.showLongToast(e.getDetail());
                message.status = -1;
                GroupChatMessageContract.applyAction(message);
                shareHandler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Static so that the IM callbacks can post to it; what 0 shows the share-success toast, what 1
     * shows the share-failure toast, and other codes do nothing.
     */
    static Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 0) {
                AppToast.showLongToast("分享成功");
            }

            if (what == 1) {
                AppToast.showLongToast("分享失败");
            }
        }
    };

    // Banner

    private void fillBannerViews() {
        // Rebuilds bannerViews from slideImages, adding a copy of the last image before the first
        // and a copy of the first after the last when there are two or more. Example: 3 images
        // give pages for slides 2, 0, 1, 2, 0, so 5 pages in all.
        if (bannerViews == null) {
            bannerViews = new ArrayList<>();
        }
        // bannerViews is emptied on each call, but bannerPositions is only appended to here.
        bannerViews.clear();
        if (slideImages != null) {
            for (int i = 0; i < slideImages.size(); i++) {
                View view = createBannerView(i);

                if (slideImages.size() > 1 && i == 0) {
                    //当有两个及以上的图片的时候，在第一张图片的前面插入最后一张图片
                    bannerViews.add(createBannerView(slideImages.size() - 1));
                    bannerPositions.add(slideImages.size() - 1);
                }

                bannerViews.add(view);
                bannerPositions.add(i);

                if (slideImages.size() > 1 && i == slideImages.size() - 1) {
                    //当有两个及以上的图片的时候，在最后一张图片的后面插入第一张图片
                    bannerViews.add(createBannerView(0));
                    bannerPositions.add(0);
                }
            }
        }
    }

    /**
     * The tap handler opens the preview at the real slide index, so a padding page opens the image
     * it copies.
     */
    private View createBannerView(final int position) {
        View bannerView = LayoutInflater.from(this).inflate(R.layout.good_info_banner_item_layout, null);
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PreviewPicActivity.launch(ActivityGoodsItemInfo.this, position, slideImages);
            }
        });
        return bannerView;
    }

    @Override
    public void onIndexChanged(int index) {
        // The pager's current item decides the index when it sits on a padding page. Example with
        // 3 images (5 pages): item 4 gives index 1 and item 0 gives 5 - 2 = 3; any other item
        // keeps the index passed in.
        int currentItem = bannerPager.getCurrentItem();
        if (currentItem == bannerViews.size() - 1) {
            //位于末尾的补位页时，指示器选中位置1
            index = 1;
        } else if (currentItem == 0) {
            //位于开头的补位页时，指示器选中倒数第二个位置
            index = bannerViews.size() - 2;
        }
        pageIndicator.setSelectedPosition(index);
    }

    /**
     * Serves the prebuilt pages in bannerViews; each time a page is instantiated it loads the
     * page's slide image, found through bannerPositions, into that page.
     */
    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return bannerViews == null ? 0 : bannerViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = bannerViews.get(position);
            ImageView image = (ImageView) view.findViewById(R.id.banner_image);
            // Maps the page to its slide through bannerPositions. Example with 3 images: page 0
            // loads slide 2 and page 4 loads slide 0.
            ImageWrapper.with(ActivityGoodsItemInfo.this).load(slideImages.get(bannerPositions.get
                    (position))
                    .image_original).into
                    (image);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view, which stays in bannerViews to be added again when the pager
            // next instantiates that position.
            container.removeView((View) object);
        }
    }


}
