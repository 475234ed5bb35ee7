/*
 * Shows one group tag: it inflates its layout, setString sets the tag text, and the front and
 * behind dot views are public so a caller such as the circle header can choose which dots appear
 * for the tag's position in the row.
 */
package com.valnorix.higirl.ui.group_detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valnorix.higirl.R;

public class GroupTagView extends FrameLayout{

	private TextView tagView;
	public View frontPoint,behindPoint;
	
	public GroupTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
	
	public GroupTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
	
	public GroupTagView(Context context) {
        super(context);
        initView(context);
    }

	private void initView(Context c) {
		LayoutInflater.from(c).inflate(R.layout.group_tag_view, this,true);
		tagView = (TextView) findViewById(R.id.brandTag);
		frontPoint = findViewById(R.id.frontPoint);
		behindPoint = findViewById(R.id.behindPoint);
	}
	
	public void setString(String s){
		tagView.setText(s);
	}
}
