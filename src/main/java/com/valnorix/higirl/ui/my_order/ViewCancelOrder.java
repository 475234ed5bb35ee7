/*
 * Full-screen cancel-reason picker that lives in the activity's R.id.rootView FrameLayout and is
 * found again through its fixed id R.id.view_cancel_order. Three rows form a single choice that
 * sets reason and the dot images. The cancel and sure buttons both dismiss the view first and then
 * call the OnCancelListener: cancel passes false with an empty string, and sure passes true with
 * the chosen reason. Static helpers look the picker up in an activity to test or end its
 * visibility. It starts GONE and consumes every touch while attached.
 */
package com.valnorix.higirl.ui.my_order;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class ViewCancelOrder extends FrameLayout implements View.OnClickListener {
	private Activity activity;
	private OnCancelListener listener;
	private FrameLayout rootLayout;
	
	private TextView titleView;
	private RelativeLayout wangNotBuyLayout;
	private ImageView wangNotBuyImage;
	private RelativeLayout buyAgainLayout;
	private ImageView buyAgainImage;
	private RelativeLayout goodsLessLayout;
	private ImageView goodsLessImage;
	private TextView cancelButton;
	private TextView sureButton;
	
	/**
	 * Starts equal to the first row's text, so confirming without tapping a row reports that
	 * reason.
	 */
	private String reason = "与买家协商一致";
	
	public interface OnCancelListener {
		/**
		 * sure is false only from the cancel button, which always passes an empty reason.
		 */
		public void onReasonSelected(boolean sure, String reason);
	}
	
	public ViewCancelOrder(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);
        initView(context, null);  
    }
	
	public ViewCancelOrder(Context context, AttributeSet attrs) {  
        super(context, attrs);
        initView(context, null);  
    }  
	
	/**
	 * Returns true only when a visible picker was found and dismissed, and false otherwise.
	 */
	public static boolean hideIfShowing(Activity activity) {  
        ViewCancelOrder cancelOrderView = findInActivity(activity);  
        if (null != cancelOrderView && cancelOrderView.isVisibleOnScreen()) {  
            cancelOrderView.dismiss();  
            return true;  
        }  
        return false;  
    }
	
	public void setOnCancelListener(OnCancelListener listener) {
		this.listener = listener;
	}
	
	private void initView(Context context, OnCancelListener listener) {
		// The context must be an Activity, or this cast throws ClassCastException. getRootLayout
		// also looks up its root through it.
		activity = (Activity)context;
		
		LayoutInflater.from(context).inflate(R.layout.view_cancel_order, this, true);
		titleView = (TextView)findViewById(R.id.title);
        wangNotBuyLayout = (RelativeLayout)findViewById(R.id.wangNotBuy);
        wangNotBuyImage = (ImageView)findViewById(R.id.wangNotBuyImage);
        buyAgainLayout = (RelativeLayout)findViewById(R.id.buyAgain);
        buyAgainImage = (ImageView)findViewById(R.id.buyAgainImage);
        goodsLessLayout = (RelativeLayout)findViewById(R.id.goodsLess);
        goodsLessImage = (ImageView)findViewById(R.id.goodsLessImage);
        cancelButton = (TextView)findViewById(R.id.cancel);
        sureButton = (TextView)findViewById(R.id.sure);
        
        wangNotBuyLayout.setOnClickListener(this);
        buyAgainLayout.setOnClickListener(this);
        goodsLessLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
      
        this.listener = listener;
        this.setVisibility(View.GONE);
        // dismiss removes the view from the layout captured here, so the view must be added to
        // this same root layout.
        rootLayout = getRootLayout(activity);
        FrameLayout.LayoutParams  params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        // findInActivity locates the picker by this fixed id within the root layout.
        setId(R.id.view_cancel_order);
	}
	
	private static FrameLayout getRootLayout(Activity activity) {  
        return (FrameLayout) activity.findViewById(R.id.rootView);  
    } 
	
	/**
	 * Sets exactly one dot to pressed and the others to normal, and records that row's reason. Any
	 * other id changes nothing.
	 */
	private void updateReasonSelection(int id) {
		if (id == R.id.wangNotBuy) {
			wangNotBuyImage.setImageResource(R.drawable.red_dot_pressed);
			buyAgainImage.setImageResource(R.drawable.red_dot_normal);
			goodsLessImage.setImageResource(R.drawable.red_dot_normal);
			reason = "与买家协商一致";
		}else if (id == R.id.buyAgain) {
			wangNotBuyImage.setImageResource(R.drawable.red_dot_normal);
			buyAgainImage.setImageResource(R.drawable.red_dot_pressed);
			goodsLessImage.setImageResource(R.drawable.red_dot_normal);
			reason = "缺货";
		}else if (id == R.id.goodsLess) {
			wangNotBuyImage.setImageResource(R.drawable.red_dot_normal);
			buyAgainImage.setImageResource(R.drawable.red_dot_normal);
			goodsLessImage.setImageResource(R.drawable.red_dot_pressed);
			reason = "其他原因";
		}
	}
	
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        // Consumes every touch, so taps on the backdrop do not reach the views underneath.
        return true;  
    } 
	
	public void dismiss() {  
        // When the view is not attached, this returns without touching rootLayout, so a second
        // call does nothing.
        if (getParent() != null) {  
            setVisibility(View.GONE);  
            rootLayout.removeView(this);  
        }  
    } 
	
	public static boolean isShowing(Activity activity) {  
		ViewCancelOrder cancelOrderView = findInActivity(activity);  
        if (null == cancelOrderView) {  
            return false;  
        }  
  
        // Only VISIBLE counts as showing. GONE and INVISIBLE both count as not showing.
        return cancelOrderView.isVisibleOnScreen();  
    } 
	
	public boolean isVisibleOnScreen() {  
        return this.getVisibility() == View.VISIBLE;  
    } 
	
	public static ViewCancelOrder findInActivity(Activity activity) {  
        FrameLayout rootLayout = getRootLayout(activity);  
        return (ViewCancelOrder) rootLayout.findViewById(R.id.view_cancel_order);  
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			// The view is dismissed before the listener runs, so the callback finds it already
			// removed.
			dismiss();
			if (listener != null) {
				listener.onReasonSelected(false, "");
			}
			break;
		case R.id.wangNotBuy:
			updateReasonSelection(R.id.wangNotBuy);
			break;
		case R.id.buyAgain:
			updateReasonSelection(R.id.buyAgain);
			break;
		case R.id.goodsLess:
			updateReasonSelection(R.id.goodsLess);
			break;
		case R.id.sure:
			dismiss();
			if (listener != null) {
				listener.onReasonSelected(true, reason);
			}
			break;
		default:
			break;
		}
	}
}
