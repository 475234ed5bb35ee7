/*
 * Draws a horizontal progress track and positions a sibling thumb view. With showThumb off, onDraw
 * paints only the base track; with it on, it paints the track, a filled progress segment, and
 * moves the parent's second child to match position. The parent must therefore be a FrameLayout
 * with at least two children whenever the thumb is shown.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnorix.higirl.R;
import com.valnorix.higirl.utils.DensityUtils;

public class NoSeekBar extends View {
	private Context context;
	private String baseColor = "#DDDDDD";
	private String dimColor = "#BDBDBD";
	private String progressColor = "#FA6764";
	private Paint paint;
	private float strokeWidth;
	private float progressWidth;
	private float progressWidthUp;
	private float progressWidthDown;
	private float progress = 0.0f;
	private float position = 0.0f;
	private boolean showThumb = false;
	private boolean progressActive =false;
	private float thumbOffset;

	public NoSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NoSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Stroke width sets the line thickness; progressWidth serves as the y coordinate of the
		// track, not its width.
		strokeWidth = context.getResources().getDimension(R.dimen.StrokeWidth);
		progressWidth = context.getResources().getDimension(R.dimen.ProgressWidth);
		progressWidthUp = context.getResources().getDimension(R.dimen.ProgressWidthUp);
		progressWidthDown = context.getResources().getDimension(R.dimen.ProgressWidthDown);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL);
		thumbOffset = DensityUtils.a(this.context, 20);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showThumb) {
			// The filled segment uses progressColor while active and dimColor otherwise; its
			// length is progress times the width, so a progress of 1 fills the track.
			if(progressActive){
				paint.setColor(Color.parseColor(baseColor));
				canvas.drawLine(0, progressWidth, this.getWidth(), progressWidth,
						paint);
				paint.setColor(Color.parseColor(progressColor));
				canvas.drawLine(0, progressWidth, progress * this.getWidth(), progressWidth,
						paint);
			} else {
				paint.setColor(Color.parseColor(baseColor));
				canvas.drawLine(0, progressWidth, this.getWidth(), progressWidth,
						paint);
				paint.setColor(Color.parseColor(dimColor));
				canvas.drawLine(0, progressWidth, progress * this.getWidth(), progressWidth,
						paint);
			}
			paint.setColor(Color.parseColor(progressColor));
			float temp = 0;
			// Exact ends are inset by half the stroke; other values scale the width, so position
			// 0.25 in a 400-pixel view gives 100, and thumbOffset is then added.
			if(position == 0) {
				temp = strokeWidth/2;
			} else if (position == 1) {
				temp = this.getWidth()-strokeWidth/2;
			} else {
				temp = this.getWidth()*position;
			}
			temp = temp+thumbOffset;
			// the thumb is the parent's second child
			moveViewTo(((FrameLayout)getParent()).getChildAt(1),(int)temp);
		} else {
			paint.setColor(Color.parseColor(baseColor));
			canvas.drawLine(0, progressWidth, this.getWidth(), progressWidth,
					paint);
		}
	}

	/**
	 * Places the view by setting its left margin to x and replacing its layout params with
	 * FrameLayout params; called from onDraw, it requests a new layout and makes the view visible
	 * on every drawn frame.
	 */
	public static void moveViewTo(View view,int x){
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(x, margin.topMargin,x+margin.width,margin.bottomMargin);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
        view.requestLayout();
        view.setVisibility(View.VISIBLE);
    }

}
