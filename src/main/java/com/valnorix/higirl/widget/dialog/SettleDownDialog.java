/*
 * Shows an overlay card with an icon, an optional avatar, a title, up to three content lines and
 * one button. It is added to the activity's FrameLayout with id rootView, below a 55 dp top
 * margin. create fills the views, turns each two-character backslash-n sequence in content into a
 * line break, and shows the card at once. show attaches the card and runs slide-in animations
 * staggered by Handler posts. A button click reports to SettleConfirmListener and removes the
 * overlay, and the fixed view id lets isShowing find an attached instance from the activity alone.
 */
package com.valnorix.higirl.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.utils.DensityUtils;
import com.valnorix.higirl.utils.ImageOptions;

public class SettleDownDialog extends FrameLayout implements View.OnClickListener{
	private ImageView iconView;
	private ImageView headerView;
	private TextView titleView;
	private TextView contentView;
	private TextView content1View;
	private TextView content2View;
	private TextView buttonView;
	private SettleConfirmListener listener;

	private FrameLayout rootLayout;

	private Animation slideInAnimation;
	private Animation titleAnimation;
	private Animation buttonAnimation;

	/**
	 * Only content gets the escape conversion; title, content1, content2 and the button text are
	 * shown as given.
	 */
	public static SettleDownDialog create(String iconUrl,int iconId,String title,String content,String content1,String content2,String button,Activity activity,SettleConfirmListener listener){
		if(!TextUtils.isEmpty(content)) {
			content = content.replace("\\n", "\n");
		}
		SettleDownDialog layout = new SettleDownDialog(iconUrl, iconId, title, content,content1,content2,button,activity,listener);
		layout.show();
		return layout;
	}

	private SettleDownDialog(String iconUrl,int iconId,String title,String content,String content1,String content2,String button,Activity activity,SettleConfirmListener listener){
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.dialog_settle_down,this,true);
		iconView = (ImageView) findViewById(R.id.image);
		headerView = (ImageView) findViewById(R.id.image_header);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		content1View = (TextView) findViewById(R.id.content1);
		content2View = (TextView) findViewById(R.id.content2);
		buttonView = (TextView) findViewById(R.id.button);


		// An empty optional line becomes GONE, which keeps the delayed reveal in startAnimations
		// from showing it.
		if(TextUtils.isEmpty(content1)){
			content1View.setVisibility(GONE);
		}else
			content1View.setText(content1);
		if(TextUtils.isEmpty(content2)){
			content2View.setVisibility(GONE);
		}else
			content2View.setText(content2);

		buttonView.setOnClickListener(this);
		// Without a URL only the local icon is shown. With one, the header layer and headerView
		// are also revealed and the image loader fills headerView, while iconView still gets
		// iconId.
		if(TextUtils.isEmpty(iconUrl)){
			iconView.setImageResource(iconId);
		}else{
			findViewById(R.id.image_header_layer).setVisibility(VISIBLE);
			headerView.setVisibility(VISIBLE);
			HiGirl.getInstance().getImageWrapper().displayImage(iconUrl, headerView, ImageOptions.headerOptions);
			iconView.setImageResource(iconId);
		}
		titleView.setText(title);
		contentView.setText(content);
		buttonView.setText(button);
		// The card starts GONE and detached; show makes it visible only after adding it to
		// rootLayout.
		this.setVisibility(View.GONE);
		// Resolved once so that show and dismiss can use it. It is null when the activity has no
		// view with id rootView, and show then does nothing.
		rootLayout = getRootLayout(activity);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		params.topMargin = DensityUtils.dpToPx(activity, 55f);
		this.setLayoutParams(params);

		// findDialog searches for this id, so every instance carries the same one.
		this.setId(R.id.view_settle_dlg);
		this.listener = listener;
		
	}

	/**
	 * True only when an instance is found under rootView and is VISIBLE. dismiss sets GONE and
	 * detaches, so a dismissed card is not reported.
	 */
	public static boolean isShowing(Activity activity){
		SettleDownDialog layout = findDialog(activity);
		return layout != null && layout.isVisible();
	}

	private static SettleDownDialog findDialog(Activity activity){
		FrameLayout rootView = getRootLayout(activity);
		return (SettleDownDialog) rootView.findViewById(R.id.view_settle_dlg);
	}

	private static FrameLayout getRootLayout(Activity activity){
		return (FrameLayout) activity.findViewById(R.id.rootView);
	}


	private boolean isVisible(){
		return this.getVisibility() == VISIBLE ;
	}

	public void show(){
		// Adding only while detached keeps a repeated show from adding the card twice or
		// restarting the animations.
		if (this.getParent() == null && rootLayout != null) {
			rootLayout.addView(this);
			this.setVisibility(View.VISIBLE);
			startAnimations();
		}
	}

	private void startAnimations() {
		// The card slides up from 1.5 times its own height below its place. The text and button
		// views start one parent height below. Each animation lasts 500 ms.
		slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0f);
		slideInAnimation.setDuration(500);
		titleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		titleAnimation.setDuration(500);
		buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
		buttonAnimation.setDuration(500);
		startAnimation(slideInAnimation);
		// The Handler posts to the calling thread's looper. The text appears 100 ms in and the
		// button 200 ms in, while the card is still sliding.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				titleView.setVisibility(VISIBLE);
				contentView.setVisibility(VISIBLE);
				// 4 is View.INVISIBLE, so a line made GONE for empty text stays hidden. All four
				// text views still receive the shared animation.
				if(content1View.getVisibility() == 4)
					content1View.setVisibility(VISIBLE);
				if(content2View.getVisibility() == 4)
					content2View.setVisibility(VISIBLE);
				titleView.startAnimation(titleAnimation);
				contentView.startAnimation(titleAnimation);
				content1View.startAnimation(titleAnimation);
				content2View.startAnimation(titleAnimation);
			}
		},100);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				buttonView.setVisibility(VISIBLE);
				buttonView.startAnimation(buttonAnimation);
			}
		},200);
	}

	public void dismiss() {
		if (this.getParent() != null) {
			this.setVisibility(View.GONE);
			rootLayout.removeView(this);
		}
	}

	/**
	 * Consuming every touch keeps taps from reaching the views under the overlay, including taps
	 * outside the card.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onClick(View view) {
		// In this class only buttonView registers this listener, so isConfirm is true for each
		// click that reaches here.
		listener.onConfirmClick(view.getId() == R.id.button);
		dismiss();
	}


	public interface SettleConfirmListener{
		public void onConfirmClick(boolean isConfirm);
	}
}
