/*
 * Draws an on/off switch from four bitmaps and lets the user tap or drag its thumb. Its size is
 * the on bitmap's size. The track shown depends on which half thumbX lies in, and the thumb is
 * white in the left half and red in the right. Releasing a touch decides the new state, and the
 * listener is told only when a touch changes it; setChecked changes the state without notifying.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.valnorix.higirl.R;

public class WiperSwitch extends View implements OnTouchListener{

	private OnChangeListener listener;
	
	private Bitmap onBitmap;
	private Bitmap offBitmap;
	private Bitmap thumbBitmap;
	private Bitmap redThumbBitmap;
	
	private boolean checked = false;
	
	/**
	 * Mirrors listener != null, kept by setOnChangeListener.
	 */
	private boolean hasListener = false;
	/**
	 * True from ACTION_DOWN until release or cancel; while set, the thumb is drawn under the
	 * finger.
	 */
	private boolean dragging = false;
	/**
	 * Where the press began, used to tell a tap from a drag.
	 */
	private float downX;
	/**
	 * The finger's x while dragging; after a tap or setChecked it is set to 0 or just past the
	 * midpoint so the track matches the state.
	 */
	private float thumbX;
	
	private Rect leftRect;
	private Rect rightRect;
	
	public boolean getCurrentChoose() {
		return this.checked;
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);

		initBitmaps();
	}

	public WiperSwitch(Context context) {
		super(context);

		initBitmaps();
	}

	/**
	 * Ignores the parent's constraints and uses the on bitmap's size; for example, a 100x40 bitmap
	 * gives a 100x40 view.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int w = 0;
		int h = 0;
		
		if(onBitmap != null) {
			w = onBitmap.getWidth();
			h = onBitmap.getHeight();
		} 
		
		setMeasuredDimension(w, h);
	}

	private void initBitmaps() {
		
		onBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiperswitch_on_btn);
		offBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiperswitch_off_btn);
		thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiperswitch_white_btn);
		redThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wiperswitch_red_btn);

		// Thumb-sized spots at the two ends of the track; for example, a 100 px track with a 40 px
		// thumb puts rightRect.left at 60.
		leftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
		rightRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0, offBitmap.getWidth(),
				thumbBitmap.getHeight());
		
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0;
		if (thumbX < (onBitmap.getWidth() / 2)) {
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else {
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		// Centres the thumb on the finger; for example, finger 70 with a 40 px thumb gives x = 50,
		// and the clamp below caps x at 60 on a 100 px track.
		if (dragging) {
			if (thumbX >= onBitmap.getWidth()) {
				x = onBitmap.getWidth() - (thumbBitmap.getWidth() / 2);
			} else {
				x = thumbX - (thumbBitmap.getWidth() / 2);
			}
		} else {
			if (checked) 
				x = rightRect.left; 
			else 
				x = leftRect.left;
		}

		if (x < 0) {
			x = 0;
		} else if (x > onBitmap.getWidth() - thumbBitmap.getWidth()) {
			x = onBitmap.getWidth() - thumbBitmap.getWidth();
		}

		// The thumb colour switches at the middle of its travel: (100 - 40) / 2 = 30, so x = 30 or
		// more draws the red thumb.
		if (x < (onBitmap.getWidth() - thumbBitmap.getWidth()) / 2) {
			canvas.drawBitmap(thumbBitmap, x, 0, paint);
		} else {
			canvas.drawBitmap(redThumbBitmap, x, 0, paint);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the bitmap area is left unhandled and does not start a drag.
			if (event.getX() > onBitmap.getWidth() || event.getY() > onBitmap.getHeight()) {
				return false;
			}
			dragging = true;
			downX = event.getX();
			thumbX = downX;
			break;
		// 触屏移动时，触发此方法
		case MotionEvent.ACTION_MOVE:
			thumbX = event.getX();
			break;
		// 触屏提起或取消时，触发此方法
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			boolean lastChecked = checked;
			
			float temp = event.getX();
			
			// A cancel uses the last move position instead of the cancel event's own x.
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				temp = thumbX;
			}
			// Movement under 10 px counts as a tap and flips the state; for example, down at 20
			// and up at 25 is a tap.
			if (Math.abs(temp - downX) < 10.0f) {
				checked = !checked;
				thumbX = checked?(onBitmap.getWidth() / 2) + 1 : 0;
			} else {
				// Otherwise the release point decides: at or past half the width means on.
				if (temp >= (onBitmap.getWidth() / 2)) 
					checked = true; 
				else
					checked = false;
			}
			
			// Notifies only when the state actually changed during this gesture.
			if (hasListener) {
				if (lastChecked != checked) {
					listener.onChanged(checked);
				}
			}
			
			break;
		}

		// Redraws on every event, including moves, so the thumb follows the finger.
		invalidate();
		
		return true;
	}

	/**
	 * Sets thumbX to match the new state so onDraw picks the correct track; the listener is not
	 * called.
	 */
	public void setChecked(boolean isChecked) {
		checked = isChecked;
		thumbX = checked? (onBitmap.getWidth() / 2) + 1 : 0;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
		hasListener = listener != null;
	}
	
	public interface OnChangeListener {
		void onChanged(boolean checked);
	}

}
