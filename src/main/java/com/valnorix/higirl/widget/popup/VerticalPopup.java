/*
 * A text tooltip popup anchored to a view. It inflates a layout with scrollable text plus an up
 * arrow and a down arrow, and sizes the scroll area from the text length. It sits above the anchor
 * when it fits below the status bar, and below the anchor otherwise, showing the arrow that points
 * at the anchor's centre. showWithText applies a narrower, smaller preset for one call;
 * showAtAnchor then restores the default limits. The context must be a BaseActivity, whose window
 * supplies the status bar height.
 */
package com.valnorix.higirl.widget.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.utils.DensityUtils;

public class VerticalPopup extends BasePopup implements PopupWindow.OnDismissListener 
{       
	private LayoutInflater inflater;
	private View popupRoot;
	private ImageView arrowDown;
	private ImageView arrowUp;
	private TextView textView;
	private ScrollView scrollView;
	private int padding;
	private DismissCallback dismissCallback;	
	private boolean notifyOnDismiss;

	BaseActivity context;
	private int styleType;
	
	public VerticalPopup(Context _context, int _styleType) 
	{
		super(_context);
		// The popup listens to its own dismissal so that onDismiss can forward it to
		// dismissCallback.
		setOnDismissListener(this);
		// This shadows the base field with the cast activity; any other Context makes the
		// constructor throw ClassCastException.
		context = (BaseActivity) _context;
		styleType = _styleType;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setContentLayout(R.layout.popup_vertical);

		padding = 5;
	}
	
	public void setContentLayout(int layoutId)
	{
		popupRoot = inflater.inflate(layoutId, null);
		textView = (TextView)popupRoot.findViewById(R.id.content);
		arrowDown = (ImageView) popupRoot.findViewById(R.id.arrow_down);
		arrowUp = (ImageView) popupRoot.findViewById(R.id.arrow_up);
		scrollView = (ScrollView) popupRoot.findViewById(R.id.scroller);
		popupRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(popupRoot);
	}
	
	public void showWithText(View anchor, String text)
	{
		// These presets last for one show only, because showAtAnchor resets both at its end.
		textWidthDp = 100;
		maxLineChars = 9;
		textView.setTextAppearance(context,R.style.style_24_white);		
		showAtAnchor(anchor,text);
	}
	
	/**
	 * Because this is static, a value set by showWithText is seen by every instance until
	 * showAtAnchor resets it.
	 */
	private static int maxLineChars = 15;
	private int textWidthDp = 270;
	public void showAtAnchor(View anchor, String text) 
	{
		textView.setText(text);

		// Text longer than one line's worth of characters gets a fixed width so it wraps; more
		// than four lines' worth also fixes the height at 110 dp so the text scrolls. With the
		// defaults, 16 to 60 characters give a 270 dp width with wrap height, and 61 or more add
		// the 110 dp cap.
		if (text.length() > maxLineChars) {
			scrollView.getLayoutParams().width = DensityUtils.dpToPx(context, textWidthDp);
		} else {
			scrollView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		if (text.length() > maxLineChars * 4) {
			scrollView.getLayoutParams().height = DensityUtils.dpToPx(context, 110);
		} else {
			scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		show();
		notifyOnDismiss = false;

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		popupRoot.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int popupHeight = popupRoot.getMeasuredHeight();
		// The width is measured on every show, so a longer or shorter text places the popup by its
		// own width.
		cachedWidth = popupRoot.getMeasuredWidth();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int xPos;
		int arrowPos;
		// A popup that would run past the right edge is right-aligned with the anchor and clamped
		// at 0. For example, with screen 1080, anchor left 900, anchor width 100 and popup width
		// 300: xPos = 900 - 200 = 700, and arrowPos = 950 - 700 = 250.
		if (anchorRect.left + cachedWidth > screenWidth) {
			xPos = anchorRect.left - (cachedWidth - anchor.getWidth());
			if (xPos < 0) {
				xPos = 0;
			}
			arrowPos = anchorRect.centerX() - xPos;
		} else {
			// Otherwise the popup is centred on a wider anchor or left-aligned with a narrower
			// one; in every case arrowPos is the anchor's centre measured from the popup's left
			// edge.
			if (anchor.getWidth() > cachedWidth) {
				xPos = anchorRect.centerX() - cachedWidth / 2;
			} else {
				xPos = anchorRect.left;
			}
			arrowPos = anchorRect.centerX() - xPos;
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		boolean onTop = true;

		Rect rect = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);  
		int statusBarHeight = rect.top;  
		// The popup goes above only when it fits between the status bar and the anchor's top;
		// otherwise it opens at the anchor's bottom edge.
		onTop = popupHeight <= anchorRect.top - statusBarHeight;

		int yPos = onTop ? (popupHeight > dyTop ? 15 : anchorRect.top - popupHeight) : anchorRect.bottom;
		setArrowMargin(onTop ? R.id.arrow_down : R.id.arrow_up, arrowPos);
		
		adjustArrows(screenWidth, anchorRect.centerX(), onTop);
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);

		textWidthDp = 270;
		maxLineChars = 15;
	}

	private void adjustArrows(int screenWidth, int centerX, boolean onTop) {
	}

	private void setArrowMargin(int arrowId, int leftMargin) {
		View show = arrowId == R.id.arrow_up ? arrowUp : arrowDown;
		View hide = arrowId == R.id.arrow_up ? arrowDown : arrowUp;

		// Both arrows are centred using the down arrow's measured width; for example, arrowPos 250
		// with a 20 px arrow gives a 240 px left margin.
		int arrowWidth = arrowDown.getMeasuredWidth();

		show.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)show.getLayoutParams();
		params.leftMargin = leftMargin - arrowWidth / 2;
		hide.setVisibility(View.INVISIBLE);
	}
	
	private int cachedWidth = 0;
	
	public interface DismissCallback
	{
		public void onDismissed();
	}

	@Override
	public void onDismiss() 
	{
		// The callback fires only while notifyOnDismiss is false, and showAtAnchor sets it to
		// false on every show.
		if (!notifyOnDismiss && dismissCallback != null)
		{
			dismissCallback.onDismissed();
		}
	}
}
