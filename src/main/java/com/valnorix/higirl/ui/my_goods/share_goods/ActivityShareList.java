/*
 * getIntentData parses the extra into goods and takes the share helper from HiGirl. initViews
 * fills the header card and the channel list from the share_channels_goods string array.
 * onItemClick maps a row position to a channel through the CHANNEL_ constants, so the array's
 * order must match them. goods stays null when the extra is missing or does not parse, and then
 * every tap ends in the no-link toast. firstImage supplies the picture for the card, for QQ and
 * Qzone, and for the WeChat thumbnail.
 */
package com.valnorix.higirl.ui.my_goods.share_goods;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.ImageWrapper;
import com.squareup.picasso.ImageWrapperUtils;
import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.model.GoodsDetailModel;
import com.valnorix.higirl.background.model.OrderData;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.CommonUtils;
import com.valnorix.higirl.utils.buycircle.ShareHelper;

/**
 * Opened after a goods item is published (ActivityGoodsAddNew), with the create reply as the
 * "goodmodel" extra (GoodsDetailModel JSON). Shows the new item and lists where to share it:
 * WeChat chat, WeChat moments, QQ, Qzone, or copying its link. The shares use the item's
 * shareTitle, goods_desc, first image and shareUrl, as the goods list's share panel does.
 */
public class ActivityShareList extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * These values are list positions from 0 to 4. A tap on any row beyond 4 falls to default and
     * does nothing.
     */
    private static final int CHANNEL_WECHAT = 0;
    private static final int CHANNEL_MOMENTS = 1;
    private static final int CHANNEL_QQ = 2;
    private static final int CHANNEL_QZONE = 3;
    private static final int CHANNEL_COPY = 4;

    private OrderData.GoodsInfo goods;
    private ShareHelper shareHelper;

    private ImageView goodsImage;
    private TextView goodsName;
    private TextView goodsPrice;
    private ListView channelList;

    @Override
    protected void getViews() {
        setContentView(R.layout.activity_share_list_goods);
        goodsImage = (ImageView) findViewById(R.id.iv_share_goods_image);
        goodsName = (TextView) findViewById(R.id.tv_share_goods_name);
        goodsPrice = (TextView) findViewById(R.id.tv_share_goods_price);
        channelList = (ListView) findViewById(R.id.lv_share_channels);
    }

    @Override
    protected void getIntentData() {
        String json = getIntent().getStringExtra("goodmodel");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Any parse failure is caught and logged, leaving goods null instead of crashing
                // the screen.
                GoodsDetailModel model = HiGirl.getInstance().getHelper().fromJson(json, GoodsDetailModel.class);
                if (model != null) {
                    goods = model.data;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shareHelper = HiGirl.getInstance().getUtilsHolder();
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.share_goods_title);
        if (goods != null) {
            goodsName.setText(goods.goods_name);
            // The price line is set only when there is a price; otherwise it keeps its layout
            // default, as the image does without an image.
            if (!TextUtils.isEmpty(goods.goods_display_final_price)) {
                goodsPrice.setText(getString(R.string.rmb) + goods.goods_display_final_price);
            }
            String image = firstImage();
            if (!TextUtils.isEmpty(image)) {
                ImageWrapperUtils.getInstance().displayImage(image, goodsImage);
            }
        }
        channelList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.share_channels_goods)));
    }

    @Override
    protected void setListeners() {
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        channelList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_head_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checked on every tap, because every channel needs the share URL; without it, nothing is
        // attempted.
        if (goods == null || TextUtils.isEmpty(goods.shareUrl)) {
            AppToast.showShortToast(getString(R.string.share_goods_no_link));
            return;
        }
        // Falls back to goods_name when shareTitle is empty. For example, with shareTitle "" and
        // goods_name "Bag", the share uses "Bag".
        final String title = TextUtils.isEmpty(goods.shareTitle) ? goods.goods_name : goods.shareTitle;
        final String image = firstImage();
        switch (position) {
            case CHANNEL_WECHAT:
            case CHANNEL_MOMENTS:
                // Both WeChat rows share one path and differ only in which helper method receives
                // the fetched bitmap.
                final boolean moments = position == CHANNEL_MOMENTS;
                // WeChat needs the thumbnail as a bitmap and a registered WeChat API.
                if (TextUtils.isEmpty(image) || HiGirl.getInstance().getWxApi() == null) {
                    AppToast.showShortToast(getString(R.string.share_goods_failed));
                    return;
                }
                // The bitmap is fetched asynchronously. The share runs only from onSuccess, after
                // the image has loaded, while the tap itself returns at once.
                ImageWrapper.with(this).load(image).fetch(new ImageWrapper.CallBack() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (moments) {
                            shareHelper.shareToTimelineWithBitmap(title, goods.goods_desc, bitmap, goods.shareUrl);
                        } else {
                            shareHelper.shareToSessionWithBitmap(title, goods.goods_desc, bitmap, goods.shareUrl);
                        }
                    }
                });
                break;
            case CHANNEL_QQ:
                // QQ and Qzone get the image URL, possibly null, instead of a bitmap, so no fetch
                // is done first.
                shareHelper.shareToQQ2(this, title, goods.goods_desc, image, goods.shareUrl);
                break;
            case CHANNEL_QZONE:
                shareHelper.shareToQzone2(this, title, goods.goods_desc, image, goods.shareUrl);
                break;
            case CHANNEL_COPY:
                // Copies only the link; the title and description are not included.
                CommonUtils.copyToClipboard(this, goods.shareUrl);
                AppToast.showShortToast(getString(R.string.share_goods_link_copied));
                break;
            default:
                break;
        }
    }

    /** The first image's thumbnail, or null when the item has none. */
    private String firstImage() {
        if (goods == null || goods.goods_image == null || goods.goods_image.isEmpty()
                || goods.goods_image.get(0) == null) {
            return null;
        }
        OrderData.GoodsImage first = goods.goods_image.get(0);
        // The thumbnail is preferred. The original is used only when the thumbnail is empty, and
        // it may be empty as well.
        return TextUtils.isEmpty(first.image_thumbnail) ? first.image_original : first.image_thumbnail;
    }
}
