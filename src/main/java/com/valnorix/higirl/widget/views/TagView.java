/*
 * Clickable tag marker. Subclasses inflate a layout and assign the icon and text fields; bound tag
 * data then picks a geo or brand icon and shows the tag name. While showing is true, three
 * animations run in a loop (active icon, then primary, then secondary, then back to active), and
 * each animation's end posts the next step 10 ms later on a handler. Clearing showing and the
 * handler queue stops the loop, and clicks pass the view and its tag data to a listener.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class TagView extends RelativeLayout implements View.OnClickListener{

    protected ImageView brandIconView;
    protected ImageView geoIconView;
	public ImageView activeIcon;
	public TextView text;
	public Animation blackAnim;
	public Animation whiteAnim;
	public Animation secondaryAnim;
	/**
	 * Guards the loop: each end callback checks it, and showTag only starts a loop while it is
	 * false.
	 */
	public boolean showing = false;
	/**
	 * Created with the constructing thread's looper; it queues the 10 ms hops between animations.
	 */
	private Handler  handler = new Handler();
	private TagInfo tagInfo;
	private OnTagClickListener tagViewListener;
	
	public ImageView primaryIcon;
	public ImageView secondaryIcon;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		blackAnim = AnimationUtils.loadAnimation(context, R.anim.black_anim);
		// Loaded from the same resource as blackAnim but as a separate instance, so each can carry
		// its own end listener.
		secondaryAnim = AnimationUtils.loadAnimation(context, R.anim.black_anim);
		whiteAnim = AnimationUtils.loadAnimation(context, R.anim.white_anim);
        this.setOnClickListener(this);
	}

	/**
	 * primaryIcon, secondaryIcon and activeIcon must be set first. Clearing showing and the pending
	 * steps stops the loop at once.
	 */
	public final void clearIconAnimations(){
		showing = false;
		// A null token removes every pending callback and message, including a queued next step.
		handler.removeCallbacksAndMessages(null);
		primaryIcon.clearAnimation();
		secondaryIcon.clearAnimation();
		activeIcon.clearAnimation();
	}
	
	public final void animatePrimary(final ImageView icon){
         // Each call replaces the single listener on the shared Animation, so only the latest
         // target icon gets the next hop.
         blackAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
               // Checked when the animation ends, so clearing showing mid-animation stops the loop
               // after the current step.
               if(showing){
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        icon.clearAnimation();
                        // Reset so the same Animation can start from the beginning on the next
                        // round.
                        blackAnim.reset();
                        animateSecondary(secondaryIcon);
                     }
                  }, 10);
               }
            }
         });
         icon.clearAnimation();
         icon.startAnimation(blackAnim);
      }
      
      public final void animateSecondary(final ImageView icon){
         secondaryAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
               if(showing){
                  handler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                        icon.clearAnimation();
                        secondaryAnim.reset();
                        // Passes activeIcon as it is at this moment, so a rebind that switched
                        // icons sends the loop to the new icon.
                        animateWhiteIcon(activeIcon);
                     }
                  }, 10);
               }
            }
         });
         icon.clearAnimation();
         icon.startAnimation(secondaryAnim);
      }
	
	public final void animateWhiteIcon(final ImageView icon){
		whiteAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(showing){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							icon.clearAnimation();
							whiteAnim.reset();
							// Closes the cycle back to the primary icon.
							animatePrimary(primaryIcon);
						}
					}, 10);
				}
			}
		});
		icon.clearAnimation();
		icon.startAnimation(whiteAnim);
	}
    protected final void bindTagInfo(){
        if(text != null && tagInfo != null){
            // Custom and official points show the geo icon; any other type, including a null
            // tagType, shows the brand icon.
            if(TagInfo.TagType.CustomPoint == tagInfo.tagType || TagInfo.TagType.OfficalPoint == tagInfo.tagType){
            	activeIcon = geoIconView;
            	geoIconView.setVisibility(View.VISIBLE);
            	brandIconView.setVisibility(View.GONE);
            }else{
            	activeIcon = brandIconView;
            	geoIconView.setVisibility(View.GONE);
            	brandIconView.setVisibility(View.VISIBLE);
            }
            text.setText(tagInfo.tagName);
            text.setVisibility(View.VISIBLE);
        }
        // Runs even when text or tagInfo is null, so every bind stops the loop and restarts it on
        // the current activeIcon.
        clearIconAnimations();

        showTag();
    }

    public void showTag() {
        // Does nothing while a loop is already showing, so repeated calls never start a second
        // loop.
        if(!this.showing){
            this.showing = true;
        	animateWhiteIcon(activeIcon);
        }
    }
    
    public void setData(TagInfo info){
    	this.tagInfo = info;
        this.bindTagInfo();
    }

    public TagInfo getData() {
        return tagInfo;
    }

    public void setTagViewListener(OnTagClickListener listener){
        this.tagViewListener = listener;
    }
    
    // 标签点击回调
	public interface OnTagClickListener{
        public void onTagClick(View v, TagInfo tagInfo);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks are ignored.
        if(tagViewListener != null){
            tagViewListener.onTagClick(v,tagInfo);
        }
    }

}
