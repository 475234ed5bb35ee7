/*
 * A single grid cell that shows either a board or a goods item, depending on the type of the feed
 * entry it is given. A board shows its name, its number and up to three images, each with a tag
 * group. A goods item shows its image, tags, name, a sold-out mark, its prices and a praise
 * toggle. Tapping the praise icon sends a create-favorite or delete-favorite request chosen from
 * the current praised flag. When that request succeeds it updates the flag on the entry captured
 * at send time, and redraws the icon only if the cell still shows that entry. Tapping anywhere
 * else opens the goods detail screen or the board list.
 */
package com.valnorix.higirl.ui.group_detail.detailnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.api.ApiEndpoints;
import com.valnorix.higirl.background.api.RequestHelper;
import com.valnorix.higirl.background.model.CommonModel;
import com.valnorix.higirl.background.model.ImageInfoModel;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.FormatUtils;
import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.squareup.picasso.ImageWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BoardGoodsItemView extends FrameLayout implements View.OnClickListener {
    private ImageView goodImage;
    private ImageView soldOutImage;
    private TextView goodsName;
    private TextView newPrice;
    private TextView oldPrice;
    private ImageView praiseImage;
    private ViewTagImageGroup tagGroupNormal;

    private TextView boardNum;
    private TextView boardName;
    private ImageView imageOne;
    private ViewTagImageGroup tagGroupOne;
    private ImageView imageTwo;
    private ViewTagImageGroup tagGroupTwo;
    private ImageView imageThree;
    private ViewTagImageGroup tagGroupThree;
    private LinearLayout specialLayout;

    private FrameLayout commonDisplayLayout;

    /**
     * The entry currently bound. setData compares against it to skip rebinding, and the praise
     * callback compares against it to decide whether to redraw.
     */
    private GroupFeedItem data;

    private Activity activity;

    /**
     * Values the activity stores in GroupFeedItem.type. setData and onClick branch on them, and an
     * entry with any other type leaves the cell's content unchanged.
     */
    public static final int VIEW_TYPE_GOOD = 2;
    public static final int VIEW_TYPE_BOARD = 1;


    private AnimationSet scaleAnimation;

    /**
     * Set by onClick just before requestPraise, and read again in the response callback to tell
     * whether the request added or removed a favorite.
     */
    private String praiseUrl;

    public BoardGoodsItemView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initViews(context);
    }

    public BoardGoodsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BoardGoodsItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context must be an Activity. It is used to start screens, to send requests and to
        // load the goods image.
        activity = (Activity)context;
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // cell and findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.board_goods_view, this, true);
        commonDisplayLayout = (FrameLayout)findViewById(R.id.commonDisplay);
        goodImage = (ImageView)findViewById(R.id.goodImage);
        tagGroupNormal = (ViewTagImageGroup)findViewById(R.id.tagImageGroupNormal);
        soldOutImage = (ImageView)findViewById(R.id.soldOutImage);
        goodsName = (TextView)findViewById(R.id.goodsName);
        newPrice = (TextView)findViewById(R.id.newPrice);
        oldPrice = (TextView)findViewById(R.id.oldPrice);
        praiseImage = (ImageView)findViewById(R.id.priseImage);
        praiseImage.setOnClickListener(this);

        specialLayout = (LinearLayout) findViewById(R.id.specialDisplay);
        boardNum = (TextView)findViewById(R.id.boardNum);
        boardName = (TextView)findViewById(R.id.boardName);
        imageOne = (ImageView)findViewById(R.id.imageOne);
        tagGroupOne = (ViewTagImageGroup)findViewById(R.id.tagImageGroupOne);
        imageTwo = (ImageView)findViewById(R.id.imageTwo);
        tagGroupTwo = (ViewTagImageGroup)findViewById(R.id.tagImageGroupTwo);
        imageThree = (ImageView)findViewById(R.id.imageThree);
        tagGroupThree = (ViewTagImageGroup)findViewById(R.id.tagImageGroupThree);

        // The whole cell handles taps. The praise icon has its own listener, so onClick tells the
        // two apart by view id.
        setOnClickListener(this);
        initAnimation();
    }

    /**
     * Builds a 200 ms bounce around the centre: the view scales from 1.0 to 1.2 over the first 100
     * ms, then back to 1.0 starting at 100 ms. The null check means the set is built only once for
     * each cell.
     */
    private void initAnimation() {
        if(scaleAnimation == null) {
            scaleAnimation = new AnimationSet(true);
            ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation1.setDuration(100);
            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation2.setDuration(100);
            scaleAnimation2.setStartOffset(100);
            scaleAnimation.addAnimation(scaleAnimation1);
            scaleAnimation.addAnimation(scaleAnimation2);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }


    private void updatePraiseIcon() {       // 更新点赞状态
        // A praised value of 1 shows the pressed icon, and any other value shows the white one.
        if(data.goods.praised == 1) {
            praiseImage.setImageResource(R.drawable.icon_praise_pressed);
        } else {
            praiseImage.setImageResource(R.drawable.icon_praise_white);
        }
    }



    public void setBackground(Integer color) {
        goodImage.setBackgroundColor(color);
    }

    public void setData(GroupFeedItem feed) {
        // Binding the same entry object again is skipped, and a null entry leaves the previous
        // content in place.
        if(feed == null || data == feed) return;

        data = feed;

        if(data.type == VIEW_TYPE_BOARD) {
            // 货板item
            commonDisplayLayout.setVisibility(GONE);
            specialLayout.setVisibility(VISIBLE);

            GroupBoard item = data.board;
            if(item == null) {
                return;
            }

            if (!TextUtils.isEmpty(item.boardName)) {
                boardName.setText(item.boardName);
            }

            if(!TextUtils.isEmpty(item.boardNum)) {
                boardNum.setText(item.boardNum);
            }

            List<ImageInfoModel> imageInfos = item.boardImages;

            // Images are blanked and tag groups hidden first, so a recycled cell does not keep the
            // previous board's pictures when the new board has fewer images.
            ImageWrapper.with(HiGirl.getInstance()).load("").into(imageOne);
            ImageWrapper.with(HiGirl.getInstance()).load("").into(imageTwo);
            ImageWrapper.with(HiGirl.getInstance()).load("").into(imageThree);
            tagGroupOne.setVisibility(GONE);
            tagGroupTwo.setVisibility(GONE);
            tagGroupThree.setVisibility(GONE);

            if(imageInfos == null || imageInfos.size() == 0) {
                return;
            }
            int index = 0;
            // Only the first three images are used, and any extras are ignored. Each image that is
            // present shows its tag group, even when its URL is empty.
            for(ImageInfoModel model : imageInfos) {
                if(index == 0) {
                    // 第一张图片
                    if(!TextUtils.isEmpty(model.image_original)) {
                        ImageWrapper.with(HiGirl.getInstance()).load(model.image_original).into(imageOne);
                    } else {
                        ImageWrapper.with(HiGirl.getInstance()).load("").into(imageOne);
                    }
                    tagGroupOne.setVisibility(VISIBLE);
                    tagGroupOne.setImages(model.label, 30);
                }

                if(index == 1) {
                    // 第二张
                    if(!TextUtils.isEmpty(model.image_original)) {
                        ImageWrapper.with(HiGirl.getInstance()).load(model.image_original).into(imageTwo);
                    } else {
                        ImageWrapper.with(HiGirl.getInstance()).load("").into(imageTwo);
                    }
                    tagGroupTwo.setVisibility(VISIBLE);
                    tagGroupTwo.setImages(model.label, 30);
                }

                if(index == 2) {
                    // 第三张
                    if(!TextUtils.isEmpty(model.image_original)) {
                        ImageWrapper.with(HiGirl.getInstance()).load(model.image_original).into(imageThree);
                    } else {
                        ImageWrapper.with(HiGirl.getInstance()).load("").into(imageThree);
                    }
                    tagGroupThree.setVisibility(VISIBLE);
                    tagGroupThree.setImages(model.label, 30);
                }

                index++;
            }

        } else if(data.type == VIEW_TYPE_GOOD) {
            // 商品item
            commonDisplayLayout.setVisibility(VISIBLE);
            specialLayout.setVisibility(GONE);

            updatePraiseIcon();

            if (data.goods != null && data.goods.mainImage != null && !TextUtils.isEmpty(data.goods.mainImage.image_original)) {
                ImageWrapper.with(activity).load(data.goods.mainImage.image_original).into(goodImage);
            } else {
                ImageWrapper.with(activity).load("").into(goodImage);
            }

            tagGroupNormal.setImages(data.goods != null ? data.goods.labels : null, 30);

            goodsName.setText(data.goods.goodsName);

            // Stock at or below zero shows the sold-out mark. INVISIBLE hides it but keeps its
            // space.
            if (data.goods.goodsRepertory <= 0) {
                soldOutImage.setVisibility(VISIBLE);
            } else {
                soldOutImage.setVisibility(INVISIBLE);
            }
             // 设置物品价格
            if(!TextUtils.isEmpty(data.goods.currencySymbol) && !TextUtils.isEmpty(data.goods.finalPrice)) {
                newPrice.setText(data.goods.currencySymbol + FormatUtils.formatPrice(data.goods.finalPrice));
            } else {
                newPrice.setText("");
            }

            // The prices are compared as raw strings, so "10" and "10.00" count as different and
            // the old price stays visible.
            if(!TextUtils.isEmpty(data.goods.finalPrice) && data.goods.finalPrice.equals(data.goods.listPrice)) {
                oldPrice.setVisibility(GONE);
            } else {
                oldPrice.setVisibility(VISIBLE);
                // 显示原价
                oldPrice.setText(data.goods.currencySymbol + FormatUtils.formatPrice(data.goods.listPrice));
            }

        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A praised value of 0 chooses the create endpoint, and any other value chooses the delete
        // endpoint.
        if(id == R.id.priseImage) {
           // 点赞icon
           if(data.goods.praised == 0) {
               praiseUrl = ApiEndpoints.createFavoritePath;
           } else {
               praiseUrl = ApiEndpoints.deleteFavoritePath;
           }

           requestPraise();
       } else {
           if(data != null) {
               // Goods cells need a goodsId to open their detail screen. Board cells pass the
               // board's name and id together with the entry's shop id.
               if(data.type == VIEW_TYPE_GOOD) {
                   // 点击的是商品
                   if(!TextUtils.isEmpty(data.goods.goodsId)) {
                       ActivityGoodsItemInfo.start(activity, 1, data.goods.goodsId);
                   } else {
                       AppToast.showShortToast("无法找到该商品");
                   }

               } else if(data.type == VIEW_TYPE_BOARD && data.board != null) {
                   // 点击的是货板
                   ActivityBoardList.start(activity, data.board.boardName, data.board.boardId, data.shopId);
               }
           }

       }
    }



    /**
     * The bound entry is captured in item, so the result lands on the entry that was tapped even
     * if the cell is rebound while the request is pending.
     */
    public void requestPraise() {
        final GroupFeedItem item = data;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("goods_id", data.goods.goodsId));
        params.add(new BasicNameValuePair("ttype", "1"));

        RequestHelper.get(activity, params, praiseUrl, new ApiCallback<String>() {
            @Override
            public void onComplete(String model) {
                CommonModel commonModel = HiGirl.getInstance().getHelper().fromJson(model, CommonModel.class);

                if(commonModel != null) {

                    if(commonModel.code == 0) {
                        // The endpoint chosen before sending decides which way the flag flips.
                        // Only adding a favorite shows a toast.
                        if(praiseUrl.equals(ApiEndpoints.createFavoritePath)) {
                            item.goods.praised = 1;

                            AppToast.showShortToast("已加入心愿单");
                        } else if(praiseUrl.equals(ApiEndpoints.deleteFavoritePath)) {
                            item.goods.praised = 0;
                        }
                        // The icon is redrawn and animated only while this cell still shows the
                        // captured entry. A cell that binds the entry later reads the updated flag
                        // in setData.
                        if(data == item) {
                            updatePraiseIcon();
                            praiseImage.startAnimation(scaleAnimation);
                        }
                    } else {
                        AppToast.showShortToast(commonModel.message);
                    }
                }
            }

            @Override
            public void onException(ApiException ex) {
                AppToast.showError(ex, "操作失败");
            }
        });

    }
}
