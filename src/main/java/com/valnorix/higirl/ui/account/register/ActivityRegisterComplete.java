/*
 * Shows the final step of the individual registration flow, titled as completing the settle-in;
 * tapping the complete button or the back arrow in the header only closes the screen.
 */
package com.valnorix.higirl.ui.account.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.ui.main.BaseActivity;

/**
 * 注册完成
 */
public class ActivityRegisterComplete extends BaseActivity implements View.OnClickListener {
    
	private TextView headTitleView;
	
	private TextView completeButton;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.activity_register_complete);
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void getViews() {
    	headTitleView = (TextView) this.findViewById(R.id.tv_head_title);
    	completeButton = (TextView) this.findViewById(R.id.register_complete);
    }

    @Override
    protected void initViews() {
    	headTitleView.setText("完成入驻");
    }

    @Override
    protected void setListeners() {
    	completeButton.setOnClickListener(this);
		this.findViewById(R.id.tv_head_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both handled views only finish the activity, so the user returns to whatever is below
        // it, since the register screen has already finished itself.
        switch (v.getId()) {
        case R.id.tv_head_left:
            finish();
            break;
        case R.id.register_complete:
        	finish();
            break;
        }
    }
}
