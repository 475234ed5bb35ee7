/*
 * Header zoom layout: a vertical LinearLayout holds a content view built by a subclass, plus a
 * FrameLayout container that stacks a zoom view under an optional header view. When the subclass
 * reports that its content is at the top, a downward vertical drag is intercepted. Each later move
 * grows both the container and the zoom view by a quarter of the distance pulled from the
 * touch-down point. On release, the ZoomAnimator shrinks both back to the heights cached at first
 * layout. The intercept and touch handlers share the touch points and the dragging and triggered
 * flags, so the intercept step must flag a drag before onTouchEvent applies any zoom.
 */
package com.valnorix.higirl.widget.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valnorix.higirl.R;

public abstract class PullToZoomViewBase <T extends View> extends LinearLayout{
	/*
	 * Fields
	 */
	protected OnPullScrollListener scrollListener;
	// 点击态的变量  
    private PointF currentTouch;
    /**
     * downTouch is the point recorded at ACTION_DOWN and stays fixed for the gesture; applyPull
     * measures the pull from it, while currentTouch follows the finger.
     */
    private PointF downTouch; 
	private int touchSlop; // 滑动距离超过此值才会触发下拉操作

    /**
     * Divisor from finger travel to extra height: a 200 px pull adds 50 px to the container and to
     * the zoom view.
     */
    private final float dragFactor = 4.0f;
    /**
     * Set by onInterceptTouchEvent once a downward pull passes the slop, read by onTouchEvent to
     * decide whether moves zoom, and cleared on up or cancel.
     */
    private boolean isDragging;
    private boolean zoomTriggered; // 代表下拉缩放是否已触发


	// Image header【代表下拉放大的头部】
    protected View zoomView;
    
    // Above Zoom View【代表大图之上的View】
    private View headerView;
        
	// 初始ZoomView的高度
    private int initZoomViewHeight;
    
	// ZoomContainer【包括了 zoomView 和 headerView】
	protected ViewGroup zoomContainer;
    /**
     * Rest height of the container, read once in onLayout; zoomBy adds the pull to it and the
     * reset animation returns to it.
     */
    private int zoomContainerHeight;
    
    // Contents view.【中间内容区域】
    protected T contentView;

    /**
     * Created in initTouchState; zoomBy cancels it and releaseZoom starts it.
     */
    private PullToZoomViewBase<T>.ZoomAnimator zoomAnimator;
	
    // 是否支持 Touche 事件
    private boolean touchEnabled; 
    
	/*
	 * Constructor
	 */
	public PullToZoomViewBase(Context context) {
		this(context, null);
	}
	
	public PullToZoomViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
        touchEnabled = true;
        isDragging = false;
        zoomTriggered = false;
        
