/*
 * Shows a shared-order post from a group chat message as an overlay: the post text and image, plus
 * the linked goods' image and name. setData copies the goods id and sender fields into the view
 * and starts both image loads. onClick uses the stored goods id to open the goods detail screen
 * when the outer layout is tapped, and hides the view when the close icon is tapped.
 */
package com.valnorix.higirl.ui.my_message.group_chat.simple_goods;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.my_goods.ActivityGoodsItemInfo;
import com.valnorix.higirl.ui.my_message.group_chat.GroupChatMessage;
import com.valnorix.higirl.utils.ImageOptions;

public class ViewShowOrderDialog extends FrameLayout implements View.OnClickListener{

	private BaseActivity activity;

	private TextView brandView;
	
	private TextView nameView;

	private TextView titleView;

	private TextView descView;
	
	private ImageView imageView;
	
	private ImageView goodImage;
	
	private View priseView;
	
	private ImageView priseImage;
	
	private ImageView closeView;
	
	private View layoutView;
	
	private String goodsId;
	
	private String sharerId;
	
	private String sharerName;
	
	private String imageUrl;
	

	public ViewShowOrderDialog(Context context) {
		super(context);
		init(context);
	}

	public ViewShowOrderDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The cast requires the hosting Context to be a BaseActivity; any other Context throws
		// ClassCastException here.
		activity = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.layout_show_order_dialog, this);

		titleView = (TextView) this.findViewById(R.id.show_order_name);
		descView = (TextView) this.findViewById(R.id.show_desc);
		closeView = (ImageView) this.findViewById(R.id.close);
		imageView = (ImageView) this.findViewById(R.id.image);
		goodImage = (ImageView) this.findViewById(R.id.good_image);
		brandView = (TextView) this.findViewById(R.id.good_brand);
		nameView = (TextView) this.findViewById(R.id.good_name);
		priseView = this.findViewById(R.id.priseView);
		priseImage = (ImageView) this.findViewById(R.id.priseImage);
		layoutView = this.findViewById(R.id.layout);

		priseView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		layoutView.setOnClickListener(this);
		imageView.setOnClickListener(this);
	}
	
	
	public void setData(final GroupChatMessage model){
		// Saved for the layout tap; until setData runs it is null and that tap passes null on.
		goodsId = model.showGoodsId;
		sharerId = model.senderId;
		// The title is a fixed label, not taken from the message.
		titleView.setText("晒单");
		descView.setText(model.showContent);
		HiGirl.getInstance().getImageWrapper().displayImage(model.showImage, imageView, ImageOptions.goodsImage);
		HiGirl.getInstance().getImageWrapper().displayImage(model.showGoodsImage, goodImage, ImageOptions.goodsImage);
		// The goods name is written into the brand view; nameView is not filled here.
		brandView.setText(model.showGoodsName);
		sharerName = model.senderName;
		// sharerId, sharerName and imageUrl are only stored by setData.
		imageUrl = model.showImage;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout:
			// Opens goods detail with the id saved by the last setData.
			ActivityGoodsItemInfo.start(activity, 1, goodsId);
			break;
		case R.id.close:
			// Only hides the view; loaded images and stored ids stay until the next setData.
			setVisibility(GONE);
			break;
		default:
			break;
		}
	}
	
	
}
