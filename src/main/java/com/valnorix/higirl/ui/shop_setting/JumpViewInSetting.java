/*
 * Builds one settings row from an inflated layout: an optional front icon, a left label, a
 * right-hand slot showing either an image or one of three text views, and optional top and bottom
 * divider lines. Each constructor inflates the layout and, when XML attributes are given, copies
 * them into the private fields; bindViews then finds the child views and applies those fields, so
 * the fields must be filled before it runs. After construction the public setters and show methods
 * change the right-hand slot, each leaving just one of the three text views visible.
 */
package com.valnorix.higirl.ui.shop_setting;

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

public class JumpViewInSetting extends FrameLayout
{

    /**
     * Null when no attributes were passed or the attribute is absent; the layout's own text is
     * then left unchanged.
     */
    private String leftTextValue;
    private String rightTextValue;
    /**
     * Drawable resource for image mode; 0 means none, so the layout's image is kept.
     */
    private int rightImageRes;

    public boolean topLineShown;
    public boolean bottomLineShown;
    /**
     * When true the right slot shows rightImageView and hides rightTextView.
     */
    private boolean rightImageMode;
    /**
     * Defaults to true when read from XML but stays false with the Context-only constructor, so
     * that path hides the front image.
     */
    private boolean frontImageShown;

    public View topLine;
    public View bottomLine;
    public TextView leftTextView;
    public TextView rightTextView;
    public TextView rightNewTextView;
    public TextView rightGrayTextView;
    public ImageView rightImageView;
    public ImageView frontImageView;

    public JumpViewInSetting(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    public JumpViewInSetting(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public JumpViewInSetting(Context context)
    {
        super(context);
        initViews(context, null, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle)
    {
        LayoutInflater.from(context).inflate(R.layout.view_jump_in_setting, this, true);
        if (attrs != null)
        {
            // Indices 0 to 6 are positions in the R.styleable.JumpVIew array; each getter's second
            // argument is the value used when the attribute is not set.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JumpVIew);
            topLineShown         = a.getBoolean(0, false);
            bottomLineShown      = a.getBoolean(1, false);
            leftTextValue        = a.getString(2);
            rightTextValue       = a.getString(3);
            rightImageRes        = a.getResourceId(4, 0);
            rightImageMode       = a.getBoolean(5, false);
            frontImageShown      = a.getBoolean(6, true);
            // After recycle the TypedArray must not be read again, so every value is copied into a
            // field first.
            a.recycle();
        }
        // Runs on every constructor path, including a null attrs, so the view fields are bound
        // even without XML attributes.
        bindViews();
    }

    /**
     * Null or empty text is ignored, so the label cannot be cleared through this method.
     */
    public void setLeftText(String text)
    {
        if (!TextUtils.isEmpty(text))
            leftTextView.setText(text);
    }
    
    /**
     * The argument is a color resource id, not an ARGB value; it is resolved through
     * getResources().getColor.
     */
    public void setLeftTextColor(int color)
    {
        leftTextView.setTextColor(getResources().getColor(color));
    }

    /**
     * Only null is ignored: an empty string clears the text and still makes rightTextView visible
     * while hiding the gray and new variants, even in image mode.
     */
    public void setRightText(String text)
    {
        if(text != null)
        {
            rightTextView.setText(text);
            rightTextView.setVisibility(View.VISIBLE);
            rightGrayTextView.setVisibility(View.GONE);
            rightNewTextView.setVisibility(View.GONE);
        }
    }

    public void showGrayRightText()
    {
        rightTextView.setVisibility(View.GONE);
        rightGrayTextView.setVisibility(View.VISIBLE);
        rightNewTextView.setVisibility(View.GONE);
    }

    public void showNewRightText()
    {
        rightTextView.setVisibility(View.GONE);
        rightGrayTextView.setVisibility(View.GONE);
        rightNewTextView.setVisibility(View.VISIBLE);
    }

    public void setRightTextColor(int color)
    {
        rightTextView.setTextColor(getResources().getColor(color));
    }

    private void bindViews()
    {
        topLine           = findViewById(R.id.top_line);
        bottomLine        = findViewById(R.id.bottom_line);
        leftTextView        = (TextView)findViewById(R.id.leftText);
        rightTextView       = (TextView)findViewById(R.id.rightText);
        rightNewTextView    = (TextView)findViewById(R.id.right_text_new);
        rightGrayTextView   = (TextView)findViewById(R.id.right_text_gray);
        rightImageView      = (ImageView)findViewById(R.id.rightImage);
        frontImageView      = (ImageView)findViewById(R.id.bn_front);

        // INVISIBLE rather than GONE keeps the line's space in the layout whether or not it is
        // drawn.
        if (topLineShown) topLine.setVisibility(View.VISIBLE);
        else topLine.setVisibility(View.INVISIBLE);

        if (bottomLineShown) bottomLine.setVisibility(View.VISIBLE);
        else bottomLine.setVisibility(View.INVISIBLE);
        
        if (!TextUtils.isEmpty(leftTextValue)) leftTextView.setText(leftTextValue);

        if (rightImageMode)
        {
            rightTextView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.VISIBLE);
            if (rightImageRes != 0)
            {
                rightImageView.setImageResource(rightImageRes);
            }
        }
        else
        {
            rightImageView.setVisibility(View.GONE);
            rightTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(rightTextValue)) rightTextView.setText(rightTextValue);
        }

        // The front image is also set INVISIBLE rather than GONE, so its space is kept when it is
        // hidden.
        if (frontImageShown)
        {
            frontImageView.setVisibility(View.VISIBLE);
        }
        else
        {
            frontImageView.setVisibility(View.INVISIBLE);
        }
    }
}
