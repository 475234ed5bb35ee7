/*
 * Wraps a PopupWindow in a set-content-then-show sequence for subclasses. setContentView must come
 * first; show() then runs the onPrepare hook and configures a wrap-content, focusable,
 * outside-touchable window. Positioning and display are left to the subclass. A touch interceptor
 * closes the window on any touch outside it.
 */
package com.valnorix.higirl.widget.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup 
{
	protected PopupWindow popupWindow;	
	protected Context context;
	protected WindowManager windowManager;
	protected View contentView;
	protected Drawable background = null;
	
	public BasePopup(Context _context) 
	{
		context = _context;
		popupWindow = new PopupWindow(context);				
		// Returning true stops any further handling of the outside touch once the popup is
		// dismissed; other touches return false and reach the content as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) 
			{
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) 
				{
					popupWindow.dismiss();					
					return true;
				}				
				return false;
			}
		});		
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void onDismiss() 
	{
	}

	protected void onPrepare() 
	{
	}

	protected void show()
	{
		if (contentView == null) 
		{
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}		
		
		onPrepare();
		
		// A background drawable is always set, even an empty BitmapDrawable, because PopupWindow
		// on older Android releases only honours outside touches and back presses when it has one.
		if (background == null)
		{
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		else
		{
			popupWindow.setBackgroundDrawable(background);
		}		
		
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// show() only prepares the window and does not display it, so a subclass must call
		// showAtLocation or a similar method afterwards.
		popupWindow.setContentView(contentView);			
	}

	public void setContentView(View popupContent)
	{
		contentView = popupContent;
		popupWindow.setContentView(contentView);
	}	

	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
		popupWindow.setOnDismissListener(listener);
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
