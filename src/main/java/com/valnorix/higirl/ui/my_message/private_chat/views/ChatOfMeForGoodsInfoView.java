/*
 * Shows a product summary (picture, name, stock, price) as an outgoing chat item and opens the
 * product detail screen when it is tapped. initView inflates the layout and attaches one click
 * listener for the life of the view. setChatMessage stores the message that the listener reads at
 * click time. The context must be an Activity, which is used to start the detail screen.
 */
package com.valnorix.higirl.ui.my_message.private_chat.views;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_message.private_chat.ChatMessage;
import com.valnorix.higirl.utils.AppToast;
import com.valnorix.higirl.utils.ImageOptions;
import com.squareup.picasso.ImageWrapperUtils;

public class ChatOfMeForGoodsInfoView extends FrameLayout {

    private ImageView goodsImage;
    private TextView goodsName;
    private TextView stockView;
    private TextView price;
    private ChatMessage message;
    private Activity activity;

    public ChatOfMeForGoodsInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    public ChatOfMeForGoodsInfoView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }

    public ChatOfMeForGoodsInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        // The cast throws ClassCastException if the context is not an Activity.
        activity = (Activity) context;
        View layout = LayoutInflater.from(context).inflate(R.layout.view_chat_send_msg_for_goodsinfo, this,true);
        goodsImage = (ImageView)layout.findViewById(R.id.goodsImage);
        goodsName = (TextView)layout.findViewById(R.id.goodsName);
        stockView = (TextView)layout.findViewById(R.id.kuCun);
        price =  (TextView)layout.findViewById(R.id.price);
        // The listener reads the message field when clicked, so it follows whichever message was
        // bound last; with an empty goods id it shows a short toast instead of navigating.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(message.goodsId)){
                    // The constant 1 is passed unchanged, together with the id, to the detail
                    // screen's start method.
                    ActivityGoodsItemInfo.start(activity,1,message.goodsId);
                }else{
                    AppToast.showShortToast("该商品找不到~");
                }
            }
        });
    }

    //显示商品信息
    public void setChatMessage(ChatMessage message){
        // A null message is ignored, so the view keeps the previous message and its content.
        if (message != null){
            this.message = message;
            //显示图片
            String img = this.message.goodsImage;
            // The image url is handed to the wrapper as it is, even when it is empty.
            ImageWrapperUtils.getInstance().displayImage(img,goodsImage, ImageOptions.picture);
            //显示商品名称
            if (!TextUtils.isEmpty(this.message.goodsName)){
                goodsName.setText(this.message.goodsName);
            }else{
                goodsName.setText("");
            }
            //显示库存
            if (!TextUtils.isEmpty(this.message.goodsStock)){
                stockView.setText(this.message.goodsStock);
            }else{
                stockView.setText("");
            }
            //显示价格
            if (!TextUtils.isEmpty(this.message.goodsPrice)){
                price.setText(this.message.goodsPrice);
            }else{
                price.setText("");
            }
        }
    }

}