		init(attrs);
		
	}
	
	/*
	 * Methods
	 */

	@Override
	public T getRootView() {
		// Overrides View.getRootView to hand back the subclass's content view rather than the root
		// of the attached view hierarchy.
		return contentView;
	}
	
	public void setOnPullScrollListener(OnPullScrollListener listener){
		this.scrollListener = listener;
	};


    /**
     * Order matters: the content view is made first, then the container, then attributes are read,
     * so that onContainerCreated can place the ready container inside the content view before that
     * view is added here at MATCH_PARENT (-1) in both directions.
     */
    private void init(AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        initTouchState();
        setBackgroundColor(getResources().getColor(R.color.common_white_gray));
        
        contentView = createRootView(getContext(), attrs);
        createZoomContainer();
        initAttributes(attrs);
        onContainerCreated(zoomContainer);
        
        addView(contentView, -1, -1);
    }
    
    private void initTouchState() {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        // Slop in pixels, scaled to the screen density; only moves farther than this can start a
        // drag.
        touchSlop = config.getScaledTouchSlop();
        downTouch = new PointF();
        currentTouch = new PointF();
        zoomAnimator = new ZoomAnimator();
    }

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(!isTouchEnabled()){
            return false;
        }
		
		boolean intercept = false;
        final int actionMasked = ev.getAction();
        // Up or cancel ends any drag and leaves the gesture with the children.
        if (actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
            isDragging = false;
            return false;
        }
        // 已经在拖拽中，继续拦截后续事件
        if (actionMasked != MotionEvent.ACTION_DOWN && isDragging) {
            return true;
        }
        switch (actionMasked) {
	        case MotionEvent.ACTION_DOWN:
	            // Down only records the origin when the content is at the top and is never
	            // intercepted, so children still receive it.
	            if(isAtTop()){
	            	isDragging = false;
	            	currentTouch.x = downTouch.x = ev.getX();
	                currentTouch.y = downTouch.y = ev.getY();
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if(isAtTop()){
                    float y = ev.getY();
                    float x = ev.getX();
                    float dy = (y - currentTouch.y);
                    float dx = (x - currentTouch.x);
                    float yDiff = Math.abs(dy);
                    float xDiff = Math.abs(dx);
                    // y 轴的滑动距离大于 touchSlop 且大于 x 轴的滑动距离，并且是向下滑动时，判定为下拉【用户在向下拉】
                    if (yDiff > touchSlop && yDiff > xDiff && dy > 1) {
                        // Only currentTouch moves here; downTouch keeps the origin, so the first
                        // zoom also counts the slop distance.
                        currentTouch.x = x;
                        currentTouch.y = y;
                        isDragging = true;
                    }
                }
	            break;
        }
        // 向下滑动的时候需要拦截事件，进行放大图片
        intercept = isDragging;
        return intercept;
    }

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes are cached only while still 0, so the first layout with a non-zero height fixes
        // the rest size and later zoomed layouts never overwrite it.
        if(zoomContainerHeight == 0 && zoomContainer != null){
        	zoomContainerHeight = zoomContainer.getHeight();
        }
        if(initZoomViewHeight == 0 && zoomView != null){
        	initZoomViewHeight = zoomView.getHeight();
        }
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) {
            return false;
        }
        
        boolean handled = false;
        final int action = event.getAction();
        // 边缘触摸的按下事件不处理
        if (action == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }

        switch (action) {
	        case MotionEvent.ACTION_DOWN:
	            // Returning true on a down at the top makes the rest of this gesture's moves come
	            // to this view.
	            if(isAtTop()){
	            	currentTouch.x = downTouch.x = event.getX();
	                currentTouch.y = downTouch.y = event.getY();
	                handled = true;
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	// 如果标志被拦截
	        	if(isDragging){
	        		// Moves only count after the intercept step has flagged a drag; the zoom is
	        		// always measured against downTouch, not the previous move.
	        		currentTouch.x = event.getX();
		            currentTouch.y = event.getY();
	        		handled = true;
	        		applyPull();  // 应用拖拽（缩放等）
	        	}
	            break;
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	        	// zoomTriggered is set by the first applied move, so a drag that never moved here
	        	// skips the reset animation.
	        	if(isDragging){
		        	isDragging = false;
		            // 如果下拉已经触发
		        	if(zoomTriggered){
		                releaseZoom();  // 松开动画
		                zoomTriggered = false;
		                handled = true;
		            }
	        	}
	            break;
        }
        
        return handled;
	}
	
	// 应用拖拽（缩放等）
	private void applyPull(){
		// Example: down at y=100 and finger at y=300 give min(-200, 0) = -200, then /4 = -50, so
		// zoomBy adds 50 px. A finger above the origin gives 0, which returns the views to rest
		// size rather than shrinking them below it.
		int zoom = Math.round(Math.min(downTouch.y-currentTouch.y, 0)/dragFactor);
		zoomBy(zoom);
		zoomTriggered = true;
	};

	protected boolean isTouchEnabled() {
        return touchEnabled;
    }
    
	/**
	 * Subclass reports whether the content is scrolled to its start; both touch handlers start a
	 * drag only when this is true.
	 */
	protected abstract boolean isAtTop();

	/**
	 * Called during this class's constructor through init, so subclass instance fields are not yet
	 * initialised when it runs.
	 */
	protected abstract T createRootView(Context context, AttributeSet attrs);

	/**
	 * Hook with no default behaviour; it runs after the container exists and before
	 * onContainerCreated.
	 */
	protected void initAttributes(AttributeSet attrs) {}

	/**
	 * Receives zoomContainer so the subclass can attach it to its content view.
	 */
	protected abstract void onContainerCreated(View container);

	/*
	 * Release 松开后，执行的动画
	 */
	protected void releaseZoom(){
		// Animates from whatever heights the views have now back to the cached rest heights.
		zoomAnimator.animateReset();
	};

	/*
	 * 缩放 ZoomContainer
	 */
	protected void zoomBy(int zoom){
		// Stops a running reset so its update callbacks cannot overwrite the heights the drag sets
		// next.
		if(zoomAnimator!=null && zoomAnimator.isAnimating()){
    		zoomAnimator.cancelAnimation();
    	}
        /** 缩放 zoomContainer **/
		
        ViewGroup.LayoutParams containerParams = zoomContainer.getLayoutParams();
        // The sign of zoom is dropped; rest height plus pull, so a zoom of 0 puts both views back
        // at their cached rest sizes.
        containerParams.height = Math.abs(zoom) + zoomContainerHeight;
        zoomContainer.setLayoutParams(containerParams);
        /** 缩放 zoomView **/
        ViewGroup.LayoutParams zoomParams = zoomView.getLayoutParams();
        zoomParams.height = Math.abs(zoom) + initZoomViewHeight;
        zoomView.setLayoutParams(zoomParams);
	};

	protected void createZoomContainer() {
        // A FrameLayout stacks its children, so the header view overlays the zoom view.
        zoomContainer  = new FrameLayout(getContext());
        refreshChildViews();
    }

   /**
    * Rebuilds the container from scratch, adding the header after the zoom view so it draws on
    * top. Without removeAllViews, a view that already has this parent would be added again, which
    * ViewGroup rejects with an exception.
    */
   protected void refreshChildViews() {
        if(zoomContainer != null){
            zoomContainer.removeAllViews();
        }
        if(zoomView != null){
            zoomContainer.addView(zoomView);
        }
        if(headerView != null){
            zoomContainer.addView(headerView);
        }
            
    }

	public View getZoomView() {
		return zoomView;
	}

	public void setZoomView(View zoomView) {
		// A null argument is ignored and the previous zoom view stays in place.
		if(zoomView != null){
	        this.zoomView = zoomView;
	        refreshChildViews();
		}
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		if(headerView != null){
	        this.headerView = headerView;
	        refreshChildViews();
		}
	}

	/**
	 * Stays 0 until the first layout that gives the zoom view a height.
	 */
	public int getInitZoomViewHeight() {
		return initZoomViewHeight;
	}

    public static interface OnPullScrollListener{
        public void onPullScroll(int y);
    }
    
	/**
	 * 松开执行的动画
	 */
	class ZoomAnimator {
    	/**
    	 * Null until the first reset; each reset cancels and replaces it.
    	 */
    	AnimatorSet animatorSet;
    	/**
    	 * Kept in step by the set's listener: true from start until end or cancel.
    	 */
    	private boolean animating = false;
        public void animateReset(){
        	// Cancels any earlier reset so two animations never drive the same layout params at
        	// once.
        	if(animatorSet != null){
    			animatorSet.cancel();
    			animatorSet = null;
    		}
        	// 是 zoomView 到具体的 initZoomViewHeight 的过渡
            ValueAnimator zoomReset  = ValueAnimator.ofObject(new IntEvaluator2(), zoomView.getHeight(), initZoomViewHeight);
            zoomReset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ViewGroup.LayoutParams params = zoomView.getLayoutParams();
	                // Boxed Integer produced by IntEvaluator2.
	                params.height = (Integer)animation.getAnimatedValue();
	                zoomView.setLayoutParams(params);
				}
            });
            // 是 zoomContainer 到具体的 zoomContainerHeight 的过渡
            ValueAnimator containerReset  = ValueAnimator.ofObject(new IntEvaluator2(), zoomContainer.getHeight(), zoomContainerHeight);
            containerReset.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ViewGroup.LayoutParams params = zoomContainer.getLayoutParams();
	                params.height = (Integer)animation.getAnimatedValue();
	                zoomContainer.setLayoutParams(params);
				}
            });
            animatorSet = new AnimatorSet();  
            animatorSet.addListener(new android.animation.Animator.AnimatorListener() {
 				@Override
 				public void onAnimationStart(Animator animation) {
 					animating = true;
 				}
 				
 				@Override
 				public void onAnimationRepeat(Animator animation) {
 					
 				}
 				
 				@Override
 				public void onAnimationEnd(Animator animation) {
 					animating = false;
 				}
 				
 				@Override
 				public void onAnimationCancel(Animator animation) {
 					animating = false;
 				}
     		});
            // Both height animations run together for 200 ms, with an accelerating curve that
            // starts slow and finishes fast.
            animatorSet.setDuration(200);                                         
            animatorSet.play(zoomReset).with(containerReset);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.start();
        }
        
        class IntEvaluator2 implements TypeEvaluator {       
        	public Object evaluate(float fraction, Object startValue, Object endValue) {       
        		return interpolate(fraction, (Integer)startValue, (Integer)endValue);       
        		}       
        	public Integer interpolate(float fraction, Integer startValue, Integer endValue) {       
        		// Fraction 0 gives the start value and 1 the end value. Example: start 400, end
        		// 300, fraction 0.25 gives 300 + 0.75 * 100 = 375; the int cast truncates toward
        		// zero.
        		int interpolatedFloat = (int) (endValue + (1 - fraction) * (startValue - endValue));       
        		return interpolatedFloat;       
        		}       
        	}
    	
    	public boolean isAnimating(){
    		return animating;
    	};
    	
    	public void cancelAnimation(){
    		// Cancelling fires onAnimationCancel, which clears animating; the set itself is kept
    		// until the next animateReset discards it.
    		if(animatorSet != null){
    			animatorSet.cancel();
    		}
    	}
    } 
}
