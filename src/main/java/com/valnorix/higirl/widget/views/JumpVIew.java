/*
 * Builds a settings-style row from the view_jump layout: a front image, left text, a right slot
 * showing either text or an image, and top and bottom divider lines. Every constructor calls
 * initAttributes, which inflates the layout, copies any XML attributes into fields and then calls
 * setupViews to find the children and apply those fields. The public setters work on the found
 * children, so they are usable only after construction, and they change the views without updating
 * the attribute fields.
 */
package com.valnorix.higirl.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class JumpVIew extends FrameLayout {
	private String leftTextValue;
	private String rightTextValue;
	private boolean rightIsImage;
	private boolean showFrontImage;
	private int rightImageResId;
	public ImageView frontImage;
	public ImageView rightImage;
	public TextView leftText;
	public TextView rightText;
	public View topLine;
	public View bottomLine;
	public boolean showTopLine;
	public boolean showBottomLine;
	public JumpVIew(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs,defStyle);
	}
	
	public JumpVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}
	public JumpVIew(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}
	
	private void initAttributes(Context ctx, AttributeSet attrs,int defStyle) {
		// Inflation has to come first, since findViewById in setupViews searches only children
		// that already exist.
		LayoutInflater.from(ctx).inflate(R.layout.view_jump,this,true);
        if (attrs != null) {
            // Values are read by position in the JumpVIew styleable array, so indices 0 to 6 must
            // follow its declared order. Without XML every flag keeps its field default of false,
            // so the front image starts hidden, while XML that omits index 6 gets true.
            final TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.JumpVIew);
            showTopLine = ta.getBoolean(0, false);
            showBottomLine = ta.getBoolean(1, false);
            leftTextValue = ta.getString(2);
            rightTextValue = ta.getString(3);
            rightImageResId = ta.getResourceId(4, 0);
            rightIsImage = ta.getBoolean(5, false);
            showFrontImage = ta.getBoolean(6, true);
            ta.recycle();
        }
        setupViews();
    }
	
	/**
	 * Empty or null text is ignored, so this cannot clear the label.
	 */
	public void setLeftText(String leftText){
		if(!TextUtils.isEmpty(leftText)){
			this.leftText.setText(leftText);
		}
	}
	/**
	 * Takes a color resource id, resolved through getResources, not a packed color value.
	 */
	public void setLeftTextColor(int id){
		this.leftText.setTextColor(getResources().getColor(id));
	}
	/**
	 * Like setLeftText, empty or null text leaves the current text in place.
	 */
	public void setRightText(String rightText){
		if(!TextUtils.isEmpty(rightText)){
			this.rightText.setText(rightText);
		}
	}
	public void setRightTextColor(int id){
		this.rightText.setTextColor(getResources().getColor(id));
	}
	/**
	 * Hides with GONE, so the line frees its space, whereas setupViews hides it with INVISIBLE,
	 * which keeps the space.
	 */
	public void setShowBottomLine(boolean showBottomLine){
		this.showBottomLine = showBottomLine;
		this.bottomLine.setVisibility(showBottomLine?VISIBLE:GONE);
	}
	
	private void setupViews(){
		topLine = findViewById(R.id.top_line);
		bottomLine = findViewById(R.id.bottom_line);
		leftText = (TextView)findViewById(R.id.leftText);
		rightText = (TextView)findViewById(R.id.rightText);
		rightImage = (ImageView)findViewById(R.id.rightImage);
		frontImage = (ImageView)findViewById(R.id.bn_front);
		if(showTopLine){
			topLine.setVisibility(View.VISIBLE);
		}else{
			topLine.setVisibility(View.INVISIBLE);
		}
		if(showBottomLine){
			bottomLine.setVisibility(View.VISIBLE);
		}else{
			bottomLine.setVisibility(View.INVISIBLE);
		}
		if(!TextUtils.isEmpty(leftTextValue)){
			leftText.setText(leftTextValue);
		}
		// Exactly one of the right text and right image ends up visible; a zero resource id leaves
		// whatever image the layout gave it.
		if(rightIsImage){
			rightText.setVisibility(View.GONE);
			rightImage.setVisibility(View.VISIBLE);
			if(rightImageResId != 0){
				rightImage.setImageResource(rightImageResId);
			}
		}else{
			rightImage.setVisibility(View.GONE);
			rightText.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(rightTextValue)){
				rightText.setText(rightTextValue);
			}
		}
		if(showFrontImage){
			frontImage.setVisibility(View.VISIBLE);
		}else{
			frontImage.setVisibility(View.INVISIBLE);
		}
		
	}
}
