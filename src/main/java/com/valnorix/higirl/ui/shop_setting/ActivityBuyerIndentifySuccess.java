/*
 * Entry page for buyer certification, opened from a push or from inside the app. It offers a way
 * out and a button that opens ActivityBuyerIdentify for a logged-in user with a known group id.
 * Only push intents, recognised by the "from" extra, supply that id (under "value"), and in that
 * case every exit starts MainActivity.
 */
package com.valnorix.higirl.ui.shop_setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valnorix.higirl.R;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.ui.main.BaseActivity;
import com.valnorix.higirl.ui.main.MainActivity;
import com.valnorix.higirl.utils.PushUtil;

public class ActivityBuyerIndentifySuccess extends BaseActivity implements View.OnClickListener{

    private String groupId;
    private boolean fromFlag = false;
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_indentify_success);
        super.onCreate(savedInstanceState);
        
        if (null != getIntent()) {
            Intent intent = getIntent();
            // Without "from", groupId stays null, so the certification button later does nothing.
            fromFlag = intent.hasExtra("from");
            if (fromFlag) {
                groupId = intent.getStringExtra("value");
                if (fromFlag) {
                    PushUtil.onPushClicked(intent);
                }
            }
            
        }
        
    }

    @Override
    protected void getViews() {
        
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("买手认证");
        // Listeners are attached here; setListeners is left empty.
        findViewById(R.id.tv_head_left).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.toIndentify).setOnClickListener(this);
    }

    @Override
    protected void setListeners() {
       
    }
    
    /**
     * After a push, MainActivity is started before finishing, so the app's main screen is shown
     * once this page closes.
     */
    private void exitPage() {
        if (!fromFlag) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }        
    }
    
    @Override
    public void onBackPressed() {
        if (fromFlag) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_head_left:
            case R.id.cancel:
                exitPage();
                break;
            case R.id.toIndentify:
                toIdentify();
                break;
            default:
                break;
        }
    }
    
    /**
     * A user with no token is sent to login and must tap again afterwards. fromFlag is passed on
     * so that the certification page also starts MainActivity on exit.
     */
    private void toIdentify() {
        if (HiGirl.getInstance().isTokenEmpty()) {
            HiGirl.getInstance().startLoginActivity((Context) this);
            return;
        }
        if (!TextUtils.isEmpty(groupId)) {
            ActivityBuyerIdentify.start(this, groupId, fromFlag);
        }
    }

}
