/*
 * Provides a header bar built by inflating a layout into this FrameLayout: a back image, a title
 * that is either text or an image, a right text and right image, and a tips line. Clicks on the
 * left image go to HeadClickListener.onBackClick, and clicks on the right text or right image go
 * to onRightClick. A double tap on the bar reaches HeadDoubleClickListener through a
 * GestureDetector fed from onTouch. Four 300 ms alpha animations are chained by their end
 * callbacks, so once a fade-out is started it hides one of currentTitle and the tips and fades the
 * other in.
 */
package com.valnorix.higirl.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class HGHeadView extends FrameLayout implements View.OnClickListener,View.OnTouchListener{

	private ImageView leftImage;
	private ImageView rightImage;
	private TextView titleText;
	private ImageView titleImage;
	private TextView rightText;
	private HeadClickListener clickListener;
	private GestureDetector gestureDetector;
	private HeadDoubleClickListener doubleClickListener;
	private TextView tipsText;
	private boolean animating = false;
	/**
	 * The view that the fade chain hides and reveals; init and setTitle point it at titleText.
	 */
	private View currentTitle;
	/**
	 * Each fade runs from opacity 1 to 0 or from 0 to 1; init attaches the durations and chaining
	 * callbacks.
	 */
	private AlphaAnimation titleFadeOut = new AlphaAnimation(1f, 0f);
	private AlphaAnimation titleFadeIn = new AlphaAnimation(0f, 1f);
	private AlphaAnimation tipsFadeOut = new AlphaAnimation(1f, 0f);
	private AlphaAnimation tipsFadeIn = new AlphaAnimation(0f, 1f);


	public HGHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public HGHeadView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setClickListener(HeadClickListener listener){
		clickListener = listener;
	}
	
	public void setDoubleClickListener(HeadDoubleClickListener listener){
		doubleClickListener = listener ;
	}
	
	private void init(Context context)
	{
		// When the title has faded out it becomes GONE, and the tips view is made visible before
		// its fade-in starts so that the fade-in is drawn.
		titleFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				currentTitle.setVisibility(View.GONE);
				tipsText.setVisibility(View.VISIBLE);
				tipsText.startAnimation(tipsFadeIn);
			}
		});
		// Both fade-in callbacks clear animating, marking the end of a swap in either direction.
		titleFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		// Mirror of the title fade-out: hides the tips and brings currentTitle back with a
		// fade-in.
		tipsFadeOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				tipsText.setVisibility(View.GONE);
				currentTitle.setVisibility(View.VISIBLE);
				currentTitle.startAnimation(titleFadeIn);
			}
		});
		tipsFadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}
		});
		titleFadeOut.setDuration(300);
		titleFadeIn.setDuration(300);
		tipsFadeIn.setDuration(300);
		tipsFadeOut.setDuration(300);
		// The bar takes its own touches so that they can reach the gesture detector in onTouch.
		this.setOnTouchListener(this);
		gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Reached only while doubleClickListener is set, because onTouch skips the
				// detector otherwise.
				doubleClickListener.onDoubleClick();
				return true;
			}
		});
		// Inflating with attachToRoot true places the layout's views inside this FrameLayout, so
		// the findViewById calls below must come after it.
		LayoutInflater.from(context).inflate(R.layout.hg_layout_header, this, true);
		leftImage = (ImageView)findViewById(R.id.tv_head_left);
		titleText = (TextView)findViewById(R.id.tv_head_title);
		rightText = (TextView)findViewById(R.id.tv_head_right);
		rightImage = (ImageView) findViewById(R.id.right_image);
		tipsText = (TextView) findViewById(R.id.tips);
		leftImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		rightImage.setOnClickListener(this);
		titleImage = (ImageView)findViewById(R.id.tv_head_title_image);
		// The title starts as the text view, so the fade chain targets it until setTitle changes
		// it.
		currentTitle = titleText;
	}
	
	/**
	 * Switches to text mode by hiding the image title and records the text view as currentTitle
	 * for the fade chain.
	 */
	public void setTitle(String title)
	{
		titleText.setVisibility(View.VISIBLE);
		titleImage.setVisibility(View.GONE);
		titleText.setText(title);
		currentTitle = titleText;
	}
	
	public interface HeadClickListener
	{
		public void onRightClick();
		public void onBackClick();
	}
	
	public interface HeadDoubleClickListener
	{
		public void onDoubleClick();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// gestures are only fed to the detector while a double-click listener is set
		if (doubleClickListener != null && gestureDetector.onTouchEvent(event)) {
		}
		// Returning true consumes every touch on the bar itself, whether or not a double-click
		// listener is set.
		return true;
	}

	@Override
	public void onClick(View v) {
		// In init, only the back image, the right text and the right image register this listener.
		// A click is ignored while no HeadClickListener is set.
		switch (v.getId()) {
		case R.id.tv_head_left:
			if(clickListener != null)
				clickListener.onBackClick();
			break;

		case R.id.tv_head_right:
		case R.id.right_image:
			if(clickListener != null)
				clickListener.onRightClick();	
			break;
		}
	}
	
}
